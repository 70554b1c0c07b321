/*
 * Shared helpers for the authentication SDK: they read requests and replies from Bundle JSON with
 * Gson, check device NFC and BLE support, encode auth codes, and report outcomes to the host app
 * as a package-scoped broadcast. sendResultBroadcast pairs each numeric result code with a fixed
 * message from getResultMessage. The capability checks and the broadcast take the application
 * context from WaApplication.getAppContext().
 */
package cn.zaltalor.sdk.wiiauth.keyboard;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import cn.zaltalor.sdk.wiiauth.WaApplication;
import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.entities.AuthResultContent;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;

import com.bluetooth.model.AppKeyProvider;
import com.bluetooth.verify.PacketBuilder;
import com.google.gson.Gson;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;

public class AuthUtils {

    /**
     * Measuring with UNSPECIFIED specs of size 0 puts no parent limit on the view, so it reports
     * its own desired size.
     */
    public static ViewSize measureView(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        return new ViewSize(width, height);
    }

    /**
     * Returns null when the bundle is null, the "authRequestContent" string is absent (Gson yields
     * null for null input), or the JSON fails to parse; the exception is only printed.
     */
    public static AuthRequestContent parseAuthRequest(Bundle bundle) {
        if (bundle != null) {
            String content = bundle.getString("authRequestContent");
            try {
                return new Gson().fromJson(content, AuthRequestContent.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Codes not listed, including any server code forwarded unchanged, get the default message;
     * 4109 to 4111 share one message.
     */
    public static String getResultMessage(int retCode) {
        switch (retCode) {
            case 10000:
                return "成功";
            case 4023:
                return "本次认证信息已被使用并提交结果";
            case 4101:
                return "身份认证结果不匹配";
            case 4104:
                return "认证超时，请重新尝试";
            case 4103:
                return "认证服务异常，请稍候重试";
            case 4022:
                return "本次认证信息已失效";
            case 4109:
            case 4110:
            case 4111:
                return "您输入的身份信息不正确，或您的身份证暂未开通网上功能凭证。若确认身份信息无误，请到可信受理点开通网上功能凭证。";
            case 10006:
                return "认证数据异常";
            case 10004:
                return "网络错误";
            case 4004:
                return "请求失败，请重新尝试";
            case 10005:
                return "认证流程中断，未完成";
            default:
                return "身份认证失败";
        }
    }

    /**
     * Returns null for a null or empty auth code. nonce must be Base64. Its decoded length is
     * passed as a short, so lengths above 32767 would wrap. Auth-code bytes use the platform
     * default charset.
     */
    public static String encryptAuthCode(String authCode, String nonce) {
        if (TextUtils.isEmpty(authCode)) return null;

        PacketBuilder builder = new PacketBuilder();
        // Base64.DEFAULT decoding accepts line breaks. The result is also encoded with DEFAULT, so
        // it ends with a newline and wraps long output at 76 characters.
        byte[] key = Base64.decode(nonce, Base64.DEFAULT);
        byte[] result = builder.buildPacket((short) key.length, key, authCode.getBytes());
        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    public static void sendResultBroadcast(String certToken, String portrait, int retCode) {
        AuthResultContent resultContent = new AuthResultContent();
        resultContent.setCertToken(certToken);
        resultContent.setPortrait(portrait);
        resultContent.setRetCode(retCode);
        resultContent.setRetMessage(getResultMessage(retCode));

        Bundle bundle = new Bundle();
        bundle.putParcelable("authResultContent", resultContent);

        Intent intent = new Intent();
        // setPackage limits delivery to receivers in this app's own package. The category, also
        // the package name, must appear in a receiver's intent filter for it to match.
        intent.setAction("cn.zaltalor.sdk.android.WIIAUTH");
        intent.addCategory(WaApplication.getAppContext().getPackageName());
        intent.setPackage(WaApplication.getAppContext().getPackageName());
        intent.putExtras(bundle);
        WaApplication.getAppContext().sendBroadcast(intent);
    }

    public static boolean isNfcSupported() {
        // Only checks that an NFC adapter exists; it still returns true when NFC is switched off.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(WaApplication.getAppContext());
        return adapter != null;
    }

    public static boolean isSupportedMode(AuthRequestContent content) {
        return content != null && !TextUtils.isEmpty(content.getCertToken()) && (content.getMode() == 66 || content.getMode() == 79 || content.getMode() == 31 || content.getMode() == 22 || content.getMode() == 64);
    }

    /**
     * Reads the "idAuthAppResp" string written by EntryActivity.handleAuthResponse; returns null
     * on a null bundle, a missing key or bad JSON.
     */
    public static IDAuthApplResp parseAuthResponse(Bundle bundle) {
        if (bundle != null) {
            String content = bundle.getString("idAuthAppResp");
            try {
                return new Gson().fromJson(content, IDAuthApplResp.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getAppKey() {
        AppKeyProvider provider = new AppKeyProvider();
        // The key bytes are turned into text with the platform default charset.
        return new String(provider.getKeyBytes());
    }

    public static void simulateClick(View view) {
        // Both events reuse downTime as their down and event time, giving a zero-length tap.
        long downTime = SystemClock.uptimeMillis();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Touch 5px inside the view's top-left corner on screen
        float x = location[0] + 5;
        float y = location[1] + 5;

        MotionEvent motionEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        // Delivers the down and then the up event directly to the view, bypassing the system input
        // pipeline.
        view.dispatchTouchEvent(motionEvent);

        motionEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(motionEvent);
    }

    public static String getLivenessVersion() {
        // Drops the dots and appends "00", so a liveness library version of 1.2.3 becomes "12300".
        return SilentLivenessApi.getVersion().replace(".", "").concat("00");
    }

    public static String getSdkVersion() {
        return "3.1.0";
    }

    public static boolean isBleSupported() {
        PackageManager manager = WaApplication.getAppContext().getPackageManager();
        boolean isFeatureSupported = manager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        // BLE counts as supported only if the system feature is declared and a default Bluetooth
        // adapter exists; whether Bluetooth is on is not checked.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return isFeatureSupported && adapter != null;
    }

    /**
     * Holds a measured width and height from measureView; only the height has a getter, and the
     * width appears only in toString.
     */
    public static class ViewSize {
        private final int width;
        private final int height;

        public ViewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return "MySize{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }
    }
}
