/*
 * Holds an open flag and a depth value, both marked @Inspectable, and calls an optional LodLevel
 * listener whenever the flag goes through setOpen. The first two constructors call setOpen before
 * any listener can be assigned, so no callback fires during construction. Copies carry only open
 * and depth.
 */
package com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject;

import java.io.Serializable;

import inspector.Inspectable;

import scene.LodLevel;

/**
 * Lightweight editor-facing UI state.
 */
public class InspectorEditor implements Serializable
{
    /**
     * Optional callback; while null, setOpen only stores the value.
     */
    public LodLevel openListener;

    @Inspectable
    public int depth = 0;

    @Inspectable
    private boolean open;

    public InspectorEditor()
    {
        setOpen(false);
    }

    public InspectorEditor(boolean open)
    {
        setOpen(open);
    }

    public InspectorEditor(boolean open, int depth)
    {
        this.open = open;
        this.depth = depth;
    }

    /**
     * Null in gives null out; otherwise the result is a new instance without the listener.
     */
    public static InspectorEditor copy(InspectorEditor editor)
    {
        if (editor == null)
        {
            return null;
        }

        return editor.clone();
    }

    @Override
    public InspectorEditor clone()
    {
        return new InspectorEditor(open, depth);
    }

    public boolean getOpen()
    {
        return open;
    }

    public void setOpen(boolean open)
    {
        this.open = open;
        LodLevel listener = openListener;
        if (listener != null)
        {
            listener.onOpenChanged(open);
        }
    }
}
