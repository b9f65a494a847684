package shader;

import java.lang.ref.WeakReference;

/**
 * Copies the GL ids by value, so they stay usable for deletion after the owning ShaderProgram has
 * been collected.
 */
public class ProgramRef {
    public final int program;
    public final int vertexShader;
    public final int geometryShader;
    public final int fragmentShader;
    /**
     * Weak, so the registry never keeps the owner reachable; get() may start returning null at any
     * moment.
     */
    public WeakReference<ShaderProgram> ownerRef = null;

    /**
     * Do NOT touch.
     *
     * @param program
     * @param vertexShader
     * @param fragmentShader
     */
    public ProgramRef(ShaderProgram owner, int program, int vertexShader, int fragmentShader) {
        this.ownerRef = new WeakReference<>(owner);
        this.program = program;
        this.vertexShader = vertexShader;
        // -1 means no geometry shader; flushPending skips negative ids.
        this.geometryShader = -1;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Do NOT touch
     * @param vertexShader
     * @param geometryShader
     * @param fragmentShader
     */
    public ProgramRef(ShaderProgram owner, int program, int vertexShader, int geometryShader, int fragmentShader) {
        this.ownerRef = new WeakReference<>(owner);
        this.program = program;
        this.vertexShader = vertexShader;
        this.geometryShader = geometryShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Returns null once the owner has been collected.
     */
    public ShaderProgram getShaderProgram()
    {
        return this.ownerRef.get();
    }

    /**
     * Returns true if the weak reference has a vale in it
     * @return boolean
     */
    public boolean isAlive() {
        // Same test as hasOwner; the result can change right after it is returned.
        return this.ownerRef.get() != null;
    }

    /**
     * Returns true if there's an owner.
     * @return boolean
     */
    public boolean hasOwner()
    {
        return this.ownerRef.get() != null;
    }
}
