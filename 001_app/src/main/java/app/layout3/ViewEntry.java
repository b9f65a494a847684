/*
 * Pairs an Android view with an arbitrary tag object.
 */
package app.layout3;

import android.view.View;

public class ViewEntry
{
    public View view;
    public Object tag;
}
