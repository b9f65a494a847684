/*
 * Stores the settings of a piece of UI text and writes them into a TextWidget each time
 * updateGuiText runs, after loadFont has resolved the font. Fonts come from the shared font
 * manager at a pixel size derived from resolution and resolutionUnit. The font is loaded from
 * fontFile when that names an existing asset, otherwise the default font is used. Once a font
 * exists, a change of size or path is requested into pendingFont. A later loadFont swaps it in
 * only after it reports loaded. computeScale turns scale into the widget's text scale, either
 * unchanged or relative to screen width.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras;

import JAVARuntime.GUIText;
import JAVARuntime.STextAlignment;

import app.assets.AssetPaths;
import app.font.LoadedFont;

import engine.RenderStats;
import engine.ScreenInfo;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;

import assets.AssetLoader;

import java.util.Objects;

import inspector.Inspectable;

import ui.SizeModeMapper;
import ui.SizeModeMapper.SizeMode;
import ui.widgets.TextWidget;

import strings.StringUtils;

/**
 * A UI layout component entry representing text content within a UI rectangle.
 *
 * <p>
 * {@code SUITextEntry} is a lightweight data model that stores all text-related
 * properties for use inside the {@link SUIRect} system. It is responsible for
 * managing text rendering properties such as string value, font, size, color,
 * alignment, ellipsis behavior, and scaling logic.
 * </p>
 *
 * <p><b>Main Responsibilities:</b></p>
 * <ul>
 *   <li>Maintain and apply text rendering settings to a {@link TextWidget}.</li>
 *   <li>Handle font loading and dynamic size updates.</li>
 *   <li>Provide cloning support.</li>
 *   <li>Store text ellipsization, scaling, and alignment.</li>
 * </ul>
 *
 * <p><b>Lifecycle Example:</b></p>
 * <pre>
 * SUITextEntry textEntry = new SUITextEntry();
 * textEntry.setText("Hello World");
 * textEntry.setFontFile("fonts/Roboto.ttf");
 * textEntry.updateGuiText(rect, owner);
 * </pre>
 *
 * @see SUIRect
 * @see TextWidget
 * @see LoadedFont
 */
public class SUITextEntry {
    @Inspectable private String text = "My Text";
    @Inspectable private Ellipsize ellipsize = Ellipsize.NONE;
    @Inspectable private ColorINT color = new ColorINT();
    @Inspectable private TextAlignment alignment = TextAlignment.TopLeft;
    /**
     * Font currently drawn; set by loadFont or setFont.
     */
    public LoadedFont font;
    /**
     * Replacement requested by loadFont; it becomes font only once it reports loaded.
     */
    public LoadedFont pendingFont;
    /**
     * Font size before unit conversion. loadFont converts it with resolutionUnit, while
     * computeScale uses it as is.
     */
    @Inspectable private int resolution = 60;
    @Inspectable private SizeMode resolutionUnit = SizeMode.DIP;
    @Inspectable private float scale = 1.5f;
    /**
     * Fixed uses scale directly, while ScreenPercentage scales it by screen width; see
     * computeScale.
     */
    @Inspectable private ScaleBasis scaleBased = ScaleBasis.Fixed;
    @Inspectable private String fontFile;
    @Inspectable private boolean ignoreMask = false;
    public final TextWidget guiText = new TextWidget();

    public SUITextEntry() {
    }

    public SUITextEntry(String text,
                        ColorINT color,
                        TextAlignment alignment) {
        this.text = text;
        this.color = color;
        this.alignment = alignment;
    }

    public SUITextEntry(String text,
                        TextAlignment alignment) {
        this.text = text;
        this.alignment = alignment;
    }

    public SUITextEntry(String text,
                        Ellipsize ellipsize,
                        ColorINT color,
                        TextAlignment alignment,
                        String fontFile,
                        int resolution,
                        SizeMode resolutionUnit,
                        float scale,
                        ScaleBasis scaleBased
    ) {
        this.text = text;
        this.ellipsize = ellipsize;
        this.color = color;
        this.alignment = alignment;
        this.fontFile = fontFile;
        this.resolution = resolution;
        this.resolutionUnit = resolutionUnit;
        this.scale = scale;
        this.scaleBased = scaleBased;
    }

