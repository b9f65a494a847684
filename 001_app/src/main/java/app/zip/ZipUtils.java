/*
 * Extracts ZIP archives into a destination directory and builds them through ZipCompressor. The
 * two extract methods share one loop: they read entries in stream order and map each name to a
 * file through entryFile. They create the needed directories, copy file contents through an
 * 8192-byte buffer and then notify a listener. The input stream is closed in a finally block
 * whether or not extraction completes. downloadAndInstall chains an asset-store extract into a
 * temporary folder, re-zips that folder's Files subfolder to the destination, deletes the
 * temporary folder and reports the zip result.
 */
package app.zip;

import android.content.Context;

import app.assets.AssetPaths;
import app.download.DownloadCallback;
import app.files.DeleteCallback;
import core.AssetRoot;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    public static boolean unzipWithProgress(String filePath, String destinationDir, ProgressListener listener) throws IOException {
        File file = new File(filePath);
        File destFolder = new File(destinationDir);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
        ZipEntry ze;
        int count;
        int current = 0;
        byte[] buffer = new byte[8192];
        try {
            while ((ze = zis.getNextEntry()) != null) {
                // entryFile rejects names that resolve outside destFolder, so an entry such as
                // "../x" throws IOException and ends extraction. Files already written stay on
                // disk.
                File file_ = entryFile(destFolder, ze.getName());
                File dir = ze.isDirectory() ? file_ : file_.getParentFile();
                // For a file entry the parent directory is created here, because an archive need
                // not list a file's directories before the file itself.
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                try {
                    FileOutputStream fout = new FileOutputStream(file_);
                    try {
                        while ((count = zis.read(buffer)) != -1)
                            fout.write(buffer, 0, count);
                    } finally {
                        fout.close();
                    }
                } catch (IOException e) {
                    throw e;
                }
                // Counts written files only, since directory entries are skipped by the continue
                // above; total is always passed as 0.
                current++;
                if (listener != null)
                    listener.onProgress(current, 0);
            }
            // Any failure throws instead, so true is the only value returned.
            return true;
        } finally {
            zis.close();
        }
    }

    /**
     * unzipWithProgress that reports failure as false instead of throwing.
     */
    public static boolean unzip(String filePath, String destinationDir, ProgressListener listener) {
        try {
            return unzipWithProgress(filePath, destinationDir, listener);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same extraction as unzipWithProgress, but it hands each written File to the listener instead
     * of a running count.
     */
    public static boolean unzipWithCallback(String filePath, String destinationDir, FileListener listener) throws IOException {
        File file = new File(filePath);
        File destFolder = new File(destinationDir);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
        ZipEntry ze;
        int count;
        byte[] buffer = new byte[8192];
        try {
            while ((ze = zis.getNextEntry()) != null) {
                File file_ = entryFile(destFolder, ze.getName());
                File dir = ze.isDirectory() ? file_ : file_.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                try {
                    FileOutputStream fout = new FileOutputStream(file_);
                    try {
                        while ((count = zis.read(buffer)) != -1)
                            fout.write(buffer, 0, count);
                    } finally {
                        fout.close();
                    }
                } catch (IOException e) {
                    throw e;
                }
                if (listener != null)
                    listener.onFileExtracted(file_);
            }
            return true;
        } finally {
            zis.close();
        }
    }

    /**
     * Both paths are canonicalised before comparing, which resolves "..", "." and symbolic links.
     * The separator is appended to the base so that a sibling such as /out/data2 is not accepted
     * as lying inside /out/data. An entry that resolves to the base itself is allowed.
     */
    private static File entryFile(File destFolder, String name) throws IOException {
        File target = new File(destFolder, name);
        String base = new File(destFolder, ".").getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix))
            throw new IOException("Entry is outside of the target dir: " + name);
        return target;
    }

    public void downloadAndInstall(String tempName, String destinationDir, String destinationName, DownloadCallback listener,Context context) {
        try {
            // Outcomes arrive through the callback's onSuccess or onFailure; exceptions thrown out
            // of this call itself are handled by the catch below.
            AssetRoot.paths.loaderStore.extract(
                    AssetPaths.resolveAssetPath(context) + "/" + tempName, AssetPaths.resolveAssetPath(context) + "/_TEMP" + "/" + tempName,
                    new DownloadCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess() {

                            File dir = new File(destinationDir);
                            if (!dir.exists())
                                dir.mkdirs();

                            ZipCompressor compressor = new ZipCompressor();
                            // Only the Files subfolder of the temporary folder is archived.
                            // java.io.File drops the trailing slash, so entry names start with
                            // "/Files/".
                            boolean ret =compressor.zipPath(AssetPaths.resolveAssetPath(context) + "/_TEMP" + "/Files/",destinationDir+"/"+destinationName);
                            // The temporary folder is removed with no-op callbacks, so the result
                            // of the delete does not affect what the listener is told.
                            AssetRoot.paths.assetStore.deletePath(AssetPaths.resolveAssetPath(context) + "/_TEMP" + "/", new DeleteCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                            // The listener reflects the zip step's result, reported after the
                            // delete call has been issued.
                            if (listener != null){
                                if(ret){
                                    listener.onSuccess();
                                } else {
                                    listener.onFailure();
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (listener != null)
                                listener.onFailure();
                        }
                    }
            );
        }
        catch (Exception e){
            e.printStackTrace();
            if (listener != null)
                listener.onFailure();
        }
    }

    public boolean zipFileTo(String from,String to,String name) {
        boolean ret = false;
        try {
            ZipCompressor compressor = new ZipCompressor();
            // zipPath catches its own exceptions and returns false, so ret is false whenever
            // archiving to to/name fails.
            ret = compressor.zipPath(from, to +"/"+ name);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return  ret;
    }

}
