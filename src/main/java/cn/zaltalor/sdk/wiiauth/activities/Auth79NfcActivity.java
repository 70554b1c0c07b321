/*
 * Runs the NFC mode: read the card, enter the auth code, then liveness. While the screen is
 * resumed, reader mode passes each tapped tag to readCardAsync, which runs IdCardVerifier on a
 * background thread over an NfcCardLink with the decoded cpdlNonce. A good read stores the card
 * data in authData and shows the code page, whose next step encrypts the code with the same nonce
 * and starts the shared liveness and submit flow.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Base64;

import cn.com.quameto.reader.BleManager;
import cn.com.quameto.security.CardSecurity;
import cn.zaltalor.sdk.wiiauth.base.BasePage;
import cn.zaltalor.sdk.wiiauth.keyboard.Logger;
import cn.zaltalor.sdk.wiiauth.nfc.NfcCardLink;
import cn.zaltalor.sdk.wiiauth.page.AuthResultPage;
import cn.zaltalor.sdk.wiiauth.page.InputRzmPage;
import cn.zaltalor.sdk.wiiauth.page.ReadIdCardNfcPage;
import cn.zaltalor.sdk.wiiauth.widget.TitleBar.TitleTextView;

import com.bluetooth.model.ResultModel;
import com.bluetooth.verify.IdCardVerifier;

/**
 * NFC读卡、认证码与人脸活体验证模式
 */
public class Auth79NfcActivity extends LivenessAuthActivity {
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

    @Override
    public void initViews() {
        super.initViews();
        getStepView().setTitles("读身份证", "验认证码", "人像校验");
    }

    @Override
    public void onPageShown(BasePage page) {
        if (page instanceof ReadIdCardNfcPage) {
            getStepView().setTitleStates(TitleTextView.STATE_DISABLE_MAIN,
                    TitleTextView.STATE_DISABLE_TEXT, TitleTextView.STATE_DISABLE_TEXT);
        } else if (page instanceof InputRzmPage) {
            getStepView().setTitleStates(TitleTextView.STATE_DISABLE_TEXT,
                    TitleTextView.STATE_DISABLE_MAIN, TitleTextView.STATE_DISABLE_TEXT);
        } else {
            getStepView().setTitleStates(TitleTextView.STATE_DISABLE_TEXT,
                    TitleTextView.STATE_DISABLE_TEXT, TitleTextView.STATE_DISABLE_MAIN);
        }
    }

    @Override
    public boolean parseBundle(Bundle bundle) {
        if (!super.parseBundle(bundle)) return false;
        // The base parseBundle sets idAuthApplResp, so the nonce can be read only after it returns
        // true.
        cpdlNonce = idAuthApplResp.getAuthData().getCpdlNonce();
        return true;
    }

    @Override
    public void initData() {
        super.initData();
        // One CardSecurity is created per screen and used by every read attempt.
        cardSecurity = new CardSecurity();
        showPage(new ReadIdCardNfcPage(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null) {
            // Reader mode is on only between onResume and onPause and polls for NFC-B tags without
            // the NDEF check; with no NFC adapter nothing is registered.
            adapter.enableReaderMode(this, new NfcAdapter.ReaderCallback() {
                @Override
                public void onTagDiscovered(Tag tag) {
                    // The read is started on the UI thread, where the reading flag is checked and
                    // the loading dialog is shown.
                    runOnUiThread(() -> readCardAsync(new NfcCardLink(Auth79NfcActivity.this, tag), cpdlNonce));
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
    private void readCardAsync(final BleManager reader, final String nonce) {
        // Tags found while a read runs, or after a good read, are ignored; only a failed read
        // clears the flag, so a retry needs a new tap.
        if (reading) return;
        reading = true;
        showLoading("读卡中，请稍候");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IdCardVerifier verifier = new IdCardVerifier();
                // The verifier gets the nonce bytes and their length as a short.
                byte[] bytes = Base64.decode(nonce, Base64.DEFAULT);
                ResultModel result = verifier.handleCommand(reader, cardSecurity, (short) bytes.length, bytes, 1);
                reader.disconnect();
                Logger.logObject("NFC读卡结果:" + result.getStatus());
                // Status 0 or 2 counts as a good read; the card data is stored as Base64 for the
                // later submit, and IsoDep has already been closed on either outcome.
                if (result.getStatus() == 0 || result.getStatus() == 2) {
                    authData.setIdAuthData(Base64.encodeToString(result.getIdData(), Base64.DEFAULT));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAuthCodeInput(nonce);
                        }
                    });
                } else {
                    reading = false;
                    showToast("请重试");
                }
                // Both paths dismiss the loading dialog; dismissDialog posts to the UI thread
                // itself.
                dismissDialog();
            }
        }).start();
    }

    /**
     * 显示认证码输入界面
     */
    final void showAuthCodeInput(final String nonce) {
        // Clears the card page so the code page stands alone on the stack, then slides it in.
        resetPage();
        InputRzmPage view = new InputRzmPage(this);
        view.enterConfirmMode();
        view.setTips("请输入认证码");
        setAuthCodeListener(view, nonce);
        pushPage(view, true);
    }

    @Override
    void setModeResult(AuthResultPage page, String message) {
        page.setAuth79Result(message);
    }
}
