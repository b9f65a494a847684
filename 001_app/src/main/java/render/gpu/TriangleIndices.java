/*
 * Holds the three vertex indices of one triangle as mutable fields; set assigns all three at once,
 * while each getter and setter touches one, with no range or duplicate checks.
 */
package render.gpu;

/**
 * Mutable struct for a single triangle’s vertex indices.
 */
public class TriangleIndices {
    public int first;
    public int second;
    public int third;

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public int getFirst() {
        return first;
    }

    public void set(int a, int b, int c) {
        first = a; second = b; third = c;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public void setFirst(int first) {
        this.first = first;
    }
}
