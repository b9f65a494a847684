package JAVARuntime;

import java.util.HashSet;
import java.util.Set;

///<summary>
///<h1>FPPlayerRB - First Person Player with Rigidbody movement</h1>
/// Handles movement over rigidbody with camera under AFPPCamera.
/// Uses IFPController, IFPStepsEmitter and IFPPlayer.
///</summary>
public class FPPlayerRB extends Component implements IFPPlayer

{
    ///<summary> Walking speed in the horizontal axes </summary>
    @Order(idx = -8) public float walkSpeed = 2f;

    ///<summary> Running speed in the horizontal axes </summary>
    @Order(idx = -7) public float runSpeed = 4f;

    ///<summary> Transition/acceleration speed from zero to target </summary>
    @Order(idx = -6) public float moveLerpSpeed = 2f;

    ///<summary> Speed applied when jumping </summary>
    @Order(idx = -5) public float jumpSpeed = 5f;

    ///<summary> How much horizontal input the player has </summary>
    @Order(idx = -4) public float horizontalSensitivity = 10f;

    ///<summary> How much vertical input the player has </summary>
    @Order(idx = -3) public float verticalSensitivity = 6f;

    ///<summary> Minimal angle that the camera can look up </summary>
    @Order(idx = -2) public float cameraMinAngle = -89f;

    ///<summary> Maximal angle that the camera can look down </summary>
    @Order(idx = -1) public float cameraMaxAngle = 89f;

    ///<summary> Values applied to the rigidbody in some states of movement. </summary>
    @Order(idx = 10) public Value friction = new Value(1f, 0f);

    ///<summary> Camera component rotated by this player </summary>
    private AFPPCamera ac;

    ///<summary> Grabs the rigidbody from this object to handle movement </summary>
    private Rigidbody rb;

    ///<summary> Where future grounded objects must be for this object to be stated as grounded </summary>
    @Order(idx = 1) public SpatialObject foot; 

    ///<summary> Global position of the foot </summary>
    private Vector3 footGP;

    ///<summary> Global scale of the foot </summary>
    private Vector3 footScale;

    ///<summary> Controller that translates the input from keyboard to axes for this object to handle </summary>
    private IFPController ct;

    ///<summary> Emitter controller for the steps made while walking </summary>
    private IFPStepsEmitter se;

    ///<summary> StandUp component that applies the horizontal rotation </summary>
    private StandUp su;

    ///<summary> Tells if this player is demanding a walk or walking at this frame </summary>
    private boolean walking;
    
    ///<summary> Last interpolated walk speed </summary>
    private float appliedSpeed = 0f;

    ///<summary> Preallocated Zero vector </summary>
    private Vector2 zero = new Vector2();

    ///<summary> Tells if this component is in contact with ground </summary>
    private boolean grounded = false;

    ///<summary> Tells if this component jumped within the last few frames </summary>
    private boolean jumped = false;

    ///<summary> Frames left before another jump is allowed </summary>
    private int jumpedDelayFrames = 0;

    ///<summary> Preallocated Vector for walk speed </summary>
    private Vector2 walkVector = new Vector2();

    ///<summary> Water Triggers in contact with player </summary>
    private Set<Component> waterTriggers = new HashSet<>();

    public String getComponentMenu()
    {
        return "AFPP";
    }

    public void start()
    {
    }

    /**
     * Order matters: controller, rigidbody and StandUp must exist before movement, and checkGround
     * must run before move reads grounded.
     */
    public void repeat()
    {
        getCT();
        if(ct == null)
        {
            Console.log("AFPP Needs a IFPController component...");
            return;
        }

        getRB();
        getSU();
        if(su == null)
        {
            // Adds the missing StandUp and skips this frame; the next frame finds it.
            myObject.addComponent(new StandUp());
            return;
        }

        // checkGround reads footGP and footScale stored by the previous move, so grounding uses
        // last frame's foot box (the current one before the first move).
        checkGround();
        move();
        rotate();
        emitSteps();
    }

    /**
     * Runs after the physics step, so overlap correction sees the new collisions.
     */
    public void posPhysics()
    {
        if(rb == null) return;
        handleCollisions();
    }

