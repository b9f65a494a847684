package render.gpu;

/** Small helper to cache attribute locations for repeated rendering. */
public class AttribLocations {
    /**
     * Either location is -1 when the shader lacks that attribute.
     */
    public int positionLocation;
    public int texCoordLocation;
    public AttribLocations(int loc0, int loc1) {
        positionLocation=loc0;
        texCoordLocation=loc1;
    }
}
