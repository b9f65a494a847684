/*
 * Ground kinds used for footstep matching; the emitter picks WATER whenever the player is on
 * water.
 */
package JAVARuntime;

public enum FPSoundMaterialType {
    CONCRETE, WOOD, GRASS, WATER
}
