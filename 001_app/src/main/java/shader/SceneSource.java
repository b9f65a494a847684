/*
 * Exposes lights and cameras by index, each kind paired with its own count getter.
 */
package shader;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;

public interface SceneSource {

    Light getLight(int index);

    int getLightCount();

    Camera getCamera(int index);

    int getCameraCount();
}
