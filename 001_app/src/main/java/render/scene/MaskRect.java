/*
 * Holds a mask texture and an integer rectangle (left, top, width, height). UIImageRenderer sends
 * the rectangle as u_maskRect and the texture as u_maskTexture. set and copyFrom fill all five
 * fields. setBounds and setFromNode change only the rectangle and leave texture as it was.
 */
package render.scene;

import texture.Texture2;

import ui.widgets.WidgetBase;

public class MaskRect {

    public Texture2 texture;
    public int top, left, width, height;

    public void copyFrom(MaskRect other) {
        this.texture = other.texture;
        this.top = other.top;
        this.left = other.left;
        this.width = other.width;
        this.height = other.height;
    }

    /**
     * x is stored as left and y as top, matching setBounds.
     */
    public void set(Texture2 atlas, int x, int y, int width, int height) {
        texture = atlas;
        left = x;
        top = y;
        this.width = width;
        this.height = height;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.left = x;
        this.top = y;
        this.width = width;
        this.height = height;
    }

    public void setFromNode(WidgetBase node) {
        setBounds(node.getX(), node.getY(), node.getWidth(), node.getHeight());
    }
    

}
