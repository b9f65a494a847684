/*
 * Computes the depth range of the whole widget tree. measureSize resets a BoundsTracker and visit
 * walks the tree depth-first, refreshing layouts along the way. measure adds each widget's painter
 * vertices, rotated by the widget's rotation and offset in z by its layer, to the tracked bounds.
 * The returned vector is reused between calls and holds minimum z in x and maximum z in y.
 */
package render.scene;

import app.geometry.BoundsTracker;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import hierarchy.HierarchyItem;
import hierarchy.HierarchyNode;

import com.jme3.math.Matrix4f;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import ui.widgets.PaddedWidget;
import ui.widgets.WidgetBase;

public class SizeCalculator {

    public final BoundsTracker bounds = new BoundsTracker();
    public float minDepth = 0f, maxDepth = 0f;
    public final Vector3f scaledPoint = new Vector3f();
    public final Matrix4f transform = new Matrix4f();
    public final Quaternion rotation = new Quaternion();
    public final Vector2 result = new Vector2();

    /**
     * A HierarchyItem also refreshes its own widget's layout before its elements are measured.
     * Null elements and children are skipped.
     */
    public final void visit(HierarchyNode node) {
        if (node instanceof HierarchyItem) {
            PaddedWidget p = ((HierarchyItem) node).widget;
            if (p != null) {
                p.updateLayout();
            }
        }
        for (int i = 0; i < node.elements.size(); i++) {
            WidgetBase r = node.elements.get(i);
            if (r != null) {
                measure(r);
            }
        }
        for (int i = 0; i < node.children.size(); i++) {
            HierarchyNode c = node.children.get(i);
            if (c != null) {
                visit(c);
            }
        }
    }

    public final void measure(WidgetBase r) {
        r.updateLayout();
        if (r.getPainter() != null) {
            // The matrix is rebuilt per widget with unit scale and rotation only, no translation.
            // Only the rotated vertex positions plus the layer affect the range, not the widget's
            // position.
            transform.loadIdentity();
            transform.setScale(1f, 1f, 1f);
            com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion q = r.getRotation();
            if (q == null) {
                q = com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion.identity();
            }
            rotation.set(q.getX(), q.getY(), q.getZ(), q.getW());
            transform.setRotationQuaternion(rotation);
            NativeFloatBuffer vbf = r.getPainter().getPositionBuffer();
            // The buffer is read as xyz triples; a four-vertex quad stored as 12 floats yields
            // four points.
            for (int i = 0; i < vbf.size(); i += 3) {
                scaledPoint.x = vbf.get(i + 0);
                scaledPoint.y = vbf.get(i + 1);
                scaledPoint.z = vbf.get(i + 2);
                transform.mult(scaledPoint, scaledPoint);
                bounds.addPoint(scaledPoint.x, scaledPoint.y, scaledPoint.z + r.getLayer());
            }
        } else {
            // A widget without a painter contributes a single point at its layer depth.
            bounds.addPoint(0, 0, r.getLayer());
        }

        bounds.compute();
    }

    public Vector2 measureSize(HierarchyNode scene) {
        bounds.reset();
        // Setting empty after reset lets the first added point define the bounds instead of being
        // merged with stale values.
        bounds.empty = true;
        visit(scene);
        minDepth = bounds.getMin()[2];
        maxDepth = bounds.getMax()[2];
        // For example, layers ranging from -2 to 5 on flat painters give x = -2 and y = 5.
        result.x = minDepth;
        result.y = maxDepth;
        return result;
    }
}
