/*
 * Draws text in 3D through a Label registered with LabelRenderer and measures it with the glyph
 * widths of a font atlas. Each update first runs updateFont, which loads a font or queues a
 * replacement in pendingFont and swaps it in once loaded. Update then creates the Label on first
 * need and copies font, transform, text, scale and color into it. The nested Layout caches width,
 * height, ascent and descent and rebuilds them only when font, text, resolution or scale change.
 * Disabling or destroying the component removes the label. Every measure multiplies atlas units by
 * scale and 0.18.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Text3D;

import engine.RenderStats;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import app.font.LabelRenderer;
import app.font.LoadedFont;
import app.mesh.Label;
import app.text.Guid;

import core.AssetRoot;
import assets.AssetLoader;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Objects;

import inspector.Inspectable;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;
import math.MathUtil;

/**
 * Component that draws text in 3D space using a font atlas.
 */
public class Text3D extends Component implements Serializable {

    /**
     * Class object returned by the registry descriptor below.
     */
    public static final Class type = Text3D.class;
    public static final String TYPE = "Text3D";

    @Inspectable
    public Guid text = new Guid("My Text");

    /**
     * Color of the rendered text
     */
    @Inspectable
    public ColorINT color = new ColorINT();

    /**
     * Scale of the text
     */
    @Inspectable
    public float scale = 0.2f;

    /**
     * Path of the font file; the default font is used when it is empty or cannot be opened
     */
    @Inspectable
    public String fontFile = "";

    /**
     * The resolution of the font atlas
     */
    @Inspectable
    public int resolution = 50;

    /**
     * Font that is drawn and measured. It is replaced only when a pending font finishes loading or
     * through setFont, so the old font stays visible while a new one loads.
     */
    public LoadedFont font; /* <- the current, active font */


    /**
     * Font requested after a change of file or resolution. updateFont moves it into font once
     * isLoaded is true.
     */
    public LoadedFont pendingFont; /* <- the pending font to load */
    public JAVARuntime.Component runtimeComponent;

    static {
        // Runs once when the class is initialised and registers this component under the "Text3D"
        // name.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return Text3D.type;
            }

