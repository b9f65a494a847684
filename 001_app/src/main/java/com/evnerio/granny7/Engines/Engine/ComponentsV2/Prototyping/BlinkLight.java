/*
 * Drives a Light on the same GameObject through an on/off pattern. Every frequency seconds, update
 * reads one character of pattern, picks the off or on intensity and color, and steps patternIndex
 * forward or backward with wraparound. Between steps, each frame eases the light's intensity and
 * color toward the chosen targets. The pattern setters reset patternIndex, and the runtime wrapper
 * is created lazily and cached in runtime.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping;

import app.text.CaseChars;
import app.text.Guid;
import math.MathUtil;

import timing2.FrameTimer;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import lookup.ComponentLookup;

import editor.EditorState;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

public class BlinkLight extends Component {
    public static final String typeName = "BlinkLight";

    public static final Class componentClass = BlinkLight.class;

    static {
        // Runs once when the class is initialized, registering a descriptor that reports this
        // class and typeName to ComponentRegistry.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return componentClass;
            }

            @Override
            public String getName() {
                return typeName;
            }
        });
    }

    /* ------------------------------------------------------------------------
       FIELDS
       ------------------------------------------------------------------------ */

    public JAVARuntime.Component runtime;

    @Inspectable private Guid pattern;   // 0 / 1 string

    @Inspectable private float frequency;   // seconds per step

    @Inspectable private float offIntensity;   // "0"
    @Inspectable private ColorINT offColor;
    @Inspectable private float onIntensity;   // "1"
    @Inspectable private ColorINT onColor;
    @Inspectable private float lerpSpeed;
    @Inspectable private boolean reverse;
    /**
     * Targets chosen at the last pattern step. Before the first step they hold their defaults, 0
     * and null, so the intensity eases toward 0 and the color is left alone.
     */
    public float currentIntensity;
    public ColorINT currentColor;

    @Inspectable private boolean playInEditor = true;

    /**
     * Seconds accumulated since the last pattern step. It is set back to 0 on each step, so any
     * time beyond frequency in the stepping frame is discarded.
     */
    public float elapsed = 0f;

    /* ------------------------------------------------------------------------
       RUNTIME STATE
       ------------------------------------------------------------------------ */

    public final ComponentLookup<Light> lightRef
            = new ComponentLookup<>();

    /**
     * Position in pattern of the next character to read. The wraparound in update keeps it within
     * 0 to length - 1.
     */
    public int patternIndex = 0;

    /**
     * One instance is blended in place and handed to the light, so the light's color field refers
     * to this object rather than a copy.
     */
    public final ColorINT blendedColor
            = new ColorINT();

    /* ------------------------------------------------------------------------
       CONSTRUCTORS
       ------------------------------------------------------------------------ */

    public BlinkLight() {
        super(typeName);

        pattern = new Guid("010011010011010010");
        frequency = 0.5f;

        offIntensity = 0f;
        offColor = new ColorINT(
                255,
                0,
                0
        );

        onIntensity = 1f;
        onColor = new ColorINT(
                255,
                180,
                13
        );

        lerpSpeed = 5f;

        reverse = false;
    }

    public BlinkLight(Guid pattern,
                      float frequency,

                      float offIntensity,
                      ColorINT offColor,

                      float onIntensity,
                      ColorINT onColor,

                      float lerpSpeed,

                      boolean reverse,

                      boolean playInEditor) {
        super(typeName);

        this.pattern = pattern;
        this.frequency = frequency;

        this.offIntensity = offIntensity;
        this.offColor = offColor;

        this.onIntensity = onIntensity;
        this.onColor = onColor;

        this.lerpSpeed = lerpSpeed;

        this.reverse = reverse;

        this.playInEditor = playInEditor;
    }

    /* ------------------------------------------------------------------------
       GETTERS / SETTERS
       ------------------------------------------------------------------------ */

    public Guid getPattern() {
        return pattern;
    }

    public String getPatternText() {
        return Guid.asString(pattern);
    }

    /**
     * Rejects a null or empty pattern with NullPointerException. It restarts at index 0 so that an
     * index left over from a longer pattern is never used against the new one.
     */
    public void setPattern2(Guid pattern) {
        if(pattern == null
                || pattern.isEmpty())
            throw new NullPointerException(
                    "Pattern can't be empty or null");

        this.pattern = pattern;
        patternIndex = 0;
    }

    /**
     * Applies the same checks and reset as setPattern2, but builds the pattern from text.
     */
    public void setPattern(String pattern) {
        if(pattern == null
                || pattern.isEmpty())
            throw new NullPointerException(
                    "Pattern can't be empty or null");

        this.pattern = new Guid(pattern);
        patternIndex = 0;
    }

    public float getFrequency() {
        return frequency;
    }

    /**
     * frequency is the number of seconds per step. At 0 the step check passes on every frame with
     * a non-negative delta.
     */
    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public float getOffIntensity() {
        return offIntensity;
    }

    public void setOffIntensity(float offIntensity) {
        this.offIntensity = offIntensity;
    }

    public float getOnIntensity() {
        return onIntensity;
    }

    public void setOnIntensity(float onIntensity) {
        this.onIntensity = onIntensity;
    }

    public float getLerpSpeed() {
        return lerpSpeed;
    }

    /**
     * Scales the per-frame easing factor lerpSpeed * delta; for example, 5 × 0.02 s gives 0.1.
     */
    public void setLerpSpeed(float lerpSpeed) {
        this.lerpSpeed = lerpSpeed;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /* ------------------------------------------------------------------------
       COMPONENT UPDATE
       ------------------------------------------------------------------------ */

    @Override
    public void update(GameObject gameObject,
                       boolean selected) {

        super.update(gameObject, selected);

        // Outside play mode the component animates only when playInEditor is set.
        if(!EditorState.isPlaying()
                && !playInEditor)
            return;

        Light light
                = lightRef.find(
                ComponentKind.Light,
                gameObject
        );

        // Without a Light nothing advances: elapsed is not accumulated, so the pattern resumes
        // where it stopped once a light appears.
        if(light == null)
            return;

        elapsed
                += FrameTimer.getDeltaTime();

        // Example with frequency 0.5 and 0.2 s frames: elapsed reaches 0.2, 0.4 and then 0.6, so
        // the third frame steps and elapsed returns to 0.
        if(elapsed >= frequency) {
            boolean isOff = false;
            // Only a '0' character, compared through CaseChars, selects the off values. Any other
            // character, or an exception while reading, leaves isOff false and selects the on
            // values.
            try {
                if (CaseChars.charsEqualIgnoreCase(pattern.charAt(patternIndex), '0')) isOff = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            currentIntensity = isOff ? offIntensity : onIntensity;
            currentColor = isOff ? offColor : onColor;
            // Forward order wraps from the last index to 0, and reverse order wraps from 0 to
            // length - 1. With a fresh index of 0 and 18 characters, reverse reads index 0 first
            // and then 17.
            if (!reverse) {
                patternIndex++;

                if (patternIndex
                        >= pattern.length())
                    patternIndex = 0;
            } else {
                patternIndex--;

                if (patternIndex
                        < 0)
                    patternIndex = pattern.length() - 1;
            }

            elapsed = 0f;
        }

        // Easing runs every frame, not only on steps, so lerpSpeed sets how soft the change is
        // after each sudden target switch.
        light.intensity = MathUtil.lerp(light.intensity, currentIntensity, lerpSpeed * FrameTimer.getDeltaTime());
        // currentColor stays null until the first step, and the light's color is not touched until
        // then.
        if (currentColor != null) {
            blendedColor.blendTowardInPlace(
                    currentColor,
                    lerpSpeed * FrameTimer.getDeltaTime()
            );

            light.color
                    = blendedColor;
        }
    }

    /* ------------------------------------------------------------------------
       CLONE
       ------------------------------------------------------------------------ */

    @Override
    public Component clone() {
        // Copies the configuration only, and null colors become new ColorINT instances. The clone
        // starts with elapsed, patternIndex and the current targets at their defaults, and with no
        // runtime wrapper.
        return new BlinkLight(
                Guid.copyOf(pattern),
                frequency,

                offIntensity,
                (offColor != null) ? offColor.clone() : new ColorINT(),

                onIntensity,
                (onColor != null) ? onColor.clone() : new ColorINT(),

                lerpSpeed,

                reverse,

                playInEditor
        );
    }

    /* ------------------------------------------------------------------------
       TYPE
       ------------------------------------------------------------------------ */

    @Override
    public ComponentKind getKind() {
        return ComponentKind.BlinkLight;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        // Created on first request and reused afterwards; setRuntimeComponent can replace it.
        if(runtime == null)
             runtime = new JAVARuntime.BlinkLight(this);
        return runtime;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component runtime) {
        this.runtime = runtime;
    }
}
