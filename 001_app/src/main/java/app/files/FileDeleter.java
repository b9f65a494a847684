/*
 * Deletes a file or a whole directory tree, calling the callback's onBeforeDelete before each
 * single delete. deleteRecursive works depth-first, removing children before their directory so
 * the directory is empty when it is deleted. deletePath reports once, through onSuccess or
 * onFailure, based only on whether the top-level delete succeeded.
 */
package app.files;

import java.io.File;

public class FileDeleter {
public static boolean deleteRecursive(File fileOrDirectory, DeleteCallback callback) {
		if (fileOrDirectory != null && fileOrDirectory.isDirectory())
			try {
				if (fileOrDirectory.listFiles() != null) {
					File[] ff = fileOrDirectory.listFiles();
					for (int i = 0; i < (ff).length; i++) {
						File child = ((ff)[i]);
						// Child results are ignored; a failed child shows up only as the parent's
						// delete returning false.
						deleteRecursive(child, callback);
					}
				}
			} catch (Exception e) {
				// Errors while listing are printed, and deleting the directory itself is still
				// attempted.
				e.printStackTrace();
			}
		if (callback != null) {
			callback.onBeforeDelete();
		};//before deleting
		return fileOrDirectory.delete();
	}


	public final boolean deleteFile(File path, DeleteCallback callback){
		boolean deleted = false;
		if(path.isDirectory()){
			deleted = FileDeleter.deleteRecursive(path, callback);
		}
		else {
			if(callback != null) {
				callback.onBeforeDelete();
            }
            deleted = path.delete();
        }
        return deleted;
    }

    public void deletePath(String pathString, DeleteCallback callback) {
        File fileOrDir = new File(pathString);
        if (fileOrDir.exists()) {
            boolean deleted = deleteFile(fileOrDir, callback);

            if (deleted) {
                if (callback != null) {
                    callback.onSuccess();
                };
            } else {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }
        else {
            // A path that does not exist is reported as a failure.
            if (callback != null) {
                callback.onFailure();
            }
        }
    }
}
