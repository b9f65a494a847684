/*
 * Contract letting a view compute a child's bounds and expose its rect and layout.
 */
package app.layout3;

import android.graphics.Rect;
import android.view.View;

import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;

public interface LayoutHost
{
    void applyBounds(View sample, Rect dest);
    SUIRect getRect();
    ViewLayout getLayout();
}
