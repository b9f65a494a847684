package hierarchy;

import ui.widgets.PaddedWidget;

/**
 * A mask node: its widget clips everything collected under it.
 */
public class HierarchyItem extends HierarchyNode {
    public final PaddedWidget widget;

    public HierarchyItem(PaddedWidget widget) {
        this.widget = widget;
    }
}
