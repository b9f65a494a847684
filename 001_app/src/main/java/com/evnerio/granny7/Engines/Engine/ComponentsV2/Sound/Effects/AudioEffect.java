/*
 * Base type for the sound effects a SoundPlayer runs on an Android MediaPlayer, saved as JSON with
 * the kind of effect in "serialisedType". deserialize reads that field and lets Gson fill the
 * matching subclass. attach, apply and release are empty hooks here. Subclasses create platform
 * audio effects in them and drop those effects in release. getRuntimeEffect builds the runtime
 * wrapper lazily and caches it.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.Effects;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.gson.Gson;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundPlayer;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;

import java.io.Serializable;

import org.json.JSONObject;

import inspector.Inspectable;
import assets.AssetLoader;

public class AudioEffect implements Serializable {

    @Inspectable
    public String serialisedType = "";

    @Inspectable
    public InspectorEditor editor = new InspectorEditor();
    /**
     * Cached wrapper from getRuntimeEffect. It is created once and then reused on every later
     * call.
     */
    public JAVARuntime.AudioEffect runtimeEffect;

    /**
     * Creates the effect subclass named by the "serialisedType" entry of the JSON.
     */
    public static AudioEffect deserialize(String json) {
        Gson gson = AssetLoader.getGson();
        try {
            JSONObject obj = new JSONObject(json);
            String type = obj.getString("serialisedType");

            // The type is compared without case, so "bassboost" and "BassBoost" both give a
            // BassBoost. The whole JSON string is then mapped onto the chosen class.
            if (BassBoost.TYPE.equalsIgnoreCase(type))
                return gson.fromJson(json, BassBoost.class);

            if (EnvironmentalReverb.TYPE.equalsIgnoreCase(type))
                return gson.fromJson(json, EnvironmentalReverb.class);

            if (Virtualizer.TYPE.equalsIgnoreCase(type))
                return gson.fromJson(json, Virtualizer.class);

            if (Equalizer.TYPE.equalsIgnoreCase(type))
                return gson.fromJson(json, Equalizer.class);

            System.out.println("Unknown filter type " + type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned for an unknown type and also for JSON that fails to parse or lacks
        // "serialisedType", because the exception is only printed.
        return null;
    }

    public String getDisplayName() {
        return "Untitled";
    }


    public void setSerialisedType(String serialisedType) {
        this.serialisedType = serialisedType;
    }

    public AudioEffect(String serialisedType) {
        this.serialisedType = serialisedType;
    }

    public void attach(SoundPlayer player, MediaPlayer mediaPlayer, Context context) {

    }

    public void apply(SoundPlayer player, MediaPlayer mediaPlayer, Context context) {

    }

    /**
     * Lazy creation: the first call builds the wrapper around this effect, and later calls return
     * the same object.
     */
    public JAVARuntime.AudioEffect getRuntimeEffect() {
        if (runtimeEffect == null) {
            runtimeEffect = new JAVARuntime.AudioEffect(this);
        }
        return runtimeEffect;
    }
    public void release() {

    }

}
