/*
 * Holds V1 light settings and converts them into a current Light. toLight maps the V1 type and
 * passes intensity, color, diameter, distance, shadowResolution, angle and max_angle. It fills the
 * other constructor slots with fixed literals that no field here controls. Both Sun and
 * Directional become Sun in the result.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import android.graphics.Color;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;

import java.io.Serializable;

import inspector.Inspectable;

public @Deprecated class V1LoaderLight implements Serializable {

    public @Deprecated V1LoaderLight() {
    }

    @Inspectable public float intensity = 1.f; // brightness
    @Inspectable public float angle = 30;
    /**
     * Only diameter has an initializer, which is 10. max_angle and distance default to 0.
     */
    @Inspectable public float max_angle, distance, diameter = 10.f;
    @Inspectable public ColorINT color = new ColorINT(Color.WHITE);
    /**
     * Defaults to 0 unless set.
     */
    @Inspectable public int shadowResolution;
    @Inspectable public LightType type = LightType.Point;
    public enum LightType {
        Sun,
        Directional,
        Spot,
        Point
    }

    /**
     * Sun is the fallback. Spot and Point map by name, while Directional, Sun and null all give
     * Sun.
     */
    public Light toLight() {
        Light.LightType typExport = Light.LightType.Sun;
        if (type == LightType.Spot) typExport = Light.LightType.Spot;
        else if (type == LightType.Point) typExport = Light.LightType.Point;
        // Positional arguments must line up with the Light constructor. The literal values are the
        // same for every light converted here.
        return new Light(
                typExport,
                this.intensity,
                this.color,
                this.diameter,
                this.distance,
                1,
                this.shadowResolution,
                true,
                this.angle,
                this.max_angle,
                0.006f,
                0.05f,
                false,
                0,
                0.5f
        );
    }
}
