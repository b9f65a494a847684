package files;

import java.io.File;

/**
 * Path helpers for files the engine writes next to its assets.
 */
public class FileSystem {

    /**
     * Makes sure the folders for path exist. When isFile is true, path names a file and only its
     * parent folders are made; otherwise path itself is made as a folder.
     */
    public static boolean prepare(String path, boolean isFile) {
        File file = new File(path);
        File folder = isFile ? file.getParentFile() : file;
        if (folder == null || folder.isDirectory()) return true;
        return folder.mkdirs();
    }

    /**
     * The file name of path without its folders and without its last extension:
     * "Textures/rock.png" gives "rock".
     */
    public static String baseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
