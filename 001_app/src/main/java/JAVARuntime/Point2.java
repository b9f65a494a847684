package JAVARuntime;

/**
 * Script-side integer pair (a grid cell, a width and height in pixels).
 */
public final class Point2 {
    public int x, y;

    public Point2() {
    }

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Point2 set(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }
}
