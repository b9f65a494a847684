/*
 * Joins two gravity-free boxes with a point or a hinge constraint, pushes one, and checks that
 * both move together at their starting spacing. Each joint gets its own Scene. joined sets both
 * objects and both pivot points before the constraint is added to the first box.
 */
package physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.physics.HingeConstraintComponent;
import app.physics.PointConstraintComponent;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.PhysicsConstraint.BaseConstraint;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import org.junit.Test;

import editor.EditorState;

public class ConstraintTest {
    /**
     * Two floating boxes at (0, 5, 0) and (1.5, 5, 0), joined at (0.75, 5, 0) by the constraint.
     */
    static GameObject[] joined(Scene scene, BaseConstraint joint) {
        Rigidbody bodyA = new Rigidbody();
        // Without gravity the pair floats, so only the joint and the later push move them.
        bodyA.useGravity = false;
        Rigidbody bodyB = new Rigidbody();
        bodyB.useGravity = false;
        GameObject a = scene.box("a", 0, 5, 0, 0.25f, 0.25f, 0.25f, bodyA);
        GameObject b = scene.box("b", 1.5f, 5, 0, 0.25f, 0.25f, 0.25f, bodyB);
        GameObject pointA = new GameObject("pointA");
        // pointA sits 0.75 right of a and pointB 0.75 left of b, so both pivots meet at (0.75, 5,
        // 0).
        pointA.transform.position.set(0.75f, 0, 0);
        a.addChild(pointA);
        GameObject pointB = new GameObject("pointB");
        pointB.transform.position.set(-0.75f, 0, 0);
        b.addChild(pointB);
        joint.setObjectA(a);
        joint.setObjectB(b);
        joint.setPointA(pointA);
        joint.setPointB(pointB);
        a.addComponent(joint);
        return new GameObject[]{a, b};
    }

    @Test
    public void pointAndHingeConstraintsHoldTwoBodiesTogether() {
        EditorState.playing = true;
        for (BaseConstraint joint : new BaseConstraint[]{new PointConstraintComponent(), new HingeConstraintComponent()}) {
            Scene scene = new Scene();
            GameObject[] pair = joined(scene, joint);
            scene.frames(20);
            // Pushed away, the loose box drags the other one along instead of leaving it.
            ((Rigidbody) pair[1].physics.getComponent()).setVelocity(new Vector3(3, 0, 0));
            scene.frames(60);
            // The value from distance2 is checked against the 1.5 the boxes started apart.
            float apart = pair[0].transform.getPosition().distance2(pair[1].transform.getPosition());
            assertEquals(joint.getTypeName(), 1.5f, apart, 0.1f);
            // a started at x = 0, so passing x = 1 means the joint pulled it along after the
            // pushed box.
            assertTrue(joint.getTypeName(), pair[0].transform.getPosition().getX() > 1);
        }
    }
}
