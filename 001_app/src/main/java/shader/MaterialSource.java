/*
 * Supplies a Material on request through its single getter method.
 */
package shader;

import com.evnerio.granny7.Engines.Engine.Material.Material;

public interface MaterialSource {

    Material getMaterial();
}
