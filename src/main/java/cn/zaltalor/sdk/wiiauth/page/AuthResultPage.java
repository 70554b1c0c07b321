/*
 * Result screen showing up to three labelled check rows and a seal image, filled from a status
 * string where each character is one check and '0' means it passed. bindViews must run before any
 * setter, because the setters use the view fields it assigns. Each setAuthXXResult writes the row
 * labels, then touches only the rows that failed, switching them to the fail text and default
 * colour. Passing rows keep whatever text and colour the layout defines. The button setters let
 * the host choose the label and the click handler.
 */
package cn.zaltalor.sdk.wiiauth.page;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;

/**
 * @desc: 结果页面
 */

public class AuthResultPage extends BasePage {
    /**
     * These view fields stay null until bindViews looks them up in the inflated layout.
     */
    Button btn;
    TextView txFirst;
    TextView txSecond;
    TextView txThird;
    TextView tvFirst;
    TextView tvSecond;
    TextView tvThird;
    ImageView imgResult;
    RelativeLayout layoutContent;

    private final String successText = "成功";
    private final String failText = "失败";
    /**
     * Resolved once in bindViews from R.color.text_default and then applied to every row that is
     * marked as failed.
     */
    private int defaultTextColor;

    public AuthResultPage(Context context) {
        super(context);
    }

    public AuthResultPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AuthResultPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getInflateView() {
        return R.layout.page_auth_result;
    }

    @Override
    public void bindViews() {
        super.bindViews();
        btn = (Button) findViewById(R.id.btn);
        txFirst = (TextView) findViewById(R.id.tx_first);
        txSecond = (TextView) findViewById(R.id.tx_second);
        txThird = (TextView) findViewById(R.id.tx_third);
        tvFirst = (TextView) findViewById(R.id.tv_first);
        tvSecond = (TextView) findViewById(R.id.tv_second);
        tvThird = (TextView) findViewById(R.id.tv_third);
        imgResult = (ImageView) findViewById(R.id.img_result);
        layoutContent = (RelativeLayout) findViewById(R.id.layout_content);
        // ContextCompat resolves the colour resource the same way across API levels, whether or
        // not Context.getColor exists.
        defaultTextColor = ContextCompat.getColor(getContext(), R.color.text_default);

    }

    /**
     * result needs at least three characters, or charAt throws StringIndexOutOfBoundsException.
     * The seal image is set only when some check fails, so a passing result keeps the layout's
     * default image.
     */
    public void setAuth22Result(String result) {
        txFirst.setText("实名校验：");
        txSecond.setText("认证码校验：");
        txThird.setText("人像比对：");
        // A flag is true only for the exact character '0'. For example "012" gives isReal true,
        // isCodeRight false and isFaceRight false, so the second and third rows show the fail
        // text.
        boolean isReal = result.charAt(0) == '0';
        boolean isCodeRight = result.charAt(1) == '0';
        boolean isFaceRight = result.charAt(2) == '0';
        if (!isReal || !isCodeRight || !isFaceRight) {
            imgResult.setImageResource(R.drawable.img_seal_fail);
        }
        if (!isReal) {
            tvFirst.setTextColor(defaultTextColor);
            tvFirst.setText(failText);
        }
        if (!isCodeRight) {
            tvSecond.setTextColor(defaultTextColor);
            tvSecond.setText(failText);
        }
        if (!isFaceRight) {
            tvThird.setTextColor(defaultTextColor);
            tvThird.setText(failText);
        }

    }

    /**
     * Only two flags are read here, so the third row is hidden and result needs at least two
     * characters.
     */
    public void setAuth66Result(String result) {
        // Hiding both the label and the value of the third row leaves a two-row layout for this
        // result.
        txThird.setVisibility(View.GONE);
        tvThird.setVisibility(View.GONE);
        txFirst.setText("实名校验：");
        txSecond.setText("人像校验：");
        boolean isReal = result.charAt(0) == '0';
        boolean isFaceRight = result.charAt(1) == '0';
        if (!isReal || !isFaceRight) {
            imgResult.setImageResource(R.drawable.img_seal_fail);
        }
        if (!isReal) {
            tvFirst.setTextColor(defaultTextColor);
            tvFirst.setText(failText);
        }
        if (!isFaceRight) {
            tvSecond.setTextColor(defaultTextColor);
            tvSecond.setText(failText);
        }
    }

    /**
     * result needs at least three characters, because all three are read before the '4' check.
     */
    public void setAuth79Result(String result) {
        txFirst.setText("身份证识别：");
        txSecond.setText("网证及认证码校验：");
        txThird.setText("人像比对：");
        boolean isReal = result.charAt(0) == '0';
        boolean isCodeRight = result.charAt(1) == '0';
        boolean isFaceRight = result.charAt(2) == '0';
        // A leading '4' overrides the other characters: for "400" all three rows are marked failed
        // even though positions 1 and 2 are '0', and the method returns before the per-flag checks
        // run.
        if (result.charAt(0) == '4') {
            imgResult.setImageResource(R.drawable.img_seal_fail);
            tvFirst.setText(failText);
            tvFirst.setTextColor(defaultTextColor);
            tvSecond.setText(failText);
            tvSecond.setTextColor(defaultTextColor);
            tvThird.setText(failText);
            tvThird.setTextColor(defaultTextColor);
            return;
        }

        // Reached only when the first character is not '4'; from here on the handling is the same
        // as in setAuth22Result.
        if (!isReal || !isCodeRight || !isFaceRight) {
            imgResult.setImageResource(R.drawable.img_seal_fail);
        }
        if (!isReal) {
            tvFirst.setTextColor(defaultTextColor);
            tvFirst.setText(failText);
        }
        if (!isCodeRight) {
            tvSecond.setTextColor(defaultTextColor);
            tvSecond.setText(failText);
        }
        if (!isFaceRight) {
            tvThird.setTextColor(defaultTextColor);
            tvThird.setText(failText);
        }
    }

    /**
     * text is a string resource id, which Button.setText(int) resolves.
     */
    public void setBtnText(int text) {
        btn.setText(text);
    }

    /**
     * A null listener leaves the button as it was. Otherwise the wrapper disables the button
     * before delegating, so further taps are ignored until something enables it again.
     */
    public void setBtnListener(final OnClickListener listener) {
        if (listener != null) {
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setEnabled(false);
                    listener.onClick(v);
                }
            });
        }


    }

}
