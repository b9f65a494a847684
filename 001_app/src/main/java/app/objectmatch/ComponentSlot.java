package app.objectmatch;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;

/**
 * A plain mutable pair. The no-argument constructor leaves component null and index 0 until they
 * are assigned.
 */
public class ComponentSlot {
    public Component component;
    public int index;

    /**
     * Constructs an empty holder.
     * <p>
     * This no-argument constructor initializes the fields
     * to default values. Use this constructor when the
     * values will be assigned later.
     */
    public ComponentSlot() {}

    /**
     * Constructs a holder with the given component and index.
     *
     * @param component the {@link Component} reference
     * @param index     the associated index for the component
     */
    public ComponentSlot(Component component, int index) {
        this.component = component;
        this.index = index;
    }
}
