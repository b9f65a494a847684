/*
 * Component that tests a box-shaped footprint against a voxel grid, read through its own chunk
 * cache. Each query first copies the given position plus positionOffset into the shared pos
 * vector, then writes its answers into pens. computeStep fills bottom with how far to rise onto a
 * block. computePenetrations fills the horizontal side depths at the collider's height and one
 * unit above by driving CollisionSweep, and computeHeadroom fills top. Attaching registers the
 * collider through VoxelColliders; detaching or destroying removes it, with registered blocking
 * repeat calls. Because pos, pens, bounds and probe are reused, calls on one collider overwrite
 * each other's scratch state.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem;

import JAVARuntime.GizmoObject;

import app.penetration.Penetrations;
import app.penetration.VoxelColliders;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import annotations.KeepAnnotation;
import inspector.Inspectable;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;
import voxel.VoxelChunkCache;

import java.util.Objects;

public class VoxelCollider extends Component
{
    public final static String NAME= "VoxelCollider";
    public final static Class TYPE = VoxelCollider.class;

    /**
     * Runs once when the class loads, making the component known to ComponentRegistry under NAME.
     */
    static
    {
        ComponentRegistry.register(new ComponentDescriptor()
        {
            @Override
            public Class getComponentClass() {return TYPE;}

            @Override
            public String getName() {return NAME;}
        });
    }

    @Inspectable
    private float           horizontalSize = 0.5F;
    @Inspectable
    private float           verticalSize = 0.5F;
    @Inspectable
    private Vector3         positionOffset = new Vector3();
    public JAVARuntime.Component runtimeComponent;
    public GizmoObject      gizmo;

    /**
     * Output of the compute methods; each one fills only its own fields and leaves the rest as
     * they were.
     */
    public final Penetrations pens = new Penetrations();
    /**
     * Scratch vector for position plus positionOffset, rewritten at the start of each compute
     * method.
     */
    public final Vector3 pos = new Vector3();
    /**
     * True only while VoxelColliders has reported the collider as added.
     */
    public boolean registered= false;
    public final VoxelChunkCache chunkCache= new VoxelChunkCache(6);

    public VoxelCollider()
    {
        super(NAME);
    }

    public VoxelCollider(float size, float height, Vector3 posOffset)
    {
        super(NAME);
        this.horizontalSize = size;
        this.verticalSize = height;
        this.positionOffset = posOffset;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        // Created on the first request and kept afterwards.
        if (this.runtimeComponent == null)
        {
            this.runtimeComponent= new JAVARuntime.VoxelCollider(this);
        }

        return this.runtimeComponent;
    }

    /**
     * Relies on computeStep having already set bounds to the footprint and probe to a 1x1 cell.
     * dx is added to X and dz to Z, at the collider's own height (y offset 0).
     */
    public final boolean tryStep(float stepHeight, float dx, float dz)
    {
        // probe becomes the 1x1 neighbour cell in XZ. For example, pos.x 4.9 and dx 1 give column
        // 5; a footprint with half size 0.25 spans 4.65 to 5.15, which overlaps 5 to 6, so the
        // block in that cell is then checked at the collider's height.
        computeFootprint(this.pos, dx, dz, this.probe);

        // Both tests are needed: the cell must be solid, and the footprint must actually reach
        // into its square.
        if(this.bounds.intersects(this.probe) && this.blockAtOffset(this.pos, dx, 0, dz) > 0)
        {
            this.pens.bottom= stepHeight;
            return true;
        }

        return false;
    }

    public void computeStep(Vector3 position)
    {
        this.pos.set(position);
        this.pos.addLocal(this.positionOffset);
        // Distance up to the next whole number above y: 2.3 gives 0.7, and 2.0 gives a full 1.
        float stepHeight= (int) this.pos.getY() + 1 - this.pos.getY();

        this.pens.bottom= 0;
        float halfSize= this.horizontalSize / 2;

        if(stepHeight > 0)
        {
            // Standing inside a solid cell wins before any neighbour is checked.
            if(blockAt(this.pos) > 0)
            {
                this.pens.bottom= stepHeight;
                return;
            }


            ColliderBox footprint= this.bounds;
            // bounds is the footprint square in X and Z, with its y field holding Z.
            footprint.set(this.pos.getX() - halfSize, this.pos.getZ() - halfSize, halfSize * 2, halfSize * 2);
            this.probe.set(0, 0, 1, 1);
            // Neighbours are tried in this fixed order and the first hit returns. Every hit writes
            // the same stepHeight, so the order decides only how many lookups run.
            if(this.tryStep(stepHeight, 1, 0))
            {
                return;
            }

            if(this.tryStep(stepHeight, 1, 1))
            {
                return;
            }

            if(this.tryStep(stepHeight, -1, 1))
            {
                return;
            }

            if(this.tryStep(stepHeight, -1, -1))
            {
                return;
            }

            if(this.tryStep(stepHeight, -1, 0))
            {
                return;
            }

            if(this.tryStep(stepHeight, 1, -1))
            {
                return;
            }

            if(this.tryStep(stepHeight, 0, -1))
            {
                return;
            }

            this.tryStep(stepHeight, 0, 1);
        }
    }

    public final Vector3 cellInto(Vector3 pos, float x, float y, float z, Vector3 out)
    {
        // Floors each offset coordinate to the integer cell that contains it.
        out.set((int) JAVARuntime.Math.floor(pos.getX() + x), (int) JAVARuntime.Math.floor(pos.getY() + y), (int) JAVARuntime.Math.floor(pos.getZ() + z));
        return out;
    }

    public final void computeFootprint(Vector3 position, float x, float y, ColliderBox footprint)
    {
        // Only the origin changes; width and height stay as computeStep set them. The box's y
        // receives the Z coordinate.
        footprint.x= (int) JAVARuntime.Math.floor(position.getX() + x);
        footprint.y= (int) JAVARuntime.Math.floor(position.getZ() + y);
    }

    @Override
    public void onDetach(GameObject gameObject, boolean forceDetachment)
    {
        super.onDetach(gameObject, forceDetachment);
        // Undoes the registration made in onAttach.
        unregisterCollider();
    }

    public void computePenetrations(Vector3 position)
    {
        this.pos.set(position);
        this.pos.addLocal(this.positionOffset);

        // Layer 0 samples the cells at the collider's own height and fills the mid fields.
        this.sweep.setLayer(0);
        this.sweep.setSize(this.horizontalSize);
        this.sweep.sweep(this.pos);

        this.pens.midRight = this.sweep.right;
        this.pens.midLeft = this.sweep.left;
        this.pens.midFront = this.sweep.front;
        this.pens.midBack = this.sweep.back;

        // Layer 1 samples one unit higher and fills the plain side fields.
        this.sweep.setLayer(1);
        this.sweep.setSize(this.horizontalSize);
        this.sweep.sweep(this.pos);

        this.pens.right = this.sweep.right;
        this.pens.left = this.sweep.left;
        this.pens.front = this.sweep.front;
        this.pens.back = this.sweep.back;
    }

    public void computeHeadroom(Vector3 pos, boolean includeMidLayer)
    {
        this.pos.set(pos);
        this.pos.addLocal(this.positionOffset);
        // Looks one cell up, or two when the mid layer is included.
        float head= !includeMidLayer ? 1 : 2;
        if(this.blockAtOffset(this.pos, 0, head, 0) > 0)
        {
            // Overlap of the collider's top, y plus verticalSize, into the occupied cell: y 2.7
            // with size 0.5 and head 1 gives 3.2 minus 3, so 0.2.
            float toCeil= -((int) JAVARuntime.Math.floor(this.pos.getY() + head) - (this.pos.getY() + this.verticalSize));
            if(toCeil > 0)
            {
                this.pens.top= toCeil;
                return;
            }
        }

        // Any case without a positive overlap clears top, so an old value never carries over.
        this.pens.top= 0;
    }

    public final int blockAt(Vector3 pos)
    {
        return this.getBlock((int) JAVARuntime.Math.floor(pos.getX()), (int) JAVARuntime.Math.floor(pos.getY()), (int) JAVARuntime.Math.floor(pos.getZ()));
    }

    public final int blockAtOffset(Vector3 pos, float x, float y, float z)
    {
        return this.getBlock((int) JAVARuntime.Math.floor(pos.getX() + x), (int) JAVARuntime.Math.floor(pos.getY() + y), (int) JAVARuntime.Math.floor(pos.getZ() + z));
    }

    public Penetrations getPenetrations() {
        return pens;
    }

    @KeepAnnotation
    public Vector3 getPositionOffset() {
        return positionOffset;
    }

    public final void unregisterCollider()
    {
        if (this.registered)
        {
            // A failed removal leaves registered true, so a later call tries again.
            this.registered = !VoxelColliders.removeCollider(this.gameObject, this);
        }
    }

    @KeepAnnotation
    public void setPositionOffset(Vector3 positionOffset) {
        // Rejected because every compute method adds the offset to pos.
        Objects.requireNonNull(positionOffset, "positionOffset can't be null");
        this.positionOffset = positionOffset;
    }

    @Override
    public void onAttach(GameObject gameObject, boolean mustRecreateInstance)
    {
        super.onAttach(gameObject, mustRecreateInstance);
        registerCollider();
    }

    public final void registerCollider()
    {
        if (!this.registered)
        {
            // The flag follows what addCollider reports, so a refused add can be tried again.
            this.registered= VoxelColliders.addCollider(this.gameObject, this);
        }
    }

    public final int getBlock(int x, int y, int z)
    {
        return this.chunkCache.getBlock(x, y, z);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterCollider();
    }

    @KeepAnnotation
    public float getHorizontalSize() {
        return horizontalSize;
    }

    @KeepAnnotation
    public float getVerticalSize() {
        return verticalSize;
    }

    @Override
    public Component clone() {
        // Only the three inspectable settings are carried over; the copy starts unregistered, with
        // its own scratch state and cache.
        VoxelCollider clone= new VoxelCollider();

        clone.horizontalSize = this.horizontalSize;
        clone.verticalSize = this.verticalSize;
        clone.positionOffset = this.positionOffset.clone();

        return clone;
    }

    @KeepAnnotation
    public void setHorizontalSize(float horizontalSize) {
        this.horizontalSize = horizontalSize;
    }

    @KeepAnnotation
    public void setVerticalSize(float verticalSize) {
        this.verticalSize = verticalSize;
    }

    @Override
    public String getTypeName() {
        return NAME;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.VoxelCollider;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component newComponent) {
        this.runtimeComponent = newComponent;
    }

    /**
     * Scratch rectangles for computeStep: bounds is the footprint and probe is the neighbour cell
     * under test.
     */
    public final ColliderBox bounds= new ColliderBox(), probe= new ColliderBox();

    /**
     * Routes the sweep's probes back into this collider's cell lookups. countBlocks returns the
     * block value itself, and the sweep treats any positive value as solid.
     */
    public final CollisionSweep sweep= new CollisionSweep(new CollisionSweep.CollisionQuery()
    {
        @Override
        public int countBlocks(Vector3 position, float x, float y, float z)
        {
            return blockAtOffset(position, x, y ,z);
        }

        @Override
        public Vector3 cellInto(Vector3 position, float x, float y, float z, Vector3 fillWith)
        {
            return VoxelCollider.this.cellInto(position, x, y, z, fillWith);
        }
    });

    /**
     * Axis-aligned rectangle on the horizontal plane, where x and y hold world X and Z.
     */
    public static class ColliderBox
    {
        public float x, y;
        public float width= 1, height = 1;

        public ColliderBox()
        {

        }

        public boolean intersects(ColliderBox box)
        {
            // The comparisons are strict, so rectangles that only share an edge do not intersect:
            // a footprint ending at 5.0 misses the cell that starts at 5.
            return (this.x < box.maxX() && this.maxX() > box.x) && (this.y < box.maxY() && this.maxY() > box.y);
        }

        public void set(float x, float y, float width, float height)
        {
            this.x= x;
            this.y= y;
            this.width= width;
            this.height= height;
        }

        public float maxX()
        {
            return this.x + this.width;
        }

        public float maxY()
        {
            return this.y + this.height;
        }
    }
}
