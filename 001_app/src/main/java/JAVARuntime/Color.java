package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;

/**
 * Script-side wrapper of the engine ColorINT: reads and writes go to the shared engine colour.
 */
public final class Color {
    public transient ColorINT instance;

    public Color(ColorINT instance) {
        this.instance = instance;
    }
}
