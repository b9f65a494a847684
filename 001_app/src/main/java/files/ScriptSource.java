package files;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text files for scripts: UTF-8 text written to and read from files and streams.
 */
public class ScriptSource {
    /**
     * The project path of a script file, or null for no file.
     */
    public static String getPath(core.ScriptFile script) {
        return script != null ? script.getFilePath() : null;
    }

    public static void writeTextToFile(String text, File file) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String readTextFromFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readTextFromStream(in);
        }
    }

    /**
     * Reads the stream to its end; a failed read throws UncheckedIOException.
     */
    public static String readTextFromStream(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
