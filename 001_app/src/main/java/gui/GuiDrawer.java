package gui;

import JAVARuntime.GUIImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Pool of the images that GUI.drawImage queues each frame, so immediate-mode drawing does not
 * allocate an image per call.
 */
public class GuiDrawer {
    public static final List<GUIImage> inUse = new ArrayList<>();
    public static final List<GUIImage> free = new ArrayList<>();

    /**
     * A reset image, taken from the pool when one is free.
     */
    public static GUIImage obtainImage() {
        synchronized (inUse) {
            GUIImage image = free.isEmpty() ? new GUIImage() : free.remove(free.size() - 1);
            image.drawn = false;
            image.layer = 0;
            image.color = null;
            image.texture = null;
            image.flipX = false;
            image.flipY = false;
            inUse.add(image);
            return image;
        }
    }

    /**
     * Returns to the pool every image that was drawn since the last flush; images queued but not
     * drawn yet stay in use.
     */
    public static void flush() {
        synchronized (inUse) {
            for (int i = inUse.size() - 1; i >= 0; i--) {
                GUIImage image = inUse.get(i);
                if (image.drawn) {
                    inUse.remove(i);
                    free.add(image);
                }
            }
        }
    }
}
