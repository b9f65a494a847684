/*
 * Callbacks from Npc: a per-frame speed override, look, damage and a one-shot destroy.
 */
package JAVARuntime;

public interface NpcEvent {
	
	public float setSpeed(float speedConstructor);
	public void onLook(SpatialObject g);
	public void onDamage(float damage);
	public void onDestroy();

}
