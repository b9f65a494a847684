/*
 * Gates a repeated Step with a count of free passes and then a float allowance drained by
 * Time.deltaTime(). Once both are spent, consume() returns the step's own result. The constructors
 * that take a step reject null with a NullPointerException. The no-arg constructor and setStep can
 * still leave step null, and consume() then returns false without touching either counter.
 */
package frame.budget;

import core.Time;

public class Budget {
    public Step step;
    public int remaining;
    public float pending;
    
    public Budget() {
    }

    public Budget(Step step) {
        if(step == null) {
            throw new NullPointerException();
        }
        this.step = step;
    }
    
    public Budget(Step step, int remaining) {
        if(step == null) {
            throw new NullPointerException();
        }
        this.step = step;
        this.remaining = remaining;
    }

    /**
     * The float overload sets pending rather than remaining. Budget(s, 2) passes two calls, while
     * Budget(s, 2f) passes calls until two units of delta time have been subtracted.
     */
    public Budget(Step step, float remaining) {
        if(step == null) {
            throw new NullPointerException();
        }
        this.step = step;
        this.pending = remaining;
    }

    public int getRemaining() {
        return remaining;
    }

    public Step getStep() {
        return step;
    }
    
    
    public boolean consume() {
        if(step == null) {
            return false;
        }
        if(remaining > 0) {
            remaining--;
            return true;
        }
        if(pending > 0) {
            pending -= Time.deltaTime();
            return true;
        } else {
            return step.run();
        }
    }

    public void setRemaining(int maxValues) {
        this.remaining = maxValues;
    }

    public void setStep(Step step) {
        this.step = step;
    }
    
    
    
    public static interface Step {

        public boolean run();
    }
    
    
}
