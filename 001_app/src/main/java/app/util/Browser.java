package app.util;

/**
 * What the device offers the engine.
 */
public class Browser {
    public static int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Opens the link in the device's browser.
     */
    public static void open(String url) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        host.EngineHost.getContext().startActivity(intent);
    }
}
