/*
 * Holds the image settings of a UI rect and writes them into a ColoredWidget each time layout
 * runs. layout first stores the rect and sets the widget bounds. It then resolves the texture,
 * loading imageFile when needed and otherwise falling back to the provider's renderer. Finally it
 * applies colour, draw mode, the mask flag and the layer, in that order. lastLoadedFile remembers
 * the one path whose load threw, so repeated layouts do not retry it while imageFile still names
 * it.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras;

import app.error2.EngineException;
import app.layout.RendererProvider;
import app.message.Log2;
import app.ref.DefaultTextures;
import app.scene.GameObjectUtils;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;

import texture.ReferencedObject;
import texture.Texture2;

import java.io.Serializable;

import inspector.Inspectable;

import ui.ImageTypeMapper.ImageMode;
import ui.SizeModeMapper;
import ui.SizeModeMapper.SizeMode;
import ui.widgets.ColoredWidget;

/**
 * A UI layout component entry representing a textured image or sprite.
 *
 * <p>
 * {@code SUIImageEntry} is a lightweight data model designed to be integrated within a
 * UI system ({@link SUIRect}). It stores and manages image-related rendering properties,
 * such as texture reference, color, border size, and image behavior type (simple or sliced),
 * and applies them to an internal {@link ColoredWidget}.
 * </p>
 *
 * <p><b>Main Responsibilities:</b></p>
 * <ul>
 *   <li>Track the loaded image texture and rendering configuration.</li>
 *   <li>Support cloning and serialization.</li>
 *   <li>Load the texture, falling back to the one given by a {@link RendererProvider}.</li>
 *   <li>Handle border sizing, masking, and color tinting for the rendered image.</li>
 * </ul>
 */
public class SUIImageEntry implements Serializable {
    /**
     * The widget that draws; changes to the fields reach it only on the next layout call.
     */
    public final ColoredWidget widget = new ColoredWidget();
    @Inspectable public ColorINT color = new ColorINT();
    public SUIRect rect;
    @Inspectable public boolean ignoreMask = false;
    @Inspectable public int border = 4;
    public boolean visible = true;
    @Inspectable public SizeMode borderUnitType = SizeMode.DIP;
    @Inspectable public ImageMode imageType = ImageMode.Sliced;
    @Inspectable
    public String imageFile;
    public Texture2 texture;

    /**
     * Path whose last load threw. Loads of that exact path are skipped, and any later successful
     * load clears it.
     */
    public String lastLoadedFile;

    public SUIImageEntry() {
    }

    public SUIImageEntry(ColorINT color) {
        this.color = color;
    }

    public SUIImageEntry(ColorINT color,
                         ImageMode imageType) {
        this.color = color;
        this.imageType = imageType;
    }

    public SUIImageEntry(ColorINT color,
                         boolean ignoreMask,
                         ImageMode imageType) {
        this.color = color;
        this.ignoreMask = ignoreMask;
        this.imageType = imageType;
    }

    public SUIImageEntry(String imageFile,
                         ColorINT color,
                         boolean ignoreMask,
                         int border,
                         SizeMode borderUnitType,
                         ImageMode imageType) {
        this.imageFile = imageFile;
        this.color = color;
        this.ignoreMask = ignoreMask;
        this.border = border;
        this.borderUnitType = borderUnitType;
        this.imageType = imageType;
    }

    /**
     * A null colour is replaced on this entry itself before copying. The copy gets a cloned colour
     * and the same settings, but no texture or rect, and visible resets to true.
     */
    @Override
    public SUIImageEntry clone() {
        if (this.color == null) {
            this.color = new ColorINT();
        }
        return new SUIImageEntry(this.imageFile,
                this.color.clone(),
                this.ignoreMask,
                this.border,
                this.borderUnitType,
                this.imageType
        );
    }

    public int getBorder() {
        return border;
    }

    public SizeMode getBorderUnitType() {
        return borderUnitType;
    }

    public ColorINT getColor() {
        return color;
    }

    public ColoredWidget getSprite() {
        return widget;
    }

    public String getImageFile() {
        return imageFile;
    }

    public ImageMode getImageType() {
        return imageType;
    }

