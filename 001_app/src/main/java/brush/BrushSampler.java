package brush;

/**
 * The shape of an editor brush: its strength at a point of the brush square, with u and v in
 * 0..1 across the square. Terrain brushes scale their edit by it and skip points where it is 0.
 */
public interface BrushSampler {
    float sample(float u, float v);
}
