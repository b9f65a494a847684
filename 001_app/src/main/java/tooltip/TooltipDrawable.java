/*
 * Draws a tooltip bubble: the superclass draws a themed shape with an arrow edge, and this class
 * draws one line of text centered in the bounds. The factory methods build the drawable and then
 * load styled attributes for text, colors, padding, minimum size and arrow offset. Attaching an
 * anchor view records its screen x position and visible window frame, and a layout listener keeps
 * them current. getHorizontalShift uses these to slide the body back inside the frame, while
 * createArrowEdgeTreatment moves the arrow the opposite way. The arrow edge is rebuilt whenever
 * the bounds change, and draw applies scale, shift and arrow overhang before painting the shape
 * and the text.
 */
package tooltip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.core.graphics.ColorUtils;

import anim.AnimationUtils;
import appearance.ColorStateListLoader;
import appearance.TextAppearance;
import color.MaterialColors;
import internal.TextDrawableHelper;
import internal.ThemeEnforcement;
import res.ResourceIds;
import shape.GameContext;
import shape.OffsetEdge;
import shape.PhysicsBody;
import shape.RenderState;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TooltipDrawable extends PhysicsBody implements TextDrawableHelper.TextDrawableDelegate {

    @StyleRes
    public static final int DEFAULT_STYLE_RES = ResourceIds.StyleIds.tooltip;

    @AttrRes
    public static final int DEFAULT_ATTR_RES = ResourceIds.AttrIds.tooltipStyle;

    @NonNull
    public final Context context;

    /**
     * A reusable buffer, refilled on every getTextCenterOffset call so that drawing does not
     * allocate.
     */
    @Nullable
    public final Paint.FontMetrics fontMetrics;

    @NonNull
    public final TextDrawableHelper textDelegate;

    /**
     * Re-reads the anchor's screen position and window frame on every layout pass of the attached
     * view.
     */
    @NonNull
    public final View.OnLayoutChangeListener layoutChangeListener;

    /**
     * The margin kept between the anchor and the window edge when the shift is computed.
     */
    public int arrowOffset;
    public int arrowSize;

    @Nullable
    public CharSequence text;

    public int horizontalPadding;
    public int minWidth;
    public int minHeight;

    /**
     * Screen x of the anchor view's left edge. The y position is not tracked.
     */
    public int anchorX;

    @NonNull
    public final Rect windowFrame;

    /**
     * Scale and alpha are driven by setScaleFactor. pivotX stays at the horizontal center, while
     * pivotY starts at the vertical center.
     */
    public float scaleX;
    public float scaleY;
    public final float pivotX;
    public float pivotY;
    public float alphaFactor;

    public TooltipDrawable(
            @NonNull Context context,
            AttributeSet attrs,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {

        // The constructor reads no styled attributes. The factory methods call loadAttributes
        // next, which is what sets arrowSize, the colors and the text.
        super(context, attrs, defStyleAttr, defStyleRes);

        this.fontMetrics = new Paint.FontMetrics();
        this.textDelegate = new TextDrawableHelper(this);
        this.layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom) {

                updateAnchorPosition(v);
            }
        };
        this.windowFrame = new Rect();
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        this.pivotX = 0.5F;
        this.pivotY = 0.5F;
        this.alphaFactor = 1.0F;
        this.context = context;

        // Center alignment means the x passed to drawText is the text's midpoint, not its left
        // edge.
        textDelegate.getTextPaint().density = context.getResources().getDisplayMetrics().density;
        textDelegate.getTextPaint().setTextAlign(Paint.Align.CENTER);

    }

    @NonNull
    public static TooltipDrawable createFromAttributes(
            @NonNull Context context, @Nullable AttributeSet attrs) {

        return createWithStyle(context, attrs, DEFAULT_ATTR_RES, DEFAULT_STYLE_RES);

    }

    @NonNull
    public static TooltipDrawable createFromContext(@NonNull Context context) {

        return createWithStyle(context, null, DEFAULT_ATTR_RES, DEFAULT_STYLE_RES);

    }

    /**
     * Order matters here: loadAttributes uses the context field and the text helper, both of which
     * are set in the constructor.
     */
    @NonNull
    public static TooltipDrawable createWithStyle(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {

        TooltipDrawable drawable = new TooltipDrawable(context, attrs, defStyleAttr, defStyleRes);
        drawable.loadAttributes(attrs, defStyleAttr, defStyleRes);

        return drawable;

    }

    /**
     * Returns a negative shift when the anchor side overflows the window's right edge, and a
     * positive one when it overflows the left edge. For example, frame right 1000, bounds right
     * 900, anchorX 150 and arrowOffset 0 give 1000 - 900 - 150 - 0 = -50, so the bubble moves 50
     * px left. In every other case the shift is 0.
     */
    public final float getHorizontalShift() {

        int shift = 0;

        if (windowFrame.right - getBounds().right - anchorX - arrowOffset < 0) {
            shift = windowFrame.right - getBounds().right - anchorX - arrowOffset;
        } else if (windowFrame.left - getBounds().left - anchorX + arrowOffset > 0) {
            shift = windowFrame.left - getBounds().left - anchorX + arrowOffset;
        }

        return shift;

    }

    public final float getTextCenterOffset() {

        // Distance from the baseline to the middle of the font's ascent and descent, used to
        // center the text vertically.

        textDelegate.getTextPaint().getFontMetrics(fontMetrics);
        // Ascent is negative and descent is positive. With ascent -20 and descent 6 this returns
        // -7, so getTextCenterY puts the baseline 7 px below the center.
        return (fontMetrics.descent + fontMetrics.ascent) / 2f;

    }

    public final float getTextCenterY(@NonNull Rect bounds) {
        return bounds.centerY() - getTextCenterOffset();
    }

    public final RenderState createArrowEdgeTreatment() {

        // The arrow moves opposite to the body's shift, so the arrow stays over the anchor while
        // the bubble slides.
        float edgeOffset = -getHorizontalShift();

        // Clamp the offset so the arrow stays within the tooltip's width.
        double hypotenuse = arrowSize * Math.sqrt(2);
        // With arrowSize 10 the hypotenuse is about 14.14; with a width of 100 the limit is about
        // 42.93, so a shift of -50 gives an edge offset clamped from 50 to 42.93.
        float edgeOffsetLimit = (float) (getBounds().width() - hypotenuse) / 2f;
        edgeOffset = Math.min(Math.max(edgeOffset, -edgeOffsetLimit), edgeOffsetLimit);

        return new OffsetEdge(new GameContext(arrowSize), edgeOffset);

    }

    /**
     * Counterpart to attachToAnchor. A null view is ignored.
     */
    public void detachAnchor(@Nullable View view) {
        if (view == null) {
            return;
        }

        view.removeOnLayoutChangeListener(layoutChangeListener);

    }

    /**
     * Draws nothing while the text is null. The paint's state, colors and alpha are refreshed only
     * when a text appearance is set.
     */
    public final void drawText(@NonNull Canvas canvas) {

        if (text == null) {
            return;
        }

        Rect bounds = getBounds();
        int centerY = (int) getTextCenterY(bounds);

        if (textDelegate.getTextAppearance() != null) {
            textDelegate.getTextPaint().drawableState = getState();
            textDelegate.updateTextPaintDrawState(context);
            // alphaFactor scales the paint's 0–255 alpha, so a factor of 0.5 gives 127.
            textDelegate.getTextPaint().setAlpha((int) (255 * alphaFactor));
        }

        canvas.drawText(text, 0, text.length(), bounds.centerX(), centerY, textDelegate.getTextPaint());

    }

    public int getArrowOffset() {
        return arrowOffset;
    }

    @Override
    public void onMetricsChanged() {
        invalidateSelf();
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    @Nullable
    public CharSequence getText() {
        return text;
    }

    @Nullable
    public TextAppearance getTextAppearance() {
        return textDelegate.getTextAppearance();
    }

    /**
     * save and restore keep the scale and translation from leaking into anything else drawn on
     * this canvas. The shape and the text are both drawn under the same transform.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {

        canvas.save();

        // Shift the drawing horizontally toward the anchor and vertically by the arrow's
        // overhang.

        float translationX = getHorizontalShift();
        double hypotenuse = arrowSize * Math.sqrt(2);
        // The bubble is raised by the arrow's diagonal minus its side. With arrowSize 10 that is
        // -(14.14 - 10), about -4.14 px.
        float translationY = (float) -(hypotenuse - arrowSize);

        canvas.scale(
                scaleX,
                scaleY,
                getBounds().left + getBounds().width() * pivotX,
                getBounds().top + getBounds().height() * pivotY);
        canvas.translate(translationX, translationY);

        super.draw(canvas);

        drawText(canvas);

        canvas.restore();

    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    /**
     * Null text counts as zero width, which leaves getIntrinsicWidth at twice the padding or
     * minWidth.
     */
    public final float getTextWidth() {

        return (text == null) ? 0 : textDelegate.getTextWidth(text.toString());

    }

    /**
     * arrowSize must be read before the arrow edge is built, because createArrowEdgeTreatment uses
     * it. The TypedArray is recycled at the end and must not be read after that.
     */
    public final void loadAttributes(
            @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {

        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context, attrs, ResourceIds.RadioAttrIds.tooltip, defStyleAttr, defStyleRes);

        Resources resources = context.getResources();

        // This comes from a dimension resource, not a styled attribute, so a style cannot change
        // the arrow size.
        arrowSize = resources.getDimensionPixelSize(ResourceIds.DimenIds.tooltipArrowSize);
        // The bounds may still be empty at this point, which gives a negative clamp limit. The
        // edge is rebuilt in onBoundsChange once real bounds arrive.
        setShapeAppearanceModel(
                getShapeAppearanceModel().toBuilder().setArrowEdge(createArrowEdgeTreatment()).build());

        setText(a.getText(ResourceIds.RadioAttrIds.tooltipText));

        TextAppearance textAppearance =
                ColorStateListLoader.getTextAppearance(context, a, ResourceIds.RadioAttrIds.tooltipTextAppearance);

        // The explicit text color replaces the appearance's color only when both an appearance and
        // the color attribute are present.
        if (textAppearance != null && a.hasValue(ResourceIds.RadioAttrIds.tooltipTextColor)) {
            textAppearance.setTextColor(
                    ColorStateListLoader.getColorStateList(context, a, ResourceIds.RadioAttrIds.tooltipTextColor));
        }

        setTextAppearance(textAppearance);

        int defaultFillColor =
                MaterialColors.getColor(context, ResourceIds.AttrIds.defaultFillColor, TooltipDrawable.class.getCanonicalName());
        int fillColor =
                MaterialColors.getColor(
                        context,
                        android.R.attr.colorBackground,
                        TooltipDrawable.class.getCanonicalName());
        // The background color at alpha 229 of 255 (about 90%) is layered with the default fill
        // color at alpha 153 (about 60%). The tooltipBackgroundTint attribute overrides this
        // result when it is set.
        int compatAlphaFillColor = ColorUtils.setAlphaComponent(fillColor, 229);
        int compatAlphaDefaultFillColor = ColorUtils.setAlphaComponent(defaultFillColor, 153);
        int defaultColor = MaterialColors.layer(compatAlphaFillColor, compatAlphaDefaultFillColor);

        setFillColor(
                ColorStateList.valueOf(
                        a.getColor(
                                ResourceIds.RadioAttrIds.tooltipBackgroundTint, defaultColor)));

        int strokeColor =
                MaterialColors.getColor(
                        context, ResourceIds.AttrIds.strokeColor, TooltipDrawable.class.getCanonicalName());

        FillStroke(ColorStateList.valueOf(strokeColor));

        // Padding, minimum sizes and arrow offset are 0 when the style leaves them out.
        horizontalPadding =
                a.getDimensionPixelSize(ResourceIds.RadioAttrIds.tooltipPadding, 0);
        minWidth = a.getDimensionPixelSize(ResourceIds.RadioAttrIds.tooltipMinWidth, 0);
        minHeight = a.getDimensionPixelSize(ResourceIds.RadioAttrIds.tooltipMinHeight, 0);

        arrowOffset = a.getDimensionPixelSize(ResourceIds.RadioAttrIds.tooltipArrowOffset, 0);

        a.recycle();

    }

    @Override
    public int getIntrinsicHeight() {
        // The text size stands in for the text's height. A 14 px text size with a minHeight of 32
        // gives 32.
        return (int) Math.max(textDelegate.getTextPaint().getTextSize(), minHeight);
    }

    @Override
    public int getIntrinsicWidth() {
        // Padding counts on both sides. With padding 16 and a text width of 60.5 the result is
        // 92.5, truncated to 92, unless minWidth is larger.
        return (int) Math.max(2 * horizontalPadding + getTextWidth(), minWidth);
    }

    /**
     * These setters only invalidate the drawable; they do not rebuild the arrow edge.
     */
    public void setArrowOffset(@Px int offset) {
        this.arrowOffset = offset;
        invalidateSelf();
    }

    public void setMinHeight(@Px int minHeight) {
        this.minHeight = minHeight;
        invalidateSelf();
    }

    public void setMinWidth(@Px int minWidth) {
        this.minWidth = minWidth;
        invalidateSelf();
    }

    /**
     * Only the x position is used. The visible display frame is written into windowFrame in place.
     */
    public final void updateAnchorPosition(@NonNull View view) {

        int[] locationOnScreen = new int[2];
        view.getLocationOnScreen(locationOnScreen);
        anchorX = locationOnScreen[0];
        view.getWindowVisibleDisplayFrame(windowFrame);

    }

    /**
     * Reads the position at once so the first draw has it, then keeps it current through the
     * layout listener.
     */
    public void attachToAnchor(@Nullable View view) {

        if (view == null) {
            return;
        }

        updateAnchorPosition(view);
        view.addOnLayoutChangeListener(layoutChangeListener);

    }

    /**
     * pivotY is moved to 1.2 here and never reset, so all later scaling pivots below the bottom
     * edge. The alpha follows the ratio through AnimationUtils.lerp.
     */
    public void setScaleFactor(@FloatRange(from = 0, to = 1) float ratio) {

        pivotY = 1.2f;
        scaleX = ratio;
        scaleY = ratio;
        alphaFactor = AnimationUtils.lerp(0, 1, 0.19f, 1, ratio);
        invalidateSelf();

    }

    /**
     * TextUtils.equals handles nulls, so setting equal text does nothing. A change marks the
     * cached text width dirty so it is measured again.
     */
    public void setText(@Nullable CharSequence text) {
        if (!TextUtils.equals(this.text, text)) {
            this.text = text;
            textDelegate.setTextWidthDirty(true);
            invalidateSelf();
        }
    }

    public void setTextAppearance(@Nullable TextAppearance textAppearance) {
        textDelegate.setTextAppearance(textAppearance, context);
    }

    public void setTextAppearanceResource(@StyleRes int id) {
        setTextAppearance(new TextAppearance(context, id));
    }

    /**
     * The arrow's clamp depends on the width and the shift, so every bounds change rebuilds the
     * shape's arrow edge.
     */
    @Override
    public void onBoundsChange(Rect bounds) {

        super.onBoundsChange(bounds);

        setShapeAppearanceModel(
                getShapeAppearanceModel().toBuilder().setArrowEdge(createArrowEdgeTreatment()).build());

    }

    @Override
    public boolean onStateChange(int[] state) {
        return super.onStateChange(state);
    }

    public void setHorizontalPadding(@Px int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        invalidateSelf();
    }

    /**
     * Resolves the string with the drawable's own context and then follows setText's equality
     * check.
     */
    public void setTextResource(@StringRes int id) {
        setText(context.getResources().getString(id));
    }

}
