package registry;

/**
 * Describes a component class to the registry: the class and its name.
 */
public interface ComponentDescriptor {
    Class getComponentClass();

    String getName();

    /**
     * Reads a component of this class from its saved form. Classes whose fields Gson alone cannot
     * restore (such as a field of an abstract base type) override it.
     */
    @SuppressWarnings("unchecked")
    default com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component create(com.google.gson.JsonObject json) {
        return (com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component)
                assets.AssetLoader.getGson().fromJson(json, getComponentClass());
    }
}
