/*
 * A deprecated widget that only forwards its constructors to BaseWidget, passing null attributes
 * when it is created from code without XML attributes.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import basewidget.BaseWidget;

@Deprecated
public class LegacyWidget extends BaseWidget {
    public LegacyWidget(@NonNull Context context) {
        this(context, null);
    }

    public LegacyWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
