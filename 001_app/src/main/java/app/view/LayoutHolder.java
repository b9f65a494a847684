/*
 * Exposes a ViewLayout plus count, visibility, enabled state, clear and show.
 */
package app.view;

import app.layout3.ViewLayout;

public interface LayoutHolder {
    void clear();
    boolean isVisible();
    int getCount();
    ViewLayout getLayout();
    void show();
    boolean isEnabled();

}
