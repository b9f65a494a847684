/*
 * Marks a wheel as steered and/or driven for a VehicleAI on the same game object and keeps itself
 * registered in that VehicleAI's wheel list. During play, each update looks up the VehicleAI and
 * VehicleWheel on its own game object. It moves its registration when the VehicleAI changes and
 * drops it when none is found, and onDetach drops it as well. VehicleAI then reads the flags and
 * the cached VehicleWheel to set steer angle and torque.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import editor.EditorState;
import inspector.Inspectable;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;

public class VehicleAIWheel extends Component {
    public static String componentName = "VehicleAIWheel";

    //Runtime
    public VehicleWheel vehicleWheel;
    /**
     * Created lazily by getRuntimeComponent and kept until setRuntimeComponent replaces it.
     */
    public JAVARuntime.Component runtimeComponent;

    //Editor
    @Inspectable
    private boolean steerWheel = false;
    @Inspectable
    private boolean torqueWheel = false;

    /**
     * The VehicleAI this wheel is registered with, or null. It changes together with addWheel and
     * removeWheel calls, so removal targets the list that holds this wheel.
     */
    public VehicleAI owner = null;

    public VehicleAIWheel() {
        super(componentName);
    }

    @Override
    public Component.ComponentKind getKind() {
        return ComponentKind.VehicleAIWheel;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        if (runtimeComponent == null)
            runtimeComponent = new JAVARuntime.VehicleAIWheel(this);

        return runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component runtimeComponent) {
        this.runtimeComponent = runtimeComponent;
    }

    public VehicleWheel getVehicleWheel() {
        return vehicleWheel;
    }

    @Override
    public void onDetach(GameObject gameObject, boolean recursive) {
        // Unregisters so the VehicleAI stops driving this wheel after it is detached.
        if(owner != null)
        {
            owner.removeWheel(this);
            owner = null;
        }
    }

    @Override
    public void update(GameObject gameObject, boolean ignoreEditor) {
        super.update(gameObject, ignoreEditor);

        if(!EditorState.isPlaying())
            return;

        // Only this component's own game object is searched, so the VehicleAI must sit on that
        // same object.
        VehicleAI ownerVehicleAI = gameObject.findComponent(ComponentKind.VehicleAI);
        if(ownerVehicleAI != null)
        {
            // Re-registers only when the owner changes, so the wheel is not added to the same list
            // again on every update. Any previous owner is unregistered first.
            if(ownerVehicleAI != owner) {
                if(owner != null)
                {
                    owner.removeWheel(this);
                    owner =null;
                }

                owner = ownerVehicleAI;
                owner.addWheel(this);
                owner = ownerVehicleAI;
            }
        }else
        {
            if(owner != null)
            {
                owner.removeWheel(this);
                owner = null;
            }
        }

        // Cached lookup, repeated only when nothing has been found yet or the cached wheel belongs
        // to another game object. Until a wheel is found, VehicleAI skips this one.
        if(vehicleWheel == null || vehicleWheel.gameObject != gameObject)
            vehicleWheel = gameObject.findComponent(ComponentKind.VehicleWheel);
    }

    public boolean isSteerWheel() {
        return steerWheel;
    }

    public void setSteerWheel(boolean steerWheel) {
        this.steerWheel = steerWheel;
    }

    public boolean isTorqueWheel() {
        return torqueWheel;
    }

    public void setTorqueWheel(boolean torqueWheel) {
        this.torqueWheel = torqueWheel;
    }

    @Override
    public Component clone() {
        // Only the flags are copied. The copy finds its owner and VehicleWheel again in its own
        // update during play.
        VehicleAIWheel aiWheel = new VehicleAIWheel();
        aiWheel.steerWheel = steerWheel;
        aiWheel.torqueWheel = torqueWheel;

        return aiWheel;
    }

    @Override
    public String getTypeName() {
        return "VehicleAIWheel";
    }

    public static Class componentClass = VehicleAIWheel.class;

    static {
        // Runs once at class initialization, registering this component type under componentName.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return componentClass;
            }

            @Override
            public String getName() {
                return componentName;
            }
        });
    }
}
