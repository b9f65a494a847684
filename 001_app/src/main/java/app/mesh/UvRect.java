package app.mesh;

public class UvRect {

    public float offsetX, offsetY;
    public float scaleX, scaleY;

    /**
     * Example: atlas 256, cell 32, margin 2 gives scale 0.125 and offset 0.1328125.
     */
    public UvRect(float atlasW, float atlasH, float cellW, float cellH, float marginX, float marginY) {
        // normalized cell size
        scaleX = cellW / atlasW;
        scaleY = cellH / atlasH;

        // normalized cell size plus normalized margin
        offsetX = scaleX + marginX / atlasW;
        offsetY = scaleY + marginY / atlasH;
    }


}
