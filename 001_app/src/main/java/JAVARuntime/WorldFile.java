package JAVARuntime;

/**
 * A world file of the game, by its asset path (such as "compiled/level2.world").
 */
public final class WorldFile {
    public String path;

    public WorldFile(String path) {
        this.path = path;
    }
}
