package com.evnerio.granny7.Engines.Input.VOS;

/**
 * A named key: pressed while held, down on the frame it went down, up on the frame it came up.
 */
public class Key {
    private final String name;
    public boolean pressed;
    public boolean down;
    public boolean up;

    public Key(String name) {
        if (name == null || name.isEmpty()) throw new NullPointerException("Name can't be null or empty");
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasName(String name) {
        return name != null && this.name.equalsIgnoreCase(name);
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public void setUp(boolean up) {
        this.up = up;
    }
}
