/*
 * Drives a route follower on a two-point route through whole frames of a test world and checks
 * where it turns and when it counts its path as done. The route's points are children of the
 * object holding the route component. The follower is pointed at that component after both objects
 * sit in the world.
 */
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
        // EditorState.playing is static, so it is reset after each test to keep the play mode set
        // by the helper from reaching later tests.
        EditorState.playing = false;
    }

    /**
     * A route with points at (5, 3, 0) and (10, 3, 0), then a walker at the origin following it.
     */
    private static RouteFollower walkerOnARoute(Frames frames) {
        EditorState.playing = true;
        GameObject routeObject = frames.add("route", 0, 0, 0);
        RouteComponent route = new RouteComponent();
        routeObject.addComponent(route);
        for (int i = 1; i <= 2; i++) {
            GameObject point = new GameObject("point");
            point.transform.position.set(5 * i, 3, 0);
            routeObject.addChild(point);
        }
        RouteFollower follower = new RouteFollower();
        frames.add("walker", 0, 0, 0).addComponent(follower);
        follower.setRoute(route);
        return follower;
    }

    @Test
    public void followerTurnsTowardTheRoutesFirstPoint() {
        Frames frames = new Frames();
        RouteFollower follower = walkerOnARoute(frames);
        GameObject walker = follower.gameObject;

        // Sixty frames of 1/60 s make one second of simulated time.
        frames.run(60);

        // The first point lies along +x (its height left out): the walker now faces it.
        Vector3 forward = walker.transform.getForward(new Vector3());
        assertEquals(1f, forward.getX(), 0.01f);
        assertEquals(0f, forward.getY(), 0.01f);
        assertTrue(follower.isRotating());
    }

    @Test
    public void followerFinishesItsPathOnlyAtTheLastPoint() {
        Frames frames = new Frames();
        RouteFollower follower = walkerOnARoute(frames);
        GameObject walker = follower.gameObject;

        // Standing on the first point still leaves the second to visit, so two frames must not
        // finish the path; only standing on (10, 3, 0) does.
        walker.transform.position.set(5, 3, 0);
        frames.run(2);
        assertFalse(follower.isPathFinished());

        walker.transform.position.set(10, 3, 0);
        frames.run(2);
        assertTrue(follower.isPathFinished());
    }
}
