/*
 * Converts an audio file into playable runtime objects: decodeFile decodes the whole file into a
 * SoundData holding a sample buffer and sample rate, while streamDecodeFile wraps the file in a
 * streaming SoundClip inside a SoundEmitter. Both call Thread.requestEngineThread() before doing
 * any audio work.
 */
package JAVARuntime;

import audio.sound.SoundClip;

import engine.audio.AudioLoader;

public final class SoundDecoder {
    @MethodArgs(args = {"file"})
    @UnimplementedDoc
    public static SoundData decodeFile(java.io.File file) throws Exception {
        Thread.requestEngineThread();
        
        AudioLoader.DecodedAudio decodedAudio = AudioLoader.decodeFile(file);
        // A null result from the loader becomes a RuntimeException, so callers never receive a
        // SoundData without a buffer.
        if (decodedAudio == null) throw new RuntimeException("Failed to load file");

        SoundData data = new SoundData();
        data.setDataBuffer(decodedAudio.getBuffer().toRuntimeBuffer());
        data.setSampleRate(decodedAudio.getSampleRate());
        return data;
    }

    @MethodArgs(args = {"file"})
    @UnimplementedDoc
    public static SoundEmitter streamDecodeFile(java.io.File file) {
        Thread.requestEngineThread();
        
        // STREAM mode reads the file during playback instead of decoding it all at once as
        // decodeFile does.
        SoundClip clip = new SoundClip(file, SoundClip.LoadMode.STREAM);
        return new SoundEmitter(clip);
    }
}
