/*
 * Keeps a mask texture loaded from imageFile and a widget whose bounds and layer follow the
 * object's rect. Each update call reloads the texture when it is missing or its file changed, then
 * gives the texture to the widget as its skin. The static clip method cuts a touch area down to
 * the enabled masks on an object and its parents, using each mask's rect and widget layout
 * context.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;

import hierarchy.HierarchyItem;
import app.layout.RectComponent;
import app.layout2.RectMargins;
import app.ref.DefaultTextures;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import inspector.Inspectable;

import engine.component.ComponentFilter;
import engine.component.ComponentTypeBinding;

import texture.ReferencedObject;
import texture.Texture2;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import ui.widgets.PaddedWidget;

public class SUIMask extends RectComponent
{
    public static final String NAME = "SUIMask";
    public static final Class TYPE_CLASS = SUIMask.class;
    public Component runtimeComponent;

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return SUIMask.TYPE_CLASS;
            }

            @Override
            public String getName() {
                return "SUIMask";
            }
        });
    }

    @Override
    public Component getRuntimeComponent() {
        if(this.runtimeComponent == null) {
            this.runtimeComponent = new JAVARuntime.SUIMask(this);
        }
        return this.runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(Component component) {
        this.runtimeComponent = component;
    }

    @Override
    public String getTypeName() {
        return NAME;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.SUIMask;
    }

    // editor
    @Inspectable
    public String imageFile;
    // cache
    public final PaddedWidget widget = new PaddedWidget();
    /**
     * Wraps the widget in a hierarchy item, returned by getMaskDrawable.
     */
    public final HierarchyItem hierarchy = new HierarchyItem(widget);
    public Texture2 texture;
    /**
     * Set by the first update that has a rect; no shown code clears it.
     */
    public boolean ready = false;

    public SUIMask()
    {
        super(NAME);
    }

    public SUIMask(
        String imageFile
    ){
        super(NAME);
        this.imageFile = imageFile;
    }

    public final ComponentFilter componentType
         = new ComponentTypeBinding(SUIRect.class, NAME, "SUIRect");
        
    public ComponentFilter getFilter() { return componentType; }

    public PaddedWidget getMaskState() { return widget; }

    public HierarchyItem getMaskDrawable() { return hierarchy; }

    public Texture2 getImage()
    {
        return texture;
    }

    /**
     * Sets the mask texture; a file-backed texture also updates the image file.
     *
     * @param image
     *            Mask texture
     */
    public void setImage(Texture2 image)
    {
        this.texture = image;
        // A texture that is not file-backed leaves imageFile unchanged, and the next update drops
        // that texture if imageFile is empty.
        if(texture instanceof ReferencedObject)
            imageFile = ((ReferencedObject)texture).getFileName();
    }

    @Override
    public void update(GameObject gameObject, boolean fromProject)
    {
        super.update(gameObject, fromProject);

        if (imageFile != null && !imageFile.isEmpty()) {
            // load when missing or when the file changed
            if (texture == null || (texture instanceof ReferencedObject
                    && !((ReferencedObject) texture).getFileName().equals(imageFile))) {
                // A non-null texture that is not file-backed is kept here, since only a
                // file-backed texture is compared by file name.
                texture = DefaultTextures.load(imageFile);
            }
        } else {
            texture = null;
        }

        // Only a mask with a rect is ready to join the draw tree.
        if (rect != null) {
            // Bounds and layer are copied from the rect only while a rect exists; otherwise the
            // widget keeps its last values.
            widget.setBounds(rect);
            widget.layer = rect.getAlignment();
            ready = true;
        }
        // Set even without a rect, so clearing imageFile also clears the skin.
        widget.skin = texture;
    }

    /**
     * Cuts a touch area (RectMargins: left, y from the bottom, width, height) down to the enabled
     * masks on the object and its ancestors, which hide what lies outside them. An area wholly
     * outside a mask ends with a negative width or height, which holds no point.
     */
    public static void clip(RectMargins area, GameObject object) {
        // Reused for each mask found. With an area at 0, 0 sized 100 by 100 and a mask at 50, 20
        // sized 100 by 50, the result is at 50, 20 sized 50 by 50.
        RectMargins mask = new RectMargins();
        for (GameObject o = object; o != null; o = o.parent) {
            SUIMask m = o.findComponent(ComponentKind.SUIMask);
            // Masks that are disabled or have no rect are skipped, and the walk goes on to the
            // parent.
            if (m == null || !m.enabled || m.rect == null) continue;
            mask.applyLayoutInjection(m.rect, m.widget.layoutContext);
            int right = Math.min(area.left + area.right, mask.left + mask.right);
            int top = Math.min(area.top + area.bottom, mask.top + mask.bottom);
            area.left = Math.max(area.left, mask.left);
            area.top = Math.max(area.top, mask.top);
            area.right = right - area.left;
            area.bottom = top - area.top;
        }
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone()
    {
        // Copies only the image file name; the clone loads its own texture on its first update.
        return new SUIMask(imageFile);
    }
}
