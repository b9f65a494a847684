package com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.Curve.Curve;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

import engine.loading.ObjectLoader;
import inspector.Inspectable;
import particles.ParticleMesh;
import texture.Texture2;
import timing2.FrameTimer;

/**
 * Emits particles from its object: emissionRate per second, each started by its ParticleState from
 * the emission shape (a cone along the object's forward axis, or a sphere) at startSpeed, pulled
 * by the world gravity times gravityMultiplier, and living maxLifeSeconds. Speed, size and alpha
 * may follow curves over the life (0..1). ParticleRenderer draws the emitters registered while
 * they are enabled.
 */
public class ParticleEmitter extends Component implements Serializable {
    public static final String TYPE_NAME = "ParticleEmitter";

    public enum TransparencyMode {Disabled, Enabled}

    public enum ColorMode {Normal, Additive}

    public enum WorldSpace {Global, Local}

    public enum EmissionShape {Cone, Sphere}

    public enum SpeedMode {Constant, SpeedOverLifetime}

    public enum SizeMode {Constant, SizeOverLifetime, BySpeed}

    public enum AlphaMode {Constant, AlphaOverLifetime, BySpeed}

    @Inspectable
    public int maxParticles = 100;
    @Inspectable
    public float emissionRate = 10;
    @Inspectable
    public float maxLifeSeconds = 2;
    @Inspectable
    public float startSpeed = 1;
    @Inspectable
    public float startSize = 0.5f;
    @Inspectable
    public float gravityMultiplier = 0;
    @Inspectable
    public ColorINT startColor = new ColorINT(255, 255, 255);
    @Inspectable
    public Curve speedOverLifeTimeCurve;
    @Inspectable
    public Curve sizeOverLifeTimeCurve;
    @Inspectable
    public Curve alphaOverLifeTimeCurve;
    @Inspectable
    public WorldSpace worldSpace = WorldSpace.Global;
    @Inspectable
    public EmissionShape emissionShape = EmissionShape.Cone;
    @Inspectable
    public SpeedMode speedBased = SpeedMode.Constant;
    @Inspectable
    public SizeMode sizeBased = SizeMode.Constant;
    @Inspectable
    public AlphaMode alphaBased = AlphaMode.Constant;
    @Inspectable
    public ParticleConeShapeOptions coneShape = new ParticleConeShapeOptions();
    @Inspectable
    public ParticleSphereShapeOptions sphereShape = new ParticleSphereShapeOptions();
    @Inspectable
    public ParticleRingShapeOptions ringShape = new ParticleRingShapeOptions();
    @Inspectable
    public TransparencyMode transparencyBased = TransparencyMode.Enabled;
    @Inspectable
    public ColorMode colorMode = ColorMode.Normal;
    @Inspectable
    public boolean fullWhite = false;
    @Inspectable
    public float layer = 0;
    @Inspectable
    public String textureFile;

    public transient Texture2 texture;
    private transient String loadedTexture;
    private transient boolean registered;

    // Live particles, packed at the front of the array; the dead ones behind them are reused.
    private transient ParticleState[] particles;
    private transient int count;
    private transient float emitDebt;
    private transient ParticleMesh mesh;

    public ParticleEmitter() {
        super(TYPE_NAME);
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.ParticleEmitter;
    }