            @Override
            public String getName() {
                return TYPE;
            }
        });
    }

    /**
     * Creates a Text3D with the given text and scale.
     *
     * @param text  the text to initially display
     * @param scale scale to set to this component
     */
    public Text3D(String text, float scale) {
        super(TYPE);
        this.text = new Guid(text);
        this.scale = scale;
    }

    /**
     * Creates a Text3D with the given text, color and scale.
     *
     * @param text  the text to initially display
     * @param color the color of the text
     * @param scale scale to set to this component
     */
    public Text3D(String text, ColorINT color, float scale) {
        super(TYPE);
        this.text = new Guid(text);
        this.color = color;
        this.scale = scale;
    }

    /**
     * Creates a Text3D with the given text, color, scale, font file and atlas resolution.
     *
     * @param text       the text to initially display
     * @param color      the color of the text
     * @param scale      scale to set to this component
     * @param fontFile   the font file
     * @param resolution resolution of the font atlas
     */
    public Text3D(String text, ColorINT color, float scale, String fontFile, int resolution) {
        super(TYPE);
        this.text = new Guid(text);
        this.color = color;
        this.scale = scale;
        this.fontFile = fontFile;
        this.resolution = resolution;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        if (runtimeComponent == null) {
            runtimeComponent = new JAVARuntime.Text3D(this);
        }
        return runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component runtimeComponent) {
        this.runtimeComponent = runtimeComponent;
    }

    public Text3D() {
        super(TYPE);
    }

    @Override
    public void onAttach(GameObject attached, boolean isFirstAttach) {
        super.onAttach(attached, isFirstAttach);
    }

    public Label mesh = null;
    public Camera camera = null;

    public ColorINT getColor() {
        return color;
    }

    public LoadedFont getActiveFont() {
        return (pendingFont != null ? pendingFont : font);
    }

    /**
     * Width is the sum of glyph widths plus one spacing per gap. For "ab" at scale 0.2, the factor
     * is 0.2*0.18 = 0.036, so the width is (w[65]+w[66]+spacing)*0.036. This reads font directly,
     * so a font must already be set.
     */
    public float measureLine(String line) {
        float width = 0;
        int characters = line.length();

        for (int charIndex = 0; charIndex < characters; charIndex++) {
            int index = line.charAt(charIndex) - 32;
            // Indices count from the space character. Any character below space, or 257 and above,
            // uses the last slot 224. For example, a tab (9) gives -23 and so uses slot 224.
            if (index < 0 || index >= 225) index = 224;
            width += font.getFontData().charWidths[index] * scale * 0.18f;
        }

        // Add spacing between characters
        if (characters > 1) {
            // n characters have n-1 gaps, so "abc" adds spacing twice.
            width += (characters - 1) * font.getFontData().charSpacing * scale * 0.18f;
        }

        return width;
    }

    /**
     * Measures the width of the longest line in the text, by splitting the text into lines with ("\n") special character
     *
     * @param text The text to measure
     * @return The width of the longest line in the text
     */
    public float measureLongestLine(String text) {
        if (text == null || text.isEmpty()) return 0f;

        float largestValue = -1f;

        // String.split drops trailing empty strings, so "a\n\n" measures as one line.
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            float width = measureLine(lines[i]);
            // Starting at -1 means the first line is always taken, even when it measures 0.
            if (width >= largestValue) {
                largestValue = width;
            }
        }

        return largestValue;
    }


    /**
     * Loads the font, or queues a new one when the font file or the resolution changed.
     */
    public final void updateFont() {

        // The queued font replaces the drawn one only after it has loaded. Until then the old font
        // keeps rendering.
        if (pendingFont != null) {
            if (pendingFont.isLoaded()) {
                font = pendingFont;
                pendingFont = null;
            }
        }

        // The font file is a file of the game folder, as every path of a world file is.
        String fontPath = fontFile == null || fontFile.isEmpty() ? fontFile : AssetLoader.resolve(fontFile);
        if (font == null) {
            if (fontFile == null || fontFile.isEmpty()) {
                font = RenderStats.fontManager.obtainDefaultFont(resolution);
            } else {
                // The stream is opened only to test that the file exists and is then closed. A
                // missing file falls back to the default font at the same resolution.
                InputStream inputStream = AssetLoader.openStream(fontPath);
                font = (inputStream != null ? RenderStats.fontManager.obtainFont(fontPath, resolution) : RenderStats.fontManager.obtainDefaultFont(resolution));

                try {
                    if (inputStream != null) inputStream.close();
                } catch (Exception | Error throwable) {
                    throwable.printStackTrace();
                }
            }
        } else if (font.getSize() != resolution || !font.getAssetPath().equals(fontPath)) {
            if (fontFile == null || fontFile.isEmpty()) {
                pendingFont = RenderStats.fontManager.obtainDefaultFont(resolution);
            } else {
                InputStream inputStream = AssetLoader.openStream(fontPath);
                pendingFont = (inputStream != null ? RenderStats.fontManager.obtainFont(fontPath, resolution) : RenderStats.fontManager.obtainDefaultFont(resolution));

                try {
                    if (inputStream != null) inputStream.close();
                } catch (Exception | Error throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the scaled width of a single character using the current font.
     */
    public float getCharWidth(char c) {
        // Returns 0 while no font or font data exists, instead of failing like measureLine.
        if (font == null || font.getFontData() == null) return 0f;

        int index = c - 32;
        if (index < 0 || index >= 225) index = 224;
        return font.getFontData().charWidths[index] * scale * 0.18f;
    }

    /**
     * Copies the font, transform, text and layout size into the label.
     */
    public final void updateMesh(GameObject attached) {
        // Without a font, the label's content is left alone, but its offsets still come from the
        // cache, which holds zeros until the first rebuild.
        if (font != null) {
            mesh.font = font;
            attached.transform.copyMatrixTo(mesh.transform);
            mesh.text = text.toString();
            mesh.component = this;
            mesh.scale = scale;
            mesh.color = color;
            // This recomputes the cached size only when something it depends on changed, so
            // updating every frame with the same text is cheap.
            layoutCache.ensureLayout(font, text, scale, resolution);
        }
        mesh.offsetX = layoutCache.width;
        mesh.offsetY = layoutCache.height;
    }

    public void setColor(ColorINT color) {
        Objects.requireNonNull(color, "Color can't be null");
        this.color = color;
    }

    public void setFont(LoadedFont font) {
        // Clearing pendingFont stops an earlier queued font from replacing this one at the next
        // update.
        this.fontFile = font.getAssetPath();
        this.font = font;
        this.pendingFont = null;
    }

    public void setTextObject(Guid text) {
        this.text = Guid.copyOf(text);
    }

    @Override
    public void update(GameObject attached, boolean isFirstEnable) {
        super.update(attached, isFirstEnable);
        // The font is settled before the label is filled, so a font that has just finished loading
        // is drawn in this same frame.
        updateFont();


        // The label is created and registered on first need. onDisable and onDestroy set it back
        // to null, so the next update registers a fresh one.
        if (mesh == null) {
            mesh = new Label();
            LabelRenderer.addLabel(mesh);
        }
        if (mesh != null) {
            updateMesh(attached);
        }
    }

    public int getResolution() {
        return resolution;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public Component clone() {
        // Only the settings are copied, with fresh text and color objects. Font, label and layout
        // are not copied, so the clone loads its own on its first update.
        Text3D clone = new Text3D();
        clone.text = Guid.copyOf(text);
        clone.color = ColorINT.copy(color);
        clone.scale = scale;
        clone.fontFile = fontFile;
        clone.resolution = resolution;
        return clone;
    }

    public float measureHeight(String text) {
        if (text == null || text.isEmpty()) return 0f;
        return measureHeight(text.split("\n"));
    }

    public float measureHeight(String[] lines) {
        if (lines == null) return 0f;
        LoadedFont font = this.font;
        Objects.requireNonNull(font, "The font is null, measuring is not possible, maybe the font was not loaded yet?");
        // Height is half the descent per line. With descent 10, scale 0.2 and 3 lines, that is
        // 10*0.036*3/2 = 0.54. The same formula as Layout.computeHeight.
        return font.getFontData().descent *
                scale *
                0.18f *
                lines.length / 2;
    }

    public float measureWidth(String text) {
        if (text == null || text.isEmpty()) return 0f;
        return measureWidth(text.split("\n"));
    }

    /**
     * This repeats measureLine for each line and keeps the largest, but starts from 0, so the
     * result is never negative.
     */
    public float measureWidth(String[] lines) {
        if (lines == null) return 0f;
        Objects.requireNonNull(font, "The font is null, measuring is not possible, maybe the font was not loaded yet?");


        float largestValue = 0f;

        for (int i = 0; i < lines.length; i++) {
            String text = lines[i];

            float measuredWidth = 0;

            int characters = text.length();
            for (int charIndex = 0; charIndex < characters; charIndex++) {
                int index = text.charAt(charIndex) - 32;
                if (index < 0 || index >= 225) index = 224;
                measuredWidth += font.getFontData().charWidths[index] *
                        scale *
                        0.18f;
            }
            measuredWidth += (characters > 1 ? (characters - 1) * font.getFontData().charSpacing *
                    scale *
                    0.18f : 0);
            if (measuredWidth >= largestValue) {
                largestValue = measuredWidth;
            }
        }

        return largestValue;
    }

    @Override
    public void onDisable(GameObject attached, boolean isFirstDisable) {
        super.onDisable(attached, isFirstDisable);
        if (mesh != null) {
            LabelRenderer.removeLabel(mesh);
            mesh = null;
        }
    }

    @Override
    public void onDestroy() {
        if (mesh != null) {
            LabelRenderer.removeLabel(mesh);
            mesh = null;
        }
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setText(String text) {
        this.text = new Guid(text);
    }

    /**
     * Cached text metrics for one font, text, resolution and scale. A rebuild happens only when
     * one of these differs.
     */
    public static class Layout {

        public final Guid text = new Guid();
        public LoadedFont font;
        public float width = 0, height = 0, ascent = 0, descent = 0;
        public int resolution = 0;
        public float scale = 0;
        public boolean valid = false;

        public boolean isFontSame(LoadedFont newFont) {
            return this.font == newFont;
        }

        public boolean matchesSettings(int resolution, float scale) {
            // Floats are compared exactly, so any change of scale, however small, forces a
            // rebuild.
            return this.resolution == resolution && this.scale == scale;
        }

        public boolean isTextSame(Guid newText) {
            // While the layout is invalid, the text never counts as the same, so ensureLayout
            // keeps trying rebuild until a loaded font allows it.
            if (!valid) return false;

            if (newText == null) return false;
            if (this.text.equalsGuid(newText)) return true;
            return false;
        }

        public final float measureLineWidth(LoadedFont font, float size, String text) {
            float measuredWidth = 0;

            int characters = text.length();
            for (int charIndex = 0; charIndex < characters; charIndex++) {
                try {
                    // Here there is no clamping: a character outside the glyph table throws and is
                    // skipped with a message. Skipped characters still count toward the spacing
                    // gaps below.
                    int index = text.charAt(charIndex) - 32;
                    measuredWidth += font.getFontData().charWidths[index] * size * 0.18f;

                } catch (ArrayIndexOutOfBoundsException e) {
                    System.out.println("Failed to measure size of char (" + text.charAt(charIndex) + ") at Text3D");
                }
            }
            measuredWidth += (characters > 1 ? (characters - 1) * font.getFontData().charSpacing * size * 0.18f : 0);

            return measuredWidth;
        }

        public final float computeAscent(LoadedFont font, float size) {
            ascent = font.getFontData().ascent * size * 0.18f;
            return ascent;
        }

        public final float computeDescent(LoadedFont font, float size) {
            descent = font.getFontData().descent * size * 0.18f;
            return descent;
        }

        public void rebuild(LoadedFont font, float size, int resolution, Guid text) {

            try {
                // Measuring needs loaded font data. Otherwise the layout is marked invalid and its
                // size is zeroed, so the label offsets become 0.
                if (font != null && (font.getFontData() != null && font.isLoaded())) {
                    // Holds the font data's lock while its scale is set and the glyphs are read,
                    // so the measurement sees one consistent scale.
                    synchronized (font.getFontData().lock) {
                        font.getFontData().setScale(size);

                        if (text != null && !text.isEmpty()) {

                            String[] lines = text.toString().split("\n");

                            computeWidth(font, size, lines);
                            computeHeight(font, size, lines);
                            computeAscent(font, size);
                            computeDescent(font, size);

                            // A copy of the text is kept for isTextSame to compare against on the
                            // next ensureLayout.
                            this.text.set(text.toString());
                        } else {
                            this.text.set("");
                            this.width = 0f;
                            this.height = 0f;
                            this.ascent = 0f;
                            this.descent = 0f;
                        }

                        this.resolution = resolution;
                        this.scale = size;
                        this.valid = true;
                        this.font = font;
                    }
                } else {
                    this.width = 0f;
                    this.height = 0f;
                    this.valid = false;
                    this.text.set("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final float computeWidth(LoadedFont font, float size, String[] lines) {
            float maxWidth = 0f;

            for (String text : lines) {
                float width = measureLineWidth(font, size, text);
                maxWidth = MathUtil.max(width, maxWidth);
            }

            this.width = maxWidth;
            return maxWidth;
        }

        public final float computeHeight(LoadedFont font, float size, String[] lines) {
            // Height is half the scaled descent per line. With descent 10, size 0.2 and 2 lines,
            // that is 10*0.036*2/2 = 0.36.
            float height = font.getFontData().descent * size * 0.18f * lines.length / 2;
            this.height = height;
            return height;
        }

        /**
         * A different font object, different text, or a different resolution or scale triggers one
         * rebuild. Otherwise the cached values stay.
         */
        public void ensureLayout(LoadedFont font, Guid text, float size, int resolution) {

            boolean fontChanged = !isFontSame(font);
            boolean textChanged = !isTextSame(text);
            boolean changed = !(matchesSettings(resolution, size));

            if (fontChanged || textChanged || changed) {
                rebuild(font, size, resolution, text);
            }
        }
    }

    public float getAscent() {
        return layoutCache.ascent;
    }

    public float getDescent() {
        return layoutCache.descent;
    }

    public float getLayoutWidth() {
        return layoutCache.width;
    }

    public float getLayoutHeight() {
        return layoutCache.height;
    }

    public Guid getText() {
        return Guid.copyOf(text);
    }

    /**
     * Cache filled by updateMesh. The ascent, descent and layout getters read it, so they return
     * zeros until a font has loaded.
     */
    public final Layout layoutCache = new Layout();
    public boolean needsUpdate = false;

    @Override
    public String getTypeName() {
        return TYPE;
    }

    @Override
    public Component.ComponentKind getKind() {
        return Component.ComponentKind.Text3D;
    }
}
