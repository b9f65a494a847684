package datafile;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a chunk data file, read back by LodLevel. The file starts with LodLevel.FILE_MAGIC and
 * holds records: a section (a text), a field (name, value type, length, then its values up to an
 * end mark), and an end-of-file mark. Write errors are printed and stop further writing.
 */
public class ChunkWriter {
    private DataOutputStream out;

    /**
     * Opens the file, replacing its contents; false when it can't be opened.
     */
    public boolean begin(File file) {
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeInt(LodLevel.FILE_MAGIC);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            out = null;
            return false;
        }
    }

    /**
     * A section record carrying text.
     */
    public void writeString(String text) {
        if (out == null) return;
        try {
            out.writeByte(LodLevel.SECTION);
            out.writeUTF(text);
            out.writeInt(LodLevel.SECTION_MAGIC);
        } catch (IOException e) {
            fail(e);
        }
    }

    /**
     * A float field named name that carries every float of values, from index 0 to its size.
     */
    public void writeFloats(String name, NativeFloatBuffer values) {
        if (out == null) return;
        try {
            out.writeByte(LodLevel.FIELD);
            out.writeUTF(name);
            out.writeByte(LodLevel.ValueType.Float.ordinal());
            out.writeInt(values.size());
            for (int i = 0; i < values.size(); i++) {
                out.writeByte(LodLevel.VALUE);
                out.writeFloat(values.get(i));
            }
            out.writeByte(LodLevel.FIELD_END);
        } catch (IOException e) {
            fail(e);
        }
    }

    /**
     * Writes the end-of-file mark and closes the file.
     */
    public void end() {
        if (out == null) return;
        try {
            out.writeByte(LodLevel.FILE_END);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        out = null;
    }

    private void fail(IOException e) {
        e.printStackTrace();
        try {
            out.close();
        } catch (IOException ignored) {
        }
        out = null;
    }
}
