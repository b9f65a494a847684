package hierarchy;

import app.ui.ControllerComponent;

import ui.widgets.WidgetBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the UI draw tree: the widgets drawn at this level, the nested mask nodes, and the
 * controller that collected them.
 */
public class HierarchyNode {
    public HierarchyNode parent;
    public final List<HierarchyNode> children = new ArrayList<>();
    public final List<WidgetBase> elements = new ArrayList<>();
    public ControllerComponent controller;

    /**
     * Drops the children, the widgets and the controller gathered by the last collection.
     */
    public void clear() {
        children.clear();
        elements.clear();
        controller = null;
    }

    public void setParent(HierarchyNode parent) {
        this.parent = parent;
    }
}
