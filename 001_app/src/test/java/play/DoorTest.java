package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.DirectionalDoor;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import org.junit.After;
import org.junit.Test;

import editor.EditorState;

public class DoorTest {
    @After
    public void stopPlaying() {
        EditorState.playing = false;
    }

    @Test
    public void doorSlidesOpenThenClosesByItself() {
        EditorState.playing = true;
        Frames frames = new Frames();
        GameObject door = frames.add("door", 1, 0, 0);
        DirectionalDoor component = new DirectionalDoor(false, false, true, new Vector3(0, 1, 0), 2f, 6f, 1f);
        door.addComponent(component);

        frames.run(1);
        component.open();
        frames.run(30);
        // Half a second at speed 6 brings the door close to (1, 2, 0), its open place.
        assertEquals(1f, door.transform.position.getX(), 1e-4f);
        assertTrue(door.transform.position.getY() > 1.9f);

        frames.run(90);
        // The close delay (1 s) has passed: the door went back down to where it stood.
        assertTrue(!component.isOpen());
        assertTrue(door.transform.position.getY() < 0.1f);
    }
}
