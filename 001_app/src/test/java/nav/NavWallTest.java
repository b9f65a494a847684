package nav;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Device;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.PathFinder.PathFinder;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.AssetRoot;

/**
 * nav-wall.world: a floor and a wall whose model colliders give the navigation mesh their
 * triangles, an agent in the world's navigation settings, and an enemy patrolling to one point on
 * the far side of the wall.
 */
@RunWith(RobolectricTestRunner.class)
public class NavWallTest {
    @Test
    public void enemyWalksAroundTheWallToItsPoint() throws InterruptedException {
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        World world = AssetRoot.loadWorld("compiled/nav-wall.world", player);
        Device.surface(player, 64, 64);
        GameObject enemy = world.objects.get(2);
        GameObject point = world.objects.get(3).getChild(0);
        // The mesh is baked on a worker thread while the frames run.
        for (int i = 0; i < 500 && PathFinder.readyBaker() == null; i++) {
            Device.frames(player, 1, 0.1f);
            Thread.sleep(10);
        }
        for (int i = 0; i < 150; i++) {
            Device.frames(player, 1, 0.1f);
            // The wall's object stands at x = 2, so the wall covers x -4..8 and z -0.5..0.5.
            Vector3 p = enemy.transform.getPosition();
            assertFalse("in the wall at " + p, p.getX() > -4 && p.getX() < 8 && Math.abs(p.getZ()) < 0.5f);
        }
        // It stops within its swap distance (2) of the point.
        assertTrue(enemy.transform.getPosition() + "", enemy.transform.squaredDistanceToObject(point) < 2.1f * 2.1f);
        AssetRoot.quit();
    }
}
