/*
 * Lays textures out as a screen-filling grid of equal cells over a dark background, for debug
 * viewing. The framebuffer entry points gather each created framebuffer's colour attachments, then
 * its depth attachment, into one list and pass it to drawGrid. drawGrid picks a column and row
 * count from the list size and draws the textures row by row, left to right. collectAndDraw also
 * appends caller-supplied images after the attachments.
 */
package render.gpu;

import JAVARuntime.Color;
import JAVARuntime.GUI;
import JAVARuntime.Screen;
import JAVARuntime.Texture;
import app.render2.Framebuffer;
import texture.RenderTexture;
import texture.Texture2;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug visualization: draws textures (e.g. framebuffer attachments) on the screen.
 */
public class DebugGrid {

    /**
     * Background tint, drawn by stretching the white texture over the whole screen before any
     * cell.
     */
    public static final Color background = new Color(10, 10, 10);

    /**
     * Draws the given textures onto the screen in a grid layout.
     */
    public static void drawGrid(List<Texture2> parts) {
        int screenW = Screen.getWidth();
        int screenH = Screen.getHeight();

        GUI.drawImage(background, Texture.white(), 0, 0, screenW, screenH);

        int n = parts.size();
        int cols, rows;

        // Start from a square of side ceil(sqrt(n)); small counts are overridden just below.
        cols = (int)Math.ceil(Math.sqrt(n));
        rows = (int)Math.ceil(Math.sqrt(n));

        // Up to two textures get one row of two cells, so a single texture fills only the left
        // half; with zero textures the draw loop stops at once and only the background shows.
        if (n <= 2) {
            cols = 2;
            rows = 1;
        } else if (n <= 4) {
            cols = 2;
            rows = 2;
        } else {
            boolean altToggle = false;
            // Grows columns and rows in turn until the grid holds n cells, then drops rows while
            // one row fewer would still leave more than n cells: for n = 5 the 3x3 start loses a
            // row (6 > 5) and stops at 3x2 (3 > 5 fails).
            while (cols * rows < n) {
                if (!altToggle) cols++;
                else rows++;
                altToggle = !altToggle;
            }
            while ((cols * rows - cols) > n) rows--;
        }

        // Integer division, so leftover pixels on the right and bottom stay background.
        int cellW = screenW / cols;
        int cellH = screenH / rows;

        int i = 0;
        outer:
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                // Stops after the last texture, leaving the trailing cells of the final row empty.
                if (i >= parts.size()) break outer;
                Texture2 imgPart = parts.get(i++);
                GUI.drawImage(imgPart.getRuntimeTexture(), x * cellW, y * cellH, cellW, cellH, false, true);
            }
        }


    }


    /**
     * Draws the attachments of the given framebuffers in a grid layout.
     */
    public static void drawScene(List<Framebuffer> framebuffers) {
        // Same as collectAndDraw with no extra images.
        collectAndDraw(framebuffers, null);

    }

    /**
     * Skips null and not-yet-created framebuffers; the contains checks keep an attachment shared
     * by several framebuffers from taking two cells, but extraImages are added without that check.
     */
    public static void collectAndDraw(List<Framebuffer> framebuffers, final List<Texture2> extraImages){
        List<Texture2> all = new ArrayList<>();

        if(framebuffers != null){
            for (int k = 0; k < framebuffers.size(); k++) {
                Framebuffer framebuffer = framebuffers.get(k);
                if(framebuffer != null && framebuffer.isCreated()) {
                    for (int i = 0; i < framebuffer.getColorAttachmentCount(); i++) {
                        RenderTexture result = framebuffer.getColorAttachment(i);
                        if (result != null && !all.contains(result)) {
                            all.add(result);
                        }
                    }

                    if (framebuffer.hasDepthAttachment() && !all.contains(framebuffer.getDepthAttachment())) {
                        all.add(framebuffer.getDepthAttachment());
                    }
                }
            }
        }
        if(extraImages!=null)
        {
            all.addAll(extraImages);
        }

        drawGrid(all);
    }


    /**
     * Draws the attachments of the given framebuffers in a grid layout.
     */
    public static void drawRoots(Framebuffer... framebuffers) {

        // Unlike collectAndDraw, attachments are added without duplicate checks, so a texture
        // shared by two framebuffers takes two cells.
        List<Texture2> all = new ArrayList<>();

        for(int k =0;k<framebuffers.length;k++){
            Framebuffer framebuffer = framebuffers[k];
            if(framebuffer != null && framebuffer.isCreated()) {
                for (int i = 0; i < framebuffer.getColorAttachmentCount(); i++) {
                    RenderTexture result = framebuffer.getColorAttachment(i);
                    if(result !=null) {
                        all.add(result);

                    }
                }

                if (framebuffer.hasDepthAttachment()) {
                    all.add(framebuffer.getDepthAttachment());
                }
            }
        }


        drawGrid(all);
    }

}
