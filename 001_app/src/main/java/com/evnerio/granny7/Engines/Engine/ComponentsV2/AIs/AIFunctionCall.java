package com.evnerio.granny7.Engines.Engine.ComponentsV2.AIs;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.io.Serializable;

import inspector.Inspectable;

/**
 * A function an AI runs on an object it acts upon: the function's name and the one value passed
 * to it (for example "applyDamage" with 10).
 */
public class AIFunctionCall implements Serializable {
    @Inspectable
    public String functionName;
    @Inspectable
    public float value;

    public AIFunctionCall(String functionName, float value) {
        this.functionName = functionName;
        this.value = value;
    }

    /**
     * Asks every component of the target to run the function with the value; the script
     * components that define it run it, the others ignore the call.
     */
    public void call(GameObject target) {
        if (target == null || functionName == null || functionName.isEmpty()) return;
        for (int i = 0; i < target.getComponentCount(); i++) {
            target.getComponent(i).callFunction(functionName, value);
        }
    }
}
