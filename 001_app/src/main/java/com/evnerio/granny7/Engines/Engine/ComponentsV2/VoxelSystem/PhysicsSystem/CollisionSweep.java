/*
 * Measures how far a square footprint centred on a position has sunk into solid cells on each
 * horizontal side, at one vertical offset. sweep clears the four distances, then probes the four
 * edge midpoints before the four corners through the CollisionQuery, which decides what counts as
 * solid. A straight-side hit always adds its distance. A corner hit writes only the shallower of
 * its two axes, and only if that axis is still zero, so running the sides first keeps a corner
 * from doubling a side already found. Results stay in left, right, front and back until the next
 * sweep.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

public class CollisionSweep {
    /**
     * Vertical offset passed as the y argument of every probe; 0 samples the cells at the
     * position's own height.
     */
    public int layer;
    /**
     * Full width of the footprint; each probe sits half of it away from the centre on X and Z.
     */
    public float size;
    public CollisionQuery query;
    public final Vector3 scratchA= new Vector3();
    public final Vector3 scratchB= new Vector3();
    /**
     * Outputs of sweep, each a distance to push along one axis: back is the +Z side, front -Z,
     * right +X and left -X. Zero means no contact.
     */
    public float left, right, front, back;

    public CollisionSweep(CollisionQuery query)
    {
        this.layer = 0;
        this.size = 0.5F;
        this.query = query;
    }

    public void sweep(Vector3 position) {
        this.front = 0;
        this.back = 0;
        this.left = 0;
        this.right = 0;
        // Edges must run before corners, because the corner methods skip any axis an edge has
        // already set.
        this.sweepBack(position);
        this.sweepLeft(position);
        this.sweepRight(position);
        this.sweepFront(position);
        this.sweepFrontLeft(position);
        this.sweepFrontRight(position);
        this.sweepBackRight(position);
        this.sweepBackLeft(position);
    }

    public void sweepBackLeft(Vector3 position) {
        float halfSize= this.size / 2;

        if(this.countBlocks(position, -halfSize, this.layer, halfSize) > 0) {
            // Depth of the +Z corner past the whole-number Z boundary below it, worked out the
            // same way as in sweepBack.
            float dBack= -((int) JAVARuntime.Math.floor(position.getZ() + halfSize) - (position.getZ() + halfSize));
            float dLeft= (int) JAVARuntime.Math.floor(position.getX() + -halfSize) + 1 - (position.getX() + -halfSize);
            // The corner keeps only its smaller depth, so dBack 0.1 and dLeft 0.3 picks back. If
            // the chosen axis is already non-zero nothing is written, not even the other axis.
            if(dBack <= dLeft) {
                if(this.back == 0) {
                    this.back += dBack;
                }
            } else if(this.left == 0) {
                this.left += dLeft;
            }
        }
    }

    public void sweepBack(Vector3 position) {
        float halfSize= this.size / 2;

        if(this.countBlocks(position, 0, this.layer, halfSize) > 0) {
            // How far the +Z edge has gone past the integer Z boundary below it: z 3.1 with size
            // 0.5 probes 3.35, giving 0.35.
            float dBack= -((int) JAVARuntime.Math.floor(position.getZ() + halfSize) - (position.getZ() + halfSize));
            this.back += dBack;
        }
    }

    public final Vector3 cellInto(Vector3 position, float x, float y, float z, Vector3 fillWith)
    {
        return this.query.cellInto(position, x, y, z, fillWith);
    }

    public void sweepFront(Vector3 position) {
        float halfSize= -this.size / 2;

        if(this.countBlocks(position, 0, this.layer, halfSize) > 0) {
            // Distance from the -Z edge up to the next integer boundary: z 3.1 with size 0.5
            // probes 2.85, giving 0.15.
            float dFront= (int) JAVARuntime.Math.floor(position.getZ() + halfSize) + 1 - (position.getZ() + halfSize);
            this.front += dFront;
        }
    }

    public void sweepFrontRight(Vector3 position) {
        float halfSize= this.size / 2;

        if(this.countBlocks(position, halfSize, this.layer, -halfSize) > 0) {
            float dFront= (int) JAVARuntime.Math.floor(position.getZ() + -halfSize) + 1 - (position.getZ() + -halfSize);
            float dRight= -((int) JAVARuntime.Math.floor(position.getX() + halfSize) - (position.getX() + halfSize));
            if(dFront <= dRight) {
                if(this.front == 0) {
                    this.front += dFront;
                }
            } else if(this.right == 0) {
                this.right += dRight;
            }
        }
    }

    public void sweepFrontLeft(Vector3 position) {
        float halfSize= -(this.size / 2);

        if(this.countBlocks(position, halfSize, this.layer, halfSize) > 0) {
            float dLeft= (int) JAVARuntime.Math.floor(position.getX() + halfSize) + 1 - (position.getX() + halfSize);
            float dFront= (int) JAVARuntime.Math.floor(position.getZ() + halfSize) + 1 - (position.getZ() + halfSize);
            if(dLeft <= dFront) {
                if(this.left == 0) {
                    this.left += dLeft;
                }
            } else if(this.front == 0) {
                this.front += dFront;
            }
        }
    }

    public void sweepLeft(Vector3 position) {
        float halfSize= -this.size / 2;

        if(this.countBlocks(position, halfSize, this.layer, 0) > 0) {
            // Same measure as front but on X: x 3.1 with size 0.5 probes 2.85, so left is 0.15.
            float dLeft= (int) JAVARuntime.Math.floor(position.getX() + halfSize) + 1 - (position.getX() + halfSize);
            this.left += dLeft;
        }
    }

    public void sweepBackRight(Vector3 position) {
        float halfSize= this.size / 2;

        if(this.countBlocks(position, halfSize, this.layer, halfSize) > 0) {
            float dRight= -((int) JAVARuntime.Math.floor(position.getX() + halfSize) - (position.getX() + halfSize));
            float dBack= -((int) JAVARuntime.Math.floor(position.getZ() + halfSize) - (position.getZ() + halfSize));
            if(dRight <= dBack) {
                if(this.right == 0) {
                    this.right += dRight;
                }
            } else if(this.back == 0) {
                this.back += dBack;
            }
        }
    }

    public void sweepRight(Vector3 position) {
        float halfSize= this.size / 2;

        if(this.countBlocks(position, halfSize, this.layer, 0) > 0) {
            // Same measure as back but on X: x 3.1 with size 0.5 probes 3.35, so right is 0.35.
            float dRight= -((int) JAVARuntime.Math.floor(position.getX() + halfSize) - (position.getX() + halfSize));
            this.right += dRight;
        }
    }

    /**
     * Passes straight through to the query; the sweeps treat any positive result as a solid cell.
     */
    public final int countBlocks(Vector3 position, float x, float y, float z)
    {
        return this.query.countBlocks(position, x, y, z);
    }

    /**
     *  Getters and Setters
     */
    public float getSize() {
        return size;
    }

    public CollisionQuery getQuery() {
        return query;
    }

    public int getLayer() {
        return layer;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setQuery(CollisionQuery query) {
        this.query = query;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * Supplies the world lookups; the sweeps pass their probe offsets from position as x, y and z.
     */
    public interface CollisionQuery
    {
        int countBlocks(Vector3 position, float x, float y, float z);
        Vector3 cellInto(Vector3 position, float x, float y, float z, Vector3 fillWith);
    }
}
