/*
 * Caches reduced-detail copies of Vertex objects, keyed first by the source's name and then by the
 * decrement and area parameters. getLodVertex finds or creates the per-source entry, then reuses a
 * live LOD or builds one with VertexBuilder. Entries hold only weak references, so the garbage
 * collector can reclaim sources and LODs, and purge later drops the records whose references were
 * cleared. The three methods synchronize on lock around the shared static collections.
 */
package vertex.cache;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import app.mesh2.VertexBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VertexCache {

    public static final Object lock = new Object();

    /**
     * entries and entriesByKey hold the same VertexEntry objects, one as a list for scanning and
     * one keyed by source name.
     */
    public static final List<VertexEntry> entries = new ArrayList(0);
    public static final Map<String,VertexEntry> entriesByKey = new HashMap<String,VertexEntry>();

    /**
     * Scratch lists reused by purge to collect dead items during a scan; purge empties them before
     * returning.
     */
    public static final List<VertexEntry> deadEntries = new ArrayList(0);
    public static final List<LodEntry> deadLods = new ArrayList(0);

    public static void clear(){
        synchronized (lock){
            entries.clear();
            entriesByKey.clear();
            deadEntries.clear();
        }
    }

    public static void purge(){

        synchronized (lock){
            // scan
            for (int i = 0; i < entries.size(); i++)
            {
                VertexEntry entry = entries.get(i);
                // A dead source drops the whole entry along with its LODs, so its LOD list is not
                // scanned.
                if (!entry.isAlive()){
                    deadEntries.add(entry);
                    continue;
                }

                for (int j = 0; j < entry.lodList.size(); j++)
                {
                    LodEntry lod = entry.lodList.get(j);
                    if (!lod.isAlive()) deadLods.add(lod);
                }

                if (deadLods.isEmpty()) continue;

                // purge
                for (int j = 0; j < deadLods.size(); j++)
                {
                    LodEntry lod = deadLods.get(j);
                    // The map is only changed if it still points to this dead LOD, because
                    // getLodVertex may already have stored a newer LOD under the same key.
                    if (entry.lodMap.get(lod.getKey()) == lod) entry.lodMap.remove(lod.getKey());
                    entry.lodList.remove(lod);
                }

                deadLods.clear();
            }

            // purge
            for (int i = 0; i < deadEntries.size(); i++)
            {
                // Removal runs after the scan so the entries list is not shrunk while its index
                // loop is still walking it.
                VertexEntry entry = deadEntries.get(i);
                entriesByKey.remove(entry.getKey());
                entries.remove(entry);
            }
            deadEntries.clear();

        }
    }

    public static Vertex getLodVertex(Vertex source, float vertexDecrement, float maxArea)
    {
        synchronized (lock){
            // Entries are keyed by source.name, so two distinct Vertex objects with the same name
            // share one entry, whose weak reference points to the first one seen.
            VertexEntry entry = entriesByKey.get(source.name);
            if (entry == null){
                entry = new VertexEntry(source);
                entriesByKey.put(source.name, entry);
                entries.add(entry);
            }

            // A decrement of 0.5 and a maxArea of 100 give the key "0.5/100.0", since float
            // concatenation always prints a decimal.
            String key = vertexDecrement + "/" + maxArea;

            Vertex result;

            LodEntry lod = entry.lodMap.get(key);
            // A stored LOD must also be alive, because its weak reference may have been cleared
            // since it was cached; a dead one is rebuilt below.
            if (lod != null && lod.isAlive()) {
                result = lod.getVertex();
            } else {

                VertexBuilder vertexBuilder = new VertexBuilder(source);
                try {
                    result = vertexBuilder.buildLodVertex(vertexDecrement, maxArea);

                    // Gives the LOD a name such as "tree lod:0.5/100.0" for a source named tree.
                    result.name = source.name + " lod:" + key;

                    lod = new LodEntry(result, key);

                    entry.lodMap.put(key, lod);
                    // Any older dead LodEntry under the same key stays in lodList until purge
                    // removes it.
                    entry.lodList.add(lod);

                }catch (OutOfMemoryError t){
                    t.printStackTrace();
                    Runtime.getRuntime().gc();
                    return null;
                }

            }

            return result;

        }
    }

    /**
     * One cache record per source name: a weak link to the source plus its LODs in both a key map
     * and a list, kept in step by getLodVertex and purge.
     */
    public static class VertexEntry{
        public WeakReference<Vertex> vertexRef = null;
        public final String key;

        public Map<String, LodEntry> lodMap = new HashMap<String, LodEntry>();
        public List<LodEntry> lodList = new ArrayList<LodEntry>();

        public VertexEntry(Vertex source){
            this.vertexRef = new WeakReference<Vertex>(source);
            // The key is copied at construction so purge can still remove the entry from
            // entriesByKey after the source has been collected.
            this.key = source.name;
        }

        public Vertex getVertex() {
            return vertexRef.get();
        }

        public String getKey() {
            return key;
        }

        public boolean isAlive(){
            return vertexRef.get() != null;
        }
    }

    /**
     * Weak link to one built LOD; the cache alone does not keep it alive, so unless something else
     * holds the returned Vertex it may be collected.
     */
    public static class LodEntry{
        public WeakReference<Vertex> vertexRef = null;
        public final String key;

        public LodEntry(Vertex source, String key){
            this.vertexRef = new WeakReference<Vertex>(source);
            this.key = key;
        }

        public Vertex getVertex() {
            return vertexRef.get();
        }

        public String getKey() {
            return key;
        }

        public boolean isAlive(){
            return vertexRef.get() != null;
        }
    }

}
