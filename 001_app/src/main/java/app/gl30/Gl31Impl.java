package app.gl30;

/**
 * The GL ES 3.1 delegate. GLES31 inherits from GLES30 every call the facade makes, so the ES 3.0
 * forwarding serves it unchanged.
 */
public class Gl31Impl extends AndroidGl30 {
}
