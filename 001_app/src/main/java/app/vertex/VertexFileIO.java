/*
 * Reads and writes mesh vertex data through DataReader and DataWriter. The three read methods
 * differ only in their source. Each builds a Vertex, feeds parser events into the listener from
 * createListener, and on success closes the reader, updates the vertex, clears its modified flag
 * and validates it. Any failure or exception yields null. The listener rejects data blocks until
 * the header line has been seen, gives each known block a native buffer attached to the vertex,
 * and reports progress in steps. writeFile emits the header, nine data blocks and a UV paint flag
 * in the form the listener reads back.
 */
package app.vertex;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import app.assets.AssetPaths;
import app.error.DataReader;
import app.error.DataWriter;
import host.EngineHost;
import strings.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class VertexFileIO
{
    public static void finish(Vertex v)
    {
        // Validation may rebuild derived data through Vertex.apply, so every successful read ends
        // with matching normal, tangent and bitangent buffers or a rebuilt vertex.
        validateVertex(v);
    }
    public static Vertex readFile(File file, ProgressListener listener)
    {
        // A missing file yields null before any parsing; otherwise the vertex is named after the
        // file, extension included.
        if (!file.exists()) return null;

        Vertex v = new Vertex();
        v.name = file.getName();
        DataReader reader = new DataReader();

        try
        {
            if (reader.readFile(file, createListener(v, listener)))
            {
                reader.close();
                v.update();
                v.setModified(false);

                finish(v);
                return v;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        // A false result from the reader or any exception, including the LoadException thrown for
        // a missing header, ends here as null.
        return null;
    }

    /**
     * Same steps as readFile, but the vertex gets no name.
     */
    public static Vertex readStream(FileInputStream stream, ProgressListener listener)
    {
        Vertex v = new Vertex();
        DataReader reader = new DataReader();

        try
        {
            if (reader.readFileStream(stream, createListener(v, listener)))
            {
                reader.close();
                v.update();
                v.setModified(false);

                finish(v);
                return v;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same steps again, for a generic InputStream, with readStream as the reader entry point.
     */
    public static Vertex readInputStream(InputStream stream, ProgressListener listener)
    {
        Vertex v = new Vertex();
        DataReader reader = new DataReader();

        try
        {
            if (reader.readStream(stream, createListener(v, listener)))
            {
                reader.close();
                v.update();
                v.setModified(false);

                finish(v);
                return v;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    // Rebuilds the vertex when normals, tangents or bitangents don't match the vertex count
    public static void validateVertex(Vertex v)
    {
        // Without vertices nothing is checked or rebuilt.
        if (v.getVertices() == null) return;
        boolean anyInvalid = false;
        // Buffer sizes are compared directly, so for example 300 vertex entries against 297 normal
        // entries, or a null normals buffer, sets anyInvalid; the short-circuit then skips the
        // remaining checks.
        anyInvalid = v.getNormals() == null || v.getNormals().size() != v.getVertices().size();

        anyInvalid = anyInvalid || v.getTangents() == null || v.getTangents().size() != v.getVertices().size();
        anyInvalid = anyInvalid || v.getBitangents() == null || v.getBitangents().size() != v.getVertices().size();

        if (anyInvalid)
        {
            v.apply();
        }
    }

    public static DataReader.Listener createListener(Vertex v, final ProgressListener l)
    {
        return new DataReader.Listener()
        {
            // Set once a text line containing the header written by writeFile appears, and never
            // cleared.
            private boolean headerValid = false;
            // stepIndex counts finished blocks, and itemCount counts values received in the
            // current block.
            private int stepCount;
            private int stepIndex;
            private int itemCount;

            // Target of the block currently being read; null between blocks.
            private NativeFloatBuffer floatBuffer;
            private NativeIntBuffer intBuffer;

            @Override
            public void onInt(int value)
            {
                intBuffer.put(value);
                itemCount++;

                if (l != null)
                {
                    // Progress equals finished blocks over stepCount, plus this block's share
                    // itemCount / intBuffer.size() of one step; for example block 2 of 9, half
                    // filled, gives 2/9 + 0.5/9 ≈ 0.278.
                    float current = stepIndex / (float) stepCount;
                    current += (itemCount / (float) intBuffer.size()) * (1f / stepCount);
                    l.setProgress(current);
                }
            }

            @Override
            public void onFloat(float value)
            {
                floatBuffer.put(value);
                itemCount++;

                if (l != null)
                {
                    float current = stepIndex / (float) stepCount;
                    current += (itemCount / (float) floatBuffer.size()) * (1f / stepCount);
                    l.setProgress(current);
                }
            }

            @Override
            public void onInts(int value, int amount) {
                // A run of amount values arrives as one event, so itemCount advances by amount at
                // once and progress stays on the same formula.
                intBuffer.putRepeated(value, amount);
                itemCount += amount;

                if (l != null) {
                    float current = stepIndex / (float) stepCount;
                    current += (itemCount / (float) intBuffer.size()) * (1f / stepCount);
                    l.setProgress(current);
                }
            }

            @Override
            public void onFloats(float value, int len)
            {
                floatBuffer.putRepeated(value, len);
                itemCount += len;

                if (l != null)
                {
                    float current = stepIndex / (float) stepCount;
                    current += (itemCount / (float) floatBuffer.size()) * (1f / stepCount);
                    l.setProgress(current);
                }
            }

            @Override
            public void onStart()
            {
                // Nine steps match the nine blocks writeFile emits, eight float blocks and one int
                // block, so each finished block adds 1/9.
                stepCount = 9;
            }

            @Override
            public void onFinish()
            {
                // Finishing forces the step count and reports exactly 1, whatever blocks were
                // actually seen.
                stepIndex = stepCount;
                if (l != null) l.setProgress(1);
            }

            @Override
            public void onText(String line, int index)
            {
                // The paint flag is checked before the header and returns early. Only the exact
                // text "1" after the key sets it: "isUVPaintPrepared:1" gives true, while ":0" or
                // ":1 " leave it unchanged, and it is never reset to false.
                if (line.contains("isUVPaintPrepared:"))
                {
                    int start = line.indexOf("isUVPaintPrepared:");
                    String res = line.substring(start + "isUVPaintPrepared:".length());
                    boolean painted = res.equals("1");
                    if (painted) v.uvPaintPrepared = true;
                    return;
                }

                if (!headerValid && line.contains("ITsMagic vertex data file")) headerValid = true;
            }

            @Override
            public void onBlockEnd()
            {
                // Buffers are dropped so values cannot land in the previous block; for example
                // after the third block progress reports 3/9.
                floatBuffer = null;
                intBuffer = null;
                stepIndex++;
                itemCount = 0;

                if (l != null) l.setProgress(stepIndex / (float) stepCount);
            }

            @Override
            public boolean onBlockStart(String name, DataReader.ValueType type, int amount)
            {
                // A data block before the header line aborts loading, and the read method catches
                // this and returns null.
                if (!headerValid) throw new LoadException("Corrupted file or is not a Vertex data file!");
                // Block names are matched case-insensitively. Each known name gets a native buffer
                // of amount entries, starting at position 0, attached to the vertex before it is
                // filled.
                if (type == DataReader.ValueType.Int)
                {
                    if (name.equalsIgnoreCase("triangles"))
                    {
                        intBuffer = new NativeIntBuffer(amount);
                        intBuffer.setPosition(0);
                        v.setTriangles(intBuffer);
                        return true;
                    }
                }else if (type == DataReader.ValueType.Float)
                {
                    if (name.equalsIgnoreCase("vertices"))
                    {
                        floatBuffer = new NativeFloatBuffer(amount);
                        floatBuffer.setPosition(0);
                        v.setVertices(floatBuffer);
                        return true;
                    }else if (name.equalsIgnoreCase("normals"))
                    {
                        floatBuffer = new NativeFloatBuffer(amount);
                        floatBuffer.setPosition(0);
                        v.setNormals(floatBuffer);
                        return true;
                    }else if (name.equalsIgnoreCase("uvs"))
                    {
                        floatBuffer = new NativeFloatBuffer(amount);
                        floatBuffer.setPosition(0);
                        v.setUVs(floatBuffer);
                        return true;
                    }else if (name.equalsIgnoreCase("tangents"))
                    {
                        floatBuffer = new NativeFloatBuffer(amount);
                        floatBuffer.setPosition(0);
                        v.setTangents(floatBuffer);
                        return true;
                    }else if (name.equalsIgnoreCase("bitangents"))
                    {
                        floatBuffer = new NativeFloatBuffer(amount);
                        floatBuffer.setPosition(0);
                        v.setBitangents(floatBuffer);
                        return true;
                    }else if (name.equalsIgnoreCase("colors"))
                    {
                        floatBuffer = new NativeFloatBuffer(amount);
                        floatBuffer.setPosition(0);
                        v.setColors(floatBuffer);
                        return true;
                    }else if (name.equalsIgnoreCase("joints"))
                    {
                        floatBuffer = new NativeFloatBuffer(amount);
                        floatBuffer.setPosition(0);
                        v.setJoints(floatBuffer);
                        return true;
                    }else if (name.equalsIgnoreCase("weights"))
                    {
                        floatBuffer = new NativeFloatBuffer(amount);
                        floatBuffer.setPosition(0);
                        v.setWeights(floatBuffer);
                        return true;
                    }
                }

                // Any other name, or a known name with the other value type (an Int block named
                // vertices, for example), returns false.
                return false;
            }
        };
    }

    public static File getDataFile(String path)
    {
        // The relative path is joined under the resolved asset root and normalized, so "meshes/a"
        // maps to that root's meshes/a.
        path = StringUtils.normalizePath(AssetPaths.resolveAssetPath(EngineHost.getContext()) + "/" + path);
        String dir = StringUtils.getParentPath(path);
        File f = new File(dir);

        // Missing parent directories are created first so that createNewFile can succeed.
        if (!f.exists()) f.mkdirs();
        f = new File(path);

        if (!f.exists())
        {
            try
            {
                // An IOException is only printed, so the returned File may still not exist on
                // disk.
                f.createNewFile();
            }catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        return f;
    }

    public static boolean writeFile(File out, Vertex vertex)
    {
        // A null vertex throws NullPointerException with this message before anything is opened; a
        // failed open returns false.
        Objects.requireNonNull(vertex, "vertex can't be null");
        DataWriter writer = new DataWriter();

        if (writer.open(out))
        {
            // The header must come first, since the listener rejects any block seen before it.
            writer.writeLine("ITsMagic vertex data file");
            writer.writeLine("Version 1.0");
            writer.writeFloats("vertices", vertex.getVertices());
            writer.writeFloats("normals", vertex.getNormals());
            writer.writeFloats("uvs", vertex.getUVs());
            writer.writeFloats("tangents", vertex.getTangents());
            writer.writeFloats("bitangents", vertex.getBitangents());
            writer.writeFloats("colors", vertex.getColors());
            writer.writeFloats("joints", vertex.getJoints());
            writer.writeFloats("weights", vertex.getWeights());
            writer.writeInts("triangles", vertex.getTriangles());
            // Written as 1 or 0 after the triangles, matching the exact "1" check in onText.
            writer.writeLine("isUVPaintPrepared:" + (vertex.uvPaintPrepared ? 1 : 0));

            writer.close();
            return true;
        }else return false;
    }

    public interface ProgressListener
    {
        /**
         * Progress is reported as a fraction computed per block and value, ending at exactly 1 in
         * onFinish.
         */
        void setProgress(float progress);
    }
}
