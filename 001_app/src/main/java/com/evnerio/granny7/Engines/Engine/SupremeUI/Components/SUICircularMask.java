package com.evnerio.granny7.Engines.Engine.SupremeUI.Components;

import hierarchy.HierarchyItem;
import app.layout.RectComponent;
import app.ref.DefaultTextures;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import inspector.Inspectable;

import texture.ReferencedObject;
import texture.Texture2;

import ui.widgets.PaddedWidget;

/**
 * Mask on a rect that also clips to a circle sector around the rect's centre: children show only
 * between startAngle and startAngle + angle (degrees).
 */
public class SUICircularMask extends RectComponent
{
    public static final String NAME = "SUICircularMask";

    // editor
    @Inspectable
    public String imageFile;
    @Inspectable
    public float startAngle = 0f;
    @Inspectable
    public float angle = 360f;
    // cache
    public final PaddedWidget widget = new PaddedWidget().enablePadding();
    public final HierarchyItem hierarchy = new HierarchyItem(widget);
    public Texture2 texture;
    public boolean ready = false;

    public SUICircularMask()
    {
        super(NAME);
    }

    public HierarchyItem getMaskDrawable() { return hierarchy; }

    /**
     * Same texture handling as SUIMask, then the sector goes to the widget's circular metrics.
     */
    @Override
    public void update(GameObject gameObject, boolean fromProject)
    {
        super.update(gameObject, fromProject);

        if (imageFile != null && !imageFile.isEmpty()) {
            if (texture == null || (texture instanceof ReferencedObject
                    && !((ReferencedObject) texture).getFileName().equals(imageFile))) {
                texture = DefaultTextures.load(imageFile);
            }
        } else {
            texture = null;
        }

        if (rect != null) {
            widget.setBounds(rect);
            widget.layer = rect.getAlignment();
            ready = true;
        }
        widget.skin = texture;
        // UIImageRenderer reads gain as the first angle and gain + offsetX as the second.
        widget.padding.gain = startAngle;
        widget.padding.offsetX = angle;
    }
}
