/*
 * Plain holder for three float and two int metrics, with no behaviour.
 */
package ui.widgets;

public class Metrics {

    // ======================
    //  Direct metric fields
    // ======================

    public float offsetX;
    public float offsetY;
    public float gain;
    public int levelIndex;
    public int stepCount;

}
