/*
 * Converts a V1 static body to a current Staticbody.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;

import java.io.Serializable;

import inspector.Inspectable;

public @Deprecated class V1LoaderStaticbody implements Serializable {
    /**
     * Returns a default Staticbody, and movable is not carried over.
     */
    public Staticbody toStaticbody() {
        return new Staticbody();
    }

    @Inspectable public boolean movable = false;
}
