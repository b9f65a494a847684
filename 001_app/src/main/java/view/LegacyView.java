/*
 * A deprecated view that adds nothing to BaseView; its one-argument constructor passes null
 * attributes.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;

import baseview.BaseView;

@Deprecated
public class LegacyView extends BaseView {
    public LegacyView(Context context) {
        this(context, null);
    }

    public LegacyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
