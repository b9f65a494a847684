/*
 * Builds a house, room and lamp chain with a Light on the lamp and makes it the current world. It
 * then checks that the world helper finds the lamp by guid, by component kind and by name, and
 * that a guid-only ObjectReference resolves to the same lamp and Light.
 */
package com.evnerio.granny7;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.scene2.EngineState;
import app.scene2.WorldHelper;
import app.text.Guid;

import com.evnerio.granny7.Engines.Engine.ComponentUtils.ObjectReference;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Test;

public class FindTest {
    @Test
    public void objectsAndComponentsAreFoundThroughTheWorldsHierarchy() {
        World world = new World();
        GameObject house = new GameObject("house");
        GameObject room = new GameObject("room");
        GameObject lamp = new GameObject("lamp");
        Light light = new Light();
        lamp.addComponent(light);
        house.addChild(room);
        room.addChild(lamp);
        // Only the root goes in the world's list, so finding the lamp means walking two levels of
        // children.
        world.objects.add(house);
        EngineState.currentWorld = world;

        Guid lampGuid = lamp.getIdentity().getGuid();
        assertSame(lamp, WorldHelper.findGameObjectInWorld(lampGuid, world));
        assertSame(lamp, WorldHelper.findGameObjectWithComponent(ComponentKind.Light));
        // No object carries a Camera, so the kind lookup must come back empty rather than return
        // the lamp.
        assertNull(WorldHelper.findGameObjectWithComponent(ComponentKind.Camera));
        assertSame("by name, as scripts get them", light.getRuntimeComponent(), WorldHelper.getComponentsByName("Light").get(0));

        // A reference saved with a guid finds its object and component on first use.
        ObjectReference reference = new ObjectReference(Guid.copyOf(lampGuid));
        assertSame(light, reference.getComponent(ComponentKind.Light));
        assertSame(lamp, reference.getGameObject());
    }
}
