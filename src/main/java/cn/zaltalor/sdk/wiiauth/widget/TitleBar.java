/*
 * Lays out a row of one to three equal-width titles built from XML attributes, with thin dividers
 * between them when there are three. readAttributes decides the count from which titles are set
 * and creates the views in order. It then gives every title its starting colors and a 400 ms click
 * lockout. Public setters change text, state, listeners and lockout on whichever views exist. Each
 * title is an inner TitleTextView whose integer state picks its colors, which darkens while
 * pressed and blocks repeat clicks for a time.
 */
package cn.zaltalor.sdk.wiiauth.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.zaltalor.sdk.wiiauth.R;

@SuppressWarnings("unused")
public class TitleBar extends LinearLayout {

    final private static float TITLE_TEXT_SIZE = 18f;

    /**
     * Built only by readAttributes and never replaced. The first always exists, the second exists
     * when there are two or more titles, and the third exists, with both dividers, only when there
     * are three.
     */
    private TitleTextView firstTitleView, secondTitleView, thirdTitleView;
    private View firstDivider, secondDivider;
    /**
     * Screen density truncated to an int, e.g. 2.75 becomes 2; it is used only for the divider
     * width.
     */
    private int density;

    /**
     * Number of titles built, 1 to 3, fixed in readAttributes.
     */
    private int titleCount;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(HORIZONTAL);

        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        density = (int) dm.density;

