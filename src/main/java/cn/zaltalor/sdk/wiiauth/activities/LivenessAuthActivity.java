/*
 * Holds the flow shared by all modes. parseBundle reads the application response and certToken; a
 * mode either collects an auth code through setAuthCodeListener or calls startLivenessIfPermitted
 * directly. Liveness runs in SilentLivenessActivity under request code 1, and a captured thumbnail
 * is Base64-encoded into authData and submitted with the ID info, mode and certToken through
 * WiiAuthApi. The reply's message goes to the mode's result page through setModeResult. Leaving by
 * the result button, the exit dialog or the timeout dialog broadcasts certToken, the portrait and
 * a result code, then finishes.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import cn.zaltalor.sdk.wiiauth.base.BasePageActivity;
import cn.zaltalor.sdk.wiiauth.callback.ResultCallback;
import cn.zaltalor.sdk.wiiauth.keyboard.AuthUtils;
import cn.zaltalor.sdk.wiiauth.keyboard.Logger;
import cn.zaltalor.sdk.wiiauth.keyboard.NetworkDialogs;
import cn.zaltalor.sdk.wiiauth.net.WiiAuthApi;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthDataResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resquest.IDAuthDataBean;
import cn.zaltalor.sdk.wiiauth.net.callback.AuthCallback;
import cn.zaltalor.sdk.wiiauth.page.AuthResultPage;
import cn.zaltalor.sdk.wiiauth.page.InputRzmPage;
import cn.zaltalor.sdk.wiiauth.page.LvdtFailPage;
import cn.zaltalor.sdk.wiiauth.page.LvdtSuccPage;
import cn.zaltalor.sdk.wiiauth.senseid.LivenessImageCache;
import cn.zaltalor.sdk.wiiauth.senseid.SilentLivenessActivity;
import cn.zaltalor.sdk.wiiauth.widget.ConfirmDialog;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 各认证模式共用的流程：人脸活体检测、提交认证数据、结果页与结果广播
 */
public abstract class LivenessAuthActivity extends BasePageActivity {
    /**
     * 认证请求响应
     */
    IDAuthApplResp idAuthApplResp;
    /**
     * 结果码
     */
    int resultCode = 10001;
    /**
     * 认证流程令牌
     */
    String certToken = "";
    /**
     * 人像Base64编码数据
     */
    String portraitBase64 = "";
    /**
     * 认证数据
     */
    IDAuthDataBean.AuthDataBean authData = new IDAuthDataBean.AuthDataBean();
    /**
     * authPassed is set only by a submit reply with status 0, and networkFailed only by a failed
     * submit request.
     */
    boolean authPassed = false;
    boolean networkFailed = false;
    /**
     * Shared by the exit dialog and the network timeout dialog.
     */
    View.OnClickListener exitListener;
    private View.OnClickListener resultListener;

    /**
     * 在结果页上显示本模式的认证结果
     */
    abstract void setModeResult(AuthResultPage page, String message);

