package com.evnerio.granny7.Engines.Engine.ComponentsV2.SkinnedModelRenderer;

import com.evnerio.granny7.Engines.Engine.ComponentUtils.ObjectReference;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Texture.Utils.TextureConfig;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.geometry.Matrix4;
import app.render.scene.IndexedValues;
import app.skinning.SkinnedMesh;
import material.MaterialManager;
import skinning.Skeleton;
import skinning.SkinningSplitter;
import texture.GlTextureSurface;
import vertex.cache.MeshLoader;

/**
 * The component of a model deformed by a skeleton. The scene renderer's skinned passes take it.
 * Each update it loads its mesh and material when they changed, takes the joint matrices from its
 * joint objects, splits the mesh into parts when it has more joints than one draw can take (see
 * SkinningSplitter) and skins the mesh on the CPU (see getSkin).
 */
public class SkinnedModelRenderer extends Component implements Serializable {
    public static final String TYPE_NAME = "SkinnedModelRenderer";

    /**
     * The mesh file (".vertex", with joints and weights); "@@ASSET@@" + path for the app assets.
     */
    public String meshFile;

    /**
     * The material file it draws with.
     */
    public String materialFile;

    /**
     * The objects that are the mesh's joints, in the order of its joint indices. The pose they
     * have when the renderer first sees them is the pose the mesh was made in.
     */
    public List<ObjectReference> joints = new ArrayList<>();

    public transient String loadedMeshFile;
    private transient String loadedMaterialFile;
    public transient Material material;
    /**
     * Per joint, the inverse of its matrix in the bind pose, in this object's space.
     */
    public transient Matrix4[] inverseBindMatrices;
    public final transient SkinningSplitter splitter = new SkinningSplitter();
    public transient SkinnedMesh skin;
    /**
     * The joint matrices, 16 floats each, in a row for the CPU skinning.
     */
    public transient GlTextureSurface jointSurface;

    /**
     * Drawn with face culling off, so both faces of each triangle show.
     */
    public boolean dualFaceRenderer = false;

    /**
     * Drawn only while set.
     */
    public boolean renderable = true;

    /**
     * Drawn into the shadow maps of the lights.
     */
    public boolean castShadow = true;

    /**
     * Drawn without the joint matrices (in its bind pose); forceSkinning still uploads them.
     */
    public boolean disableSkinning = false;
    public boolean forceSkinning = false;

    /**
     * The camera this renderer is drawn by; null for every camera.
     */
    public transient Camera targetCamera;

    /**
     * The mesh deformed by the joints.
     */
    public transient Vertex vertex;

    /**
     * The joint matrices of the current pose, each at the index of its joint in the mesh.
     */
    public transient IndexedValues[] jointMatrices;

    /**
     * Number of joints of the mesh.
     */
    public transient int jointQuantity;

    public final transient float[] renderMatrix = new float[16];
    public transient int renderMatrixVersion = -1;

    public SkinnedModelRenderer() {
        super(TYPE_NAME);
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.SkinnedModelRenderer;
    }

    @Override
    public Component clone() {
        SkinnedModelRenderer copy = new SkinnedModelRenderer();
        copy.dualFaceRenderer = dualFaceRenderer;
        copy.renderable = renderable;
        copy.castShadow = castShadow;
        copy.disableSkinning = disableSkinning;
        copy.forceSkinning = forceSkinning;
        copy.meshFile = meshFile;
        copy.materialFile = materialFile;
        for (ObjectReference joint : joints) copy.joints.add(joint.clone());
        return copy;
    }

    @Override
    public void update(GameObject gameObject, boolean recursive) {
        super.update(gameObject, recursive);
        if (meshFile != null && !meshFile.equals(loadedMeshFile)) {
            loadedMeshFile = meshFile;
            vertex = MeshLoader.load(meshFile, meshFile.startsWith("@@ASSET@@"), false, null);
            if (skin == null) skin = new SkinnedMesh();
            if (vertex != null) skin.setVertex(vertex);
        }
        if (materialFile != null && !materialFile.isEmpty()
                && (material == null || !materialFile.equals(loadedMaterialFile))) {
            loadedMaterialFile = materialFile;
            if (material != null) material.removeRenderer(this);
            material = MaterialManager.load(materialFile);
            if (material != null) material.addRenderer(this);
        }
        if (vertex == null) return;
        updateJointMatrices();
        splitter.updateSkinning(jointMatrices, vertex, jointQuantity);
        skeletons.clear();
        skeletons.addAll(splitter.splits);
        skin.update(jointSurface, jointMatrices);
    }

    /**
     * Each joint's matrix takes a mesh vertex from where the joint was in the bind pose to where
     * it is now, in this object's space; a joint whose object is not found keeps the identity.
     */
    public void updateJointMatrices() {
        int count = joints.size();
        if (jointMatrices == null || jointMatrices.length != count) {
            jointMatrices = new IndexedValues[count];
            inverseBindMatrices = new Matrix4[count];
            TextureConfig floats = new TextureConfig();
            floats.format = TextureConfig.TextureFormat.R32F;
            jointSurface = new GlTextureSurface(count * 16, 1, floats);
            for (int i = 0; i < count; i++) jointMatrices[i] = new IndexedValues(Matrix4.identity(), i);
        }
        jointQuantity = count;
        Matrix4 toObject = new Matrix4();
        gameObject.transform.copyMatrixTo(toObject);
        toObject.invert();
        for (int i = 0; i < count; i++) {
            ObjectReference joint = joints.get(i);
            if (joint != null && joint.isResolved()) {
                Matrix4 matrix = new Matrix4();
                joint.getGameObject().transform.copyMatrixTo(matrix);
                toObject.multiply(matrix, matrix);
                if (inverseBindMatrices[i] == null) inverseBindMatrices[i] = new Matrix4(matrix.values).invert();
                matrix.multiply(inverseBindMatrices[i], matrix).copyTo(jointMatrices[i].values);
            }
            for (int j = 0; j < 16; j++) jointSurface.setValue(i * 16 + j, 0, jointMatrices[i].values[j]);
        }
    }

    /**
     * The mesh skinned on the CPU in its current pose (its position and normal buffers), or null
     * before the mesh is loaded.
     */
    public SkinnedMesh getSkin() {
        return skin;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (material != null) material.removeRenderer(this);
    }

    /**
     * The owner's global model matrix, refreshed when the owner's pose changed since the last call.
     */
    public float[] getRenderMatrix() {
        if (gameObject != null && gameObject.transform != null) {
            renderMatrixVersion = gameObject.transform.buildRenderMatrix(renderMatrix, renderMatrixVersion);
        }
        return renderMatrix;
    }

    public Vertex getVertex() {
        return vertex;
    }

    public boolean isSkinningDisabled() {
        return disableSkinning;
    }

    public boolean isSkinningForced() {
        return forceSkinning;
    }

    /**
     * The parts the mesh is split into when it has more joints than one draw can take (see
     * SkinningSplitter), each with its own mesh and bones; empty when the mesh is drawn whole.
     */
    public final transient List<Skeleton> skeletons = new ArrayList<>();

    public boolean usesSkeletons() {
        return !skeletons.isEmpty();
    }

    public int getSkeletonCount() {
        return skeletons.size();
    }

    public Skeleton getSkeleton(int index) {
        return skeletons.get(index);
    }
}
