/*
 * Walks parent links upward from the given node and appends each HierarchyItem's widget
 * nearest-first, so the root's widget ends up last. outWidgets is not cleared first.
 */
package ui;

import hierarchy.HierarchyItem;
import hierarchy.HierarchyNode;

import ui.widgets.PaddedWidget;

import java.util.List;

/**
 * Collects UI elements in hierarchy tree down to the root
 */
public class HierarchyCollector {
    public static void collect(HierarchyNode node, List<PaddedWidget> outWidgets){
        if(node==null)
            return;
        if(node instanceof HierarchyItem){
            HierarchyItem item = (HierarchyItem) node;
            PaddedWidget widget = item.widget;
            outWidgets.add(widget);
            collect(item.parent,outWidgets);
        }else{
            // Guards plain nodes against pointing to themselves as parent, which would otherwise
            // recurse without end.
            if(node.parent == node)
                throw new IllegalArgumentException("Parent pointer can't be == the same hierarchy object");
            collect(node.parent,outWidgets);
        }
    }
}
