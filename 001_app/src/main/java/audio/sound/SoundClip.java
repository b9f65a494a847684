package audio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Sound.Native.NativeSoundEmitter;

import app.assets.AssetPaths;
import app.sound.SoundCache;
import strings.StringUtils;
import engine.audio.AudioLoader;
import host.EngineHost;

import java.io.File;
import java.io.IOException;

/**
 * A subclass of {@link NativeSoundEmitter} that provides support for emitting sound
 * either from asset resources or from external files, using either immediate decoding
 * or streaming mode.
 * <p>
 * Supports loading from {@link File} objects or asset paths (String),
 * depending on the {@link LoadMode} (immediate or streamed).
 * </p>
 */
public class SoundClip extends NativeSoundEmitter {

    /**
     * Set by every load path, even when loading later fails.
     */
    public String path;

    public SoundClip(File path) {
        loadFile(path, LoadMode.IMMEDIATE);
    }

    public SoundClip(File path, LoadMode mode) {
        loadFile(path, mode);
    }

    /**
     * The path field is still set inside loadSource.
     */
    public SoundClip(String path) {
        loadSource(path, LoadMode.IMMEDIATE);
    }

    public SoundClip(String path, LoadMode mode) {
        this.path = loadSource(path, mode);
    }

    /**
     * Reuses samples already decoded into the cache instead of reading the source again. The
     * buffer is rewound so playback starts at the first sample.
     */
    public SoundClip(String path, SoundCache.EmitterBuffer buffer) {
        this.path = path;
        NativeFloatBuffer samples = buffer.getBuffer();
        int channels = buffer.getStride();
        samples.rewind();
        super.loadSamples(samples, channels);
        sampleRate = buffer.sampleRate;
    }

    /**
     * Returns whether the given path should be treated as using the {@code @@ASSET@@} prefix,
     * based on the compiled prefix and the resolved asset location.
     *
     * @param path The path to check.
     * @return {@code true} if it's an asset path; {@code false} if it's a filesystem path.
     */
    public static boolean isAssetPath(String path) {
        String inPrefix = AssetPaths.getCompiledPrefix();
        // A compiled build treats every path as an asset, whatever the path is.
        if (inPrefix.equals("@compiled@")) return true;

        Context context = EngineHost.getContext();

        if (path.startsWith("@@ASSET@@")) return true;
        String prefix = AssetPaths.resolveAssetPath(context);
        // Also true when the resolved asset location itself carries the marker, even if the path
        // does not.
        if (prefix.startsWith("@@ASSET@@")) return true;
        return false;
    }

    public String getPath() {
        return path;
    }

