/*
 * Turns a touch dragged around a rect's center into a clamped steering angle, and publishes it as
 * a horizontal direction and, optionally, as an input axis value. Each update looks the axis up by
 * name, tracks the touch through the event entry and adds the angle change since the previous
 * update. It then eases smoothedAngle toward that angle and rotates the target rect, chosen by
 * pivot, by the smoothed angle. down and up are edge flags that last one update, derived from the
 * entry's touching state, while wasPressed and wasUp carry that state between updates. The class
 * registers itself with the component registry when it is loaded.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;

import timing2.FrameTimer;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Input.VOS.Axis;

import app.layout.RectComponent;

import app.scene.GameObjectUtils;

import engine.component.ComponentFilter;
import engine.component.ComponentTypeBinding;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import math.MathUtil;

import ui.ScreenCoords;
import ui.SizeModeMapper;
import ui.SUIRectReference;

import input.InputHandler;

import java.util.Objects;

public class SUIDrivingWheel extends RectComponent {
    public static final String typeName = "SUIDrivingWheel";
    public static final Class type = SUIDrivingWheel.class;

    static { //statik data
        // Runs once, when the class is first initialized, giving the registry a descriptor that
        // pairs this name with this class.
        ComponentRegistry.register(new ComponentDescriptor() {

            @Override
            public String getName() {
                return "SUIDrivingWheel";
            }

            @Override
            public Class getComponentClass() {
                return type;
            }

        });
    }

    // Child 0 is default rect target for pivot
    public enum Pivot {
        Child0,

        //Requires object reference
        Other;

        /**
         * Builds a new array on each call, so a caller can change it without affecting later
         * calls.
         */
        public static Pivot[] all() {
            return new Pivot[]{
                    Child0,
                    Other
            };
        }
    }

    /**
     * The rect that gets rotated. updateTargetRect recomputes it on every update that has a rect,
     * and it is null when no target can be found.
     */
    public SUIRect targetRect;
    public Axis axis;
    /**
     * wheelAngle is the raw accumulated angle in degrees, kept between minus and plus the absolute
     * maxAngle. smoothedAngle trails it and drives both the rotation and direction.
     */
    public float wheelAngle, smoothedAngle;

    public Component runtimeComponent;

    @Inspectable
    public InspectorEditor eventEditor = new InspectorEditor();

    /**
     * Scales the easing rate: each update moves by lerpSpeed times delta time times the remaining
     * gap.
     */
    @Inspectable
    public float lerpSpeed = 8f;
    /**
     * Name used to find the axis. An empty name makes update clear the axis and skip the lookup.
     */
    @Inspectable
    private String axisName = "axis";
    @Inspectable
    public Pivot pivot = Pivot.Child0;

    @Inspectable
    public boolean
            invertX = false,
            enableGA = true;

    /**
     * Its absolute value bounds wheelAngle, and smoothedAngle is divided by it to give
     * direction.x; for example, maxAngle 360 and smoothedAngle 180 give 0.5.
     */
    @Inspectable
    public float maxAngle = 360;
    /**
     * Data version. A value below 1 makes the next update reapply the outside-rect dispatch
     * setting and then raise the version to 1.
     */
    @Inspectable
    public int version = 0;

    /**
     * wasPressed stays true for as long as the touch lasts, so down fires only once per touch.
     */
    public boolean down = false, wasPressed = false;

    /**
     * wasUp starts true, so no release is reported before the first press, and it stays true until
     * the next touch.
     */
    public boolean up = false, wasUp = true;

    public final Vector2 direction = new Vector2();
    public final Vector2 tempVector = new Vector2();

    /**
     * The sentinel -99999 means there is no previous touch angle, so the first touched update only
     * records lastAngle and leaves wheelAngle unchanged.
     */
    public float lastAngle = -99999;

    public final ComponentFilter componentType = new ComponentTypeBinding(
            SUIRect.class,
            "SUIDrivingWheel",
            "SUIRect"
    );

    @Inspectable
    public final SUIEventEntry eventEntry;

    @Inspectable
    public SUIRectReference objectReference;

    public SUIDrivingWheel() {
        super("SUIDrivingWheel");
        // A wheel built here stops dispatching touches outside the rect. The other constructors
        // keep the entry as given, but update reapplies the setting while version is below 1.
        eventEntry = new SUIEventEntry().withDispatchTouchWhenOutsideRect(false);
        objectReference = new SUIRectReference();
    }

    public SUIDrivingWheel(SUIEventEntry eventEntry) {
        super("SUIDrivingWheel");
        this.eventEntry = eventEntry;
        objectReference = new SUIRectReference();
    }

    public SUIDrivingWheel(SUIEventEntry eventEntry, SUIRectReference rect) {
        super("SUIDrivingWheel");
        this.eventEntry = eventEntry;
        objectReference = rect;
    }

    @Override
    public Component getRuntimeComponent() {
        // Creates the runtime wrapper on first request and reuses it afterwards;
        // setRuntimeComponent can replace it.
        Component component = runtimeComponent;
        if(component == null) {
            component = new JAVARuntime.SUIDrivingWheel(this);
            runtimeComponent = component;
        }
        return component;
    }

    public Vector2 getDirection() {
        return direction;
    }

    public float getWheelAngle() {
        return wheelAngle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventEntry.dispose();
    }

    public SUIEventEntry getEventEntry() {
        return eventEntry;
    }

    public Axis getAxis() {
        return axis;
    }

    public void setDirection(Vector2 direction) {
        Objects.requireNonNull(direction, "Axis can't be null");
        this.direction.set(direction);
    }

    //NOTE: This method can invalidate axis name field
    public void setAxis(Axis axis) {
        // A null axis keeps the old name, so the next update can look the axis up again by that
        // name.
        if(axis != null)
            this.axisName = axis.getName();
        this.axis = axis;
    }

    @Override
    public void onDisable(GameObject gameObject, boolean inspector) {
        super.onDisable(gameObject, inspector);
        // Pending edge flags are dropped so they don't carry into the next enabled update, and
        // wasUp is set so no release is reported for a touch cut off here.
        eventEntry.deactivate();
        if (down)
            down = false;

        if (up) {
            up = false;
            wasUp = true;
        }

    }

    /**
     * For Child0, the cached rect is kept only while its object is alive and is still the first
     * child; otherwise the SUIRect on child 0 is looked up. For Other, the rect comes from
     * objectReference, or is null when the reference resolves to no object.
     */
    public final void updateTargetRect() {
        if (pivot == Pivot.Child0) {
            if(targetRect != null) {
                if(GameObjectUtils.isDead(targetRect.gameObject)) {
                    targetRect = null;
                } else {
                    if(gameObject.getChildCount() <= 0)
                        targetRect = null;
                    else {
                        GameObject go = gameObject.getChild(0);
                        // A null first child keeps the cached rect; only a different, non-null
                        // child invalidates it.
                        if(go != null && targetRect.gameObject != go)
                            targetRect = null;
                    }
                }
            }
            if(targetRect != null)
                return;
            if(gameObject.getChildCount() <= 0) {
                targetRect = null;
                return;
            }
            GameObject go = gameObject.getChild(0);
            if(go == null)
                return;
            // Can still be null if child 0 has no SUIRect, in which case the lookup repeats on the
            // next update.
            targetRect = (SUIRect) go.findComponent(ComponentKind.SUIRect);
        } else {
            objectReference.resolveGameObject();
            if(objectReference.getGameObject() == null)
                targetRect = null;
            else
                targetRect = objectReference.getRect();
        }
    }

    /**
     * A coordinator layout gets half the screen size in pixels, with left and bottom margins of
     * half the screen, and a constraint layout on the target's first child gets the full screen
     * size. For a 1080 by 1920 screen that is 540 by 960 at margins 540 and 960. Integer division
     * drops the odd pixel, so a width of 1081 gives 540.
     */
    public final void resizeInjections(int screenW, int screenH) {
        try {
            if(targetRect != null) {
                if (targetRect.getLayoutInjection() instanceof SUICoordinatorInjection) {
                    SUICoordinatorInjection injection = (SUICoordinatorInjection) targetRect.getLayoutInjection();
                    injection.width = screenW / 2;
                    injection.height = screenH / 2;
                    injection.widthUnitType = injection.heightUnitType = SizeModeMapper.SizeMode.Pixel;
                    injection.leftMargin = screenW / 2;
                    injection.leftMarginUnitType = SizeModeMapper.SizeMode.Pixel;
                    injection.bottomMargin = screenH / 2;
                    injection.bottomMarginUnitType = SizeModeMapper.SizeMode.Pixel;
                }
                if(targetRect.gameObject.getChildCount() > 0) {
                    GameObject child = targetRect.gameObject.getChild(0);
                    // A null first child ends the method, after the coordinator sizing above has
                    // already been applied.
                    if(child == null)
                        return;
                    SUIRect rect = (SUIRect) child.findComponent(ComponentKind.SUIRect);
                    if(rect != null && (rect.getLayoutInjection() instanceof SUIConstraintInjection)) {
                        SUIConstraintInjection injection = (SUIConstraintInjection) rect.getLayoutInjection();
                        injection.width = screenW;
                        injection.height = screenH;
                        injection.widthUnitType = injection.heightUnitType = SizeModeMapper.SizeMode.Pixel;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so a layout failure does not stop update.
            e.printStackTrace();
        }
    }

    @Override
    public void update(GameObject gameObject, boolean inspector) {
        super.update(gameObject, inspector);


        if(version < 1) {
            version = 1;
            eventEntry.withDispatchTouchWhenOutsideRect(false);
        }
        // The axis is cleared when the name is empty or no longer matches, and looked up again
        // only when it is missing, so a name change takes effect on the next update.
        if (enableGA) {
            if(axisName.isEmpty())
                axis = null;
            if(axis != null && !axis.hasName(axisName))
                axis = null;
            if(axis == null && !axisName.isEmpty())
                axis = InputHandler.findAxis(axisName);
        } else {
            axis = null;
        }

        if (down)
            down = false;

        if (up) up = false;

        // Without a rect, touch tracking is switched off and the angles and rotation keep their
        // last values.
        if(rect != null) {
            eventEntry.updateTouchTarget(rect, null);
            int screenW = rect.getScreenW(), screenH = rect.getScreenH();
            if (eventEntry.getCurrentTarget() != null) {

                eventEntry.getCurrentTarget().getPosition(tempVector);
                ScreenCoords.fillScreenVector((int) tempVector.x, (int) tempVector.y, tempVector);
                int screenX = rect.getScreenX(), screenY = rect.getScreenY();
                // Makes the touch position relative to the rect's center, so the angle is measured
                // around the middle of the wheel.
                tempVector.subtractInPlace((int) (screenX + (screenW / 2f)), (int) (screenY + (screenH / 2f)));
                float angle = MathUtil.angleOf(tempVector.x, tempVector.y);
                // Subtracting the change means a larger angle lowers wheelAngle. For example,
                // lastAngle 350 and angle 10 take the first branch: 10 - (350 - 360) = 20, so
                // wheelAngle drops by 20 rather than rising by 340. Going back, lastAngle 10 and
                // angle 350 give 350 - 360 - 10 = -20, so it rises by 20.
                if (lastAngle != -99999) {
                    // handle the touch crossing the 0/360 degree boundary
                    if(angle < 90)
                        if(lastAngle > 270)
                            wheelAngle -= (angle - (lastAngle - 360));
                        else
                            wheelAngle -= angle - lastAngle;
                    else if(angle > 270 && lastAngle < 90)
                        wheelAngle -= (angle - 360 - lastAngle);
                    else
                        wheelAngle -= angle - lastAngle;
                }
                // The clamp uses the absolute maxAngle, so a negative setting still gives a
                // symmetric range; maxAngle 360 keeps wheelAngle between -360 and 360.
                wheelAngle = MathUtil.clamp(-MathUtil.abs(maxAngle), wheelAngle, MathUtil.abs(maxAngle));
                lastAngle = angle;
            } else {
                // Releasing the touch resets the sentinel and snaps wheelAngle to 0, and
                // smoothedAngle then eases back toward center.
                lastAngle = -99999;
                wheelAngle = 0;
            }

            // The step grows with the gap, so the easing slows as it closes in. With lerpSpeed 8,
            // a delta time of 0.016 and a gap of 100, the step is 12.8.
            smoothedAngle = MathUtil.moveTowards(smoothedAngle, wheelAngle, lerpSpeed * FrameTimer.getDeltaTime() * MathUtil.abs(wheelAngle - smoothedAngle));
            direction.setX(smoothedAngle / maxAngle);
            if (eventEntry.isTouching()) {

                // down is cleared at the top of every update, so it is true only on the call
                // where a touch begins; wasPressed blocks it until release.
                wasUp = false;
                if (!down && !wasPressed) {
                    down = true;
                    wasPressed = true;
                }

            } else {
                wasPressed = false;
                if (!up && !wasUp) {
                    up = true;
                    wasUp = true;
                }
            }

            // Lookup and resizing run before the rotation so the rotation goes to the current
            // target.
            updateTargetRect();
            resizeInjections(screenW, screenH);
            if(targetRect != null) {
                targetRect.getRotation().setFromEuler(0, 0, smoothedAngle);
            }

        } else {
            eventEntry.deactivate();
        }
        // The axis is written even when rect is null, so it keeps the last direction; invertX
        // flips its sign.
        if (axis != null)
            axis.getValue().x = invertX ? -direction.x : direction.x;
    }

    public String getAxisName() {
        return axisName;
    }

    public float getLerpSpeed() {
        return lerpSpeed;
    }

    public float getMaxAngle() {
        return maxAngle;
    }

    public boolean isDown() {
        return down;
    }

    /**
     * Reads the live touching state, unlike isDown and isUp, which report only edges.
     */
    public boolean isPressed() {
        return eventEntry.isTouching();
    }

    public boolean isUp() {
        return up;
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone() {
        // Only the event entry is copied; other settings start at their defaults, and version 0
        // makes update reapply the outside-rect setting.
        return new SUIDrivingWheel(eventEntry.clone());
    }

    public ComponentFilter getFilter() {
        return componentType;
    }

    public void setAxisName(String axisName) {
        // Empty names are rejected along with null, since update treats an empty name as no axis.
        if (axisName == null || axisName.isEmpty())
            throw new NullPointerException("Axis name can't be emput or null");
        this.axisName = axisName;
    }

    public void setLerpSpeed(float lerpSpeed) {
        this.lerpSpeed = lerpSpeed;
    }

    public void setMaxAngle(float maxAngle) {
        this.maxAngle = maxAngle;
    }

    @Override
    public String getTypeName() {
        return "SUIDrivingWheel";
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.SUIDrivingWheel;
    }

    @Override
    public void setRuntimeComponent(Component component) {
        this.runtimeComponent = component;
    }
}
