/*
 * Drives a first-person player on a Characterbody. Each repeat finds an IFPController on the same
 * object, then moves the body, turns it and the child AFPPCamera, and reports steps to an
 * IFPStepsEmitter. move must run before emitSteps because it sets walking and walkVector.
 * Collaborators are looked up lazily and cached once found, and water triggers registered by other
 * components decide isOnWater.
 */
package JAVARuntime;

import java.util.HashSet;
import java.util.Set;

public class FPPlayerCB extends Component implements IFPPlayer
{
    @Order(idx = -8) public float walkSpeed = 2f;
    @Order(idx = -7) public float runSpeed = 4f;
    @Order(idx = -6) public float moveLerpSpeed = 2f;
    @Order(idx = -5) public float jumpSpeed = 5f;

    @Order(idx = -4) public float horizontalSensitivity = 10f;
    @Order(idx = -3) public float verticalSensitivity = 6f;

    @Order(idx = -2) public float cameraMinAngle = -89f;
    @Order(idx = -1) public float cameraMaxAngle = 89f;

    private AFPPCamera ac;
    private Characterbody cb;
    private IFPController ct;
    private IFPStepsEmitter se;
    private boolean walking;

    private float appliedSpeed = 0f;
    /**
     * Used in place of null input; it is never written, because walkVector only copies from it.
     */
    private Vector2 zero = new Vector2();
    private Vector2 walkVector = new Vector2();

    private Set<Component> waterTriggers = new HashSet<>();

    public String getComponentMenu()
    {
        return "AFPP";
    }

    public void start()
    {
        
    }

    public void repeat()
    {
        getCT();
        if(ct == null)
        {
            // Without a controller nothing else runs this frame, and the lookup is retried next
            // frame.
            Console.log("AFPP Needs a IFPController component...");
            return;
        }
        getCB();
        getSE();
        move();
        rotate();
        emitSteps();
    }

    private void move()
    {
        Vector2 walkDir = ct.getWalkDir();
        if(walkDir == null) walkDir = zero;

        float targetSpeed = ct.wantRun() ? runSpeed : walkSpeed;
        // Speed eases toward the run or walk target, so releasing run slows the player gradually
        // instead of snapping.
        appliedSpeed = Math.lerpInSeconds(appliedSpeed, targetSpeed, moveLerpSpeed);
        cb.setForwardSpeed(appliedSpeed * walkDir.getY());
        cb.setSideSpeed(appliedSpeed * -walkDir.getX());
        cb.setJumpSpeed(jumpSpeed);

        walking = walkDir.getX() != 0 || walkDir.getY() != 0;
        walkVector.set(walkDir);
        // walkVector is the stick direction scaled by speed; with input (0, 1) and appliedSpeed 2
        // its length is 2, which emitSteps passes on.
        walkVector.mulLocal(appliedSpeed);

        if(ct.wantJump() && cb.canJump())
        {
            cb.jump();
            if(se != null) se.prepareImmediate();
        }
    }

    private void emitSteps()
    {
        if(walking)
        {
            getSE();
            if(se != null && cb.isGrounded()) se.onWalk(walkVector.length(), cb, this);
        }
    }

    private void rotate()
    {
        Vector2 slideAxis = ct.getSlideAxis();
        if(slideAxis == null) slideAxis = zero;
        // With the default horizontalSensitivity of 10, full right stick passes -14.76 (10 × 360 ×
        // 0.0041) as the Y rotation.
        myObject.getTransform().rotateInSeconds(0, -slideAxis.getX() * horizontalSensitivity * 360f * 0.0041f, 0);

        getAC();
        if(ac == null) Console.log("AFPPCamera was not found...");

        else {
            // The camera limits are overwritten every frame, so the camera's own minAngle and
            // maxAngle are replaced by this component's values.
            ac.minAngle = cameraMinAngle;
            ac.maxAngle = cameraMaxAngle;

            // Pitch changes by a fixed amount per repeat call: full stick with verticalSensitivity
            // 6 subtracts 0.432 (6 × 90 × 0.0008) before set clamps it.
            ac.currentAngle += -slideAxis.getY() * verticalSensitivity * 90f * 0.0008f;
            ac.set();
        }
    }

    private AFPPCamera getAC()
    {
        if(ac == null) ac = (AFPPCamera) myObject.findComponentInChildren(AFPPCamera.class);
        return ac;
    }

    private Characterbody getCB()
    {
        if(cb == null)
        {
            if(myObject.getPhysics().getPhysicsEntity() instanceof Characterbody)
            cb = (Characterbody) myObject.getPhysics().getPhysicsEntity();
            else print(getClass().getSimpleName() + " needs to be attached on a Characterbody object");
        }

        return cb;
    }

    private IFPController getCT()
    {
        if(ct == null)
        {
            // The first component implementing IFPController, in component order, is used.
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
        // Triggers are kept in a set, so the same trigger added twice counts once and a single
        // remove clears it.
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
}
