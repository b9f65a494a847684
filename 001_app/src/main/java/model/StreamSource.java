package model;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Text lines of a model file, read from a stream as UTF-8.
 */
public class StreamSource implements Closeable {
    private final BufferedReader reader;

    private StreamSource(InputStream in) {
        this.reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public static StreamSource fromStream(InputStream in) {
        return new StreamSource(in);
    }

    /**
     * The next line, or null at the end of the stream.
     */
    public String readLine() throws IOException {
        return reader.readLine();
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