        readAttributes(context, attrs);
    }

    /**
     * Leaves the third title's state as it is.
     */
    public void setTitleStates(int first, int second) {
        if (firstTitleView != null)
            firstTitleView.setState(first);
        if (secondTitleView != null)
            secondTitleView.setState(second);
    }

    public void setTitleStates(int first, int second, int third) {
        if (firstTitleView != null)
            firstTitleView.setState(first);
        if (secondTitleView != null)
            secondTitleView.setState(second);
        if (thirdTitleView != null)
            thirdTitleView.setState(third);
    }

    public void setTitles(String first, String second) {
        setTitles(first, second, null);
    }

    /**
     * Sets the first two texts and shows the third title only when both a third text and its view
     * exist. Any other case hides it, which also drops its click listener and hides both dividers.
     * Example: setTitles(a, b) hides the third.
     */
    public void setTitles(String first, String second, String third) {

        if (firstTitleView != null)
            firstTitleView.setText(first);
        if (secondTitleView != null)
            secondTitleView.setText(second);

        if (third != null && thirdTitleView != null) {
            showThirdTitle();
            thirdTitleView.setText(third);
        } else
            hideThirdTitle();


    }

    /**
     * Resource texts are converted to String, and the third title is always hidden here.
     */
    public void setTitlesFromResources(int first, int second) {
        Resources r = getResources();
        setTitles(r.getText(first).toString(), r.getText(second).toString(), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Zero or negative values are ignored here, so the lockout keeps its current length.
     */
    public void setDisableClickTime(int ms) {
        if (ms > 0) {
            if (firstTitleView != null)
                firstTitleView.setDisableClickTime(ms);
            if (secondTitleView != null)
                secondTitleView.setDisableClickTime(ms);
            if (thirdTitleView != null)
                thirdTitleView.setDisableClickTime(ms);
        }
    }

    public void setFirstListener(OnClickListener listener) {
        if (firstTitleView != null)
            firstTitleView.setOnClickListener(listener);
    }

    public void setSecondListener(OnClickListener listener) {
        if (secondTitleView != null)
            secondTitleView.setOnClickListener(listener);
    }

    public void setThirdListener(OnClickListener listener) {
        if (thirdTitleView != null)
            thirdTitleView.setOnClickListener(listener);
    }


    /**
     * The dividers follow the third title because they exist only when three titles are built.
     */
    private void hideThirdTitle() {
        if (thirdTitleView != null) {
            thirdTitleView.setOnClickListener(null);
            thirdTitleView.setVisibility(GONE);
        }
        if (firstDivider != null)
            firstDivider.setVisibility(GONE);
        if (secondDivider != null)
            secondDivider.setVisibility(GONE);
    }

    private void showThirdTitle() {
        if (thirdTitleView != null)
            thirdTitleView.setVisibility(VISIBLE);
        if (firstDivider != null)
            firstDivider.setVisibility(VISIBLE);
        if (secondDivider != null)
            secondDivider.setVisibility(VISIBLE);
    }

    /**
     * Relies on the first view, which readAttributes always builds; the second-text setters below
     * need at least two titles.
     */
    public void setTitleFirstText(int resId) {
        firstTitleView.setText(resId);
    }


    public void setTitleFirstText(String text) {
        firstTitleView.setText(text);
    }

    public void setTitleSecondText(int resId) {
        secondTitleView.setText(resId);
    }

    public void setTitleSecondText(String text) {
        secondTitleView.setText(text);
    }

    public void setTitleThirdText(String text) {
        if (thirdTitleView != null)
            thirdTitleView.setText(text);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // The last non-empty title decides the count: only the first set gives 1, the second set
        // gives 2, the third set gives 3. If none is set, the count stays 3 and three empty titles
        // are built. Example: first and third set with the second empty gives 3.
        String title1 = attributes.getString(R.styleable.TitleBar_firstTitle);
        titleCount = 3;
        if (!TextUtils.isEmpty(title1)) {
            titleCount = 1;
        }
        String title2 = attributes.getString(R.styleable.TitleBar_secondTitle);
        if (!TextUtils.isEmpty(title2)) {
            titleCount = 2;
        }
        String title3 = attributes.getString(R.styleable.TitleBar_thirdTitle);
        if (!TextUtils.isEmpty(title3)) {
            titleCount = 3;
        }

        if (titleCount == 0) return;

        // In pixels; the default is TITLE_TEXT_SIZE in sp.
        float textSize = attributes.getDimension(R.styleable.TitleBar_titleSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE, getResources().getDisplayMetrics()));

        // All titles share one params object with width 0 and weight 1, so they split the width
        // evenly around the dividers.
        LayoutParams titleLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        LayoutParams lineLayoutParams;
        if (titleCount > 0) {
            firstTitleView = new TitleTextView(context);
            firstTitleView.setId(R.id.title_first);
            firstTitleView.setLayoutParams(titleLayoutParams);
            firstTitleView.setText(title1);
            firstTitleView.setGravity(Gravity.CENTER);
            // The size is already in pixels, so it is applied as pixels to avoid scaling it twice.
            firstTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            addView(firstTitleView);
        }

        if (titleCount == 3) {
            // The width is half the truncated density in pixels, e.g. density 2 gives 1 px.
            lineLayoutParams = new LayoutParams((int) (0.5f * density), LayoutParams.MATCH_PARENT);
            firstDivider = new View(context);
            firstDivider.setLayoutParams(lineLayoutParams);
            firstDivider.setId(R.id.line_first);
            firstDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.line_label));
            // Views are added left to right: title, divider, title, divider, title.
            addView(firstDivider);
        }

        if (titleCount > 1) {
            secondTitleView = new TitleTextView(context);
            secondTitleView.setId(R.id.title_second);
            secondTitleView.setLayoutParams(titleLayoutParams);
            secondTitleView.setText(title2);
            secondTitleView.setGravity(Gravity.CENTER);
            secondTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            addView(secondTitleView);
        }

        if (titleCount == 3) {
            lineLayoutParams = new LayoutParams((int) (0.5f * density), LayoutParams.MATCH_PARENT);
            secondDivider = new View(context);
            secondDivider.setLayoutParams(lineLayoutParams);
            secondDivider.setId(R.id.line_second);
            secondDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.line_label));
            addView(secondDivider);
        }

        if (titleCount > 2) {
            thirdTitleView = new TitleTextView(context);
            thirdTitleView.setId(R.id.title_third);
            thirdTitleView.setLayoutParams(titleLayoutParams);
            thirdTitleView.setText(title3);
            thirdTitleView.setGravity(Gravity.CENTER);
            thirdTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            addView(thirdTitleView);
        }

        attributes.recycle();

        // First title disabled, second and third focused
        setTitleStates(TitleTextView.STATE_DISABLE_MAIN,
                TitleTextView.STATE_FOCUS_MAIN, TitleTextView.STATE_FOCUS_MAIN);
        // Every built title gets a 400 ms click lockout.
        setDisableClickTime(400);
    }

    @SuppressWarnings("unused")
    public class TitleTextView extends AppCompatTextView {

        /**
         * One of the STATE_ constants; any other value is stored but changes no colors.
         */
        private int state;
        private int textColor;
        private int mainColor;
        private int mainDarkColor;
        private int disableColor;
        private int disableClickTime = 400;
        /**
         * Bound to the main looper, so the delayed re-enable runs on the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        public TitleTextView(Context context) {
            this(context, null);
        }

        public TitleTextView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initColors(context);
        }

        private void initColors(Context context) {
            setClickable(true);
            mainColor = ContextCompat.getColor(context, R.color.main);
            disableColor = ContextCompat.getColor(context, R.color.disable);
            textColor = Color.WHITE;
            mainDarkColor = ContextCompat.getColor(context, R.color.main_dark);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // While the title is in the focused state, a press switches it to the dark background,
            // and any other non-move action, such as up or cancel, switches it back. Disabled
            // states are left alone. The event then goes on to normal handling, so clicks still
            // fire.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (state == STATE_FOCUS_MAIN)
                        setState(STATE_FOCUS_DARK);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (state == STATE_FOCUS_DARK)
                        setState(STATE_FOCUS_DARK);
                    break;
                default:
                    if (state == STATE_FOCUS_DARK)
                        setState(STATE_FOCUS_MAIN);
                    break;
            }
            return super.onTouchEvent(event);
        }

        @Override
        public boolean performClick() {
            // Blocks repeat clicks for disableClickTime ms, e.g. two taps 100 ms apart with the
            // default 400 fire once; the delayed task then makes the view clickable again.
            this.setClickable(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TitleTextView.this.setClickable(true);
                }
            }, disableClickTime);
            return super.performClick();
        }

        /**
         * Zero is accepted here and makes the view clickable again on the next main-loop pass;
         * negative values are ignored.
         */
        public void setDisableClickTime(int ms) {
            if (ms >= 0)
                disableClickTime = ms;
        }

        /**
         * Stores the state, then sets colors. Both disabled states also disable the view so its
         * click listener does not fire, focus-main enables it, and focus-dark leaves the enabled
         * flag as it was.
         */
        public void setState(int state) {
            this.state = state;
            switch (state) {
                case STATE_DISABLE_MAIN:
                    // Main color on white (textColor), the inverse of the focused look.
                    setTextColor(mainColor);
                    setBackgroundColor(textColor);
                    setEnabled(false);
                    break;
                case STATE_DISABLE_TEXT:
                    setTextColor(textColor);
                    setBackgroundColor(disableColor);
                    setEnabled(false);
                    break;
                case STATE_FOCUS_MAIN:
                    setTextColor(textColor);
                    setBackgroundColor(mainColor);
                    setEnabled(true);
                    break;
                case STATE_FOCUS_DARK:
                    setTextColor(textColor);
                    setBackgroundColor(mainDarkColor);
                    break;
            }
        }

        /**
         * Codes compared only by equality, in setState and onTouchEvent.
         */
        final public static int STATE_DISABLE_MAIN = 10;
        final public static int STATE_DISABLE_TEXT = 11;
        final public static int STATE_FOCUS_MAIN = 12;
        final public static int STATE_FOCUS_DARK = 13;
    }
}
