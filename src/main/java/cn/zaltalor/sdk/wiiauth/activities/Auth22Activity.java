/*
 * Runs the mode where the user sets an auth code and then passes liveness. initData shows the code
 * page, and setAuthCodeListener in LivenessAuthActivity makes its next step encrypt the code with
 * the application's auth nonce and start liveness. onPageShown keeps the three-title header in
 * step with the page on screen.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import cn.zaltalor.sdk.wiiauth.base.BasePage;
import cn.zaltalor.sdk.wiiauth.page.AuthResultPage;
import cn.zaltalor.sdk.wiiauth.page.InputRzmPage;
import cn.zaltalor.sdk.wiiauth.widget.TitleBar.TitleTextView;

/**
 * 身份信息、认证码与人脸活体验证模式
 */
public class Auth22Activity extends LivenessAuthActivity {

    @Override
    public void initViews() {
        super.initViews();
        getStepView().setTitles("设认证码", "人像校验", "认证结果");
    }

    @Override
    public void onPageShown(BasePage page) {
        // The code page gives STATE_DISABLE_MAIN to the first title, the result page to the third,
        // and any other page (liveness fail or success) to the second.
        if (page instanceof InputRzmPage) {
            getStepView().setTitleStates(TitleTextView.STATE_DISABLE_MAIN,
                    TitleTextView.STATE_DISABLE_TEXT, TitleTextView.STATE_DISABLE_TEXT);
        } else if (page instanceof AuthResultPage) {
            getStepView().setTitleStates(TitleTextView.STATE_DISABLE_TEXT,
                    TitleTextView.STATE_DISABLE_TEXT, TitleTextView.STATE_DISABLE_MAIN);
        } else {
            getStepView().setTitleStates(TitleTextView.STATE_DISABLE_TEXT,
                    TitleTextView.STATE_DISABLE_MAIN, TitleTextView.STATE_DISABLE_TEXT);
        }
    }

    @Override
    public void initData() {
        super.initData();
        showAuthCodeInput();
    }

    /**
     * 设置认证码：输入两次，一致后加密并开始活体检测
     */
    final void showAuthCodeInput() {
        InputRzmPage view = new InputRzmPage(this);
        view.setTips("请设置8位认证码*");
        // parseBundle has set idAuthApplResp before initData runs, so the nonce is already
        // available here.
        setAuthCodeListener(view, idAuthApplResp.getAuthData().getAuthNonce());
        showPage(view);
    }

    @Override
    void setModeResult(AuthResultPage page, String message) {
        page.setAuth22Result(message);
    }
}
