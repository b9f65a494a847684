/*
 * Models a node in a layer tree. Each layer keeps an ordered list of child layers, an untyped data
 * payload, and an index that LayerController assigns when it rebuilds its connection matrix.
 * Methods that take a layer reject null before touching the list.
 */
package layers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Layer2 {
    public final List<Layer2> children = new ArrayList();
    public Object data;
    /**
     * -1 means no controller has placed this layer; LayerController.isConnected throws for a
     * negative index.
     */
    public int index = -1;

    public Layer2() {
    }

    public void addChild(Layer2 layer) {
        Objects.requireNonNull(layer, "Layer can't be null");
        this.children.add(layer);
    }

    public void clearChildren() {
        this.children.clear();
    }

    public Layer2 getChild(int index) {
        return this.children.get(index);
    }

    public int getChildCount() {
        return this.children.size();
    }

    /**
     * The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
     * assignment rather than here.
     */
    public <T> T getData() {
        return (T) this.data;
    }

    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return "NewLayer";
    }

    public int indexOfChild(Layer2 layer) {
        Objects.requireNonNull(layer, "Layer can't be null");
        return this.children.indexOf(layer);
    }

    public void removeChild(Layer2 layer) {
        Objects.requireNonNull(layer, "Layer can't be null");
        // Removes only the first equal entry if the same layer was added twice.
        this.children.remove(layer);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
