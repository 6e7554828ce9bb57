package com.Jalvotec.Playersuper;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.Jalvotec.Playersuper.MorphIconDrawable.VisibilityListener;

/**
 * The BalloonMarker is a presentation of value in the shape of a balloon.
 */
public class BalloonMarker extends ViewGroup implements VisibilityListener {

    /**
     * Field initializers run only after the ViewGroup constructor returns, so this is still null
     * during that constructor, which is why setPadding checks for null. init then replaces this
     * instance.
     */
    MorphIconDrawable background = new MorphIconDrawable(ColorStateList.valueOf(0x00000000), 0);

    private int markerSize;
    private int separation;

    private TextView textView;

    public BalloonMarker(Context context) {
        this(context, null);
    }

    public BalloonMarker(Context context, AttributeSet attrs) {
        this(context, attrs, ResourceIds.Attr.gBalloonMarkerStyle);
    }

    public BalloonMarker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Starts with the text "0", which is shown as "-0".
        init(context, attrs, defStyle, ResourceIds.Style.Genius_Widget_BalloonMarker, "0");
    }

    @Override
    public void onHidden() {
        // Forwarded only when the parent implements VisibilityListener; otherwise the event is
        // dropped.
        if(getParent() instanceof VisibilityListener) {
            ((VisibilityListener)getParent()).onHidden();
        }
    }

    /**
     * Set the pressed state color and normal state color of BalloonMarker
     *
     * @param pressedColor the color in pressed state
     * @param normalColor the color in normal state
     */
    public void setColors(int pressedColor, int normalColor) {
        background.setColors(pressedColor, normalColor);
    }

    /**
     * Initializes the BalloonMarker's properties with the input arguments or default values.
     *
     * @param context The context
     * @param attrs The attributes to set properties
     * @param defStyle The style to be used when some attributes are not defined
     * @param defStyleRes <code>RESOURCE_ID</code> of the default style used for the attributes
     * @param text The initial text of the marker
     */
    public void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes, String text) {
        Resources res = getResources();

        final float density = res.getDisplayMetrics().density;

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setMaxLines(1);
        textView.setSingleLine(true);

        // lay out the value text in the locale's text direction
        ViewHelper.setTextDirection(textView, View.TEXT_DIRECTION_LOCALE);

        // initially the value textView must be invisible and it will be shown when the initial animation ends
        textView.setVisibility(INVISIBLE);

        // Always 0 here. Only the separation attribute or setSeparation gives a non-zero value.
        separation = (int) (0f * density);

        // The callback lets the drawable invalidate and schedule its animation frames through this
        // view, and verifyDrawable accepts it.
        background = new MorphIconDrawable(ColorStateList.valueOf(0x00000000), 0);
        background.setCallback(this);
        background.setListener(this);
        // Padding set after this point reaches the drawable through setPadding.
        background.setBottomPadding(getPaddingBottom());

        ViewHelper.setOutlineShape(this, background);

        if(attrs != null) {
            // Values come from attrs first, then defStyle, then defStyleRes.
            final TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.BalloonMarker, defStyle, defStyleRes);

            final int textPadding = ta.getDimensionPixelSize(
                    ResourceIds.Styleable.BalloonMarker_gMarkerTextPadding, res.getDimensionPixelSize(ResourceIds.Dimen.g_balloonMarker_textPadding));
            final int textAppearance = ta.getResourceId(
                    ResourceIds.Styleable.BalloonMarker_gMarkerTextAppearance, ResourceIds.Style.Genius_Widget_BalloonMarker_TextAppearance);
            final ColorStateList backgroundColor = ta
                    .getColorStateList(ResourceIds.Styleable.BalloonMarker_gMarkerBackgroundColor);

            final String fontName = ta.getString(ResourceIds.Styleable.BalloonMarker_gFont);

            separation = ta.getDimensionPixelSize(ResourceIds.Styleable.BalloonMarker_gMarkerSeparation,
                    res.getDimensionPixelSize(ResourceIds.Dimen.g_balloonMarker_separation));

            // Defaults to 8dp, for example 16 pixels at density 2.
            final float elevation = ta.getDimension(ResourceIds.Styleable.BalloonMarker_gMarkerElevation, 8.0f * density);

            // Every value is already copied into locals, so the array can be recycled before they
            // are applied.
            ta.recycle();

            setTextPadding(textPadding);
            setTextAppearance(textAppearance);
            setBackgroundColor(backgroundColor);

            // View.setElevation exists only from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                setElevation(elevation);
            }

            // Font loading is skipped in the layout editor, and a missing or empty name keeps the
            // default typeface.
            if(!isInEditMode() && fontName != null && fontName.length() > 0) {
                Typeface typeface = FontLoader.loadTypeface(getContext(), fontName);

                if(typeface != null) {
                    setTypeface(typeface);
                }
            }
        }

        // This runs after the text padding, appearance and font are applied, so the text is
        // measured as shown, and before the first measure, because it sets markerSize and adds
        // the text as the only child.
        updateText(text);
    }

    /**
     * Updates the text shown on the Balloon Marker.
     *
     * @param value the text's marker
     */
    public void updateText(String value) {
        // Measures the prefixed text against the screen size and keeps the larger side as
        // markerSize, so the child is a square: 60 by 40 pixels gives 60. The child is removed
        // before it is added again, so repeated calls leave exactly one child.
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        //adds a '-' char to left value header
        textView.setText(String.format("-%s", value));

        //prepare the 'measure specs' for width and height, will be used just to measure
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(metrics.widthPixels, MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(metrics.heightPixels, MeasureSpec.AT_MOST);

        //measure the textView to get it's size
        textView.measure(widthMeasureSpec, heightMeasureSpec);

        //get the max between width and height, the circle may have have a minimum side
        //to be defined.
        markerSize = Math.max(textView.getMeasuredWidth(), textView.getMeasuredHeight());

        //remove the old view
        removeView(textView);

        //add the textView with the measured sizes
        addView(textView, new FrameLayout.LayoutParams(markerSize, markerSize, Gravity.LEFT | Gravity.TOP));
    }

    /**
     * Makes the value's textView visible after the expand animation ends.
     */
    @Override
    public void onShown() {
        // Alpha goes back to 1 because hide fades it to 0.
        textView.setVisibility(VISIBLE);

        ViewPropertyAnimator animator = textView.animate();
        animator.alpha(1);
        animator.setDuration(100);
        animator.start();

        if(getParent() instanceof VisibilityListener) {
            ((VisibilityListener)getParent()).onShown();
        }
    }

    /**
     * Resume and re-draw the balloon after hiding.
     *
     * @see #hide()
     */
    public void resumeAnimation() {
        // Expanding from an already open state calls onShown at once instead of animating.
        background.stop();
        background.expand();
    }

    /**
     * Hide the Balloon Marker
     */
    @TargetApi(16)
    public void hide() {
        // Pending expand frames are dropped first so they cannot reopen the balloon. collapse runs
        // only after the 100 ms fade and ends by calling onHidden.
        background.stop();

        final Runnable hideViewTask = new Runnable() {
            @Override
            public void run() {
                textView.setVisibility(INVISIBLE);
                background.collapse();
            }
        };

        // withEndAction exists from API 16; older versions get the same end step through an
        // animator listener.
        if (Build.VERSION.SDK_INT >= 16) {
            textView.animate().alpha(0).setDuration(100).withEndAction(hideViewTask).start();

        } else {
            textView.animate().alpha(0).setDuration(100).setListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    hideViewTask.run();
                }
            }).start();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before the children so the text sits on top of the balloon.
        background.draw(canvas);

        super.dispatchDraw(canvas);
    }

    /**
     * Get the Balloon Marker's background color.
     *
     * @return The Balloon Marker's background color
     */
    public ColorStateList getBackgroundColor() {
        return background.getColorStateList();
    }

    /**
     * Returns the Balloon Marker's text value.
     *
     * @return The Balloon Marker's text value
     */
    public CharSequence getValue() {
        return textView.getText();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Each attach reopens the balloon from whatever progress it was left at.
        resumeAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // No animation frames stay scheduled on a detached view.
        background.stop();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(BalloonMarker.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(BalloonMarker.class.getName());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        final int width = getWidth();
        final int height = getHeight();

        int left = paddingLeft;
        int top = paddingTop;

        int right = width - paddingRight;
        int bottom = height - paddingBottom;

        // The text takes a markerSize square at the top-left padding corner, while the background
        // gets the whole padded area and places its shape inside it.
        textView.layout(left, top, left + markerSize, top + markerSize);

        background.setBounds(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // The incoming measure specs do not limit this view's own size; it always asks for the
        // marker square plus padding.
        int desiredWidth = markerSize + getPaddingLeft() + getPaddingRight();
        int desiredHeight = markerSize + getPaddingTop() + getPaddingBottom();

        // The value is drawn in a square turned by 45 degrees, whose diagonal is about 1.41 times
        // its side, so half of that overhang is added below. For a markerSize of 100 this adds
        // (141 - 100) / 2 = 20 pixels.
        desiredHeight += (int) (1.41f * markerSize - markerSize) / 2;
        desiredHeight += separation;

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    /**
     * Set the Balloon Marker's background color.
     *
     * @param color The Balloon Marker's background color
     */
    public void setBackgroundColor(ColorStateList color) {
        background.setTint(color);
    }

    /**
     * Sets the size of the balloon while it is closed
     *
     * @param size The closed balloon's size in pixels
     */
    public void setClosedSize(float size) {
        background.setClosedSize(size);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);

        // Null while the superclass constructor is still running.
        if(background != null) {
            background.setBottomPadding(bottom);
        }
    }

    /**
     * Defines the extra distance added below the balloon marker
     *
     * @param separation Distance in pixels
     */
    public void setSeparation(int separation) {
        this.separation = separation;
    }

    /**
     * Set the textual appearance of the Balloon Marker's text.
     *
     * @param resId The textual appearance's <code>RESOURCE_ID</code>
     */
    @SuppressWarnings("deprecation")
    public void setTextAppearance(int resId) {
        textView.setTextAppearance(getContext(), resId);
    }

    /**
     * Set the horizontal padding for the textual content inside the floating bubble.
     *
     * @param padding text's horizontal padding in pixels
     */
    public void setTextPadding(int padding) {
        // Top and bottom text padding are always reset to 0.
        textView.setPadding(padding, 0, padding, 0);
    }

    /**
     * Set the Typeface that must be used to display the BalloonMarker <code>value</code>
     *
     * @param typeface Typeface to be used
     */
    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    /**
     * Set the value to be displayed on the BalloonMarker drawable
     *
     * @param value Value to be displayed on balloon marker's drawable
     */
    public void setValue(CharSequence value) {
        // Unlike updateText, this adds no '-' prefix and does not measure again, so markerSize
        // keeps the size from the last updateText call.
        textView.setText(value);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == background || super.verifyDrawable(who);
    }
}
