/*
 * Keeps an ordered list of layers, always starting with the shared default layer, and a square
 * boolean matrix of which layers connect. rebuildConnections sizes the matrix to the current list,
 * marks every pair connected, then clears each layer-to-child pair and writes each layer's list
 * position into its index. isConnected reads the matrix through those indices. addLayer and reset
 * change the list without rebuilding, so rebuildConnections must run after list changes before
 * queries rely on it. describe prints the matrix as a text table.
 */
package layers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LayerController {
    /**
     * A single shared instance across all controllers. Its children list is therefore shared too.
     */
    public static final Layer2 DEFAULT_LAYER = new Layer2() {
        @Override
        public String getName() {
            return "Default";
        }
    };
    public final List<Layer2> layers = new ArrayList();
    /**
     * connections[a][b] is true unless b is a child of a. It is null only before the first
     * rebuild, which the constructor performs.
     */
    public boolean[][] connections;

    public LayerController() {
        this.layers.add(DEFAULT_LAYER);
        this.rebuildConnections();
    }

    public void addLayer(Layer2 layer) {
        if (layer == DEFAULT_LAYER) {
            throw new RuntimeException("Default layer already on list");
        } else {
            this.layers.add(layer);
        }
    }

    public String describe() {
        StringBuilder stringBuilder = new StringBuilder();
        int separatorTextSize = 0;

        int i;
        Layer2 layer;
        for(i = 0; i < this.layers.size(); ++i) {
            layer = this.layers.get(i);
            if (layer.getName().length() > separatorTextSize) {
                separatorTextSize = layer.getName().length();
            }
        }

        // Example: with layers Default and Top, where Top is a child of Default, the output is
        // "------->[D][T]", then "Default>[1][1]", then "    Top>[0][1]". An empty name prints
        // "[%]" in the header.
        stringBuilder.append(this.repeat(separatorTextSize, "-"));
        stringBuilder.append(">");

        // Header row: the first letter of each layer name
        for(i = 0; i < this.layers.size(); ++i) {
            layer = this.layers.get(i);
            String suffix;
            if (!layer.getName().isEmpty()) {
                stringBuilder.append("[");
                stringBuilder.append(layer.getName().charAt(0));
                suffix = "]";
            } else {
                suffix = "[%]";
            }

            stringBuilder.append(suffix);
        }

        stringBuilder.append("\n");

        for(i = 0; i < this.getLayerCount(); ++i) {
            if (i > 0) {
                stringBuilder.append("\n");
            }

            stringBuilder.append(this.padLeft(this.getLayer(i).getName(), separatorTextSize));
            stringBuilder.append(">");

            for(int j = 0; j < this.getLayerCount(); ++j) {
                // Row i lists connections[j][i], so each cell shows whether layer j connects to
                // this row's layer.
                stringBuilder.append(this.connections[j][i] ? "[1]" : "[0]");
            }
        }

        return stringBuilder.toString();
    }

    public Layer2 findLayerByData(Object data) {
        for(int i = 0; i < this.layers.size(); ++i) {
            Layer2 layer = this.layers.get(i);
            // Matches by reference identity, not equals, and returns the first match in list
            // order.
            if (layer.getData() == data) {
                return layer;
            }
        }

        return null;
    }

    public Layer2 getLayer(int index) {
        return this.layers.get(index);
    }

    public int getLayerCount() {
        return this.layers.size();
    }

    public boolean hasConnections() {
        return this.connections != null;
    }

    public int indexOfLayer(Layer2 layer) {
        Objects.requireNonNull(layer, "Layer can't be null");
        return this.layers.indexOf(layer);
    }

    public boolean isConnected(Layer2 A, Layer2 B) {
        if (!this.hasConnections()) {
            // With no matrix at all, every pair counts as connected.
            return true;
        } else if (A != null && B != null) {
            if (A.getIndex() < 0) {
                throw new RuntimeException("The layer(" + A.getName() + ") is not present on controller");
            } else if (B.getIndex() < 0) {
                throw new RuntimeException("The layer(" + B.getName() + ") is not present on controller");
            } else if (A.getIndex() >= this.connections.length) {
                throw new RuntimeException("The index (" + A.getIndex() + ") on A is bigger than matrix length, is the matrix prepared?");
            } else if (B.getIndex() >= this.connections.length) {
                throw new RuntimeException("The index (" + B.getIndex() + ") on B is bigger than matrix length, is the matrix prepared?");
            } else {
                return this.connections[A.getIndex()][B.getIndex()];
            }
        } else {
            throw new NullPointerException("A or B layers can't be null!");
        }
    }

    public final String padLeft(String text, int length) {
        // A negative pad adds no spaces, because repeat runs zero times, so longer text is
        // returned unchanged.
        int pad = length - text.length();
        return this.spaces(pad) + text;
    }

    public void rebuildConnections() {
        this.connections = new boolean[this.getLayerCount()][this.getLayerCount()];

        for(int i = 0; i < this.getLayerCount(); ++i) {
            for(int j = 0; j < this.getLayerCount(); ++j) {
                this.connections[i][j] = true;
            }
        }

        // A layer is not connected to the layers listed as its children
        for(int i = 0; i < this.layers.size(); ++i) {
            Layer2 layer = this.layers.get(i);
            // Indices are reassigned on every rebuild; a removed layer has its index cleared on removal.
            layer.setIndex(i);

            for(int j = 0; j < layer.getChildCount(); ++j) {
                Layer2 child = layer.getChild(j);
                // Children that are not in the controller's list are skipped; a duplicated child
                // maps to its first position.
                int realChildIndex = this.layers.indexOf(child);
                if (realChildIndex >= 0) {
                    this.connections[i][realChildIndex] = false;
                }
            }
        }

    }

    public void removeLayer(Layer2 layer) {
        Objects.requireNonNull(layer, "Layer can't be null");
        // The index is cleared only when no other copy of the layer is left in the list, and never
        // for the shared default layer.
        if (this.layers.remove(layer) && !this.layers.contains(layer) && layer != DEFAULT_LAYER) {
            layer.setIndex(-1);
        }
    }

    public final String repeat(int times, String what) {
        StringBuilder stringBuilder = new StringBuilder();

        for(int i = 0; i < times; ++i) {
            stringBuilder.append(what);
        }

        return stringBuilder.toString();
    }

    public void reset(){
        // The matrix keeps its old size and layer indices keep their old values until
        // rebuildConnections runs.
        layers.clear();
        layers.add(DEFAULT_LAYER);
    }

    public final String spaces(int count) {
        return this.repeat(count, " ");
    }
}
