/*
 * Holds V1 wheel settings and copies radius, suspension rest length and friction slip onto a newly
 * built VehicleWheel. Each is copied field for field with no scaling.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;

import java.io.Serializable;

import inspector.Inspectable;

public @Deprecated class V1LoaderVehicleWheel implements Serializable {
    /**
     * Values pass through unchanged, so a wheel with radius 0.5 converts to a VehicleWheel with
     * radius 0.5.
     */
    public VehicleWheel toVehicleWheel() {
        VehicleWheel vehicleWheel = new VehicleWheel();
        vehicleWheel.radius = radius;
        vehicleWheel.suspensionRestLength = suspensionRestLength;
        vehicleWheel.frictionSlip = frictionSlip;
        return vehicleWheel;
    }

    /**
     * These private fields have no setters here, so they change only through deserialization or
     * reflection.
     */
    @Inspectable private float radius = .5f;
    @Inspectable private float suspensionRestLength = .2f;
    @Inspectable private float frictionSlip = .9f;
}
