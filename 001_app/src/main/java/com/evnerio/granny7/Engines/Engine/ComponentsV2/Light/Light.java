package com.evnerio.granny7.Engines.Engine.ComponentsV2.Light;

import JAVARuntime.CustomLightShadowViewCalculator;

import android.graphics.Color;
import android.opengl.Matrix;

import engine.ScreenInfo;
import timing2.FrameTimer;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Vector.AABB;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.io.Serializable;

import app.render.culling.Frustum;
import app.feature.FeatureGate;
import app.geometry.Matrix4;
import app.render2.Framebuffer;
import inspector.Inspectable;
import math.MathUtil;
import mathutil.MatrixUtil;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;
import app.render.Renderer;

public class Light extends Component implements Serializable {

    public static final String TYPE_NAME = "Light";
    public static final Class LIGHT_CLASS = Light.class;

    static {
        // Register this component type in the component registry
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return LIGHT_CLASS;
            }

            @Override
            public String getName() {
                return TYPE_NAME;
            }
        });
    }

    /**
     * Pooled objects for matrix operations
     */
    public static final ThreadLocal<Matrix4> MATRIX_CACHE = new ThreadLocal<Matrix4>() {
        @Override
        public Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    public static final ThreadLocal<Vector3> VECTOR_CACHE = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };

    @Inspectable
    public char version = 0;

    /**
     * Light type (sun, spot, or point)
     */
    @Inspectable
    private LightType type = LightType.Point;

    /**
     * How bright the light is.
     * Default is 1.0.
     */
    @Inspectable
    public float intensity = 1f;

    /**
     * Color of the light cast by this light component
     */
    @Inspectable
    public ColorINT color = new ColorINT(Color.argb(255, 255, 255, 255));

    /**
     * The diameter of the light.
     */
    @Inspectable
    public float diameter = 64f;

    /**
     * Distance light shine
     * <p>
     * Default is 10.
     */
    @Inspectable
    public float distance = 10f;

    /**
     * Min angle cast in spot light
     */
    @Inspectable
    public float minAngle = 30f;

    /**
     * Max angle cast in spot light
     */
    @Inspectable
    public float maxAngle = 35f;

    @Inspectable
    public float shadowVisibleDistanceV2 = 32;

    /**
     * Near plane distance of the light
     */
    @Inspectable
    public float minimalDistance = 0.2f;

    /**
     * Shadow depth bias range
     */
    @Inspectable
    public float minBiasV2 = 0.001f;
    @Inspectable
    public float maxBiasV2 = 0.005f;

    /**
     * Marks whether the light is baked
     */
    @Inspectable
    public boolean allowBake;

    /**
     * Bake mode; 1 rebakes periodically after bakeDelay
     */
    @Inspectable
    public int bakeType = 1;

    /**
     * Time between periodic rebakes
     */
    @Inspectable
    public float bakeDelay = 0.041F;

    /**
     * Strength of shadows to be casted by this light
     */
    @Inspectable
    public float shadowStrength = 1f;

    /**
     * Blur strength of shadows
     */
    @Inspectable
    public float shadowBlurV2 = 0;

    /**
     * Shadow resolution for light
     */
    @Inspectable
    public int shadowResolutionV2 = 512;

    /**
     * Blur range of shadow blur
     */
    @Inspectable
    public float shadowBlurSize = 0.4f;

    /**
     * Marks whether the light should cast shadows or not
     */
    @Inspectable
    public boolean allowShadow = false;

    /**
     * Light frustum for culling
     */
    public final Frustum frustum = new Frustum();

    /**
     * Cached world position
     */
    public final Vector3 position = new Vector3();

    /**
     * Cached world direction
     */
    public final Vector3 direction = new Vector3();

    /**
     * Cached cosine values for spotlight cone
     */
    public float innerCos = 25;
    public float outerCos = 35;

    public float bakeTimer = 0;
    public Framebuffer shadowFramebuffer;
    public CustomLightShadowViewCalculator shadowCalculator;
    @Inspectable
    public boolean bakeCalculated = false;

    public JAVARuntime.Component runtimeComponent;

    @Inspectable
    private InspectorEditor bakeCompEditor;
    @Inspectable
    private InspectorEditor shadowCompEditor;
    @Inspectable
    private InspectorEditor shadowTypeCompEditor;

    public boolean registered = false;

    /**
     * Pre-computed 2D vectors for cone calculations
     */
    public final Vector2 xAxis = new Vector2(1, 0);
    public final Vector2 angleVector = new Vector2(0f, 0f);

    public Light() {
        super(TYPE_NAME);
    }

    public Light(float intensity) {
        super(TYPE_NAME);
        this.intensity = intensity;
    }

    public Light(int type) {
        super(TYPE_NAME);

        LightType mainType = LightType.Point;

        // 0 maps to Sun, 1 to Point and 2 to Spot. Any other value gives Sun with the default
        // diameter of 64.
        switch (type) {
            case 0:
                mainType = LightType.Sun;
                diameter = 64f;
                break;
            case 1:
                mainType = LightType.Point;
                diameter = 10f;
                break;
            case 2:
                mainType = LightType.Spot;
                diameter = 64f;
                break;
            default:
                mainType = LightType.Sun;
                break;
        }

        this.type = mainType;
    }

    public Light(LightType type) {
        super(TYPE_NAME);
        this.type = type;
    }

    public Light(LightType type, float intensity) {
        super(TYPE_NAME);
        this.intensity = intensity;
        this.type = type;
    }

    public Light(LightType type, float intensity, float diameter) {
        super(TYPE_NAME);
        this.intensity = intensity;
        this.diameter = diameter;
        this.type = type;
    }

    public Light(LightType type, float intensity, float diameter, float distance) {
        super(TYPE_NAME);

        this.intensity = intensity;

        this.type = type;
        this.diameter = diameter;
        this.distance = distance;
    }

    public Light(LightType type, float intensity, ColorINT color, float diameter, float distance, float minimalDistance, int shadowResolution, boolean allowShadow, float minAngle, float maxAngle, float minBias, float maxBias, boolean allowBake, int bakeType, float bakeDelay) {
        super(TYPE_NAME);
        this.type = type;
        this.intensity = intensity;
        this.color = color;
        this.diameter = diameter;
        this.distance = distance;
        this.minimalDistance = minimalDistance;
        this.shadowResolutionV2 = shadowResolution;
        this.allowShadow = allowShadow;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        this.minBiasV2 = minBias;
        this.maxBiasV2 = maxBias;
        this.allowBake = allowBake;
        this.bakeType = bakeType;
        this.bakeDelay = bakeDelay;
    }

    /**
     * Static helper for computing direction between objects
     */
    public static void computeDirection(GameObject from, GameObject to, Vector3 outDirection) {
        if (from == null || to == null || outDirection == null) return;

        // This is the vector from `to` toward `from`, rotated by the rotation of `to` and then
        // normalized. Any null argument leaves outDirection untouched.
        final Vector3 offset = new Vector3();
        offset.setX(from.transform.getPosition().getX() - to.transform.getPosition().getX());
        offset.setY(from.transform.getPosition().getY() - to.transform.getPosition().getY());
        offset.setZ(from.transform.getPosition().getZ() - to.transform.getPosition().getZ());

        to.transform.getRotation().rotate(offset, outDirection);
        outDirection.normalizeLocal();
    }

    @Override
    public Component clone() {
        // Only settings are copied. The framebuffer, matrices, caches, registration, runtime
        // wrapper, version and shadowCalculator start fresh.
        Light copy = new Light();

        copy.type = this.type;
        copy.intensity = this.intensity;
        // The color is copied so the clone does not share the same ColorINT.
        copy.color = ColorINT.copy(this.color);
        copy.diameter = this.diameter;
        copy.distance = this.distance;
        copy.minimalDistance = this.minimalDistance;
        copy.shadowResolutionV2 = this.shadowResolutionV2;
        copy.allowShadow = this.allowShadow;
        copy.minAngle = this.minAngle;
        copy.maxAngle = this.maxAngle;
        copy.minBiasV2 = this.minBiasV2;
        copy.maxBiasV2 = this.maxBiasV2;
        copy.allowBake = this.allowBake;
        copy.bakeType = this.bakeType;
        copy.bakeDelay = this.bakeDelay;

        copy.shadowVisibleDistanceV2 = shadowVisibleDistanceV2;
        copy.shadowBlurV2 = shadowBlurV2;
        copy.shadowBlurSize = shadowBlurSize;
        copy.shadowStrength = shadowStrength;

        return copy;
    }

    @Override
    public Component.ComponentKind getKind() {
        return ComponentKind.Light;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        // The runtime wrapper is created on first request and reused after that.
        // setRuntimeComponent replaces it.
        if (runtimeComponent == null) {
            runtimeComponent = new JAVARuntime.Light(this);
        }

        return runtimeComponent;
    }

    @Override
    public void onAttach(GameObject attachTo, boolean inEditMode) {
        super.onAttach(attachTo, inEditMode);

        // Any existing shadow framebuffer is released when the light is attached to an owner.
        disposeShadowMap();

        if (!allowShadow && shadowFramebuffer != null) {
            shadowFramebuffer.destroy();
            shadowFramebuffer = null;
        }
    }

    @Override
    public void onDestroy() {
        // The registered flag keeps adding and removing from the render lists paired, so the light
        // is never removed twice.
        if (registered) {
            Renderer.RenderLists.removeLight(this);
            registered = false;
        }

        disposeShadowMap();

        super.onDestroy();
    }

    @Override
    public void onDetach(GameObject detachFrom, boolean inEditMode) {
        super.onDetach(detachFrom, inEditMode);

        // On detach the framebuffer is kept only while shadows are allowed.
        if (!allowShadow && shadowFramebuffer != null) {
            shadowFramebuffer.destroy();
            shadowFramebuffer = null;
        }
    }

    /**
     * Removes the light from the render lists
     */
    @Override
    public void onDisable(GameObject disabledOwner, boolean inEditMode) {
        super.onDisable(disabledOwner, inEditMode);

        if (registered) {
            Renderer.RenderLists.removeLight(this);
            registered = false;
        }
    }

    /**
     * Registers the light, refreshes its matrices, cone values and bake timer
     */
    @Override
    public void update(GameObject enabledOwner, boolean inEditMode) {
        super.update(enabledOwner, inEditMode);

        // The flag prevents a second add when the light is enabled again while it is still
        // registered.
        if (!registered) {
            Renderer.RenderLists.addLight(this);
            registered = true;
        }

        // The view-projection is rebuilt only when the view or the projection changed. It is
        // frustum times view, in that order.
        boolean neededUpdateVM = updateViewMatrix();
        boolean boundsChanged = updateFrustum(ScreenInfo.getWidth(), ScreenInfo.getHeight());

        if (neededUpdateVM || boundsChanged) {
            frustum.combineMatrices(frustumMatrix, viewMatrix);
            MatrixUtil.multiply(viewProjectionMatrix, frustumMatrix, viewMatrix);
        }

        // The cached position and direction come from the owner here. The point light distance
        // tests use this cached position.
        enabledOwner.transform.copyPositionTo(position);
        enabledOwner.transform.getForward(direction);

        // Update cone angle cosine
        float angleRad = (float) java.lang.Math.toRadians(getMinAngle());
        float cos = MathUtil.cos(angleRad);
        float sin = MathUtil.sin(angleRad);
        angleVector.set(cos, sin);
        innerCos = angleVector.dot(xAxis);

        // getMaxAngle first raises maxAngle to at least minAngle, so the outer cone is never
        // narrower than the inner one.
        angleRad = (float) java.lang.Math.toRadians(getMaxAngle());
        cos = MathUtil.cos(angleRad);
        sin = MathUtil.sin(angleRad);
        angleVector.set(cos, sin);
        outerCos = angleVector.dot(xAxis);


        // The bake timer advances only on update calls. With bakeType 1, reaching bakeDelay
        // clears bakeCalculated so needsBake reports true again. For example, a delay of 0.041 at
        // a delta of about 0.0167 triggers on the third call.
        if (allowBake) {
            if (bakeType == 1) {
                bakeTimer += 1F * FrameTimer.getDeltaTime();
                if (bakeTimer >= bakeDelay) {
                    bakeCalculated = false;
                    bakeTimer = 0f;
                }
            }
        }
    }

    /**
     * Releases the shadow framebuffer
     */
    public void disposeShadowMap() {
        if (shadowFramebuffer != null) {
            shadowFramebuffer.destroy();
            shadowFramebuffer = null;
        }
    }

    public boolean isShadowEnabled() {
        // Shadows also require the feature gate not to be disabled.
        return (allowShadow && !FeatureGate.isFeatureDisabled());
    }

    public boolean needsBake() {
        // Without baking, a bake is always reported as needed.
        if (!allowBake) return true;
        return !bakeCalculated;
    }

    /**
     * @return Position vector
     */
    public Vector3 getPosition() {
        return position;
    }

    public Vector3 getDirection() {
        return direction;
    }

    public LightType getType() {
        // Only this getter replaces a null type with Point. The other methods read the field
        // directly.
        if (type == null) type = LightType.Point;
        return type;
    }

    public float getOuterCos() {
        return outerCos;
    }

    public float getMaxBias() {
        return maxBiasV2;
    }

    public float getInnerCos() {
        return innerCos;
    }

    public float getMinBias() {
        return minBiasV2;
    }

    public float getShadowVisibleDistance() {
        return shadowVisibleDistanceV2;
    }

    /**
     * Visibility check
     *
     * @param position Position of the mesh
     * @param radius   Radius for mesh selection
     * @return Whether the light reaches the cube
     */
    public boolean isCubeVisibleAt(Vector3 position, float radius) {
        return isCubeVisible(position.getX(), position.getY(), position.getZ(), radius);
    }

    /**
     * Visibility check
     *
     * @param position Position of the mesh
     * @return Whether the light reaches the point
     */
    public boolean isPointVisibleAt(Vector3 position) {
        return isPointVisible(position.getX(), position.getY(), position.getZ());
    }

    /**
     * Moves the light to the given priority in the render lists
     */
    public void forcePriority(int priority) {
        try {
            if (registered) {
                Renderer.RenderLists.removeLight(this);
                registered = false;
                Renderer.RenderLists.insertLight(priority, this);
                registered = true;
            }
            else {
                Renderer.RenderLists.insertLight(priority, this);
                registered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visibility check
     *
     * @param position Position of the mesh
     * @param radius   Radius for mesh selection
     * @return Whether the light reaches the sphere
     */
    public boolean isSphereVisibleAt(Vector3 position, float radius) {
        return isSphereVisible(position.getX(), position.getY(), position.getZ(), radius);
    }

    public float getDiameter() {
        // A spot light derives its diameter from its distance, so distance 10 gives 20. Other
        // types report at least 1.
        if (type == LightType.Spot) return getDistance() * 2f;
        return MathUtil.max(1f, diameter);
    }

    public float getDistance() {
        // A negative distance is treated as 0.
        return MathUtil.max(0, this.distance);
    }

    /**
     * Non-sun lights return the raw distance here, without the clamp that getDistance applies.
     */
    public float getFarPlane() {
        if (type == LightType.Sun) {
            return shadowVisibleDistanceV2;
        }
        return distance;
    }

    public float[] getFrustumMatrix() {
        return this.frustumMatrix;
    }

    public float[] getInverseFrustumMatrix() {
        return this.inverseFrustumMatrix;
    }

    public float[] getInverseViewMatrix() {
        return this.inverseViewMatrix;
    }

    public float getMaxAngle() {
        // This writes the raised value back into maxAngle. For example, min 40 and max 35 leave
        // maxAngle at 40 before the clamp to 0..360.
        maxAngle = (maxAngle < minAngle) ? minAngle : maxAngle;
        return MathUtil.clamp(0, maxAngle, 360);
    }

    public float getMinAngle() {
        return MathUtil.clamp(0, minAngle, 360);
    }

    public float getMinimalDistance() {
        // The floor of 0.01 keeps the perspective near plane above zero.
        return MathUtil.max(0.01f, minimalDistance);
    }

    public float getNearPlane() {
        if (type == LightType.Sun) {
            // This matches the near plane of 1 that updateFrustum passes to orthoM for sun lights.
            return 1f;
        }
        return getMinimalDistance();
    }

    public float getShadowBlur() {
        return shadowBlurV2;
    }

    public int getShadowResolution() {
        // A resolution of 0 is replaced by 256 and stored. Negative values pass through unchanged.
        if (shadowResolutionV2 == 0) {
            shadowResolutionV2 = 256;
        }
        return shadowResolutionV2;
    }

    public float getShadowStrength() {
        return shadowStrength;
    }

    /**
     * View matrix
     */
    public final float[] viewMatrix = new float[16];
    public final float[] inverseViewMatrix = new float[16];

    /**
     * Set once the view matrix of a static light has been computed
     */
    public boolean viewComputed = false;
    public final Vector3 lightForward = new Vector3();
    public final Vector3 lightUp = new Vector3();
    public final Vector3 shadowPosition = new Vector3();
    public final Vector3 shadowTarget = new Vector3();
    public final Vector3 cameraPosition = new Vector3();
    public final Vector3 cameraForward = new Vector3();
    /**
     * Set once the sun shadow matrices have been computed
     */
    public boolean shadowMatrixReady = false;
    /**
     * Projection matrix for light projection
     */
    public final float[] frustumMatrix = new float[16];
    public final float[] inverseFrustumMatrix = new float[16];
    public float cachedDiameter = 0f;
    public float cachedMinimalDistance = -1f;
    public float cachedDistance = -1f;
    public float cachedAngle = -1f;
    public boolean sunOrthoSet = false;
    private transient float cachedShadowVisibleDistance = -1f;
    /**
     * Combined view-projection matrix
     */
    public final float[] viewProjectionMatrix = new float[16];
    public Camera camera = null;

    public boolean updateViewMatrix() {
        // A static transform computes its view once. Any other transform type recomputes it on
        // every call.
        boolean needsUpdate = (gameObject.transform.getTransformType() == Transform.TransformType.STATIC) ? (!viewComputed) : true;

        if (needsUpdate) {
            Vector3 pos = gameObject.transform.getPosition();
            Vector3 forward = gameObject.transform.getForward(new Vector3());
            Vector3 up = gameObject.transform.getUp(new Vector3());

            // The flag is set for every transform type but is only read for static ones.
            viewComputed = true;

            Matrix.setLookAtM(viewMatrix, 0,
                    pos.getX(), pos.getY(), pos.getZ(),
                    pos.getX() + forward.getX(), pos.getY() + forward.getY(), pos.getZ() + forward.getZ(),
                    up.getX(), up.getY(), up.getZ());

            // The output starts as identity, so a singular view leaves an identity inverse rather
            // than stale values.
            Matrix.setIdentityM(inverseViewMatrix, 0);
            Matrix.invertM(inverseViewMatrix, 0, viewMatrix, 0);

            return true;
        }

        return false;
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }

    /**
     * Retrieve just view-projection matrix
     */
    public float[] getViewProjectionMatrix() {
        return viewProjectionMatrix;
    }

    /**
     * Rebuilds the projection matrix when the light settings changed;
     * on failure the cached values are reset so the next call retries.
     */
    public boolean updateFrustum(int width, int height) {
        if (gameObject != null && gameObject.transform != null) {

            // A static transform needs a projection only until sunOrthoSet is true. A change to
            // diameter, the clamped minimal distance, the clamped distance or the shadow visible
            // distance forces a rebuild for any transform type.
            boolean neededVP = (gameObject.transform.getTransformType() == Transform.TransformType.STATIC) ? (sunOrthoSet != true) : true;
            neededVP = (cachedDiameter != diameter) ? true : neededVP;
            neededVP = (cachedMinimalDistance != getMinimalDistance()) ? true : neededVP;
            neededVP = (cachedDistance != getDistance()) ? true : neededVP;
            neededVP = (cachedShadowVisibleDistance != shadowVisibleDistanceV2) ? true : neededVP;

            if (neededVP) {

                // The values are cached before building. Point lights return false right after
                // this and never get a projection.
                cachedDiameter = diameter;
                cachedMinimalDistance = getMinimalDistance();
                cachedDistance = getDistance();
                cachedShadowVisibleDistance = shadowVisibleDistanceV2;

                if (type != LightType.Sun) {
                    if (type != LightType.Spot) {
                        return false;
                    }
                    // The field of view is the max angle plus 35 degrees, and the far plane is
                    // distance squared. For example, maxAngle 35 and distance 10 give a 70 degree
                    // field of view with a far plane of 100.
                    float st_angle = getMaxAngle() + 35f;
                    float st_far = getDistance() * getDistance();
                    float st_aspect = (float) width / height;

                    try {
                        Matrix.perspectiveM(frustumMatrix, 0, st_angle, st_aspect, getMinimalDistance(), st_far);
                        Matrix.setIdentityM(inverseFrustumMatrix, 0);
                        Matrix.invertM(inverseFrustumMatrix, 0, frustumMatrix, 0);
                        return true;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The ortho box spans half the visible distance each way. For example, 32
                    // gives -16..16 with depth 1..32.
                    float sun_size = shadowVisibleDistanceV2 / 2f;
                    // A visible distance of 1 would equal the near plane of 1, which orthoM
                    // rejects, so no projection is built for it.
                    if (1F != shadowVisibleDistanceV2) {
                        try {
                            // The flag is set before orthoM, so a failed build still counts as
                            // done for static transforms. The cache reset below forces the rebuild
                            // anyway.
                            sunOrthoSet = true;
                            Matrix.orthoM(frustumMatrix, 0, -sun_size, sun_size, -sun_size, sun_size, 1f, shadowVisibleDistanceV2);
                            Matrix.setIdentityM(inverseFrustumMatrix, 0);
                            Matrix.invertM(inverseFrustumMatrix, 0, frustumMatrix, 0);

                            return true;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // On failure the cache is reset to -1. getMinimalDistance and getDistance never
                // return -1, since they clamp to at least 0.01 and 0, so the next call rebuilds.
                cachedDiameter = -1f;
                cachedDistance = -1f;
                cachedMinimalDistance = -1f;
            }
        }

        return false;
    }

    public void setType(LightType type) {
        this.type = type;
    }

    /**
     * Computes the sun shadow view around the given camera
     */
    public void updateShadowMatrices(Camera camera) {
        // Only sun lights are handled here, and the camera must be non-null. The view uses the
        // frustumMatrix from updateFrustum, so that must already be built.
        if (type == LightType.Sun) {
            if (shadowCalculator != null) {
                // The calculator fills position, a look direction and up. The direction is
                // normalized and offset by the position so that it becomes a look-at point.
                shadowCalculator.calculate((JAVARuntime.Camera) camera.getRuntimeComponent(), (JAVARuntime.Light) getRuntimeComponent(), shadowPosition.getRuntimeVector(), shadowTarget.getRuntimeVector(), lightUp.getRuntimeVector());
                shadowTarget.normalizeLocal();
                lightUp.normalizeLocal();

                shadowTarget.addLocal(shadowPosition);
            } else {
                // For example, a visible distance of 32 gives an offset of 8. The view sits 8
                // units along the camera forward and 8 units back against the light forward.
                float offset = shadowVisibleDistanceV2 / 4f;

                camera.gameObject.transform.copyPositionTo(cameraPosition);
                camera.gameObject.transform.getForward(cameraForward);

                gameObject.transform.getUp(lightUp);
                gameObject.transform.getForward(lightForward);

                // Place the shadow view ahead of the camera, back along the light direction
                shadowPosition.setX(cameraForward.getX() * offset - lightForward.getX() * offset + cameraPosition.getX());
                shadowPosition.setY(cameraForward.getY() * offset - lightForward.getY() * offset + cameraPosition.getY());
                shadowPosition.setZ(cameraForward.getZ() * offset - lightForward.getZ() * offset + cameraPosition.getZ());

                // The view is pulled back further in proportion to how closely the light's up axis
                // lines up with world Y. down ranges from 0 to 1.
                float down = Math.abs(lightUp.dot(Vector3.getUnitY()));
                shadowPosition.setX(shadowPosition.getX() - (lightForward.getX() * offset * down));
                shadowPosition.setY(shadowPosition.getY() - (lightForward.getY() * offset * down));
                shadowPosition.setZ(shadowPosition.getZ() - (lightForward.getZ() * offset * down));

                // The target is one unit along the light forward, so the view looks along the
                // light direction.
                shadowTarget.setX(shadowPosition.getX() + lightForward.getX());
                shadowTarget.setY(shadowPosition.getY() + lightForward.getY());
                shadowTarget.setZ(shadowPosition.getZ() + lightForward.getZ());
            }

            shadowMatrixReady = true;

            Matrix.setLookAtM(
                    viewMatrix,
                    0,
                    shadowPosition.getX(),
                    shadowPosition.getY(),
                    shadowPosition.getZ(),
                    shadowTarget.getX(),
                    shadowTarget.getY(),
                    shadowTarget.getZ(),
                    lightUp.getX(),
                    lightUp.getY(),
                    lightUp.getZ()
            );

            Matrix.setIdentityM(inverseViewMatrix, 0);
            Matrix.invertM(inverseViewMatrix, 0, viewMatrix, 0);

            MatrixUtil.multiply(viewProjectionMatrix, frustumMatrix, viewMatrix);
        }
    }

    /**
     * Checks whether the light reaches the bounds of the vertex placed by the model matrix
     *
     * @return True if the light reaches the bounding sphere
     */
    public boolean isVertexVisible(Vertex vertex, float[] modelMatrix) {
        AABB localBounds = vertex.getBounds();
        // The bounds radius is doubled and then scaled by the length of the scale vector. For
        // example, radius 1 at uniform scale 2 gives 2 * sqrt(12), about 6.93.
        float boundsRadius = localBounds.getRadius() * 2f;

        // These are per-thread scratch objects shared by every light on the thread. The result
        // must not be kept after the next call.
        Matrix4 worldMatrix = MATRIX_CACHE.get();
        Vector3 worldCenter = VECTOR_CACHE.get();

        worldMatrix.set(modelMatrix);
        localBounds.getCenter(worldCenter);
        worldMatrix.transformPoint(worldCenter, worldCenter);

        float scaleX = worldMatrix.getScaleX();
        float scaleY = worldMatrix.getScaleY();
        float scaleZ = worldMatrix.getScaleZ();
        float scaleLength = Vector3.length(scaleX, scaleY, scaleZ);
        boundsRadius *= scaleLength;

        return isSphereVisibleAt(worldCenter, boundsRadius);
    }

    /**
     * Checks whether the given cube object is in light frustum
     *
     * @param pX      X of the cube center
     * @param pY      Y of the cube center
     * @param pZ      Z of the cube center
     * @param cubeRad Half size of the cube
     * @return True if the light casts light onto the cube
     */
    public boolean isCubeVisible(float pX, float pY, float pZ, float cubeRad) {
        // Sun light reaches everything
        if (type == LightType.Sun) return true;

        if (type == LightType.Point) {
            float maxDistance = getDistance();
            float distanceSquared = position.distanceSquared(pX, pY, pZ);
            // The range is extended by the cube's half diagonal and then squared. For example,
            // range 10 and cubeRad 1 accept a center squared distance up to about 137.64.
            float expandedRadius = cubeRad * 1.7320508f; // sqrt(3) factor
            float reach = maxDistance + expandedRadius;
            return distanceSquared <= reach * reach;
        }

        return frustum.isBoxVisible(pX, pY, pZ, cubeRad);
    }

    /**
     * Checks whether the given point is in light frustum
     *
     * @param pX Point X
     * @param pY Point Y
     * @param pZ Point Z
     * @return True if the light casts light onto the point
     */
    public boolean isPointVisible(float pX, float pY, float pZ) {
        // Sun light reaches everything
        if (type == LightType.Sun) return true;

        if (type == LightType.Point) {
            float maxDistance = getDistance();
            float distanceSquared = position.distanceSquared(pX, pY, pZ);
            return distanceSquared <= maxDistance * maxDistance;
        }

        return frustum.isPointVisible(pX, pY, pZ);
    }

    /**
     * Checks whether the given sphere object is in light frustum
     *
     * @param pX     Center of sphere X
     * @param pY     Center of sphere Y
     * @param pZ     Center of sphere Z
     * @param radius Radius of the sphere
     * @return True if the light casts light onto the sphere
     */
    public boolean isSphereVisible(float pX, float pY, float pZ, float radius) {
        // Sun light reaches everything
        if (type == LightType.Sun) return true;

        if (type == LightType.Point) {
            float maxDistance = getDistance();
            float distanceSquared = position.distanceSquared(pX, pY, pZ);
            // The sum of range and radius is squared.
            float reach = maxDistance + radius;
            return distanceSquared <= reach * reach;
        }

        return frustum.isSphereVisible(pX, pY, pZ, radius);
    }

    public void setShadowBlur(float blur) {
        shadowBlurV2 = MathUtil.max(0f, blur);
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component component) {
        runtimeComponent = component;
    }

    public enum LightType {
        Sun,
        Spot,
        Point;

        public static LightType[] all() {
            return new LightType[]{Sun, Spot, Point};
        }
    }
}
