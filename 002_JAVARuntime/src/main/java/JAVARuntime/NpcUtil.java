/*
 * Makes an object an NPC. It adds a Characterbody when the physics has no entity and an Npc when
 * none is present, so repeated calls add nothing more.
 */
package JAVARuntime;

public class NpcUtil {

	public static void defineNpc(SpatialObject o) {

		Characterbody cb = (Characterbody) o.getPhysics().getPhysicsEntity();
		if (cb == null) {
			cb = new Characterbody();
			o.getPhysics().setPhysicsEntity(cb);
		}

		if ( o.findComponent(Npc.class) == null) {
			o.addComponent(new Npc());
		}
	}
}