    private void checkGround()
    {
        // Grounded only if the main point or any contact point of a collision lies in the foot
        // box.
        grounded = false;
        if(footGP == null)
        {
            footGP = foot.getGlobalPosition();
            footScale = foot.getGlobalScale();
        }
        loop:
        for(int i = 0; i < rb.getCollisionsCount(); i++)
        {
            Collision collision = rb.getCollisionAt(i);
            // Checks if the contact point is in the foot
            if(isContactInFoot(collision.getContactPoint()))
            {
                grounded = true;
                break;
            }
            
            // Checks if any of the contacts is in the foot
            for (int k = 0; k < collision.contactCount(); k++) 
            {
                Collision.Contact contact = collision.contactAt(k);
                if(isContactInFoot(contact.getContactPoint()))
                {
                    grounded = true;
                    break loop;
                }
            }
        }
    }

    /**
     * Horizontal velocity comes from input; vertical velocity is kept so gravity and falls
     * continue.
     */
    private void move()
    {
        footGP = foot.getGlobalPosition();
        footScale = foot.getGlobalScale();

        Vector2 walkDir = ct.getWalkDir();
        if(walkDir == null) walkDir = zero;

        float targetSpeed = ct.wantRun() ? runSpeed : walkSpeed;
        appliedSpeed = Math.lerpInSeconds(appliedSpeed, targetSpeed, moveLerpSpeed);

        Vector3 forward = myObject.forward();
        forward.mulEqual(walkDir.getY() * appliedSpeed);

        Vector3 right = myObject.right();
        right.mulEqual(walkDir.getX() * -appliedSpeed);

        // Read before newVel is built so the vertical part survives handleMovement.
        float velY = rb.getVelocity().getY();
        Vector3 newVel = forward.sum(right);
        handleMovement(newVel);
        newVel.setY(velY);
        // walkVector is the horizontal velocity after handleMovement, X and Z.
        walkVector.setX(newVel.getX());
        walkVector.setY(newVel.getZ());

        // Unlike the friction choice below, walking follows the resulting velocity, not raw input.
        walking = walkVector.sqrLength() > 0;

        // After a jump, frames N+1 and N+2 are blocked; jumping is allowed again on N+3.
        if(jumped)
        {
            jumpedDelayFrames--;
            if(jumpedDelayFrames <= 0)
            {
                jumped = false;
            }
        }

        if(grounded && !jumped && ct.wantJump())
        {
            // Jump speed is added on top of the current vertical velocity.
            newVel.setY(newVel.getY() + jumpSpeed);
            jumped = true;
            jumpedDelayFrames = 3;
            if(se != null) se.prepareImmediate();
        }

        rb.setVelocity(newVel);

        // Friction follows raw input; the field default (1, 0) gives 0 while walking and 1 when
        // idle.
        if(walkDir.sqrLength() > 0)
        rb.setFriction(friction.onWalking);
        else rb.setFriction(friction.onIdle);
    }

    private void emitSteps()
    {
        if(walking)
        {
            getSE();
            if(se != null && grounded)
            {
                // Step length here is the horizontal speed.
                se.onWalk(walkVector.length(), rb, this);
            }
        }
    }

    private void rotate()
    {
        Vector2 slideAxis = ct.getSlideAxis();
        if(slideAxis == null) slideAxis = zero;

        // Yaw goes through StandUp rather than the transform.
        su.rotateInSeconds(-slideAxis.getX() * horizontalSensitivity * 360f * 0.0041f);

        getAC();
        if(ac == null) Console.log("AFPPCamera was not found...");

        else {
            ac.minAngle = cameraMinAngle;
            ac.maxAngle = cameraMaxAngle;
            ac.currentAngle += -slideAxis.getY() * verticalSensitivity * 90f * 0.0008f;
            ac.set();
        }
    }

    private void handleMovement(Vector3 newVel)
    {
        // ForceField and AreaTrigger contacts do not affect movement.
        for(int i = 0; i < rb.getCollisionsCount(); i++)
        {
            Collision collision = rb.getCollisionAt(i);
            if(collision.getOtherPhysics() instanceof ForceField || collision.getOtherPhysics() instanceof AreaTrigger) continue;
            pushBack(newVel, collision.getNormal(), collision.getDistance(), collision.getContactPoint());
            for(int k = 0; k < collision.contactCount(); k++)
            {
                Collision.Contact contact = collision.contactAt(k);
                pushBack(newVel, contact.getNormal(), contact.getDistance(), contact.getContactPoint());
            }
        }
    }

