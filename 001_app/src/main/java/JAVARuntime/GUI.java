package JAVARuntime;

import app.render.Renderer;

import gui.GuiDrawer;

/**
 * Immediate-mode drawing for scripts: each call queues an image for the current frame only.
 */
public class GUI {
    /**
     * A texture tinted by colour in the box (x, y, width, height), pixels from the top-left.
     */
    public static void drawImage(Color color, Texture texture, int x, int y, int width, int height) {
        GUIImage image = GuiDrawer.obtainImage();
        image.setColor(color);
        image.setTexture(texture != null ? texture.instance : null);
        image.set(x, y, width, height);
        Renderer.RenderLists.addGuiElement(image);
    }

    /**
     * A texture in the box (x, y, width, height), mirrored horizontally and/or vertically.
     */
    public static void drawImage(Texture texture, int x, int y, int width, int height, boolean flipX, boolean flipY) {
        GUIImage image = GuiDrawer.obtainImage();
        image.setTexture(texture != null ? texture.instance : null);
        image.set(x, y, width, height);
        image.setFlipX(flipX);
        image.setFlipY(flipY);
        Renderer.RenderLists.addGuiElement(image);
    }
}
