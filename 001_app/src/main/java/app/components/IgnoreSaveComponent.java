/*
 * Defines a component with no data of its own whose static initializer registers a descriptor
 * pairing the name "IgnoreSave" with this class, and whose kind is reported as
 * ComponentKind.IgnoreSave.
 */
package app.components;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;

import java.io.Serializable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

public class IgnoreSaveComponent extends Component implements Serializable {
    public static final String NAME = "IgnoreSave";
    public static final Class TYPE = IgnoreSaveComponent.class;

    static {
        // Runs once, when the JVM initializes this class, so the descriptor is only registered
        // after something first uses the class.
        ComponentRegistry.register(new ComponentDescriptor(){
            @Override
            public Class getComponentClass() {
                return IgnoreSaveComponent.TYPE;
            }

            @Override
            public String getName() {
                return IgnoreSaveComponent.NAME;
            }
        });
    }

    public IgnoreSaveComponent() {
        super(IgnoreSaveComponent.NAME);
    }

    @Override
    public Component clone() {
        // The class holds no fields, so a new instance is already a full copy.
        return new IgnoreSaveComponent();
    }

    @Override
    public String getTypeName() {
        return IgnoreSaveComponent.NAME;
    }

    @Override
    public Component.ComponentKind getKind() {
        return Component.ComponentKind.IgnoreSave;
    }
}
