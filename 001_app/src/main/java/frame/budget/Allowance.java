/*
 * Gates a repeated Step. Each consume() call first spends an integer count of free passes. It then
 * drains a float allowance by Time.deltaTime() per call. Only after both are used up does it
 * return the result of running the step.
 */
package frame.budget;

import core.Time;

public class Allowance {
    public Step step;
    public int remaining;
    public float pending;
    
    public Allowance() {
    }

    public Allowance(Step step) {
        this.step = step;
    }
    
    public Allowance(Step step, int remaining) {
        this.step = step;
        this.remaining = remaining;
    }

    /**
     * The float overload fills pending, not remaining. So new Allowance(s, 3) lets three calls
     * pass without running s, while new Allowance(s, 3f) lets calls pass until 3 has been drained
     * by frame time.
     */
    public Allowance(Step step, float remaining) {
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
        // pending can go below zero after the last subtraction, and it is never refilled here. The
        // call after it falls through to step.run().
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
