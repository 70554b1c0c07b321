package cn.zaltalor.sdk.wiiauth.activities;

import cn.zaltalor.sdk.wiiauth.base.BasePage;
import cn.zaltalor.sdk.wiiauth.page.AuthResultPage;
import cn.zaltalor.sdk.wiiauth.page.InputRzmPage;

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
        if (page instanceof InputRzmPage) {
            getStepView().setTitleStates(10, 11, 11);
        } else if (page instanceof AuthResultPage) {
            getStepView().setTitleStates(11, 11, 10);
        } else {
            getStepView().setTitleStates(11, 10, 11);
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
        setAuthCodeListener(view, idAuthApplResp.getAuthData().getAuthNonce());
        showPage(view);
    }

    @Override
    void setModeResult(AuthResultPage page, String message) {
        page.setAuth22Result(message);
    }
}
