/*
 * Records which horizontal side an anchor targets, alongside the guid and game object kept by
 * SavedObject. A new instance starts at Unfixed, and clone builds a new anchor with the same
 * target, the same guid and the current game object.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;

import app.persistence.SavedObject;
import app.text.Guid;

import java.io.Serializable;

import inspector.Inspectable;

public class HorizontalSUIAnchorObject extends SavedObject implements Serializable {
    @Inspectable
    public SUIConstraintInjection.HorizontalAnchorTarget constraintTarget = SUIConstraintInjection.HorizontalAnchorTarget.Unfixed;
    public HorizontalSUIAnchorObject(){}
    public HorizontalSUIAnchorObject(SUIConstraintInjection.HorizontalAnchorTarget constraintTarget, Guid guid, GameObject gameObject) {
        super(guid, gameObject);
        this.constraintTarget = constraintTarget;
    }

    /**
     * Only defers to SavedObject; SUIConstraintInjection.reset calls it for both horizontal
     * anchors.
     */
    @Override
    public void resolveGameObject() {
        super.resolveGameObject();
    }

    @Override
    public HorizontalSUIAnchorObject clone(){
        // The guid and game object are passed by reference, so the copy points at the same game
        // object.
        return new HorizontalSUIAnchorObject(constraintTarget, guid, getGameObject());
    }

    public SUIConstraintInjection.HorizontalAnchorTarget getConstraintTarget() {
        return constraintTarget;
    }
    public void setConstraintTarget(SUIConstraintInjection.HorizontalAnchorTarget constraintTarget) {
        this.constraintTarget = constraintTarget;
    }
}
