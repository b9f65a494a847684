package scene;

/**
 * Told when an inspector section opens or closes (InspectorEditor.openListener).
 */
public interface LodLevel {
    void onOpenChanged(boolean open);
}
