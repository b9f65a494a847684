/*
 * Holds one particle's simulation data: position, velocity, color, size, rotation and age, plus
 * the emitter transform captured at spawn. initialize resets a reused instance and picks its start
 * position and velocity from the emitter's cone or sphere shape. update then advances it by dt:
 * speed curve, gravity, integration, size and alpha rules, and finally worldPosition. Vectors are
 * final and changed in place so an instance can be recycled without allocating. getParticle lazily
 * creates a Particle wrapper bound to this state.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem;

import JAVARuntime.Particle;

import app.scene2.EngineState;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import annotations.KeepAnnotation;

import math.MathUtil;
import mathutils.RandomRanges;

import particles.ParticleBuffer;

public class ParticleState {
    public final Vector3 worldPosition = new Vector3();
    public final Vector3 localPosition = new Vector3();
    public final Vector3 velocity = new Vector3();
    public final ColorINT color = new ColorINT();
    /**
     * Total velocity gained from gravity since spawn, kept apart so SpeedOverLifetime can rebuild
     * velocity from initialVelocity and add it back.
     */
    public final Vector3 gravityOffset = new Vector3();
    public final Vector3 initialVelocity = new Vector3();
    public float size = 1f;
    public float rotation = 0f;
    public float age = 0f;
    public final ParticleBuffer particleBuffer = new ParticleBuffer();
    public final Vector3 emitterPosition = new Vector3();
    public final Vector3 emitterRight = new Vector3();
    public final Vector3 emitterUp = new Vector3();
    public final Vector3 emitterForward = new Vector3();
    public final Quaternion emitterRotation = new Quaternion();
    /**
     * Scratch vector reused by the sphere spawn path.
     */
    public final Vector3 sphereOffset = new Vector3();
    public ParticleEmitter emitter;
    public Particle particle;

    /**
     * Must run before update on each spawn or reuse.
     */
    public void initialize(ParticleEmitter emitter) {
        this.emitter = emitter;

        gravityOffset.setAll(0f);
        velocity.setAll(0f);

        size = 1f;
        rotation = 0f;
        age = 0f;

        // Snapshots the emitter transform at spawn; later emitter movement does not change these
        // cached axes.
        emitter.gameObject.transform.getPosition(emitterPosition);
        emitter.gameObject.transform.getRotation(emitterRotation);
        emitter.gameObject.transform.getRight(emitterRight);
        emitter.gameObject.transform.getUp(emitterUp);
        emitter.gameObject.transform.getForward(emitterForward);

        // Global particles start at the emitter's world position. Local ones start at the
        // emitter-space origin and are transformed in update.
        switch (emitter.worldSpace) {
            case Global:
                localPosition.set(emitterPosition);
                break;
            case Local:
                localPosition.setAll(0f);
                break;
        }

        // Only Constant fixes size here; the other modes leave 1 and recompute it in update.
        switch (emitter.sizeBased) {
            case Constant:
                size = emitter.startSize;
                break;
            case SizeOverLifetime:
                break;
            case BySpeed:
                break;
        }

        switch (emitter.emissionShape) {
            case Cone: {
                float maxA = emitter.getConeShape().maxAngle;
                float minA = emitter.getConeShape().minAngle;
                float coneRadius = emitter.getConeShape().radius;
                // Random direction within the cone's angle range
                float phi = RandomRanges.range(90f - maxA, 90f - minA);
                float theta = RandomRanges.range(0f, 360f);
                float x = MathUtil.cos((float) Math.toRadians(theta));
                float y = MathUtil.sin((float) Math.toRadians(theta));
                float z = MathUtil.sin((float) Math.toRadians(phi));
                velocity.set((1f - z) * x, (1f - z) * y, z);
                velocity.normalizeLocal();
                // Global rotates the direction by the emitter rotation and offsets along its
                // right/up axes. Local stays in emitter axes, since update transforms it later.
                // (x, y) is a unit circle point, so starts lie on a circle of coneRadius.
                if (emitter.worldSpace == ParticleEmitter.WorldSpace.Global) {
                    emitterRotation.rotate(velocity, velocity);
                    localPosition.addScaledLocal(emitterRight, x * coneRadius);
                    localPosition.addScaledLocal(emitterUp, y * coneRadius);
                    velocity.scaleInPlace(emitter.startSpeed);
                } else {
                    localPosition.addLocal(x * coneRadius, y * coneRadius, 0f);
                    velocity.scaleInPlace(emitter.startSpeed);
                }
                break;
            }
            case Sphere: {
                Vector3 offset = sphereOffset;
                float shell = emitter.getSphereShape().getShellThickness();
                float radius = emitter.getSphereShape().getRadius();
                // Second argument is radius − shell·radius: radius 2 with shell 0.25 gives 1.5;
                // shell 0 gives the radius itself, shell 1 gives 0.
                RandomRanges.insideShell(radius, radius - (shell * radius), offset);
                localPosition.addLocal(offset);

                velocity.setAll(0f);
                // Normalized so the outward push depends only on outwardFactor, not on how far
                // from the center the particle spawned.
                offset.normalizeLocal();
                velocity.addScaledLocal(offset, emitter.getSphereShape().getOutwardFactor());
                // Adds per-axis jitter in [−1, 1] scaled by randomFactor before the whole velocity
                // is scaled by startSpeed.
                velocity.addScaledLocal(
                        RandomRanges.range(-1f, 1f),
                        RandomRanges.range(-1f, 1f),
                        RandomRanges.range(-1f, 1f),
                        emitter.getSphereShape().getRandomFactor()
                );
                velocity.scaleInPlace(emitter.startSpeed);
                break;
            }
        }

        // Kept as a unit direction so SpeedOverLifetime can rescale it by startSpeed times the
        // curve value.
        initialVelocity.set(velocity);
        initialVelocity.normalizeLocal();
    }

    @KeepAnnotation
    public ColorINT getColor() {
        return color;
    }

    @KeepAnnotation
    public void setColor(ColorINT color) {
        this.color.copyFrom(color);
    }

    @KeepAnnotation
    public float getAge() {
        return age;
    }

    @KeepAnnotation
    public void setAge(float age) {
        this.age = age;
    }

    @KeepAnnotation
    public Vector3 getVelocity() {
        return velocity;
    }

    @KeepAnnotation
    public void setVelocity(Vector3 vector) {
        velocity.set(vector);
    }

    @KeepAnnotation
    public Vector3 getLocalPosition() {
        return localPosition;
    }

    @KeepAnnotation
    public void setLocalPosition(Vector3 vector) {
        localPosition.set(vector);
    }

    @KeepAnnotation
    public float getRotation() {
        return rotation;
    }

    @KeepAnnotation
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setParticle(Particle particle) {
        this.particle = particle;
    }

    @KeepAnnotation
    public float getSize() {
        return size;
    }

    @KeepAnnotation
    public void setSize(float size) {
        this.size = size;
    }

    /**
     * Creates the wrapper on first use and returns that same cached instance afterwards, unless
     * setParticle replaces it.
     */
    public Particle getParticle() {
        if (particle == null) {
            particle = new Particle(this);
        }
        return particle;
    }

    /**
     * Step order matters: age, speed curve, gravity, position, size, alpha, then world position.
     */
    public void update(float dt, ParticleEmitter emitter) {
        this.emitter = emitter;

        age += dt;

        float agePct;

        float ageF;
        float maxLifeF = emitter.maxLifeSeconds;
        // Age 1.5 with maxLife 2 gives 0.75; once age passes the lifetime, agePct stays at 1.
        ageF = age / maxLifeF;
        agePct = MathUtil.clamp01(ageF);

        // Only SpeedOverLifetime rewrites velocity; in other modes velocity keeps integrating
        // freely.
        switch (emitter.speedBased) {
            case SpeedOverLifetime: {
                float speedFactor = emitter.speedOverLifeTimeCurve.evaluate(agePct);
                // With startSpeed 4 and curve value 0.5, velocity is 2 along the spawn direction
                // plus all gravity gained so far.
                velocity.set(initialVelocity);
                velocity.scaleInPlace(emitter.startSpeed * speedFactor);
                velocity.addLocal(gravityOffset);
                break;
            }
        }

        // The same gravity increment goes into both the offset and velocity, so a later
        // SpeedOverLifetime rebuild keeps the gravity already applied.
        gravityOffset.addScaledLocal(EngineState.currentWorld.getPhysicsSettings().getGravity(), emitter.gravityMultiplier * dt);
        velocity.addScaledLocal(EngineState.currentWorld.getPhysicsSettings().getGravity(), emitter.gravityMultiplier * dt);

        // Explicit Euler step using the velocity updated above.
        localPosition.addScaledLocal(velocity, dt);

        switch (emitter.sizeBased) {
            case Constant:
                break;
            case SizeOverLifetime:
                // A curve value of 1.3 is clamped to 1, so size never exceeds startSize in this
                // mode.
                size = MathUtil.clamp01(emitter.sizeOverLifeTimeCurve.evaluate(agePct)) * emitter.startSize;
                break;
            case BySpeed:
                float speed = velocity.length3();
                // Not clamped: startSize 0.5 at speed 3 gives size 1.5.
                size = emitter.startSize * speed;
                break;
        }

        switch (emitter.alphaBased) {
            case AlphaOverLifetime:
                float alpha = MathUtil.clamp01(emitter.alphaOverLifeTimeCurve.evaluate(agePct));

                color.setAlphaNormalized(alpha);
                break;
            case BySpeed:
                float speedAlpha = velocity.length3();

                // Alpha follows the speed magnitude directly, e.g. speed 0.5 gives alpha 0.5.
                color.setAlphaNormalized(speedAlpha);
                break;
        }

        // Global positions are already in world space. Local positions go through the emitter's
        // current transform each step, so particles follow a moving emitter.
        switch (emitter.worldSpace) {
            case Global:
                worldPosition.set(localPosition);
                break;
            case Local:
                worldPosition.set(localPosition);
                emitter.gameObject.transform.transformPoint(worldPosition, worldPosition);
                break;
        }
    }
}
