/*
 * Holds a rectangle as left, top, right and bottom ints and fills them from a UI rect's screen
 * bounds, shrinking them by the rect's layout injection when that injection is valid. After
 * applyLayoutInjection, right and bottom hold a width and a height rather than edge coordinates,
 * since the plain branch copies screenW and screenH into them.
 */
package app.layout2;

import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;

import ui.SizeSpec;

/**
 * Screen rectangle of a UI element, optionally inset by its layout injection.
 */
public class RectMargins {

    public int top;
    public int left;
    /**
     * A no-argument instance starts at 0,0 with right and bottom set to 50.
     */
    public int right = 50;
    public int bottom = 50;

    public RectMargins(int left, int top, int right, int bottom){

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public RectMargins(){

    }

    public int getBottom() {
        return this.bottom;
    }

    public int getRight() {
        return this.right;
    }

    public int getLeft() {
        return this.left;
    }

    public int getTop(){
        return this.top;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Requires a non-null rect; both branches overwrite all four fields, so earlier values never
     * carry over.
     */
    public void applyLayoutInjection(SUIRect rect, SizeSpec sizeSpec){

        SUILayoutInjection layoutInjection = rect.getLayoutInjection();

        if (layoutInjection.isValid()){

            // Example: screenX 10, screenW 200, injectCoordinates 5 and injectSize 8 give left 15
            // and right 200 - (8 + 5) = 187.
            this.left = rect.screenX + layoutInjection.injectCoordinates(sizeSpec).getPixels();
            this.top = rect.screenY + layoutInjection.inject(sizeSpec).getPixels();
            // Width and height shrink by the insets on both sides
            this.right = (rect.screenW - (layoutInjection.injectSize(sizeSpec).getPixels() + layoutInjection.injectCoordinates(sizeSpec).getPixels()));
            this.bottom = (rect.screenH - (layoutInjection.injectPosition(sizeSpec).getPixels() + layoutInjection.inject(sizeSpec).getPixels()));

        }else {
            this.left = rect.screenX ;
            this.top = rect.screenY;
            this.right = rect.screenW;
            this.bottom = rect.screenH;
        }

    }

    /**
     * Copies all four fields; the argument must not be null.
     */
    public void copyFrom(RectMargins rectMargins){
        this.left = rectMargins.left;
        this.top = rectMargins.top;
        this.right = rectMargins.right;
        this.bottom = rectMargins.bottom;
    }

    @Override
    public String toString() {
        return "(" + left + "," + top + "," + right  + "," + bottom + ")";

    }
}