    /**
     * Maps between the two alignment enums by constant name; Enum.valueOf throws
     * IllegalArgumentException when a name has no match.
     */
    public static TextAlignment fromTextAlignment(STextAlignment alignment) {
        return TextAlignment.valueOf(alignment.toString());
    }

    public static STextAlignment toTextAlignment(TextAlignment alignment) {
        return STextAlignment.valueOf(alignment.toString());
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setResolutionUnit(SizeMode resolutionUnit) {
        this.resolutionUnit = resolutionUnit;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setScaleBased(ScaleBasis scaleBased) {
        this.scaleBased = scaleBased;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * A null colour is replaced on this entry before copying. The copy gets a cloned colour, fresh
     * fonts and widget, and ignoreMask at false.
     */
    @Override
    public SUITextEntry clone() {
        if (this.color == null) {
            this.color = new ColorINT();
        }
        return new SUITextEntry(this.text,
                this.ellipsize,
                this.color.clone(),
                this.alignment,
                this.fontFile,
                this.resolution,
                this.resolutionUnit,
                this.scale,
                this.scaleBased
        );
    }

    public TextAlignment getAlignment() {
        return alignment;
    }

    public ColorINT getColor() {
        return color;
    }

    public TextWidget getGuiText() {
        return guiText;
    }

    public Ellipsize getEllipsize() {
        return ellipsize;
    }

    /**
     * Example for ScreenPercentage: resolution 60 on a 1080-pixel-wide screen gives widthResRel
     * 60/1080, so scale 1.5 becomes 1.5 × 1080 / 60 = 27. A width of 0 makes widthResRel infinite,
     * which gives 0.
     */
    public final float computeScale() {
        switch (scaleBased) {
            case Fixed -> {
                return scale;
            }
            case ScreenPercentage -> {
                var widthInPixels = ScreenInfo.getWidth();
                var widthResRel = resolution / (float) widthInPixels;
                return scale / widthResRel;
            }
        }
        return 1f;
    }

    public LoadedFont getFont() {
        return font;
    }

    /**
     * Creates the colour on demand, so callers can edit it in place even after it was set to null.
     */
    public ColorINT getOrCreateColor() {
        if (color == null) {
            color = new ColorINT();
        }
        return color;
    }

    public String getFontFile() {
        return fontFile;
    }

    public int getResolution() {
        return resolution;
    }

    public SizeMode getResolutionUnit() {
        return resolutionUnit;
    }

    public float getScale() {
        return scale;
    }

    public ScaleBasis getScaleBased() {
        return scaleBased;
    }

    public String getText() {
        return text;
    }

    public boolean isIgnoreMask() {
        return ignoreMask;
    }

    public final void loadFont() {
        int resolution = SizeModeMapper.toPixels(this.resolution, resolutionUnit);
        // The old font keeps drawing until the pending one reports loaded.
        if (pendingFont != null && pendingFont.isLoaded()) {
            this.font = pendingFont;
            pendingFont = null;
        }
        // With no font yet, the result goes straight into font, and that font is used even before
        // it finishes loading.
        if (font == null) {
            if (fontFile == null || fontFile.isEmpty()) {
                font = RenderStats.fontManager.obtainDefaultFont(resolution);
            } else {
                String resFontFile = fontFile;
                // When the asset root contains the "@@ASSET@@" token, the token is removed and
                // fontFile is joined under that root. For example, root "/g@@ASSET@@" and fontFile
                // "f/a.ttf" give "/g/f/a.ttf" after normalisation.
                if (AssetPaths.getAssetPath() != null &&
                        AssetPaths.getAssetPath().contains("@@ASSET@@")) {
                    resFontFile = AssetPaths.getAssetPath().replace("@@ASSET@@", "");
                    resFontFile += "/" + fontFile;
                    resFontFile = StringUtils.normalizePath(resFontFile);
                }
                // The stream is opened only to test that the file exists. A missing file falls
                // back to the default font at the same pixel size, and the stream is then closed,
                // with any error just printed.
                java.io.InputStream is = AssetLoader.openStream(resFontFile);
                if (is != null) {
                    font = RenderStats.fontManager.obtainFont(resFontFile, resolution);
                } else {
                    font = RenderStats.fontManager.obtainDefaultFont(resolution);
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The new font is loaded into pendingFont and swapped in once it is ready.
            if (font.getSize() != resolution || !font.getAssetPath().equals(fontFile)) {
                // Requests follow the same rules as the first load. pendingFont is overwritten by
                // each request made before it finishes loading.
                if (fontFile == null || fontFile.isEmpty()) {
                    pendingFont = RenderStats.fontManager.obtainDefaultFont(resolution);
                } else {
                    String resFontFile = fontFile;
                    if (AssetPaths.getAssetPath() != null &&
                            AssetPaths.getAssetPath().contains("@@ASSET@@")) {
                        resFontFile = AssetPaths.getAssetPath().replace("@@ASSET@@", "");
                        resFontFile += "/" + fontFile;
                        resFontFile = StringUtils.normalizePath(resFontFile);
                    }
                    java.io.InputStream is = AssetLoader.openStream(resFontFile);
                    if (is != null) {
                        pendingFont = RenderStats.fontManager.obtainFont(resFontFile, resolution);
                    } else {
                        pendingFont = RenderStats.fontManager.obtainDefaultFont(resolution);
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The font is resolved first so the widget receives the current one. rect must be non-null,
     * since its bounds and alignment are read.
     */
    public void updateGuiText(SUIRect rect,
                              Component owner) {
        loadFont();
        guiText.setBounds(rect);
        guiText.textColor = color;
        guiText.visible = !ignoreMask;
        guiText.layer = rect.getAlignment();
        guiText.text = text;
        guiText.font = font;
        guiText.owner = owner;
        // Alignment is mapped to the widget's enum by constant name; any failure is printed and
        // falls back to TopLeft.
        try {
            guiText.setAlignment(GUIText.Alignment.valueOf(getAlignment().toString()));
        } catch (Exception e) {
            e.printStackTrace();
            guiText.setAlignment(GUIText.Alignment.TopLeft);
        }
        guiText.textScale = computeScale();
        guiText.layer = rect.getAlignment();
    }

    public void setAlignment(TextAlignment alignment) {
        this.alignment = alignment;
    }

    public void setColor(ColorINT color) {
        this.color = color;
    }

    public void setEllipsize(Ellipsize ellipsize) {
        this.ellipsize = ellipsize;
    }

    /**
     * Keeps fontFile equal to the font's path, so the next loadFont sees no path change and keeps
     * the font when its size also matches. A null font leaves fontFile as it was, and the next
     * loadFont obtains a new font.
     */
    public void setFont(final LoadedFont font) {
        this.font = font;
        if (font != null) {
            this.fontFile = font.getAssetPath();
        }
    }

    /**
     * Unlike setColor, this rejects null with a NullPointerException carrying the given message.
     */
    public void setFontColor(ColorINT fontColor) {
        this.color = Objects.requireNonNull(fontColor,"Font color can't be null");
    }

    public void setFontFile(final String fontFile) {
        this.fontFile = fontFile;
    }

    public void setIgnoreMask(boolean ignoreMask) {
        this.ignoreMask = ignoreMask;
    }

    /**
     * The constant names must match STextAlignment and GUIText.Alignment, because the converters
     * and updateGuiText map by name.
     */
    public enum TextAlignment {
        TopLeft,
        TopCenter,
        TopRight,
        MiddleLeft,
        MiddleCenter,
        MiddleRight,
        BottomLeft,
        BottomCenter,
        BottomRight;

        /**
         * Returns a new array on each call, so callers may change it freely.
         */
        public static TextAlignment[] allValues() {
            return new TextAlignment[]{
                    TopLeft,
                    TopCenter,
                    TopRight,
                    MiddleLeft,
                    MiddleCenter,
                    MiddleRight,
                    BottomLeft,
                    BottomCenter,
                    BottomRight
            };
        }
    }

    public enum Ellipsize {
        END,
        MIDDLE,
        NONE,
        MARQUEE;

        public static Ellipsize[] allValues() {
            return new Ellipsize[]{END,
                    MIDDLE,
                    NONE,
                    MARQUEE};
        }
    }

    public enum ScaleBasis {
        Fixed,
        ScreenPercentage;

        public static ScaleBasis[] allValues() {
            return new ScaleBasis[]{Fixed,
                    ScreenPercentage};
        }
    }
}
