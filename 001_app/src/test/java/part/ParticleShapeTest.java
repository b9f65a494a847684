package part;

import static org.junit.Assert.assertTrue;

import app.scene2.EngineState;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.World.World;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import org.junit.Test;

import particles.ParticleMesh;

public class ParticleShapeTest {
    /**
     * A sphere emitter with a thin shell and no speed leaves its particles where they spawned:
     * between the shell's inner radius and the sphere's radius around the emitter.
     */
    @Test
    public void sphereShapeEmitsWithinItsShell() {
        EngineState.currentWorld = new World();
        GameObject owner = new GameObject("sparks");
        owner.transform.position.set(5f, 1f, -2f);
        ParticleEmitter emitter = new ParticleEmitter();
        emitter.emissionShape = ParticleEmitter.EmissionShape.Sphere;
        emitter.sphereShape.radius = 2f;
        emitter.sphereShape.shellThickness = 0.25f;
        emitter.startSpeed = 0f;
        emitter.emissionRate = 100f;
        emitter.maxLifeSeconds = 10f;
        owner.addComponent(emitter);

        for (int i = 0; i < 10; i++) emitter.simulate(owner, 0.1f);

        // The renderer draws each particle as a quad whose opposite corners 0 and 2 are centred on it.
        GameObject eye = new GameObject("eye");
        Camera camera = new Camera();
        eye.addComponent(camera);
        ParticleMesh mesh = emitter.getMesh(camera);
        assertTrue(mesh.getParticleCount() >= 50);
        NativeFloatBuffer corners = mesh.getVertices().getNativeBuffer();
        Vector3 center = new Vector3(5f, 1f, -2f);
        for (int i = 0; i < mesh.getParticleCount(); i++) {
            int v = i * 12;
            Vector3 p = new Vector3((corners.get(v) + corners.get(v + 6)) / 2, (corners.get(v + 1) + corners.get(v + 7)) / 2,
                    (corners.get(v + 2) + corners.get(v + 8)) / 2);
            float distance = (float) p.distance(center);
            assertTrue("particle at " + distance, distance >= 1.5f - 1e-3f && distance <= 2f + 1e-3f);
        }
    }
}
