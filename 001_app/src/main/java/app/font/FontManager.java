/*
 * Caches fonts by asset path and size. obtainFont returns a cached instance or queues a new
 * pending one, and updateFontCache later loads queued fonts, moves them into a weakly referencing
 * cache, and drops entries whose font was collected. The cache holds no strong references, so a
 * font stays cached only while some caller keeps it. clearAll empties the static lists, which
 * every instance shares.
 */
package app.font;

import collections.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FontManager implements Serializable {

    public static final String DEFAULT_FONT_PATH = "@@ASSET@@/Engine/Fonts/trim.ttf";
    public final static List<FontCacheEntry> cacheEntries = Collections.synchronizedList(new ArrayList<FontCacheEntry>());
    /**
     * Strongly held fonts waiting for their first load pass; obtainFont adds to it and
     * updateFontCache drains it.
     */
    public final static List<LoadedFont> liveFonts = Collections.synchronizedList(new ArrayList<LoadedFont>());
    public final static List<LoadedFont> expiredFonts = Collections.synchronizedList(new ArrayList<LoadedFont>());
    /**
     * Scratch list filled and emptied inside updateFontCache while the cacheEntries lock is held.
     */
    public final static List<FontCacheEntry> evictedEntries = new ArrayList<FontCacheEntry>();

    /**
     * Requested at construction at size 25; once the font moves to the weak cache, this field is
     * what keeps it reachable.
     */
    public final LoadedFont defaultFont = obtainDefaultFont(25);

    public static void clearAll(){
        synchronized (cacheEntries){
            cacheEntries.clear();
        }
        synchronized (liveFonts){
            liveFonts.clear();
        }
        synchronized (evictedEntries){
            evictedEntries.clear();
        }
    }
    public LoadedFont obtainDefaultFont(int size) {
        return obtainFont(DEFAULT_FONT_PATH, size);
    }

    public LoadedFont obtainFont(String assetPath, int size) {
        if (assetPath == null || assetPath.isEmpty()) return null;
        // Search cache for a matching font
        synchronized (cacheEntries) {
            for (int i = 0; i < cacheEntries.size(); i++) {
                FontCacheEntry entry = cacheEntries.get(i);
                if (entry == null) continue;
                if (entry.isAvailable()) {
                    LoadedFont font = entry.get();
                    // Path and size must both match, so one file requested at sizes 25 and 30
                    // gives two separate fonts.
                    if (font.matches(assetPath, size)) {
                        // Just return instance
                        return font;
                    }
                }
            }
            // Enqueue pending instance of requested font
            LoadedFont font = new LoadedFont(assetPath, size);
            // Only the cache is searched, so asking twice before the next update yields two
            // pending instances.
            font.setPendingLoad(true);
            synchronized (liveFonts) {
                liveFonts.add(font);
            }
            return font;
        }

    }

    public void updateFontCache() {
        // Prune the cache list
        CollectionUtils.removeNulls(cacheEntries);

        // Process live fonts
        synchronized (liveFonts) {
            for (int i = 0; i < liveFonts.size(); i++) {
                LoadedFont font = liveFonts.get(i);
                // After load on a pending font its atlas is non-null even when the asset failed to
                // open, so every queued font moves to the cache on its first pass.
                font.load();
                // if it has font data, then we need move it from live to cache
                if (font.getFontData() != null) {
                    // Create & enqueue new entry for current font
                    FontCacheEntry entry = new FontCacheEntry(font);
                    cacheEntries.add(entry);
                    // Remove this object to future cleanup
                    expiredFonts.add(font);
                }
            }
            // Removal waits until after the loop so indices stay valid while iterating.
            liveFonts.removeAll(expiredFonts);
            expiredFonts.clear();
        }
        synchronized (cacheEntries) {
            for (int i = 0; i < cacheEntries.size(); i++) {
                FontCacheEntry entry = cacheEntries.get(i);
                if (entry != null) {
                    if (entry.isAlive()) {
                        // Load the font if it is still pending
                        LoadedFont loadedFont = entry.get();
                        // Does nothing unless the font is still pending, which retries fonts whose
                        // stream was null on an earlier pass.
                        loadedFont.load();
                    } else {
                        // Release references on dead one
                        evictedEntries.add(entry);
                        // The handle outlives the collected font; it is released here and then
                        // cleared so it is not released again.
                        if (entry.handle != null) {
                            entry.handle.release();
                            entry.handle = null;
                        }
                    }
                }
            }
            // And finally remove all dead entries from cache
            if (evictedEntries.isEmpty() == false) {
                cacheEntries.removeAll(evictedEntries);
                evictedEntries.clear();
            }
        }
    }
}
