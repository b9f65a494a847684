package app.scene;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

/**
 * One finger on the screen, as the UI's touch routing sees it. Positions are screen pixels with y
 * growing downwards. A pointer is touchable on the frame it went down, capturing (and active)
 * while it stays down, and released on the frame it was lifted; input.InputHandler drops it at the
 * end of that frame.
 */
public class SceneNode {
    public enum Phase {
        Down, Held, Released
    }

    public final int id;
    public Phase phase = Phase.Down;
    /**
     * The finger moved since the last frame.
     */
    public boolean moved;
    public final Vector2 position = new Vector2();
    public final Vector2 lastPosition = new Vector2();

    public SceneNode(int id, float x, float y) {
        this.id = id;
        position.set(x, y);
        lastPosition.set(x, y);
    }

    /**
     * The finger went down this frame.
     */
    public boolean isTouchable() {
        return phase == Phase.Down;
    }

    /**
     * The finger is on the screen, from the frame it went down until it is lifted.
     */
    public boolean isCapturing() {
        return phase != Phase.Released;
    }

    public boolean isActive() {
        return phase != Phase.Released;
    }

    /**
     * The finger was lifted this frame.
     */
    public boolean isReleased() {
        return phase == Phase.Released;
    }

    public boolean isMarkedForRemoval() {
        return phase == Phase.Released;
    }

    /**
     * A copy of the position.
     */
    public Vector2 getPosition() {
        return getPosition(new Vector2());
    }

    /**
     * Writes the position into out.
     */
    public Vector2 getPosition(Vector2 out) {
        out.set(position.x, position.y);
        return out;
    }

    public Vector2 getLocalPosition(Vector2 out) {
        return getPosition(out);
    }

    public Vector2 transformPoint(Vector2 out) {
        return getPosition(out);
    }

    public Vector2 toLocalPoint(Vector2 out) {
        return getPosition(out);
    }

    /**
     * How far the finger moved since the last frame.
     */
    public Vector2 getDelta() {
        return getDelta(new Vector2());
    }

    public Vector2 getDelta(Vector2 out) {
        out.set(position.x - lastPosition.x, position.y - lastPosition.y);
        return out;
    }

    /**
     * A new position from the touch screen.
     */
    public void moveTo(float x, float y) {
        if (x != position.x || y != position.y) moved = true;
        position.set(x, y);
    }

    /**
     * The frame is over: the movement so far becomes the previous position, and a finger that went
     * down is now held.
     */
    public void endFrame() {
        lastPosition.set(position.x, position.y);
        moved = false;
        if (phase == Phase.Down) phase = Phase.Held;
    }
}
