/*
 * Writes a ZIP archive from either a single file or a whole directory tree, copying each file
 * through a 2048-byte buffer into one ZipOutputStream. zipPath opens the output and chooses
 * between the single-file and the recursive path. It turns any exception into a false result.
 * addFolderToZip walks subdirectories depth-first, reusing the same stream and the same entry-name
 * offset.
 */
package app.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor {

    public ZipCompressor() {
    }

    /**
     * Returns the text after the last '/', e.g. "a/b/c.txt" gives "c.txt". split drops trailing
     * empty strings, so "dir/" gives "dir", and "///" gives an empty array and therefore "".
     */
    public String fileNameOf(String fileName) {
        String [] splitted = fileName.split("/");
        if(splitted.length == 0) return "";
        return splitted[splitted.length-1];
    }

    public boolean zipPath(String inputFolderPath, String outZipPath){
        boolean ret = true;
        File folder = new File(inputFolderPath);
        ZipOutputStream out = null;
        try {
            FileOutputStream dest = new FileOutputStream(outZipPath);
            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            if(!folder.isDirectory()) {
                byte data[] = new byte[2048];
                FileInputStream fi = new FileInputStream(inputFolderPath);
                BufferedInputStream origin = new BufferedInputStream(fi, 2048);
                try {
                    ZipEntry entry = new ZipEntry(fileNameOf(inputFolderPath));
                    entry.setTime(folder.lastModified());
                    out.putNextEntry(entry);

                    int count;

                    while ((count = origin.read(data, 0, 2048)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
            else {
                // Entry names are cut at the parent's path length, so the folder's own name stays
                // in them. For folder /x/Files, parent "/x" has length 2, and file /x/Files/a.png
                // becomes "/Files/a.png", leading separator included.
                addFolderToZip(out,folder,folder.getParent().length());
            }
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;

    }

    /**
     * Directories produce no entries of their own, so empty subdirectories are absent from the
     * archive. fileParentLength stays fixed through the recursion, so every name is relative to
     * the same top-level parent.
     */
    public final void addFolderToZip(ZipOutputStream out,File folder,int fileParentLength) throws IOException {

        for(File file : folder.listFiles()) {
            if(!file.isDirectory()) {
                byte data[] = new byte[2048];
                String filePath = file.getPath();
                String entryName = filePath.substring(fileParentLength);
                FileInputStream fi = new FileInputStream(filePath);
                BufferedInputStream origin = new BufferedInputStream(fi, 2048);
                try {
                    ZipEntry entry = new ZipEntry(entryName);
                    entry.setTime(file.lastModified());
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, 2048)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
            else {
                addFolderToZip(out,file,fileParentLength);
            }
        }
    }

}
