/*
 * Component that moves its object through the voxel world on a fixed-rate timer. Each tick builds
 * up gravity, then lets the lowest VoxelCollider in the list measure how high the object must
 * climb to step onto a block. It then pushes every collider out of the blocks beside it, moves the
 * position by velocity times dt and writes it back to the transform. Colliders are held in a plain
 * list that addCollider and removeCollider edit. The timer starts on attach only while the editor
 * is in play mode, and it stops on detach.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem;

import app.penetration.Penetrations;
import timer.FixedRateTimer;
import timer.TickListener;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import editor.EditorState;
import annotations.KeepAnnotation;
import inspector.Inspectable;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;
import math.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VoxelPhysics extends Component
{
    public final static String NAME= "VoxelPhysics";
    public final static Class TYPE= VoxelPhysics.class;

    static {
        ComponentRegistry.register(new ComponentDescriptor()
        {
            @Override
            public Class getComponentClass()
            {
                return TYPE;
            }

            @Override
            public String getName() {
                return NAME;
            }
        });
    }

    @Inspectable
    private Vector3     velocity= new Vector3();
    @Inspectable
    private float       gravity= 20;
    @Inspectable
    private float       maxGravitySpeed= 100;
    @Inspectable
    private float       maxClimbHeight= 1;
    @Inspectable
    private float       climbSpeed= 6;
    public final List<VoxelCollider> colliders= new ArrayList<>();
    /**
     * Gravity actually applied, eased toward gravity each tick and reset to 0 after a step up.
     */
    public float currentGravity= 0;
    public JAVARuntime.Component runtimeComponent;
    /**
     * Read once when ticker is built; it is declared first so the timer gets 24, and later changes
     * do not reach the timer.
     */
    public int tickRate= 24;

    public VoxelPhysics()
    {
        super(NAME);
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        if (this.runtimeComponent == null)
        {
            this.runtimeComponent = new JAVARuntime.VoxelPhysics(this);
        }

        return this.runtimeComponent;
    }

    public void addCollider(VoxelCollider collider)
    {
        // Null is ignored; the list is not checked, so the same collider can be added twice.
        if(collider != null)
        {
            this.colliders.add(collider);
        }
    }

    public final void resolvePenetrations(Vector3 pos, Penetrations pens)
    {
        if(pens.midLeft > 0)
        {
            // A left-side hit pushes toward +X and stops only motion toward -X, so the object can
            // still move away from the wall.
            pos.setX(pos.getX() + pens.midLeft);
            if(this.velocity.getX() < 0)
            {
                this.velocity.setX(0);
            }
        }

        if(pens.midRight > 0)
        {
            pos.setX(pos.getX() - pens.midRight);
            if(this.velocity.getX() > 0)
            {
                this.velocity.setX(0);
            }
        }

        // Front pushes toward +Z and back toward -Z, with the same rule for velocity.
        if(pens.midFront > 0)
        {
            pos.setZ(pos.getZ() + pens.midFront);
            if(this.velocity.getZ() < 0)
            {
                this.velocity.setZ(0);
            }
        }

        if(pens.midBack > 0)
        {
            pos.setZ(pos.getZ() - pens.midBack);
            if(this.velocity.getZ() > 0)
            {
                this.velocity.setZ(0);
            }
        }
    }

    public void tickPhysics(float dt)
    {
        // This vector is edited in place and written back through setPosition at the end.
        Vector3 pos= this.gameObject.getTransform().getPosition();

        // The step is the squared gap times dt: gravity 20 from 0 at dt 1/24 allows about 16.7 in
        // the first tick, and the easing slows as the gap shrinks.
        this.currentGravity= MathUtil.moveTowards(this.currentGravity, this.gravity,
                (this.gravity - this.currentGravity) * (this.gravity - this.currentGravity) * dt);
        // The cap is checked before adding, so speed can pass it by one tick's increment.
        if(Math.abs(this.velocity.getY()) < Math.abs(this.maxGravitySpeed))
        {
            this.velocity.setY(this.velocity.getY() + -this.currentGravity * dt);
        }
        VoxelCollider bottomCollider= null;
        VoxelCollider topCollider= null;

        for(int i= 0; i < this.colliders.size(); i++)
        {
            VoxelCollider collider= this.colliders.get(i);

            if (collider != null)
            {
                // Picks the lowest and highest offset Y; the strict comparisons keep the earliest
                // collider on ties.
                if (bottomCollider == null || bottomCollider.getPositionOffset().getY() > collider.getPositionOffset().getY() )
                {
                    bottomCollider = collider;
                }

                if (topCollider == null || topCollider.getPositionOffset().getY() < collider.getPositionOffset().getY() )
                {
                    topCollider = collider;
                }
            }
        }
        if(bottomCollider != null)
        {
            float climbHeight= 0;
            float posY= pos.getY();
            float maxStepHeight= this.maxClimbHeight + 0.01F;
            int i= 0;
            // The loop below runs at most 2 to the whole part of maxStepHeight, plus 2, times: the
            // default climb height of 1 gives 1.01, so at most 4 rises.
            bottomCollider.computeStep(pos);

            // Measure how far the bottom collider has to rise to leave the blocks it is inside
            for(int maxLoops= (MathUtil.pow(2, (int) maxStepHeight)) + 2; bottomCollider.getPenetrations().bottom > 0 && i < maxLoops; i++)
            {
                climbHeight+= bottomCollider.getPenetrations().bottom;
                pos.setY(pos.getY() + bottomCollider.getPenetrations().bottom);

                bottomCollider.computeStep(pos);
            }
            // Only the height is measured here; the real move comes below.
            pos.setY(posY);

            if(!(climbHeight > 0 && climbHeight <= maxStepHeight))
            {
                // An out-of-range climb keeps only its fraction: 2.3 becomes 0.3.
                climbHeight -= (int) climbHeight;
            }

            if(climbHeight > 0 && climbHeight <= maxStepHeight)
            {
                // A valid step cancels falling and lifts pos, so the horizontal checks below run
                // at the stepped height.
                this.velocity.setY(0);
                this.currentGravity = 0;
                pos.setY(pos.getY() + climbHeight);
            }

            // Push every collider horizontally out of the blocks around it
            for(i= 0; i < this.colliders.size(); i++)
            {
                VoxelCollider collider= this.colliders.get(i);

                if(collider != null)
                {
                    collider.computePenetrations(pos);

                    // At most 255 rounds per collider; resolvePenetrations acts only on the mid
                    // fields.
                    for(int j= 0, maxLoops= 255; collider.getPenetrations().hasPenetration() && j < maxLoops; j++)
                    {
                        resolvePenetrations(pos, collider.getPenetrations());
                        collider.computePenetrations(pos);
                    }
                }
            }
            // The lift from the step is undone again; from here the climb is applied either at
            // once or through velocity.
            pos.setY(posY);

            // Rises under 0.1 are applied directly. Larger ones become upward speed scaled by
            // climbSpeed, so 0.5 with climbSpeed 6 adds 3.
            if(climbHeight < 0.1F)
            {
                pos.setY(pos.getY() + climbHeight);
            }
            else
            {

                this.velocity.setY(this.velocity.getY() + climbHeight * this.climbSpeed);
            }
        }

        // The whole velocity, including any climb speed just added, moves the object by velocity
        // times dt.
        pos.addScaledLocal(this.velocity, dt);
        this.gameObject.transform.setPosition(pos);
    }

    @KeepAnnotation
    public Vector3 getVelocity() {
        return velocity;
    }

    public void removeCollider(VoxelCollider collider)
    {
        if(collider != null)
        {
            this.colliders.remove(collider);
        }
    }

    @KeepAnnotation
    public void setVelocity(Vector3 velocity) {
        Objects.requireNonNull(velocity, "velocity can't be null");
        this.velocity = velocity;
    }

    @Override
    public void onAttach(GameObject gameObject, boolean mustRecreateInstance)
    {
        super.onAttach(gameObject, mustRecreateInstance);
        // The ticker advances only while the game is playing.
        if (EditorState.isPlaying()) {
            // Marked running again first, since onDetach clears the flag.
            this.ticker.setRunning(true);
            this.ticker.start();
        }
    }

    @Override
    public void onDetach(GameObject gameObject, boolean recursive)
    {
        super.onDetach(gameObject, recursive);
        // Stops at the next frame; the next attach starts it again.
        this.ticker.setRunning(false);
    }

    @KeepAnnotation
    public float getClimbSpeed() {
        return climbSpeed;
    }

    @KeepAnnotation
    public float getGravity() {
        return gravity;
    }

    @KeepAnnotation
    public float getMaxClimbHeight() {
        return maxClimbHeight;
    }

    @KeepAnnotation
    public float getMaxGravitySpeed() {
        return maxGravitySpeed;
    }

    @Override
    public Component clone() {
        // Colliders, currentGravity and the timer state are not copied; the copy gets its own
        // ticker from its field initialiser.
        VoxelPhysics clone= new VoxelPhysics();

        clone.gravity = this.gravity;
        clone.maxGravitySpeed = this.maxGravitySpeed;
        clone.maxClimbHeight = this.maxClimbHeight;
        clone.climbSpeed = this.climbSpeed;
        clone.velocity = this.velocity.clone();

        return clone;
    }

    @KeepAnnotation
    public void setClimbSpeed(float climbSpeed) {
        this.climbSpeed = climbSpeed;
    }

    @KeepAnnotation
    public void setGravity(float gravity) {
        this.gravity = gravity;
    }

    @KeepAnnotation
    public void setMaxClimbHeight(float maxClimbHeight) {
        // Negative heights are refused; zero still allows a 0.01 step because of the margin added
        // in tickPhysics.
        if(maxClimbHeight < 0){throw new IllegalArgumentException("maxClimbHeight can't be < 0");}
        this.maxClimbHeight = maxClimbHeight;
    }

    @KeepAnnotation
    public void setMaxGravitySpeed(float maxGravitySpeed) {
        this.maxGravitySpeed = maxGravitySpeed;
    }

    @Override
    public String getTypeName() {
        return NAME;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.VoxelPhysics;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component newComponent) {
        this.runtimeComponent = newComponent;
    }

    /**
     * Calls tickPhysics at tickRate with the timer's dt; an exception is printed and does not
     * propagate out of repeat.
     */
    public final FixedRateTimer ticker= new FixedRateTimer(this.tickRate, new TickListener()
    {
        @Override
        public void repeat(float dt)
        {
            try
            {
                VoxelPhysics.this.tickPhysics(dt);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    })
    {
        {
            // These flags are set while the timer is built, before onAttach starts it.
            this.setRunning(true);
            this.setLooping(false);
        }
    };
}
