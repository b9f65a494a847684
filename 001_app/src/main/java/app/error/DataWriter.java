package app.error;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the block data format read by {@link DataReader}: a sequence of records, each starting
 * with a tag byte.
 * <ul>
 * <li>'T' text line (modified UTF-8);</li>
 * <li>'B' block start: name (modified UTF-8), value type byte (0 int, 1 float), value count;</li>
 * <li>'f' / 'i' literal values: count, then that many floats / ints;</li>
 * <li>'F' / 'I' a run: one float / int value, then how many times it repeats;</li>
 * <li>'E' block end.</li>
 * </ul>
 * Numbers are big-endian. The file ends after the last record.
 */
public class DataWriter {
    static final byte TEXT = 'T', BLOCK = 'B', END = 'E';
    static final byte FLOATS = 'f', FLOAT_RUN = 'F', INTS = 'i', INT_RUN = 'I';
    static final byte TYPE_INT = 0, TYPE_FLOAT = 1;
    /**
     * Runs shorter than this are written as literal values.
     */
    static final int MIN_RUN = 4;

    private DataOutputStream out;

    /**
     * Creates or truncates the file; false when it can't be opened.
     */
    public boolean open(File file) {
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            out = null;
            return false;
        }
    }

    public void writeLine(String line) {
        try {
            out.writeByte(TEXT);
            out.writeUTF(line);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the buffer's floats (0 to size) as one block; a null buffer writes nothing.
     */
    public void writeFloats(String name, NativeFloatBuffer buffer) {
        if (buffer == null) return;
        try {
            int size = buffer.size();
            out.writeByte(BLOCK);
            out.writeUTF(name);
            out.writeByte(TYPE_FLOAT);
            out.writeInt(size);
            int i = 0;
            while (i < size) {
                float value = buffer.get(i);
                int run = 1;
                while (i + run < size && Float.floatToIntBits(buffer.get(i + run)) == Float.floatToIntBits(value)) run++;
                if (run >= MIN_RUN) {
                    out.writeByte(FLOAT_RUN);
                    out.writeFloat(value);
                    out.writeInt(run);
                    i += run;
                    continue;
                }
                // Literal chunk up to the next run long enough to pay off.
                int start = i;
                int end = i;
                while (end < size) {
                    int r = 1;
                    while (end + r < size && r < MIN_RUN && Float.floatToIntBits(buffer.get(end + r)) == Float.floatToIntBits(buffer.get(end))) r++;
                    if (r >= MIN_RUN) break;
                    end++;
                }
                out.writeByte(FLOATS);
                out.writeInt(end - start);
                for (int k = start; k < end; k++) out.writeFloat(buffer.get(k));
                i = end;
            }
            out.writeByte(END);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the buffer's ints (0 to size) as one block; a null buffer writes nothing.
     */
    public void writeInts(String name, NativeIntBuffer buffer) {
        if (buffer == null) return;
        try {
            int size = buffer.size();
            out.writeByte(BLOCK);
            out.writeUTF(name);
            out.writeByte(TYPE_INT);
            out.writeInt(size);
            int i = 0;
            while (i < size) {
                int value = buffer.get(i);
                int run = 1;
                while (i + run < size && buffer.get(i + run) == value) run++;
                if (run >= MIN_RUN) {
                    out.writeByte(INT_RUN);
                    out.writeInt(value);
                    out.writeInt(run);
                    i += run;
                    continue;
                }
                int start = i;
                int end = i;
                while (end < size) {
                    int r = 1;
                    while (end + r < size && r < MIN_RUN && buffer.get(end + r) == buffer.get(end)) r++;
                    if (r >= MIN_RUN) break;
                    end++;
                }
                out.writeByte(INTS);
                out.writeInt(end - start);
                for (int k = start; k < end; k++) out.writeInt(buffer.get(k));
                i = end;
            }
            out.writeByte(END);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void close() {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        out = null;
    }
}
