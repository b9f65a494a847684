/*
 * Player state for step emitters: a water flag and the registration of water-trigger components.
 */
package JAVARuntime;

public interface IFPPlayer {

    boolean isOnWater ();

    void addWaterTrigger (Component c);
    void removeWaterTrigger (Component c);

}
