package JAVARuntime;

import annotations.Exported;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.HPOPV2;

/**
 * Script-side view of the HPOPV2 component (mass instancing of a model).
 */
@ClassCategory(cat = {"HPOP", "Components"})
public class HPOP extends Component {
    public @Exported transient HPOPV2 instance;

    @Exported
    public HPOP(HPOPV2 instance) {
        super(instance);
        this.instance = instance;
    }
}
