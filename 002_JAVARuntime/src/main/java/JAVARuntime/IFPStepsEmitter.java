/*
 * Emitter contract: per-walk updates, an immediate-step reset and dictionary registration.
 */
package JAVARuntime;

public interface IFPStepsEmitter {

    void onWalk (float speed, PhysicsEntity e, IFPPlayer player);
    void prepareImmediate ();
    void addSoundDic (IFPSoundDic dic);

}
