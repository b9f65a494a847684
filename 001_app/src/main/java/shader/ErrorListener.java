/*
 * Receives the shader log when a reporting compile call rejects it.
 */
package shader;

public interface ErrorListener {
    public void onError(String errorMessage);
}
