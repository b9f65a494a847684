/*
 * Reads the binary chunk format that ChunkWriter writes. The load methods all feed one stream into
 * read, which checks the file's magic number, then reads one record byte at a time and dispatches
 * on it, handing each field's values to readValues until the field's end mark. The only state kept
 * between calls is the stream that loadFile opens. That stream stays open after reading, so each
 * loadFile must be followed by finish.
 */
package datafile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a chunk data file (see ChunkWriter) and reports its records to a ReadCallback. A field's
 * values arrive one by one or as runs of one repeated value; a field the callback declines is
 * skipped. The load methods return true when the file ended with its end mark.
 */
public class LodLevel {
    /**
     * ChunkWriter writes these same constants, so changing either one makes files that were
     * already written unreadable.
     */
    public static final int FILE_MAGIC = 0x43484b31;
    public static final int SECTION_MAGIC = 0x53454354;
    /**
     * One of these bytes starts each record. Inside a field, VALUE or RUN comes before each value
     * and FIELD_END closes the field.
     */
    public static final byte SECTION = 'S';
    public static final byte FIELD = 'F';
    public static final byte VALUE = 'v';
    public static final byte RUN = 'r';
    public static final byte FIELD_END = 'e';
    public static final byte FILE_END = 'X';

    /**
     * The stream stores a value type as its ordinal byte, so reordering these constants changes
     * how stored fields are read.
     */
    public enum ValueType {Float, Int}

    public interface ReadCallback {
        void onSection(String type, int magic);

        void onFileStart();

        /**
         * Returns true to receive the field's values, false to skip them.
         */
        boolean onField(String name, ValueType type, int length);

        void onFloatValue(float value);

        void onFloatChunk(float value, int length);

        void onIntValue(int value);

        void onIntRun(int value, int length);

        void onSectionEnd();

        void onFileEnd();
    }

    private InputStream opened;

    public boolean loadFile(File file, ReadCallback callback) throws IOException {
        opened = new FileInputStream(file);
        return read(opened, callback);
    }

    /**
     * The caller keeps the stream; it is not closed here.
     */
    public boolean loadStream(FileInputStream stream, ReadCallback callback) throws IOException {
        return read(stream, callback);
    }

    public boolean loadInputStream(InputStream stream, ReadCallback callback) throws IOException {
        return read(stream, callback);
    }

    /**
     * Closes the file opened by loadFile, if any.
     */
    public void finish() {
        if (opened != null) {
            try {
                opened.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            opened = null;
        }
    }

    private boolean read(InputStream stream, ReadCallback callback) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
        // A wrong magic number returns false before any callback is called, including onFileStart.
        if (in.readInt() != FILE_MAGIC) return false;
        callback.onFileStart();
        try {
            while (true) {
                // When the stream ends here, before the FILE_END mark, readByte throws
                // EOFException and the method returns false.
                byte record = in.readByte();
                if (record == FILE_END) {
                    callback.onFileEnd();
                    return true;
                } else if (record == SECTION) {
                    String text = in.readUTF();
                    callback.onSection(text, in.readInt());
                } else if (record == FIELD) {
                    String name = in.readUTF();
                    // The type byte is used as an index into values(), so any byte other than 0 or
                    // 1 throws ArrayIndexOutOfBoundsException rather than IOException.
                    ValueType type = ValueType.values()[in.readByte()];
                    int length = in.readInt();
                    boolean wanted = callback.onField(name, type, length);
                    // A declined field's values are still read and dropped, which keeps the stream
                    // positioned at the next record.
                    readValues(in, type, wanted, callback);
                    // onSectionEnd follows each field record; section records themselves get no
                    // end call.
                    callback.onSectionEnd();
                } else {
                    throw new IOException("Unknown record " + record);
                }
            }
        } catch (EOFException e) {
            // The file stopped before its end mark.
            return false;
        }
    }

    private static void readValues(DataInputStream in, ValueType type, boolean wanted, ReadCallback callback) throws IOException {
        while (true) {
            byte mark = in.readByte();
            if (mark == FIELD_END) return;
            if (mark == VALUE) {
                if (type == ValueType.Float) {
                    float v = in.readFloat();
                    if (wanted) callback.onFloatValue(v);
                } else {
                    int v = in.readInt();
                    if (wanted) callback.onIntValue(v);
                }
            } else if (mark == RUN) {
                if (type == ValueType.Float) {
                    float v = in.readFloat();
                    int n = in.readInt();
                    if (wanted) callback.onFloatChunk(v, n);
                } else {
                    int v = in.readInt();
                    int n = in.readInt();
                    if (wanted) callback.onIntRun(v, n);
                }
            } else {
                throw new IOException("Unknown value mark " + mark);
            }
        }
    }
}
