package com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import assets.AssetLoader;
import editor.EditorState;
import host.EngineHost;
import inspector.Inspectable;

/**
 * Plays a sound file through a MediaPlayer. With a diameter above 0 the volume fades with the
 * distance to the current SoundListener, from full at the player to silent at half the diameter.
 */
public class SoundPlayer extends Component implements Serializable {
    public static final String TYPE_NAME = "SoundPlayer";

    /**
     * Path of the sound: a file on the device, or an asset (with or without the asset prefix).
     */
    @Inspectable
    public String file;
    @Inspectable
    public boolean playOnStart;
    @Inspectable
    public float volume;
    @Inspectable
    public float diameter;
    @Inspectable
    public boolean loop;
    /**
     * Playback pitch: 1 plays the sound as recorded, 2 an octave higher.
     */
    @Inspectable
    public float pitch = 1f;

    public transient MediaPlayer mediaPlayer;
    public transient JAVARuntime.Component runtimeComponent;

    public SoundPlayer() {
        super(TYPE_NAME);
    }

    /**
     * The script wrapper, made on the first request and then kept.
     */
    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        if (runtimeComponent == null) runtimeComponent = new JAVARuntime.SoundPlayer(this);
        return runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component component) {
        runtimeComponent = component;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.SoundPlayer;
    }

    @Override
    public Component clone() {
        SoundPlayer copy = new SoundPlayer();
        copy.file = file;
        copy.playOnStart = playOnStart;
        copy.volume = volume;
        copy.diameter = diameter;
        copy.loop = loop;
        copy.pitch = pitch;
        return copy;
    }

    @Override
    public void start(GameObject gameObject, boolean recursive) {
        super.start(gameObject, recursive);
        if (playOnStart && EditorState.isPlaying()) play();
    }

    @Override
    public void update(GameObject gameObject, boolean recursive) {
        super.update(gameObject, recursive);
        if (mediaPlayer != null) {
            float v = volume * attenuation(gameObject);
            mediaPlayer.setVolume(v, v);
        }
    }

    @Override
    public void onDisable(GameObject gameObject, boolean recursive) {
        super.onDisable(gameObject, recursive);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    @Override
    public void stop(GameObject gameObject, boolean recursive) {
        super.stop(gameObject, recursive);
        release();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * Starts the sound from its beginning; a player already playing is released first. A file
     * that can't be opened is reported and leaves the player silent.
     */
    public void play() {
        release();
        if (file == null || file.isEmpty()) return;
        MediaPlayer player = new MediaPlayer();
        try {
            setSource(player, EngineHost.getContext());
            player.setLooping(loop);
            float v = volume * attenuation(gameObject);
            player.setVolume(v, v);
            player.prepare();
            if (pitch != 1f) applyPitch(player);
            player.start();
            mediaPlayer = player;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            player.release();
        }
    }

    /**
     * Sets the pitch; a sound playing changes at once.
     */
    public void setPitch(float pitch) {
        this.pitch = pitch;
        if (mediaPlayer != null) applyPitch(mediaPlayer);
    }

    private void applyPitch(MediaPlayer player) {
        player.setPlaybackParams(new PlaybackParams().setPitch(pitch));
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setSource(MediaPlayer player, Context context) throws IOException {
        String path = file;
        if (!path.startsWith(AssetLoader.ASSET_PREFIX) && new File(path).exists()) {
            player.setDataSource(path);
            return;
        }
        if (path.startsWith(AssetLoader.ASSET_PREFIX)) path = path.substring(AssetLoader.ASSET_PREFIX.length());
        try (AssetFileDescriptor fd = context.getAssets().openFd(path)) {
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        }
    }

    /**
     * 1 at the listener, falling linearly to 0 at half the diameter; 1 when there is no
     * diameter, no listener or no object.
     */
    private float attenuation(GameObject owner) {
        SoundListener listener = SoundListener.current;
        if (diameter <= 0 || listener == null || listener.gameObject == null || owner == null) return 1f;
        Vector3 a = owner.transform.getGlobalPosition();
        Vector3 b = listener.gameObject.transform.getGlobalPosition();
        float dx = a.getX() - b.getX(), dy = a.getY() - b.getY(), dz = a.getZ() - b.getZ();
        float distance = (float) java.lang.Math.sqrt(dx * dx + dy * dy + dz * dz);
        return java.lang.Math.max(0f, 1f - distance / (diameter * 0.5f));
    }
}
