package play;

import static org.junit.Assert.assertEquals;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Modifiers.Array;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import org.junit.Test;

public class ArrayTest {
    @Test
    public void arrayLaysCopiesOutAlongItsOffset() {
        Frames frames = new Frames();
        GameObject parent = frames.add("parent", 0, 0, 0);
        GameObject post = new GameObject("post");
        post.transform.position.set(2, 0, 0);
        parent.addChild(post);
        Array array = new Array();
        array.setCount(3);
        post.addComponent(array);

        frames.run(2);

        // The post and its three copies, one, two and three units along +z from it; the copies
        // carry no Array of their own, so nothing more appears on later frames.
        assertEquals(4, parent.getChildCount());
        for (int i = 1; i <= 3; i++) {
            GameObject copy = parent.getChild(i);
            assertEquals("post", copy.getName());
            assertEquals(2f, copy.transform.position.getX(), 1e-5f);
            assertEquals(i, copy.transform.position.getZ(), 1e-5f);
            assertEquals(0, copy.getComponentCount());
        }
        frames.run(2);
        assertEquals(4, parent.getChildCount());
    }
}
