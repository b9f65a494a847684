/*
 * Decides which pointer, if any, is touching a UI rect. It works either by registering with the
 * shared input dispatcher or by polling the pointers itself. Each updateTouchTarget call does the
 * same preparation: it rebuilds the hit bounds from the chosen rect, clips them by masks and
 * refreshes the viewport size. It then takes one of two paths. LayerSystem with onlyDownInside
 * leaves hits to the dispatcher, which calls acceptHit and tryActivate. Every other setting scans
 * the pointers and reports press and release to the listener directly. hitTarget and touchIndex
 * keep the current pointer across frames, with -1 meaning none.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras;

import JAVARuntime.STargetRect;

import app.scene.SceneNode;

import display.DisplayManager;

import engine.RenderStats;
import engine.ScreenInfo;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIMask;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import input.InputSystem;

import app.layout.LayoutListener;
import app.layout.TouchHandler;

import app.layout2.RectMargins;

import app.touch.PointerHandler;
import app.touch.PointerListener;

import inspector.Inspectable;

import ui.SUIRectReference;
import ui.SizeSpec;

import input.InputHandler;

import app.geometry2.NormalizedRect;

public class SUIEventEntry implements PointerHandler {
    /**
     * Hit bounds in pixels. Left and top hold the corner, while right and bottom hold width and
     * height, which is how isInsideBounds and the getBounds accessors read them.
     */
    public final RectMargins rectBounds = new RectMargins();
    /**
     * Pixel edges of the current display. Only bottom is read, to flip y in both hit tests, and
     * the values stay unchanged while no display is current.
     */
    public final RectMargins viewportBounds = new RectMargins();
    public final TouchHandler touchCallback;
    /**
     * Layout rules handed to applyLayoutInjection each time rectBounds is rebuilt.
     */
    public final SizeSpec ruleSet = new SizeSpec();
    /**
     * One vector shared by both touchCallback methods; each call passes it to the collider's
     * transformPoint and then tests that same vector.
     */
    public final Vector2 touchPosition = new Vector2();
    /**
     * Scratch vector for the polling path in updateTouchTarget, filled by each pointer's
     * transformPoint before a bounds test.
     */
    public final Vector2 localTouchPosition = new Vector2();
    /**
     * Set only on the dispatcher path of updateTouchTarget; acceptHit and tryActivate report
     * through it.
     */
    public LayoutListener touchListener;
    @Inspectable public boolean clickable = true;
    /**
     * Listener handed over by the dispatcher with the last hit that acceptHit took.
     */
    public PointerListener capturedInput;
    @Inspectable
    public final SUIRectReference objectReference;
    @Inspectable
    public RectSource rectObject = RectSource.MySelf;
    @Inspectable
    public boolean onlyDownInside = true;
    @Inspectable
    public InputMode inputMode = InputMode.LayerSystem;
    @Inspectable
    public boolean dispatchTouchWhenOutsideRect = true;
    public SUIRect rect;
    /**
     * Pointer currently holding this entry; null while no touch is in progress, which is what
     * isTouching reports.
     */
    public SceneNode hitTarget;
    /**
     * Copied from the rect's alignment on each update and returned as the dispatch order by
     * getOrder.
     */
    public int layerIndex;
    /**
     * Index of hitTarget in InputHandler's pointer list, or -1 while nothing is held.
     */
    public int touchIndex = -1;

    public SUIEventEntry() {
        objectReference = new SUIRectReference();
        // The callback lets a listener test the shared touch point against a box of its choosing.
        // onDrop checks a RectMargins box through isInsideBounds, and onTouch checks an x, y,
        // width, height box through isInsideRect. Both are true only when the point lies within
        // the edges, inclusive.
        touchCallback = new TouchHandler() {

            @Override
            public boolean onDrop(RectMargins results, SceneNode collider) {
                var touchPos = SUIEventEntry.this.touchPosition;
                collider.transformPoint(touchPos);
                if (SUIEventEntry.this.isInsideBounds(results, touchPos)) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean onTouch(final int x,
                                   final int y,
                                   final int width,
                                   final int height,
                                   final SceneNode collider) {
                var touchPos = SUIEventEntry.this.touchPosition;
                collider.transformPoint(touchPos);
                if (SUIEventEntry.this.isInsideRect(x,
                        y,
                        width,
                        height,
                        touchPos)
                ) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Builds the same callback as the default constructor; only inputMode comes from the caller.
     */
    public SUIEventEntry(InputMode inputMode) {
        objectReference = new SUIRectReference();
        this.inputMode = inputMode;
        touchCallback = new TouchHandler() {

            @Override
            public boolean onDrop(RectMargins results, SceneNode collider) {
                var touchPos = SUIEventEntry.this.touchPosition;
                collider.transformPoint(touchPos);
                if (SUIEventEntry.this.isInsideBounds(results, touchPos)) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean onTouch(final int x,
                                   final int y,
                                   final int width,
                                   final int height,
                                   final SceneNode collider) {
                var touchPos = SUIEventEntry.this.touchPosition;
                collider.transformPoint(touchPos);
                if (SUIEventEntry.this.isInsideRect(x,
                        y,
                        width,
                        height,
                        touchPos)
                ) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Rebuilds an entry from its settings, as clone does. The reference is stored as given, and
     * rectObject keeps its MySelf default.
     */
    public SUIEventEntry(boolean clickable,
                         SUIRectReference objectReference,
                         boolean onlyDownInside,
                         InputMode inputMode,
                         boolean dispatchTouchWhenOutsideRect) {
        this.clickable = clickable;
        this.objectReference = objectReference;
        this.onlyDownInside = onlyDownInside;
        this.inputMode = inputMode;
        this.dispatchTouchWhenOutsideRect = dispatchTouchWhenOutsideRect;
        touchCallback = new TouchHandler() {

            @Override
            public boolean onDrop(RectMargins results, SceneNode collider) {
                var touchPos = SUIEventEntry.this.touchPosition;
                collider.transformPoint(touchPos);
                if (SUIEventEntry.this.isInsideBounds(results, touchPos)) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean onTouch(final int x,
                                   final int y,
                                   final int width,
                                   final int height,
                                   final SceneNode collider) {
                var touchPos = SUIEventEntry.this.touchPosition;
                collider.transformPoint(touchPos);
                if (SUIEventEntry.this.isInsideRect(x,
                        y,
                        width,
                        height,
                        touchPos)
                ) {
                    return true;
                }
                return false;
            }
        };
    }

    public static Vector2 getTouchPosition(SUIEventEntry obj) {
        return obj.touchPosition;
    }

    /**
     * Static forms of the two hit tests, run against the given entry's viewport bottom.
     */
    public static boolean routeRectHit(SUIEventEntry entry,
                                       RectMargins results,
                                       Vector2 position) {
        return entry.isInsideBounds(results, position);
    }

    public static boolean routePointHit(SUIEventEntry entry,
                                        int x,
                                        int y,
                                        int width,
                                        int height,
                                        Vector2 position) {
        return entry.isInsideRect(x, y, width, height, position);
    }

    /**
     * Converts between the runtime enum and RectSource by constant name; Enum.valueOf throws
     * IllegalArgumentException when a name has no match in the target enum.
     */
    public static RectSource toRectSource(STargetRect rect) {
        return RectSource.valueOf(rect.toString());
    }

    public static STargetRect toTargetRect(RectSource rect) {
        return STargetRect.valueOf(rect.toString());
    }

    public void deactivate() {
        unregisterInput();
    }

    /**
     * Meant to run on every frame the entry is active: it refreshes the bounds and, on the polling
     * path, advances the touch state, so touches are noticed only while it keeps being called.
     * rect must be non-null, since its game object and alignment are read on every path.
     */
    public void updateTouchTarget(SUIRect rect,
                                  LayoutListener targetRectListener) {
        this.rect = rect;
        var rectSource = this.rectObject;
        // MySelf uses rect directly. Parent uses the parent's SUIRect component, or rect when the
        // parent has none. Other uses the referenced rect, or rect when the reference yields none.
        if (rectSource != RectSource.MySelf) {
            if (rectSource == RectSource.Parent) {
                GameObject p = rect.gameObject.parent;
                // With no parent game object, rectBounds keeps the values from the previous call.
                if (p != null) {
                    Component v = p.findComponent(
                            Component.ComponentKind.SUIRect);
                    if (v == null) {
                        this.rectBounds.applyLayoutInjection(rect, this.ruleSet);
                    } else {
                        SUIRect r = (SUIRect) v;
                        this.rectBounds.applyLayoutInjection(r, this.ruleSet);
                    }
                }
            } else {
                // resolveGameObject runs first so that rect and getRect see the current target of the
                // reference.
                objectReference.resolveGameObject();
                if (objectReference.rect == null) {
                    this.rectBounds.applyLayoutInjection(rect, this.ruleSet);
                } else {
                    SUIRect r = objectReference.getRect();
                    if (r == null) {
                        this.rectBounds.applyLayoutInjection(rect, this.ruleSet);
                    } else {
                        this.rectBounds.applyLayoutInjection(r, this.ruleSet);
                    }
                }

            }
        } else {
            this.rectBounds.applyLayoutInjection(rect, this.ruleSet);
        }
        // What a mask hides takes no touches either.
        SUIMask.clip(this.rectBounds, rect.gameObject);
        // Normalised display edges are scaled to pixels and truncated by the cast; for example, a
        // bottom of 0.5 on a 1920-pixel-high screen gives 960.
        var display = DisplayManager.current;
        if (display != null) {
            NormalizedRect dR = display.getRect();
            this.viewportBounds.left = (int) (dR.getLeft() * ScreenInfo.getWidth());
            this.viewportBounds.top = (int) (dR.getTop() * ScreenInfo.getHeight());
            this.viewportBounds.right = (int) (dR.getRight() * ScreenInfo.getWidth());
            this.viewportBounds.bottom = (int) (dR.getBottom() * ScreenInfo.getHeight());
        }
        // Dispatcher path: registering skips entries already registered, and the listener is
        // stored so acceptHit and tryActivate can report to it later.
        if (this.onlyDownInside &&
                this.inputMode == InputMode.LayerSystem) {
            this.registerInput();
            this.touchListener = targetRectListener;
        } else {
            // Polling path: the entry leaves the dispatcher and tracks pointers itself, and only
            // while clickable.
            this.unregisterInput();
            if (clickable) {
                boolean found = false;
                // A new touch is looked for only while none is held. The first pointer by index
                // that is touchable or capturing and whose point lies inside rectBounds wins, and
                // the listener's onEnd reports it.
                if (hitTarget == null) {
                    for (int i = 0; i < InputHandler.getPointerCount(); i++) {
                        var pointer = InputHandler.getPointer(i);
                        if (pointer.isTouchable() || pointer.isCapturing()) {
                            pointer.transformPoint(localTouchPosition);
                            if (isInsideBounds(this.rectBounds,
                                    localTouchPosition)) {
                                this.hitTarget = pointer;
                                this.touchIndex = i;
                                if (targetRectListener != null) {
                                    targetRectListener.onEnd(
                                            pointer,
                                            i,
                                            touchCallback
                                    );
                                }
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        this.hitTarget = null;
                    }
                }
                // A held pointer that was released or stopped capturing ends the touch through
                // onBegin. This runs in the same call as the scan, so a pointer found while
                // touchable but not capturing gets onEnd and then onBegin at once.
                if (this.hitTarget != null && (this.hitTarget.isReleased() || !this.hitTarget.isCapturing())) {
                    if (targetRectListener != null) {
                        targetRectListener.onBegin(
                                this.hitTarget,
                                this.touchIndex,
                                touchCallback
                        );
                    }
                    this.touchIndex = -1;
                    this.hitTarget = null;
                }
                // With dispatchTouchWhenOutsideRect set, a held pointer whose point has left
                // rectBounds also ends the touch, through the same onBegin call and reset.
                if (this.dispatchTouchWhenOutsideRect &&
                        this.hitTarget != null) {
                    this.hitTarget.transformPoint(localTouchPosition);
                    if (!isInsideBounds(this.rectBounds,
                            localTouchPosition)
                    ) {
                        if (targetRectListener != null) {
                            targetRectListener.onBegin(
                                    this.hitTarget,
                                    this.touchIndex,
                                    touchCallback
                            );
                        }
                        this.touchIndex = -1;
                        this.hitTarget = null;
                    }
                }
            }
        }
        // The order always comes from the entry's own rect, even when the bounds came from the
        // parent or another rect.
        layerIndex = rect.getAlignment();
    }

    /**
     * hitTarget is cleared only when the entry was registered. RenderStats.inputSystem must be set
     * before this runs.
     */
    public final void unregisterInput() {
        InputSystem inputSystem = RenderStats.inputSystem;
        if (inputSystem.getHandler().isHandlerRegistered(this)) {
            this.hitTarget = null;
            inputSystem.getHandler().unregisterHandler(this);
        }
    }

    public void setClickable(final boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Returns this so the setting can be chained after construction.
     */
    public SUIEventEntry withDispatchTouchWhenOutsideRect(boolean dispatchTouchWhenOutsideRect) {
        this.dispatchTouchWhenOutsideRect = dispatchTouchWhenOutsideRect;
        return this;
    }

    public void setRectSource(RectSource rectObject) {
        this.rectObject = rectObject;
    }

    @Override
    public void updateBounds(RectMargins bounds) {
        bounds.copyFrom(this.rectBounds);
    }

    @Override
    public int getOrder() {
        return layerIndex;
    }

    @Override
    public SUIRect getRect() {
        return this.rect;
    }

    /**
     * Dispatcher callback for a pointer landing on the entry. When clickable, it reports onEnd and
     * then stores the pointer, its id and the listener as the current touch. Returning false
     * leaves every field as it was.
     */
    @Override
    public boolean acceptHit(final SceneNode pointer,
                             final int pointerId,
                             final PointerListener listener) {
        if (this.clickable) {
            var listener2 = this.touchListener;
            if (listener2 != null) {
                listener2.onEnd(pointer, pointerId, touchCallback);
            }
            this.hitTarget = pointer;
            this.touchIndex = pointerId;
            this.capturedInput = listener;
            return true;
        }
        return false;
    }

    /**
     * Dispatcher callback that ends a touch. When clickable, it reports onBegin and clears the
     * held pointer; otherwise it returns false and keeps it.
     */
    @Override
    public boolean tryActivate(final SceneNode pointer,
                               final int pointerId,
                               final PointerListener listener) {
        if (this.clickable) {
            var listener2 = this.touchListener;
            if (listener2 != null) {
                listener2.onBegin(pointer, pointerId, touchCallback);
            }
            this.hitTarget = null;
            this.touchIndex = -1;
            return true;
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        return this.dispatchTouchWhenOutsideRect;
    }

    /**
     * The registered check and the dispatcher keep a handler in once, so repeated calls are
     * harmless.
     */
    public final void registerInput() {
        InputSystem inputSystem = RenderStats.inputSystem;
        if (!inputSystem.getHandler().isHandlerRegistered(this))
            inputSystem.getHandler().registerHandler(this);
    }

    /**
     * Copies only the five constructor settings, with a cloned reference; rect, bounds and touch
     * state start empty in the copy.
     */
    @Override
    public SUIEventEntry clone() {
        return new SUIEventEntry(this.clickable,
                this.objectReference.clone(),
                this.onlyDownInside,
                this.inputMode,
                this.dispatchTouchWhenOutsideRect
        );
    }

    public void dispose() {
        this.unregisterInput();
    }

    public SUIRectReference getObjectReference() {
        return this.objectReference;
    }

    public int getBoundsX() {
        return this.rectBounds.getLeft();
    }

    public RectSource getRectSource() {
        return this.rectObject;
    }

    public int getBoundsY() {
        return this.rectBounds.getTop();
    }

    /**
     * rectBounds.right holds the width, so this is a size rather than a right edge; likewise
     * getBoundsHeight returns the height stored in bottom.
     */
    public int getBoundsWidth() {
        return this.rectBounds.getRight();
    }

    public int getBoundsHeight() {
        return this.rectBounds.getBottom();
    }

    public SceneNode getCurrentTarget() {
        return this.hitTarget;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isDispatchTouchWhenOutsideRect() {
        return this.dispatchTouchWhenOutsideRect;
    }

    public boolean isTouching() {
        return this.hitTarget != null;
    }

    // The rect's y is measured from the viewport's bottom edge before comparing.
    public final boolean isInsideRect(int x,
                                      int y,
                                      int width,
                                      int height,
                                      Vector2 point) {
        // Example: with viewport bottom 1000, y 100 and height 50, y2 is 850, so the point passes
        // when its y is in 850..900 and its x in x..x+width, edges included.
        int y2 = this.viewportBounds.bottom - y - height;
        return point.x >= x && point.x <= x + width &&
                point.y >= y2 && point.y <= y2 + height;
    }

    /**
     * Same test as isInsideRect, with top as y, right as width and bottom as height. Example: left
     * 10, top 100, right 200 and bottom 50 with viewport bottom 1000 give y 850, so x must be in
     * 10..210 and y in 850..900.
     */
    public final boolean isInsideBounds(RectMargins results,
                                        Vector2 point) {
        int y = this.viewportBounds.bottom - results.top - results.bottom;
        return point.x >= results.left &&
                point.x <= results.left + results.right &&
                point.y >= y &&
                point.y <= y + results.bottom;
    }

    /**
     * In updateTouchTarget, LayerSystem together with onlyDownInside selects the dispatcher path;
     * every other combination polls.
     */
    public enum InputMode {
        LayerSystem,
        Ghost;

        /**
         * Returns a new array on each call, so callers may change it freely.
         */
        public static InputMode[] allValues() {
            return new InputMode[]{LayerSystem,
                    Ghost};
        }
    }

    /**
     * Selects which rect supplies the hit bounds in updateTouchTarget.
     */
    public enum RectSource {
        MySelf,
        Parent,
        Other;

        public static RectSource[] allValues() {
            return new RectSource[]{MySelf,
                    Parent,
                    Other};
        }
    }
}
