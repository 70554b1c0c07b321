/*
 * Runs the liveness-only mode: initData starts liveness at once, asking for camera and storage
 * permission first when needed. The two-title header marks the result step while an AuthResultPage
 * is shown and the liveness step otherwise.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import cn.zaltalor.sdk.wiiauth.base.BasePage;
import cn.zaltalor.sdk.wiiauth.page.AuthResultPage;
import cn.zaltalor.sdk.wiiauth.widget.TitleBar.TitleTextView;

/**
 * 身份信息与人脸活体验证模式
 */
public class Auth66Activity extends LivenessAuthActivity {

    @Override
    public void initViews() {
        super.initViews();
        getStepView().setTitles("人像校验", "认证结果");
    }

    @Override
    public void onPageShown(BasePage page) {
        if (page instanceof AuthResultPage) {
            getStepView().setTitleStates(TitleTextView.STATE_DISABLE_TEXT,
                    TitleTextView.STATE_DISABLE_MAIN);
        } else {
            getStepView().setTitleStates(TitleTextView.STATE_DISABLE_MAIN,
                    TitleTextView.STATE_DISABLE_TEXT);
        }
    }

    @Override
    public void initData() {
        super.initData();
        startLivenessIfPermitted();
    }

    @Override
    void setModeResult(AuthResultPage page, String message) {
        // Fills the shared result page through this mode's own setter.
        page.setAuth66Result(message);
    }
}
