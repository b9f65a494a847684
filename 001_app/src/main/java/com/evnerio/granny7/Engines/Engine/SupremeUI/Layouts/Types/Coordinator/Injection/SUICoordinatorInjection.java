/*
 * Holds the size, margin and padding settings for one child of a coordinator layout, each stored
 * as an integer paired with a SizeModeMapper.SizeMode unit and exposed to the inspector through
 * @Inspectable. Callers pass a SizeSpec to a fill or inject method, which writes one stored value
 * and its unit into that spec and returns it. clone rebuilds the instance through the full
 * constructor, then copies the two percentage fields, which that constructor does not take.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Injection;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;

import ui.SizeModeMapper;
import ui.SizeSpec;

import inspector.Inspectable;

public class SUICoordinatorInjection extends SUILayoutInjection {
    /**
     * Both constructors pass this name to the SUILayoutInjection constructor.
     */
    public static final String TYPE_NAME = "SUICoordinatorInjection";

    //Size
    @Inspectable
    public int width = 100;
    /**
     * Every numeric size, margin and padding field has a unit field like this one, defaulting to
     * DIP, and each value is written into a SizeSpec together with its unit.
     */
    @Inspectable
    public SizeModeMapper.SizeMode widthUnitType = SizeModeMapper.SizeMode.DIP;
    @Inspectable
    public int height = 100;
    @Inspectable
    public SizeModeMapper.SizeMode heightUnitType = SizeModeMapper.SizeMode.DIP;
    @Inspectable
    public InspectorEditor sizeEditor = new InspectorEditor();
    /**
     * Both percentages default to 1.0f and are not constructor parameters, so only clone and the
     * two getters carry them.
     */
    @Inspectable
    public float widthPercentage = 1.0f;
    @Inspectable
    public float heightPercentage = 1.0f;

    //Margins
    @Inspectable
    public int leftMargin = 0;
    @Inspectable
    public SizeModeMapper.SizeMode leftMarginUnitType  = SizeModeMapper.SizeMode.DIP;
    @Inspectable
    public int topMargin = 0;
    @Inspectable
    public SizeModeMapper.SizeMode topMarginUnitType = SizeModeMapper.SizeMode.DIP;
    @Inspectable
    public int rightMargin = 0;
    @Inspectable
    public SizeModeMapper.SizeMode rightMarginUnitType = SizeModeMapper.SizeMode.DIP;
    @Inspectable
    public int bottomMargin = 0;
    @Inspectable
    public SizeModeMapper.SizeMode bottomMarginUnitType = SizeModeMapper.SizeMode.DIP;
    @Inspectable
    public InspectorEditor marginEditor = new InspectorEditor();;

    //Paddings
    @Inspectable
    public int leftPadding = 0;
    @Inspectable
    public SizeModeMapper.SizeMode leftPaddingUnitType = SizeModeMapper.SizeMode.DIP;
    @Inspectable
    public int topPadding = 0;
    @Inspectable
    public SizeModeMapper.SizeMode topPaddingUnitType = SizeModeMapper.SizeMode.DIP;
    @Inspectable
    public int rightPadding = 0;
    @Inspectable
    public SizeModeMapper.SizeMode rightPaddingUnitType = SizeModeMapper.SizeMode.DIP;
    @Inspectable
    public int bottomPadding = 0;
    @Inspectable
    public SizeModeMapper.SizeMode bottomPaddingUnitType = SizeModeMapper.SizeMode.DIP;
    /**
     * isValid returns this flag unchanged, so an instance from the no-argument constructor reports
     * false until the flag is set.
     */
    @Inspectable
    public boolean applyPaddingSelf = false;
    @Inspectable
    public InspectorEditor paddingEditor = new InspectorEditor();

    /**
     * Assigns each argument to the field of the same name, replacing the initializer defaults. The
     * editors are stored as given rather than cloned, and widthPercentage and heightPercentage
     * stay at 1.0f.
     */
    public SUICoordinatorInjection(
            int width, SizeModeMapper.SizeMode widthUnitType,
            int height, SizeModeMapper.SizeMode heightUnitType,
            InspectorEditor sizeEditor,
            int leftMargin, SizeModeMapper.SizeMode leftMarginUnitType,
            int topMargin, SizeModeMapper.SizeMode topMarginUnitType,
            int rightMargin, SizeModeMapper.SizeMode rightMarginUnitType,
            int bottomMargin, SizeModeMapper.SizeMode bottomMarginUnitType,
            InspectorEditor marginEditor,
            int leftPadding, SizeModeMapper.SizeMode leftPaddingUnitType,
            int topPadding, SizeModeMapper.SizeMode topPaddingUnitType,
            int rightPadding, SizeModeMapper.SizeMode rightPaddingUnitType,
            int bottomPadding, SizeModeMapper.SizeMode bottomPaddingUnitType,
            boolean applyPaddingSelf,
            InspectorEditor paddingEditor) {
        super(TYPE_NAME);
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
    }

    /**
     * Keeps every initializer value: a 100 by 100 DIP size, zero margins and paddings in DIP, and
     * new editors.
     */
    public SUICoordinatorInjection() {
        super(TYPE_NAME);
    }

    @Override
    public boolean isValid() {
        return applyPaddingSelf;
    }

    @Override
    public SUILayoutInjection clone() {
        // Each editor is passed as clone() rather than as the same reference, so the copy does not
        // use this instance's editor objects.
        SUICoordinatorInjection rhs = new SUICoordinatorInjection(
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
                paddingEditor.clone());
        // Without these two lines the copy would fall back to the 1.0f defaults, because the
        // constructor cannot receive them.
        rhs.widthPercentage = widthPercentage;
        rhs.heightPercentage = heightPercentage;
        return rhs;
    }

    @Override
    public SizeSpec inject(SizeSpec spec) {
        // A null spec is replaced by a new SizeSpec. Otherwise the caller's spec is modified in
        // place and returned, so several calls can fill one spec in turn.
        if(spec == null) spec = new SizeSpec();
        // Writes the bottom padding. injectCoordinates, injectSize and injectPosition write the
        // left, right and top padding in the same way.
        spec.withSizeAndMode(bottomPadding, bottomPaddingUnitType);
        return spec;
    }

    @Override
    public Class getTargetClass() {
        return SUICoordinatorInjection.class;
    }

    @Override
    public SizeSpec injectCoordinates(SizeSpec spec) {
        if(spec == null) spec = new SizeSpec();
        spec.withSizeAndMode(leftPadding, leftPaddingUnitType);
        return spec;
    }

    @Override
    public SizeSpec injectSize(SizeSpec spec) {
        if(spec == null) spec = new SizeSpec();
        spec.withSizeAndMode(rightPadding, rightPaddingUnitType);
        return spec;
    }

    @Override
    public SizeSpec injectPosition(SizeSpec spec) {
        if(spec == null) spec = new SizeSpec();
        spec.withSizeAndMode(topPadding, topPaddingUnitType);
        return spec;
    }

    /**
     * The margin fillers share this pattern. For example, with bottomMargin 8 in DIP,
     * fillBottomMargin(null) returns a new spec given withSizeAndMode(8, DIP).
     */
    public SizeSpec fillBottomMargin(SizeSpec spec) {
        if(spec == null) spec = new SizeSpec();
        spec.withSizeAndMode(bottomMargin, bottomMarginUnitType);
        return spec;
    }

    /**
     * This method has no null check, so spec must be non-null, or the call below throws
     * NullPointerException. With the defaults it writes 100 in DIP.
     */
    public SizeSpec fillHeight(SizeSpec spec) {
        spec.withSizeAndMode(height, heightUnitType);
        return spec;
    }

    public float getHeightPercentage() {
        return heightPercentage;
    }

    public SizeSpec fillLeftMargin(SizeSpec spec) {
        if(spec == null) spec = new SizeSpec();
        spec.withSizeAndMode(leftMargin, leftMarginUnitType);
        return spec;
    }

    public SizeSpec fillRightMargin(SizeSpec spec) {
        if(spec == null) spec = new SizeSpec();
        spec.withSizeAndMode(rightMargin, rightMarginUnitType);
        return spec;
    }

    public SizeSpec fillTopMargin(SizeSpec spec) {
        if(spec == null) spec = new SizeSpec();
        spec.withSizeAndMode(topMargin, topMarginUnitType);
        return spec;
    }

    /**
     * Like fillHeight, this requires a non-null spec.
     */
    public SizeSpec fillWidth(SizeSpec spec) {
        spec.withSizeAndMode(width, widthUnitType);
        return spec;
    }

    public float getWidthPercentage() {
        return widthPercentage;
    }
}
