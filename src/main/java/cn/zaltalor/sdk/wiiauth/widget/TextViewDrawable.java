/*
 * Sizes a text view's compound drawables from XML attributes, and can pin the left and right
 * drawables to the first text line and the top drawable toward the left edge. readAttributes runs
 * once from the constructor. Each time the view's size changes, onSizeChanged recomputes every
 * present drawable's bounds through setDrawableBounds. It then installs the drawables again with
 * setCompoundDrawables, which keeps the bounds just set.
 */
package cn.zaltalor.sdk.wiiauth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import cn.zaltalor.sdk.wiiauth.R;

public class TextViewDrawable extends AppCompatTextView {

    // 四个图的Width and height
    private int leftWidth;
    private int rightWidth;
    private int topWidth;
    private int bottomWidth;
    private int leftHeight;
    private int rightHeight;
    private int topHeight;
    private int bottomHeight;
    /**
     * Last size seen by onSizeChanged; the top-drawable offset reads viewWidth.
     */
    private int viewWidth;
    private int viewHeight;
    // 居中或靠左
    private boolean alignCenter = true;
    private boolean reserved = false;

    public TextViewDrawable(Context context) {
        this(context, null);
    }

    public TextViewDrawable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewDrawable(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * 读取属性 :
     * <p>
     * <br>
     * 1 读取四个Drawable自定义的width和hight,没有则为0.<br>
     * 2 读取是否居中对齐 <br>
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {

        // 抽取属性
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.TextViewDrawable);
        this.leftWidth = array.getDimensionPixelSize(
                R.styleable.TextViewDrawable_drawableLeftWidth, 0);
        this.topWidth = array.getDimensionPixelSize(
                R.styleable.TextViewDrawable_drawableTopWidth, 0);
        this.rightWidth = array.getDimensionPixelSize(
                R.styleable.TextViewDrawable_drawableRightWidth, 0);
        this.bottomWidth = array.getDimensionPixelSize(
                R.styleable.TextViewDrawable_drawableBottomWidth, 0);
        this.leftHeight = array.getDimensionPixelSize(
                R.styleable.TextViewDrawable_drawableLeftHeight, 0);
        this.topHeight = array.getDimensionPixelSize(
                R.styleable.TextViewDrawable_drawableTopHeight, 0);
        this.rightHeight = array.getDimensionPixelSize(
                R.styleable.TextViewDrawable_drawableRightHeight, 0);
        this.bottomHeight = array.getDimensionPixelSize(
                R.styleable.TextViewDrawable_drawableBottomHeight, 0);
        this.alignCenter = array.getBoolean(
                R.styleable.TextViewDrawable_isAliganCenter, true);
        // recycle returns the TypedArray for reuse, so it must not be read after this call.
        array.recycle();
    }

    /**
     * 作用：设定drawable的Width和hight,默认：原图片宽高<br>
     * 不居中时通过手动计算来偏移drawable，下方的drawable边界设为0<br>
     */
    private void setDrawableBounds(Drawable drawable, int index, int width,
                                   int height) {
        // 是否需要自定义宽高
        if (width == 0) {
            width = drawable.getIntrinsicWidth();
        }
        if (height == 0) {
            height = drawable.getIntrinsicHeight();
        }

        // 是否居中
        switch (index) {
            // Index 0 is left and 2 is right; both get the same vertical handling.
            case 0: // left
            case 2:
                int y;
                // Centered mode adds no offset, leaving TextView's default centering in place.
                if (this.alignCenter == true) {
                    y = 0;
                } else {
                    // TextView centers side drawables on the text block, and this offset moves
                    // them to the first line. With 3 lines of 40 px, y = -120/2 + 20 = -40, the
                    // distance from the middle of the block to the middle of line one.
                    y = (-this.getLineCount() * this.getLineHeight()
                            / 2 + this.getLineHeight() / 2);
                }
                drawable.setBounds(0, y, width, y + height);
                break;
            case 1:// top
                int x;
                if (this.alignCenter == true) {
                    x = 0;
                } else {
                    // TextView centers top drawables horizontally, and this offset shifts one left
                    // by half the view width minus half its own width. For example, a 300 px view
                    // and a 40 px drawable give x = -130, which places the drawable near the left
                    // edge.
                    x = (-this.viewWidth / 2 + width / 2);
                }
                drawable.setBounds(x, 0, x + width, height);
                break;
            // Index 3, the bottom drawable, gets empty bounds, so it draws nothing whatever sizes
            // were configured.
            default:
                drawable.setBounds(0, 0, 0, 0);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 作用：获取控件的宽度和高度; <br>
     * <br>
     * 1 获取控件实际的宽在高度,包括padding等因素的影响. <br>
     * 2 获取四处的drawable(有可能为null). <br>
     * 3 设置drawable的宽高和位置... <br>
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // viewWidth is stored before any bounds are computed because the top-drawable offset
        // depends on it.
        super.onSizeChanged(w, h, oldw, oldh);
        // 1：
        viewWidth = w;
        viewHeight = h;
        // 2：返回长度为4的数组，0-3依次表示左上右下四个位置的 Drawable对象;如果不存在则值为null

        Drawable[] drawables = this.getCompoundDrawables();
        // getCompoundDrawables returns left, top, right and bottom in that order, with null for
        // absent slots, which the checks below skip.
        Drawable leftDrawable = drawables[0];
        Drawable topDrawable = drawables[1];
        Drawable rightDrawable = drawables[2];
        Drawable bottomDrawable = drawables[3];

        if (leftDrawable != null) {
            setDrawableBounds(leftDrawable, 0, leftWidth, leftHeight);
        }
        if (topDrawable != null) {
            setDrawableBounds(topDrawable, 1, topWidth, topHeight);
        }
        if (rightDrawable != null) {
            setDrawableBounds(rightDrawable, 2, rightWidth, rightHeight);
        }
        if (bottomDrawable != null) {
            setDrawableBounds(bottomDrawable, 3, bottomWidth, bottomHeight);
        }
        // 3：重新设置drawable
        this.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable,
                bottomDrawable);
    }

}
