/*
 * Lays out a sprite entry inside its rect, taking the renderer from a theme looked up by name.
 * Each update that has a rect lays out the image entry through rendererProvider, whose getTheme
 * returns the cached theme's sprite or falls back to the theme assets' default sprite. As an item
 * provider it exposes that single sprite, and it reports empty until an update has laid it out and
 * again after refresh clears the flag. The class registers itself with the component registry when
 * it is loaded.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;

import app.layout.RectComponent;
import app.layout.RendererProvider;

import app.text.Guid;

import app.theme.Theme;
import app.theme.ThemeRegistry;

import app.view.ItemProvider;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras.SUIImageEntry;

import engine.component.ComponentFilter;
import engine.component.ComponentTypeBinding;

import texture.ReferencedObject;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import ui.widgets.WidgetBase;

public class SUIImage extends RectComponent implements ItemProvider {

    public final static Class type = SUIImage.class;
    public final static String typeName = "SUIImage";


    static { //static data
        // Runs once, when the class is first initialized, registering this class under its type
        // name.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public String getName() {
                return "SUIImage";
            }

            @Override
            public Class getComponentClass() {
                return type;
            }
        });
    }


    @Inspectable
    public final SUIImageEntry imageEntry;

    /**
     * Name of the theme to draw with, "Default" unless set otherwise; when it is null, no theme is
     * used.
     */
    @Inspectable
    public Guid themeGetterName = new Guid("Default");

    public final ComponentFilter componentType = new ComponentTypeBinding(
            SUIRect.class,
            "SUIImage",
            "SUIRect"
    );

    public Component runtimeComponent;
    public boolean rendered = false;

    /**
     * Last theme found for themeGetterName, reused while its default name still matches.
     */
    public Theme themeCache;

    /**
     * Adapter that lets the image entry's layout fetch getTheme on every update.
     */
    public final RendererProvider rendererProvider = new RendererProvider() {
        @Override
        public ReferencedObject getRenderer() {
            return getTheme();
        }
    };

    public SUIImage() {
        super("SUIImage");
        imageEntry = new SUIImageEntry();
    }

    public SUIImage(SUIImageEntry entry) {
        super("SUIImage");
        imageEntry = entry;
    }

    public SUIImage(SUIImageEntry entry, Guid themeName) {
        super("SUIImage");
        imageEntry = entry;
        themeGetterName = Guid.copyOf(themeName);
    }

    public SUIImage(String typeName) {
        super(typeName);
        imageEntry = new SUIImageEntry();
    }

    public SUIImage(SUIImageEntry imageEntry, String theme) {
        super("SUIImage");
        this.imageEntry = imageEntry;
        themeGetterName = new Guid(theme);
    }

    public SUIImage(String typeName, SUIImageEntry entry) {
        super(typeName);
        imageEntry = entry;
    }

    @Override
    public Component getRuntimeComponent() {
        // Creates the runtime wrapper on first request and reuses it afterwards;
        // setRuntimeComponent can replace it.
        Component component = this.runtimeComponent;
        if(component == null) {
            component = new JAVARuntime.SUIImage(this);
            this.runtimeComponent = component;
        }
        return component;
    }

    public ReferencedObject getTheme() {
        Theme theme = getThemeCache();
        if(theme != null) {
            return theme.extractSprite(ThemeRegistry.assets);
        }
        // Without a theme the theme assets' default sprite is used, so the image always has
        // something to draw.
        return ThemeRegistry.assets.getSprite();
    }

    public SUIImageEntry getImageEntry() {
        return imageEntry;
    }

    /**
     * A null name clears the cache. Otherwise the theme is looked up again only when nothing is
     * cached or the cached theme's default name no longer matches. If the lookup yields null, it
     * repeats on each call.
     */
    public Theme getThemeCache() {
        if(themeGetterName == null) {
            themeCache = null;
            return null;
        }
        if(themeCache == null || !themeCache.getDefaultName().matches(themeGetterName)) {
            themeCache = ThemeRegistry.findTheme(themeGetterName);
        }
        return themeCache;
    }

    public Guid getThemeGetterName() {
        return themeGetterName;
    }

    /**
     * The cache is not cleared here: getThemeCache sees the new name on its next call, because it
     * compares the cached theme's default name every time.
     */
    public void setThemeGetterName(Guid themeGetterName) {
        this.themeGetterName = themeGetterName;
    }

    @Override
    public WidgetBase getItem(int i) {
        // The index is ignored because size is 1, so the entry's sprite is the only item.
        return imageEntry.getSprite();
    }

    @Override
    public boolean isEmpty() {
        // Empty until rendered: the flag is set by update after a layout and cleared by refresh.
        return !rendered;
    }

    @Override
    public void update(GameObject gameObject, boolean inspector) {
        super.update(gameObject, inspector);
        if(rect != null) {
            imageEntry.layout(rect, rendererProvider);
            rendered = true;
        }
    }

    @Override
    public void refresh() {
        rendered = false;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone() {
        // The clone gets a new Guid built from the name's string form. With a null name, the clone
        // keeps the field's "Default" name.
        if (themeGetterName != null)
            return new SUIImage(imageEntry.clone(), themeGetterName.toString());
        return new SUIImage(imageEntry.clone());
    }

    public ComponentFilter getFilter() {
        return componentType;
    }

    @Override
    public String getTypeName() {
        return "SUIImage";
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.SUIImage;
    }

    @Override
    public void setRuntimeComponent(Component component) {
        this.runtimeComponent = component;
    }
}
