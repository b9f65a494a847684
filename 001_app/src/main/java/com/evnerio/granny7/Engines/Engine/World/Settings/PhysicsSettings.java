package com.evnerio.granny7.Engines.Engine.World.Settings;

import app.text.Guid;

import com.evnerio.granny7.Engines.Engine.Settings.Physics.Layer;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A world's physics settings: gravity, how the simulation keeps up with the frame time, and the
 * collision layers (which layers ignore which).
 */
public class PhysicsSettings implements Serializable {
    /**
     * ForceReSimulation steps the whole frame time in steps no longer than 1 / stepRate; SlowDown
     * lets the simulation run slower than the frame when frames are longer than 1 / slowDownRate.
     */
    public enum SimulationMode {ForceReSimulation, SlowDown}

    public SimulationMode simulationMode = SimulationMode.ForceReSimulation;
    public float stepRate = 60;
    public float slowDownRate = 30;
    public Vector3 gravity = new Vector3(0, -9.81f, 0);
    public List<Layer> layers = new ArrayList<>();

    public SimulationMode getSimulationMode() {
        return simulationMode;
    }

    public float getStepRate() {
        return stepRate;
    }

    public float getSlowDownRate() {
        return slowDownRate;
    }

    public Vector3 getGravity() {
        return gravity;
    }

    public int getLayerCount() {
        return layers.size();
    }

    public Layer getLayer(int index) {
        return layers.get(index);
    }

    /**
     * The layer with this name, or null.
     */
    public Layer findLayer(String name) {
        for (Layer layer : layers) {
            if (layer.name != null && layer.name.equals(name)) return layer;
        }
        return null;
    }

    /**
     * The layer with this id, or null.
     */
    public Layer getLayer(Guid guid) {
        for (Layer layer : layers) {
            if (layer.guid != null && layer.guid.equalsGuid(guid)) return layer;
        }
        return null;
    }
}
