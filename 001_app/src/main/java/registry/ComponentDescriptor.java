package registry;

/**
 * Describes a component class to the registry: the class and its name.
 */
public interface ComponentDescriptor {
    Class getComponentClass();

    String getName();
}