    /**
     * Loads a sound, either from a filesystem or an asset path.
     * <p>
     * If the path is determined to be an asset location, it opens the audio through the
     * application's assets; otherwise, it loads it from the file system.
     * <p>
     * Depending on the {@link LoadMode}, the audio is either decoded immediately into
     * a buffer or streamed.
     *
     * @param source The path to the sound file, either an asset path or a filesystem path.
     * @param mode   The loading mode: {@code IMMEDIATE} for buffered audio, {@code STREAM} for streaming.
     * @return The path the clip was created from.
     */
    public final String loadSource(String source, LoadMode mode) {
        path = source;
        if (isAssetPath(source)) {
            // The asset path is prefixed, doubled slashes are collapsed, the marker is removed,
            // and leading slashes are stripped. AssetManager needs a path relative to the assets
            // root.
            String combinedPath = AssetPaths.getAssetPath() + "/" + source;
            if (combinedPath.contains("//")) {
                combinedPath = combinedPath.replace("//", "/");
            }
            combinedPath = combinedPath.replace("@@ASSET@@", "");
            while (combinedPath.startsWith("/")) {
                combinedPath = combinedPath.substring(1);
            }
            try (AssetFileDescriptor descriptor = EngineHost.getAssets().openFd(combinedPath)) {
                // The inner catch handles decode and stream failures, and the outer one handles
                // openFd failures. Both log the path and rethrow unchecked. The decoder's extractor
                // holds its own copy of the descriptor, so it is closed once read.
                try {
                    if (mode == LoadMode.IMMEDIATE) {
                        AudioLoader.DecodedAudio decodedAudio = AudioLoader.decodeAsset(descriptor);
                        loadDecoded(decodedAudio);
                    } else if (mode == LoadMode.STREAM) {
                        streamAsset(descriptor);
                    }
                } catch (IOException e) {
                    System.out.println("Failed to load asset sound:" + combinedPath);
                    throw new RuntimeException(e);
                }
            } catch (IOException e) {
                System.out.println("Failed to load asset sound:" + combinedPath);
                throw new RuntimeException(e);
            }
        } else {
            // Filesystem sources are also resolved relative to the asset directory.
            String fullPath = StringUtils.normalizePath(AssetPaths.getAssetPath() + "/" + source);
            File fileOnDevice = new File(fullPath);
            // A missing file is reported as NullPointerException, before any decoding is tried.
            if (!fileOnDevice.exists()) {
                throw new NullPointerException("File doesn't exists!");
            }
            try {
                // A null mode matches neither branch, so nothing is loaded.
                if (mode == LoadMode.IMMEDIATE) {
                    AudioLoader.DecodedAudio decodedAudio = AudioLoader.decodeFile(fileOnDevice);
                    loadDecoded(decodedAudio);
                } else if (mode == LoadMode.STREAM) {
                    streamFile(fileOnDevice);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return path;
    }

    /**
     * Loads a sound file from the file system.
     * <p>
     * Depending on the {@link LoadMode}, the audio is either decoded immediately into a buffer
     * or streamed.
     * Throws an exception if the file does not exist.
     *
     * @param file The {@link File} object pointing to a sound file.
     * @param mode The loading mode: {@code IMMEDIATE} for buffered audio, {@code STREAM} for streaming.
     */
    public final void loadFile(File file, LoadMode mode) {
        // Recorded as an absolute path before the existence check.
        path = file.getAbsolutePath();
        if (!file.exists()) {
            throw new NullPointerException("File doesn't exists!");
        }
        try {
            if (mode == LoadMode.IMMEDIATE) {
                AudioLoader.DecodedAudio decodedAudio = AudioLoader.decodeFile(file);
                loadDecoded(decodedAudio);
            } else if (mode == LoadMode.STREAM) {
                streamFile(file);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Hands the decoded audio's {@link NativeFloatBuffer} and channel count to the emitter.
     *
     * @param decodedAudio The decoded audio data containing buffer and channel count.
     */
    public final void loadDecoded(AudioLoader.DecodedAudio decodedAudio) {
        NativeFloatBuffer buffer = decodedAudio.getBuffer();
        int channels = decodedAudio.getChannels();
        // Rewinds the buffer so the emitter reads it from position zero.
        buffer.rewind();
        super.loadSamples(buffer, channels);
        sampleRate = decodedAudio.getSampleRate();
    }

    @Override
    public void destroy() {
        // The clip is released from the cache before the native emitter is destroyed.
        SoundCache.release(this);
        super.destroy();
    }

    /**
     * Enum used to specify loading strategies for audio sources.
     * <p>
     * - {@link LoadMode#IMMEDIATE}: Decode the entire audio into a memory buffer.
     * <p>
     * - {@link LoadMode#STREAM}: Stream audio directly from disk or assets.
     */
    public enum LoadMode {
        /**
         * Decode the full audio content to an in-memory buffer.
         */
        IMMEDIATE,
        /**
         * Stream the audio from file or asset.
         */
        STREAM;

        /**
         * Returns all defined load modes.
         *
         * @return An array containing {@link LoadMode#IMMEDIATE} and {@link LoadMode#STREAM}.
         */
        public static LoadMode[] getAllModes() {
            // Returns a new array on each call, so callers may change it.
            return new LoadMode[]{IMMEDIATE, STREAM};
        }
    }

}
