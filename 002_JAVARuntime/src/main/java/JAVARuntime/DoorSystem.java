/*
 * Swings a door hinge toward DoorPos[1] or back to StartEndPos. DoorPos[0] holds the current Y
 * rotation and DoorPos[2] the lerp factor, and a camera ray decides whether the door is targeted.
 */
package JAVARuntime;

public class DoorSystem extends Component
{
    public float[] DoorPos = new float[3];
    public SpatialObject JointSpin, Camera;
    
    public SpatialObject Pintu; 

    public String KeyDoor; 
    public float Distance, StartEndPos;
    int PosCount = 0;

    private Laser laser = new Laser();
    private Vector3 Direction, Origin;
    private LaserHit lh;

    public void start()
    {

    }

    public void repeat()
    {
        Origin = Camera.getTransform().getGlobalPosition();
        Direction = Camera.getTransform().forward();
        lh = laser.trace(Origin, Direction, Distance);

        if(Input.getKey(KeyDoor).isDown())
        {
            if(lh.getObject() == Pintu)
            {
                // Counts every frame the key is held while aimed at Pintu, so holding for more
                // than one frame gives a count above one.
                PosCount++;
            }
        }
        else
        {
            if(PosCount == 1)
            {
                DoorPos[0] = Math.lerp(DoorPos[0], DoorPos[1], DoorPos[2]);
                JointSpin.getTransform().getRotation().setY(DoorPos[0]);
            }
            else if(PosCount > 1)
            {
                // On release a count above one is cleared, so from the next frame the door heads
                // back to StartEndPos.
                PosCount = 0;
            }
            else if(PosCount == 0)
            {
                DoorPos[0] = Math.lerp(DoorPos[0], StartEndPos, DoorPos[2]);
                JointSpin.getTransform().getRotation().setY(DoorPos[0]);
            }
        }
    }
}
