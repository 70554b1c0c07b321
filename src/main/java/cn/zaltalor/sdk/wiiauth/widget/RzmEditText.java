/*
 * Draws a code field itself: first a background bitmap, then each character centered in one of
 * eight equal slots across the measured width. Each character is covered by a filled black circle
 * unless showPlainText has been called. onMeasure sets the slot width and vertical center that
 * onDraw uses, and the TYPE_NULL input type asks for no soft-keyboard text input.
 */
package cn.zaltalor.sdk.wiiauth.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import cn.zaltalor.sdk.wiiauth.R;

public class RzmEditText extends android.support.v7.widget.AppCompatEditText {

    private int density;
    private Bitmap background;
    private int measuredWidth;
    private int measuredHeight;
    private Paint paint;
    private float textSize;
    private int charSpacing;
    private int centerY;
    private int textHalfWidth;
    private int textHalfHeight;
    private boolean plainText;
    private Editable text;

    public RzmEditText(Context context) {
        super(context);
        initView();
    }

    public RzmEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RzmEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Density is truncated to an int, so 2.75 becomes 2 and the text size 30 px; the 2 *
        // density shifts in onDraw use the same truncated value.
        density = (int)getContext().getResources().getDisplayMetrics().density;
        background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_rzm_edit);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        textSize = 15 * density;
        paint.setTextSize(textSize);
        setInputType(EditorInfo.TYPE_NULL);
        // onDraw takes getText again on each draw, since setText replaces this Editable.
        text = getText();
        Rect targetRect = new Rect();
        // The bounds of the digit 0 give the half width and half height used to center every
        // character, so every glyph is placed as if it were the size of a zero.
        paint.getTextBounds("0", 0, "0".length(), targetRect);
        textHalfWidth = targetRect.width() / 2;
        textHalfHeight = targetRect.height() / 2;
    }

    public void showPlainText() {
        plainText = true;
        invalidate();
    }

    public void maskText(){
        plainText = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        text = getText();
        canvas.drawBitmap(background, 0, 0, paint);
        if(text.length() > 0) {
            for (int i = 0; i < text.length(); i++) {
                // Slot i spans charSpacing*i to charSpacing*(i+1). With width 400, charSpacing is
                // 50, so the third character (i 2) is centered at 125 and drawn from 125 -
                // textHalfWidth + 2*density, with its baseline textHalfHeight below centerY.
                canvas.drawText(text.charAt(i) + "", charSpacing * (i + 1) - charSpacing / 2 - textHalfWidth + 2 * density, centerY + textHalfHeight, paint);
                if (!plainText) {
                    // The mask circle has radius textSize/2, shares the slot center and uses the
                    // same black paint, so it hides the glyph.
                    canvas.drawCircle(charSpacing * (i + 1) - charSpacing / 2 + 2 * density, centerY, textSize / 2, paint);
                }
            }
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is not called, so the size comes only from these specs. EXACTLY takes
        // the given size, AT_MOST uses padding plus the background bitmap size capped at the spec,
        // and UNSPECIFIED keeps the previous value, which is 0 before any measure.
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                measuredWidth = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                measuredWidth = Math.min(getPaddingLeft() + getPaddingRight() + background.getWidth(), specSize);
                break;
        }

        specMode = MeasureSpec.getMode(heightMeasureSpec);
        specSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                measuredHeight = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                measuredHeight = Math.min(getPaddingTop() + getPaddingBottom() + background.getHeight(), specSize);
                break;
        }

        // Eight slots per width, so a 400 px field gives charSpacing 50; centerY is half the
        // height.
        charSpacing = measuredWidth / 8;
        centerY = measuredHeight / 2;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
