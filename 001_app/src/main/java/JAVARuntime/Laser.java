package JAVARuntime;

import app.raycast.Raycaster;

import core.RenderStats;

import raycast.RayQuery;
import raycast.VoxelHit;

/**
 * Script-side ray cast against the physics of the running world.
 */
public class Laser {

    /**
     * Casts from origin along direction, up to distance (0 or less: without limit), and returns
     * the first hit, or null when nothing is on the line.
     */
    public LaserHit trace(Vector3 origin, Vector3 direction, float distance) {
        VoxelHit hit = Raycaster.raycast(new RayQuery(origin.instance.clone(), direction.instance.clone(), distance), RenderStats.simulation);
        return hit != null ? new LaserHit(hit) : null;
    }
}
