package app.objectmatch;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

/**
 * A plain mutable pair. The no-argument constructor leaves gameObject null and index 0 until they
 * are assigned.
 */
public class GameObjectSlot {
    public GameObject gameObject;
    public int index;

    /**
     * Constructs an empty holder.
     * <p>
     * This no-argument constructor initializes the fields
     * to default values. Use this constructor when the
     * values will be assigned later.
     */
    public GameObjectSlot() {}

    /**
     * Constructs a holder with the given game object and index.
     *
     * @param gameObject the {@link GameObject} reference
     * @param index      the associated index for the game object
     */
    public GameObjectSlot(GameObject gameObject, int index) {
        this.gameObject = gameObject;
        this.index = index;
    }
}
