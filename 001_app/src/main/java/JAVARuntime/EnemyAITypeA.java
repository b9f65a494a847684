/*
 * Wraps the engine EnemyAITypeA component for scripts, held both as the base engineComponent and
 * as a typed field.
 */
package JAVARuntime;

/**
 * Script-side view of the EnemyAITypeA component.
 */
public class EnemyAITypeA extends Component {
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.AIs.EnemyAITypeA instance;

    public EnemyAITypeA(com.evnerio.granny7.Engines.Engine.ComponentsV2.AIs.EnemyAITypeA instance) {
        super(instance);
        this.instance = instance;
    }
}
