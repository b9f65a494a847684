package physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.scene.GameObjectUtils;

import com.evnerio.granny7.Engines.Engine.ComponentsV1.Component;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundListener;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Checks that legacy component records, parsed by Gson as a type name plus a nested object for
 * that type, become their current components when GameObjectUtils.attachPendingComponents runs
 * over an object's pending list. Most records land as components found by kind. The Staticbody and
 * VehiclePhysics records go to the object's physics as its controller and vehicle component. Once
 * attached, the pending list is cleared to null.
 */
public class V1GraphicsRecordsTest {
    static Component record(String json) {
        // Gson fills the shared record class from the JSON, so the single record type can hold the
        // nested object for any kind.
        return new Gson().fromJson(json, Component.class);
    }

    @Test
    public void pendingV1RecordsBecomeTheirComponentsOnTheirObject() {
        GameObject object = new GameObject("legacy");
        List<Component> records = new ArrayList<>();
        // The projection arrives as a string and is expected to come back as
        // Camera.ProjectionType.Orthographic.
        records.add(record("{\"type\":\"Camera\",\"camera\":{\"fov\":70,\"projection\":\"Orthographic\"}}"));
        // A MeshRenderer record is expected to come back under the ModelRenderer kind.
        records.add(record("{\"type\":\"MeshRenderer\",\"meshRenderer\":{\"meshFile\":\"box.obj\",\"meshFileFromAssets\":true}}"));
        records.add(record("{\"type\":\"Light\",\"light_value\":{\"type\":\"Spot\",\"intensity\":2}}"));
        records.add(record("{\"type\":\"Collider\",\"collider\":{\"shape\":\"SphereCollider\",\"showGizmo\":true}}"));
        records.add(record("{\"type\":\"SoundListener\",\"soundListener\":{}}"));
        // This record is expected to become the controller on object.physics, not an entry found
        // by kind.
        records.add(record("{\"type\":\"Staticbody\",\"staticBody\":{}}"));
        records.add(record("{\"type\":\"AnimationPlayer\",\"animationPlayer\":{\"entriesList\":[]}}"));
        // The HPOP record carries its own nested meshRenderer object.
        records.add(record("{\"type\":\"HPOP\",\"hpop\":{\"hpopFilePath\":\"trees.hpop\",\"meshRenderer\":{\"meshFile\":\"tree.obj\"}}}"));
        records.add(record("{\"type\":\"VehicleWheel\",\"vehicleWheel\":{\"radius\":0.4}}"));
        // Expected to become object.physics' vehicle component.
        records.add(record("{\"type\":\"VehiclePhysics\",\"vehiclePhysics\":{}}"));
        // Nothing is converted here; the ten records wait on the object until
        // attachPendingComponents runs.
        object.setPendingComponents(records);

        GameObjectUtils.attachPendingComponents(object, false);

        Camera camera = object.findComponent(ComponentKind.Camera);
        assertEquals(Camera.ProjectionType.Orthographic, camera.projection);
        assertTrue(object.findComponent(ComponentKind.ModelRenderer) instanceof ModelRenderer);
        Light light = object.findComponent(ComponentKind.Light);
        assertEquals(Light.LightType.Spot, light.getType());
        Collider collider = object.findComponent(ComponentKind.Collider);
        assertEquals(Collider.ShapeType.SphereCollider, collider.getShape());
        assertTrue(object.findComponent(ComponentKind.SoundListener) instanceof SoundListener);
        assertTrue(object.physics.getComponent() instanceof Staticbody);
        assertTrue(object.findComponent(ComponentKind.AnimationPlayer) instanceof AnimationPlayer);
        assertTrue(object.findComponent(ComponentKind.HPOP) instanceof HPOP);
        VehicleWheel wheel = object.findComponent(ComponentKind.VehicleWheel);
        assertEquals(0.4f, wheel.radius, 0);
        assertTrue(object.physics.getVehicleComponent() != null);
        // After attaching, the pending list is null rather than an empty list, so the same records
        // cannot be attached twice.
        assertNull("records are used once", object.getPendingComponents());
    }
}
