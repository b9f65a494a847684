/*
 * Blends from one animation into another over a fixed duration, and evaluate is meant to be called
 * once per frame. Each call advances the progress from the frame delta and shapes it through the
 * optional curve. It then collects a pose from both animations and mixes them with PoseBlender.
 * Once the blend is finished, the start animation is reset. getTransition wraps this blend in a
 * runtime object, created on first request and reused after that.
 */
package app.animation;

import JAVARuntime.AnimationTransition;

import core.Time;

import com.evnerio.granny7.Engines.Engine.Animation.Animation;
import com.evnerio.granny7.Engines.Engine.Curve.Curve;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import math.MathUtil;

public class AnimationBlend {
    public float duration;
    public float remaining;
    public float elapsed;
    public Animation start;
    public Animation end;

    public Curve curve = null;
    public AnimationTransition transition = null;

    public AnimationBlend(Animation start, Animation end, float duration, Curve curve) {
        this.start = start;
        this.end = end;
        this.remaining = duration;
        this.duration = duration;
        this.elapsed = 0;
        this.curve = curve;
    }

    public Curve getCurve() {
        return curve;
    }

    public Animation getStart() {
        return start;
    }

    public float getElapsed() {
        return elapsed;
    }

    public float getRemaining() {
        return remaining;
    }

    public Animation getEnd() {
        return end;
    }

    public float getDuration() {
        return duration;
    }

    /**
     * Two clocks track the same progress: remaining counts down seconds, and elapsed counts up as
     * a fraction of the duration.
     */
    public boolean isFinished() {
        if (remaining <= 0) return true;
        return elapsed >= 1.0f;
    }

    public AnimationTransition getTransition() {
        // Created lazily, so every caller shares one wrapper per blend.
        if (transition == null) transition = new AnimationTransition(this);
        return transition;
    }

    public Pose evaluate(GameObject object, float speed) {
        float dt = Time.getDeltaTime();
        // For example, with a duration of 0.5 s and a delta of 0.1 s, elapsed grows by 0.2 and
        // remaining drops to 0.4.
        elapsed += (dt / duration);
        remaining -= dt;

        if (start.mirrored) start.positionScale = speed;
        else start.positionScale = 1.0f;

        if (end.mirrored) end.positionScale = speed;
        else end.positionScale = 1.0f;

        start.startLooping();
        end.startLooping();

        // Only the curve's input is clamped to 0..1; without a curve, t is the raw fraction.
        float t = elapsed;
        if (curve != null) t = curve.evaluate(MathUtil.clamp01(t));

        Pose poseStart = start.advanceAndCollect(object);
        Pose poseEnd = end.advanceAndCollect(object);
        Pose finalPose = PoseBlender.blend(poseStart, poseEnd, t);

        // Checked after both poses are collected, so the final frame still samples the start
        // animation before it is reset.
        if (isFinished()) start.reset();

        return finalPose;
    }
}