    @Override
    public Component clone() {
        ParticleEmitter c = new ParticleEmitter();
        c.maxParticles = maxParticles;
        c.emissionRate = emissionRate;
        c.maxLifeSeconds = maxLifeSeconds;
        c.startSpeed = startSpeed;
        c.startSize = startSize;
        c.gravityMultiplier = gravityMultiplier;
        c.startColor = ColorINT.copy(startColor);
        c.speedOverLifeTimeCurve = speedOverLifeTimeCurve;
        c.sizeOverLifeTimeCurve = sizeOverLifeTimeCurve;
        c.alphaOverLifeTimeCurve = alphaOverLifeTimeCurve;
        c.worldSpace = worldSpace;
        c.emissionShape = emissionShape;
        c.speedBased = speedBased;
        c.sizeBased = sizeBased;
        c.alphaBased = alphaBased;
        c.coneShape.maxAngle = coneShape.maxAngle;
        c.coneShape.minAngle = coneShape.minAngle;
        c.coneShape.radius = coneShape.radius;
        c.sphereShape.radius = sphereShape.radius;
        c.sphereShape.shellThickness = sphereShape.shellThickness;
        c.sphereShape.outwardFactor = sphereShape.outwardFactor;
        c.sphereShape.randomFactor = sphereShape.randomFactor;
        c.ringShape.innerAngle = ringShape.innerAngle;
        c.ringShape.outerAngle = ringShape.outerAngle;
        c.ringShape.radius = ringShape.radius;
        c.transparencyBased = transparencyBased;
        c.colorMode = colorMode;
        c.fullWhite = fullWhite;
        c.layer = layer;
        c.textureFile = textureFile;
        return c;
    }

    /**
     * Registers with the renderer, spawns the particles due this frame and moves the live ones.
     */
    @Override
    public void update(GameObject gameObject, boolean recursive) {
        super.update(gameObject, recursive);
        if (!registered) {
            ParticleRenderer.register(this);
            registered = true;
        }
        simulate(gameObject, FrameTimer.getDeltaTime());
    }

    @Override
    public void onDisable(GameObject gameObject, boolean recursive) {
        super.onDisable(gameObject, recursive);
        unregister();
    }

    @Override
    public void onDetach(GameObject gameObject, boolean recursive) {
        super.onDetach(gameObject, recursive);
        unregister();
    }

    @Override
    public void onDestroy() {
        unregister();
        super.onDestroy();
    }

    private void unregister() {
        if (registered) {
            ParticleRenderer.unregister(this);
            registered = false;
        }
    }

    public boolean isFullWhite() {
        return fullWhite;
    }

    /**
     * The texture named by textureFile, loaded again only when the name changes.
     */
    public Texture2 getTexture() {
        if (textureFile == null) {
            texture = null;
            loadedTexture = null;
        } else if (!textureFile.equals(loadedTexture)) {
            loadedTexture = textureFile;
            texture = ObjectLoader.resolveByName(textureFile, texture);
        }
        return texture;
    }

    public final void simulate(GameObject owner, float dt) {
        int capacity = Math.max(1, Math.min(maxParticles, ParticleMesh.MAX_CAPACITY));
        if (particles == null || particles.length != capacity) allocate(capacity);
        emitDebt += Math.max(0, emissionRate) * dt;
        while (emitDebt >= 1f) {
            emitDebt -= 1f;
            if (count < capacity) spawn();
        }
        float life = Math.max(0.0001f, maxLifeSeconds);
        // Move each particle, then drop the dead by moving the last live particle into their place.
        for (int i = 0; i < count; ) {
            ParticleState state = particles[i];
            state.update(dt, this);
            if (state.age >= life) {
                int last = --count;
                particles[i] = particles[last];
                particles[last] = state;
                continue;
            }
            i++;
        }
        updateBounds(owner);
    }

    /**
     * The world-space sphere holding every live particle (with its size), for visibility tests.
     * Before any particle lives it is the object's position with radius 0.
     */
    public final transient Vector3 boundsCenter = new Vector3();
    public transient float boundsRadius;

