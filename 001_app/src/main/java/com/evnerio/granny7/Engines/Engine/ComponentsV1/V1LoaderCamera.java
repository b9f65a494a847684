/*
 * Holds V1 camera settings and converts them into a current Camera. Values come from this class
 * and from the Render fields it inherits, which fill the last five constructor arguments. The
 * dynamic-resolution fields, from dynamicResolution through incrementLimit, are stored but never
 * passed to Camera by toCamera.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;

import java.io.Serializable;

import inspector.Inspectable;

/** @noinspection deprecation*/
@Deprecated public class V1LoaderCamera extends Render implements Serializable {

    public @Deprecated V1LoaderCamera() {
    }

    /**
     * fov has no initializer, so it is 0 unless set.
     */
    @Inspectable public float renderDistance = 500, fov, minimalDistance = .5f;

    /**
     * renderPercentage defaults to 0, and layer defaults to 1.
     */
    @Inspectable public int 
        renderPercentage, 
        layer = 1          ;

    /**
     * May be null. toCamera then treats it as Perspective.
     */
    @Inspectable public Projection projection;
    /**
     * Passed on whatever the projection, with a default of 0.
     */
    @Inspectable public float ortho_diameter;
    @Inspectable public boolean showGizmo;

    public enum Projection {
        Perspective,
        Orthographic
    }

    // dynamic resolution manager:

    @Inspectable public boolean dynamicResolution = true;
    /**
     * This field and the ones below it are kept for the inspector and serialization, but toCamera
     * does not read them.
     */
    @Inspectable public int targetFPS = 30;
    @Inspectable public int minResolution = 50, maxResolution = 100;
    @Inspectable public float drUpdateDelay = 1;
    @Inspectable public int incrementLimit = 5;

    /**
     * Builds the Camera from positional arguments, so their order must match the Camera
     * constructor.
     */
    public Camera toCamera() {
        // Starts from Perspective and switches only for Orthographic. Null or Perspective gives
        // Perspective, and Orthographic gives Orthographic.
        Camera.ProjectionType projection = Camera.ProjectionType.Perspective;
        if (this.projection == Projection.Orthographic) projection = Camera.ProjectionType.Orthographic;
        return new Camera(
                renderDistance, 
                fov, 
                minimalDistance, 
                renderPercentage, 
                layer, 
                projection, 
                ortho_diameter, 
                showGizmo,
                
                rect_width,
                rect_height,
                rect_desloc_x,
                rect_desloc_y,
                showInScreen
        );
    }
}
