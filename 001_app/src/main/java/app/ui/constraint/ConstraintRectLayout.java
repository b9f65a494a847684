/*
 * Hosts child layouts inside a ReflectiveChildRectLayout and places each child from an
 * SUIConstraintInjection. layoutInto first inserts the child view through ViewGroup's protected
 * four-argument addViewInLayout, which is found by reflection and cached. It then calls
 * applyLayoutParams, which turns the injection into the child's width and height, its padding, and
 * up to four ConstraintSet connections applied to this layout.
 */
package app.ui.constraint;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.layout3.ViewLayout;
import app.ui.layout.ReflectiveChildRectLayout;

import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects.HorizontalSUIAnchorObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects.VerticalSUIAnchorObject;

import ui.SizeModeMapper;
import ui.SizeSpec;

import java.lang.reflect.Method;

/**
 * Lays out child views inside a ReflectiveChildRectLayout, which is used as a ConstraintLayout
 * throughout, using the sizes, padding and anchors of an SUIConstraintInjection. attach must run
 * first: view stays null until then, and only detach and bindRect check for that.
 */
public class ConstraintRectLayout extends ViewLayout {


    /**
     * Scratch SizeSpec shared by every measure and inject call in applyLayoutParams; each mode or
     * pixel value is read right after the call that fills it, before the next call reuses it.
     */
    public final SizeSpec dimension = new SizeSpec();


    public ReflectiveChildRectLayout view;

    public SUIRect rect;

    /**
     * Holds the reflected addViewInLayout; stays null until the first successful addChildView call
     * stores it.
     */
    public Method addViewMethod = null;

    public ConstraintRectLayout(SUIRect rect) {
        this.rect = rect;
    }

    @Override
    public void layoutInto(ViewLayout layout, SUILayoutInjection suiLayoutInjection, InjectionMode injectionMode) {
        ViewGroup parent = (ViewGroup) getView();
        ViewGroup child = (ViewGroup) layout.getView();
        // The child must be a ViewGroup. It is inserted before its params are set, so it already
        // belongs to this layout when the ConstraintSet is cloned from it.
        addChildView(child);
        applyLayoutParams(child, suiLayoutInjection);
    }


    @Override
    public boolean accepts(SUILayoutInjection injection) {
        return injection instanceof SUIConstraintInjection;
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        view.relayout(x, y, width, height);
    }

