package JAVARuntime;

import app.animation.AnimationBlend;

import annotations.Exported;

/**
 * An animation transition wraps the engine's animation blend.
 * 
 */

@UnimplementedDoc
@ClassCategory(cat = "Animations")
public final class AnimationTransition 
{
        public @Exported transient AnimationBlend instance;//this variable is the "native" variable in JAVAEngine
        
        /**
         * Private, so a transition can only be built around an existing blend.
         */
        private AnimationTransition(){}
        
        /**
         * This constructor takes a native animation blend instance as an argument.
         *
         * 
         */
        @Exported
        public @MethodArgs(args = "animation") AnimationTransition(AnimationBlend instance) 
        {
                this.instance = instance;
        }
        
        /**
         * This method returns true if this animation transition has finished executing, returns false otherwise.
         *
         */
        public @UnimplementedDoc boolean isFinished()
        {
        	// The engine thread is requested before the blend is read. A null instance throws
        	// NullPointerException.
        	Thread.requestEngineThread();
            return instance.isFinished();
        }
}
