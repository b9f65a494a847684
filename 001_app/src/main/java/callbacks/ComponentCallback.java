/*
 * Callback that receives a Component, its class and script source, or an error message.
 */
package callbacks;

import JAVARuntime.Component;

import scripting.ScriptSource;

public interface ComponentCallback {
    void onComponent(Component component, Class<?> type, ScriptSource scriptSource);
    void onError(String message);
}
