package JAVARuntime;

/**
 * Unit of a UI rect length for scripts; converted to the engine's SizeMode by constant name.
 */
public enum SUnitType {
    Pixel,
    DIP,
    MatchParent,
    WrapContent,
    MatchConstraint
}
