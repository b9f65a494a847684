/*
 * Weakly references a LoadedFont and strongly holds a handle built from its atlas, which must
 * already exist, so the handle survives the font's collection and can still be released.
 */
package app.font;

import app.mesh.FontHandle;

import java.lang.ref.WeakReference;

public class FontCacheEntry {
    public FontHandle handle;
    public WeakReference<LoadedFont> font = null;

    public FontCacheEntry(LoadedFont fontInstance) {
        font = new WeakReference<LoadedFont>(fontInstance);
        handle = fontInstance.getFontData().createHandle();
    }

    public LoadedFont get() {
        return font.get();
    }

    public boolean isAlive() {
        return font.get() != null;
    }

    public boolean isAvailable() {
        return font.get() != null;
    }
}
