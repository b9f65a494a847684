/*
 * Widget source addressed by position, with size, emptiness check and refresh.
 */
package app.view;

import ui.widgets.WidgetBase;

public interface ItemProvider {
    WidgetBase getItem(int position);
    boolean isEmpty();
    void refresh();
    int size();
}