    @Override
    public SUIRect getRect() {
        return rect;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void attach(Context context) {
        view = new ReflectiveChildRectLayout(context, rect, this);
    }

    @Override
    public SUILayoutInjection getInjection() {
        return new SUIConstraintInjection();
    }

    @Override
    public void detach() {
        if (view != null) {
            ConstraintSet constraintSet = new ConstraintSet();

            constraintSet.applyTo(view);
        }
    }

    @Override
    public void bindRect(SUIRect rect) {
        if (view != null){
            view.setRect(rect);
        }
    }


    public final void applyLayoutParams(ViewGroup view, SUILayoutInjection injection) {

        if (injection instanceof SUIConstraintInjection) {
            SUIConstraintInjection constraintInjection = (SUIConstraintInjection) injection;
            // Here view is the child parameter, which hides the field; this.view is the hosting
            // layout and supplies the parent size below.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();

            // seteo layout parameters

            constraintInjection.measureWidth(dimension);
            if (dimension.getMode() == SizeModeMapper.SizeMode.MatchParent) {
                // MatchParent uses the parent's inner width times the percentage: width 1000,
                // padding 50 on each side and percentage 0.5 give (1000 - 50 - 50) * 0.5 = 450.
                // Before the parent's first layout pass getWidth is 0, so the result is 0.
                params.width =(int)( (this.view.getWidth() - this.view.getPaddingLeft() - this.view.getPaddingRight()) * constraintInjection.getWidthPercentage());
            } else if (dimension.getMode() == SizeModeMapper.SizeMode.MatchConstraint) {
                params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            } else if (dimension.getMode() == SizeModeMapper.SizeMode.WrapContent) {
                params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            } else {
                params.width = dimension.getPixels();
            }

            constraintInjection.measureHeight(dimension);
            if (dimension.getMode() == SizeModeMapper.SizeMode.MatchParent) {
                params.height =(int)( (this.view.getHeight() - this.view.getPaddingTop() - this.view.getPaddingBottom()) * constraintInjection.getHeightPercentage());
            } else if (dimension.getMode() == SizeModeMapper.SizeMode.MatchConstraint) {
                params.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            } else if (dimension.getMode() == SizeModeMapper.SizeMode.WrapContent) {
                params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            } else {
                params.height = dimension.getPixels();
            }

            // setPadding takes left, top, right and bottom, so injectCoordinates sets the left
            // padding, inject the top, injectSize the right and injectPosition the bottom.
            view.setPadding(constraintInjection.injectCoordinates(dimension).getPixels(),
                    constraintInjection.inject(dimension).getPixels(),
                    constraintInjection.injectSize(dimension).getPixels(),
                    constraintInjection.injectPosition(dimension).getPixels());

            ConstraintSet constraintSet = new ConstraintSet();
            try{
                // Cloning copies the constraints of the children already in this layout, so
                // applyTo keeps them and changes only what connect adds for this child.
                constraintSet.clone((ConstraintLayout) getView());

                connectHorizontal(view.getId(), constraintInjection.leftAnchor, constraintSet, ConstraintSet.LEFT, constraintInjection, constraintInjection.measureLeftMargin(dimension).getPixels());
                connectHorizontal(view.getId(), constraintInjection.rightAnchor, constraintSet, ConstraintSet.RIGHT, constraintInjection, constraintInjection.measureRightMargin(dimension).getPixels());
                // Vertical sides are connected swapped: the top anchor drives the bottom side and vice versa
                connectVertical(view.getId(), constraintInjection.topAnchor, constraintSet, ConstraintSet.BOTTOM, constraintInjection, constraintInjection.measureTopMargin(dimension).getPixels());
                connectVertical(view.getId(), constraintInjection.bottomAnchor, constraintSet, ConstraintSet.TOP, constraintInjection, constraintInjection.measureBottomMargin(dimension).getPixels());
                constraintSet.applyTo((ConstraintLayout) getView());
            }
            catch (Exception exception){
                // Any exception from cloning, connecting or applying is printed and the remaining
                // connections are skipped; the width, height and padding set above are not undone.
                exception.printStackTrace();
            }
        }
    }

    public final void connectHorizontal(int childId, HorizontalSUIAnchorObject anchor, ConstraintSet set, int side, SUIConstraintInjection constraintInjection, int margin) {
        // An anchor without a game object targets this layout itself; otherwise it targets the
        // anchor's instance id. A negative handle, such as View.NO_ID (-1) when this layout has no
        // id, skips the connection.
        int rectHandle = anchor.getGameObject() == null ? getView().getId() : anchor.getInstanceId();

        if (rectHandle >= 0) {
            int rectSide = 0;
            // Only ToLeftOf and ToRightOf connect; any other target returns without adding
            // anything. For example, side LEFT with target ToRightOf and margin 16 puts the
            // child's left edge 16 px to the right of the target's right edge.
            switch (anchor.getConstraintTarget()) {
                case ToLeftOf:
                    rectSide = ConstraintSet.LEFT;
                    break;
                case ToRightOf:
                    rectSide = ConstraintSet.RIGHT;
                    break;
                default:
                    return;
            }

            set.connect(childId, side, rectHandle, rectSide, margin);
        }
    }

    public final void connectVertical(int childId, VerticalSUIAnchorObject anchor, ConstraintSet set, int side, SUIConstraintInjection constraintInjection, int margin) {
        // Uses the same handle rule as connectHorizontal: no game object means this layout's id,
        // and a negative handle skips.
        int rectHandle = anchor.getGameObject() == null ? getView().getId() : anchor.getInstanceId();

        if (rectHandle >= 0) {
            int rectSide = 0;
            // Target sides are swapped in the same way as the child sides
            switch (anchor.getConstraintTarget()) {
                // Together with the swapped child side in applyLayoutParams, a top anchor set
                // ToTopOf joins the child's BOTTOM to the target's BOTTOM, and ToBottomOf joins it
                // to the target's TOP; other targets return without connecting.
                case ToTopOf:
                    rectSide = ConstraintSet.BOTTOM;
                    break;
                case ToBottomOf:
                    rectSide = ConstraintSet.TOP;
                    break;
                default:
                    return;
            }

            set.connect(childId, side, rectHandle, rectSide, margin);
        }
    }


    public void addChildView(View child) {
        // The child is appended at index childCount with MATCH_PARENT CoordinatorLayout params.
        // The final true is addViewInLayout's preventRequestLayout flag, so adding the child does
        // not itself request a layout pass.
        int childCount = view.getChildCount();


        // The cached method is tried first; if that call throws, the trace is printed and the
        // declared methods are searched again.
        if (addViewMethod != null) {
            try {
                addViewMethod.invoke(view, child, childCount, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Method[] methods = ViewGroup.class.getDeclaredMethods();

        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            // Picks the overload by name and a parameter count of four; setAccessible is needed
            // because addViewInLayout is protected in ViewGroup.
            if (method.getName().equals("addViewInLayout") && method.getParameterTypes().length == 4) {
                method.setAccessible(true);
                try {
                    method.invoke(view, child, childCount, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
                    addViewMethod = method;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        // Reached when no four-parameter addViewInLayout was found or calling it threw.
        throw new IllegalArgumentException("The method getChildRect doesnt exist in this layout");

    }
}
