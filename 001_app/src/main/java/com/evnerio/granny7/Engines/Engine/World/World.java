package com.evnerio.granny7.Engines.Engine.World;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import com.evnerio.granny7.Engines.Engine.TagSystem.Tag;
import com.evnerio.granny7.Engines.Engine.TagSystem.TagSystem;

import java.util.ArrayList;
import java.util.List;
import com.evnerio.granny7.Engines.Engine.Settings.GraphicsSettings;
import com.evnerio.granny7.Engines.Engine.World.Settings.BraneVanSettings;
import com.evnerio.granny7.Engines.Engine.World.Settings.LigthSettings;
import com.evnerio.granny7.Engines.Engine.World.Settings.PhysicsSettings;
import core.RenderStats;

/**
 * A world: its root objects, with the file it was loaded from. A world file is this class as
 * JSON.
 */
public class World {
    public List<GameObject> objects = new ArrayList<>();
    public transient String fileName;
    public transient String folder;
    public TagSystem tags = new TagSystem();
    /**
     * Draw calls and triangles of the last rendered frame, stored by Renderer.FrameStats.
     */
    public transient int renderedDrawCalls;
    public transient int renderedTriangles;

    public TagSystem getTags() {
        return tags;
    }

    /**
     * Something in the world changed since it was loaded; the player keeps no record of it.
     */
    public void markDirty() {
    }

    public List<GameObject> getObjects() {
        return objects;
    }

    /**
     * Links the objects read from a world file to their parents and components.
     */
    public void link() {
        for (GameObject o : objects) {
            o.link(null);
            addToTags(o);
        }
    }

    /**
     * Lists the object and its children under the tags they name.
     */
    public void addToTags(GameObject object) {
        if (!object.identity.tag.isEmpty()) {
            Tag tag = tags.getTagByName(object.identity.tag);
            if (tag != null && !tag.containsGameObject(object)) tag.addGameObject(object);
        }
        for (GameObject child : object.children) addToTags(child);
    }

    /**
     * One frame of every object: start and update (or the disabled slot), then the late slot;
     * objects destroyed during the frame leave at its end.
     */
    public void update() {
        for (GameObject o : new ArrayList<>(objects)) o.update();
        for (GameObject o : new ArrayList<>(objects)) o.lateUpdate();
        for (GameObject o : new ArrayList<>(objects)) {
            if (o.destroyed) {
                objects.remove(o);
                o.release();
            } else {
                o.removeDestroyed();
            }
        }
    }

    /**
     * The world is done with: every object is destroyed (the physics drops its bodies at the next
     * step) and its components stop and are destroyed.
     */
    public void release() {
        for (GameObject o : objects) {
            o.destroy();
            o.release();
        }
    }

    public PhysicsSettings physicsSettings = new PhysicsSettings();

    public PhysicsSettings getPhysicsSettings() {
        return physicsSettings;
    }

    public LigthSettings lightSettings = new LigthSettings();

    /**
     * The world's fog, skybox, ambient light and tonemapping settings; a world file without them
     * gets the defaults.
     */
    public LigthSettings getLightSettings() {
        if (lightSettings == null) lightSettings = new LigthSettings();
        return lightSettings;
    }

    public GraphicsSettings graphicsSettings = new GraphicsSettings();

    /**
     * The world's render size and frame limit; a world file without them gets the defaults.
     */
    public GraphicsSettings getResolution() {
        if (graphicsSettings == null) graphicsSettings = new GraphicsSettings();
        return graphicsSettings;
    }

    public BraneVanSettings braneVanSettings = new BraneVanSettings();

    /**
     * The world's navigation settings: the agents BraneVanManager bakes meshes for.
     */
    public BraneVanSettings getScene() {
        if (braneVanSettings == null) braneVanSettings = new BraneVanSettings();
        return braneVanSettings;
    }

    /**
     * After the frame's update: every body takes its object's pose, the physics simulation steps
     * the frame's physics time, then every object takes its body's pose and contacts and its
     * components get their physics slot.
     */
    public void stepPhysics() {
        for (GameObject o : new ArrayList<>(objects)) o.physicsPreUpdate();
        RenderStats.simulation.stepSimulation(this);
        for (GameObject o : new ArrayList<>(objects)) o.physicsUpdate();
    }
}
