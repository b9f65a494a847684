/*
 * Callback with one method that receives an error message string.
 */
package callbacks;

public interface ErrorListener {
    void onError(String message);
}
