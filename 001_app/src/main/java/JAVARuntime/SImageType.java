package JAVARuntime;

/**
 * How a UI image fills its rect: stretched whole, or nine-sliced by its border.
 */
public enum SImageType {
    Simple,
    Sliced
}
