package com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.Curve.Curve;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.Serializable;
import java.util.Random;

import engine.loading.ObjectLoader;
import inspector.Inspectable;
import particles.ParticleMesh;
import texture.Texture2;
import timing2.FrameTimer;

/**
 * Emits particles from its object: emissionRate per second, each leaving along the object's up
 * axis (spread randomly within spreadAngle degrees) at startSpeed, pulled down by gravity times
 * gravityMultiplier, and living maxLifeSeconds. Size and alpha may follow curves over the life
 * (0..1). ParticleRenderer draws the emitters registered while they are enabled.
 */
public class ParticleEmitter extends Component implements Serializable {
    public static final String TYPE_NAME = "ParticleEmitter";
    public static final float GRAVITY = 9.81f;

    public enum TransparencyMode {Disabled, Enabled}

    public enum ColorMode {Normal, Additive}

    public enum WorldSpace {Global, Local}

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
    public float spreadAngle = 25;
    @Inspectable
    public float gravityMultiplier = 0;
    @Inspectable
    public ColorINT startColor = new ColorINT(255, 255, 255);
    @Inspectable
    public Curve sizeOverLifeTimeCurve;
    @Inspectable
    public Curve alphaOverLifeTimeCurve;
    @Inspectable
    public WorldSpace worldSpace = WorldSpace.Global;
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

    // Live particles, packed at the front of the arrays: position, velocity, age, size.
    private transient float[] px, py, pz, vx, vy, vz, age;
    private transient int count;
    private transient float emitDebt;
    private transient ParticleMesh mesh;
    private transient Random random;
    private final transient Vector3 tmp = new Vector3();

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
        c.spreadAngle = spreadAngle;
        c.gravityMultiplier = gravityMultiplier;
        c.startColor = ColorINT.copy(startColor);
        c.sizeOverLifeTimeCurve = sizeOverLifeTimeCurve;
        c.alphaOverLifeTimeCurve = alphaOverLifeTimeCurve;
        c.worldSpace = worldSpace;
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
        if (px == null || px.length != capacity) allocate(capacity);
        float life = Math.max(0.0001f, maxLifeSeconds);
        // Age, then drop the dead by moving the last live particle into their place.
        for (int i = 0; i < count; ) {
            age[i] += dt;
            if (age[i] >= life) {
                int last = --count;
                px[i] = px[last];
                py[i] = py[last];
                pz[i] = pz[last];
                vx[i] = vx[last];
                vy[i] = vy[last];
                vz[i] = vz[last];
                age[i] = age[last];
                continue;
            }
            vy[i] -= GRAVITY * gravityMultiplier * dt;
            px[i] += vx[i] * dt;
            py[i] += vy[i] * dt;
            pz[i] += vz[i] * dt;
            i++;
        }
        emitDebt += Math.max(0, emissionRate) * dt;
        while (emitDebt >= 1f) {
            emitDebt -= 1f;
            if (count < capacity) spawn(owner);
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
        for (int i = 0; i < count; i++) {
            minX = Math.min(minX, px[i]);
            minY = Math.min(minY, py[i]);
            minZ = Math.min(minZ, pz[i]);
            maxX = Math.max(maxX, px[i]);
            maxY = Math.max(maxY, py[i]);
            maxZ = Math.max(maxZ, pz[i]);
        }
        if (count == 0) {
            Vector3 p = owner.transform.getGlobalPosition();
            boundsCenter.set(p.getX(), p.getY(), p.getZ());
            boundsRadius = 0;
            return;
        }
        float dx = maxX - minX, dy = maxY - minY, dz = maxZ - minZ;
        float radius = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 0.5f + startSize;
        boundsCenter.set((minX + maxX) * 0.5f, (minY + maxY) * 0.5f, (minZ + maxZ) * 0.5f);
        if (worldSpace == WorldSpace.Local) {
            float[] m = new float[16];
            owner.transform.copyMatrixTo(m);
            app.geometry.Matrix4 local = new app.geometry.Matrix4(m);
            local.transformPoint(boundsCenter, boundsCenter);
            radius *= Math.max(Math.abs(local.getScaleX()), Math.max(Math.abs(local.getScaleY()), Math.abs(local.getScaleZ())));
        }
        boundsRadius = radius;
    }

    private void spawn(GameObject owner) {
        int i = count++;
        if (worldSpace == WorldSpace.Global) {
            Vector3 p = owner.transform.getGlobalPosition();
            px[i] = p.getX();
            py[i] = p.getY();
            pz[i] = p.getZ();
        } else {
            px[i] = py[i] = pz[i] = 0;
        }
        // A random direction within the cone around the up axis (local up in Local space).
        double spread = Math.toRadians(Math.max(0, Math.min(spreadAngle, 180)));
        double cos = 1 - random.nextDouble() * (1 - Math.cos(spread));
        double sin = Math.sqrt(Math.max(0, 1 - cos * cos));
        double phi = random.nextDouble() * Math.PI * 2;
        tmp.set((float) (sin * Math.cos(phi)), (float) cos, (float) (sin * Math.sin(phi)));
        if (worldSpace == WorldSpace.Global) owner.transform.getGlobalRotation().rotate(tmp, tmp);
        vx[i] = tmp.getX() * startSpeed;
        vy[i] = tmp.getY() * startSpeed;
        vz[i] = tmp.getZ() * startSpeed;
        age[i] = 0;
    }

    private void allocate(int capacity) {
        px = new float[capacity];
        py = new float[capacity];
        pz = new float[capacity];
        vx = new float[capacity];
        vy = new float[capacity];
        vz = new float[capacity];
        age = new float[capacity];
        count = 0;
        if (random == null) random = new Random();
    }

    /**
     * The live particles as quads facing the camera, or null before the first update.
     */
    public ParticleMesh getMesh(Camera camera) {
        if (px == null || gameObject == null) return null;
        if (mesh == null || mesh.capacity != px.length) mesh = new ParticleMesh(px.length);
        mesh.clear();
        Vector3 right = camera.gameObject.transform.getRight(new Vector3());
        Vector3 up = camera.gameObject.transform.getUp(new Vector3());
        float life = Math.max(0.0001f, maxLifeSeconds);
        float r = startColor.getRedFloat(), g = startColor.getGreenFloat(), b = startColor.getBlueFloat();
        float a = startColor.getAlphaFloat();
        app.geometry.Matrix4 local = null;
        if (worldSpace == WorldSpace.Local) {
            float[] m = new float[16];
            gameObject.transform.copyMatrixTo(m);
            local = new app.geometry.Matrix4(m);
        }
        for (int i = 0; i < count; i++) {
            float t = Math.min(1f, age[i] / life);
            float size = startSize;
            if (sizeOverLifeTimeCurve != null) size *= Math.max(0f, Math.min(sizeOverLifeTimeCurve.evaluate(t), 1f));
            float alpha = a;
            if (alphaOverLifeTimeCurve != null) alpha *= Math.max(0f, Math.min(alphaOverLifeTimeCurve.evaluate(t), 1f));
            tmp.set(px[i], py[i], pz[i]);
            if (local != null) local.transformPoint(tmp, tmp);
            mesh.addQuad(tmp.getX(), tmp.getY(), tmp.getZ(),
                    right.getX(), right.getY(), right.getZ(), up.getX(), up.getY(), up.getZ(),
                    size, r, g, b, alpha);
        }
        return mesh;
    }
}
