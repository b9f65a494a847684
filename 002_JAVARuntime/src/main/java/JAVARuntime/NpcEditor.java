/*
 * Editor menu entry that turns a clicked object into an NPC, running the change on the engine
 * thread.
 */
package JAVARuntime;

public class NpcEditor extends ObjectsPanelMenu {

	public NpcEditor(){
		super("Npc/NpcObiject");
	}

	@Override
	public void onClick(final SpatialObject o){


		Thread.runOnEngine(new Runnable()           {
			@Override
			public void run() {
				NpcUtil.defineNpc(o);
			}
		});

	}
}
