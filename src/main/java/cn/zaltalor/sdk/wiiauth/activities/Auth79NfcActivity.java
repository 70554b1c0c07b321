package cn.zaltalor.sdk.wiiauth.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import cn.com.quameto.reader.BleManager;
import cn.com.quameto.security.CardSecurity;
import cn.zaltalor.sdk.wiiauth.base.BasePage;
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
import cn.zaltalor.sdk.wiiauth.nfc.NfcCardLink;
import cn.zaltalor.sdk.wiiauth.page.AuthResultPage;
import cn.zaltalor.sdk.wiiauth.page.InputRzmPage;
import cn.zaltalor.sdk.wiiauth.page.LvdtFailPage;
import cn.zaltalor.sdk.wiiauth.page.LvdtSuccPage;
import cn.zaltalor.sdk.wiiauth.page.ReadIdCardNfcPage;
import cn.zaltalor.sdk.wiiauth.senseid.LivenessImageCache;
import cn.zaltalor.sdk.wiiauth.senseid.SilentLivenessActivity;
import cn.zaltalor.sdk.wiiauth.widget.ConfirmDialog;

import com.bluetooth.model.ResultModel;
import com.bluetooth.verify.IdCardVerifier;

import okhttp3.Call;
import okhttp3.Request;

/**
 * NFC读卡、认证码与人脸活体验证模式
 */
public class Auth79NfcActivity extends BasePageActivity {
    /**
     * 认证请求响应
     */
    private IDAuthApplResp idAuthApplResp;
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
     * 随机数
     */
    String cpdlNonce;
    /**
     * 读卡器指令
     */
    CardSecurity cardSecurity;
    /**
     * 是否已读到卡，读卡中或读到后不再响应新的卡片
     */
    boolean reading = false;
    boolean authPassed = false;
    boolean networkFailed = false;
    View.OnClickListener exitListener;
    private View.OnClickListener resultListener;

    @Override
    public void initViews() {
        super.initViews();
        getStepView().setTitles("读身份证", "验认证码", "人像校验");
        exitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthUtils.sendResultBroadcast(certToken, portraitBase64, authPassed ? 10000 : 10005);
                finish();
            }
        };
        resultListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    @Override
    public void onPageShown(BasePage page) {
        if (page instanceof ReadIdCardNfcPage) {
            getStepView().setTitleStates(10, 11, 11);
        } else if (page instanceof InputRzmPage) {
            getStepView().setTitleStates(11, 10, 11);
        } else {
            getStepView().setTitleStates(11, 11, 10);
        }
    }

    @Override
    public boolean parseBundle(Bundle bundle) {
        idAuthApplResp = AuthUtils.parseAuthResponse(bundle);
        if (idAuthApplResp == null) return false;
        cpdlNonce = idAuthApplResp.getAuthData().getCpdlNonce();
        certToken = idAuthApplResp.getAuthorizInfo().getCertToken();
        return super.parseBundle(bundle);
    }

    @Override
    public void initData() {
        super.initData();
        cardSecurity = new CardSecurity();
        showPage(new ReadIdCardNfcPage(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null) {
            adapter.enableReaderMode(this, new NfcAdapter.ReaderCallback() {
                @Override
                public void onTagDiscovered(Tag tag) {
                    readCardAsync(new NfcCardLink(Auth79NfcActivity.this, tag), cpdlNonce);
                }
            }, NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null) {
            adapter.disableReaderMode(this);
        }
    }

    /**
     * 读取身份证数据：与蓝牙读卡相同的指令，经NFC发给身份证
     */
    private void readCardAsync(final BleManager reader, final String encryptText) {
        if (reading) return;
        reading = true;
        showLoading("读卡中，请稍候");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IdCardVerifier verifier = new IdCardVerifier();
                byte[] bytes = Base64.decode(encryptText, Base64.DEFAULT);
                ResultModel result = verifier.handleCommand(reader, cardSecurity, (short) bytes.length, bytes, 1);
                reader.disconnect();
                Logger.logObject("NFC读卡结果:" + result.getStatus());
                if (result.getStatus() == 0 || result.getStatus() == 2) {
                    authData.setIdAuthData(Base64.encodeToString(result.getIdData(), Base64.DEFAULT));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAuthCodeInput(encryptText);
                        }
                    });
                } else {
                    reading = false;
                    showToast("请重试");
                }
                dismissDialog();
            }
        }).start();
    }

    /**
     * 显示认证码输入界面
     */
    final void showAuthCodeInput(final String encryptText) {
        resetPage();
        InputRzmPage view = new InputRzmPage(this);
        view.enterConfirmMode();
        view.setTips("请输入认证码");
        view.setNextListener(new ResultCallback<String>() {
            @Override
            public void onResult(String authCode) {
                authData.setAuthCode(AuthUtils.encryptPortrait(authCode, encryptText));
                if (checkPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startLiveness();
                }
            }
        });
        view.setInputController(getInputController());
        pushPage(view, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        if (resultCode == RESULT_OK) {
            byte[] portrait = LivenessImageCache.getThumbnailImage();
            if (portrait != null) {
                onPortraitCaptured(portrait);
                return;
            }
        }
        showLivenessFail();
    }

    final void startLiveness() {
        startActivityForResult(new Intent(this, SilentLivenessActivity.class), 1);
    }

    private void showLivenessFail() {
        LvdtFailPage view = new LvdtFailPage(this);
        view.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startLiveness();
                }
            }
        });
        showPage(view);
    }

    final void confirmExit() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("是否退出认证流程？");
        dialog.setRightListener(exitListener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void onPortraitCaptured(byte[] portrait) {
        portraitBase64 = Base64.encodeToString(portrait, Base64.DEFAULT);
        authData.setPortrait(portraitBase64);
        LvdtSuccPage successPage = new LvdtSuccPage(this);
        successPage.setAvatar(portrait);
        showPage(successPage);
        submitAuth(idAuthApplResp);
    }

    final void showAuthResult(String message) {
        AuthResultPage page = new AuthResultPage(this);
        page.setAuth79Result(message);
        page.setBtnListener(resultListener);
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
                networkFailed = true;
                NetworkDialogs.showTimeoutDialog(Auth79NfcActivity.this, resultListener);
            }

            @Override
            public void onSuccess(IDAuthDataResp response, String raw, int status) {
                resultCode = status;
                if (response == null || response.getResStr() == null) {
                    resultListener.onClick(null);
                    return;
                }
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
                showLoading("认证中");
            }
        });
    }
}
