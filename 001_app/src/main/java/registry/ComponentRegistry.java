package registry;

import java.util.ArrayList;
import java.util.List;

/**
 * The component classes the engine knows. Each component class registers itself when it is first
 * initialized (a world file names the class of each component, so loading one registers it).
 */
public class ComponentRegistry {
    public static final List<ComponentDescriptor> descriptors = new ArrayList<>();

    public static void register(ComponentDescriptor descriptor) {
        synchronized (descriptors) {
            descriptors.add(descriptor);
        }
    }
}
