/*
 * Loads and saves a chunk's position, rotation and scale float arrays in a tagged data file, and
 * has a helper that resolves a data file path under the app's base directory. Each load entry
 * point builds a LodLevel reader and passes it a callback from createLoadCallback. That callback
 * checks the header string, then fills a fresh native buffer per accepted float field while
 * reporting progress. writeToFile emits the same header string followed by the three named float
 * arrays, so its order and names must stay in step with the callback.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import datafile.ChunkWriter;
import datafile.LodLevel;
import app.vertex.LoadException;
import app.assets.AssetPaths;
import host.EngineHost;
import strings.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * Reads and writes HPOPV2 chunk data files.
 */
public class HpopV2Serializer
{
    /**
     * Receives load progress as a fraction from 0 to 1.
     */
    public interface ProgressListener
    {
        void setProgress(float progress);
    }

    public static void applyVertex(Vertex vertex)
    {
        refreshVertex(vertex);
    }

    public static void loadFromFile(File inputFile, Chunk chunk, ProgressListener progressListener)
    {
        // A missing file is ignored silently, leaving the chunk untouched.
        if (!inputFile.exists()) return;

        LodLevel loader = new LodLevel();
        try
        {
            // The chunk is marked for rebuild and the loader finished only when loading reports
            // success; any exception, including the LoadException for a bad header, is printed and
            // not rethrown, so callers get no failure signal.
            if (loader.loadFile(inputFile, createLoadCallback(chunk, progressListener)))
            {
                chunk.markRebuild();
                loader.finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void loadFromFileStream(FileInputStream fileInputStream, Chunk chunk, ProgressListener progressListener)
    {
        LodLevel loader = new LodLevel();
        try
        {
            // Same flow as loadFromFile, but the stream is not checked before reading.
            if (loader.loadStream(fileInputStream, createLoadCallback(chunk, progressListener)))
            {
                chunk.markRebuild();
                loader.finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void loadFromInputStream(InputStream inputStream, Chunk chunk, ProgressListener progressListener)
    {
        LodLevel loader = new LodLevel();
        try
        {
            // Same flow as loadFromFile, for a generic InputStream.
            if (loader.loadInputStream(inputStream, createLoadCallback(chunk, progressListener)))
            {
                chunk.markRebuild();
                loader.finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Re-applies the vertex when an attribute buffer is missing or its size differs from the vertex buffer
    public static void refreshVertex(Vertex vertex)
    {
        // Without positions there is nothing to compare sizes against, so nothing is re-applied.
        if (vertex.getVertices() == null) return;

        boolean shouldapply = false;

        // Each of the three attribute buffers is checked independently; for example, 4 vertices
        // with 3 normals sets the flag even if UVs and colors match.
        if (vertex.getNormals() == null)
            shouldapply = true;
        else if (vertex.getNormals().size() != vertex.getVertices().size())
            shouldapply = true;

        if (vertex.getUVs() == null)
            shouldapply = true;
        else if (vertex.getUVs().size() != vertex.getVertices().size())
            shouldapply = true;

        if (vertex.getColors() == null)
            shouldapply = true;
        else if (vertex.getColors().size() != vertex.getVertices().size())
            shouldapply = true;

        if (shouldapply) vertex.apply();
    }

    public static LodLevel.ReadCallback createLoadCallback(Chunk chunk, ProgressListener progressListener)
    {
        return new LodLevel.ReadCallback()
        {
            // Progress state: phaseCount sections in total, phaseIndex counts completed sections,
            // and itemsDone counts values written into the current buffer.
            int phaseCount;
            int phaseIndex;
            int itemsDone;
            boolean headerValid = false;
            NativeFloatBuffer floatData;
            NativeIntBuffer intData;

            @Override
            public void onSection(String type, int magic)
            {
                // Only the first section containing the header text matters; once it is accepted,
                // later section markers cannot change it.
                if (headerValid) return;

                if (type.contains("ITsMagic HPOPV2 chunk data file"))
                {
                    headerValid = true;
                }
            }

            @Override
            public void onFileStart() {phaseCount = 3;}

            @Override
            public boolean onField(String name, LodLevel.ValueType type, int length)
            {
                // Any field that arrives before the header string has been seen aborts the load.
                if (!headerValid) throw new LoadException("Corrupted file or is not a Vertex data file!");

                if (type == LodLevel.ValueType.Float)
                {
                    if (name.equalsIgnoreCase("positions"))
                    {
                        // The new buffer is handed to the chunk before it is filled; the later
                        // onFloatValue and onFloatChunk calls write into this same object.
                        // Returning true accepts the field, while false for unknown names or types
                        // declines it.
                        floatData = new NativeFloatBuffer(length);
                        floatData.setPosition(0);
                        chunk.readPositions(floatData);
                        return true;
                    }
                    else if (name.equalsIgnoreCase("rotations"))
                    {
                        floatData = new NativeFloatBuffer(length);
                        floatData.setPosition(0);
                        chunk.readRotations(floatData);
                        return true;
                    }
                    else if (name.equalsIgnoreCase("scales"))
                    {
                        floatData = new NativeFloatBuffer(length);
                        floatData.setPosition(0);
                        chunk.readScales(floatData);
                        return true;
                    }
                }
                else if (type == LodLevel.ValueType.Int)
                {
                    // Int fields are not read
                }

                return false;
            }

            @Override
            public void onFloatValue(float value)
            {
                floatData.put(value);
                itemsDone++;
                if (progressListener != null)
                {
                    // Overall progress is the completed phases plus this phase's share; for
                    // example, phaseIndex 1 with 50 of 100 floats gives 1/3 + 0.5 × 1/3 = 0.5.
                    float phaseProgress = (float) itemsDone / floatData.size();
                    progressListener.setProgress(phaseIndex / (float) phaseCount + phaseProgress * (1f / phaseCount));
                }
            }

            @Override
            public void onFloatChunk(float value, int length)
            {
                // A run of length identical values is added in one call and counted as length
                // items.
                floatData.putRepeated(value, length);
                itemsDone += length;
                if (progressListener != null)
                {
                    float phaseProgress = (float) itemsDone / floatData.size();
                    progressListener.setProgress(phaseIndex / (float) phaseCount + phaseProgress * (1f / phaseCount));
                }
            }

            @Override
            public void onIntValue(int v)
            {
                // Relies on intData having been assigned; onField never sets it, because int
                // fields are declined.
                intData.put(v);
                itemsDone++;
                if (progressListener != null)
                {
                    float phaseProgress = (float) itemsDone / intData.size();
                    progressListener.setProgress(phaseIndex / (float) phaseCount + phaseProgress * (1f / phaseCount));
                }
            }

            @Override
            public void onIntRun(int value, int length)
            {
                intData.putRepeated(value, length);
                itemsDone += length;
                if (progressListener != null)
                {
                    float phaseProgress = (float) itemsDone / intData.size();
                    progressListener.setProgress(phaseIndex / (float) phaseCount + phaseProgress * (1f / phaseCount));
                }
            }

            @Override
            public void onSectionEnd()
            {
                // Dropping the buffers and resetting itemsDone makes the next field's fraction
                // start from zero rather than carry over the previous count.
                floatData = null;
                intData = null;
                phaseIndex++;
                itemsDone = 0;
                // Reports the boundary between phases exactly, for example 2/3 after the second
                // section.
                if (progressListener != null)
                    progressListener.setProgress(phaseIndex / (float) phaseCount);
            }

            @Override
            public void onFileEnd()
            {
                // Forces completion to 1 however many sections actually ended.
                phaseIndex = phaseCount;
                if (progressListener != null)
                    progressListener.setProgress(1f);
            }
        };
    }

    public static File getDataFile(String path)
    {
        String curactivitypath = AssetPaths.getBasePath(EngineHost.getContext());

        // The relative path is joined to the app's base path and then normalized before use.
        path = curactivitypath + "/" + path;

        path = StringUtils.normalizePath(path);

        String dirpath = StringUtils.getParentPath(path);
        File pathfile = new File(dirpath);
        // Parent directories are created first so that createNewFile has somewhere to create the
        // file.
        if (!pathfile.exists()) pathfile.mkdirs();

        File tofile = new File(path);
        if (!tofile.exists()) try
        {
            // Creates an empty file if none exists; on failure the error is printed and the File
            // is still returned, so callers cannot assume it exists.
            tofile.createNewFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return tofile;
    }

    public static boolean writeToFile(File outputFile, Chunk chunk)
    {
        // A null chunk throws at once, before the output is opened.
        Objects.requireNonNull(chunk, "chunk can't be null");

        ChunkWriter writer = new ChunkWriter();
        // Returns false only when the writer cannot open the file; later write steps are not
        // checked.
        if (!writer.begin(outputFile)) return false;

        // This exact string is the header the load callback searches for; the version string after
        // it is not checked on load.
        writer.writeString("ITsMagic HPOPV2 chunk data file");
        writer.writeString("Version 1.0");

        // Field names must match the case-insensitive names in onField, or the loader will decline
        // those arrays.
        writer.writeFloats("positions", chunk.getPositionBuffer().buffer);
        writer.writeFloats("rotations", chunk.getRotationBuffer().buffer);
        writer.writeFloats("scales", chunk.getScaleBuffer().buffer);

        writer.end();

        return true;
    }
}
