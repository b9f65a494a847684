/*
 * Records the order in which the engine calls a component's lifecycle slots. Each override appends
 * its label and the slot name, such as "door.start", to one static list, so a test can compare the
 * whole sequence across several objects.
 */
package com.evnerio.granny7;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A component of the test game's worlds that writes down the slots the engine calls.
 */
public class Recorder extends Component {
    /**
     * Static and shared by every Recorder, so entries from different labels interleave in call
     * order; nothing in this class clears it.
     */
    public static final List<String> calls = new ArrayList<>();
    /**
     * Prefixes each entry; left unset, entries read as "null.start" and so on.
     */
    public String label;

    public Recorder() {
        super("Recorder");
    }

    @Override
    public void start(GameObject gameObject, boolean recursive) {
        calls.add(label + ".start");
    }

    @Override
    public void update(GameObject gameObject, boolean recursive) {
        calls.add(label + ".update");
    }

    @Override
    public void onDisable(GameObject gameObject, boolean recursive) {
        calls.add(label + ".disabled");
    }

    @Override
    public void lateUpdate(GameObject gameObject, boolean recursive) {
        calls.add(label + ".late");
    }

    @Override
    public void stop(GameObject gameObject, boolean recursive) {
        calls.add(label + ".stop");
    }

    @Override
    public void onDestroy() {
        calls.add(label + ".destroy");
    }
}
