/*
 * Serializable, inspector-editable lighting and environment state for a world: fog, ambient and
 * clear colors, skybox source and rotation, atmospheric sky values, tonemapping, gamma and
 * exposure, and screen-space reflection options, plus InspectorEditor fields. Most values are
 * plain public fields, and a few getters repair nulls or clamp values when read. getTexture
 * resolves the skybox texture lazily and calls ObjectLoader only when the skyboxTexture path
 * differs from lastSkyboxTexture. setTexture writes both the texture and its path.
 * getLightSettings wraps this object in a LightSettings built once.
 */
package com.evnerio.granny7.Engines.Engine.World.Settings;

import JAVARuntime.LightSettings;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;

import engine.loading.ObjectLoader;

import texture.ReferencedObject;
import texture.Texture2;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import inspector.Inspectable;

import math.MathUtil;

public class LigthSettings implements Serializable {

    //---START LightSettings

    @Inspectable
    public boolean enableFog = false;

    @Inspectable
    public float fogStart = 50, fogEnd = 100;

    @Inspectable
    public ColorINT
            ambientColor = new ColorINT(42, 47, 51),
            fogColor = new ColorINT(197, 209, 227);

    @Inspectable
    public FogType fogType = FogType.LinearSimple;


    /**
     * Path the cached texture was last resolved from; since "---" differs from the default
     * skyboxTexture, the first getTexture call always resolves.
     */
    public String lastSkyboxTexture = "---";


    @Inspectable
    public LigthSettings.SpecularMode specularModeV3 = LigthSettings.SpecularMode.Simple;

    public enum FogType {LinearSimple, LinearSqrt}

    public enum SpecularMode {Disabled, Simple, BRDF, GGX, BRDF_GGX}


    public enum TonemapMode {Disabled, Uncharted2, ACES}

    @Inspectable
    public ColorINT clearColor = new ColorINT(148, 203, 255);

    @Inspectable
    public SkyboxType skyboxType = SkyboxType.Cubic;


    @Inspectable
    public String skyboxTexture = "Files/Textures/Skybox.png";

    @Inspectable
    public float skyboxRotationY = 0;

    @Inspectable
    public float skyboxRotationX = 0;

    @Inspectable
    public float skyboxRotationZ = 0;

    @Inspectable
    public ColorINT skyboxColor = new ColorINT();


    //--skybox atmopsheric
    @Inspectable
    public CloudMode cumulusClouds = CloudMode.Disabled;

    @Inspectable
    public CloudMode cirrusClouds = CloudMode.Disabled;

    @Inspectable
    public ColorINT rayLeigh = new ColorINT(51, 102, 255);

    @Inspectable
    public float wetness = 0;

    @Inspectable
    public float atmosphereDensity = 0.07f;

    @Inspectable
    public float atmosphereDensityFalloff = 0.3f;

    @Inspectable
    public float atmosphereExtent = 80f;

    @Inspectable
    public float skyboxSimulationSpeed = 2;

    @Inspectable
    public boolean enableMoonLight = false;

    @Inspectable
    public float moonLightIntensity = 0.005f;

    @Inspectable
    public boolean enableSunball = true;

    @Inspectable
    public boolean enableMoonball = true;

    @Inspectable
    public ColorINT groundColor = new ColorINT(230, 225, 223);

    //--skybox atmopsheric END

    public void setFogEnd(float fogEnd) {
        this.fogEnd = fogEnd;
    }

    public float getFogEnd() {
        return fogEnd;
    }

    public float getFogRange() {
        // Default values 50 and 100 give 100; if fogEnd is set to 30 while fogStart stays 50, the
        // result is 50.
        return MathUtil.max(fogStart, fogEnd);
    }

    public float getFogStart() {
        return fogStart;
    }

    public ColorINT getAmbientColor() {
        return ambientColor;
    }

    public void setFogStart(float fogStart) {
        this.fogStart = fogStart;
    }

    public enum SkyboxType {Cubic, Panorama, Atmospheric}

    public enum CloudMode {Disabled, Simple, Advanced}

    public FogType getFogType() {
        // A null fog type, for example one passed to setFogType or the constructor, is replaced by
        // LinearSimple and stored back, so the field is repaired as well.
        if (fogType == null)
            fogType = FogType.LinearSimple;
        return fogType;
    }

    public void setFogType(FogType fogType) {
        this.fogType = fogType;
    }


    public Texture2 texture;


    public ColorINT getSkyboxColor() {
        // A null color is replaced by a default ColorINT and kept, so this getter never returns
        // null.
        if (skyboxColor == null)
            skyboxColor = new ColorINT();
        return skyboxColor;
    }

