/*
 * Holds the screen rectangle and visibility of a V1 camera view. V1LoaderCamera extends this
 * class, and its toCamera passes these five fields on as the last five Camera constructor
 * arguments.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import java.io.Serializable;

import inspector.Inspectable;

/** @noinspection deprecation*/
@Deprecated public class Render implements Serializable {

    /**
     * The defaults, width 1 and height 1 with offsets 0 and 0, describe a full-size rectangle with
     * no shift.
     */
    @Inspectable public float
        rect_width = 1.0f,
        rect_height = 1.0f,
        rect_desloc_x = 0.f,
        rect_desloc_y = 0.f;

    @Inspectable public boolean showInScreen = true;

    public Render() {
        this.rect_width = 1.0f;
        this.rect_height = 1.0f;
        this.rect_desloc_x = 0.0f;
        this.rect_desloc_y = 0.0f;
        this.showInScreen = true;
    }

    /**
     * Sets all five fields directly, with no range checks on the sizes or offsets.
     */
    public Render(float rect_width, float rect_height, float rect_desloc_x, float rect_desloc_y, boolean showInScreen) {
        this.rect_width = rect_width;
        this.rect_height = rect_height;
        this.rect_desloc_x = rect_desloc_x;
        this.rect_desloc_y = rect_desloc_y;
        this.showInScreen = showInScreen;
    }
}
