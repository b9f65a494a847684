package app.path.nurbs;

/**
 * Evaluates a uniform B-spline (a NURBS curve with unit weights) over control points. An open
 * curve is clamped, so it starts at the first point and ends at the last; a closed one wraps its
 * first points around and loops. The degree drops to what the point count allows.
 */
public class NurbsBasis<T extends NurbsBasis.Point<T>> {
    /**
     * A control point the basis can blend: cleared, then weighted points added to it.
     */
    public interface Point<P> {
        void setZero();

        void addScaled(P other, float weight);
    }

    public T[] points;
    public int degree;
    public boolean closed;
    public float[] knots;
    public int count;

    public void setControlPoints(T[] points, int degree, boolean closed) {
        this.points = points;
        this.closed = closed;
        int n = points.length;
        this.degree = Math.max(0, Math.min(degree, n - 1));
        count = closed && n > 1 ? n + this.degree : n;
        knots = new float[count + this.degree + 1];
        for (int i = 0; i < knots.length; i++) {
            if (closed) knots[i] = i;
            else knots[i] = Math.min(Math.max(i - this.degree, 0), count - this.degree);
        }
    }

    /**
     * Writes the curve's point at t (0 to 1) into out.
     */
    public void evaluate(T out, float t) {
        out.setZero();
        if (points == null || points.length == 0) return;
        float start = knots[degree], end = knots[count];
        float u = start + Math.max(0, Math.min(1, t)) * (end - start);
        int span = degree;
        while (span < count - 1 && u >= knots[span + 1]) span++;
        float[] basis = new float[degree + 1];
        basis[0] = 1;
        float[] left = new float[degree + 1], right = new float[degree + 1];
        for (int j = 1; j <= degree; j++) {
            left[j] = u - knots[span + 1 - j];
            right[j] = knots[span + j] - u;
            float saved = 0;
            for (int r = 0; r < j; r++) {
                float temp = basis[r] / (right[r + 1] + left[j - r]);
                basis[r] = saved + right[r + 1] * temp;
                saved = left[j - r] * temp;
            }
            basis[j] = saved;
        }
        for (int j = 0; j <= degree; j++) {
            out.addScaled(points[(span - degree + j) % points.length], basis[j]);
        }
    }
}
