package JAVARuntime;

/**
 * Script-side wrapper of the engine input Axis: reads and writes go to the shared engine axis.
 */
public final class Axis {
    public transient com.evnerio.granny7.Engines.Input.VOS.Axis instance;

    public Axis(com.evnerio.granny7.Engines.Input.VOS.Axis instance) {
        this.instance = instance;
    }

    public Vector2 getValue() {
        return new Vector2(instance.getValue());
    }
}
