/*
 * Listener with start, stop and reset methods, each with an empty body.
 */
package listeners2;

public class NoOpListener {

    public void onStart(){}

    public void onStop() {}

    public void onReset() {}

}
