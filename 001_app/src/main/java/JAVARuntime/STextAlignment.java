package JAVARuntime;

/**
 * Where a UI text sits in its rect, for scripts; converted to the engine's alignment by constant
 * name.
 */
public enum STextAlignment {
    TopLeft,
    TopCenter,
    TopRight,
    MiddleLeft,
    MiddleCenter,
    MiddleRight,
    BottomLeft,
    BottomCenter,
    BottomRight
}
