/*
 * Supplies footstep sounds for one ground material: a list of clips, a material type and a volume
 * factor, which a steps emitter reads through the IFPSoundDic methods. On start it searches its
 * own object and then each parent in turn for the first component implementing IFPStepsEmitter and
 * registers itself there. It then builds a child holder object named after the type, with one
 * static SoundPlayer at volume 0 for each clip.
 */
package JAVARuntime;

import java.util.ArrayList;
import java.util.List;

public class FPSoundMaterialDictionary extends Component implements IFPSoundDic {

    @Order (idx = 1) public FPSoundMaterialType type = FPSoundMaterialType.CONCRETE;
    @Order (idx = 2) public float volume = 0.5f;
    @Order (idx = 2) public List<SoundFile> sounds = new ArrayList<SoundFile> ();

    @Override
    public String getComponentMenu ()
    { return "AFPP"; }

    @Override
    public int soundCount ()
    { return sounds.size (); }

    @Override
    public FPSoundMaterialType getType ()
    { return type; }

    @Override
    public SoundFile soundAt (int idx)
    { return sounds.get (idx); }

    @Override
    public float getSoundVolume ()
    { return volume; }

    @Override
    public void start ()
    {
        findEmitterInObject (myObject);

        SpatialObject cache = new SpatialObject (type.toString () + " cache");
        cache.setParent (myObject);

        for (int i = 0; i < sounds.size (); i++)
        {
            SoundFile s = sounds.get (i);
            SpatialObject o = new SpatialObject ("[" + i + "]");
            SoundPlayer p = new SoundPlayer ();
            o.addComponent (p);
            p.setSoundFile (s);
            p.setVolume (0);
            o.setParent (cache);
            o.setStatic (true);
        }
    }

    // Registers this dictionary with the nearest steps emitter up the hierarchy
    void findEmitterInObject (SpatialObject o)
    {
        for (int i = 0; i < o.componentCount (); i++)
        {
            Component c = o.getComponentsAt (i);
            if (c instanceof IFPStepsEmitter)
            {
                ((IFPStepsEmitter) c).addSoundDic (this);
                return;
            }
        }
        // The search stops at the first object that holds an emitter. If no ancestor has one, the
        // dictionary is never registered and the emitter never selects it.
        if (o.getParent () != null)
            findEmitterInObject (o.getParent ());
    }

}
