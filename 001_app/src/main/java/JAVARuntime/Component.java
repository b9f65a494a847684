package JAVARuntime;

/**
 * Base of the game's Java scripts and of the script-side wrappers of engine components. The
 * engine calls start once, then repeat every frame while the script is enabled (disabledRepeat
 * while it is not), posPhysics after each physics step and onDestroy when it is removed.
 */
public class Component {
    /**
     * The object this script is on.
     */
    public SpatialObject myObject;
    public transient com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component engineComponent;

    public Component() {
    }

    public Component(com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component engineComponent) {
        this.engineComponent = engineComponent;
    }

    public void start() {
    }

    public void repeat() {
    }

    public void disabledRepeat() {
    }

    public void posPhysics() {
    }

    public void onDestroy() {
    }

    /**
     * The folder of the component menu the script is listed in.
     */
    public String getComponentMenu() {
        return "";
    }

    public SpatialObject getObject() {
        // A wrapper of an engine component is on its component's object.
        if (myObject == null && engineComponent != null && engineComponent.gameObject != null)
            return engineComponent.gameObject.getSelf();
        return myObject;
    }

    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return engineComponent;
    }

    public void print(Object text) {
        Console.log(String.valueOf(text));
    }

    /**
     * Runs the function name of the engine component behind this wrapper with args, when it holds
     * script code.
     */
    public void callFunction(String name, Object... args) {
        if (engineComponent != null) engineComponent.callFunction(name, args);
    }

    /**
     * Whether both components are of this component's class.
     */
    public boolean componentClassMatch(Component a, Component b) {
        return componentClassMatch(a, b, getClass());
    }

    public boolean componentClassMatch(Component a, Component b, Class type) {
        return type.isInstance(a) && type.isInstance(b);
    }
}
