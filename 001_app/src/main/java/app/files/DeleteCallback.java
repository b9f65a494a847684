package app.files;

/**
 * Told by FileDeleter about a deletion: before each entry, then success or failure once.
 */
public interface DeleteCallback {
    void onStart();

    void onSuccess();

    void onFailure();

    default void onBeforeDelete() {
    }
}
