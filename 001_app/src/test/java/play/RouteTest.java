package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.route.RouteComponent;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Route.RouteFollower;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import org.junit.After;
import org.junit.Test;

import editor.EditorState;

public class RouteTest {
    @After
    public void stopPlaying() {
        EditorState.playing = false;
    }

    @Test
    public void followerTurnsTowardTheRoutesFirstPoint() {
        EditorState.playing = true;
        Frames frames = new Frames();
        GameObject routeObject = frames.add("route", 0, 0, 0);
        RouteComponent route = new RouteComponent();
        routeObject.addComponent(route);
        for (int i = 1; i <= 2; i++) {
            GameObject point = new GameObject("point");
            point.transform.position.set(5 * i, 3, 0);
            routeObject.addChild(point);
        }
        GameObject walker = frames.add("walker", 0, 0, 0);
        RouteFollower follower = new RouteFollower();
        walker.addComponent(follower);
        follower.setRoute(route);

        frames.run(60);

        // The first point lies along +x (its height left out): the walker now faces it.
        Vector3 forward = walker.transform.getForward(new Vector3());
        assertEquals(1f, forward.getX(), 0.01f);
        assertEquals(0f, forward.getY(), 0.01f);
        assertTrue(follower.isRotating());
    }

    @Test
    public void followerFinishesItsPathOnlyAtTheLastPoint() {
        EditorState.playing = true;
        Frames frames = new Frames();
        GameObject routeObject = frames.add("route", 0, 0, 0);
        RouteComponent route = new RouteComponent();
        routeObject.addComponent(route);
        for (int i = 1; i <= 2; i++) {
            GameObject point = new GameObject("point");
            point.transform.position.set(5 * i, 0, 0);
            routeObject.addChild(point);
        }
        GameObject walker = frames.add("walker", 0, 0, 0);
        RouteFollower follower = new RouteFollower();
        walker.addComponent(follower);
        follower.setRoute(route);

        walker.transform.position.set(5, 0, 0);
        frames.run(2);
        assertFalse(follower.isPathFinished());

        walker.transform.position.set(10, 0, 0);
        frames.run(2);
        assertTrue(follower.isPathFinished());
    }
}
