/*
 * Component, registered with ComponentRegistry when the class loads, that fills the scene with
 * count copies of its GameObject. Copy i sits at (i + 1) times deslocation. update rebuilds all
 * the copies only when dirty is set, which happens on the first update, on a count change or when
 * deslocation no longer matches lastOffset. lock guards count, dirty, clones and lastOffset across
 * threads.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Modifiers;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.scene2.GameObjectHierarchy;

import inspector.Inspectable;

import registry.ComponentDescriptor;

import registry.ComponentRegistry;

public class Array extends Component {

    public static final String NAME = "Array";
    public static final Class TYPE = Array.class;

    static {
        // The static block runs once, when the class is initialized, so the descriptor is
        // registered only once.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return TYPE;
            }

            @Override
            public String getName() {
                return NAME;
            }
        });
    }

    /**
     * dirty is only written under lock. compareAndSet in update consumes it once per rebuild.
     */
    public final transient AtomicBoolean dirty = new AtomicBoolean();
    /**
     * Stays false until the first rebuild, so the first update with an object always builds
     * copies.
     */
    public boolean initialized = false;
    public final transient Object lock = new Object();
    public final transient List<GameObject> clones = new ArrayList<>();
    /**
     * deslocation has no setter here, so update spots a change by comparing it with this copy
     * taken at the last rebuild.
     */
    public final Vector3 lastOffset = new Vector3();
    @Inspectable
    private int count = 10;
    @Inspectable
    private Vector3 deslocation = new Vector3(0, 0, 1);

    public Array() {
        super(NAME);
    }

    /**
     * Java monitors are reentrant, so update can call this while already holding lock.
     */
    public final void clearClones() {
        synchronized (lock) {
            // Destroys each copy before the list is emptied, so copies leave the scene and not
            // just this list.
            for (int i = 0; i < clones.size(); i++)
                clones.get(i).destroy();
            clones.clear();
        }
    }

    public int getCount() {
        return count;
    }

    public final void markDirty() {
        synchronized (lock) {
            dirty.set(true);
        }
    }

    @Override
    public void onDestroy() {
        // The copies are removed first so they don't outlive the modifier.
        clearClones();
        super.onDestroy();
    }

    public void setCount(int count) {
        synchronized (lock) {
            // Setting the same count does not mark the array dirty, so it causes no rebuild.
            boolean changed = this.count != count;
            this.count = count;
            if (changed)
                markDirty();
        }
    }

    @Override
    public void update(GameObject object, boolean isEditor) {
        super.update(object, isEditor);
        if (object == null)
            return;

        synchronized (lock) {
            if (!initialized)
                markDirty();
            // Sets dirty when the offset has changed since the last rebuild, so the copies follow
            // the new offset.
            if (!lastOffset.isEqualTo(deslocation))
                markDirty();

            if (!dirty.compareAndSet(true, false))
                return;
            // The offset used for this rebuild is recorded before building, so the next update
            // compares against it.
            lastOffset.set(deslocation);
            initialized = true;
            clearClones();

            // With count 3 and deslocation (0,0,1), the copies get offsets (0,0,1), (0,0,2) and
            // (0,0,3). A count of 0 or less leaves no copies.
            for (int i = 0; i < count; i++) {
                // object.clone copies this Array as well, and the loop below strips that copy.
                GameObject clone = object.clone();
                // clones must not carry this modifier again
                for (int cIx = 0; cIx < clone.getComponentCount(); cIx++) {
                    Component c = clone.getComponent(cIx);
                    // Matched by place (a clone keeps its source's component order), so only this
                    // modifier's copy is removed.
                    if (c instanceof Array && object.getComponent(cIx) == this)
                        clone.removeComponent(c);
                }
                clones.add(clone);
                // A child object has its copies shifted from their copied transform and placed
                // under the same parent, as siblings.
                if (object.getParent() != null) {
                    Vector3 position = deslocation.scale(i + 1);
                    clone.transform.translate(position);
                    GameObjectHierarchy.setParent(clone, object.getParent(), false);
                } else {
                    Vector3 position = deslocation.scale(i + 1);
                    clone.transform.setPosition(position);
                    clone.transform.setScale(1);
                    clone.transform.resetRotation();
                }
            }
            // Children of object only once all are made, so no clone copies an earlier one.
            if (object.getParent() == null)
                for (GameObject clone : clones) GameObjectHierarchy.setParent(clone, object, false);
        }
    }

    @Override
    public Component clone() {
        // Only count and deslocation are copied. The new Array starts uninitialized with no
        // copies, so it builds its own on its first update.
        Array a = new Array();
        a.count = count;
        a.deslocation = Vector3.copyOf(this.deslocation);
        return a;
    }

    @Override
    public String getTypeName() {
        return NAME;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.Array;
    }
}
