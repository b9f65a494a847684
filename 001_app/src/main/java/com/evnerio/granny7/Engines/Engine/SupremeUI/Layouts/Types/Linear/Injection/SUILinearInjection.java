/*
 * Holds one child's settings for a linear layout: a size, four margins and four paddings, each an
 * integer with a SizeModeMapper.SizeMode unit, plus a float weight. Each setting is marked
 * @Inspectable so the inspector can edit it. The fill and inject methods each write one stored
 * value and its unit into a SizeSpec and return that spec. The inject methods and the margin
 * fillers create a new spec when given null, while fillWidth and fillHeight do not. clone goes
 * through the full constructor and then copies the two percentages, which that constructor does
 * not accept.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Linear.Injection;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;

import ui.SizeModeMapper;
import ui.SizeSpec;

import inspector.Inspectable;

public class SUILinearInjection extends SUILayoutInjection {
    /**
     * Passed to the SUILayoutInjection constructor by both constructors of this class.
     */
    public static final String TYPE_NAME = "SUILinearInjection";

    //Size
    @Inspectable
    public int width = 100;
    @Inspectable
    public SizeModeMapper.SizeMode widthUnitType = SizeModeMapper.SizeMode.DIP;
    @Inspectable
    public int height = 100;
    @Inspectable
    public SizeModeMapper.SizeMode heightUnitType = SizeModeMapper.SizeMode.DIP;
    @Inspectable
    public InspectorEditor sizeEditor = new InspectorEditor();
    /**
     * The percentages start at 1.0f. They are read only through getWidthPercentage and
     * getHeightPercentage and are copied only by clone.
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
    public InspectorEditor marginEditor = new InspectorEditor();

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
     * isValid returns this value directly. With the no-argument constructor it is false.
     */
    @Inspectable
    public boolean applyPaddingSelf = false;
    @Inspectable
    public InspectorEditor paddingEditor = new InspectorEditor();

    //Linear
    @Inspectable
    public float weight = 1f;
    /**
     * Together with weight, this is the only state this class adds beyond the coordinator
     * injection's settings. No fill or inject method reads either field.
     */
    @Inspectable
    public InspectorEditor linearEditor = new InspectorEditor();

    /**
     * Copies each argument into its field, including weight and linearEditor. The editor objects
     * are kept as the caller's references. The percentages are absent from the parameters and keep
     * their 1.0f initializers.
     */
    public SUILinearInjection(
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
            InspectorEditor paddingEditor,
            float weight,
            InspectorEditor linearEditor) {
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

        this.weight = weight;
        this.linearEditor = linearEditor;
    }

    /**
     * Relies on the field initializers, giving 100 DIP width and height, zero DIP margins and
     * paddings, weight 1f and fresh editors.
     */
    public SUILinearInjection() {
        super(TYPE_NAME);
    }

    @Override
    public boolean isValid() {
        return applyPaddingSelf;
    }

    @Override
    public SUILayoutInjection clone() {
        // Argument order must match the full constructor's parameter list exactly. Swapping two
        // int or unit arguments would still compile but would put values in the wrong fields. Each
        // of the four editors is cloned here rather than shared.
        SUILinearInjection rhs = new SUILinearInjection(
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
                weight,
                linearEditor.clone());
        // Needed because the constructor cannot receive the percentages. Omitting these lines
        // would reset the copy to 1.0f.
        rhs.widthPercentage = widthPercentage;
        rhs.heightPercentage = heightPercentage;
        return rhs;
    }

    @Override
    public SizeSpec inject(SizeSpec spec) {
        // When spec is null, a new SizeSpec is made. A non-null spec is changed and returned as
        // the same object.
        if(spec == null) spec = new SizeSpec();
        // Writes the bottom padding with its unit. The three inject methods below write the left,
        // right and top padding.
        spec.withSizeAndMode(bottomPadding, bottomPaddingUnitType);
        return spec;
    }

    @Override
    public Class getTargetClass() {
        // Returns this concrete class.
        return SUILinearInjection.class;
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
     * With a bottom margin of 4 in DIP, fillBottomMargin(null) yields a new spec that received
     * withSizeAndMode(4, DIP). The other margin fillers behave the same way with their own side.
     */
    public SizeSpec fillBottomMargin(SizeSpec spec) {
        if(spec == null) spec = new SizeSpec();
        spec.withSizeAndMode(bottomMargin, bottomMarginUnitType);
        return spec;
    }

    /**
     * Unlike the methods around it, this skips the null check, so callers must pass an existing
     * spec.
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
     * Needs a non-null spec, as fillHeight does. With the defaults it writes 100 in DIP.
     */
    public SizeSpec fillWidth(SizeSpec spec) {
        spec.withSizeAndMode(width, widthUnitType);
        return spec;
    }

    public float getWidthPercentage() {
        return widthPercentage;
    }
}
