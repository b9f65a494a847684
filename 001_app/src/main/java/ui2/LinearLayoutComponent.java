/*
 * Wraps a RectLayout view so it can act as a linear container in the ViewLayout tree. attach must
 * run before any other view work, because it creates the RectLayout that getView, setBounds,
 * addChildView and applyInjection use directly. layoutInto takes the given parent's view, inserts
 * it into this RectLayout at the front or the end depending on prepend, then turns a
 * SUILinearInjection into LinearLayout size, margin, weight and padding values on it. Insertion
 * goes through ViewGroup's addViewInLayout, found once by reflection and then cached.
 */
package ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUILinearLayout;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Linear.Injection.SUILinearInjection;

import app.layout3.ViewLayout;
import app.ui2.RectLayout;
import ui.SizeModeMapper;
import ui.SizeSpec;

import java.lang.reflect.Method;

public class LinearLayoutComponent extends ViewLayout {
    public final SizeSpec sizing = new SizeSpec();
    public boolean prepend;

    /**
     * Cached reflective handle to addViewInLayout; null until the first successful lookup in
     * addChildView.
     */
    public Method addViewMethod = null;

    public RectLayout view;
    public SUIRect rect;

    public LinearLayoutComponent(boolean prepend, SUIRect rect) {

        this.prepend = prepend;
        this.rect = rect;
    }

    @Override
    public void layoutInto(ViewLayout parent, SUILayoutInjection inj, InjectionMode mode) {
        ViewGroup container = (ViewGroup) getView();

        ViewGroup child = (ViewGroup) parent.getView();

        addChildView(child);
        applyInjection(child, inj, mode);
    }

    @Override
    public boolean accepts(SUILayoutInjection injection) {
        return injection instanceof SUILinearInjection;
    }

    /**
     * Requires attach to have run, since view is created only there.
     */
    @Override
    public void setBounds(int left, int top, int width, int height) {
        view.layoutAt(left, top, width, height);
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
    public void attach(Context ctx) {
        this.view = new RectLayout(ctx, rect, this);
    }

    @Override
    public void detach() {}

    /**
     * Passes the rect only to an attached view; the rect field keeps its constructor value, so
     * getRect does not change after this call.
     */
    @Override
    public void bindRect(SUIRect rect) {
        if(this.view != null) {
            view.setRect(rect);
        }
    }

    @Override
    public SUILayoutInjection getInjection() {
        return new SUILinearInjection();
    }


    /**
     * prepend puts the child at index 0, otherwise at getChildCount, the end. Each insertion gets
     * MATCH_PARENT CoordinatorLayout params and true as the last argument, which for
     * addViewInLayout means no layout request is made.
     */
    public void addChildView(View child) {

        int count = view.getChildCount();
        int index = prepend ? 0 : count;

        // A failure with the cached method is only printed; the full lookup below then runs again
        // and may retry the same method.
        if(addViewMethod != null) {
            try {
                addViewMethod.invoke(view, child, index, new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT), true);
                return;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // addViewInLayout is not public, so it is looked up by reflection
        Method[] methods = ViewGroup.class.getDeclaredMethods();
        boolean found = false;
        // Only the four-parameter overload is used, and it is cached once a call on it succeeds. A
        // failed call ends the search with found still false.
        for(int i = 0; i < methods.length;i++) {
            Method method = methods[i];
            if(method.getName().equals("addViewInLayout")) {
                if(method.getParameterTypes().length == 4) {

                    method.setAccessible(true);

                    try {
                        method.invoke(view, child, index, new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT), true);
                        addViewMethod = method;
                        found = true;
                        break;
                    } catch(Exception e) {
                        e.printStackTrace();
                        break;
                    }

                }
            }
        }

        // Reached when no four-parameter overload was found or its call threw.
        if(!found) {
            throw new IllegalArgumentException("The method getChildRect doesnt exist in this layout");
        }
    }


    public final void applyInjection(ViewGroup child, SUILayoutInjection inj, InjectionMode mode) {

        // The child's existing LinearLayout.LayoutParams object is edited in place.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();


        // Injections of other types leave the child unchanged.
        if(inj instanceof SUILinearInjection) {
            SUILinearInjection inject = (SUILinearInjection) inj;


            if(mode == InjectionMode.UseInjectionParameters) {
                // sizing is one shared SizeSpec that each fill call overwrites, so each mode check
                // must come right after its own fill.
                inject.fillWidth(sizing);
                if(sizing.getMode() == SizeModeMapper.SizeMode.MatchParent) {

                    // MatchParent scales the content width by the percentage and truncates: width
                    // 1000, padding 20 and 20, percentage 0.5 gives 960 * 0.5 = 480. Before the
                    // view is laid out getWidth returns 0, so the result is 0.
                    int finalWidth = (int) (((view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) * inject.getWidthPercentage()));

                    params.width = finalWidth;
                }else if(sizing.getMode() == SizeModeMapper.SizeMode.WrapContent) {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }else {

                    params.width = sizing.getPixels();
                }

                inject.fillHeight(sizing);

                if(sizing.getMode() == SizeModeMapper.SizeMode.MatchParent) {

                    int finalHeight = (int) (((view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) * inject.getHeightPercentage()));
                    params.height = finalHeight;
                }else if(sizing.getMode() == SizeModeMapper.SizeMode.WrapContent) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }else {

                    params.height = sizing.getPixels();
                }

                inject.fillLeftMargin(sizing);
                if(sizing.getMode() == SizeModeMapper.SizeMode.MatchParent) {
                    params.leftMargin = ViewGroup.LayoutParams.MATCH_PARENT;
                }else if(sizing.getMode() == SizeModeMapper.SizeMode.WrapContent) {
                    params.leftMargin = ViewGroup.LayoutParams.WRAP_CONTENT;
                }else {

                    params.leftMargin = sizing.getPixels();
                }

                inject.fillTopMargin(sizing);
                if(sizing.getMode() == SizeModeMapper.SizeMode.MatchParent) {
                    params.topMargin = ViewGroup.LayoutParams.MATCH_PARENT;
                }else if(sizing.getMode() == SizeModeMapper.SizeMode.WrapContent) {
                    params.topMargin = ViewGroup.LayoutParams.WRAP_CONTENT;
                }else {
                    params.topMargin = sizing.getPixels();
                }


                params.weight = inject.weight;

                // The four injected values go to setPadding as left, top, right and bottom, in
                // that order.
                child.setPadding(
                        inject.injectCoordinates(sizing).getPixels(),
                        inject.inject(sizing).getPixels(),

                        inject.injectSize(sizing).getPixels(),
                        inject.injectPosition(sizing).getPixels()
                );


            }else {
                // Once the injection is linear, any mode other than UseInjectionParameters is
                // rejected.
                throw new IllegalArgumentException("The type " + mode +" was not registered here!");
            }
        }


    }

    public boolean isPrepend() {
        return prepend;
    }

    /**
     * Does nothing before attach and keeps no copy of the orientation, so an orientation set
     * before attach is not applied later.
     */
    public void setOrientation(SUILinearLayout.Orientation orientation) {
        switch (orientation) {
            case Horizontal:
                if(view != null) {
                    view.setOrientation(RectLayout.HORIZONTAL);
                }
                break;
            case Vertical:
                if(view != null) {
                    view.setOrientation(RectLayout.VERTICAL);
                }
                break;
        }
    }
}
