/*
 * Wraps a replaceable LayerController reference and forwards connection queries to it.
 * setController must run before isConnected, or the call throws NullPointerException.
 */
package layers;

public class LayerControllerHolder {

    public LayerController controller;

    public LayerController getController() {
        return controller;
    }

    public boolean isConnected(Layer2 from, Layer2 to) {
        return controller.isConnected(from,to);
    }

    public void setController(LayerController controller) {
        this.controller = controller;
    }
}
