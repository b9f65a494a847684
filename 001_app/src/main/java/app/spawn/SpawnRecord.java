/*
 * Pairs a spawned main object with its parent, with or without an index, or holds only a
 * definition. hasIndex records whether an index was given; without one, index stays 0. release
 * destroys whichever objects are present and nulls every reference, so a second call destroys
 * nothing.
 */
package app.spawn;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class SpawnRecord {
    public SpawnRecord(GameObject main, GameObject parent, int index ){
        this.first = main;
        this.second = parent;
        this.index = index;
        this.hasIndex = true;
    }

    public SpawnRecord(
            GameObject main,
            GameObject parent
    ){
        this.first = main;
        this.second = parent;
        this.hasIndex = false;
    }
    public SpawnRecord(SpawnDefinition def){
        this.definition = def;
    }

    public void release() {
        if (first != null) {
            first.destroy();
        }
        first = null;
        if(second != null) {
            second.destroy();
        }
        second = null;
        definition = null;
    }

    public GameObject first, second;
    public SpawnDefinition definition;
    public boolean hasIndex;
    public boolean flagged;
    public int index;
}
