package JAVARuntime;

/**
 * Script-side view of an enemy's field of view.
 */
public class TagEnemyFieldOfView {
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.AIs.TagEnemyFieldOfView instance;

    public TagEnemyFieldOfView(com.evnerio.granny7.Engines.Engine.ComponentsV2.AIs.TagEnemyFieldOfView instance) {
        this.instance = instance;
    }
}
