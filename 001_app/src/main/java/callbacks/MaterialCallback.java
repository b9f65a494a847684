/*
 * Callback that delivers a MaterialShader with its class and id, or an error message.
 */
package callbacks;

import JAVARuntime.MaterialShader;

public interface MaterialCallback {
    void onMaterial(MaterialShader materialShader, Class<?> type, String id);
    void onError(String message);
}
