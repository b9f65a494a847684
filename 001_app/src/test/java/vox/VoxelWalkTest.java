/*
 * Checks that the voxel player controller moves its object by the joystick axis only while
 * EditorState.playing is set. With Time.delta at 0.5, one update moves the player one unit
 * forward. Both the playing flag and the joystick axis are static, so tearDown resets them for the
 * other tests.
 */
package vox;

import static org.junit.Assert.assertEquals;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PlayerSystem.VoxelPlayerController;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import org.junit.After;
import org.junit.Test;

import core.Time;
import editor.EditorState;
import input.InputHandler;

public class VoxelWalkTest {
    @After
    public void tearDown() {
        // Resets the shared flag and axis even when an assertion fails, so later tests do not
        // start out playing or walking.
        EditorState.playing = false;
        InputHandler.getAxis("joystick").setValue(new Vector2(0, 0));
    }

    @Test
    public void joystickWalksThePlayerWhilePlaying() {
        GameObject player = new GameObject("player");
        VoxelPlayerController controller = new VoxelPlayerController();
        player.addComponent(controller);
        // Axis y 1 is forward, which the walk maps to +z.
        InputHandler.getAxis("joystick").setValue(new Vector2(0, 1));
        // Each update scales the move by this step: 2 units per second times 0.5 gives 1.
        Time.delta = 0.5f;

        // Not playing: the joystick is ignored.
        controller.update(player, true);
        assertEquals(0f, player.transform.position.getZ(), 1e-5f);

        // Playing at walk speed 2: half a second forward moves one unit along +z.
        EditorState.playing = true;
        controller.update(player, true);
        assertEquals(1f, player.transform.position.getZ(), 1e-3f);
        // A zero axis x leaves the sideways position unchanged.
        assertEquals(0f, player.transform.position.getX(), 1e-3f);
    }
}
