/*
 * Keeps a curve and an editable curve view in step in both directions. The constructor sets the
 * view's look and installs a listener. When the view is resized, the curve's normalized points are
 * multiplied by the graph width and height to give view points. When the user edits points, the
 * view points are divided back by the graph size, clamped to 0..1, written into the curve, and the
 * curve is rebuilt. refresh does the same curve-to-view copy on demand and also updates bounds and
 * asks for a redraw.
 */
package app.curve;

import app.curveeditor.CurveEditorListener;
import app.curveeditor.CurveEditorView;
import math.MathUtil;

import android.graphics.PointF;
import android.view.View;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Curve.Curve;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

public class CurveEditorPresenter {
   public static ColorINT backColor = new ColorINT(0, 0, 0);
   public static ColorINT borderColor = new ColorINT(30, 30, 30);
   public static ColorINT dotColor = new ColorINT("#10b178");
   public static ColorINT gridColor = new ColorINT(20, 20, 20);
   public static ColorINT lineColor = new ColorINT("#10b178");
   public final Curve curve;
   public final CurveEditorView view;

   public CurveEditorPresenter(Curve curve, CurveEditorView view) {
      this.curve = curve;
      this.view = view;
      this.configureView();
   }

   /**
    * Static accessors that the anonymous listener uses to reach this presenter's view and curve.
    */
   public static CurveEditorView viewOf(CurveEditorPresenter presenter) {
      return presenter.view;
   }

   public static Curve curveOf(CurveEditorPresenter presenter) {
      return presenter.curve;
   }

   public CurveEditorView getView() {
      return this.view;
   }

   // copies the curve's normalized points into the view, scaled to its size
   public void refresh() {
      this.view.clearPoints();

      // Example: curve point (0.5, 0.25) on a 400 by 200 graph becomes view point (200, 50).
      for(int i = 0; i < this.curve.getPointCount(); ++i) {
         Vector2 point = this.curve.getPoint(i);
         CurveEditorView editorView = this.view;
         editorView.addPoint(point.x * editorView.getGraphWidth(), point.y * this.view.getGraphHeight());
      }

      // The path is rebuilt once, after all points are added; then bounds are updated and
      // invalidate schedules a redraw so the new points appear.
      this.view.rebuildPath();
      this.view.updateBounds();
      this.view.invalidate();
   }

   public void resetView() {
      this.view.reset();
   }

   public final void configureView() {
      this.view.setLineThickness(5);
      // A 50-unit touch tolerance and 12-unit dots make points visible and pickable, unlike the
      // zero values in the defaults setup.
      this.view.setTouchTolerance(50);
      this.view.setDotThickness(12);
      this.view.setInternalPadding(50);
      this.view.setGridSpacing(100);
      this.view.setLineColor(lineColor.intColor);
      this.view.setDotColor(dotColor.intColor);
      this.view.setGridColor(gridColor.intColor);
      this.view.setBackColor(backColor.intColor);
      this.view.setBorderColor(borderColor.intColor);
      this.view.setListener(new CurveEditorListener() {
         @Override
         public void onSizeChanged(float width, float height) {
            // Same copy as refresh, but only the path is rebuilt: bounds are not updated and no
            // invalidate is issued here.
            CurveEditorPresenter.viewOf(CurveEditorPresenter.this).clearPoints();

            for(int i = 0; i < CurveEditorPresenter.curveOf(CurveEditorPresenter.this).getPointCount(); ++i) {
               Vector2 point = CurveEditorPresenter.curveOf(CurveEditorPresenter.this).getPoint(i);
               CurveEditorView editorView = CurveEditorPresenter.viewOf(CurveEditorPresenter.this);
               editorView.addPoint(point.x * CurveEditorPresenter.viewOf(CurveEditorPresenter.this).getGraphWidth(), point.y * CurveEditorPresenter.viewOf(CurveEditorPresenter.this).getGraphHeight());
            }

            CurveEditorPresenter.viewOf(CurveEditorPresenter.this).rebuildPath();
         }

         // writes the edited view points back into the curve, normalized to 0..1
         @Override
         public void onPointsEdited() {
            // The curve is cleared first, so its points end up exactly the view's points, in view
            // order.
            CurveEditorPresenter.curveOf(CurveEditorPresenter.this).clearPoints();

            for(int i = 0; i < CurveEditorPresenter.viewOf(CurveEditorPresenter.this).getPointCount(); ++i) {
               PointF point = CurveEditorPresenter.viewOf(CurveEditorPresenter.this).getPoint(i);
               // Example: x = 450 on a 400-wide graph gives 1.125, which clamps to 1.0; a point
               // dragged left of the origin clamps to 0.0.
               float x = MathUtil.clamp(0.0F, point.x / CurveEditorPresenter.viewOf(CurveEditorPresenter.this).getGraphWidth(), 1.0F);
               float y = MathUtil.clamp(0.0F, point.y / CurveEditorPresenter.viewOf(CurveEditorPresenter.this).getGraphHeight(), 1.0F);
               CurveEditorPresenter.curveOf(CurveEditorPresenter.this).addPoint(x, y);
            }

            // rebuild runs once, after the whole point set is written, not per point.
            CurveEditorPresenter.curveOf(CurveEditorPresenter.this).rebuild();
         }

         // Clicks on the view are ignored.
         @Override
         public void onViewClicked(View view) {
         }
      });
   }
}
