/*
 * Turns the selected collider shape (box, sphere, capsule, triangle mesh or convex mesh) into
 * JBullet collision shapes and adds them as children of the compound shape owned by the object's
 * physics controller. Each update call refreshes the local matrix, loads a mesh when modelFile
 * changes, and releases shapes if the controller or body was swapped. It then bakes new shapes
 * into pendingShapes, either on the calling thread or through AsyncExecutor, and moves them into
 * loadedShapes and the body under the controller's lock. The flags meshDirty, meshChanged, dirty,
 * building and built carry this work across calls. The braneVan builder is re-initialised or
 * registered with braneVanListener, which exposes the matrix and mesh.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider;

import JAVARuntime.AtomicBoolean;

import android.opengl.Matrix;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Vector3f;

import com.bulletphysics.collision.shapes.BvhTriangleMeshShape;
import com.bulletphysics.collision.shapes.CapsuleShape;
import com.bulletphysics.collision.shapes.CollisionShape;

import collision.AsyncExecutor;
import collision.ColliderShape;
import app.geometry.Matrix4;
import app.geometry.VectorComparisons;
import inspector.Inspectable;
import vertex.cache.MeshLoader;
import mathutil.MatrixUtil;
import app.mesh2.MeshOptimizer;
import app.mesh2.VertexBuffers;
import app.raycast.MeshBufferData;
import app.raycast.MeshBuffers;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;
import app.scene.GameObjectUtils;
import core.RenderStats;
import tasks.BakeTask;
import util.StringUtil;
import app.vertex2.VertexHolder;

import com.bulletphysics.collision.shapes.SphereShape;
import com.bulletphysics.collision.shapes.CompoundShape;

import com.bulletphysics.collision.shapes.BoxShape;

public class Collider extends Component implements Serializable {

    public final static String TYPE_NAME= "Collider";
    public final static Class COLLIDER_CLASS=Collider.class;

    static {
        // Runs once when the class is initialised, so the registry can find this component class
        // under TYPE_NAME.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return COLLIDER_CLASS;
            }

            @Override
            public String getName() {
                return TYPE_NAME;
            }
        });
    }

    /**
     * Cached runtime wrapper, created lazily by getRuntimeComponent and replaceable through
     * setRuntimeComponent.
     */
    public JAVARuntime.Component jrComponent;

    public enum ShapeType {
        BoxCollider, SphereCollider, CapsuleCollider, Model, ConvexModel;

        /**
         * Returns a new array on each call, in declaration order; getShapeString uses this same
         * order as indices 0 to 4.
         */
        public static ShapeType[] all() {
            return new ShapeType[]{BoxCollider, SphereCollider, CapsuleCollider, Model, ConvexModel};
        }
    }

    @Inspectable
    public ShapeType shape = ShapeType.BoxCollider;
    @Inspectable
    public String modelFile;
    @Inspectable
    private float capsuleLength = 2.00f;
    @Inspectable
    private float capsuleWidth = 0.50f;
    @Inspectable
    public Vector3 offsetPosition = new Vector3();
    @Inspectable
    public Vector3 scale = new Vector3(1.0f);
    /**
     * Compound shape of the current controller, cached by update; baked shapes are added to it as
     * children. release sets it back to null.
     */
    public CompoundShape body;
    public PhysicsController controller;
    @Inspectable
    public ColliderBuilder braneVan;
    @Inspectable
    public InspectorEditor braneVanEditor = new InspectorEditor(false);
    @Inspectable
    public LoadMode loadMode = LoadMode.Immediate;

    public Collider(ShapeType shape) {
        super(TYPE_NAME);
        this.shape = shape;
    }

    /**
     * Integer codes do not follow the enum order: 2 selects ConvexModel and 3 selects Model. Any
     * other value keeps the BoxCollider default.
     */
    public Collider(int c) {
        super(TYPE_NAME);
        switch (c) {
            case 0:
                shape = ShapeType.BoxCollider;
                break;
            case 1:
                shape = ShapeType.SphereCollider;
                break;
            case 2:
                shape = ShapeType.ConvexModel;
                break;
            case 3:
                shape = ShapeType.Model;
                break;
        }
    }

    public Collider() {
        super(TYPE_NAME);
    }

    /**
     * Only records the shape and file name; the mesh itself is loaded by updateModel once
     * modelFile differs from loadedModelFile.
     */
    public Collider(ShapeType shape, String modelFile, boolean b) {
        super(TYPE_NAME);
        this.shape = shape;
        this.modelFile = modelFile;
    }

    /**
     * Used by the asynchronous bake task to read the matrix snapshot that update copied just
     * before scheduling it.
     */
    public static float[] getTempMatrix(Collider c) {
        return c.tempMatrix;
    }

    public ShapeType getShape() {
        return shape;
    }

    /**
     * Takes meshFile from the first non-null ModelRenderer found. If the object is not alive or
     * has no renderer, the name stays empty, and updateModel treats that as no model. It also
     * gives the object a Staticbody when it has no controller, because update only builds Model
     * shapes on a Staticbody.
     */
    public static Collider createModel(GameObject go) {
        String modelName = "";
        if (GameObjectUtils.isAlive(go)) {
            for (Component comp : go.findComponents(ComponentKind.ModelRenderer)) {
                ModelRenderer mr = (ModelRenderer) comp;
                if (mr != null) {
                    modelName = mr.meshFile;
                    break;
                }
            }

            if (go.physics.getComponent() == null) {
                go.physics.setController(new Staticbody());
            }
        }

        return new Collider(ShapeType.Model, modelName,true);
    }

    /**
     * Same lookup as createModel, but creates a ConvexModel collider; the Staticbody is added only
     * when the object has no controller.
     */
    public static Collider createConvex(GameObject go) {
        String modelName = "";
        if (GameObjectUtils.isAlive(go)) {
            for (Component comp : go.findComponents(ComponentKind.ModelRenderer)) {
                ModelRenderer mr = (ModelRenderer) comp;
                if (mr != null) {
                    modelName = mr.meshFile;
                    break;
                }
            }

            if (go.physics.getComponent() == null) {
                go.physics.setController(new Staticbody());
            }
        }

        return new Collider(ShapeType.ConvexModel, modelName, true);
    }

    public float getCapsuleLength() {
        return capsuleLength;
    }

    /**
     * Sets dirty only when the value really changes; on a later update, dirty removes the loaded
     * shapes so they are rebuilt with the new size.
     */
    public void setCapsuleLength(float capsuleLength) {
        boolean changed = this.capsuleLength != capsuleLength;
        this.capsuleLength = capsuleLength;
        if (changed)
            dirty = true;
    }

    public float getCapsuleWidth() {
        return capsuleWidth;
    }

    /**
     * Same change check as setCapsuleLength; the capsule radius used in buildShapes is half of
     * this width.
     */
    public void setCapsuleWidth(float capsuleWidth) {
        boolean changed = this.capsuleWidth != capsuleWidth;
        this.capsuleWidth = capsuleWidth;
        if (changed)
            dirty = true;
    }

    /**
     * Replaces a null offset with a zero vector, so callers never receive null.
     */
    public Vector3 getOffsetPosition() {
        if (offsetPosition == null)
            offsetPosition = new Vector3();
        return offsetPosition;
    }

    /**
     * Replaces a null scale with a unit scale before returning it.
     */
    public Vector3 getScale() {
        if (scale == null)
            scale = new Vector3(1.0f);
        return scale;
    }

    public float[] getLastMatrix() {
        return lastMatrix;
    }

    /**
     * Queues the mesh through setMesh and clears both modelFile and loadedModelFile. With both
     * null, updateModel neither reloads a file nor queues a null mesh, so the custom mesh is kept.
     */
    public void setModel(Vertex model) {
        setMesh(model);
        this.modelFile = null;
        loadedModelFile = null;
        shape = ShapeType.Model;
    }

    /**
     * Same as setModel, but selects ConvexModel, so buildShapes reduces the mesh with
     * MeshOptimizer.
     */
    public void setConvexMesh(Vertex model) {
        setMesh(model);
        this.modelFile = null;
        loadedModelFile = null;
        shape = ShapeType.ConvexModel;
    }

    /**
     * Rebuild flags are raised only when a shape was set before, even if the new value equals the
     * old one. After onDestroy the shape is null, so a later call changes the shape without
     * flagging a rebuild.
     */
    public void setShape(ShapeType shape) {
        boolean hadShape = this.shape != null;
        this.shape = shape;
        if (hadShape) {
            notifyChanged();
            meshChanged = true;
            dirty = true;
        }
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public Component.ComponentKind getKind() {
        return ComponentKind.Collider;
    }

    /**
     * Created on first request and reused afterwards.
     */
    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        if (jrComponent == null)
            jrComponent = new JAVARuntime.Collider(this);
        return jrComponent;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component jrComponent) {
        this.jrComponent = jrComponent;
    }

    public enum LoadMode {
        /**
         * onLoad replaces BlockGame (and null) with Immediate.
         */
        Automatic, Asynchronous, Immediate, @Deprecated BlockGame;

        public static LoadMode[] all() {
            return new LoadMode[]{Automatic, Asynchronous, Immediate, BlockGame};
        }
    }

    /**
     * Active mesh, replaced only in updateModel from pendingMesh when meshDirty is set.
     */
    public Vertex mesh; // mesh from the model file or a custom model
    public Vertex pendingMesh; // next mesh to apply
    public Vertex convexMesh; // optimized mesh ready for rigid body
    public String loadedModelFile; // to track modelFile changes
    public boolean meshChanged = false;
    public boolean meshDirty = false;
    public NativeFloatBuffer nativeBuffer;
    /**
     * loadedShapes are the shapes currently attached to body; pendingShapes are baked but not yet
     * attached. Both are synchronized lists because the asynchronous bake fills pendingShapes from
     * another thread.
     */
    public final List<ColliderShape> loadedShapes = Collections.synchronizedList(new LinkedList<ColliderShape>());
    public final List<ColliderShape> pendingShapes = Collections.synchronizedList(new LinkedList<ColliderShape>());
    /**
     * Set when size, shape or the position of a non-static body changes; update then removes the
     * loaded shapes and bakes again.
     */
    public boolean dirty = false;
    public final Matrix4 tempTransform = new Matrix4();
    public final Matrix4 scaleTransform = new Matrix4();
    public final com.bulletphysics.linearmath.Transform shapeBuffer = new com.bulletphysics.linearmath.Transform();
    /**
     * True once pending shapes have been added to body; release and the dirty path in update reset
     * it.
     */
    public boolean bodyAdded = false;
    public boolean isTrigger = false;
    /**
     * World matrix combined with offset and scale, written by updateTransform. It is the bake
     * matrix for mesh vertices and the child transform for primitive shapes.
     */
    public final float[] localMatrix = new float[16];
    public final float[] braneVanMatrix = new float[16];
    public final float[] scaledMatrix = new float[16];
    /**
     * localMatrix as it was when shapes were last added; update compares against it to detect that
     * a non-static body moved.
     */
    public final float[] lastMatrix = new float[16];
    public final com.bulletphysics.linearmath.Transform convexBuffer = new com.bulletphysics.linearmath.Transform();
    /**
     * building is true while a bake runs; built is true when pendingShapes are ready to be swapped
     * in. update clears built after the swap, so a new bake can start.
     */
    public final AtomicBoolean building = new AtomicBoolean(false);
    public final AtomicBoolean built = new AtomicBoolean(false);

    public com.bulletphysics.linearmath.Transform getShapeBuffer() {
        return shapeBuffer;
    }

    public final VertexHolder bounds = new VertexHolder();
    /**
     * Status flags for other code: readyFlag is false while a bake is under way, and asyncPending
     * is true while an asynchronous bake is queued.
     */
    public final AtomicBoolean readyFlag = new AtomicBoolean(false);
    public final AtomicBoolean asyncPending = new AtomicBoolean(false);

    public AtomicBoolean getAsyncPending() {
        return asyncPending;
    }

    public AtomicBoolean getReadyFlag() {
        return readyFlag;
    }

    public VertexHolder getBounds() {
        return bounds;
    }

    public Vertex getMesh() {
        return mesh;
    }

    /**
     * Compares by identity, so passing the active or queued instance again does nothing. If
     * another mesh is queued, passing the active mesh back is also ignored, and the queued one
     * still wins. A null argument queues clearing the mesh.
     */
    public final void setMesh(Vertex m) {
        if (pendingMesh == m || mesh == m) {
            return; // already applied or pending
        }
        pendingMesh = m;
        meshDirty = true; // flag for "mesh changed"
    }

    @Override
    public void onLoad() {
        super.onLoad();
        LoadMode loadMode = this.loadMode;
        // BlockGame is deprecated and falls back to Immediate
        if (loadMode == LoadMode.BlockGame || loadMode == null) {
            this.loadMode = LoadMode.Immediate;
        }
    }

    @Override
    public void onDestroy() {
        release();

        shape = null;
        super.onDestroy();
    }

    @Override
    public void onAttach(GameObject newParent, boolean recursive) {
        super.onAttach(newParent, recursive);
        if (bodyAdded) {
            release();
        }
        if(braneVan!=null && !recursive){
            braneVan.init(newParent, braneVanListener);
        }
    }

    /**
     * Walks the parent chain recursively and counts go as its own ancestor. A null go, or reaching
     * the root without a match, gives false.
     */
    public final boolean isAncestor(GameObject go, GameObject ancestor) {
        if (go != null) {
            if (go == ancestor) {
                return true;
            } else {
                return isAncestor(go.parent, ancestor);
            }

        } else {
            return false;
        }

    }

    /**
     * Must run before the body checks in update, because it moves queued meshes into place and
     * raises the flags that trigger a rebuild.
     */
    public void updateModel() {
        // Moves the queued mesh into mesh and marks both mesh and collider for rebuilding. The
        // ready flags drop until the next bake completes.
        if (meshDirty) {
            meshDirty = false; // reset flag
            mesh = pendingMesh; // move pending into active mesh
            meshChanged = true; // mark mesh changed
            dirty = true; // mark collider dirty
            getReadyFlag().set(false);
            getAsyncPending().set(false);
        }

        // A file is loaded only when modelFile differs from the last file handled, so an unchanged
        // name costs one string comparison per call.
        if (modelFile != null && !modelFile.isEmpty()) {
            if (!modelFile.equals(loadedModelFile)) {

                // loadedModelFile is set before loading, so a load that fails with
                // OutOfMemoryError is not retried each frame, and the old mesh stays. The loaded
                // mesh goes through setMesh, and the top of this method has already run, so it
                // becomes active on the next call.
                boolean isAsset = (loadedModelFile = modelFile).startsWith("@@ASSET@@");
                if (modelFile.endsWith(".vertex")) {
                    try {
                        setMesh(MeshLoader.load(modelFile, isAsset, false, null));
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                } else if (isAsset&& modelFile.endsWith(".obj")) {
                    try {
                        setMesh(Vertex.loadObj(modelFile));
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                } else {
                    // Unsupported extensions, and obj files that are not assets, queue a null
                    // mesh, so Model and ConvexModel bakes produce no shape.
                    setMesh(null);
                }

            }

        } else {
            // modelFile was cleared: the mesh is cleared once, and loadedModelFile is reset so
            // this branch does not repeat.
            if (loadedModelFile != null) {
                loadedModelFile = null;
                setMesh(null);
            }

        }

        // The clear runs before the pending swap, so a builder queued in the same frame survives
        // braneVanDirty.
        if(braneVanDirty){
            braneVan = null;
            braneVanDirty = false;
        }

        if(pendingBraneVan!=null){
            braneVan = pendingBraneVan;
            pendingBraneVan = null;
        }
    }

    /**
     * strings must have at least five entries in ShapeType order; a null shape falls to index 0.
     */
    public String getShapeString(List<String> strings) {
        int index = 0;
        if (shape == ShapeType.SphereCollider) index = 1;
        else if (shape == ShapeType.CapsuleCollider) index = 2;
        else if (shape == ShapeType.Model) index = 3;
        else if (shape == ShapeType.ConvexModel) index = 4;

        return strings.get(index);
    }

    @Override
    public Component clone() {
        Collider c = new Collider();
        c.shape = shape;
        c.modelFile = modelFile;
        c.offsetPosition = getOffsetPosition().clone();
        c.scale = getScale().clone();
        c.enabled = true;
        c.braneVan = ColliderBuilder.copyOf(braneVan);
        c.loadMode = loadMode;
        return c;
    }

    public NativeFloatBuffer getNativeBuffer() {
        return nativeBuffer;
    }

    public Vertex getConvexMesh() {
        return convexMesh;
    }

    public final boolean needsUpdate() {
        return false;
    }

    /**
     * Source handed to braneVan. Only Model and ConvexModel count as ready; other shapes report an
     * error string. getVertex returns convexMesh for convex colliders, which stays null until a
     * bake has run.
     */
    public final ColliderBuilder.ColliderSource braneVanListener = new ColliderBuilder.ColliderSource() {
        @Override
        public boolean isReady() {
            return shape == ShapeType.Model || shape == ShapeType.ConvexModel;
        }

        @Override
        public float[] getMatrix() {
            // Recomputes braneVanMatrix on each call, so the builder sees the current transform.
            updateMatrix();
            return braneVanMatrix;
        }

        @Override
        public Vertex getVertex() {
            return shape == ShapeType.ConvexModel ? convexMesh : getMesh();
        }

        @Override
        public String getError() {
            if (shape == ShapeType.Model || shape == ShapeType.ConvexModel)
                return null;
            else
                return "Collider shape type " + shape + " is not supported yet!";
        }
    };

    /**
     * Builds translate(global position), then rotation, then translate(offset), then scale into
     * braneVanMatrix. Unlike updateTransform, it uses only the object's global position and
     * rotation matrix, not the parent chain.
     */
    public void updateMatrix() {
        Vector3 offsetPos = getOffsetPosition();
        // Called for its side effect of replacing a null scale before the scale step below.
        getScale();
        Matrix.setIdentityM(braneVanMatrix, 0);

        // The object's position and rotation place the mesh in the world. Offset and scale are
        // applied on top of them.
        Vector3 position = gameObject.transform.getGlobalPosition();
        Matrix.translateM(braneVanMatrix, 0, position.getX(), position.getY(), position.getZ());
        MatrixUtil.multiplyInto(braneVanMatrix, braneVanMatrix, gameObject.transform.getRotationMatrix());
        Matrix.translateM(braneVanMatrix, 0, offsetPos.getX(), offsetPos.getY(), offsetPos.getZ());
        if (shape == ShapeType.SphereCollider) {
            // The sphere gets a uniform scale of length3 / 2 * 1.15; for example, length3 of 2
            // gives 1.15.
            final float radius = (getScale().length3() / 2f) * 1.15f;
            MatrixUtil.scaleUniform(braneVanMatrix, radius);
        } else {
            MatrixUtil.scaleBy(braneVanMatrix, getScale());
        }
    }


    /**
     * Fills localMatrix from the object's world matrix and the collider's offset and scale. Static
     * bodies skip all of this once shapes are added, unless offset or scale changed since the
     * previous run.
     */
    public final void updateTransform() {

        boolean isStatic = gameObject.transform.getTransformType() == Transform.TransformType.STATIC;

        // static bodies only need a rebuild when offset or scale changed
        if (bodyAdded && isStatic
                && VectorComparisons.equalsVector(getOffsetPosition(), lastOffsetPos)
                && VectorComparisons.equalsVector(getScale(), lastScale)) {
            return;
        }

        Vector3 offsetPos = getOffsetPosition();
        final Vector3 scale = getScale();

        // Includes every parent's transform, through the recursive computeWorldMatrix.
        computeWorldMatrix(gameObject, tempTransform);

        // Offset and scale matrix; the sphere gets the same slightly enlarged uniform scale as
        // updateMatrix.
        if(shape==ShapeType.SphereCollider){
            scaleTransform.setTranslationUniform(offsetPosition, getScale().length3() / 2f * 1.15f); // slightly bigger sphere
        }else{
            scaleTransform.setTranslationScale(offsetPosition,scale);
        }

        // Combines the world matrix with offset and scale; the result becomes localMatrix, the
        // matrix used for baking and for placing primitive shapes.
        tempTransform.multiply(scaleTransform, scaleTransform);
        scaleTransform.copyTo(localMatrix);
        // scaledMatrix is built separately from the object's own position and rotation, combined
        // with the world matrix and then the offset and scale again.
        scaleTransform.setTransform(gameObject.transform.getPosition(), gameObject.transform.getRotation());
        scaleTransform.multiply(tempTransform, scaleTransform);
        if(shape==ShapeType.SphereCollider){
            tempTransform.setTranslationUniform(offsetPosition, getScale().length3() / 2f * 1.15f); // slightly bigger sphere
        }else{
            tempTransform.setTranslationScale(offsetPosition,scale);
        }
        scaleTransform.multiply(tempTransform, scaleTransform);

        scaleTransform.copyTo(scaledMatrix);

        // Stored for the static early-exit check at the top of this method.
        lastOffsetPos.set(offsetPos);
        lastScale.set(scale);

    }

    /**
     * Snapshot of localMatrix for an asynchronous bake, so later updateTransform writes do not
     * change the matrix the task reads.
     */
    public final float[] tempMatrix = new float[16];
    /**
     * Start at -99999, so the first comparison in updateTransform can never match a real offset or
     * scale.
     */
    public final Vector3 lastOffsetPos = new Vector3(-99999.0f);
    public final Vector3 lastScale = new Vector3(-99999.0f);

    public int lastIndex = -1;

    /**
     * Reusable matrices for computeWorldMatrix; each level of recursion takes one and returns it,
     * so the pool grows to the depth of the hierarchy.
     */
    public final List<Matrix4> transformPool = new ArrayList<Matrix4>();

    /**
     * When set, updateModel drops braneVan; pendingBraneVan, when present, is installed right
     * after.
     */
    public boolean braneVanDirty = false;

    public ColliderBuilder pendingBraneVan;

    /**
     * Bakes mesh positions through m4 into a native float buffer. It pairs them with the triangle
     * index buffer (3 floats per position, 3 indices per triangle) as a BVH triangle shape.
     * Because the vertices are already transformed, update adds Model shapes with the identity
     * convexBuffer. Missing vertices or triangles, and any error, are printed, and no shape is
     * queued.
     */
    public final void buildMesh(float[] m4) {
        Vertex mesh = getMesh();
        if (mesh == null) return;

        try {

            if (mesh.getVertices() == null || mesh.getVertices().size() <= 0) {
                throw new RuntimeException("Failed to load vertices");
            }
            if (mesh.getTriangles() == null || mesh.getTriangles().size() <= 0) {
                throw new RuntimeException("Failed to load triangles");
            }

            final NativeFloatBuffer nfb = VertexBuffers.transformNormals(mesh, m4);
            final NativeIntBuffer nib = mesh.getTriangles();
            // Kept so getNativeBuffer can return the transformed positions of the last mesh bake.
            nativeBuffer = nfb;
            MeshBuffers buffers = new MeshBuffers();


            final MeshBufferData data = new MeshBufferData();
            data.positions = nfb;
            data.positionStride = 3;
            data.positionOffset = mesh.getPositionOffset();
            data.indices = nib;
            data.indexStride = 3;
            data.triangleCount = mesh.getTriangleCount();
            buffers.addIndexedBuffer(data);

            try {
                // triangle mesh shape built from the indexed buffers
                BvhTriangleMeshShape collisionShape = new BvhTriangleMeshShape(buffers, true, true);

                pendingShapes.add(new ColliderShape(collisionShape));
            } catch (Exception | Error e) {
                System.out.println("Failed object " + gameObject.getName());
                e.printStackTrace();
            }

        } catch (Exception | Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes every loaded shape from the body under the controller's lock, commits, and forgets
     * controller and body. The next update then finds the body afresh and rebuilds. braneVan is
     * re-initialised either way.
     */
    public final void release() {
        if (bodyAdded) {
            if (body != null) {
                try {
                    if (!loadedShapes.isEmpty()) {
                        for (int i = 0; i < loadedShapes.size(); i++) {
                            final ColliderShape sb = loadedShapes.get(i);
                            if (sb != null) {
                                synchronized (controller.getLock()) {
                                    body.removeChildShape(sb.getShape());
                                }
                            }
                        }
                        loadedShapes.clear();
                    }

                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            controller.commit();
            controller = null;
            body = null;
        }
        bodyAdded = false;

        if (braneVan != null) {
            braneVan.init(gameObject, braneVanListener);
        }
    }

    /**
     * May run on the update thread or on an AsyncExecutor thread. It empties pendingShapes first,
     * so a dead object, or a mesh shape with no mesh, leaves nothing to add.
     */
    public void buildShapes(float[] m4) {
        // Clear previous shapes

        pendingShapes.clear();
        convexMesh = null;

        nativeBuffer = null;
        if (!GameObjectUtils.isAlive(gameObject)) {
            return;
        }

        if (shape == ShapeType.BoxCollider) {
            // Unit cube with half extents 0.5 and a margin of 0.01; its real size comes from the
            // scale in localMatrix, which becomes its child transform.
            final BoxShape shape = new BoxShape(new Vector3f(0.5f, 0.5f, 0.5f)) {

                @Override
                public float getMargin() {
                    return 0.01f;
                }
            };
            pendingShapes.add(new ColliderShape(shape));
        } else if (shape == ShapeType.SphereCollider) {

            // The sphere radius is length3 divided by 4, times 1.15. For example, length3 of 2
            // gives a radius of 0.575, half the 1.15 scale used in updateTransform. The scale is
            // the collider's times the object's: JBullet's sphere ignores the scaled basis that
            // gives the box and the capsule the object's scale.
            final SphereShape shape = new SphereShape((getScale().multiplyComponents(gameObject.transform.getGlobalScale()).length3() / 4f) * 1.15f);
            pendingShapes.add(new ColliderShape(shape));
        } else if (shape == ShapeType.CapsuleCollider) {
            // JBullet capsule with radius width / 2 and cylinder height length; the defaults of
            // 0.5 and 2 give a radius of 0.25 and a height of 2.
            final CapsuleShape shape = new CapsuleShape(capsuleWidth / 2f, capsuleLength);
            pendingShapes.add(new ColliderShape(shape));
        } else if (shape == ShapeType.ConvexModel) {
            Vertex mesh = getMesh();
            if (mesh != null) {

                // The optimizer's output points form the convex shape, and its optimized vertex is
                // kept as convexMesh for braneVanListener.
                MeshOptimizer mo = new MeshOptimizer(mesh);


                // Get optimized mesh from MeshOptimizer
                convexMesh = mo.getOptimizedVertex();

                final ColliderShape cs = new ColliderShape(mo.getOutputPoints());

                pendingShapes.add(cs);
            }
        } else if (shape == ShapeType.Model) {
            buildMesh(m4);

        }
    }

    /**
     * A root object, or one that is its own parent, uses its transform matrix directly. Otherwise
     * the parent's world matrix, computed recursively into a pooled matrix, is combined with this
     * object's TRS.
     */
    public final void computeWorldMatrix(GameObject g, Matrix4 res) {
        if (!GameObjectUtils.isAlive(g.parent) || g.parent == g) {
            res.copyFrom(g.transform.getMatrix());
        } else {
            Matrix4 parentMatrix;
            if(transformPool.isEmpty()){
               transformPool.add(new Matrix4());
            }
            parentMatrix = transformPool.remove(0);

            computeWorldMatrix(g.parent, parentMatrix);

            res.setTRS(g.transform.getPosition(), g.transform.getRotation(), g.transform.getScale());
            parentMatrix.multiply(res, res);

            transformPool.add(parentMatrix);
        }
    }

    @Override
    public void update(GameObject g, boolean reAttached) {
        super.update(g, reAttached);

        // Runs first so localMatrix is current for both the movement check and any bake started in
        // this call.
        updateTransform();

        if (braneVan != null) {

            braneVan.registerStatic(g, braneVanListener);
        }

        final PhysicsController physicsController = g.physics.getComponent();
        // Only ForceField and AreaTrigger controllers make the collider a trigger.
        boolean trigger = physicsController != null && (physicsController.getType() == PhysicsController.ControllerType.ForceField
                ||
                physicsController.getType() == PhysicsController.ControllerType.AreaTrigger);
        if (trigger != isTrigger) {
            isTrigger = trigger;
        }

        updateModel(); // loads modelFile if changed

        // --- Cache controller & body ---
        final PhysicsController c = g.physics.getComponent();
        if (c != null) {
            final CompoundShape currentBody = c.getShape();
            if (currentBody != null) {

                // Releases the old shapes when the controller changed on the same body, or when
                // the body itself was replaced, before caching the new pair.
                if (currentBody == body || body == null) {
                    if (c != controller && controller != null) {
                        release();
                    }
                } else {
                    release();
                }

                controller = c;
                body = currentBody;

                if (bodyAdded) {

                    // For a non-static object, any change of localMatrix since the last add sets
                    // dirty. The loaded shapes are then removed and rebaked at the new position.
                    if (g.transform.getTransformType() != Transform.TransformType.STATIC && !MatrixUtil.matricesEqual(localMatrix, lastMatrix)) {
                        MatrixUtil.copyMatrix(localMatrix, lastMatrix);
                        dirty = true;
                    }

                    getReadyFlag().set(true);
                    getAsyncPending().set(false);

                    // Detaches everything and clears bodyAdded, so the rest of this call starts a
                    // rebuild. loadedShapes and pendingShapes are empty, and built was cleared
                    // after the last swap.
                    if (dirty) {
                        for (int i = 0; i < loadedShapes.size(); i++) {
                            final ColliderShape sb = loadedShapes.get(i);
                            if (sb != null) {

                                try {
                                    synchronized (c.getLock()) {
                                        currentBody.removeChildShape(sb.getShape());
                                    }

                                } catch (Exception ignored) {
                                    ignored.printStackTrace();
                                }

                            }
                        }
                        if(braneVan!=null) {
                            braneVan.init(g, braneVanListener);
                        }
                        loadedShapes.clear();
                        controller.commit();
                        bodyAdded = false;

                        dirty = false;

                    } else if(braneVan!=null && !reAttached){
                        braneVan.registerStatic(g, braneVanListener);
                    }
                }

                // triangle mesh colliders are only built on static bodies
                if (bodyAdded || (!(controller instanceof Staticbody) && shape == ShapeType.Model)) {
                    return;
                }

                // A bake starts only when no bake is running and no finished bake is waiting to be
                // swapped in, which prevents two bakes from filling pendingShapes at once.
                if ((meshChanged || loadedShapes.isEmpty()) && (pendingShapes.isEmpty() && !built.get() && !building.get())) {
                    building.set(true);
                    getReadyFlag().set(false);
                    getAsyncPending().set(false);

                    // --- Decide whether to bake asynchronously ---
                    boolean asyncBake = false;
                    if (shape == ShapeType.Model || shape == ShapeType.ConvexModel) {
                        if (loadMode == LoadMode.Automatic) {
                            // In Automatic mode, once more than 50 frames have run the bake
                            // moves off the calling thread. Box, sphere and capsule shapes are
                            // always built at once.
                            asyncBake = RenderStats.frameCount > 50;
                        } else asyncBake = loadMode == LoadMode.Asynchronous;
                    }

                    if (!asyncBake) {
                        // Synchronous build (immediate)
                        buildShapes(localMatrix);
                        building.set(false);
                        built.set(true);

                    } else {
                        // Asynchronous build (AsyncExecutor)
                        getAsyncPending().set(true);
                        // Snapshot taken before scheduling, so the task bakes with this frame's
                        // matrix even if localMatrix changes meanwhile.
                        MatrixUtil.copyMatrix(localMatrix, tempMatrix);
                        AsyncExecutor.execute(new BakeTask(){
                            @Override
                            public void execute() {
                                // If the object died before the task ran, built is still set, so
                                // the empty result is swapped in and the flags reset.
                                if(GameObjectUtils.isAlive(g)) {
                                    final Collider collider = Collider.this;
                                    collider.buildShapes(Collider.getTempMatrix(collider));
                                }
                                building.set(false);
                                built.set(true);
                            }
                        });
                    }

                    // Cleared when the bake is scheduled, so a mesh change arriving later triggers
                    // another bake.
                    meshChanged = false;
                }

                if(braneVan!=null&&!reAttached) {
                    braneVan.init(g, braneVanListener);
                }

                // In asynchronous mode the bake finishes after this call returns, so the pending
                // shapes are swapped in on a later update call once built is true.
                if(!built.get()) {
                    return;
                }

                // --- Remove previously added shapes ---
                if (!loadedShapes.isEmpty()) {
                    for (int i = 0; i < loadedShapes.size(); i++) {
                        final ColliderShape sb = loadedShapes.get(i);
                        if (sb != null) {

                            synchronized (controller.getLock()) {
                                currentBody.removeChildShape(sb.getShape());
                            }

                        }
                    }

                    loadedShapes.clear();
                }

                // Add pending shapes
                if (!pendingShapes.isEmpty()) {

                    // The primitive shapes' child transform comes from localMatrix. Model shapes
                    // use the identity convexBuffer, because buildMesh already baked the matrix
                    // into their vertices.
                    MatrixUtil.copyMatrix(localMatrix, lastMatrix);
                    getShapeBuffer().setFromOpenGLMatrix(localMatrix);
                    convexBuffer.setIdentity();


                    for (int i = 0; i < pendingShapes.size(); i++) {
                        final ColliderShape sb = pendingShapes.get(i);
                        if (sb != null) {
                            final CollisionShape sc = sb.getShape();
                            if (sc != null) {
                                synchronized (controller.getLock()) {
                                    // The user pointer lets code holding only the collision shape
                                    // reach this collider.
                                    sc.setUserPointer(this);
                                    loadedShapes.add(sb);
                                    try {
                                        if (shape == ShapeType.Model) {
                                            currentBody.addChildShape(convexBuffer, sc);
                                        } else currentBody.addChildShape(getShapeBuffer(), sc);
                                    } catch (AssertionError ae) {
                                        ae.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    pendingShapes.clear();
                    // Commits the new children and marks them added, so later updates take the
                    // early return until something sets dirty.
                    controller.commit();
                    bodyAdded = true;

                }

                dirty = false;
                // Clearing built allows the next bake to start once a rebuild is needed.
                built.set(false);
            }
        }

        // Also reached when the object has no controller or body, so an unattached collider still
        // reports ready.
        getReadyFlag().set(true);
        getAsyncPending().set(false);
    }
}