    public Texture2 getTexture() {
        // Resolves again when the path is null or differs from the last one. With a null path,
        // lastSkyboxTexture also becomes null and the null check stays true, so every call
        // resolves again.
        if (skyboxTexture == null || !skyboxTexture.equals(lastSkyboxTexture)) {
            lastSkyboxTexture = skyboxTexture;
            // The current texture is passed along with the path, and the result replaces the
            // cached texture.
            texture = ObjectLoader.resolveByName(skyboxTexture, texture);
        }
        return texture;
    }

    public void setTexture(Texture2 newTexture) {
        texture = newTexture;
        // Only a ReferencedObject supplies a path; any other texture, or null, sets skyboxTexture
        // to null. lastSkyboxTexture is not updated here, so the next getTexture call hands the
        // new path and this texture to ObjectLoader.
        skyboxTexture = newTexture instanceof ReferencedObject ? ((ReferencedObject) newTexture).getFilePath() : null;
    }

    public void clearTexture() {
        // Only the cached texture is dropped while both path fields stay, so getTexture returns
        // null until skyboxTexture changes.
        texture = null;
    }


    public void setIndirectLight(ColorINT indirectLight) {
        // Null throws NullPointerException before the assignment, so the field keeps its old
        // value.
        this.indirectLight = Objects.requireNonNull(indirectLight);
    }

    public ColorINT getIndirectLight() {
        return indirectLight;
    }

    public ColorINT getClearColor() {
        return clearColor;
    }

    public LigthSettings() {
    }

    /**
     * Sets only the clear, ambient, skybox and fog fields, with no null checks; every other field
     * keeps its declared default.
     */
    public LigthSettings(ColorINT clearColor, ColorINT ambientColor, String skyboxTexture,
                         boolean enableFog, ColorINT fogColor, float fogStart, float fogEnd, LigthSettings.FogType fogType) {
        this.clearColor = clearColor;
        this.ambientColor = ambientColor;
        this.skyboxTexture = skyboxTexture;

        this.enableFog = enableFog;
        this.fogColor = fogColor;
        this.fogStart = fogStart;
        this.fogEnd = fogEnd;
        this.fogType = fogType;
    }

    @Inspectable
    public TonemapMode tonemapV2 = TonemapMode.Disabled;

    @Inspectable
    public ColorINT indirectLight = new ColorINT(0.5f, 0.5f, 0.5f);

    @Inspectable
    public float gamma = 0.9f;

    /**
     * Tonemapping curve values; only exposure has a getter here, and the rest are read as public
     * fields.
     */
    @Inspectable
    public float exposure = 5f, slope = 0.88f, toe = 0.55f, shoulder = 0.26f, blackClip = 0.0f, whiteClip = 0.04f;

    /**
     * @return the exposure for Tonemapping
     */
    public float getExposure() {
        return exposure;
    }

    /**
     * @return the gamma for Tonemapping, at least 0.01
     */
    public float getGamma() {
        // A gamma of 0 or less reads as 0.01, while the default 0.9 is returned unchanged.
        return MathUtil.max(0.01f, gamma);
    }

    @Inspectable
    public InspectorEditor ssrEditor = new InspectorEditor();

    @Inspectable
    public boolean enableSSR = false,
            ssrIsBinarySearchEnabled = false,
            ssrIsAdaptiveStepEnabled = true,
            ssrIsExponentialStepEnabled = true,
            ssrIsSamplingEnabled = false;

    @Inspectable
    public float ssrRayStep = 0.2f;

    @Inspectable
    public int ssrIterationCount = 100;

    @Inspectable
    public float ssrDistanceBias = 0.05f;

    @Inspectable
    public int ssrSampleCount = 4;

    @Inspectable
    public float ssrSamplingCoefficient = 0.1f;

    @Inspectable
    public InspectorEditor fogEditor = new InspectorEditor();

    @Inspectable
    public InspectorEditor skyboxEditor = new InspectorEditor();

    @Inspectable
    public InspectorEditor densityEditor = new InspectorEditor(true);

    @Inspectable
    public InspectorEditor cloudsEditor = new InspectorEditor(true);

    @Inspectable
    public InspectorEditor colorEditor = new InspectorEditor(true);

    public LightSettings lightSettings;

    public LightSettings getLightSettings() {
        // Built from this object on first call and reused; the field is public, so clearing it
        // makes the next call build a new wrapper.
        if (lightSettings == null)
            lightSettings = new LightSettings(this);
        return lightSettings;
    }

    /**
     * Holds one label per SpecularMode constant in declaration order, so the entry at index i
     * describes the constant with ordinal i; reordering either one breaks that match.
     */
    public static final List<String>
            specularModeLabels = Arrays.asList(
            "Disabled - Fastest",
            "Simple - Fastest",
            "BRDF - Fast",
            "GGX - Median",
            "BRDF + GGX - Slow"
    );
}
