package play;

import static org.junit.Assert.assertEquals;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.BlinkLight;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.Time;
import editor.EditorState;

@RunWith(RobolectricTestRunner.class)
public class BlinkTest {
    @After
    public void stopPlaying() {
        EditorState.playing = false;
    }

    @Test
    public void lightFollowsTheBlinkPattern() {
        EditorState.playing = true;
        GameObject lamp = new GameObject("lamp");
        Light light = new Light();
        light.intensity = 0.5f;
        lamp.addComponent(light);
        BlinkLight blink = new BlinkLight();
        blink.setPattern("10");
        blink.setFrequency(0.1f);
        // Fast enough that the light reaches each step's intensity within the frame.
        blink.setLerpSpeed(60f);
        lamp.addComponent(blink);

        frames(blink, lamp, 9);
        // One step (about 0.1 s) has passed: the pattern's "1", the light fully on.
        assertEquals(1f, light.intensity, 1e-4f);

        frames(blink, lamp, 6);
        // The second step, the pattern's "0": off.
        assertEquals(0f, light.intensity, 1e-4f);
    }

    private static void frames(BlinkLight blink, GameObject owner, int count) {
        for (int i = 0; i < count; i++) {
            Time.delta = 1 / 60f;
            blink.update(owner, false);
        }
    }
}
