/*
 * Single-method callback that receives a result passed as a string.
 */
package callbacks;

public interface ResultCallback {
    void onResult(String result);
}
