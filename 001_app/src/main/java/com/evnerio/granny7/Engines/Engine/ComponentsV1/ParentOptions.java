/*
 * Holds V1 parent settings: a flag, plus a back reference to the owning GameObject that is not
 * serialized. It implements the lifecycle callbacks, but each one is empty.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import android.content.Context;

import engine.RenderStats;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.io.Serializable;

import listeners.LifecycleCallbacks;

import inspector.Inspectable;

/** @noinspection deprecation*/
@Deprecated
public class ParentOptions implements Serializable, LifecycleCallbacks {

    /**
     * Transient, so it is not written during serialization and is null after deserialization until
     * something assigns it.
     */
    public transient GameObject gameObject;
    /**
     * Defaults to true for new instances.
     */
    @Inspectable public boolean ignoreParentTransform = true;

    @Override
    public void onUpdate(RenderStats rs, Context c) {

    }

    @Override
    public void onAttach(RenderStats rs, Context c) {

    }

    @Override
    public void onDetach(RenderStats rs, Context c) {

    }

    @Override
    public Object clone() {
        return null;
    }
}
