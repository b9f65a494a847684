package app.scene2;

/**
 * Progress of a load made of steps: a status text, the progress of the current step (0..1) and the
 * index of the step. A loading screen reads these values.
 */
public class ProgressReporter {
    public volatile String status = "";
    public volatile float progress;
    public volatile int step;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Moves to the next step, whose progress starts at 0.
     */
    public void nextStep() {
        step++;
        progress = 0;
    }

    public void finish() {
        progress = 1;
    }
}
