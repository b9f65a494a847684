package render.gpu;

/**
 * The vertex attribute locations a draw enabled, so they can be disabled again after it; -1
 * marks an attribute the shader does not have.
 */
public class BatchState {
    public final int positionAttribute;
    public final int texCoordAttribute;
    public final int tangentAttribute;
    public final int colorAttribute;
    public final int boneAttribute;
    public final int normalAttribute;

    public BatchState(int positionAttribute, int texCoordAttribute, int tangentAttribute, int colorAttribute,
                      int boneAttribute, int normalAttribute) {
        this.positionAttribute = positionAttribute;
        this.texCoordAttribute = texCoordAttribute;
        this.tangentAttribute = tangentAttribute;
        this.colorAttribute = colorAttribute;
        this.boneAttribute = boneAttribute;
        this.normalAttribute = normalAttribute;
    }
}
