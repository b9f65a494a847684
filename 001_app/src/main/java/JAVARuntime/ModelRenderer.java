package JAVARuntime;

/**
 * Script-side view of the ModelRenderer component.
 */
public class ModelRenderer extends Component {
    /**
     * How the renderer is batched; the names match the engine component's channels one to one.
     */
    public enum BatchingChannel {
        Automatic,
        Dynamic,
        Static,
        Disabled
    }

    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer instance;

    public ModelRenderer(com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer instance) {
        super(instance);
        this.instance = instance;
    }
}
