/*
 * Wraps a PointerHandler in a WeakReference so registration does not keep the handler alive.
 * hasTarget and isTargetPresent make the same null check.
 */
package app.touch;

import java.lang.ref.WeakReference;

public class WeakHandle {
    public WeakReference<PointerHandler> reference = null;

    public WeakHandle(PointerHandler pointerHandler) {
        this.reference = new WeakReference<>(pointerHandler);
    }

    public PointerHandler get() {
        return this.reference.get();
    }

    public boolean hasTarget() {
        return this.reference.get() != null;
    }

    public boolean isTargetPresent() {
        return this.reference.get() != null;
    }
}
