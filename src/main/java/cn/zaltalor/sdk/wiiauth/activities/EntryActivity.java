/*
 * Starts an identity authentication flow from a JSON request passed in the launching intent,
 * submits it to the server, and hands the reply to a mode-specific activity. onCreate parses and
 * validates the request, requestAuthApplication sends it, and handleAuthResponse patches the reply
 * and picks the next screen. Every exit path either starts the next activity or broadcasts a
 * result code through AuthUtils, then finishes.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.keyboard.AuthUtils;
import cn.zaltalor.sdk.wiiauth.keyboard.Logger;
import cn.zaltalor.sdk.wiiauth.net.WiiAuthApi;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.callback.AuthCallback;

import com.google.gson.Gson;

import okhttp3.Call;

public class EntryActivity extends Activity {
    /**
     * Set by parseRequest in onCreate; handleAuthResponse reads its mode and identity fields as
     * fallbacks.
     */
    private AuthRequestContent authRequest;
    /**
     * Nothing in this class assigns it, so every broadcast sent from here carries an empty
     * portrait.
     */
    String portrait = "";

    private void showUnsupportedAndFinish() {
        Toast.makeText(this, "您的设备不支持NFC及蓝牙BLE，无法完成该模式的认证", Toast.LENGTH_SHORT).show();
        AuthUtils.sendResultBroadcast(authRequest.getCertToken(), portrait, 10005);
        finish();
    }

    public void requestAuthApplication(final AuthRequestContent content) {
        WiiAuthApi.submitIdAuthApplication(this, content, new AuthCallback<IDAuthApplResp>() {
            @Override
            public void onFailure(Call call, Exception e) {
                AuthUtils.sendResultBroadcast(content.getCertToken(), portrait, 10004);
                finish();
            }

            @Override
            public void onSuccess(IDAuthApplResp resp, String rawResp, int code) {
                Logger.log("IDAuthApplResp: " + rawResp);
                // A nonzero server code is forwarded unchanged as the broadcast result code, and
                // handleAuthResponse is skipped.
                if (code != 0) {
                    AuthUtils.sendResultBroadcast(content != null ? content.getCertToken() : null, portrait, code);
                    finish();
                    return;
                }
                handleAuthResponse(resp);
            }
        });
    }

    public void handleAuthResponse(IDAuthApplResp resp) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        Class<?> clazz = null;

        // A reply mode of 0 is replaced by the request's mode, so the routing below falls back to
        // what the caller asked for.
        if (resp.getAuthData().getMode() == 0) resp.getAuthData().setMode(authRequest.getMode());
        // An empty IdInfoBean lets the fill-in steps below run without null checks.
        if (resp.getIdInfo() == null) resp.setIdInfo(new IDAuthApplResp.IdInfoBean());

        String name = resp.getIdInfo().getFullName();
        String cardNum = resp.getIdInfo().getIdNum();
        String startDate = resp.getIdInfo().getIdStartDate();
        String endDate = resp.getIdInfo().getIdEndDate();

        // Fill in missing identity fields from the original request
        resp.getIdInfo().setFullName(TextUtils.isEmpty(name) ? authRequest.getFullName() : name);
        resp.getIdInfo().setIdNum(TextUtils.isEmpty(cardNum) ? authRequest.getIdNum() : cardNum);
        resp.getIdInfo().setIdStartDate(TextUtils.isEmpty(startDate) ? authRequest.getIdStartDate() : startDate);
        resp.getIdInfo().setIdEndDate(TextUtils.isEmpty(endDate) ? authRequest.getIdEndDate() : endDate);

        // The patched reply is serialized under "idAuthAppResp", the key
        // AuthUtils.parseAuthResponse reads back. Modes 31 and 79 share screens, with NFC chosen
        // before BLE.
        switch (resp.getAuthData().getMode()) {
            case 66:
                bundle.putString("idAuthAppResp", new Gson().toJson(resp));
                clazz = Auth66Activity.class;
                break;
            case 31:
            case 79:
                bundle.putString("idAuthAppResp", new Gson().toJson(resp));
                if (AuthUtils.isNfcSupported()) clazz = Auth79NfcActivity.class;
                else if (AuthUtils.isBleSupported()) clazz = Auth79BleActivity.class;
                else {
                    showUnsupportedAndFinish();
                    return;
                }
                break;
            case 22:
                bundle.putString("idAuthAppResp", new Gson().toJson(resp));
                clazz = Auth22Activity.class;
                break;
            // Any other mode, including 64, which isSupportedMode accepts, ends the flow here with
            // code 4102.
            default:
                AuthUtils.sendResultBroadcast(resp.getAuthorizInfo().getCertToken(), portrait, 4102);
                finish();
                return;
        }

        // Finishing right after starting the next screen removes the entry activity from the back
        // stack.
        intent.setClass(EntryActivity.this, clazz);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    public boolean parseRequest(Bundle bundle) {
        authRequest = AuthUtils.parseAuthRequest(bundle);
        return AuthUtils.isSupportedMode(authRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle, unparseable JSON, an empty cert token or an unlisted mode all fail
        // here and broadcast 10006.
        if (parseRequest(getIntent().getExtras())) {
            requestAuthApplication(authRequest);
        } else {
            AuthUtils.sendResultBroadcast(authRequest != null ? authRequest.getCertToken() : null, portrait, 10006);
            finish();
        }
    }
}
