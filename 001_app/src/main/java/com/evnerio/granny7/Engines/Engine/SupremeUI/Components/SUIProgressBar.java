/*
 * Drives a progress bar from its own rect: each update may turn a touch on the rect into a new
 * value, then sizes a handler rect and writes a percentage label from that value. Both children
 * are found through findChild, which picks child 0, child 1 or a rect reference according to a
 * ChildSlot and reuses the cached rectChild or textChild while it still fits. The fill is applied
 * by setting the handler's layout injection to MatchParent with a width or height fraction, so the
 * parent layout does the real resizing. Touch tracking lives in eventEntry, which is deactivated
 * whenever the rect is missing or the component is disabled.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;
import JAVARuntime.Screen;

import app.scene.SceneNode;

import app.layout.RectComponent;
import app.scene.GameObjectUtils;

import engine.component.ComponentFilter;
import engine.component.ComponentTypeBinding;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Linear.Injection.SUILinearInjection;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import math.MathUtil;

import ui.SUIRectReference;
import ui.SizeModeMapper;

public class SUIProgressBar extends RectComponent {
    public static final String TYPE_NAME="SUIProgressBar";
    public static final Class<SUIProgressBar> TYPE=SUIProgressBar.class;
    @Inspectable
    public ChildSlot handler=ChildSlot.Child0;
    @Inspectable
    public ChildSlot text=ChildSlot.Child1;
    @Inspectable
    public SUIRectReference handlerReference=new SUIRectReference();
    @Inspectable
    public SUIRectReference textReference=new SUIRectReference();
    /**
     * Measured in units of maxValue; for example value 50 with maxValue 100 gives a fraction of
     * 0.5 and the label "50%".
     */
    @Inspectable
    public float value=50f;
    @Inspectable
    public float maxValue=100f;
    @Inspectable
    public boolean setText=true;
    @Inspectable
    public Orientation mode=Orientation.Horizontal;
    /**
     * Flips both the tap-to-value mapping and the fill fraction, so the bar grows from the
     * opposite side.
     */
    @Inspectable
    public boolean invert=false;
    @Inspectable
    public boolean detectUserTap=false;
    @Inspectable
    public boolean resetValueWhenReleaseTouch=false;
    /**
     * Written into value on every update that has no current touch target, but only while both
     * detectUserTap and resetValueWhenReleaseTouch are on.
     */
    @Inspectable
    public float resetTo=0;
    @Inspectable
    public SUIEventEntry eventEntry=new SUIEventEntry();
    @Inspectable
    public InspectorEditor eventEditor=new InspectorEditor();

    /**
     * Handed to getLocalPosition on each tap so one vector is reused instead of allocating per
     * frame.
     */
    public final Vector2 tapPoint =new Vector2();
    /**
     * rectChild and textChild cache the last lookups and are fed back into findChild on the next
     * update.
     */
    public SUIRect rectChild;
    public SUIText textChild;

    public Component runtimeComponent;

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class<?> getComponentClass() {
                return TYPE;
            }

            @Override
            public String getName() {
                return "SUIProgressBar";
            }
        });
    }

    public static JAVARuntime.SUIProgressBar.Mode toRuntimeMode(final Orientation mode) {
        // Converts by constant name, so both enums must keep identical constant names or valueOf
        // throws IllegalArgumentException.
        return JAVARuntime.SUIProgressBar.Mode.valueOf(mode.toString());
    }

    public static Orientation fromRuntimeMode(final JAVARuntime.SUIProgressBar.Mode mode) {
        return Orientation.valueOf(mode.toString());
    }

    public SUIProgressBar() {
        super("SUIProgressBar");
    }

    public SUIProgressBar(Orientation mode) {
        super("SUIProgressBar");
        this.mode=mode;
    }

    @Override
    public Component getRuntimeComponent() {
        if (this.runtimeComponent==null) {
            this.runtimeComponent=new JAVARuntime.SUIProgressBar(this);
        }
        return this.runtimeComponent;
    }

    public ChildSlot getHandler() {
        return handler;
    }

    public SUIRectReference getHandlerReference() {
        return handlerReference;
    }

    public Orientation getMode() {
        return mode;
    }

    public ChildSlot getText() {
        return text;
    }

    @Override
    public void onDisable(GameObject gameObject, boolean lastRemoval) {
        super.onDisable(gameObject, lastRemoval);
        // Stops any touch tracking so a disabled bar no longer reacts to input.
        eventEntry.deactivate();
    }

    public SUIRectReference getTextReference() {
        return textReference;
    }

    public boolean isSetText() {
        return setText;
    }

    public void setHandler(ChildSlot handler) {
        this.handler=handler;
    }

    public void setMode(Orientation mode) {
        this.mode=mode;
    }

    public void setSetText(boolean setText) {
        this.setText=setText;
    }

    public void setText(ChildSlot text) {
        this.text=text;
    }

    // Keeps the cached component while it still belongs to the selected child, otherwise looks it up again.
    public final <T extends com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component> T findChild(final com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component cacheComponent, final ChildSlot childSlot, final SUIRectReference rectReference, final ComponentKind componentKind) {
        T component=null;
        if (childSlot==ChildSlot.Child0) {
            // The gameObject here is this bar's own object, not the cached component's; the cache
            // is kept only if its object is alive and is still child 0, or child 0 is null.
            if (cacheComponent != null && !GameObjectUtils.isDead(cacheComponent.gameObject) && gameObject.getChildCount()>0) {
                final GameObject child0=gameObject.getChild(0);
                if (child0==null || cacheComponent.gameObject==child0) {
                    component=(T)cacheComponent;
                }
            }
            if (component==null) {
                if (gameObject.getChildCount()>0) {
                    final GameObject child0=gameObject.getChild(0);
                    if (child0!=null) {
                        // Fresh lookup by kind; stays null when the child has no such component.
                        // The unchecked cast means componentKind must match the caller's T.
                        component=(T)child0.findComponent(componentKind);
                    }
                }
            }
        }
        else if (childSlot==ChildSlot.Child1) {
            // Same rule as slot 0, but a second child must exist.
            if (cacheComponent != null && !GameObjectUtils.isDead(cacheComponent.gameObject) && gameObject.getChildCount()>1) {
                final GameObject child1=gameObject.getChild(1);
                if (child1==null || cacheComponent.gameObject==child1) {
                    component=(T)cacheComponent;
                }
            }
            if (component==null) {
                if (gameObject.getChildCount()>1) {
                    final GameObject child1=gameObject.getChild(1);
                    if (child1!=null) {
                        component=(T)child1.findComponent(componentKind);
                    }
                }
            }
        }
        else {
            // The reference is resolved each call, and a component is fetched only when it points
            // at a rect.
            rectReference.resolveGameObject();
            if (rectReference.getRect()!=null) {
                component= rectReference.getComponent(componentKind);
            }
        }
        // Null when nothing matches, which callers treat as "skip this part".
        return component;
    }

    @Override
    public void update(GameObject gameObject, boolean firstAdding) {
        super.update(gameObject,firstAdding);
        // rect comes from the RectComponent base; without it the whole bar is skipped and touch
        // tracking is switched off.
        if (rect!=null) {
            if (detectUserTap) {
                eventEntry.updateTouchTarget(rect,null);
                // A non-null target means a touch is currently available over the bar; null is
                // treated as released.
                final SceneNode node=eventEntry.getCurrentTarget();
                if (node!=null) {
                    final Vector2 position=node.getLocalPosition(tapPoint);
                    if (mode== Orientation.Vertical) {
                        // Screen y grows downwards, so it is flipped before taking the ratio.
                        final float ratio=(Screen.height()-position.y-1-rect.getScreenY())/rect.getScreenH();
                        value= MathUtil.clamp01(invert?(1f-ratio):ratio)*maxValue;
                    }
                    else if (mode==Orientation.Horizontal) {
                        // Example: rect screenX 100, width 200, touch x 150 gives ratio 0.25, so
                        // value 25 with maxValue 100, or 75 when inverted. Touches past either
                        // edge clamp to 0 or maxValue.
                        final float ratio=(position.x-rect.getScreenX())/rect.getScreenW();
                        value= MathUtil.clamp01(invert?(1f-ratio):ratio)*maxValue;
                    }
                }
                else {
                    if (resetValueWhenReleaseTouch) {
                        value=resetTo;
                    }
                }
            }
            // Computed after the tap handling, so a touch shows up in the same frame; the clamp
            // keeps the fill and label within 0 to 100 percent even if value was set out of range.
            final float percentage= MathUtil.clamp01(value/maxValue);
            rectChild=findChild(rectChild,handler,handlerReference,ComponentKind.SUIRect);
            if (rectChild!=null) {
                final SUILayoutInjection injection=rectChild.getLayoutInjection();
                // The three injection types get the same treatment: the axis for the mode becomes
                // MatchParent with the fraction as its percentage, and the other axis is left
                // alone. Any other injection type is not resized at all.
                if (injection instanceof SUILinearInjection) {
                    final SUILinearInjection linearInjection=(SUILinearInjection)injection;
                    switch (mode) {
                        case Horizontal:
                            linearInjection.widthUnitType= SizeModeMapper.SizeMode.MatchParent;
                            linearInjection.widthPercentage=(invert?(1f-percentage):percentage);
                            break;
                        case Vertical:
                            linearInjection.heightUnitType= SizeModeMapper.SizeMode.MatchParent;
                            linearInjection.heightPercentage=(invert?(1f-percentage):percentage);
                            break;
                    }
                }
                else if (injection instanceof SUICoordinatorInjection) {
                    final SUICoordinatorInjection coordinatorInjection=(SUICoordinatorInjection)injection;
                    switch (mode) {
                        case Horizontal:
                            coordinatorInjection.widthUnitType= SizeModeMapper.SizeMode.MatchParent;
                            coordinatorInjection.widthPercentage=(invert?(1f-percentage):percentage);
                            break;
                        case Vertical:
                            coordinatorInjection.heightUnitType= SizeModeMapper.SizeMode.MatchParent;
                            coordinatorInjection.heightPercentage=(invert?(1f-percentage):percentage);
                            break;
                    }
                }
                else if (injection instanceof SUIConstraintInjection) {
                    final SUIConstraintInjection constraintInjection=(SUIConstraintInjection)injection;
                    switch (mode) {
                        case Horizontal:
                            constraintInjection.widthUnitType= SizeModeMapper.SizeMode.MatchParent;
                            constraintInjection.widthPercentage=(invert?(1f-percentage):percentage);
                            break;
                        case Vertical:
                            constraintInjection.heightUnitType= SizeModeMapper.SizeMode.MatchParent;
                            constraintInjection.heightPercentage=(invert?(1f-percentage):percentage);
                            break;
                    }
                }
            }
            if (setText) {
                textChild=findChild(textChild,text,textReference,ComponentKind.SUIText);
                if (textChild!=null) {
                    // Uses the uninverted fraction truncated toward zero, so 0.999 shows "99%" and
                    // invert does not change the label.
                    textChild.setText((int)(percentage*100)+"%");
                }
            }
        }
        else {
            // Releases touch tracking while there is no rect to hit-test against.
            eventEntry.deactivate();
        }
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getValue() {
        return value;
    }

    public boolean isDetectUserTap() {
        return detectUserTap;
    }

    public boolean isInvert() {
        return invert;
    }

    public boolean isResetValueWhenReleaseTouch() {
        return resetValueWhenReleaseTouch;
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone() {
        // Copies the settings and clones both rect references and eventEntry; tapPoint, the cached
        // children, eventEditor and the runtime wrapper start fresh on the copy.
        SUIProgressBar component=new SUIProgressBar();
        component.handler=handler;
        component.text=text;
        component.handlerReference=handlerReference.clone();
        component.textReference=textReference.clone();
        component.value=value;
        component.maxValue=maxValue;
        component.setText=setText;
        component.mode=mode;
        component.invert=invert;
        component.detectUserTap=detectUserTap;
        component.resetValueWhenReleaseTouch=resetValueWhenReleaseTouch;
        component.resetTo=resetTo;
        component.eventEntry=eventEntry.clone();
        return component;
    }

    /**
     * Binds this component to the SUIRect class under the two given names; getFilter hands out
     * this single instance.
     */
    public final ComponentFilter componentType=new ComponentTypeBinding(SUIRect.class,"SUIProgressBar","SUIRect");
    public ComponentFilter getFilter() {
        return componentType;
    }

    public void setDetectUserTap(boolean detectUserTap) {
        this.detectUserTap=detectUserTap;
    }

    public void setInvert(boolean invert) {
        this.invert=invert;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue=maxValue;
    }

    public void setResetValueWhenReleaseTouch(boolean resetValueWhenReleaseTouch) {
        this.resetValueWhenReleaseTouch=resetValueWhenReleaseTouch;
    }

    public void setValue(float value) {
        this.value=value;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.SUIProgressBar;
    }

    @Override
    public void setRuntimeComponent(Component runtimeComponent) {
        this.runtimeComponent=runtimeComponent;
    }

    public enum Orientation {
        Horizontal,
        Vertical;

        public static Orientation[] allOrientations() {
            // Builds a new array on every call, so callers may change it without affecting later
            // calls.
            return new Orientation[]{
                    Horizontal,
                    Vertical
            };
        }
    }

    public enum ChildSlot {
        Child0,
        Child1,
        Other;

        public static ChildSlot[] allChildSlots() {
            // Same as allOrientations: a fresh array listing all three slots in declaration order.
            return new ChildSlot[]{
                    Child0,
                    Child1,
                    Other
            };
        }
    }
}
