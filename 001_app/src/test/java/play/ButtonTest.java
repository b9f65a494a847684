package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.PhysicalButton;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import org.junit.After;
import org.junit.Test;

import editor.EditorState;

public class ButtonTest {
    @After
    public void stopPlaying() {
        EditorState.playing = false;
    }

    @Test
    public void pressedButtonSinksThenComesBack() {
        EditorState.playing = true;
        Frames frames = new Frames();
        GameObject button = frames.add("button", 0, 1, 0);
        PhysicalButton component = new PhysicalButton(false, new Vector3(0, -1, 0), 0.2f, 0.5f, 10f);
        button.addComponent(component);

        frames.run(1);
        component.press();
        frames.run(20);
        // A third of a second at speed 10: nearly at its pressed place, 0.2 below rest.
        assertEquals(0.8f, button.transform.position.getY(), 0.01f);

        frames.run(60);
        // Released after 0.5 s, it has eased back up to rest.
        assertEquals(1f, button.transform.position.getY(), 0.01f);
        assertTrue(!component.pressed);
    }
}