    @Override
    public void initViews() {
        super.initViews();
        exitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exiting sends 10000 if the submit already passed and 10005 otherwise, including
                // when no submit has happened yet.
                AuthUtils.sendResultBroadcast(certToken, portraitBase64, authPassed ? 10000 : 10005);
                finish();
            }
        };
        resultListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result button sends 10000 for a pass, then 10004 after a network failure,
                // else the server status kept in resultCode.
                if (authPassed) {
                    AuthUtils.sendResultBroadcast(certToken, portraitBase64, 10000);
                } else if (networkFailed) {
                    AuthUtils.sendResultBroadcast(certToken, portraitBase64, 10004);
                } else {
                    AuthUtils.sendResultBroadcast(certToken, portraitBase64, resultCode);
                }
                finish();
            }
        };
        // The navigation back arrow asks before leaving, the same as the system back key.
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    @Override
    public boolean parseBundle(Bundle bundle) {
        // certToken is kept for the submit and for every result broadcast.
        idAuthApplResp = AuthUtils.parseAuthResponse(bundle);
        certToken = idAuthApplResp.getAuthorizInfo().getCertToken();
        return super.parseBundle(bundle);
    }

    /**
     * 认证码页的下一步：用随机数加密认证码后开始活体检测
     */
    final void setAuthCodeListener(InputRzmPage view, final String nonce) {
        view.setNextListener(new ResultCallback<String>() {
            @Override
            public void onResult(String authCode) {
                // Only the encrypted code goes into authData; the plain one stays local. Liveness
                // then starts, or permission is requested first.
                authData.setAuthCode(AuthUtils.encryptAuthCode(authCode, nonce));
                startLivenessIfPermitted();
            }
        });
        view.setInputController(getInputController());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission shows the fail page, whose button asks again; an empty result
        // array grants nothing yet starts liveness, since the loop finds no denial.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showLivenessFail();
                return;
            }
        }
        startLiveness();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            onLivenessResult(resultCode);
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void onLivenessResult(int resultCode) {
        // Success needs both RESULT_OK and a cached thumbnail; a cancel or an empty cache shows
        // the fail page.
        if (resultCode == RESULT_OK) {
            byte[] portrait = LivenessImageCache.getThumbnailImage();
            if (portrait != null) {
                onPortraitCaptured(portrait);
                return;
            }
        }
        showLivenessFail();
    }

    /**
     * 已有相机与存储权限时开始活体检测，否则先申请权限
     */
    final void startLivenessIfPermitted() {
        // When permission is missing, checkPermissions has already requested it, and liveness
        // resumes from onRequestPermissionsResult.
        if (checkPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startLiveness();
        }
    }

    final void startLiveness() {
        startActivityForResult(new Intent(this, SilentLivenessActivity.class), 1);
    }

    private void showLivenessFail() {
        LvdtFailPage view = new LvdtFailPage(this);
        view.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLivenessIfPermitted();
            }
        });
        showPage(view);
    }

    final void confirmExit() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("是否退出认证流程？");
        // The right button runs exitListener; back or an outside touch only closes the dialog.
        dialog.setRightListener(exitListener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void onPortraitCaptured(byte[] portrait) {
        // The same Base64 string is used for the submit and for the result broadcast.
        portraitBase64 = Base64.encodeToString(portrait, Base64.DEFAULT);
        authData.setPortrait(portraitBase64);
        LvdtSuccPage successPage = new LvdtSuccPage(this);
        successPage.setAvatar(portrait);
        showPage(successPage);
        // The success page stays visible while the submit runs.
        submitAuth(idAuthApplResp);
    }

    final void showAuthResult(String message) {
        AuthResultPage page = new AuthResultPage(this);
        setModeResult(page, message);
        page.setBtnListener(resultListener);
        // The result page is pushed over the success page with a slide.
        pushPage(page, true);
    }

    private void submitAuth(IDAuthApplResp responseBean) {
        IDAuthDataBean dataBean = new IDAuthDataBean();
        IDAuthDataBean.AuthDataBean.IdInfoBean idInfoBean = new IDAuthDataBean.AuthDataBean.IdInfoBean();
        IDAuthDataBean.AuthorizInfoBean authorizInfoBean = new IDAuthDataBean.AuthorizInfoBean();
        idInfoBean.setFullName(responseBean.getIdInfo().getFullName());
        idInfoBean.setIdNum(responseBean.getIdInfo().getIdNum());
        idInfoBean.setIdStartDate(responseBean.getIdInfo().getIdStartDate());
        idInfoBean.setIdEndDate(responseBean.getIdInfo().getIdEndDate());
        // Mode and ID fields come from the application response; authData already holds what
        // earlier steps set, such as the auth code, card data and portrait.
        authData.setMode(responseBean.getAuthData().getMode());
        authData.setIdInfo(idInfoBean);
        authorizInfoBean.setCertToken(certToken);
        dataBean.setClientType("sdk");
        dataBean.setApiVersion(AuthUtils.getSdkVersion());
        dataBean.setAuthorizInfo(authorizInfoBean);
        dataBean.setAuthData(authData);
        Logger.logObject("IDAuthDataBean: " + dataBean.toString());
        WiiAuthApi.submitIdAuthData(this, dataBean, new AuthCallback<IDAuthDataResp>() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed request shows the timeout dialog, whose button is exitListener.
                networkFailed = true;
                NetworkDialogs.showTimeoutDialog(LivenessAuthActivity.this, exitListener);
            }

            @Override
            public void onSuccess(IDAuthDataResp response, String raw, int status) {
                // The reply's status is kept as resultCode, so a non-zero status reaches the
                // broadcast unchanged; status 0 marks a pass.
                resultCode = status;
                if (status == 0) {
                    authPassed = true;
                }
                showAuthResult(response.getResStr());
            }

            @Override
            public void onFinish(int id) {
                dismissDialog();
            }

            @Override
            public void onBefore(Request request, int id) {
                // The loading dialog spans the request: shown in onBefore, dismissed in onFinish.
                showLoading("认证中");
            }
        });
    }
}
