/*
 * Describes one font request by asset path and pixel size and turns it into a FontAtlas. load
 * reads the asset only while the pending flag is set. The measure methods compute text extents
 * from the atlas metrics with the same 0.18 factor TextRenderer uses as base scale, and they
 * require the atlas to exist.
 */
package app.font;

import JAVARuntime.Font;

import app.mesh.FontAtlas;
import assets.AssetLoader;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoadedFont {
    public final String assetPath;
    public final int size;
    public Font font;
    /**
     * Becomes true only when the atlas reports a successful load; renderers check it before
     * drawing.
     */
    public final AtomicBoolean loaded = new AtomicBoolean();
    public boolean pendingLoad;
    public FontAtlas fontData = null;

    public LoadedFont(String assetPath, int size) {
        this.assetPath = assetPath;
        this.size = size;
    }

    public boolean matches(String path, int size){
        return this.getAssetPath().equals(path) && this.getSize() == size;
    }

    public String getAssetPath() {
        return this.assetPath;
    }

    public FontAtlas getFontData() {
        return fontData;
    }

    public int getSize() {
        return this.size;
    }

    public boolean isLoaded() {
        return loaded.get();
    }

    public boolean isPendingLoad() {
        return pendingLoad;
    }

    public float measureTextHeight(String text) {
        return measureLinesHeight(text.split("\n"));
    }

    public float measureLinesHeight(String[] lines){
        // Takes half of lineHeight times 0.18 per line: lineHeight 40 with three lines gives
        // 40*0.18*3/2 = 10.8.
        return getFontData().lineHeight*0.18F*lines.length/2F;
    }

    public float measureTextWidth(String text) {
        return measureLinesWidth(text.split("\n"));
    }

    /**
     * Returns the widest line, each line being the sum of its character widths plus the spacing
     * between characters, all times 0.18; widths 10 and 20 with spacing 2 give 5.4 + 0.36 = 5.76.
     */
    public float measureLinesWidth(String[] lines) {
        float max = 0.0f;
        int strLen = 0;
        float width = 0.0f;
        float padding = 0;

        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            width = 0.0f;
            padding = 0;
            strLen = lines[lineIndex].length();
            for (int charIndex = 0; charIndex < strLen; charIndex++) {
                // Characters outside 32..256 use the atlas's last cell, as drawing does.
                int charCode = FontAtlas.charIndex(lines[lineIndex].charAt(charIndex));
                width = width + (getFontData().charWidths[charCode]*0.18F);
            }
            // Spacing is added only between characters, so a one-character or empty line gets
            // none.
            if (strLen > 1) padding = (strLen - 1) * getFontData().charSpacing*0.18F;
            width = width + padding;
            if (width >= max) max = width;
        }
        return max;
    }

    /**
     * Sets pending operation:
     * @param isPending if true, then next update will enqueue font loading
     */
    public void setPendingLoad(boolean isPending) {
        this.pendingLoad = isPending;
    }

    /**
     * @return Custom readable runtime Font instance
     */
    public Font getFont(){
        // Creates the runtime Font wrapper on the first call and reuses it afterwards.
        Font result = this.font;
        if(result == null){
            result = new Font(this);
            this.font = result;
        }
        return result;
    }

    public void load() {
        // Load data if we have pending operation
        if (pendingLoad) {
            // The atlas is replaced before the stream is checked, so getFontData is non-null after
            // any pending load.
            fontData = new FontAtlas();
            InputStream ttfStream = AssetLoader.openStream(assetPath);
            if (ttfStream != null) {
                boolean success = fontData.load(ttfStream, size, 0, 0);
                try {
                    ttfStream.close();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                // Release pending operation
                pendingLoad = false;
                loaded.set(success);
            } else {
                // The pending flag stays set here, so the next load call tries the asset again.
                System.out.println("Failed to load font, due InputStream is null");
            }

        }

    }
}
