/*
 * A radio button that can tint its button with colors taken from the current theme. The
 * constructor reads styled attributes from the view's own context, applies an explicit tint if one
 * is given, and records whether theme colors should be used. When the button is attached to a
 * window with that flag on and no tint already set, a four-state tint list is built, cached and
 * applied. Turning the flag off clears the tint.
 */
package app.radio;

import a1.c_2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import l0.g_2;

import t0.t_2;

public class MaterialRadioButton extends AppCompatRadioButton {
   public static final int defStyleRes = y.a_2.n_2.ch;
   // enabled/checked, enabled/unchecked, disabled/checked, disabled/unchecked
   public static final int[][] colorStates = new int[][]{{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
   @Nullable
   public ColorStateList materialTintList;
   public boolean useMaterialThemeColors;

   public MaterialRadioButton(@NonNull Context context) {
      this(context, null);
   }

   public MaterialRadioButton(@NonNull Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, y.a_2.c_2.gd);
   }

   public MaterialRadioButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(k1.a_2.c(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
      // use the themed context the view was created with
      context = this.getContext();
      // The TypedArray has to be recycled after reading, which happens only after the last
      // attribute is taken.
      TypedArray attributes = t_2.j(context, attrs, y.a_2.o_2.am, defStyleAttr, defStyleRes);
      int tintIndex = y.a_2.o_2.bm;
      if (attributes.hasValue(tintIndex)) {
         CompoundButtonCompat.setButtonTintList(this, c_2.a(context, attributes, tintIndex));
      }

      // Defaults to false when the attribute is absent.
      this.useMaterialThemeColors = attributes.getBoolean(y.a_2.o_2.cm, false);
      attributes.recycle();
   }

   private ColorStateList getMaterialThemeColorsTintList() {
      if (this.materialTintList == null) {
         int activatedColor = g_2.d(this, y.a_2.c_2.J2);
         int onSurfaceColor = g_2.d(this, y.a_2.c_2.X2);
         int surfaceColor = g_2.d(this, y.a_2.c_2.m3);
         int[][] states = colorStates;
         int[] colors = new int[states.length];
         // Entries line up one-to-one with colorStates: enabled and checked uses weight 1.0,
         // enabled and unchecked 0.54, and both disabled states 0.38, each combined with the
         // surface color.
         colors[0] = g_2.m(surfaceColor, activatedColor, 1.0F);
         colors[1] = g_2.m(surfaceColor, onSurfaceColor, 0.54F);
         colors[2] = g_2.m(surfaceColor, onSurfaceColor, 0.38F);
         colors[3] = g_2.m(surfaceColor, onSurfaceColor, 0.38F);
         this.materialTintList = new ColorStateList(states, colors);
      }

      return this.materialTintList;
   }

   public boolean isUseMaterialThemeColors() {
      return this.useMaterialThemeColors;
   }

   @Override
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      if (this.useMaterialThemeColors) {
         // An explicit tint set earlier takes precedence: theme colors are applied only when no
         // button tint list is present yet.
         if (CompoundButtonCompat.getButtonTintList(this) == null) {
            this.setUseMaterialThemeColors(true);
         }
      }

   }

   /**
    * Passing false sets the tint list to null, which removes any tint, including one that came
    * from attributes.
    */
   public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
      this.useMaterialThemeColors = useMaterialThemeColors;
      ColorStateList tintList;
      if (useMaterialThemeColors) {
         tintList = this.getMaterialThemeColorsTintList();
      } else {
         tintList = null;
      }

      CompoundButtonCompat.setButtonTintList(this, tintList);
   }
}
