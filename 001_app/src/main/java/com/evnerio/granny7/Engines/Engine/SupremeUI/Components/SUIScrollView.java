/*
 * Scrolls the rectangle of the first child inside this rectangle in response to drags, and keeps
 * it moving with inertia after release. Each update captures or follows a touch inside the visible
 * area, turns the drag delta into scroll offsets and velocity, and measures the content from its
 * children's screen rectangles. It then clamps the offsets to the overflow and shifts the content
 * through moveBy. Only LayoutMode.Child0 finds content; with Other, update returns before reading
 * any touch.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;
import JAVARuntime.GUIUtils;
import JAVARuntime.Point2;

import app.scene.SceneNode;

import timing2.FrameTimer;

import app.layout.RectComponent;
import app.layout.ScrollViewLayoutRule;
import app.layout2.RectMargins;
import app.touch.NodePicker;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import engine.component.ComponentFilter;

import annotations.KeepAnnotation;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import math.MathUtil;

public class SUIScrollView extends RectComponent {
    public enum Orientation {
        Horizontal, Vertical, Both;

        /**
         * Returns a new array on each call, so callers may modify it.
         */
        public static Orientation[] getAll() {
            return new Orientation[]{Horizontal, Vertical, Both};
        }
    }

    public enum LayoutMode {
        /**
         * 0号孩子
         */
        Child0,
        Other;


        public static LayoutMode[] getAll() {
            return new LayoutMode[]{Child0, Other};
        }
    }

    public static final String TYPE_NAME = "SUIScrollView";
    public static final Class TYPE = SUIScrollView.class;

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public String getName() {
                return TYPE_NAME;
            }

            @Override
            public Class getComponentClass() {
                return TYPE;
            }
        });
    }

    /**
     * Node captured by the current drag. It is held until it reports inactive, so the drag keeps
     * scrolling this view even after the finger leaves the area.
     */
    public SceneNode touchHandle;
    public Component nativeComponent;

    @Inspectable
    public Orientation orientation = Orientation.Vertical;
    @Inspectable
    public LayoutMode layoutObject = LayoutMode.Child0;

    @Inspectable
    public int scrollX = 0, scrollY = 0;

    public boolean scrollStarted = false, scrollInProgress = false;

    public SUIScrollView() {
        super(TYPE_NAME);
    }

    public SUIScrollView(Orientation orientation, LayoutMode layoutObject, int scrollX, int scrollY) {
        super(TYPE_NAME);
        this.orientation = orientation;
        this.layoutObject = layoutObject;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    @KeepAnnotation
    public LayoutMode getLayoutObject() {
        return layoutObject;
    }

    @KeepAnnotation
    public Orientation getOrientation() {
        return orientation;
    }

    @KeepAnnotation
    public void setLayoutObject(LayoutMode layoutObject) {
        this.layoutObject = layoutObject;
    }

    @KeepAnnotation
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @KeepAnnotation
    public int getScrollX() {
        return scrollX;
    }

    @KeepAnnotation
    public int getScrollY() {
        return scrollY;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.SUIScrollView;
    }

    @Override
    public Component getRuntimeComponent() {
        if (nativeComponent == null)
            nativeComponent = new JAVARuntime.SUIScrollView(this);
        return nativeComponent;
    }

    @Override
    public void setRuntimeComponent(Component component) {
        this.nativeComponent = component;
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone() {
        return new SUIScrollView(orientation, layoutObject, scrollX, scrollY);
    }

    public final Point2 touchPoint = new Point2();
    public final Vector2 touchPosition = new Vector2();
    /**
     * Per-update scroll speed taken from the last drag delta, which decays after release.
     */
    public float velocityX, velocityY;


    /**
     * Returns null when no touch is moving. With no captured node, it picks one that went down
     * inside the masked area. With a captured node, it keeps returning that node's delta and drops
     * the node once it is inactive.
     */
    public final Vector2 getTouchDelta() {
        if (touchHandle == null) {
            // What a mask hides takes no drag.
            RectMargins area = new RectMargins(rect.getScreenX(), rect.getScreenY(), rect.getScreenW(), rect.getScreenH());
            SUIMask.clip(area, gameObject);
            touchHandle = NodePicker.pickNode(area.left, area.top, area.right, area.bottom, GUIUtils.TouchFilter.Down, touchPosition);
            if (touchHandle != null && touchHandle.isActive() && touchHandle.moved)
                return touchHandle.getDelta();
            else return null;
        } else {
            var delta = touchHandle.isActive() && touchHandle.moved ? touchHandle.getDelta() : null;
            SceneNode n = touchHandle;
            // The delta is read before this check, but an inactive node yields null either way.
            if (!n.isActive()) {
                touchHandle = null;
                return null;
            }
            return delta;
        }
    }

    @Override
    public void update(GameObject object, boolean augmentsOnly) {
        super.update(object, augmentsOnly);
        // Without a rect there is no viewport to measure or clip against.
        if (rect == null) return;
        SUIRect content = null;
        scrollStarted = true;
        scrollInProgress = true;
        // Content is child 0's SUIRect. If there are no children, or child 0 lacks an SUIRect,
        // update stops here.
        if (layoutObject == LayoutMode.Child0 && object.getChildCount() > 0) {
            var child = object.getChild(0);
            if (child != null && (content = (SUIRect) child.findComponent(com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind.SUIRect)) == null) {
                return;
            }
        }
        if (content == null) return;

        final Vector2 touchDelta = getTouchDelta();

        if (touchDelta != null) {
            if (orientation == Orientation.Horizontal || orientation == Orientation.Both) {
                // Content moves against the finger: a delta of +12 on x lowers scrollX by 12 and
                // sets velocityX to -12.
                scrollX += (int) (-touchDelta.x);
                velocityX = -touchDelta.x;
            }

            if (orientation == Orientation.Vertical || orientation == Orientation.Both) {
                scrollY += (int) (-touchDelta.y);
                velocityY = -touchDelta.y;
            }
        } else {
            // 松手后按惯性继续滚动并逐渐减速
            scrollX += (int) (velocityX * FrameTimer.getDeltaTime() * 10);
            scrollY += (int) (velocityY * FrameTimer.getDeltaTime() * 10);

            // Each update, velocity loses 3 * dt of itself: at dt 0.016 a velocity of 20 becomes
            // 19.04 while scroll moves by (int) 3.2 = 3. The int cast truncates, so once velocity
            // * dt * 10 falls below 1 (velocity under 6.25 at that dt), scrolling stops even
            // though velocity is still nonzero.
            velocityX -= FrameTimer.getDeltaTime() * velocityX * 3;
            velocityY -= FrameTimer.getDeltaTime() * velocityY * 3;
        }

        // touchPoint is reused to receive the children's extent, which replaces the content's own
        // screen size and bounds on the scrolled axes.
        content.computeChildBounds(touchPoint);
        if (orientation == Orientation.Horizontal || orientation == Orientation.Both) {
            content.getMinBounds().setX(content.getScreenX());
            content.getMaxBounds().setX(content.getScreenX() + touchPoint.getX());
            content.screenW = touchPoint.getX();
        }
        if (orientation == Orientation.Vertical || orientation == Orientation.Both) {
            content.getMinBounds().setY(content.getScreenY());
            content.getMaxBounds().setY(content.getScreenY() + touchPoint.getY());
            content.screenH = touchPoint.getY();
        }
        // Overflow is content size minus viewport size. When it is zero or less, the offset stays
        // 0 and scrollX or scrollY is left unclamped.
        int dx = 0, dy = 0;
        if (orientation == Orientation.Horizontal || orientation == Orientation.Both) {
            int sw = content.getScreenW() - rect.getScreenW();
            if (sw > 0) {
                scrollX = MathUtil.clamp(0, scrollX, sw);
                dx = -scrollX;
            }
        }

        if (orientation == Orientation.Vertical || orientation == Orientation.Both) {
            int sh = content.getScreenH() - rect.getScreenH();
            if (sh > 0) {
                // The vertical offset counts from the other end. With content 500 high in a 300
                // viewport, sh is 200, so scrollY 0 gives dy -200, scrollY 50 gives -150 and
                // scrollY 200 gives 0. Horizontally, dx is simply -scrollX.
                scrollY = MathUtil.clamp(0, scrollY, sh);
                dy = -(sh - scrollY);
            }
        }
        // moveBy queues the shift on the content and all its descendants, and it takes effect in
        // their next updateTransform.
        content.moveBy(dx, dy);
    }

    /**
     * Filter returned by getFilter; the same instance serves for the whole life of this component.
     */
    public final ComponentFilter scrollState = new ScrollViewLayoutRule();

    public ComponentFilter getFilter() {
        return scrollState;
    }

    @KeepAnnotation
    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    @KeepAnnotation
    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }
}
