/*
 * Serializable, bindable settings that keep a list of navigation agents, a button whose click asks
 * BraneVanManager to rebuild, and a WorldPathFinder built on demand around this object. The path
 * finder is created only when getPathFinder is first called.
 */
package com.evnerio.granny7.Engines.Engine.World.Settings;

import JAVARuntime.InspectorMemory;
import JAVARuntime.Order;
import JAVARuntime.PropertiesButton;
import JAVARuntime.PropertiesButtonListener;
import JAVARuntime.WorldPathFinder;

import com.evnerio.granny7.Engines.Engine.BraneVan.NavAgent;

import binding.Bindable;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import branevan.BraneVanManager;

import inspector.Inspectable;

@Bindable
public class BraneVanSettings extends InspectorMemory implements Serializable {
    @Order(idx = 0)
    @Inspectable
    public List<NavAgent> agentList = new LinkedList<>();

    @Order(idx = 1)
    @Inspectable
    public PropertiesButton regenerateAll = new PropertiesButton(new PropertiesButtonListener() {
        @Override
        public void onClicked() {
            // Any exception from the rebuild request is printed and swallowed, so a click never
            // throws out of the listener.
            try {
                BraneVanManager.requestRebuild();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    });

    public WorldPathFinder pathFinder;

    public WorldPathFinder getPathFinder() {
        // Built once on first call and then reused; because the field is public, a value assigned
        // to it directly is returned as is.
        if (pathFinder == null)
            pathFinder = new WorldPathFinder(this);
        return pathFinder;
    }
}
