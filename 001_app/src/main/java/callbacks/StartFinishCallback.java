/*
 * Callback pair that signals when an operation starts and when it finishes.
 */
package callbacks;

public interface StartFinishCallback {
    void onStart();
    void onFinish();
}
