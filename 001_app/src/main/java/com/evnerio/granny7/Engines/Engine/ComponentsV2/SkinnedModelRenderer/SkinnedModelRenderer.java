package com.evnerio.granny7.Engines.Engine.ComponentsV2.SkinnedModelRenderer;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.render.scene.IndexedValues;
import skinning.Skeleton;

/**
 * The component of a model deformed by a skeleton. The scene renderer's skinned passes take it.
 */
public class SkinnedModelRenderer extends Component implements Serializable {
    public static final String TYPE_NAME = "SkinnedModelRenderer";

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
        return copy;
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
