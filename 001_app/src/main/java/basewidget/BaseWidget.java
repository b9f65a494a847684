package basewidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the old custom widgets: a frame that holds the widget's own views.
 */
public class BaseWidget extends FrameLayout {
    public BaseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