    private void updateBounds(GameObject owner) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        float maxSize = 0;
        for (int i = 0; i < count; i++) {
            Vector3 p = particles[i].worldPosition;
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
            maxZ = Math.max(maxZ, p.getZ());
            maxSize = Math.max(maxSize, Math.abs(particles[i].size));
        }
        if (count == 0) {
            Vector3 p = owner.transform.getGlobalPosition();
            boundsCenter.set(p.getX(), p.getY(), p.getZ());
            boundsRadius = 0;
            return;
        }
        float dx = maxX - minX, dy = maxY - minY, dz = maxZ - minZ;
        boundsCenter.set((minX + maxX) * 0.5f, (minY + maxY) * 0.5f, (minZ + maxZ) * 0.5f);
        boundsRadius = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 0.5f + maxSize;
    }

    /**
     * Starts a particle in the next free slot with the start color, from the emission shape.
     */
    private void spawn() {
        ParticleState state = particles[count];
        if (state == null) {
            state = new ParticleState();
            particles[count] = state;
        }
        count++;
        state.color.copyFrom(startColor);
        state.initialize(this);
    }

    private void allocate(int capacity) {
        particles = new ParticleState[capacity];
        count = 0;
    }

    public ParticleConeShapeOptions getConeShape() {
        return coneShape;
    }

    public ParticleSphereShapeOptions getSphereShape() {
        return sphereShape;
    }

    public ParticleRingShapeOptions getRingShape() {
        return ringShape;
    }

    /**
     * The live particles as quads facing the camera, or null before the first update.
     */
    public ParticleMesh getMesh(Camera camera) {
        if (particles == null || gameObject == null) return null;
        if (mesh == null || mesh.capacity != particles.length) mesh = new ParticleMesh(particles.length);
        mesh.clear();
        Vector3 right = camera.gameObject.transform.getRight(new Vector3());
        Vector3 up = camera.gameObject.transform.getUp(new Vector3());
        for (int i = 0; i < count; i++) {
            ParticleState state = particles[i];
            Vector3 p = state.worldPosition;
            ColorINT c = state.color;
            mesh.addQuad(p.getX(), p.getY(), p.getZ(),
                    right.getX(), right.getY(), right.getZ(), up.getX(), up.getY(), up.getZ(),
                    state.size, c.getRedFloat(), c.getGreenFloat(), c.getBlueFloat(), c.getAlphaFloat());
        }
        return mesh;
    }

    /**
     * Cone emission: directions between minAngle and maxAngle degrees off the forward axis,
     * starting on a circle of the given radius around the emitter.
     */
    public static class ParticleConeShapeOptions implements Serializable {
        @Inspectable
        public float maxAngle = 25;
        @Inspectable
        public float minAngle = 0;
        @Inspectable
        public float radius = 0;
        private transient JAVARuntime.ParticleConeShapeOptions runtimeOptions;

        public float getMaxAngle() {
            return maxAngle;
        }

        public void setMaxAngle(float maxAngle) {
            this.maxAngle = maxAngle;
        }

        public float getMinAngle() {
            return minAngle;
        }

        public void setMinAngle(float minAngle) {
            this.minAngle = minAngle;
        }

        public float getRadius() {
            return radius;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        /**
         * The script wrapper of these options, set by its constructor.
         */
        public void setRuntimeOptions(JAVARuntime.ParticleConeShapeOptions runtimeOptions) {
            this.runtimeOptions = runtimeOptions;
        }
    }

    /**
     * Sphere emission: particles start inside a shell of the outer radius, shellThickness of it
     * deep (0 the surface, 1 the whole ball), pushed outward by outwardFactor plus a random
     * direction scaled by randomFactor.
     */
    public static class ParticleSphereShapeOptions implements Serializable {
        @Inspectable
        public float radius = 1;
        @Inspectable
        public float shellThickness = 1;
        @Inspectable
        public float outwardFactor = 1;
        @Inspectable
        public float randomFactor = 0;

        public float getRadius() {
            return radius;
        }

        public float getShellThickness() {
            return shellThickness;
        }

        public float getOutwardFactor() {
            return outwardFactor;
        }

        public float getRandomFactor() {
            return randomFactor;
        }
    }

    /**
     * Ring shape: a circle of the radius with rims tilted innerAngle and outerAngle degrees.
     */
    public static class ParticleRingShapeOptions implements Serializable {
        @Inspectable
        public float innerAngle = 0;
        @Inspectable
        public float outerAngle = 25;
        @Inspectable
        public float radius = 1;

        public float getInnerAngle() {
            return innerAngle;
        }

        public float getOuterAngle() {
            return outerAngle;
        }

        public float getRadius() {
            return radius;
        }
    }
}
