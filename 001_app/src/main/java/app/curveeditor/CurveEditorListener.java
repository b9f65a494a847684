package app.curveeditor;

import android.view.View;

/**
 * Told by a CurveEditorView when its graph changes size, when the user has moved its points, and
 * when it is tapped without moving a point.
 */
public interface CurveEditorListener {
    void onSizeChanged(float width, float height);

    void onPointsEdited();

    void onViewClicked(View view);
}
