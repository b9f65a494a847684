package JAVARuntime;

/**
 * Direction of a UI linear layout, for scripts; converted to the engine's orientation by constant
 * name.
 */
public enum SLinearOrientation {
    Horizontal,
    Vertical
}
