package com.evnerio.granny7.Engines.Engine.Curve;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import inspector.Inspectable;

/**
 * A curve over 0..1 given by points (x, y), both normalized to 0..1. evaluate interpolates
 * linearly between the points ordered by x; before the first point and after the last the end
 * values hold. With no points the curve is the identity, y = x.
 */
public class Curve implements Serializable {
    @Inspectable
    public List<Vector2> points = new ArrayList<>();

    public int getPointCount() {
        return points.size();
    }

    public Vector2 getPoint(int index) {
        return points.get(index);
    }

    public void addPoint(float x, float y) {
        points.add(new Vector2(x, y));
    }

    public void clearPoints() {
        points.clear();
    }

    /**
     * Orders the points by x; call after editing them.
     */
    public void rebuild() {
        points.sort((a, b) -> Float.compare(a.x, b.x));
    }

    public float evaluate(float x) {
        int n = points.size();
        if (n == 0) return x;
        Vector2 first = points.get(0);
        if (x <= first.x) return first.y;
        for (int i = 1; i < n; i++) {
            Vector2 b = points.get(i);
            if (x <= b.x) {
                Vector2 a = points.get(i - 1);
                float span = b.x - a.x;
                if (span <= 0) return b.y;
                return a.y + (b.y - a.y) * ((x - a.x) / span);
            }
        }
        return points.get(n - 1).y;
    }
}
