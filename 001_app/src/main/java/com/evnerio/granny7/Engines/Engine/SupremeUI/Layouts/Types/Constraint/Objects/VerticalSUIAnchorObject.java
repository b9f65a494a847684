/*
 * Records which vertical side an anchor targets, alongside the guid and game object kept by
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

public class VerticalSUIAnchorObject extends SavedObject implements Serializable {
    @Inspectable
    public SUIConstraintInjection.VerticalAnchorTarget constraintTarget = SUIConstraintInjection.VerticalAnchorTarget.Unfixed;

    public VerticalSUIAnchorObject(){}
    public VerticalSUIAnchorObject(SUIConstraintInjection.VerticalAnchorTarget constraintTarget, Guid guid, GameObject gameObject){
        super(guid, gameObject);
        this.constraintTarget = constraintTarget;
    }

    /**
     * Only defers to SavedObject; SUIConstraintInjection.reset calls it for both vertical anchors.
     */
    @Override
    public void resolveGameObject() {
        super.resolveGameObject();
    }

    @Override
    public VerticalSUIAnchorObject clone(){
        // The guid and game object are passed by reference, so the copy points at the same game
        // object.
        return new VerticalSUIAnchorObject(constraintTarget, guid, getGameObject());
    }

    public SUIConstraintInjection.VerticalAnchorTarget getConstraintTarget() {
        return constraintTarget;
    }
    public void setConstraintTarget(SUIConstraintInjection.VerticalAnchorTarget constraintTarget) {
        this.constraintTarget = constraintTarget;
    }
}
