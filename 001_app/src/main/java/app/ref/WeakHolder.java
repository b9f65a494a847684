/*
 * Keeps a weak reference to a ReferencedObject so it can still be collected; isAlive and
 * hasReferent both report whether it still exists.
 */
package app.ref;

import texture.ReferencedObject;

import java.lang.ref.WeakReference;

public class WeakHolder {

    public WeakReference<ReferencedObject> ref = null;

    public WeakHolder(ReferencedObject obj){

        ref = new WeakReference<ReferencedObject>(obj);

    }

    public boolean isAlive(){

        return ref.get() != null;

    }

    public boolean hasReferent(){

        return ref.get() != null;

    }
}
