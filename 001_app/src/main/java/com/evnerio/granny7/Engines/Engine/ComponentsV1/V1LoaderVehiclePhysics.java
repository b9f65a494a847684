/*
 * Holds V1 vehicle physics settings and copies the suspension travel and stiffness onto a newly
 * built VehiclePhysics. Everything else keeps that class's defaults.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.VehiclePhysics;

import java.io.Serializable;

import inspector.Inspectable;

public @Deprecated class V1LoaderVehiclePhysics implements Serializable {
    /**
     * Assigns the fields after construction, so VehiclePhysics keeps its own defaults for anything
     * not set here.
     */
    public VehiclePhysics toVehiclePhysics() {
        VehiclePhysics vehiclePhysics = new VehiclePhysics();
        vehiclePhysics.maxSuspensionTravelCm = maxSuspensionTravelCm;
        vehiclePhysics.suspensionStiffness = suspensionStiffness;
        return vehiclePhysics;
    }

    /**
     * Defaults are 50 for maxSuspensionTravelCm and 40 for suspensionStiffness.
     */
    @Inspectable public float maxSuspensionTravelCm = 50;
    @Inspectable public float suspensionStiffness = 40;
}
