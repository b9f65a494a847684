/*
 * Plays footstep sounds for a walking player. Each onWalk call advances a timer at a rate that
 * depends on speed, and when the timer reaches stepDelay it chooses a registered dictionary by
 * ground material. It then instantiates playerObject and sets the clip, pitch and volume on that
 * instance's SoundPlayer. The material is WATER while the player reports water; otherwise it is
 * the FPSoundMaterial type on the object under the lowest contact point.
 */
package JAVARuntime;

import java.util.ArrayList;
import java.util.List;

public class FPStepsEmitter extends Component implements IFPStepsEmitter {

    //Exposed fields
    @Order (idx = 1) public ObjectFile playerObject;
    @Order(idx = 3) public float stepDelay = 0.5f;
    @Order(idx = 4) public float baseFrequency = 0.5f;
    @Order(idx = 4) public float frequencyMultiplier = 0.2f;
    @Order(idx = 5) public float basePitch = 0.9f;
    @Order(idx = 6) public float pitchMultiplier = 0.05f;
    @Order(idx = 7) public float baseVolume = 0.6f;
    @Order(idx = 8) public float volumeMultiplier = 0.1f;

    //Internal fields
    private List<IFPSoundDic> sounds = new ArrayList<IFPSoundDic>();
    private float timer = 0f;

    @Override
    public String getComponentMenu()
    { return "AFPP"; }

    @Override
    public void onWalk(float speed, PhysicsEntity groundDetect, IFPPlayer controller)
    {
        // At speed 5 with defaults the rate factor is 0.5 + 0.2 * 5 = 1.5, three times the
        // standing rate of 0.5, so steps come three times as often.
        timer += Math.bySecond () * (baseFrequency + frequencyMultiplier * speed);

        if (timer >= stepDelay)
        {
            timer = 0;

            IFPSoundDic dictionary = null;
            FPSoundMaterialType bestMaterial = null;

            //Get material from water
            if (!controller.isOnWater())
                //Get material from ground
                bestMaterial = determineGroundType (groundDetect);
            else
                bestMaterial = FPSoundMaterialType.WATER;

            //Find the material in the sound dictionaries
            if (bestMaterial != null)
            {
                // The first registered dictionary with a matching type wins; with no match,
                // dictionary stays null and this step plays no sound.
                for (int i = 0; i < sounds.size (); i++)
                {
                    IFPSoundDic s = sounds.get (i);
                    if (s.getType() == bestMaterial)
                    {
                        dictionary = s;
                        break;
                    }
                }
            }
            else
            {
                //Pick first dictionary if no material was determined
                if (!sounds.isEmpty ())
                    dictionary = sounds.get (0);
            }

            //Spawn the instance and add the corresponding sound clip
            if (dictionary != null)
            {
                SoundFile play = dictionary.soundAt (Random.range (0, dictionary.soundCount () - 1));

                SpatialObject sound = myObject.instantiate (playerObject);
                SoundPlayer player = (SoundPlayer) sound.findComponent (SoundPlayer.class);

                player.setSoundFile (play);
                // Speed 4 with defaults gives pitch 0.9 + 0.05 * 4 = 1.1 and volume (0.6 + 0.1 *
                // 4) * 0.5 = 0.5, where the last factor is the dictionary's volume.
                player.setPitch (basePitch + pitchMultiplier * speed);

                float volume = baseVolume + volumeMultiplier * speed;
                float matVolume = dictionary.getSoundVolume ();
                player.setVolume (matVolume * volume);
            }
        }
    }

    /**
     * Returns null when there are no collisions or the lowest object has no FPSoundMaterial, and
     * onWalk then falls back to the first registered dictionary.
     */
    private FPSoundMaterialType determineGroundType (PhysicsEntity e)
    {
        SpatialObject lastObject = null;
        Vector3 lastPoint = null;

        FPSoundMaterialType mat = null;

        Console.log ("FPStepsEmitter cc:" + e.getCollisionsCount ());

        //Find the object at the lowest contact point among all collisions
        for (int c = 0; c < e.getCollisionsCount (); ++c)
        {
            // The collision's own point and each of its contacts all compete for the lowest Y;
            // strict greater-than keeps the earlier point on ties.
            Collision collision = e.getCollisionAt (c);

            //Get the info from the collision itself
            if (lastPoint == null || lastPoint.getY () > collision.getContactPoint ().getY ())
            {
                lastPoint = collision.getContactPoint ();
                lastObject = collision.getCollider ().getObject ();
            }

            //Get info for all contact points of the collision
            for (int i = 0; i < collision.contactCount (); i++)
            {
                Collision.Contact contact = collision.contactAt (i);

                if (lastPoint == null || lastPoint.getY () > contact.getContactPoint ().getY ())
                {
                    lastPoint = contact.getContactPoint ();
                    lastObject = contact.getCollider ().getObject ();
                }
            }
        }

        if (lastObject != null)
        {
            FPSoundMaterial mats = (FPSoundMaterial) lastObject.findComponent (FPSoundMaterial.class);
            if (mats != null)
                mat = mats.type;
        }

        return mat;
    }

    /**
     * Sets the timer to the threshold so the next onWalk plays a step at once, provided the amount
     * it adds is not negative.
     */
    @Override
    public void prepareImmediate()
    { timer = stepDelay; }

    @Override
    public void addSoundDic(IFPSoundDic dic)
    { sounds.add (dic); }

}
