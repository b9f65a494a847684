package input;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evnerio.granny7.Engines.Input.VOS.Axis;
import com.evnerio.granny7.Engines.Input.VOS.Key;

import app.scene.SceneNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The engine's input state, written from the UI thread and read by the engine each frame: named
 * keys (keyboard and gamepad keys under their KeyEvent names, such as "KEYCODE_W"), the touch
 * pointers on the screen, and whether the soft keyboard shows.
 */
public class InputHandler {
    public static final AtomicBoolean keyboardVisible = new AtomicBoolean(false);
    public static final List<Key> keys = new ArrayList<>();
    /**
     * Pointer id to its last position {x, y} while the finger is down.
     */
    public static final Map<Integer, float[]> touches = Collections.synchronizedMap(new LinkedHashMap<>());
    public static final Gamepad gamepad = new Gamepad();
    public static final List<Axis> axes = new ArrayList<>();
    /**
     * The fingers on the screen for the UI, in the order they went down; a lifted one stays until
     * the end of the frame it was lifted in.
     */
    public static final List<SceneNode> nodes = Collections.synchronizedList(new ArrayList<>());

    public static int getPointerCount() {
        return nodes.size();
    }

    /**
     * The index-th pointer, or null when there are fewer.
     */
    public static SceneNode getPointer(int index) {
        synchronized (nodes) {
            return index < nodes.size() ? nodes.get(index) : null;
        }
    }

    /**
     * The pointer of that id that is still on the screen, or null.
     */
    public static SceneNode findPointer(int id) {
        synchronized (nodes) {
            for (SceneNode node : nodes) {
                if (node.id == id && !node.isReleased()) return node;
            }
        }
        return null;
    }

    /**
     * The axis of that name, or null.
     */
    public static Axis findAxis(String name) {
        synchronized (axes) {
            for (Axis axis : axes) {
                if (axis.hasName(name)) return axis;
            }
        }
        return null;
    }

    /**
     * The axis of that name, made at (0, 0) when there is none yet.
     */
    public static Axis getAxis(String name) {
        synchronized (axes) {
            Axis axis = findAxis(name);
            if (axis == null) {
                axis = new Axis(name);
                axes.add(axis);
            }
            return axis;
        }
    }

    public static Key getKey(String name) {
        synchronized (keys) {
            for (Key key : keys) {
                if (key.hasName(name)) return key;
            }
            Key key = new Key(name);
            keys.add(key);
            return key;
        }
    }

    /**
     * The keys set from the device (keyboard, gamepad, back key) since the frame began.
     */
    private static final Set<Key> deviceKeys = new HashSet<>();

    public static void setKeyState(String name, boolean pressed, boolean down, boolean up) {
        Key key = getKey(name);
        key.setPressed(pressed);
        key.setDown(down);
        key.setUp(up);
        synchronized (keys) {
            deviceKeys.add(key);
        }
    }

    /**
     * Records the key under its KeyEvent name. The event is left to Android's own handling too.
     */
    public static boolean handleKeyEvent(KeyEvent event) {
        String name = KeyEvent.keyCodeToString(event.getKeyCode());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            setKeyState(name, true, event.getRepeatCount() == 0, false);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            setKeyState(name, false, false, true);
        }
        return false;
    }

    /**
     * The position of the index-th finger on the screen, in the order they went down; null when
     * fewer are down.
     */
    public static float[] getTouch(int index) {
        synchronized (touches) {
            int i = 0;
            for (float[] position : touches.values()) {
                if (i++ == index) return position;
            }
        }
        return null;
    }

    /**
     * The frame is over: a device key's down and up last only for the frame they happened in. A key
     * widget clears its own in its next update, so every script sees them once, before or after it.
     */
    public static void endFrame() {
        synchronized (keys) {
            for (Key key : deviceKeys) {
                key.setDown(false);
                key.setUp(false);
            }
            deviceKeys.clear();
        }
        synchronized (nodes) {
            nodes.removeIf(SceneNode::isReleased);
            for (SceneNode node : nodes) node.endFrame();
        }
    }

    public static void handleTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        updatePointers(event, action);
        if (action == MotionEvent.ACTION_CANCEL) {
            touches.clear();
            return;
        }
        for (int i = 0; i < event.getPointerCount(); i++) {
            touches.put(event.getPointerId(i), new float[]{event.getX(i), event.getY(i)});
        }
        if (action == MotionEvent.ACTION_UP) {
            touches.clear();
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            touches.remove(event.getPointerId(event.getActionIndex()));
        } else if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_POINTER_DOWN) {
            for (int i = 0; i < event.getPointerCount(); i++) touches.remove(event.getPointerId(i));
        }
    }

    /**
     * Moves the UI pointers along with the event: a finger that goes down gets a new pointer, one
     * that is lifted (or a cancelled gesture) marks its pointer released.
     */
    private static void updatePointers(MotionEvent event, int action) {
        if (action == MotionEvent.ACTION_OUTSIDE || action > MotionEvent.ACTION_POINTER_UP) return; // not a finger on the view
        synchronized (nodes) {
            for (int i = 0; i < event.getPointerCount(); i++) {
                int id = event.getPointerId(i);
                SceneNode node = findPointer(id);
                if (node == null) {
                    node = new SceneNode(id, event.getX(i), event.getY(i));
                    nodes.add(node);
                } else {
                    node.moveTo(event.getX(i), event.getY(i));
                }
                boolean lifted = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                        || (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex());
                if (lifted) node.phase = SceneNode.Phase.Released;
            }
        }
    }

    /**
     * Game controllers: their buttons become named keys, their sticks the axis values.
     */
    public static class Gamepad {
        /**
         * Last value of each joystick axis (MotionEvent.AXIS_*), -1 to 1.
         */
        public final Map<Integer, Float> axes = new ConcurrentHashMap<>();

        public boolean onMotionEvent(MotionEvent event) {
            if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK) return false;
            for (int axis : new int[]{MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
                    MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER}) {
                axes.put(axis, event.getAxisValue(axis));
            }
            return true;
        }

        /**
         * Takes the key when it is a gamepad button; other keys are left to the activity.
         */
        public boolean onKeyEvent(KeyEvent event, boolean down) {
            if (!KeyEvent.isGamepadButton(event.getKeyCode())) return false;
            setKeyState(KeyEvent.keyCodeToString(event.getKeyCode()), down, down && event.getRepeatCount() == 0, !down);
            return true;
        }
    }
}
