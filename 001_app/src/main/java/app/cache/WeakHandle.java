/*
 * Holds a CachedResource only through a weak reference, so the garbage collector may reclaim it;
 * get then returns null and both checks report false.
 */
package app.cache;

import java.lang.ref.WeakReference;

public class WeakHandle
{
    public WeakReference<CachedResource> reference = null;

    public WeakHandle(CachedResource resource)
    {
        reference = new WeakReference<CachedResource>(resource);
    }

    public CachedResource get()
    {
        return reference.get();
    }

    public boolean isAlive()
    {
        return reference.get() != null;
    }

    public boolean isAvailable()
    {
        return reference.get() != null;
    }
}
