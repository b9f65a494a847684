/*
 * Holds a UI element's layout rectangle and turns it into screen-space transform data. Layout
 * writes left, top, width and height. updateTransform then builds a column-major matrix from the
 * parent matrix, position, rotation and scale, reads the screen position and rotation back out,
 * and measures the transformed nine-slice vertices into min and max bounds. Offsets queued by
 * moveBy wait in x and y until the next updateTransform applies them. Each lateUpdate rebinds the
 * view holder and layout injection and marks layout and draw pending, and each update republishes
 * the rect, view and injection on the owning object. The boundsCalc tracker is shared by
 * updateTransform and computeChildBounds, so each resets it before use.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Point2;

import android.content.Context;
import android.opengl.Matrix;
import android.view.View;

import app.coordinator.CoordinatorLayoutAdapter;
import app.geometry.BoundsTracker;
import app.geometry.VectorComparisons;
import app.math2.QuaternionUtils;
import app.mesh3.NineSliceMesh;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import assets.AssetLoader;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentLoadException;
import registry.ComponentRegistry;

import mathutil.MatrixUtil;

import ui.SizeModeMapper;
import ui.layout.reflect.SUIRectFields;

import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;
import org.json.JSONException;

public class SUIRect extends Component {
    public static final String TYPE_NAME = "SUIRect";
    public static final Class TYPE = SUIRect.class;

    static {
        // Runs once when the class is first initialized and registers a descriptor keyed by
        // TYPE_NAME whose create path goes through fromJson.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public String getName() {
                return TYPE_NAME;
            }

            @Override
            public Component create(JsonObject json) {
                return SUIRect.fromJson(json);
            }

            @Override
            public Class getComponentClass() {
                return TYPE;
            }
        });
    }

    /**
     * Wrapper returned by getRuntimeComponent, created there on first request or supplied through
     * setRuntimeComponent.
     */
    public JAVARuntime.Component nativeComponent;
    /**
     * 屏幕坐标和实际屏幕尺寸
     */
    public int screenX, screenY, screenW, screenH, viewId, left, top, width, height, x, y;

    @Inspectable
    public int layer = 1;
    @Inspectable
    public Quaternion rotation = new Quaternion();
    @Inspectable
    public InspectorEditor rotationEditor = new InspectorEditor();
    @Inspectable
    public InspectorEditor layersEditor = new InspectorEditor();
    @Inspectable
    /**
     * 缩放
     */
    public Vector2 scale = new Vector2(1.0F);
    /**
     * 布局是否排队等待
     */
    public boolean layoutPending, drawPending;
    /**
     * 布局对齐策略
     */
    public int alignment;
    /**
     * 最终屏幕渲染旋转
     */
    public final Quaternion screenRotation = new Quaternion();
    public CoordinatorLayoutAdapter viewHolder = null;
    /**
     * Column-major 4x4 matrices in android.opengl.Matrix layout: localMatrix holds the final
     * parent * translate * rotate * scale result, and rotationMatrix holds the rotation alone.
     */
    public final float[] localMatrix = new float[16];
    public final float[] rotationMatrix = new float[16];
    /**
     * These jME objects read translation and rotation back out of localMatrix. translation is also
     * reused as a scratch vector when transforming mesh vertices.
     */
    public final Matrix4f transform = new Matrix4f();
    public final Vector3f translation = new Vector3f();
    public final com.jme3.math.Quaternion rotationQuat = new com.jme3.math.Quaternion();


    public Vector2 getMinBounds() {
        return minBounds;
    }

    public Vector2 getMaxBounds() {
        return maxBounds;
    }

    /**
     * Axis-aligned box of the transformed mesh vertices, written by updateTransform. The getters
     * return these instances themselves, and SUIScrollView overwrites them directly.
     */
    public final Vector2 minBounds = new Vector2();
    public final Vector2 maxBounds = new Vector2();

    /**
     * These hold the last values seen by updateTransform. They are seeded with -99999 so that,
     * unless the rect really sits there, the first call detects a change and runs.
     */
    public final Vector2 lastPosition = new Vector2(-99999f);
    public final Vector2 lastSize = new Vector2(-99999f);
    public final Quaternion lastRotation = new Quaternion(-99999f, -99999f, -99999f, -99999f);
    public final Vector2 lastScale = new Vector2(-99999f);
    /**
     * Set by moveBy to force the next updateTransform even when position, size, rotation and scale
     * all compare equal.
     */
    public boolean dirty = false;
    public final BoundsTracker boundsCalc = new BoundsTracker();

    @Inspectable
    public SUILayoutInjection layoutInjection;

    public SUIRect() {
        super(TYPE_NAME);
        this.layoutInjection = new SUICoordinatorInjection();
    }

    public SUIRect(int layer, SUILayoutInjection layoutInjection) {
        super(TYPE_NAME);
        this.layer = layer;
        this.layoutInjection = layoutInjection;
    }

    public SUIRect(SUILayoutInjection layoutInjection) {
        super(TYPE_NAME);
        this.layoutInjection = layoutInjection;
    }

    public static SUIRect fromJson(JsonObject json) {
        try {
            // The injection is deserialized on its own and written over whatever Gson produced for
            // that field. If the layoutInjection key is missing, get returns null and
            // getAsJsonObject throws NullPointerException, which is rethrown as
            // ComponentLoadException.
            SUILayoutInjection injection = SUILayoutInjection.deserialize(json.get("layoutInjection").getAsJsonObject());
            SUIRect rect = AssetLoader.getGson().fromJson(json, SUIRect.class);
            rect.layoutInjection = injection;
            // 未知的布局类型回退为坐标布局
            if (injection == null) {
                rect.layoutInjection = new SUICoordinatorInjection();
            }
            return rect;
        } catch (JSONException | JsonParseException | IllegalStateException | NullPointerException e) {
            throw new ComponentLoadException(e);
        }
    }

    @Override
    public void lateUpdate(GameObject owner, boolean first) {
        super.lateUpdate(owner, first);

        // The view holder is rebound before the injection is reset. Both pending flags are raised
        // on every lateUpdate, and consumers lower them through clearLayoutPending and
        // clearDrawPending.
        if (viewHolder != null) {
            viewHolder.bindRect(this);
            viewHolder.refresh();
        }
        layoutInjection.setRect(this);
        layoutInjection.reset();
        layoutPending = true;
        drawPending = true;
    }

    @Override
    public Component clone() {
        // The copy carries only the layer and a cloned injection. Rotation, scale, alignment and
        // all computed screen data start from their defaults.
        return new SUIRect(layer, layoutInjection.clone());
    }

    @Override
    public void update(GameObject owner, boolean last) {
        super.update(owner, last);
        // These are republished on the owner every update; onDestroy removes all three
        // links.
        owner.suiView = viewHolder;
        owner.suiLayoutInjection = getLayoutInjection();
        owner.suiRect = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // gameObject can be null here, and the owner links are cleared only when it is set.
        if (gameObject != null) {
            gameObject.suiRect = null;
            gameObject.suiView = null;
            gameObject.suiLayoutInjection = null;
        }
    }

    /**
     * 更新SUIRect变换信息
     *
     * @param parentMatrix 父矩阵，可为 null
     * @param forceUpdate  为 true 时即使属性未变化也强制更新
     * @param parent       父 SUIRect，与 parentMatrix 同时给出时按相对位置平移
     * @return 是否执行了更新
     */
    public boolean updateTransform(float[] parentMatrix, boolean forceUpdate, SUIRect parent) {
        // Skips all work unless something changed. Position and size are compared as left/top and
        // width/height, so a queued x/y offset by itself is caught only through dirty.
        if (!(dirty || forceUpdate
                || !VectorComparisons.equalsXY(lastPosition, left, top)
                || !VectorComparisons.equalsXY(lastSize, width, height)
                || !QuaternionUtils.equalComponentsNoNull(lastRotation, rotation)
                || !VectorComparisons.isEqualTo(lastScale, scale)
        )) {
            return false;
        }

        // The snapshots are taken before the x/y offset is added to left and top below.
        lastPosition.set(left, top);
        lastSize.set(width, height);
        lastRotation.copyFrom(rotation);
        lastScale.set(scale);
        dirty = false;

        // Applies the offsets queued by moveBy; for example, left 130 with x 5 becomes 135. x and
        // y are zeroed at the end, so each offset is applied once.
        left += x;
        screenX += x;
        top += y;
        screenY += y;
        Matrix.setIdentityM(rotationMatrix, 0);
        MatrixUtil.setRotation(rotationMatrix, rotation);

        // With both a parent matrix and a parent, the translation is relative, because the parent
        // matrix already carries the parent's position: parent.left 100 and left 135 translate by
        // 35. Otherwise the absolute left/top is used.
        Matrix.setIdentityM(localMatrix, 0);
        if (parentMatrix != null && parent != null) {
            MatrixUtil.multiply(localMatrix, localMatrix, parentMatrix);
            Matrix.translateM(localMatrix, 0, left - parent.left, top - parent.top, 0);
        } else {
            Matrix.translateM(localMatrix, 0, left, top, 0);
        }
        MatrixUtil.multiply(localMatrix, localMatrix, rotationMatrix);

        MatrixUtil.scale(localMatrix, scale.x, scale.y, 1.0F);

        // false marks the array as column-major, which matches android.opengl.Matrix, so jME reads
        // the same matrix.
        transform.set(localMatrix, false);
        transform.toTranslationVector(translation);

        // Screen position is the full matrix translation truncated to int, and it replaces the
        // screenX and screenY adjustments made above.
        screenX = (int) translation.x;
        screenY = (int) translation.y;

        screenW = width;
        screenH = height;

        // Because it is extracted from the full matrix, the screen rotation includes the parent's
        // rotation.
        transform.toRotationQuat(rotationQuat);
        screenRotation.set(rotationQuat.getW(), rotationQuat.getX(), rotationQuat.getY(), rotationQuat.getZ());

        // The mesh is sized to the rect in pixels, and its positions are read as x,y,z triplets,
        // each multiplied by the full matrix. translation is safe to reuse as scratch because the
        // screen position has already been read from it.
        boundsCalc.reset();
        boundsCalc.empty = true;
        vertexSource.setPixelSize(screenW, screenH);
        NativeFloatBuffer vertices = vertexSource.getPositionBuffer();

        for (int i = 0; i < vertices.size(); i += 3) {
            translation.x = vertices.get(i);
            translation.y = vertices.get(i + 1);
            translation.z = vertices.get(i + 2);
            transform.mult(translation, translation);
            boundsCalc.addPoint(translation.x, translation.y, translation.z);
        }
        boundsCalc.compute();

        // Only x and y of the tracker's min and max are kept; z is dropped.
        minBounds.setX(boundsCalc.getMin()[0]);
        minBounds.setY(boundsCalc.getMin()[1]);
        maxBounds.setX(boundsCalc.getMax()[0]);
        maxBounds.setY(boundsCalc.getMax()[1]);
        x = 0;
        y = 0;

        return true;
    }

    /**
     * Queues an offset instead of moving right away. It adds to x/y, marks dirty and recurses into
     * every child that has an SUIRect, so the whole subtree shifts by the same amount on its next
     * updateTransform. Repeated calls accumulate: moveBy(3,0) twice gives x 6.
     */
    public void moveBy(int x, int y) {
        this.x += x;
        this.y += y;
        dirty = true;
        if (gameObject != null) {
            for (int i = 0; i < gameObject.getChildCount(); i++) {
                var v = gameObject.getChild(i);
                var r = (SUIRect) v.findComponent(ComponentKind.SUIRect);
                if (r != null) {
                    r.moveBy(x, y);
                }
            }
        }
    }

    /**
     * Mesh measured by updateTransform. setPixelSize is called with screenW and screenH before its
     * positions are read.
     */
    public final NineSliceMesh vertexSource = new NineSliceMesh();

    public float[] getLocalMatrix() {
        return localMatrix;
    }

    public int getScreenX() {
        return screenX;
    }

    public int getScreenY() {
        return screenY;
    }

    public int getScreenW() {
        return screenW;
    }

    public int getScreenH() {
        return screenH;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.SUIRect;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        // Created on first request and cached afterwards; setRuntimeComponent can replace it.
        if (nativeComponent == null)
            nativeComponent = new JAVARuntime.SUIRect(this);
        return nativeComponent;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    public int getLayer() {
        return layer;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component component) {
        this.nativeComponent = component;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    /**
     * This and the following accessors read or write a field named by columnId on the current
     * layout injection through SUIRectFields. Any exception from there is rethrown as
     * IllegalArgumentException wrapping it.
     */
    public int getInt(String columnId) {
        try {
            return SUIRectFields.getIntValue(this.layoutInjection, columnId);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setInt(String columnId, int value) {
        try {
            SUIRectFields.setIntValue(this.layoutInjection, columnId, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public float getFloat(String columnId) {
        try {
            return SUIRectFields.getFloatValue(this.layoutInjection, columnId);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setFloat(String columnId, float value) {
        try {
            SUIRectFields.setFloatValue(this.layoutInjection, columnId, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reads the horizontal anchor target for columnId; getLayoutRef below is the vertical
     * counterpart.
     */
    public SUIConstraintInjection.HorizontalAnchorTarget getConstraint(String columnId) {
        try {
            return SUIRectFields.getHorizontalConstraint(this.layoutInjection, columnId);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setConstraint(String columnId, SUIConstraintInjection.HorizontalAnchorTarget horizontalAnchorReference) {
        try {
            SUIRectFields.setHorizontalConstraint(this.layoutInjection, columnId, horizontalAnchorReference);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public SUIConstraintInjection.VerticalAnchorTarget getLayoutRef(String columnId) {
        try {
            return SUIRectFields.getVerticalConstraint(this.layoutInjection, columnId);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setLayoutRef(String columnId, SUIConstraintInjection.VerticalAnchorTarget verticalAnchorReference) {
        try {
            SUIRectFields.setVerticalConstraint(this.layoutInjection, columnId, verticalAnchorReference);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reads the size mode stored under columnId.
     */
    public SizeModeMapper.SizeMode getLayoutLink(String columnId) {
        try {
            return SUIRectFields.getUnitTypeValue(this.layoutInjection, columnId);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setLayoutLink(String columnId, SizeModeMapper.SizeMode sizeMode) {
        try {
            SUIRectFields.setUnitTypeValue(this.layoutInjection, columnId, sizeMode);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reads the GameObject that the injection anchors to under columnId.
     */
    public GameObject findGameObject(String columnId) {
        try {
            return SUIRectFields.getAnchorTarget(this.layoutInjection, columnId);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void bindObject(String columnId, GameObject object) {
        try {
            SUIRectFields.setAnchorTarget(this.layoutInjection, columnId, object);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void clearLayoutPending() {
        layoutPending = false;
    }

    public void clearDrawPending() {
        drawPending = false;
    }

    public Point2 getChildBounds() {
        return computeChildBounds(new Point2());
    }

    /**
     * Measures the extent of the direct children's screen rectangles and writes width and height
     * into ret, which is also returned. Children at (10,20) 50x30 and (70,20) 40x30 span 10..110
     * by 20..50, which gives 100x30. Any exception, such as from a null gameObject, is printed,
     * and ret comes back without being set.
     */
    public Point2 computeChildBounds(Point2 ret) {
        try {
            // Resetting here discards the tracker state left by updateTransform, but minBounds and
            // maxBounds were already copied out of it.
            boundsCalc.reset();
            boundsCalc.empty = true;
            for (int i = 0; i < gameObject.getChildCount(); i++) {
                var v = gameObject.getChild(i);
                var r = (SUIRect) v.findComponent(ComponentKind.SUIRect);
                if (r != null) {
                    boundsCalc.addPoint(r.getScreenX(), r.getScreenY(), 0.0F);
                    boundsCalc.addPoint(r.getScreenX() + r.getScreenW(), r.getScreenY() + r.getScreenH(), 0.0F);
                }
            }
            boundsCalc.compute();
            // Both extents are truncated to int.
            ret.set(
                    (int) (boundsCalc.getMax()[0] - boundsCalc.getMin()[0]),
                    (int) (boundsCalc.getMax()[1] - boundsCalc.getMin()[1])
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean isDrawPending() {
        return drawPending;
    }

    public boolean isLayoutPending() {
        return layoutPending;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public Quaternion getScreenRotation() {
        return screenRotation;
    }

    public CoordinatorLayoutAdapter getViewHolder() {
        return viewHolder;
    }

    /**
     * Builds the holder only once; later calls return the same holder and ignore context. The
     * generated id is kept in viewId for getViewId.
     */
    public CoordinatorLayoutAdapter createView(Context context) {
        if (viewHolder == null) {
            viewHolder = new CoordinatorLayoutAdapter(this);
            viewHolder.attach(context);

            viewId = View.generateViewId();
            viewHolder.getView().setId(viewId);
        }

        return viewHolder;
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses the
     * result, not here.
     */
    public <T extends SUILayoutInjection> T getLayoutInjection() {
        return (T) layoutInjection;
    }


    /**
     * Plain assignment: unlike replaceLayoutInjection, it neither binds this rect to the injection
     * nor calls notifyChanged.
     */
    public void setLayoutInjection(SUILayoutInjection layoutInjection) {
        this.layoutInjection = layoutInjection;
    }

    public void debugPrint(String hint) {
        System.out.println(hint + " rect: " + left + ", " + top + ", " + width + ", " + height);
    }

    /**
     * Binds the new injection to this rect, then calls notifyChanged. A null argument throws in
     * setRect after the field has already been replaced.
     */
    public void replaceLayoutInjection(SUILayoutInjection layoutInjection) {
        this.layoutInjection = layoutInjection;
        layoutInjection.setRect(this);
        notifyChanged();
    }

    public int getViewId() {
        return viewId;
    }
}
