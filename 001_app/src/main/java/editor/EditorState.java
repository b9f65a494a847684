package editor;

/**
 * Whether the game is playing. The player has no editor: the game plays from the moment a world is
 * loaded until it quits.
 */
public class EditorState {
    public static boolean playing;

    public static boolean isPlaying() {
        return playing;
    }
}
