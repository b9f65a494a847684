package JAVARuntime;

/**
 * Which UI rect a touch area uses, for scripts: the object's own, its parent's or another one;
 * converted to the engine's RectSource by constant name.
 */
public enum STargetRect {
    MySelf,
    Parent,
    Other
}
