package app.download;

/**
 * Told about a download or extraction: when it starts, then success or failure once.
 */
public interface DownloadCallback {
    void onStart();

    void onSuccess();

    void onFailure();
}
