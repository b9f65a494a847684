/*
 * Tracks one object's collisions across physics steps and turns them into exit and stale events.
 * During a step, addCollision records each contact and marks it processed, and getCollisionWith
 * marks an existing entry processed too. updateCollisions then drops as stale every listed entry
 * not marked since the previous update, collects new entries that are no longer active as exited,
 * clears the per-step marks and rebuilds the by-object lookup from what remains.
 * dispatchCollisionEvents only reads the lists that the last updateCollisions filled, so it must
 * run after it.
 */
package app.physics3;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class CollisionManager
{
    public final List<CollisionInfo> collisions = new ArrayList<>();
    public final Set<CollisionInfo> activeCollisions = new HashSet<>();
    public final Map<GameObject, CollisionInfo> collisionsByObject = new HashMap<>();
    public final Set<CollisionInfo> processedCollisions = new HashSet<>();
    public final List<CollisionInfo> newCollisions = new ArrayList<>();
    public final List<CollisionInfo> exitedCollisions = new ArrayList<>();
    public final List<CollisionInfo> staleCollisions = new ArrayList<>();

    /**
     * Both the collision and its other object must be non-null; a later collision with the same
     * other replaces the map entry, while the list keeps every added entry.
     */
    public void addCollision(CollisionInfo col)
    {
        Objects.requireNonNull(col, "Collision can't be null");
        Objects.requireNonNull(col.other, "Collision other object can't be null");

        collisionsByObject.put(col.other, col);
        collisions.add(col);

        activeCollisions.add(col);
        // Only the first add of an entry per update puts it in newCollisions; repeat adds keep it
        // active but don't queue it again.
        if (!processedCollisions.contains(col))
        {
            processedCollisions.add(col);
            newCollisions.add(col);
        }
    }

    public boolean hasCollisionWithTag(String tag)
    {
        if (!collisions.isEmpty())
        {
            for (int i = 0; i < collisions.size(); i++)
            {
                CollisionInfo c = collisions.get(i);
                // Entries with no other object, or whose other object is destroyed, never match
                // the tag.
                if (c != null && c.other != null && !c.other.isDestroyed() && c.other.hasTag(tag))
                    return true;
            }
        }
        return false;
    }

    public CollisionInfo getCollision(int index)
    {
        return collisions.get(index);
    }

    public int getCollisionCount()
    {
        return collisions.size();
    }

    public CollisionInfo getCollisionWith(GameObject other)
    {
        // Looking an entry up counts as touching it, so it survives the next updateCollisions
        // instead of turning stale.
        CollisionInfo col = collisionsByObject.get(other);
        if (col != null && !processedCollisions.contains(col))
        {
            processedCollisions.add(col);
            newCollisions.add(col);
        }
        return col;
    }

    public boolean hasCollisions()
    {
        return !collisions.isEmpty();
    }

    public void dispatchCollisionEvents(GameObject gameObject)
    {
        for (int i = 0; i < exitedCollisions.size(); i++)
            gameObject.onCollisionExit(exitedCollisions.get(i));

        for (int i = 0; i < staleCollisions.size(); i++)
            gameObject.onCollisionStale(staleCollisions.get(i));
    }

    public void updateCollisions(GameObject gameObject)
    {
        staleCollisions.clear();
        exitedCollisions.clear();

        // 1. Process stales (collisions that no longer exist)
        for (int i = 0; i < collisions.size(); i++)
        {
            final CollisionInfo c = collisions.get(i);
            // An entry neither added nor looked up since the previous update is stale; removeAll
            // then drops every equal occurrence from the list.
            if (!processedCollisions.contains(c))
            {
                staleCollisions.add(c);
                activeCollisions.remove(c);
            }
        }
        collisions.removeAll(staleCollisions);

        // 2. Collect newly processed collisions that are not active
        for (int i = 0; i < newCollisions.size(); i++)
        {
            final CollisionInfo c = newCollisions.get(i);
            if (!activeCollisions.contains(c))
            {
                exitedCollisions.add(c);
            }
        }

        // After this clear, each surviving entry must be added or looked up again before the next
        // update, or it becomes stale.
        processedCollisions.clear();
        newCollisions.clear();

        collisionsByObject.clear();
        // Rebuilt from the surviving list; if two entries share the same other object, the later
        // one in the list wins.
        for (int i = 0; i < collisions.size(); i++)
        {
            final CollisionInfo c = collisions.get(i);
            collisionsByObject.put(c.other, c);
        }
    }
}
