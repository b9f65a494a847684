/*
 * Wraps an engine-side door component for scripts: the no-argument constructor creates a fresh
 * engine door and hands it to the other constructor, which links wrapper and engine object both
 * ways, and close, lock, open and unlock pass straight through to that engine component.
 */
package JAVARuntime;

import annotations.Exported;

@ClassCategory(cat = { "Prototyping", "Components" })
public final class DirectionalDoor extends Component {
    @Exported
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.DirectionalDoor component;

    public DirectionalDoor()
    {
        this(new com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.DirectionalDoor());
    }
    @Exported
    public DirectionalDoor(com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.DirectionalDoor component)
    {
        super(component);
        this.component = component;
        // Registers this wrapper on the engine component so the engine side can reach the script
        // object; both constructors reach this line.
        component.setRuntimeComponent(this);
    }
    @MethodArgs(args = "")
    public void close()
    {
        component.close();
    }
    @Override
    @Exported
    public boolean componentClassMatch(Component e1, Component e2)
    {
        return super.componentClassMatch(e1, e2, DirectionalDoor.class);
    }
    @Override
    @Exported
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component getEngineComponent()
    {
        return component;
    }
    @MethodArgs(args = "")
    public void lock()
    {
        component.lock();
    }
    @MethodArgs(args = "")
    public void open()
    {
        component.open();
    }
    @MethodArgs(args = "")
    public void unlock()
    {
        component.unlock();
    }
}
