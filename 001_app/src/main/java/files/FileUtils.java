package files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import app.files.FileDeleter;

/**
 * File helpers of the script loader: folders are emptied and files copied, failures thrown as
 * UncheckedIOException.
 */
public class FileUtils {
    /**
     * Called by the script loader before it copies files; the helpers keep nothing of the context.
     */
    public static void initialize(Context context) {
    }

    /**
     * Removes the folder and everything in it.
     */
    public static void clean(File folder) {
        if (folder.exists()) FileDeleter.deleteRecursive(folder, null);
    }

    public static void copyStream(InputStream in, File to) {
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from)) {
            copyStream(in, to);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
