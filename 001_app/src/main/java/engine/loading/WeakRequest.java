/*
 * Pairs a request id with a weak reference to its texture, so a pending request does not keep the
 * texture alive; RequestQueue sets notified once the id has been reported.
 */
package engine.loading;

import texture.Texture2;

import java.lang.ref.WeakReference;

public class WeakRequest {
    public WeakReference<Texture2> objectRef = null;
    public int requestId;
    public boolean notified;

    public WeakRequest(Texture2 object,int requestId) {
        objectRef = new WeakReference<>(object);
        this.requestId = requestId;
    }

    public <T extends Texture2>T getObject() {
        return (T) objectRef.get();
    }

    public boolean isObjectAlive() {
        return objectRef.get()!=null;
    }

}
