/*
 * Gives scripts a view of one particle's state and delegates every property to an engine
 * ParticleState. Both constructors link that state back to this wrapper through setParticle. Each
 * getter and setter calls Thread.requestEngineThread first. Script names differ from engine names:
 * LiteTime maps to age, Movement to velocity, Scale to size, and Position to local position.
 */
package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem.ParticleState;

import annotations.Exported;

import java.util.Objects;

public class Particle {

    /**
     * The engine state behind this particle; every accessor reads or writes it directly.
     */
    @Exported
    public transient ParticleState instance;

    public Particle() {
        // Creates a fresh engine state that is owned by this new wrapper.
        this.instance = new ParticleState();
        this.instance.setParticle(this);
    }

    @Exported
    public Particle(ParticleState instance) {
        this.instance = instance;
        // The instance must be non-null, because setParticle is called on it at once and throws
        // NullPointerException otherwise.
        this.instance.setParticle(this);
    }

    @HideGetSet
    public Color getColor() {
        Thread.requestEngineThread();
        ColorINT color = this.instance.getColor();
        // A missing engine color gives null rather than an exception; getMovement and getPosition
        // treat a null vector the same way.
        if (color != null) {
            return color.getRuntimeColor();
        }
        return null;
    }

    @HideGetSet
    public float getLiteTime() {
        Thread.requestEngineThread();
        return this.instance.getAge();
    }

    @HideGetSet
    public Vector3 getMovement() {
        Thread.requestEngineThread();
        com.evnerio.granny7.Engines.Engine.Vector.Vector3 sysvec = this.instance.getVelocity();
        if (sysvec != null) {
            // Turns the engine vector into the script Vector3 type through getRuntimeVector.
            return sysvec.getRuntimeVector();
        }
        return null;
    }

    @HideGetSet
    public Vector3 getPosition() {
        Thread.requestEngineThread();
        com.evnerio.granny7.Engines.Engine.Vector.Vector3 sysvec = this.instance.getLocalPosition();
        if (sysvec != null) {
            return sysvec.getRuntimeVector();
        }
        return null;
    }

    @HideGetSet
    public float getRotation() {
        Thread.requestEngineThread();
        return this.instance.getRotation();
    }

    @HideGetSet
    public float getScale() {
        Thread.requestEngineThread();
        return this.instance.getSize();
    }

    @HideGetSet
    @MethodArgs(args = {"value"})
    public void setColor(Color value) {
        Thread.requestEngineThread();
        // Setters that take objects reject null with a NullPointerException carrying this message,
        // unlike the getters, which may return null.
        Objects.requireNonNull(value, "value can't be null");
        // Hands over the wrapper's engine color object, not the script Color itself.
        this.instance.setColor(value.instance);
    }

    @HideGetSet
    @MethodArgs(args = {"value"})
    public void setLiteTime(float value) {
        Thread.requestEngineThread();
        // The value passes unchanged to the engine age; nothing here checks for negative or
        // otherwise unusual values.
        this.instance.setAge(value);
    }

    @HideGetSet
    @MethodArgs(args = {"value"})
    public void setMovement(Vector3 value) {
        Thread.requestEngineThread();
        Objects.requireNonNull(value, "value can't be null");
        this.instance.setVelocity(value.instance);
    }

    @HideGetSet
    @MethodArgs(args = {"value"})
    public void setPosition(Vector3 value) {
        Thread.requestEngineThread();
        Objects.requireNonNull(value, "value can't be null");
        this.instance.setLocalPosition(value.instance);
    }

    @HideGetSet
    @MethodArgs(args = {"value"})
    public void setRotation(float value) {
        Thread.requestEngineThread();
        this.instance.setRotation(value);
    }

    @HideGetSet
    @MethodArgs(args = {"value"})
    public void setScale(float value) {
        Thread.requestEngineThread();
        this.instance.setSize(value);
    }
}
