package JAVARuntime;

/**
 * Script-side wrapper of an engine camera.
 */
public class Camera extends Component {

    public Camera(com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera engineCamera) {
        super(engineCamera);
    }
}
