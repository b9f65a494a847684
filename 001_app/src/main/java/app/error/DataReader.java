/*
 * Parses a tagged binary record stream in one pass: readFile and readFileStream both feed
 * readStream, which tracks whether a block is open and returns false at the first malformed
 * record. The wrapped stream is kept in a field and left open after reading, so close must be
 * called afterwards. Each read replaces that field, so close only reaches the most recent stream.
 */
package app.error;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the block data format written by {@link DataWriter} and reports it to a
 * {@link Listener}: onStart, then text lines, block starts, values and block ends in file order,
 * then onFinish. The values of a block the listener declines are skipped. Exceptions thrown by
 * the listener pass through.
 */
public class DataReader {

    public enum ValueType {
        Int, Float
    }

    public interface Listener {
        void onInt(int value);

        void onFloat(float value);

        /**
         * value repeated amount times.
         */
        void onInts(int value, int amount);

        /**
         * value repeated len times.
         */
        void onFloats(float value, int len);

        void onStart();

        void onFinish();

        /**
         * A text line; index counts the text lines from 0.
         */
        void onText(String line, int index);

        void onBlockEnd();

        /**
         * Returns whether the block's values are wanted.
         */
        boolean onBlockStart(String name, ValueType type, int amount);
    }

    private DataInputStream in;

    /**
     * False when the file is missing, unreadable or malformed.
     */
    public boolean readFile(File file, Listener listener) {
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so it lands in
            // the catch below and gives false.
            return readStream(new FileInputStream(file), listener);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean readFileStream(FileInputStream stream, Listener listener) {
        return readStream(stream, listener);
    }

    public boolean readStream(InputStream stream, Listener listener) {
        in = new DataInputStream(new BufferedInputStream(stream));
        // Counts text lines across the whole stream, whether they sit inside or outside a block.
        int textIndex = 0;
        // inBlock rejects nested blocks and values outside a block; wanted holds the listener's
        // answer for the open block.
        boolean inBlock = false;
        boolean wanted = false;
        try {
            listener.onStart();
            while (true) {
                // A clean end of stream is accepted only between records; running out partway
                // through a record throws EOFException instead.
                int tag = in.read();
                if (tag < 0) break;
                switch (tag) {
                    case DataWriter.TEXT:
                        listener.onText(in.readUTF(), textIndex++);
                        break;
                    case DataWriter.BLOCK: {
                        // A second block start before its end record is malformed, because blocks
                        // do not nest.
                        if (inBlock) return false;
                        String name = in.readUTF();
                        int type = in.readByte();
                        int amount = in.readInt();
                        // The type is checked only after the whole header is read; any type byte
                        // other than 0 or 1 rejects the stream before onBlockStart is called.
                        if (type != DataWriter.TYPE_INT && type != DataWriter.TYPE_FLOAT) return false;
                        inBlock = true;
                        wanted = listener.onBlockStart(name, type == DataWriter.TYPE_INT ? ValueType.Int : ValueType.Float, amount);
                        break;
                    }
                    case DataWriter.FLOATS: {
                        if (!inBlock) return false;
                        int count = in.readInt();
                        // Values are read even when the block is unwanted, so the stream stays
                        // aligned on the next tag byte.
                        for (int i = 0; i < count; i++) {
                            float value = in.readFloat();
                            if (wanted) listener.onFloat(value);
                        }
                        break;
                    }
                    // A run stores its value before its count, the reverse of a literal record;
                    // for example 'F', 0.5, 6 gives one onFloats(0.5, 6) instead of six onFloat
                    // calls.
                    case DataWriter.FLOAT_RUN: {
                        if (!inBlock) return false;
                        float value = in.readFloat();
                        int count = in.readInt();
                        if (wanted) listener.onFloats(value, count);
                        break;
                    }
                    case DataWriter.INTS: {
                        if (!inBlock) return false;
                        int count = in.readInt();
                        for (int i = 0; i < count; i++) {
                            int value = in.readInt();
                            if (wanted) listener.onInt(value);
                        }
                        break;
                    }
                    case DataWriter.INT_RUN: {
                        if (!inBlock) return false;
                        int value = in.readInt();
                        int count = in.readInt();
                        if (wanted) listener.onInts(value, count);
                        break;
                    }
                    // The end record closes the block without comparing the values received
                    // against the amount declared in its header.
                    case DataWriter.END:
                        if (!inBlock) return false;
                        inBlock = false;
                        listener.onBlockEnd();
                        break;
                    // An unknown tag byte stops the read and returns false.
                    default:
                        return false;
                }
            }
            // On this and every other false return onStart has already run but onFinish has not.
            if (inBlock) return false;
            listener.onFinish();
            return true;
        } catch (EOFException e) {
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A second call does nothing, because the field is cleared after closing.
     */
    public void close() {
        if (in == null) return;
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        in = null;
    }
}
