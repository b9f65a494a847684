package app.geometry;

/**
 * The three vertex indices of one mesh triangle.
 */
public class Triangle {
    public int a, b, c;

    public Triangle(int a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
