package app.loader;

import app.download.DownloadCallback;
import app.zip.ProgressListener;
import app.zip.ZipUtils;

/**
 * The loader store of the asset paths (AssetPaths.loaderStore): extracts packed archives.
 */
public class LoaderStore {
    /**
     * Unzips the archive at from into the folder to, telling the callback how it went.
     */
    public void extract(String from, String to, DownloadCallback callback) {
        callback.onStart();
        try {
            ZipUtils.unzipWithProgress(from, to, (ProgressListener) null);
            callback.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
        }
    }
}
