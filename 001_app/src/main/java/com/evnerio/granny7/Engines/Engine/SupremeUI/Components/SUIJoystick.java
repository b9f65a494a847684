/*
 * Turns a touch on this component's rect into a 2D input vector from -1 to 1, writes it to a named
 * input axis and moves a handle rect to match. Each update call first resolves the axis from
 * axisName, then clears the one-frame down and up flags. Next it refreshes the event entry, whose
 * pointerListener writes the touch field, and turns the touch position into inputVector. Finally
 * it derives the down and up edges from the entry's touching state, finds the handle rect and
 * places it with smoothing. onDisable zeroes the axis and the pointer flags, and onDetach disposes
 * the event entry.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;

import app.layout.LayoutListener;
import app.layout.RectComponent;
import app.layout.TouchHandler;

import app.scene.GameObjectUtils;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Input.VOS.Axis;

import inspector.Inspectable;

import engine.component.ComponentFilter;
import engine.component.ComponentTypeBinding;
import app.scene.SceneNode;
import input.InputHandler;
import math.MathUtil;
import timing2.FrameTimer;

import java.util.Objects;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import ui.ScreenCoords;
import ui.SizeModeMapper;
import ui.SUIRectReference;

public class SUIJoystick extends RectComponent{

    /**
     * Used as the type name, as the name passed to the base constructor and as the name in the
     * component filter binding.
     */
    public static final String NAME = "SUIJoystick";
    public static final Class TYPE_CLASS = SUIJoystick.class;
    public Component runtimeComponent;

    static {
        // Runs once when the class loads, so the registry can find this class under the name
        // "SUIJoystick".
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return SUIJoystick.TYPE_CLASS;
            }

            @Override
            public String getName() {
                return "SUIJoystick";
            }
        });
    }

    /**
     * Child0 takes the handle rect from the first child object; Other takes it from
     * objectReference (see updateTargetRect).
     */
    public enum HandleMode{
        Child0,
        Other;
        public static HandleMode[] all() {
            // Builds a new array on each call, so callers may change it freely.
            return new HandleMode[]{Child0, Other};
        }
    }

    @Override
    public Component getRuntimeComponent() {
        // The runtime wrapper is created lazily and then cached; setRuntimeComponent can replace
        // it.
        if(runtimeComponent == null) {
            runtimeComponent = new JAVARuntime.SUIJoystick(this);
        }
        return runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(Component component) {
        this.runtimeComponent = component;
    }

    @Override
    public String getTypeName() {
        return NAME;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.SUIJoystick;
    }

    /**
     * Written only through setTouch by pointerListener; while it is non-null, update reads the
     * pointer position from it.
     */
    public SceneNode touch;
    /**
     * The handle rect, checked again and looked up again on each update with a rect.
     */
    public SUIRect targetRect;
    /**
     * Resolved from axisName in update while enableGA is set; it receives the input vector,
     * inverted per axis if asked.
     */
    public Axis axis;

    /* EDITOR PROPERTIES */
    @Inspectable
    public InspectorEditor eventEditor = new InspectorEditor(); // don't remove

    /**
     * A null or empty name stops update from looking up an axis and clears any linked one.
     */
    @Inspectable
    private String axisName = "axis";
    @Inspectable
    public boolean spherical = true;
    @Inspectable
    public float lerpSpeed = 1.f;
    @Inspectable
    public HandleMode handle = HandleMode.Child0;
    @Inspectable
    public boolean invertY = false;
    @Inspectable
    public boolean invertX = false;
    @Inspectable
    public boolean enableGA = true;
    /**
     * Values below 1 make the next update set it to 1 and turn off dispatch outside the rect once,
     * which matches what the default constructor sets.
     */
    @Inspectable
    public int version = 0;
    @Inspectable
    public final SUIEventEntry eventEntry;
    @Inspectable
    public SUIRectReference objectReference;
    // pointer state
    public boolean down = false, wasPressed = false,
            up = false, wasReleased = false;
    // Aux
    public final Vector2 inputVector = new Vector2();
    /**
     * Scratch vector holding the normalised input direction for the spherical clamp.
     */
    public final Vector2 sphericalVector = new Vector2();
    /**
     * Scratch vector that holds the touch position in screen units, then the offset from the rect
     * centre.
     */
    public final Vector2 screenVector = new Vector2();

    // smoothing
    public float smoothX=-99999f, smoothY=-99999f;

    /**
     * Passed to eventEntry.updateTouchTarget on each update; onEnd stores the node as the current
     * touch and onBegin clears it.
     */
    public final LayoutListener pointerListener = new LayoutListener() {
        @Override
        public void onBegin(SceneNode node, int type, TouchHandler touch) {
            SUIJoystick.setTouch(SUIJoystick.this, null);
        }
        @Override
        public void onEnd(SceneNode node, int type, TouchHandler touch) {
            SUIJoystick.setTouch(SUIJoystick.this, node);
        }
    };

    /**
     * Only this constructor turns off dispatch outside the rect; the others take the entry as
     * given, and the version step in update applies the same setting later.
     */
    public SUIJoystick(){
        super(NAME);
        eventEntry = new SUIEventEntry()
            .withDispatchTouchWhenOutsideRect(false);
        objectReference = new SUIRectReference();
    }
    public SUIJoystick(SUIEventEntry eventEntry){
        super(NAME);
        this.eventEntry = eventEntry;
        objectReference = new SUIRectReference();
    }
    public SUIJoystick(SUIEventEntry eventEntry,
            SUIRectReference objectReference){
        super(NAME);
        this.eventEntry = eventEntry;
        this.objectReference = objectReference;
    }

    /**
     * Static so the anonymous listener can set the touch; it returns the node it stored.
     */
    public static SceneNode setTouch(SUIJoystick joystick, SceneNode touch) {
        joystick.touch = touch;
        return touch;
    }

    public final ComponentFilter componentType
         = new ComponentTypeBinding(SUIRect.class, NAME, "SUIRect");
    public ComponentFilter getFilter() { return componentType; }

    /** Get the input vector
     * @return The input vector */
    public Vector2 getInputVector()
    {
        // Returns the live internal vector, not a copy; update overwrites it on each call that has
        // a rect.
        return inputVector;
    }

    @Override
    public void onDetach(GameObject gameObject, boolean recursive)
    {
        super.onDetach(gameObject, recursive);
        eventEntry.dispose();
    }

    public SUIEventEntry getEventEntry() { return eventEntry; }

    /** Get the axis
     * @return The linked axis, or null */
    public Axis getAxis()
    {
        return axis;
    }

    /** Set the input vector
     * @param inputVector The input vector */
    public void setInputVector(Vector2 inputVector)
    {
        // Copies the values into the final field instead of replacing it; a null argument throws
        // NullPointerException with the message given.
        this.inputVector.set(Objects.requireNonNull( inputVector, "Axis can't be null" ));
    }

    /** Set the axis
     * @param axis An axis to link to */
    public void setAxis(Axis axis)
    {
        // A null axis also clears the name, so update will not look an axis up again.
        axisName = axis != null ? axis.getName() : null;
        this.axis = axis;
    }

    @Override
    public void onDisable(GameObject gameObject, boolean fromProject)
    {
        super.onDisable(gameObject, fromProject);
        // Stops touch tracking while the component is disabled.
        eventEntry.deactivate();
        if (down) down = false;
        // Clearing wasReleased here lets a later release raise up again.
        if (up) {
            up = false;
            wasReleased = false;
        }
        if (axis != null) {
            // Zeroes the linked axis so it holds no stale input while disabled.
            axis.getValue().setAll(0);
        }
    }

    public final void updateTargetRect(){
        // Child0 mode drops the cached rect if its object is dead, if this object has no children,
        // or if the first child is a different object, and then looks it up again.
        if(handle == HandleMode.Child0){
            // clean up target rect
            if(targetRect != null){
                if(GameObjectUtils.isDead(targetRect.
                        gameObject)|| gameObject.getChildCount() <= 0){
                    targetRect = null;
                }else{
                    GameObject child =gameObject.getChild(0);
                    if(child != null && targetRect.gameObject != child){
                        targetRect = null;
                    }
                }
            }
            // get target rect
            if(targetRect == null){
                if(gameObject.getChildCount() > 0){
                    GameObject child =gameObject.getChild(0);
                    if(child == null) return;
                    // The result can be null when the child has no SUIRect; the handle is then
                    // left where it is.
                    targetRect = (SUIRect) child.findComponent(ComponentKind.SUIRect);
                }else{
                    targetRect = null;
                    return;
                }
            }
        }else{
            // Other mode resolves the reference on each call; without an object there is no
            // handle.
            objectReference.resolveGameObject();
            if(objectReference.getGameObject() == null){
                targetRect = null;
                return;
            }
            targetRect = objectReference.getRect();
        }
    }

    /**
     * Places the handle inside this rect by setting its left and bottom margins in pixels from the
     * smoothed input.
     */
    public final void updateHandlePosition(){
        if(targetRect != null){
            int areaWidth = rect.getScreenW();
            int areaHeight = rect.getScreenH();

            int handleWidth = targetRect.getScreenW();
            int handleHeight = targetRect.getScreenH();

            // position the handle from the input
            float cx = inputVector.x;
            float cy = inputVector.y;

            // Normalises a copy of the input, then clamps each component to the absolute value
            // of that normalised direction, which keeps the stick inside the unit circle.
            if(spherical){
                // Clamps each component to the absolute value of the unit direction: input (1, 1)
                // normalises to (0.707, 0.707) and becomes (0.707, 0.707), while (0.3, 0.4)
                // normalises to (0.6, 0.8) and stays (0.3, 0.4).
                sphericalVector.set(inputVector);
                sphericalVector.normalize();


                float limitX = MathUtil.abs(sphericalVector.x);
                float limitY = MathUtil.abs(sphericalVector.y);

                cx = MathUtil.clamp(-limitX, inputVector.x, limitX);
                cy = MathUtil.clamp(-limitY, inputVector.y, limitY);
            }
            // LERP
            if(smoothX == -99999f){
                smoothX = cx; // first sample, no smoothing yet
            }else{
                smoothX = MathUtil.lerp(smoothX, cx,
                        MathUtil.abs(cx - smoothX + 0.01f) * 20f
                        * lerpSpeed * FrameTimer.getDeltaTime());
            }
            if(smoothY == -99999f){
                smoothY = cy; // first sample, no smoothing yet
            }else{
                smoothY = MathUtil.lerp(smoothY, cy,
                        MathUtil.abs(cy - smoothY + 0.01f) * 20f
                        * lerpSpeed * FrameTimer.getDeltaTime());
            }
            // map smoothed input from [-1, 1] to [0, 1] of the free space
            int leftMargin = (int) (((smoothX *  0.5f) + 0.5f) * (areaWidth - handleWidth));
            // Free space is the area size minus the handle size: with width 200 and handle 50,
            // smoothX -1, 0 and 1 give left margins 0, 75 and 150.
            int bottomMargin = (int) (((smoothY *  0.5f) + 0.5f) * (areaHeight - handleHeight));

            targetRect.setInt("leftMargin", leftMargin);
            // The link mode makes the layout read the stored margin as pixels.
            targetRect.setLayoutLink("leftMargin", SizeModeMapper.SizeMode.Pixel);

            targetRect.setInt("bottomMargin", bottomMargin);
            targetRect.setLayoutLink("bottomMargin", SizeModeMapper.SizeMode.Pixel);
        }
    }

    @Override
    public void update(GameObject gameObject, boolean fromProject)
    {
        super.update(gameObject, fromProject);
        // Turns off dispatch outside the rect once for components whose version is still 0, such
        // as those built by the constructors that take an entry, and clones.
        if(version < 1){
            version = 1;
            eventEntry.withDispatchTouchWhenOutsideRect(false);
        }

        if (enableGA) {
            // The axis is dropped when the name is empty or no longer matches, and is looked up
            // again when missing; a failed lookup leaves it null, so the next update tries again.
            if (axisName == null || axisName.isEmpty()) axis = null;
            if (axis != null && !axis.hasName( axisName )) axis = null;
            if (axis == null && axisName != null && !axisName.isEmpty()) {
                axis = InputHandler.findAxis(axisName);
            }
        } else {
            axis = null;
        }

        // reset single-frame states; wasReleased stays set until the next touch, so up is true
        // once per release
        if (down) down = false;
        if (up) up = false;

        if (rect != null) {
            // Refreshes the entry against the current rect; pointerListener may change touch
            // during this call.
            eventEntry.updateTouchTarget(rect, pointerListener);
            if (touch != null) {
                touch.getPosition(screenVector);
                ScreenCoords.fillScreenVector(
                        (int)screenVector.x,
                        (int)screenVector.y, screenVector);
                int s_x = rect.getScreenX();
                int s_y = rect.getScreenY();
                int s_w = rect.getScreenW();
                int s_h = rect.getScreenH();

                float sw_2 = s_w / 2.f;
                float sh_2 = s_h / 2.f;

                // The centre is truncated to whole pixels. With rect x 100, y 100, width 200 and
                // height 200, a touch at (250, 150) gives the offset (50, -50).
                screenVector.subtractInPlace(
                    (int) (s_x + sw_2),
                    (int) (s_y + sh_2)
                );
                // Dividing by half the size maps the edges to -1 and 1: (50, -50) becomes (0.5,
                // -0.5), and a touch 150 px right of the centre gives 1.5, which is clamped to 1.
                float px = screenVector.x / sw_2;
                float py = screenVector.y / sh_2;

                inputVector.x = MathUtil.clamp(-1, px, 1);
                inputVector.y = MathUtil.clamp(-1, py, 1);
            } else {
                inputVector.setAll( 0 );
            }

            // handle clicks
            if(eventEntry.isTouching()) {
                if (!down && !wasPressed) {
                    down = true;
                    wasPressed = true;
                }
            } else {
                wasPressed = false;
                if (!up && !wasReleased) {
                    up = true;
                    wasReleased = true;
                }
            }
            // update target
            updateTargetRect();
            // update position
            updateHandlePosition();
        } else {
            // With no rect, inputVector keeps its last value and is still written to the axis
            // below.
            eventEntry.deactivate();
        }
        if (axis != null) {
            // The inversion is applied only to the axis value; inputVector and the handle position
            // stay uninverted.
            axis.getValue().x = invertX ? -inputVector.x : inputVector.x;
            axis.getValue().y = invertY ? -inputVector.y : inputVector.y;
        }
    }

    public String getAxisName()
    {
        return axisName;
    }

    public float getLerpSpeed()
    {
        return lerpSpeed;
    }

    public boolean isDown()
    {
        return down;
    }

    public boolean isPressed()
    {
        // Reads the live touching state, while isDown and isUp report one-frame edges.
        return eventEntry.isTouching();
    }

    public boolean isSpherical()
    {
        return spherical;
    }

    public boolean isUp()
    {
        return up;
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone()
    {
        // Only the event entry is cloned. The axis name, flags, lerp speed, handle mode and object
        // reference take their defaults, and version starts at 0.
        return new SUIJoystick(eventEntry.clone());
    }

    /** Set the axis name
     * @param axisName The axis name to set */
    public void setAxisName(String axisName) {
        // An empty name is rejected with the same exception as null, while setAxis(null) can clear
        // the name.
        if (axisName == null || axisName.isEmpty()) {
            throw new NullPointerException( "Axis name can't be empty or null" );
        }
        this.axisName = axisName;
    }

    /** Set the lerp speed (movement smooth amount)
     * @param lerpSpeed The lerp speed to set (new speed) */
    public void setLerpSpeed(float lerpSpeed)
    {
        this.lerpSpeed = lerpSpeed;
    }

    /** Set if the input vector is spherical (inside the handle area)
     * @param spherical The spherical option to set (new state) */
    public void setSpherical(boolean spherical)
    {
        this.spherical = spherical;
    }
}
