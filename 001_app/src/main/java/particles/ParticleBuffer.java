package particles;

/**
 * Per-particle scratch slot held by each ParticleState; nothing reads from it yet.
 */
public class ParticleBuffer {
}
