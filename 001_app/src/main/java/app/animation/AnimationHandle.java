/*
 * Wraps a loaded Animation so the cache can track it through a weak reference; cached animations
 * carry their load key as name.
 */
package app.animation;

import com.evnerio.granny7.Engines.Engine.Animation.Animation;

public class AnimationHandle {
    public final Animation animation;

    public AnimationHandle(Animation animation) {
        this.animation = animation;
    }

    public String getName(){
        return animation.name;
    }

    public Animation getAnimation() {
        return animation;
    }
}
