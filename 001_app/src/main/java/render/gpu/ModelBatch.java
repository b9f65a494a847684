package render.gpu;

/**
 * The skinning attributes a static draw left enabled, so they can be disabled after it; -1 marks
 * one that is not enabled. A batch made with skinning off enables none of them.
 */
public class ModelBatch {
    public final boolean skinned;
    public final int weightAttribute;
    public final int boneAttribute;
    public final int jointAttribute;

    public ModelBatch(boolean skinned) {
        this.skinned = skinned;
        this.weightAttribute = -1;
        this.boneAttribute = -1;
        this.jointAttribute = -1;
    }
}
