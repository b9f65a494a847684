package JAVARuntime;

/**
 * Side of another rect a horizontal constraint edge attaches to; matched by name with the
 * engine's HorizontalAnchorTarget.
 */
public enum SHorizontalConstraintTarget {
    Unfixed,
    ToLeftOf,
    ToRightOf
}
