/*
 * A set of materials judged equivalent: material is the group's head, otherMaterials holds the
 * rest and starts empty.
 */
package app.scene;

import com.evnerio.granny7.Engines.Engine.Material.Material;

import java.util.LinkedList;
import java.util.List;

public class MaterialGroup {
    public com.evnerio.granny7.Engines.Engine.Material.Material material;
    public List<Material> otherMaterials;
    public MaterialGroup(Material m){
        material = m;
        otherMaterials = new LinkedList<>();
    }
}
