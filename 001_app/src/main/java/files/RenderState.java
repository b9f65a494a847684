package files;

import android.content.Context;

/**
 * Folders of the app's own storage.
 */
public class RenderState {
    /**
     * The app's private files folder.
     */
    public static String getInternalFolder(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
