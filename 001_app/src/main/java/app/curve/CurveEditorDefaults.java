/*
 * Sets up a curve view with a fixed, non-editable look. The constructor stores the curve and view,
 * then at once pushes line thickness, padding, grid spacing and the five shared static colors into
 * the view. The curve is stored but never read by this class.
 */
package app.curve;

import app.curveeditor.CurveEditorView;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Curve.Curve;

public class CurveEditorDefaults {
   public static ColorINT backColor = new ColorINT(0, 0, 0);
   public static ColorINT borderColor = new ColorINT(30, 30, 30);
   public static ColorINT dotColor = new ColorINT("#10b178");
   public static ColorINT gridColor = new ColorINT(20, 20, 20);
   public static ColorINT lineColor = new ColorINT("#10b178");
   public final Curve curve;
   public final CurveEditorView view;

   public CurveEditorDefaults(Curve curve, CurveEditorView view) {
      this.curve = curve;
      this.view = view;
      this.applyDefaults();
   }

   public CurveEditorView getView() {
      return this.view;
   }

   /**
    * Editing is off and touch tolerance and dot thickness are zero, so the view shows only the
    * line over a 25-unit grid with 10 units of padding. Colors are read from the static fields on
    * each call, so later changes to them only affect later calls.
    */
   public final void applyDefaults() {
      this.view.setLineThickness(4);
      this.view.setTouchTolerance(0);
      this.view.setDotThickness(0);
      this.view.setInternalPadding(10);
      this.view.setEditable(false);
      this.view.setGridSpacing(25);
      this.view.setLineColor(lineColor.intColor);
      this.view.setDotColor(dotColor.intColor);
      this.view.setGridColor(gridColor.intColor);
      this.view.setBackColor(backColor.intColor);
      this.view.setBorderColor(borderColor.intColor);
   }
}
