package render.gpu;

/**
 * What binding a skinned draw did: whether skinning is on, the joint weight and joint index
 * attribute locations it enabled (-1 when not enabled, so they can be disabled after the draw),
 * and the texture unit the draw's next bind uses.
 */
public class DrawBatch {
    public final boolean skinned;
    public final int weightAttribute;
    public final int jointAttribute;
    public final int textureUnit;

    public DrawBatch(boolean skinned, int weightAttribute, int jointAttribute, int textureUnit) {
        this.skinned = skinned;
        this.weightAttribute = weightAttribute;
        this.jointAttribute = jointAttribute;
        this.textureUnit = textureUnit;
    }
}
