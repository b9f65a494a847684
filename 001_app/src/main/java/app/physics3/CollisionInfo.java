/*
 * Holds the data of one contact between a collider and another game object: normal and position,
 * penetration, restitution, the other object and its contact points. The Collision wrapper and
 * each point's Collision.Contact wrapper are built lazily on first request and then reused, so
 * each getter returns the same instance until its field is reset.
 */
package app.physics3;

import JAVARuntime.Collision;

import androidx.annotation.NonNull;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import core.Node;

public class CollisionInfo extends Node implements Serializable
{
    public Collider collider;
    public PhysicsController controller;

    public Vector3 normal, position;
    public float penetration, restitution;

    public GameObject other;
    public List<ContactPoint> contacts = new ArrayList<>();

    public Collision collision;

    public static class ContactPoint
    {
        public Collider collider;

        public Vector3 worldPoint = new Vector3(), localPoint = new Vector3();
        public float impulse = 0, depth;

        public Collision.Contact contact;
        public Collision.Contact getContact()
        {
            // Built once from this point and cached in the field; setting contact to null makes
            // the next call build a new wrapper.
            if (contact == null) contact = new Collision.Contact(this);
            return contact;
        }
    }

    public Collision getCollision()
    {
        return collision != null ? collision : (collision = new Collision(this));
    }

    @NonNull
    @Override
    public String toString()
    {
        // A null other or normal prints as "Null" instead of throwing; the normal is formatted
        // with precision 2.
        return "other " + (other != null ? other.getName() : "Null") + " normal " + (normal != null ? normal.toStringWithPrecision(2) : "Null");
    }
}
