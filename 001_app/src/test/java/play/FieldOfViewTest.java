/*
 * Checks that the tag-driven field of view reports on each update only the tagged objects in front
 * of the viewer or close to it. It also checks that the listener hears once when an object comes
 * into view and once when it leaves. The test moves a tagged player in front of, just behind and
 * far behind an enemy left at the origin, calling updateTargets after each move.
 */
package play;

import static org.junit.Assert.assertEquals;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.AIs.TagEnemyFieldOfView;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.TagSystem.Tag;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FieldOfViewTest {
    @Test
    public void enemySeesTaggedObjectsInFrontAndLosesThemBehind() {
        GameObject enemy = new GameObject("enemy");
        GameObject player = new GameObject("player");
        player.transform.position.set(0, 0, 5);
        GameObject hidden = new GameObject("hidden");
        hidden.transform.position.set(0, 0, -5);
        // Both tagged objects are candidates; only the one at z 5 should pass.
        Tag tag = new Tag("Player");
        tag.addGameObject(player);
        tag.addGameObject(hidden);

        TagEnemyFieldOfView view = new TagEnemyFieldOfView();
        view.setTargetsTag(tag);
        // Entries are kept in call order, so the final check also proves that no event fires while
        // the player stays seen and that none ever fires for the hidden object.
        List<String> events = new ArrayList<>();
        view.setListener(new TagEnemyFieldOfView.Listener() {
            @Override
            public void onObjectEntered(GameObject object) {
                events.add("in " + object.getName());
            }

            @Override
            public void onObjectExited(GameObject object) {
                events.add("out " + object.getName());
            }
        });

        // The enemy looks along +z: the player 5 ahead is seen, the object 5 behind is not.
        view.updateTargets(enemy);
        assertEquals(1, view.getVisibleCount());
        assertEquals(player, view.getVisibleObject(0));

        // The player walks behind the enemy, 1 unit away: within the minimum distance, still noticed.
        player.transform.position.set(0, 0, -1);
        view.updateTargets(enemy);
        assertEquals(1, view.getVisibleCount());

        // Further behind, out of view and out of range: lost.
        player.transform.position.set(0, 0, -4);
        view.updateTargets(enemy);
        assertEquals(0, view.getVisibleCount());
        assertEquals(List.of("in player", "out player"), events);
    }
}
