package JAVARuntime;

/**
 * A finger on the screen for scripts; a touch that isn't there reads as not pressed.
 */
public final class Touch {
    public final float[] position;

    public Touch(float[] position) {
        this.position = position;
    }

    public boolean isPressed() {
        return position != null;
    }
}
