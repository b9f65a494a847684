/*
 * Holds the editable settings for one constraint layout entry: a size, four margins and four
 * paddings, each with its own unit mode, plus four anchors and width and height percentages. The
 * layout side reads these values through the measure and inject methods. Each of those methods
 * writes one stored value and its unit into a SizeSpec and returns that SizeSpec. Static helpers
 * convert anchor targets to and from the runtime API enums. clone builds a new instance from
 * clones of every editor and anchor, and reset re-resolves the anchors' game objects after the
 * base reset.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection;

import JAVARuntime.SHorizontalConstraintTarget;
import JAVARuntime.SVerticalConstraintTarget;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects.HorizontalSUIAnchorObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects.VerticalSUIAnchorObject;

import inspector.Inspectable;
import static ui.SizeModeMapper.SizeMode.DIP;
import ui.SizeSpec;

public class SUIConstraintInjection extends SUILayoutInjection {
    /**
     * Vertical side that a top or bottom anchor targets; Unfixed is the value a new
     * VerticalSUIAnchorObject starts with.
     */
    public enum VerticalAnchorTarget{
        Unfixed,
        ToTopOf,
        ToBottomOf;

        /**
         * Builds a new array on every call, in declaration order, so a caller can change it
         * without affecting later callers.
         */
        public static VerticalAnchorTarget[] allValues(){
            return new VerticalAnchorTarget[]{Unfixed, ToTopOf, ToBottomOf};
        }
    }
    /**
     * Horizontal side that a left or right anchor targets; Unfixed is the value a new
     * HorizontalSUIAnchorObject starts with.
     */
    public enum HorizontalAnchorTarget{
        Unfixed,
        ToLeftOf,
        ToRightOf;

        /**
         * Like the vertical version, this returns a fresh array in declaration order on every
         * call.
         */
        public static HorizontalAnchorTarget[] allValues(){
            return new HorizontalAnchorTarget[]{Unfixed, ToLeftOf, ToRightOf};
        }
    }
    public static final String NAME = "SUIConstraintInjection";

    /**
     * Size defaults to 100 by 100 DIP; measureWidth and measureHeight write each value together
     * with its paired unit field.
     */
    @Inspectable
    public int width = 100;
    @Inspectable
    public ui.SizeModeMapper.SizeMode widthUnitType = DIP;
    @Inspectable
    public int height = 100;
    @Inspectable
    public ui.SizeModeMapper.SizeMode heightUnitType = DIP;
    @Inspectable
    public InspectorEditor sizeEditor = new InspectorEditor();

    /**
     * Margins start at zero DIP, and each measure*Margin method reads one side together with its
     * own unit.
     */
    @Inspectable
    public int leftMargin = 0;
    @Inspectable
    public ui.SizeModeMapper.SizeMode leftMarginUnitType = DIP;
    @Inspectable
    public int topMargin = 0;
    @Inspectable
    public ui.SizeModeMapper.SizeMode topMarginUnitType = DIP;
    @Inspectable
    public int rightMargin = 0;
    @Inspectable
    public ui.SizeModeMapper.SizeMode rightMarginUnitType = DIP;
    @Inspectable
    public int bottomMargin = 0;
    @Inspectable
    public ui.SizeModeMapper.SizeMode bottomMarginUnitType = DIP;
    @Inspectable
    public InspectorEditor marginEditor = new InspectorEditor();

    /**
     * Paddings start at zero; injectCoordinates reads the left padding, injectPosition the top,
     * injectSize the right and inject the bottom.
     */
    @Inspectable
    public int leftPadding = 0;
    @Inspectable
    public ui.SizeModeMapper.SizeMode leftPaddingUnitType = DIP;
    @Inspectable
    public int topPadding = 0;
    @Inspectable
    public ui.SizeModeMapper.SizeMode topPaddingUnitType = DIP;
    @Inspectable
    public int rightPadding = 0;
    @Inspectable
    public ui.SizeModeMapper.SizeMode rightPaddingUnitType = DIP;
    @Inspectable
    public int bottomPadding = 0;
    @Inspectable
    public ui.SizeModeMapper.SizeMode bottomPaddingUnitType = DIP;
    /**
     * isValid returns this flag directly, so with the default false the injection reports itself
     * as not valid.
     */
    @Inspectable
    public boolean applyPaddingSelf = false;
    @Inspectable
    public InspectorEditor paddingEditor = new InspectorEditor();

    /**
     * Each anchor starts as Unfixed through its no-argument constructor; reset resolves all four
     * anchors and clone copies all four.
     */
    @Inspectable
    public HorizontalSUIAnchorObject leftAnchor = new HorizontalSUIAnchorObject();
    @Inspectable
    public VerticalSUIAnchorObject topAnchor = new VerticalSUIAnchorObject();
    @Inspectable
    public HorizontalSUIAnchorObject rightAnchor = new HorizontalSUIAnchorObject();
    @Inspectable
    public VerticalSUIAnchorObject bottomAnchor = new VerticalSUIAnchorObject();
    @Inspectable
    public InspectorEditor anchorEditor = new InspectorEditor();

    /**
     * Both percentages default to 1 and are not parameters of the long constructor, so clone
     * copies them separately.
     */
    @Inspectable
    public float widthPercentage = 1, heightPercentage = 1;

    // Conversions to and from the runtime API's targets match by constant name
    public static HorizontalAnchorTarget fromHorizontalConstraintTarget(SHorizontalConstraintTarget constraint){
        // Enum.valueOf throws IllegalArgumentException when no constant matches the name from
        // toString, so each target name needs a same-named counterpart in the other enum, e.g.
        // ToLeftOf to ToLeftOf; a null argument fails at toString.
        return HorizontalAnchorTarget.valueOf(constraint.toString());
    }
    public static VerticalAnchorTarget fromVerticalConstraintTarget(SVerticalConstraintTarget constraint){
        return VerticalAnchorTarget.valueOf(constraint.toString());
    }
    public static SHorizontalConstraintTarget toHorizontalConstraintTarget(HorizontalAnchorTarget constraint){
        return SHorizontalConstraintTarget.valueOf(constraint.toString());
    }
    public static SVerticalConstraintTarget toVerticalConstraintTarget(VerticalAnchorTarget constraint){
        return SVerticalConstraintTarget.valueOf(constraint.toString());
    }

    /**
     * Stores every argument by reference, including the editors and anchors, so the caller's
     * objects become the ones this instance uses; both percentages stay at 1.
     */
    public SUIConstraintInjection(int width, ui.SizeModeMapper.SizeMode widthUnitType,
                                  int height, ui.SizeModeMapper.SizeMode heightUnitType,
                                  InspectorEditor sizeEditor,
                                  int leftMargin, ui.SizeModeMapper.SizeMode leftMarginUnitType,
                                  int topMargin, ui.SizeModeMapper.SizeMode topMarginUnitType,
                                  int rightMargin, ui.SizeModeMapper.SizeMode rightMarginUnitType,
                                  int bottomMargin, ui.SizeModeMapper.SizeMode bottomMarginUnitType,
                                  InspectorEditor marginEditor,
                                  int leftPadding, ui.SizeModeMapper.SizeMode leftPaddingUnitType,
                                  int topPadding, ui.SizeModeMapper.SizeMode topPaddingUnitType,
                                  int rightPadding, ui.SizeModeMapper.SizeMode rightPaddingUnitType,
                                  int bottomPadding, ui.SizeModeMapper.SizeMode bottomPaddingUnitType,
                                  boolean applyPaddingSelf,
                                  InspectorEditor paddingEditor,
                                  HorizontalSUIAnchorObject leftAnchor, VerticalSUIAnchorObject topAnchor,
                                  HorizontalSUIAnchorObject rightAnchor, VerticalSUIAnchorObject bottomAnchor,
                                  InspectorEditor anchorEditor) {
        super(NAME);
        this.width = width;
        this.widthUnitType = widthUnitType;
        this.height = height;
        this.heightUnitType = heightUnitType;
        this.sizeEditor = sizeEditor;
        this.leftMargin = leftMargin;
        this.leftMarginUnitType = leftMarginUnitType;
        this.topMargin = topMargin;
        this.topMarginUnitType = topMarginUnitType;
        this.rightMargin = rightMargin;
        this.rightMarginUnitType = rightMarginUnitType;
        this.bottomMargin = bottomMargin;
        this.bottomMarginUnitType = bottomMarginUnitType;
        this.marginEditor = marginEditor;
        this.leftPadding = leftPadding;
        this.leftPaddingUnitType = leftPaddingUnitType;
        this.topPadding = topPadding;
        this.topPaddingUnitType = topPaddingUnitType;
        this.rightPadding = rightPadding;
        this.rightPaddingUnitType = rightPaddingUnitType;
        this.bottomPadding = bottomPadding;
        this.bottomPaddingUnitType = bottomPaddingUnitType;
        this.applyPaddingSelf = applyPaddingSelf;
        this.paddingEditor = paddingEditor;
        this.leftAnchor = leftAnchor;
        this.topAnchor = topAnchor;
        this.rightAnchor = rightAnchor;
        this.bottomAnchor = bottomAnchor;
        this.anchorEditor = anchorEditor;
    }
    /**
     * Keeps every field default: 100 by 100 DIP size, zero margins and paddings, Unfixed anchors,
     * and both percentages at 1.
     */
    public SUIConstraintInjection(){
        super(NAME);
    }

    @Override
    public boolean isValid() {
        return applyPaddingSelf;
    }

    @Override
    public SUILayoutInjection clone() {
        // Numbers and unit enums are passed as they are, while each editor and anchor is replaced
        // by its own clone before being handed to the new instance.
        SUIConstraintInjection injection = new SUIConstraintInjection(
                width, widthUnitType,
                height, heightUnitType,
                sizeEditor.clone(),
                leftMargin, leftMarginUnitType,
                topMargin, topMarginUnitType,
                rightMargin, rightMarginUnitType,
                bottomMargin, bottomMarginUnitType,
                marginEditor.clone(),
                leftPadding, leftPaddingUnitType,
                topPadding, topPaddingUnitType,
                rightPadding, rightPaddingUnitType,
                bottomPadding, bottomPaddingUnitType,
                applyPaddingSelf,
                paddingEditor.clone(),
                leftAnchor.clone(), topAnchor.clone(), rightAnchor.clone(), bottomAnchor.clone(),
                anchorEditor.clone()
        );
        // The constructor does not take the percentages, so without these two lines the copy would
        // fall back to 1.
        injection.widthPercentage = widthPercentage;
        injection.heightPercentage = heightPercentage;
        return injection;
    }

    @Override
    public SizeSpec inject(SizeSpec measureSpec) {
        // A null input gets a new SizeSpec, so a caller may pass null and use only the return
        // value.
        if(measureSpec == null)
            measureSpec = new SizeSpec();

        // Writes the bottom padding and its unit into the given or new spec.
        measureSpec.withSizeAndMode(bottomPadding, bottomPaddingUnitType);

        return measureSpec;
    }

    @Override
    public Class getTargetClass() {
        // Returns this class itself rather than a class derived from the field values.
        return SUIConstraintInjection.class;
    }

    @Override
    public SizeSpec injectCoordinates(SizeSpec measureSpec){
        if(measureSpec == null)
            measureSpec = new SizeSpec();

        // Writes the left padding and its unit.
        measureSpec.withSizeAndMode(leftPadding, leftPaddingUnitType);

        return measureSpec;
    }
    @Override
    public SizeSpec injectSize(SizeSpec measureSpec){
        if(measureSpec == null)
            measureSpec = new SizeSpec();

        // Writes the right padding and its unit.
        measureSpec.withSizeAndMode(rightPadding, rightPaddingUnitType);

        return measureSpec;
    }
    @Override
    public SizeSpec injectPosition(SizeSpec measureSpec){
        if(measureSpec == null)
            measureSpec = new SizeSpec();

        // Writes the top padding and its unit.
        measureSpec.withSizeAndMode(topPadding, topPaddingUnitType);

        return measureSpec;
    }

    @Override
    public void reset() {
        // The base state is reset first, then each anchor resolves its game object from what
        // SavedObject holds.
        super.reset();

        leftAnchor.resolveGameObject();
        topAnchor.resolveGameObject();
        rightAnchor.resolveGameObject();
        bottomAnchor.resolveGameObject();
    }

    public SizeSpec measureBottomMargin(SizeSpec measureSpec){
        // Like the other margin methods, this accepts null and creates the spec on demand.
        if(measureSpec == null)
            measureSpec = new SizeSpec();

        measureSpec.withSizeAndMode(bottomMargin, bottomMarginUnitType);

        return measureSpec;
    }
    /**
     * There is no null check here, unlike in the margin methods, so a null measureSpec throws
     * NullPointerException.
     */
    public SizeSpec measureHeight(SizeSpec measureSpec){
        measureSpec.withSizeAndMode(height, heightUnitType);

        return measureSpec;
    }
    /**
     * Returns the raw field, which is 1 unless it has been set.
     */
    public float getHeightPercentage(){
        return heightPercentage;
    }
    public SizeSpec measureLeftMargin(SizeSpec measureSpec){
        if(measureSpec == null)
            measureSpec = new SizeSpec();

        measureSpec.withSizeAndMode(leftMargin, leftMarginUnitType);

        return measureSpec;
    }
    public SizeSpec measureRightMargin(SizeSpec measureSpec){
        if(measureSpec == null)
            measureSpec = new SizeSpec();

        measureSpec.withSizeAndMode(rightMargin, rightMarginUnitType);

        return measureSpec;
    }
    public SizeSpec measureTopMargin(SizeSpec measureSpec){
        if(measureSpec == null)
            measureSpec = new SizeSpec();

        measureSpec.withSizeAndMode(topMargin, topMarginUnitType);

        return measureSpec;
    }
    /**
     * Like measureHeight, this requires a non-null measureSpec, because the argument is
     * dereferenced directly.
     */
    public SizeSpec measureWidth(SizeSpec measureSpec){
        measureSpec.withSizeAndMode(width, widthUnitType);

        return measureSpec;
    }
    public float getWidthPercentage(){
        return widthPercentage;
    }
}
