package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera;

import android.opengl.Matrix;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.HPOPV2;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.AABB;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.geometry.Matrix4;
import app.outline.OutlineTarget;
import app.render.Renderer;
import app.render.culling.Frustum;
import app.render2.Framebuffer;
import assets.AssetLoader;
import engine.ScreenInfo;
import inspector.Inspectable;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;
import render.gpu.FullScreenQuad;

/**
 * A view into the world. While enabled the camera is queued in Renderer.RenderLists; each frame
 * its view and projection are rebuilt from the owner's transform, the scene is drawn into its
 * framebuffer, and renderCameras puts that image on the screen rectangle (rectPosX, rectPosY,
 * rectWidth, rectHeight, fractions of the screen with y down) after its filters ran.
 */
public class Camera extends Component implements Serializable {

    public static final String TYPE_NAME = "Camera";

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return Camera.class;
            }

            @Override
            public String getName() {
                return TYPE_NAME;
            }

            /**
             * Gson alone would restore every filter as the Filter base, so the filters are read
             * again through Filter.deserialize; entries of unknown type are dropped.
             */
            @Override
            public Component create(JsonObject json) {
                Camera camera = AssetLoader.getGson().fromJson(json, Camera.class);
                camera.filters = new ArrayList<>();
                if (json.has("filters") && json.get("filters").isJsonArray()) {
                    JsonArray array = json.getAsJsonArray("filters");
                    for (int i = 0; i < array.size(); i++) {
                        if (!array.get(i).isJsonObject()) continue;
                        Filter filter = Filter.deserialize(array.get(i).getAsJsonObject());
                        if (filter != null) camera.filters.add(filter);
                    }
                }
                return camera;
            }
        });
    }

    public enum ProjectionType {
        Perspective,
        Orthographic
    }

    /**
     * What fills the image before the scene is drawn: the world skybox or solidColor.
     */
    public enum ClearMode {
        Skybox,
        SolidColor
    }

    /**
     * Far plane, in world units.
     */
    @Inspectable
    public float renderDistance = 500f;

    /**
     * Vertical field of view in degrees (perspective only).
     */
    @Inspectable
    public float fov = 60f;

    /**
     * Near plane, in world units.
     */
    @Inspectable
    public float minimalDistance = 0.5f;

    /**
     * Resolution of the image as a percentage of the screen rectangle; 0 or less means 100.
     */
    @Inspectable
    public int renderPercentage = 100;

    /**
     * Screen order: cameras are drawn by ascending layer, so higher layers end up on top.
     */
    @Inspectable
    public int layer = 1;

    @Inspectable
    public ProjectionType projection = ProjectionType.Perspective;

    /**
     * Height of the orthographic view volume, in world units.
     */
    @Inspectable
    public float orthoDiameter = 10f;

    @Inspectable
    public boolean showGizmo;

    @Inspectable
    public float rectWidth = 1f, rectHeight = 1f, rectPosX = 0f, rectPosY = 0f;

    @Inspectable
    public boolean showInScreen = true;

    @Inspectable
    public ClearMode clearMode = ClearMode.Skybox;

    @Inspectable
    public ColorINT solidColor = new ColorINT(255, 0, 0, 0);

    @Inspectable
    public float exposure = 1f;

    @Inspectable
    public float gamma = 1f;

    @Inspectable
    public boolean fogEnabled = true;

    /**
     * Post-process filters, run in order on the camera image before it is shown.
     */
    public List<Filter> filters = new ArrayList<>();

    /**
     * True while the camera is queued for rendering.
     */
    public transient boolean active;

    /**
     * Image the scene is drawn into; created by the scene renderer.
     */
    public transient Framebuffer framebuffer;

    /**
     * Quad that draws framebuffer on the screen; created by renderCameras on first use.
     */
    public transient FullScreenQuad screenQuad;

    /**
     * Scratch targets shared by the filters of this camera.
     */
    public transient Framebuffer filterBuffer;
    public transient Framebuffer filterFramebuffer;

    /**
     * Size in pixels of the image the camera renders, refreshed with the matrices.
     */
    public final transient Viewport viewport = new Viewport();

    public transient JAVARuntime.Camera runtimeComponent;

    public final transient float[] viewMatrix = new float[16];
    public final transient float[] projectionMatrix = new float[16];
    public final transient Frustum frustum = new Frustum();
    public final transient Vector3 position = new Vector3();
    public final transient Vector3 forward = new Vector3(0, 0, 1);
    public final transient Vector3 up = new Vector3(0, 1, 0);
    public final transient float[] inverseViewMatrix = new float[16];
    public final transient float[] inverseProjectionMatrix = new float[16];

    /**
     * Shadow maps are drawn for this camera.
     */
    public boolean shadowsEnabled = true;

    /**
     * Ambient colour for what this camera draws; null (the default) uses the world's.
     */
    public ColorINT ambientColor;
    private final transient Matrix4 boundsMatrix = new Matrix4();
    private final transient Vector3 boundsCenter = new Vector3();

    public Camera() {
        super(TYPE_NAME);
    }

    /**
     * Settings first, then the screen rectangle, in the order V1LoaderCamera passes them.
     */
    public Camera(float renderDistance, float fov, float minimalDistance, int renderPercentage, int layer,
                  ProjectionType projection, float orthoDiameter, boolean showGizmo,
                  float rectWidth, float rectHeight, float rectPosX, float rectPosY, boolean showInScreen) {
        super(TYPE_NAME);
        this.renderDistance = renderDistance;
        this.fov = fov;
        this.minimalDistance = minimalDistance;
        this.renderPercentage = renderPercentage;
        this.layer = layer;
        this.projection = projection;
        this.orthoDiameter = orthoDiameter;
        this.showGizmo = showGizmo;
        this.rectWidth = rectWidth;
        this.rectHeight = rectHeight;
        this.rectPosX = rectPosX;
        this.rectPosY = rectPosY;
        this.showInScreen = showInScreen;
    }

    /**
     * Width and height of the camera image in pixels.
     */
    public static class Viewport {
        public int width = 1;
        public int height = 1;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void set(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.Camera;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        if (runtimeComponent == null) {
            runtimeComponent = new JAVARuntime.Camera(this);
        }
        return runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component component) {
        if (component instanceof JAVARuntime.Camera) {
            runtimeComponent = (JAVARuntime.Camera) component;
        }
    }

    /**
     * Copies the settings and filters list; GL objects and the queue state start fresh.
     */
    @Override
    public Component clone() {
        Camera copy = new Camera(renderDistance, fov, minimalDistance, renderPercentage, layer, projection,
                orthoDiameter, showGizmo, rectWidth, rectHeight, rectPosX, rectPosY, showInScreen);
        copy.clearMode = clearMode;
        copy.solidColor = ColorINT.copy(solidColor);
        copy.exposure = exposure;
        copy.gamma = gamma;
        copy.fogEnabled = fogEnabled;
        copy.shadowsEnabled = shadowsEnabled;
        copy.ambientColor = ambientColor == null ? null : ColorINT.copy(ambientColor);
        copy.filters = new ArrayList<>(filters);
        return copy;
    }

    /**
     * Queues the camera and rebuilds its matrices from the owner's transform.
     */
    @Override
    public void update(GameObject gameObject, boolean recursive) {
        super.update(gameObject, recursive);
        if (!active) {
            Renderer.RenderLists.addCamera(this);
            active = true;
        }
        updateMatrices(gameObject);
    }

    @Override
    public void onDisable(GameObject gameObject, boolean recursive) {
        super.onDisable(gameObject, recursive);
        deactivate();
    }

    @Override
    public void onDetach(GameObject gameObject, boolean recursive) {
        super.onDetach(gameObject, recursive);
        deactivate();
    }

    @Override
    public void onDestroy() {
        deactivate();
        for (int i = 0; i < filters.size(); i++) {
            Filter filter = filters.get(i);
            if (filter != null) filter.dispose();
        }
        if (framebuffer != null) {
            framebuffer.destroy();
            framebuffer = null;
        }
        if (filterBuffer != null) {
            filterBuffer.destroy();
            filterBuffer = null;
        }
        if (filterFramebuffer != null) {
            filterFramebuffer.destroy();
            filterFramebuffer = null;
        }
        super.onDestroy();
    }

    /**
     * Takes the camera out of the render queue; the active flag keeps add and remove paired.
     */
    public void deactivate() {
        if (active) {
            Renderer.RenderLists.removeCamera(this);
            active = false;
        }
    }

    /**
     * View from the owner's global position along its forward axis; projection from the
     * projection type, the near/far planes and the aspect of the image rectangle.
     */
    public void updateMatrices(GameObject owner) {
        if (owner == null || owner.transform == null) return;
        owner.transform.copyPositionTo(position);
        owner.transform.getForward(forward);
        owner.transform.getUp(up);

        Matrix.setLookAtM(viewMatrix, 0,
                position.getX(), position.getY(), position.getZ(),
                position.getX() + forward.getX(), position.getY() + forward.getY(), position.getZ() + forward.getZ(),
                up.getX(), up.getY(), up.getZ());

        int w = getImageWidth();
        int h = getImageHeight();
        viewport.set(w, h);
        float aspect = (float) w / h;
        float near = getNearPlane();
        float far = Math.max(near + 0.01f, getFarPlane());

        if (projection == ProjectionType.Orthographic) {
            float halfH = orthoDiameter / 2f;
            float halfW = halfH * aspect;
            Matrix.orthoM(projectionMatrix, 0, -halfW, halfW, -halfH, halfH, near, far);
        } else {
            Matrix.perspectiveM(projectionMatrix, 0, fov, aspect, near, far);
        }
        frustum.combineMatrices(projectionMatrix, viewMatrix);
    }

    public int getLayer() {
        return layer;
    }

    public ClearMode getClearMode() {
        return clearMode;
    }

    public float getExposure() {
        return exposure;
    }

    public float getGamma() {
        return gamma;
    }

    public boolean isFogEnabled() {
        return fogEnabled;
    }

    /**
     * Global position of the owner, as of the last matrix update.
     */
    public Vector3 getPosition() {
        return position;
    }

    public Vector3 getForward() {
        return forward;
    }

    public float getRenderDistance() {
        return renderDistance;
    }

    /**
     * Near plane, at least 0.01.
     */
    public float getNearPlane() {
        return Math.max(0.01f, minimalDistance);
    }

    public float getFarPlane() {
        return renderDistance;
    }

    /**
     * The camera draws only when enabled, on a living object.
     */
    public boolean isRenderingEnabled() {
        return enabled && gameObject != null && !gameObject.isDestroyed();
    }

    /**
     * Screen rectangle as fractions of the screen: position clamped to 0..1, size clamped so the
     * rectangle does not leave the screen.
     */
    public float getScaledRectPosX() {
        return clamp01(rectPosX);
    }

    public float getScaledRectPosY() {
        return clamp01(rectPosY);
    }

    public float getScaledRectWidth() {
        return Math.min(clamp01(rectWidth), 1f - getScaledRectPosX());
    }

    public float getScaledRectHeight() {
        return Math.min(clamp01(rectHeight), 1f - getScaledRectPosY());
    }

    public static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    /**
     * Size in pixels of the screen rectangle, at least 1.
     */
    public int getImageWidth() {
        return Math.max(1, Math.round(ScreenInfo.getWidth() * getScaledRectWidth()));
    }

    public int getImageHeight() {
        return Math.max(1, Math.round(ScreenInfo.getHeight() * getScaledRectHeight()));
    }

    /**
     * renderPercentage limited to 1..100; 0 or less (never set) gives 100.
     */
    public int determineImageResolutionPercentage() {
        if (renderPercentage <= 0) return 100;
        return Math.min(100, renderPercentage);
    }

    public boolean isSphereVisible(Vector3 center, float radius) {
        return frustum.isSphereVisible(center.getX(), center.getY(), center.getZ(), radius);
    }

    /**
     * Suns reach everything; point and spot lights count when their range sphere touches the view.
     */
    public boolean isLightInView(Light light) {
        if (light.getType() == Light.LightType.Sun) return true;
        return isSphereVisible(light.position, light.getDistance());
    }

    public ProjectionType getProjection() {
        return projection;
    }

    /**
     * A light is used by this camera when it is enabled and not bound to another camera.
     */
    public boolean acceptsLight(Light light) {
        return light != null && light.enabled && (light.camera == null || light.camera == this);
    }

    /**
     * Particles and labels are drawn while this camera renders, for components enabled on an
     * object.
     */
    public boolean canRender(com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component emitter) {
        return isRenderingEnabled() && emitter.enabled && emitter.gameObject != null;
    }

    /**
     * The sphere holding the emitter's live particles touches the view.
     */
    public boolean isVisible(com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter emitter) {
        return isSphereVisible(emitter.boundsCenter, emitter.boundsRadius);
    }

    public boolean shouldRender(STerrain terrain) {
        return terrain != null && terrain.enabled && terrain.gameObject != null;
    }

    /**
     * Outlines are drawn while this camera renders, for targets bound to no camera or to this one.
     */
    public boolean acceptsTarget(OutlineTarget target) {
        return isRenderingEnabled() && target.isVisibleTo(this);
    }

    /**
     * A model is drawn by this camera when it is bound to no camera or to this one.
     */
    public boolean acceptsModel(ModelRenderer renderer) {
        return renderer.targetCamera == null || renderer.targetCamera == this;
    }

    /**
     * The bounding sphere of the vertex placed by the model matrix touches the view; the bounds
     * radius is scaled by the largest axis scale of the matrix.
     */
    public boolean isVertexVisible(Vertex vertex, float[] modelMatrix) {
        AABB bounds = vertex.getBounds();
        boundsMatrix.set(modelMatrix);
        bounds.getCenter(boundsCenter);
        boundsMatrix.transformPoint(boundsCenter, boundsCenter);
        float scale = Math.max(boundsMatrix.getScaleX(), Math.max(boundsMatrix.getScaleY(), boundsMatrix.getScaleZ()));
        return isSphereVisible(boundsCenter, bounds.getRadius() * scale);
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }

    /**
     * The inverse of the view matrix, computed on each call into a buffer kept by the camera.
     */
    public float[] getInverseViewMatrix() {
        Matrix.invertM(inverseViewMatrix, 0, viewMatrix, 0);
        return inverseViewMatrix;
    }

    /**
     * The projection matrix.
     */
    public float[] getFrustumMatrix() {
        return projectionMatrix;
    }

    /**
     * The inverse of the projection matrix, computed on each call into a buffer kept by the camera.
     */
    public float[] getInverseFrustumMatrix() {
        Matrix.invertM(inverseProjectionMatrix, 0, projectionMatrix, 0);
        return inverseProjectionMatrix;
    }

    /**
     * Rebuilds the matrices from the owner's transform right before the camera draws, so they
     * match the current image size.
     */
    public void prepareFrame() {
        updateMatrices(gameObject);
    }

    /**
     * Ends drawing into the camera's framebuffer, so its image can be sampled.
     */
    public void releaseTarget() {
        if (framebuffer != null) framebuffer.resolve();
    }

    /**
     * Whether shadow maps are drawn for this camera's view.
     */
    public boolean isShadowEnabled() {
        return shadowsEnabled;
    }

    /**
     * Distance from the camera to the centre of the vertex's bounds placed by the model matrix.
     */
    public float computeDistance(Vertex vertex, float[] modelMatrix) {
        boundsMatrix.set(modelMatrix);
        vertex.getBounds().getCenter(boundsCenter);
        boundsMatrix.transformPoint(boundsCenter, boundsCenter);
        return boundsCenter.distance2(position);
    }

    /**
     * The bounding sphere of a vertex given in world space touches the view.
     */
    public boolean isVertexVisible(Vertex vertex) {
        AABB bounds = vertex.getBounds();
        bounds.getCenter(boundsCenter);
        return isSphereVisible(boundsCenter, bounds.getRadius());
    }

    public boolean shouldRender(HPOPV2 hpop) {
        return hpop != null && hpop.enabled && hpop.gameObject != null;
    }

    /**
     * The camera's own ambient colour; null uses the world's.
     */
    public ColorINT getAmbientColor() {
        return ambientColor;
    }

    /**
     * The colour the image is cleared to: solidColor in SolidColor mode, else null (the world's).
     */
    public ColorINT getClearColor() {
        return clearMode == ClearMode.SolidColor ? solidColor : null;
    }

    /**
     * A skinned model is drawn by this camera when it is bound to no camera or to this one.
     */
    public boolean acceptsSkinned(SkinnedModelRenderer renderer) {
        return renderer.targetCamera == null || renderer.targetCamera == this;
    }

    /**
     * A mesh a material draws without a renderer is bound to no camera: it is drawn while this
     * camera renders, when it has indices to draw.
     */
    public boolean acceptsMaterial(Material material, Vertex vertex) {
        return isRenderingEnabled() && vertex.getTriangles() != null;
    }
}