    public Texture2 getTexture() {
        return texture;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isIgnoreMask() {
        return ignoreMask;
    }

    /**
     * rect is stored first so a load error can name its game object, and the texture is resolved
     * before the remaining settings are applied.
     */
    public void layout(SUIRect rect,
                       RendererProvider rendererProvider) {
        this.rect = rect;
        this.widget.setBounds(rect);
        loadTexture(rendererProvider);
        applyColor();
        applyImageType();
        applyIgnoreMask();
        this.widget.layer = rect.getAlignment();
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public void setBorderUnitType(SizeMode borderUnitType) {
        this.borderUnitType = borderUnitType;
    }

    public void setColor(ColorINT color) {
        this.color = color;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public void setIgnoreMask(boolean ignoreMask) {
        this.ignoreMask = ignoreMask;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public void setImageType(ImageMode imageType) {
        this.imageType = imageType;
    }

    /**
     * A referenced texture sets imageFile to its own path, so loadTexture keeps it. Any other
     * texture sets imageFile to "@@", and loadTexture keeps that texture too, since it only loads
     * for non-referenced textures when texture is null. A null texture leaves imageFile unchanged.
     */
    public void setTexture(Texture2 texture) {
        this.texture = texture;
        if (this.texture instanceof ReferencedObject) {
            this.imageFile = ((ReferencedObject) this.texture).getFilePath();
        } else {
            if (this.texture != null) {
                this.imageFile = "@@";
            } else {
                return;
            }
        }
    }

    /**
     * Simple finishes the widget without a border. Sliced draws it with border converted to pixels
     * according to borderUnitType.
     */
    public final void applyImageType() {
        switch (this.imageType) {
            case Simple: {
                this.widget.finishDrawing();
                break;
            }
            case Sliced: {
                this.widget.drawBackground(SizeModeMapper.toPixels(this.border, this.borderUnitType));
            }
        }
    }

    public final void applyColor() {
        this.widget.color = this.color;
    }

    public final void applyIgnoreMask() {
        this.widget.visible = !this.ignoreMask;
    }

    /**
     * Example: imageFile "ui/a.png" with no texture triggers a load. If that throws, texture stays
     * null, lastLoadedFile becomes "ui/a.png", and later calls skip the load and use the
     * provider's renderer. A referenced texture whose path already equals imageFile is reused
     * without loading.
     */
    public final void loadTexture(RendererProvider rendererProvider) {
        // A null or empty imageFile drops any texture, leaving the renderer as the skin.
        if (this.imageFile != null && !this.imageFile.isEmpty()) {
            if (this.texture instanceof ReferencedObject) {
                if (!((ReferencedObject) this.texture).getFilePath().equals(this.imageFile)) {
                    try {
                        // Skip files that already failed to load.
                        if (lastLoadedFile != null && lastLoadedFile.equals(this.imageFile)) {
                        } else {
                            this.texture = DefaultTextures.load(this.imageFile);
                            lastLoadedFile = null;
                        }
                    } catch (EngineException e) {
                        e.printStackTrace();
                        this.texture = null;
                        lastLoadedFile = this.imageFile;
                        // The error is logged only while the rect's game object is alive; the
                        // stack trace is printed in every case.
                        if (this.rect != null && GameObjectUtils.isAlive(this.rect.gameObject)) {
                            Log2.error("Failed to load texture (" + this.imageFile + ") at " +
                                    this.rect.gameObject.getName() + " cause " + e.getMessage());
                        }
                    }
                }
            } else {
                if (this.texture == null) {
                    try {
                        // Skip files that already failed to load.
                        if (lastLoadedFile != null && lastLoadedFile.equals(this.imageFile)) {
                        } else {
                            this.texture = DefaultTextures.load(this.imageFile);
                            lastLoadedFile = null;
                        }
                    } catch (EngineException e) {
                        e.printStackTrace();
                        this.texture = null;
                        lastLoadedFile = this.imageFile;
                        if (this.rect != null && GameObjectUtils.isAlive(this.rect.gameObject)) {
                            Log2.error("Failed to load texture (" + this.imageFile + ") at " +
                                    this.rect.gameObject.getName() + " cause " + e.getMessage());
                        }
                    }
                }
            }
        } else {
            this.texture = null;
        }
        // A texture that exists but is not loaded yet is replaced by the provider's renderer until
        // a later layout finds it loaded.
        if (this.texture != null) {
            if (this.texture.isLoaded()) {
                this.widget.skin = this.texture;
            } else {
                this.widget.skin = rendererProvider.getRenderer();
            }
        } else
            this.widget.skin = rendererProvider.getRenderer();
    }
}
