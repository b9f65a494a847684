/*
 * Exposes java.util.concurrent.atomic.AtomicBoolean to scripts; each method forwards to the
 * wrapped instance, so atomicity and ordering are those of the standard class.
 */
package JAVARuntime;

import annotations.Exported;

@ClassCategory(cat = "Atomic")
public final class AtomicBoolean 
{
        public @Exported transient java.util.concurrent.atomic.AtomicBoolean instance;//this variable is the "native" variable in JAVAEngine
        
        /**
         * The standard class starts at false.
         */
        public AtomicBoolean() 
        {
                this.instance = new java.util.concurrent.atomic.AtomicBoolean();
        }
        
        /**
         * Shares the given instance rather than copying it, so updates through either reference
         * are seen by both.
         */
        @Exported
        public @MethodArgs(args = "atomicBoolean") AtomicBoolean(java.util.concurrent.atomic.AtomicBoolean instance) 
        {
                this.instance = instance;
        }
        
        public @MethodArgs(args = "value") AtomicBoolean(boolean value) 
        {
                this.instance = new java.util.concurrent.atomic.AtomicBoolean(value);
        }
        
        
        /**
         * Writes update and returns true only when the current value equals expect; otherwise
         * nothing changes and it returns false.
         */
        public @MethodArgs(args = {"expect","update"}) boolean compareAndSet(boolean expect, boolean update) 
        {
                return instance.compareAndSet(expect, update);
        }
        
        
        public boolean get() 
        {
                return instance.get();
        }
        
        
        /**
         * Returns the value held before the write.
         */
        public @MethodArgs(args = "value") boolean getAndSet(boolean val) 
        {
                return instance.getAndSet(val);
        }
        
        
        public @MethodArgs(args = "value") void lazySet(boolean val) 
        {
                instance.lazySet(val);
        }
        
        
        public @MethodArgs(args = "value") void set(boolean val) 
        {
                instance.set(val);
        }
        
        
        /**
         * May fail spuriously even when the value equals expect, so callers usually retry in a
         * loop.
         */
        public @MethodArgs(args = {"expect","update"}) boolean weakCompareAndSet(boolean expect, boolean update) 
        {
                return instance.weakCompareAndSet(expect, update);
        }
}
