package core;

/**
 * Base of the engine's plain data objects (collision records, navigation agents, poses, shader
 * programs).
 */
public class Node {
}
