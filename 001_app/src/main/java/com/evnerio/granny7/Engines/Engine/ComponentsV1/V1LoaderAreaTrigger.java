/*
 * Converts a V1 area trigger to a current AreaTrigger.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.AreaTrigger;

import java.io.Serializable;

import inspector.Inspectable;

public @Deprecated class V1LoaderAreaTrigger implements Serializable {
    /**
     * Returns a default AreaTrigger, and movable is not carried over.
     */
    public AreaTrigger toAreaTrigger() {
        return new AreaTrigger();
    }

    @Inspectable public boolean movable = false;
}
