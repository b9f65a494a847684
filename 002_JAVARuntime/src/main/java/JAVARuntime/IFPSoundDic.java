/*
 * Read-only footstep sound set that an emitter selects by type and samples by index.
 */
package JAVARuntime;

public interface IFPSoundDic {

    int soundCount ();

    FPSoundMaterialType getType ();
    SoundFile soundAt (int idx);
    float getSoundVolume ();

}
