package com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.Effects.AudioEffect;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.sound.SoundCache;
import assets.AssetLoader;
import audio.sound.ClipSource;
import audio.sound.SoundClip;
import editor.EditorState;
import host.EngineHost;
import inspector.Inspectable;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;

/**
 * Plays a sound file through a MediaPlayer, from the clip the SoundCache decoded once for every
 * player of that file, with the player's audio effects attached to its audio session. With a
 * diameter above 0 the volume fades with the distance to the current SoundListener, from full at
 * the player to silent at half the diameter.
 */
public class SoundPlayer extends Component implements Serializable {
    public static final String TYPE_NAME = "SoundPlayer";

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return SoundPlayer.class;
            }

            @Override
            public String getName() {
                return TYPE_NAME;
            }

            /**
             * Gson alone would restore every effect as the AudioEffect base, so the effects are
             * read again through AudioEffect.deserialize by their serialisedType; entries of
             * unknown type are dropped.
             */
            @Override
            public Component create(JsonObject json) {
                SoundPlayer player = AssetLoader.getGson().fromJson(json, SoundPlayer.class);
                player.effects = new ArrayList<>();
                if (json.has("effects") && json.get("effects").isJsonArray()) {
                    JsonArray array = json.getAsJsonArray("effects");
                    for (int i = 0; i < array.size(); i++) {
                        AudioEffect effect = AudioEffect.deserialize(array.get(i).toString());
                        if (effect != null) player.effects.add(effect);
                    }
                }
                return player;
            }
        });
    }

    /**
     * Path of the sound, relative to the game folder as every path of a world file.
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
    /**
     * Attached to the player's audio session at each play, and applied every frame it plays.
     */
    @Inspectable
    public List<AudioEffect> effects = new ArrayList<>();

    public transient MediaPlayer mediaPlayer;
    public transient SoundClip clip;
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
        for (AudioEffect e : effects) copy.effects.add(AudioEffect.deserialize(AssetLoader.getGson().toJson(e)));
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
            for (AudioEffect e : effects) e.apply(this, mediaPlayer, EngineHost.getContext());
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
        Context context = EngineHost.getContext();
        try {
            clip = SoundCache.loadAsset(file);
            player.setDataSource(new ClipSource(clip));
            player.setLooping(loop);
            float v = volume * attenuation(gameObject);
            player.setVolume(v, v);
            player.prepare();
            if (pitch != 1f) applyPitch(player);
            for (AudioEffect e : effects) {
                e.attach(this, player, context);
                e.apply(this, player, context);
            }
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

    /**
     * Stops the sound: the effects leave its audio session, the MediaPlayer is released and the
     * clip goes back to the cache.
     */
    public void release() {
        for (AudioEffect e : effects) e.release();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (clip != null) {
            clip.destroy();
            clip = null;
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
