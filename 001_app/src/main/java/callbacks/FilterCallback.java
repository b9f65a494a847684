/*
 * Callback that delivers a ready CameraFilter with its class, or an error message.
 */
package callbacks;

import JAVARuntime.CameraFilter;

public interface FilterCallback {
    void onFilterReady(CameraFilter filter, Class<?> type);
    void onError(String message);
}
