package core;

import app.physics2.PhysicsSimulation;

/**
 * The engine's physics holder: the running physics simulation, and the bodies and collision
 * shapes the physics controllers count as they sync each frame.
 */
public class RenderStats {
    public static PhysicsSimulation simulation = new PhysicsSimulation();
    public static int physicsBodyCount;
    public static int physicsShapeCount;
}