    private void pushBack(Vector3 newVel, Vector3 normal, float dist, Vector3 contactPoint)
    {
        // Contacts inside the foot box are skipped so the ground does not hold back walking.
        if(!isContactInFoot(contactPoint))
        {
            // t < 0 when the velocity points against the normal.
            float t = newVel.dot(normal);
            if(t < 0)newVel.sumLocal(normal.mul(-t));
        }
    }

    /**
     * Moves the object by -0.2 times each distance along its normal, e.g. distance -0.5 moves 0.1;
     * the main point and every contact each add their share.
     */
    private void handleCollisions()
    {
        Vector3 newPos = myObject.getPosition().copy();
        for(int i = 0; i < rb.getCollisionsCount(); i++)
        {
            Collision collision = rb.getCollisionAt(i);
            if(collision.getOtherPhysics() instanceof ForceField || collision.getOtherPhysics() instanceof AreaTrigger) continue;
            float overlap = -0.2f * collision.getDistance();
            newPos.sumLocal(collision.getNormal().mul(overlap));
            for(int k = 0; k < collision.contactCount(); k++)
            {
                Collision.Contact contact = collision.contactAt(k);
                float rcOverlap = -0.2f * contact.getDistance();
                newPos.sumLocal(contact.getNormal().mul(rcOverlap));
            }
        }
        myObject.setPosition(newPos);
    }

    /**
     * The foot box is axis aligned, centred on the foot with half its scale per side, rotation
     * ignored; e.g. foot Y 0 with scale 0.2 spans -0.1 to 0.1, edges included.
     */
    private boolean isContactInFoot(Vector3 contactPoint)
    {
        float maxX = footGP.getX() + footScale.getX() / 2;
        float minX = footGP.getX() - footScale.getX() / 2;
        float maxZ = footGP.getZ() + footScale.getZ() / 2;
        float minZ = footGP.getZ() - footScale.getZ() / 2;
        float maxY = footGP.getY() + footScale.getY() / 2;
        float minY = footGP.getY() - footScale.getY() / 2;

        return contactPoint.getX() <= maxX && contactPoint.getX() >= minX &&
               contactPoint.getY() <= maxY && contactPoint.getY() >= minY &&
               contactPoint.getZ() <= maxZ && contactPoint.getZ() >= minZ; 
    }

    private AFPPCamera getAC()
    {
        if(ac == null) ac = (AFPPCamera) myObject.findComponentInChildren(AFPPCamera.class);
        return ac;
    }

    private Rigidbody getRB()
    {
        if(rb == null)
        {
            // Without a Rigidbody, rb stays null and later calls need it.
            if(myObject.getPhysics().getPhysicsEntity() instanceof Rigidbody)
            rb = (Rigidbody) myObject.getPhysics().getPhysicsEntity();
            else print(getClass().getSimpleName() + " needs to be attached on a Rigidbody object");
        }
        return rb;
    }

    private IFPController getCT()
    {
        if(ct == null)
        {
            for(int i = 0; i < myObject.componentCount(); i++)
            {
                Component comp = myObject.getComponentsAt(i);

                if(comp instanceof IFPController) {
                    ct = (IFPController) comp;
                    break;
                }
            }
        }
        return ct;
    }

    private StandUp getSU()
    {
        if(su == null)
        {
            // StandUp must be on this same object.
            su = (StandUp) myObject.findComponent(StandUp.class);
        }
        return su;
    }

    private IFPStepsEmitter getSE()
    {
        if(se == null)
        {
            for(int i = 0; i < myObject.componentCount(); i++)
            {
                Component comp = myObject.getComponentsAt(i);

                if(comp instanceof IFPStepsEmitter) {
                    se = (IFPStepsEmitter) comp;
                    break;
                }
            }
        }
        return se;
    }

    @Override
    public void addWaterTrigger(Component water)
    {
        waterTriggers.add(water);
    }

    @Override
    public void removeWaterTrigger(Component water)
    {
        waterTriggers.remove(water);
    }

    @Override
    public boolean isOnWater()
    {
        return !waterTriggers.isEmpty();
    }

    /**
     * Friction pair for idle and walking; note the field uses (1, 0), not these defaults.
     */
    public class Value
    {
        public float onIdle = 0;
        public float onWalking = 1;
    
        public Value()
        {
    
        }

        public Value(float onIdle, float onWalking)
        {
            this.onIdle = onIdle;
            this.onWalking = onWalking;
        }
    }
}
