package com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.io.Serializable;

/**
 * Marks the object that hears the scene's sounds. The last enabled listener to update is the
 * current one; SoundPlayers fade their volume by their distance to it.
 */
public class SoundListener extends Component implements Serializable {
    public static final String TYPE_NAME = "SoundListener";

    /**
     * The listener the players measure distances to, or null when none is enabled.
     */
    public static volatile SoundListener current;

    public transient JAVARuntime.Component runtimeComponent;

    public SoundListener() {
        super(TYPE_NAME);
    }

    /**
     * The script wrapper, made on the first request and then kept.
     */
    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        if (runtimeComponent == null) runtimeComponent = new JAVARuntime.SoundListener(this);
        return runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component component) {
        runtimeComponent = component;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.SoundListener;
    }

    @Override
    public Component clone() {
        return new SoundListener();
    }

    @Override
    public void update(GameObject gameObject, boolean recursive) {
        super.update(gameObject, recursive);
        current = this;
    }

    @Override
    public void onDisable(GameObject gameObject, boolean recursive) {
        super.onDisable(gameObject, recursive);
        if (current == this) current = null;
    }

    @Override
    public void onDetach(GameObject gameObject, boolean recursive) {
        super.onDetach(gameObject, recursive);
        if (current == this) current = null;
    }

    @Override
    public void onDestroy() {
        if (current == this) current = null;
        super.onDestroy();
    }
}
