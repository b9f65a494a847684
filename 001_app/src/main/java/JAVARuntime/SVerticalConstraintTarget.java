package JAVARuntime;

/**
 * Side of another rect a vertical constraint edge attaches to; matched by name with the engine's
 * VerticalAnchorTarget.
 */
public enum SVerticalConstraintTarget {
    Unfixed,
    ToTopOf,
    ToBottomOf
}
