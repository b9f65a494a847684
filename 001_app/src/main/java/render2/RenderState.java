/*
 * Holds a set of public boolean render flags plus an optional ContextListener, with no logic
 * beyond copying values in and out. A caller can build one through any of five constructors, or
 * start empty and chain the fluent setters, each of which writes one field and returns the same
 * instance. clone makes an independent copy of the flags through the seventeen-argument
 * constructor, while the listener reference is shared with the original. Nothing here checks
 * combinations of flags or applies them to a graphics API.
 */
package render2;

public class RenderState {
    public boolean depthTest;
    public boolean blend;
    public boolean cullFace;
    public boolean depthWrite;
    public boolean dither;
    public boolean stencilTest;
    public boolean scissorTest;

    public boolean lighting;

    public boolean visible;
    public boolean enabled;

    public boolean multisampled;
    public boolean instanced;

    public boolean shadows;

    public boolean fog;
    public boolean wireframe;
    public boolean transparent;



    /**
     * Carried as a plain reference: clone hands the same listener object to the copy, so both
     * states point at one callback object.
     */
    public ContextListener listener;


    /**
     * Every flag starts false and listener starts null until a setter assigns them.
     */
    public RenderState() {

    }
    /**
     * Sixteen-value form without instanced, so instanced keeps its default false; every other
     * field, including listener and enabled, comes from the arguments.
     */
    public RenderState(boolean depthTest,
                       boolean blend,
                       boolean cullFace,
                       boolean depthWrite,
                       boolean dither,
                       boolean stencilTest,
                       boolean scissorTest,
                       boolean lighting,
                       boolean visible,
                       boolean multisampled,
                       boolean shadows,
                       boolean fog,
                       boolean wireframe,
                       boolean transparent,
                       ContextListener listener,
                       boolean enabled) {
        this.depthTest = depthTest;
        this.blend = blend;
        this.cullFace = cullFace;
        this.depthWrite = depthWrite;
        this.dither = dither;
        this.stencilTest = stencilTest;
        this.scissorTest = scissorTest;
        this.lighting = lighting;
        this.visible = visible;
        this.multisampled = multisampled;
        this.shadows = shadows;

        this.fog = fog;
        this.wireframe = wireframe;

        this.transparent = transparent;

        this.listener = listener;
        this.enabled = enabled;
    }

    /**
     * Full form, used by clone: it sets all sixteen flags plus listener. Note the order: instanced
     * sits between multisampled and shadows, and enabled comes after listener.
     */
    public RenderState(boolean depthTest,
                       boolean blend,
                       boolean cullFace,
                       boolean depthWrite,
                       boolean dither,
                       boolean stencilTest,
                       boolean scissorTest,
                       boolean lighting,
                       boolean visible,
                       boolean multisampled,
                       boolean instanced,
                       boolean shadows,
                       boolean fog,
                       boolean wireframe,
                       boolean transparent,
                       ContextListener listener,
                       boolean enabled) {
        this.depthTest = depthTest;
        this.blend = blend;
        this.cullFace = cullFace;
        this.depthWrite = depthWrite;
        this.dither = dither;
        this.stencilTest = stencilTest;
        this.scissorTest = scissorTest;
        this.lighting = lighting;
        this.visible = visible;
        this.multisampled = multisampled;
        this.instanced = instanced;

        this.shadows = shadows;

        this.fog = fog;
        this.wireframe = wireframe;

        this.transparent = transparent;

        this.listener = listener;
        this.enabled = enabled;
    }

    /**
     * Eighteen-boolean form: listener stays null and enabled stays false because neither is
     * assigned here, and transparent is forced to false. It differs from the next form only by one
     * trailing boolean, so adding or dropping an argument silently switches overloads.
     */
    public RenderState(boolean depthTest,
                       boolean blend,
                       boolean cullFace,
                       boolean depthWrite,
                       boolean dither,
                       boolean stencilTest,
                       boolean scissorTest,
                       boolean lighting,
                       boolean visible,
                       boolean multisampled,
                       boolean instanced,
                       boolean reinterpret,
                       boolean anisotropy,
                       boolean magFilteringLinear,
                       boolean minFilteringUseMipMap,
                       boolean shadows,
                       boolean fog,
                       boolean wireframe

    ) {

        this.depthTest = depthTest;

        this.blend = blend;
        this.cullFace = cullFace;
        this.depthWrite = depthWrite;

        this.dither = dither;

        this.stencilTest = stencilTest;
        this.scissorTest = scissorTest;

        this.lighting = lighting;
        this.visible = visible;

        this.shadows = shadows;

        this.fog = fog;
        this.wireframe = wireframe;

        this.multisampled = multisampled;
        this.instanced = instanced;

        this.transparent = false;
    }



