package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

import inspector.Inspectable;

public @Deprecated class V1LoaderCollider implements Serializable {
    @Inspectable public Shape shape = Shape.BoxCollider;
    @Inspectable public Vector3 offsetPosition;
    @Inspectable public String modelFile, scheduleModelFile;
    @Inspectable public Vector3 scale;
    @Inspectable public float sphericalRadius;
    @Inspectable public boolean sphericalDeactivation;
    @Inspectable public boolean showGizmo;

    public enum Shape {
        BoxCollider,
        SphereCollider,
        ConvexModel,
        Model
    }

    /**
     * Shapes map by name, and BoxCollider is the fallback, so a null shape gives BoxCollider. A
     * null offsetPosition or scale is replaced with a new Vector3, so neither is null in the
     * result. scheduleModelFile, the spherical fields and showGizmo (a Collider has no gizmo
     * flag) are not copied.
     */
    public Collider toCollider() {
        Collider.ShapeType shapeType = Collider.ShapeType.BoxCollider;
        if (shape == Shape.SphereCollider) shapeType = Collider.ShapeType.SphereCollider;
        else if (shape == Shape.ConvexModel) shapeType = Collider.ShapeType.ConvexModel;
        else if (shape == Shape.Model) shapeType = Collider.ShapeType.Model;
        Collider collider = new Collider();
        collider.shape = shapeType;
        collider.modelFile = modelFile;
        collider.offsetPosition = offsetPosition; 
        if (offsetPosition == null) collider.offsetPosition = new Vector3();
        if (scale == null) collider.scale = new Vector3();
        else collider.scale = scale;
        return collider;
    }
}
