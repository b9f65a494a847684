/*
 * Keeps a list of HPO placements (position, rotation, scale) loaded from the file at hpopFilePath
 * and hands them to an HPOPV2 view for drawing. Edits are not applied at once: they are queued in
 * pendingAdds and pendingRemoves, and refresh merges them into the file's list only while
 * bakeInProgress is clear. refresh also loads the file on a new thread whenever the path differs
 * from loadedPath, then adds a child model object and an HPOPV2 view that places one item per HPO
 * before setting the ready flag. startBake runs on the TaskQueue, cuts the HPOs into chunks and
 * merges each chunk into one combined mesh through combineVertices, storing the results in the
 * file.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOP;

import JAVARuntime.Console;
import JAVARuntime.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOP.Utils.HPO;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOP.Utils.HPOPFile;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.HPOPV2;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import app.geometry.Matrix4;
import app.message.Log2;

import assets.AssetLoader;

import tasks.BakeTask;

import inspector.Inspectable;

import app.task.Task;
import app.task.TaskQueue;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import instancing.RenderHandle;

import mathutils.RandomRanges;

import vertex.cache.MeshLoader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@Deprecated
public class HPOP extends Component implements Serializable {
    /**
     * Passed to the Component constructor by every constructor and returned as the registered
     * name, so it identifies this component type in the registry.
     */
    public static final String COMPONENT_NAME = "HPOP";

    /**
     * Extra attempts addPendingHpo makes after a ConcurrentModificationException; with 3, one item
     * gets at most four tries in total.
     */
    public static final int MAX_RETRIES = 3;

    static {
        // Registers a descriptor when the class is initialized; getComponentClass reads HPOP_CLASS
        // only when it is called, not at registration time.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return HPOP_CLASS;
            }

            @Override
            public String getName() {
                return COMPONENT_NAME;
            }
        });
    }

    public static final int LEGACY_VERSION = 2;

    public enum BakeMode {AUTOMATIC, DYNAMIC, BAKE;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static BakeMode[] getValues() {
            return new BakeMode[]{AUTOMATIC, DYNAMIC, BAKE};
        }
    }

    /**
     * Loaded data for hpopFilePath: the HPO list plus any baked vertices and their renderers.
     * Being transient it is not serialized, and since loadedPath is transient too, refresh loads
     * it again.
     */
    public transient HPOPFile file;

    public transient Component component;

    @Inspectable
    public boolean enableMaxRenderDistance = false;
    @Inspectable
    public float maxRenderDistance = 150;

    public enum EditMode {None, Add, Remove;

        public static EditMode[] getValues() {
            return new EditMode[]{None, Add, Remove};
        }
    }


    public transient boolean loading;
    public transient boolean flushPending;
    /**
     * Path the current file was loaded from; refresh compares it with hpopFilePath and reloads
     * when they differ, including while it is still null.
     */
    public transient String loadedPath;

    @Inspectable
    public BakeMode type = BakeMode.AUTOMATIC;
    @Inspectable
    private Vector3 appliedPivot = null;
    public Vector3 pivot = null;
    @Inspectable
    public boolean randomizeRotX = false, randomizeRotY = true, randomizeRotZ = false;

    /**
     * Chunk size for startBake, meaning how many HPOs go into one combined mesh. The 256 default
     * is replaced on every bake by a value derived from the base mesh's vertex count.
     */
    @Inspectable
    public int HPOS_PER_VERTEX = 256;

    @Inspectable
    public Vector3 minScale = new Vector3(0.8f), maxScale = new Vector3(1.2f);

    @Inspectable
    public boolean keepScaleSquare = true;

    @Inspectable
    public boolean castShadow = true;

    @Inspectable
    private boolean changesSaved;
    @Inspectable
    private int version = 3;


    @Inspectable
    public float editorBrushSize = 5;
    @Inspectable
    public float editorObjectSize = 2;

    @Inspectable
    public EditMode editType = EditMode.None;
    @Inspectable
    public boolean softBrush = false;
    @Inspectable
    public int selectedBrushID = 0;

    public transient boolean dirty = false;
    public transient boolean rebakeRequested = false;
    public transient boolean bakeRunning = false;
    /**
     * Set while a load or bake is running; refresh returns at once while it is true, so queued
     * edits wait for a later call.
     */
    public transient AtomicBoolean bakeInProgress = new AtomicBoolean();
    /**
     * Set when a bake could not produce its meshes; clearBake resets it.
     */
    public transient AtomicBoolean bakeFailed = new AtomicBoolean();
    public transient int bakeIndex = 0;
    public transient float offset = 0;
    /**
     * Drawn once per instance, between 0.8 and 1.2, when the object is created.
     */
    public transient float randomScale = RandomRanges.randomBetween(0.8f, 1.2f);
    /**
     * Percent done for the current combineVertices call, 0 to 99; written from the bake task's
     * thread.
     */
    public transient AtomicInteger bakeProgress = new AtomicInteger();
    public boolean editing = false;

    /**
     * Edits queued by addHpo, removeHpo and the other remove methods; synchronized lists, so
     * queuing from other threads does not race with refresh draining them.
     */
    public transient List<HPO> pendingAdds = Collections.synchronizedList(new LinkedList<>());
    public transient List<HPO> pendingRemoves = Collections.synchronizedList(new LinkedList<>());

    /**
     * Set true once the HPOPV2 view has finished a load; getReadyFlag recreates it when null.
     */
    public AtomicBoolean readyFlag = new AtomicBoolean(false);


    public AtomicBoolean cancelled = new AtomicBoolean(false);

    public boolean toggled = false;

    /**
     * Per-thread scratch matrix for combineVertices, so bake work on different threads does not
     * share one instance.
     */
    public final ThreadLocal<Matrix4> transformCache = new ThreadLocal<Matrix4>() {
        @Override
        public Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    /**
     * Per-thread scratch vector reused for every point and normal transformed in combineVertices.
     */
    public final ThreadLocal<Vector3> vectorCache = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };


    /**
     * Created on demand by getOrCreateRenderer; its vertex is the base mesh that startBake copies
     * once per HPO.
     */
    @Inspectable
    private ModelRenderer meshRenderer; //the single model renderer containing the HPO mesh;

    /**
     * Asset path of the HPOP file; refresh resolves it through AssetLoader and reloads whenever it
     * differs from loadedPath.
     */
    @Inspectable
    private String hpopFilePath;

    public HPOP() {
        super(COMPONENT_NAME);
    }

    @Deprecated
    public HPOP(ModelRenderer renderer, String path) {
        super(COMPONENT_NAME);
        meshRenderer = renderer;
        hpopFilePath = path;
    }

    @Deprecated
    public HPOP(String path) {
        super(COMPONENT_NAME);
        hpopFilePath = path;
    }

    @Override
    public void onAttach(GameObject gameObject, boolean clone) {
        super.onAttach(gameObject, clone);
        // The renderer is attached with enabled cleared; refresh then applies queued edits and
        // starts the file load if needed.
        getOrCreateRenderer().enabled = false;
        getOrCreateRenderer().onAttach(gameObject, clone);
        refresh();
    }

    @Override
    public void onDetach(GameObject gameObject, boolean clone) {
        // Detaching also runs refresh, which applies queued edits and reloads if the path changed.
        super.onDetach(gameObject, clone);
        refresh();
    }

    @Override
    public void onDestroy() {
        try {
            if (flushPending) {
                flushPending = false;
            }
        } catch (Exception e) {
        }
        // Baked meshes and their renderers are released before the base component is destroyed.
        clearBake();
        super.onDestroy();
    }

    /**
     * Returns the file's live list, so callers change the loaded data directly; without a file it
     * returns a fresh empty list whose changes are kept nowhere.
     */
    public ArrayList<HPO> getHpos() {
        if (file != null) {
            return file.getHpos();
        }
        return new ArrayList<>();
    }

    public AtomicBoolean getReadyFlag() {
        if (readyFlag == null) {
            readyFlag = new AtomicBoolean();
        }
        return readyFlag;
    }


    /**
     * Unlike getHpos, this reads file directly, so file must already be loaded.
     */
    public ArrayList<HPO> getHpoList() {
        return file.getHpos();
    }

    /**
     * Queues the HPO instead of adding it; it reaches the list on the next refresh that runs while
     * no bake is in progress.
     */
    public void addHpo(HPO _hpo) {
        addPendingHpo(_hpo, 0);
        changesSaved = false;
    }

    public Vector3 getPivot() {
        if (appliedPivot == null) {
            appliedPivot = new Vector3();
        }
        return appliedPivot;
    }

    /**
     * Does nothing unless a bake exists (file.vertices non-null). Each vertex goes back to
     * MeshLoader and each renderer is destroyed before the lists are cleared, then bakeFailed and
     * bakeIndex are reset so a new bake starts from index 0.
     */
    public final void clearBake() {
        if (file != null && file.vertices != null) {
            for (Vertex vertex : file.getVertices()) {
                MeshLoader.release(vertex);
            }
            file.getVertices().clear();
            for (ModelRenderer renderer : file.getModelRenderers()) {
                if (renderer != null) renderer.onDestroy();
            }
            file.getModelRenderers().clear();
            file.vertices = null;
            bakeFailed.set(false);
            bakeIndex = 0;
        }
    }

    public void startBake() {
        // bakeInProgress is set on the calling thread before the task is queued, so a refresh in
        // between already skips merging edits. meshRenderer must be non-null here.
        bakeInProgress.set(true);
        meshRenderer.reloadResources();
        bakeProgress.set(0);

        // The task cuts the HPO list into consecutive chunks of HPOS_PER_VERTEX and turns each
        // chunk into one combined Vertex stored in file.
        TaskQueue.enqueue(new Task() {
            @Override
            public void run() {
                try {
                    if (file != null && meshRenderer != null) {
                        Vertex vertex = meshRenderer.getVertex();
                        if (vertex == null) {
                            bakeFailed.set(true);
                        } else {
                            int vertexSize = vertex.getVertexCount();
                            // Example: a base mesh of 1000 vertices gives 524288000 / 1000 =
                            // 524288 HPOs per chunk, so 600000 HPOs make two chunks, of 524288 and
                            // 75712.
                            HPOS_PER_VERTEX = MAX_BAKE_SIZE / vertexSize;
                            // A result of 0 is raised to 1, and a chunk size of 1 ends the bake
                            // with only a warning, without setting bakeFailed.
                            if (HPOS_PER_VERTEX <= 0) HPOS_PER_VERTEX = 1;
                            if (HPOS_PER_VERTEX <= 1){
                                Log2.warn("HPOP Bake failed, vertex has more vertices than 60000");
                            }else{
                                boolean failedAutomatically = false;
                                // getHpos is read again on every pass; after the first failure the
                                // remaining chunks are skipped, though the loop still runs to the
                                // end.
                                for (int i = 0; i < getHpos().size(); i += HPOS_PER_VERTEX) {
                                    if (!failedAutomatically){
                                        try {
                                            // subList is a view of the live list; its end is
                                            // clamped, so the last chunk may be shorter.
                                            Vertex newVertex = HPOP.this.combineVertices(vertex, getHpos().subList(i, Math.min(getHpos().size(), i + HPOS_PER_VERTEX)));
                                            file.addVertex(newVertex);
                                        } catch (OutOfMemoryError o) {
                                            Log2.warn("HPOP Bake failed: " + o.toString());
                                            // A failure clears every stored vertex, including
                                            // chunks this run already stored, and the rest of the
                                            // chunks are skipped.
                                            file.getVertices().clear();
                                            o.printStackTrace();
                                            failedAutomatically = true;
                                        } catch (RuntimeException e){
                                            Log2.warn("HPOP Bake failed: " + e.toString());
                                            file.getVertices().clear();
                                            e.printStackTrace();
                                            failedAutomatically = true;
                                        } catch (Exception e){
                                            Log2.warn("HPOP Bake failed: " + e.toString());
                                            file.getVertices().clear();
                                            e.printStackTrace();
                                            failedAutomatically = true;
                                        }
                                    }
                                }
                                if (failedAutomatically){
                                    bakeFailed.set(true);
                                }
                            }
                        }
                        // A bake not flagged by bakeRunning marks the component unsaved; the flag
                        // is reset afterwards in both cases.
                        if (!bakeRunning) {
                            changesSaved = false;
                        }
                        bakeRunning = false;
                    }
                    // Cleared on both the normal and the throwing path, so refresh can merge edits
                    // again.
                    bakeInProgress.set(false);
                } catch (Exception | Error e){
                    e.printStackTrace();
                    bakeInProgress.set(false);
                }
            }
        });
    }

    /**
     * Toma un vertice "Base" que servirá de modelo para los demás
     * y crea una copia por cada transformación.
     * Junta todos los vértices en uno solo (CPU-side)
     */
    public final Vertex combineVertices(Vertex baseVertex, List<HPO> instances) {
        Vertex output = new Vertex();
        // computeDerived runs before the source buffers are read, so whatever it fills in is
        // included in the copies.
        if (baseVertex.getUVs() == null && baseVertex.getNormals() != null && baseVertex.getVertices() != null) {
            baseVertex.computeDerived();
        }

        NativeFloatBuffer srcPos = baseVertex.getVertices();
        NativeFloatBuffer srcNorm = baseVertex.getNormals();
        NativeFloatBuffer srcUv = baseVertex.getUVs();
        NativeFloatBuffer srcTan = baseVertex.getTangents();
        NativeFloatBuffer srcCol = baseVertex.getColors();
        NativeIntBuffer srcInd = baseVertex.getTriangles();

        int repeats = instances.size();

        // Each output buffer holds the source capacity times the instance count: a base of 4
        // vertices (12 position floats) and 6 indices with 3 HPOs gives 36 floats and 18 indices.
        NativeFloatBuffer outPos = (srcPos != null) ? new NativeFloatBuffer(srcPos.capacity() * repeats) : null;
        NativeFloatBuffer outNorm = (srcNorm != null) ? new NativeFloatBuffer(srcNorm.capacity() * repeats) : null;
        NativeFloatBuffer outUv = (srcUv != null) ? new NativeFloatBuffer(srcUv.capacity() * repeats) : null;
        NativeFloatBuffer outTan = (srcTan != null) ? new NativeFloatBuffer(srcTan.capacity() * repeats) : null;
        NativeFloatBuffer outCol = (srcCol != null) ? new NativeFloatBuffer(srcCol.capacity() * repeats) : null;
        NativeIntBuffer outInd = (srcInd != null) ? new NativeIntBuffer(srcInd.capacity() * repeats) : null;

        Matrix4 tmpMatrix = transformCache.get();
        Vector3 tmpVec = vectorCache.get();

        // Vertices written so far; each instance's indices are shifted by it so they point at that
        // instance's copy.
        int vertexOffset = 0;
        bakeProgress.set(0); //set progress as 0%

        for (int instanceIndex = 0; instanceIndex < repeats; instanceIndex++) {
            HPO hpo = instances.get(instanceIndex);

            // Each instance's matrix is loaded into the scratch matrix used for its points and
            // normals.
            tmpMatrix.setMatrix(hpo.getMatrix());

            // Indices are written before positions, so the offset still counts only earlier
            // instances: with 4 base vertices, instance 0 keeps 0..3 and instance 1 gets 4..7.
            if (srcInd != null) {
                for (int i = 0; i < srcInd.capacity(); i++) {
                    int idx = srcInd.get(i);
                    outInd.put(idx + vertexOffset);
                }
            }

            if (srcPos != null) {
                for (int i = 0; i < srcPos.capacity(); i += 3) {
                    tmpVec.setX(srcPos.get(i + 0));
                    tmpVec.setY(srcPos.get(i + 1));
                    tmpVec.setZ(srcPos.get(i + 2));
                    tmpMatrix.transformPoint(tmpVec, tmpVec);
                    outPos.put(tmpVec);
                    // One increment per xyz triple, that is, per vertex.
                    vertexOffset++;
                }
            }

            if (srcNorm != null) {
                for (int i = 0; i < srcNorm.capacity(); i += 3) {
                    tmpVec.setX(srcNorm.get(i + 0));
                    tmpVec.setY(srcNorm.get(i + 1));
                    tmpVec.setZ(srcNorm.get(i + 2));
                    // Normals are transformed as directions and then renormalized, so any scale in
                    // the matrix leaves them at unit length.
                    tmpMatrix.transformDirection(tmpVec, tmpVec);
                    tmpVec.normalizeLocal();
                    outNorm.put(tmpVec);
                }
            }

            // UVs, tangents and colors are copied unchanged for each instance.
            if (srcUv != null) {
                outUv.putAll(srcUv);
            }

            if (srcTan != null) {
                outTan.putAll(srcTan);
            }

            if (srcCol != null) {
                outCol.putAll(srcCol);
            }

            // Uses the index of the instance just done, so with 4 instances it reports 0, 25, 50
            // and 75, and never 100 within this loop.
            float bakeProgressFloat = ((float) instanceIndex / repeats);
            bakeProgress.set( (int) (bakeProgressFloat * 100) );
        }

        // Each buffer was advanced by its puts; seek(0) sets it back to the start before it is
        // handed to output.
        if (outPos != null) {
            outPos.seek(0);
            output.setVertices(outPos);
        }
        if (outNorm != null) {
            outNorm.seek(0);
            output.setNormals(outNorm);
        }
        if (outUv != null) {
            outUv.seek(0);
            output.setUVs(outUv);
        }
        if (outTan != null) {
            outTan.seek(0);
            output.setTangents(outTan);
        }
        if (outCol != null) {
            outCol.seek(0);
            output.setColors(outCol);
        }
        if (outInd != null) {
            outInd.seek(0);
            output.setTriangles(outInd);
        }

        output.normalizeData();
        output.updateBounds();
        return output;
    }

    /**
     * Creates an empty renderer on first use, so this method does not return null.
     */
    public ModelRenderer getOrCreateRenderer() {
        if (meshRenderer == null) meshRenderer = new ModelRenderer("", false);
        return meshRenderer;
    }


    /**
     * Restores the 0.8 default when the field is null; getMaxScale does the same with 1.2.
     */
    public Vector3 getMinScale() {
        if (minScale == null){
            minScale = new Vector3(0.8f);
        }
        return minScale;
    }

    public void setMinScale(Vector3 minScale) {
        this.minScale = minScale;
    }

    public Vector3 getMaxScale() {
        if (maxScale == null){
            maxScale = new Vector3(1.2f);
        }
        return maxScale;
    }

    public void setMaxScale(Vector3 maxScale) {
        this.maxScale = maxScale;
    }


    public void markUnsaved() {
        this.changesSaved = false;
    }

    public void requestRebake() {
        this.rebakeRequested = true;
    }

    @Override
    public Component clone() {
        // The copy gets a cloned renderer and the same path only, so every other setting starts at
        // its default. meshRenderer must be non-null here.
        return new HPOP((ModelRenderer) this.meshRenderer.clone(), hpopFilePath);
    }

    /**
     * Flips the flag and returns its new value.
     */
    public boolean toggle() {
        return toggled = !toggled;
    }

    public final void refresh() {
        // Returns without doing anything while a load or bake runs, so queued edits stay queued
        // for a later call.
        if (bakeInProgress.get()) return;
        // Adds are applied before removes, so an HPO queued both ways in the same batch ends up
        // removed.
        if (!pendingAdds.isEmpty()) {
            try {
                getHpos().addAll(pendingAdds);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pendingAdds.clear();
        }
        if (!pendingRemoves.isEmpty()) {
            try {
                getHpos().removeAll(pendingRemoves);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pendingRemoves.clear();
        }
        getOrCreateRenderer().reloadResources();


        // Loads only when the path changed or nothing has been loaded yet (loadedPath null).
        if (loadedPath == null || !loadedPath.equals(hpopFilePath)) {
            // loadedPath is set before the thread starts, and bakeInProgress makes refresh calls
            // during the load return early, so one path change starts only one load.
            loadedPath = hpopFilePath;
            bakeInProgress.set(true);
            // A freshly loaded file counts as saved.
            changesSaved = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String path = AssetLoader.resolve(hpopFilePath);
                        file = AssetLoader.getInstance().load(path, HPOPFile.class);
                    } catch (OutOfMemoryError e) {
                        try {
                            // Retry that skips fields whose getName() equals "bakeVertexes", so the file
                            // loads without its bake data.
                            Gson gson = new GsonBuilder().excludeFieldsWithModifiers().setExclusionStrategies(new ExclusionStrategy() {
                                @Override
                                public boolean shouldSkipClass(Class<?> aClass) {
                                    return false;
                                }

                                @Override
                                public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                                    if (fieldAttributes.getName().equals("bakeVertexes")){
                                        return true;
                                    }
                                    return false;
                                }
                            }).create();
                            try (InputStream inputStreamV2 = AssetLoader.openStream(hpopFilePath);
                                 JsonReader readerV2 = new JsonReader(new InputStreamReader(inputStreamV2))) {
                                file = gson.fromJson(readerV2, HPOPFile.class);
                            }

                            Log log = new Log();
                            log.setTittle("Failed to load HPOPFile (" + hpopFilePath + ") out of memory error");
                            log.setMessage("This HPOPFile was loaded without bake information due to OutOfMemory error, the bake will be regenerated automatically, maybe to many HPOs on the file? you can split in 2 or more HPOPs");
                            Console.log(log);
                        } catch (OutOfMemoryError e1){
                            Log log = new Log();
                            log.setTittle("Failed to load HPOPFile (" + hpopFilePath + ") out of memory error");
                            log.setMessage("Maybe to many HPOs on the file? you can split in 2 or more HPOPs");
                            Console.log(log);
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            Console.log("Failed to load HPOPFile: " + hpopFilePath);
                            e1.printStackTrace();
                        }
                    } catch (Exception e) {
                        Console.log("Failed to load HPOPFile: " + hpopFilePath);
                        e.printStackTrace();
                    }
                    // Runs whether or not the load succeeded: it adds a child object whose
                    // renderer shares this component's mesh and material files.
                    GameObject gameObject = new GameObject("Model");
                    ModelRenderer modelRenderer = new ModelRenderer();
                    modelRenderer.meshFile = getOrCreateRenderer().meshFile;
                    modelRenderer.materialFile = getOrCreateRenderer().materialFile;
                    gameObject.addComponent(modelRenderer);
                    HPOP.this.gameObject.addChild(gameObject);


                    // The view loads its own data; in onComplete each HPO becomes one item with
                    // its position, rotation and scale, then the ready flag is set and the view is
                    // added to the game object.
                    HPOPV2 hpopView = new HPOPV2(hpopFilePath);
                    hpopView.loadDataFile(new HPOPV2.LoadListener() {
                        @Override
                        public void onComplete() {
                            if (file != null) {
                                ArrayList<HPO> hpoInstances = file.getHpos();
                                if (hpoInstances != null) {
                                    for (HPO hpo : hpoInstances) {
                                        RenderHandle renderHandle = hpopView.addItemAt(hpo.getPosition());
                                        hpopView.rotateItem(renderHandle, hpo.getRotation());
                                        hpopView.scaleItem(renderHandle, hpo.getScale());
                                    }
                                }

                            }
                            // Set even when file is null, so it means the load attempt finished,
                            // not that any HPOs exist.
                            HPOP.this.getReadyFlag().set(true);
                            HPOP.this.gameObject.addComponent(hpopView);
                        }

                        @Override
                        public void onProgress(int c, int p) {

                        }
                    });

                    // Cleared once the load is started, not when onComplete runs.
                    bakeInProgress.set(false);

                }
            }).start();
        }
    }

    /**
     * Queues every current HPO for removal; the list only empties on the next refresh that gets
     * past the bake check.
     */
    public void removeAll2() {
        pendingRemoves.addAll(getHpos());
        changesSaved = false;
    }

    public void removeHpo(HPO hpo) {
        pendingRemoves.add(hpo);
        changesSaved = false;
    }

    public void removeHpos(ArrayList<HPO> hpos) {
        pendingRemoves.addAll(hpos);
        changesSaved = false;
    }

    /**
     * Queues an HPO for refresh. On a ConcurrentModificationException it calls itself with retries
     * + 1 while below MAX_RETRIES: starting at 0, that allows four attempts, after which the item
     * is dropped.
     */
    public final void addPendingHpo(HPO objectData, int retries) {
        try {
            pendingAdds.add(objectData);
        } catch (ConcurrentModificationException exception) {
            exception.printStackTrace();
            if (retries < MAX_RETRIES) {
                addPendingHpo(objectData, retries + 1);
            }

        }
    }

    @Override
    public String getTypeName() {
        return "HPOP DEPRECATED";
    }

    @Override
    public Component.ComponentKind getKind() {
        return ComponentKind.HPOP;
    }

    public static final int BUFFER_BYTES = 32 * 1024 * 1024; // 32mb
    /**
     * Divided by the base mesh's vertex count in startBake to get HPOS_PER_VERTEX.
     */
    public static final int MAX_BAKE_SIZE = 524288000;
    /**
     * Initialized after the static registration block; the descriptor reads it only when
     * getComponentClass is called.
     */
    public static final Class HPOP_CLASS = HPOP.class;
}
