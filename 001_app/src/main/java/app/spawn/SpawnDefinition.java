/*
 * Describes one spawn: name, prefab, tag, kind (OBJ or PREFAB), an optional offset and an active
 * flag. Each constructor sets a different subset, so the fields it skips stay null and active
 * stays false. allKinds builds a new array on every call.
 */
package app.spawn;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

public class SpawnDefinition {
    public static enum SpawnKind {
        OBJ,PREFAB;
        public static SpawnKind[] allKinds(){
            return new SpawnKind[]{OBJ,PREFAB};
        }
    }

    public String name;

    public String prefab;

    public String tag;

    public SpawnDefinition(String name, String prefab, String tag, SpawnKind kind){
        this.name = name;
        this.prefab = prefab;
        this.tag = tag;
        this.kind = kind;
    }



    public SpawnKind kind;
    public Vector3 offset;
    public boolean active = false;
    public SpawnDefinition(String name, String prefab, SpawnKind kind) {
        this.name = name;
        this.prefab = prefab;
        this.kind = kind;
    }
    public SpawnDefinition(String name, String prefab, SpawnKind kind, Vector3 offset) {
        this.name = name;
        this.prefab = prefab;
        this.kind = kind;
        this.offset = offset;
    }

}