    /**
     * Same as the previous form but takes transparent from the caller; listener and enabled are
     * again left at null and false.
     */
    public RenderState(boolean depthTest,
                       boolean blend,
                       boolean cullFace,
                       boolean depthWrite,
                       boolean dither,
                       boolean stencilTest,
                       boolean scissorTest,
                       boolean lighting,
                       boolean visible,
                       boolean multisampled,
                       boolean instanced,
                       boolean reinterpret,
                       boolean anisotropy,
                       boolean magFilteringLinear,
                       boolean minFilteringUseMipMap,
                       boolean shadows,
                       boolean fog,
                       boolean wireframe,
                       boolean transparent
    ) {

        this.depthTest = depthTest;

        this.blend = blend;
        this.cullFace = cullFace;
        this.depthWrite = depthWrite;

        this.dither = dither;

        this.stencilTest = stencilTest;
        this.scissorTest = scissorTest;

        this.lighting = lighting;
        this.visible = visible;

        this.shadows = shadows;

        this.fog = fog;
        this.wireframe = wireframe;

        this.multisampled = multisampled;
        this.instanced = instanced;

        this.transparent = transparent;
    }


    /**
     * Booleans are copied by value, so changing a flag on the copy leaves the original untouched,
     * but the ContextListener reference is shared.
     */
    @Override
    public RenderState clone() {
        // Argument order must match the seventeen-argument constructor exactly: all flags are
        // boolean, so a swapped pair would compile and quietly exchange two settings.
        return new RenderState(
                depthTest,
                blend,
                cullFace,
                depthWrite,
                dither,
                stencilTest,
                scissorTest,
                lighting,
                visible,
                multisampled,

                instanced,

                shadows,
                fog,
                wireframe,
                transparent,
                listener,
                enabled
        );
    }

    /**
     * Like every setter below, assigns one field and returns this so calls chain; for example, new
     * RenderState().setDepthTest(true).setBlend(true) yields a state with only those two flags on.
     * The chain mutates in place, so clone first when a shared state must stay unchanged.
     */
    public RenderState setEnabled(boolean x) {
        this.enabled = x;
        return this;
    }

    public RenderState setDepthTest(boolean x) {
        this.depthTest = x;
        return this;
    }

    public RenderState setInstanced(boolean x) {
        this.instanced = x;
        return this;
    }

    public RenderState setBlend(boolean x) {
        this.blend = x;
        return this;
    }

    public RenderState setCullFace(boolean x) {
        this.cullFace = x;
        return this;
    }

    public RenderState setDepthWrite(boolean x) {
        this.depthWrite = x;
        return this;
    }

    public RenderState setDither(boolean x) {
        this.dither = x;
        return this;
    }

    public RenderState setStencilTest(boolean x) {
        this.stencilTest = x;
        return this;
    }

    public RenderState setScissorTest(boolean x) {
        this.scissorTest = x;
        return this;
    }

    public RenderState setLighting(boolean x) {
        this.lighting = x;
        return this;
    }

    public RenderState setVisible(boolean x) {
        this.visible = x;
        return this;
    }

    public RenderState setMultisampled(boolean x) {
        this.multisampled = x;
        return this;
    }

    public RenderState setShadows(boolean x) {
        this.shadows = x;
        return this;
    }

    public RenderState setFog(boolean x) {
        this.fog = x;
        return this;
    }

    public RenderState setWireframe(boolean x) {
        this.wireframe = x;
        return this;
    }

    public RenderState setTransparent(boolean x) {
        this.transparent = x;
        return this;
    }

    /**
     * Accepts null, which just clears the listener.
     */
    public RenderState setListener(ContextListener x) {
        this.listener = x;
        return this;
    }
}
