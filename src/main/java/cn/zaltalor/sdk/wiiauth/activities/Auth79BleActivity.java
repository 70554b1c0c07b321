/*
 * Runs an identity check in three steps: it reads an ID card through a Bluetooth reader, takes an
 * auth code, then runs a liveness capture, and it submits the collected data and reports the
 * outcome by broadcast. parseBundle supplies the nonce and token. initData binds BleDeviceService,
 * and the binding hands over the reader manager and scanner and registers the scan and connection
 * callbacks. A read-page click either scans and connects, or reads directly. A connection posts
 * message 3, the worker-thread read fills authData, and the code page and the liveness screen
 * follow before submitAuth sends everything. authData collects results across steps, and
 * foundDevice and bestRssi are shared between the scan callback and the scan thread.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;
import android.view.View;

import cn.com.quameto.BleDeviceService.BleDeviceService;
import cn.com.quameto.ble.BleScanCallback;
import cn.com.quameto.ble.BleScanner;
import cn.com.quameto.reader.BleConnectionListener;
import cn.com.quameto.reader.BleManager;
import cn.com.quameto.security.CardSecurity;
import cn.zaltalor.sdk.wiiauth.R;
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
import cn.zaltalor.sdk.wiiauth.page.AuthResultPage;
import cn.zaltalor.sdk.wiiauth.page.InputRzmPage;
import cn.zaltalor.sdk.wiiauth.page.LvdtFailPage;
import cn.zaltalor.sdk.wiiauth.page.LvdtSuccPage;
import cn.zaltalor.sdk.wiiauth.page.ReadIdCardBlePage;
import cn.zaltalor.sdk.wiiauth.page.ReadIdCardNfcPage;
import cn.zaltalor.sdk.wiiauth.senseid.LivenessImageCache;
import cn.zaltalor.sdk.wiiauth.senseid.SilentLivenessActivity;
import cn.zaltalor.sdk.wiiauth.widget.ConfirmDialog;
import cn.zaltalor.sdk.wiiauth.widget.TitleBar.TitleTextView;

import com.bluetooth.model.ResultModel;
import com.bluetooth.verify.IdCardVerifier;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 蓝牙读卡、认证码与人脸活体验证模式
 */
public class Auth79BleActivity extends BasePageActivity {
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
     * 是否认证通过
     */
    boolean authPassed = false;
    /**
     * 网络请求是否失败
     */
    boolean networkFailed = false;

    /**
     * 蓝牙服务
     */
    BleDeviceService bleService;
    /**
     * 蓝牙连接
     */
    BleManager bleConnection;
    /**
     * 读卡器指令
     */
    CardSecurity cardSecurity;
    /**
     * 蓝牙扫描仪
     */
    BleScanner bleScanner;
    /**
     * 随机数
     */
    String cpdlNonce;


    /**
     * 退出按钮点击事件
     */
    View.OnClickListener exitListener;
    /**
     * 认证结果事件
     */
    private View.OnClickListener resultListener;


    /**
     * 注册蓝牙服务
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // The three fields filled here are set nowhere else, so the read, scan and status paths
        // depend on this callback having run after the bind in initData.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's LocalBinder, and its manager and scanner are
            // kept in fields so later steps reach them without going through the service.
            bleService = ((BleDeviceService.LocalBinder) service).getService();
            bleConnection = bleService.bleManager;
            bleScanner = bleService.scanner;
            // The same two callbacks are registered again in onResume whenever the service is
            // already bound, so this screen stays attached after returning to the foreground.
            bleService.setScanCallback(scanCallback);
            bleService.setConnectionListener(connectionListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is cleared; bleConnection and bleScanner keep the objects
            // taken from it.
            bleService = null;
        }
    };

    /**
     * 蓝牙连接状态回调
     */
    BleConnectionListener connectionListener = new BleConnectionListener() {
        @Override
        public void onConnected(boolean isConnected) {
            super.onConnected(isConnected);
            // A reported connection does not read here; the read is handed to uiHandler as message
            // 3, whose case calls readCardAsync with the current connection and the stored nonce.
            if (isConnected) {
                Logger.log("设备连接成功!");
                try {
                    // The half-second pause runs on whichever thread delivers this callback,
                    // before message 3 is posted.
                    Thread.sleep(500);
                    //开始读卡
                    uiHandler.sendEmptyMessage(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDataReceived(byte[] bytes) {
            super.onDataReceived(bytes);
        }

        @Override
        public void onDisconnected(boolean isDisConnected) {
            super.onDisconnected(isDisConnected);
            /**
             * 读卡仪断开连接
             */
            Logger.log("设备断开链接!");
            // Message 0 falls into the default branch of uiHandler, so it changes nothing on
            // screen. The same holds where 0 is sent during scanning; a scan that finds no
            // reader sends 10.
            uiHandler.sendEmptyMessage(0);
        }
    };

    /**
     * 蓝牙扫描回调
     */
    BleScanCallback scanCallback = new BleScanCallback() {
        @Override
        public void onScanComplete() {
            super.onScanComplete();
        }

        // Keeps the strongest matching reader seen during a scan. Example: matches at -70, then
        // -60, then -65 leave the -60 device in foundDevice and bestRssi at -60.
        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] bytes) {
            super.onDeviceFound(device, rssi, bytes);
            String name = device.getName();
            // Devices that advertise no name are skipped, since calling contains on a null name
            // would throw.
            if (name != null) {
                if (name.contains("UNISMES")) {
                    Logger.log(device.getName());
                    uiHandler.sendEmptyMessage(0);
                    // The first match is taken with no RSSI comparison, so even a value below the
                    // -100 start replaces bestRssi.
                    if (foundDevice == null) {
                        // The scan thread in startBleConnect clears foundDevice and later reads it
                        // under the same lock; bestRssi is written outside it.
                        deviceLock.lock();
                        try {
                            foundDevice = device;
                        } finally {
                            deviceLock.unlock();
                        }
                        bestRssi = rssi;
                    } else {
                        // The comparison is strict, so on equal RSSI the earlier device stays.
                        if (rssi > bestRssi) {
                            deviceLock.lock();
                            try {
                                foundDevice = device;
                            } finally {
                                deviceLock.unlock();
                            }
                            bestRssi = rssi;
                        }
                    }
                }
            }
        }
    };
    /**
     * 已找到的设备
     */
    BluetoothDevice foundDevice = null;
    /**
     * Held around every write to foundDevice and around the check and getAddress call in
     * startBleConnect, so the chosen device cannot change between those two steps.
     */
    Lock deviceLock = new ReentrantLock();
    /**
     * 已发现设备信号值
     */
    int bestRssi = -100;

    /**
     * Built with the activity on the main thread, so messages from the Bluetooth callbacks and the
     * scan thread are handled there; only 3 and 10 have an effect.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by onConnected once the reader reports a connection.
                case 3: {
                    //直接读卡
                    readCardAsync(bleConnection, cpdlNonce);
                    break;
                }
                // Sent by the scan thread when the scan ends with no matching reader; the progress
                // dialog is closed before the hint appears.
                case 10: {
                    dismissDialog();
                    showTips("请将卡片放到徽章下方，然后点击按钮重试！");
                    break;
                }
                default:
                    break;
            }
        }
    };


    @Override
    public void initViews() {
        super.initViews();
        // Three titles, matched by position to the three states onPageShown sets.
        getStepView().setTitles("读身份证", "验认证码", "人像校验");
        exitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10005 while the auth has not passed; after a pass, exiting reports 10000.
                AuthUtils.sendResultBroadcast(certToken, portraitBase64, authPassed ? 10000 : 10005);
                finish();
            }
        };
        // Reported code in priority order: a pass gives 10000, a failed request gives 10004,
        // otherwise the field resultCode. Example: server status 0 sets authPassed, so 10000 is
        // sent rather than 0; status 2 is sent as 2.
        resultListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authPassed) {
                    // 认证通过
                    AuthUtils.sendResultBroadcast(certToken, portraitBase64, 10000);
                } else if (networkFailed) {
                    // 网络请求失败
                    AuthUtils.sendResultBroadcast(certToken, portraitBase64, 10004);
                } else {
                    // 认证未通过
                    AuthUtils.sendResultBroadcast(certToken, portraitBase64, resultCode);
                }
                //关闭当前页面
                finish();
            }
        };
        // The title bar back button and the system back key both open the same confirm dialog.
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        // The switch button exists only when NFC is supported; confirming starts the NFC screen
        // with the same request response and closes this one.
        if (AuthUtils.isNfcSupported()) {
            setRightButton(R.drawable.ic_switch, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfirmDialog dialog = new ConfirmDialog(Auth79BleActivity.this);
                    dialog.setMessage("是否切换到NFC读卡模式？");
                    dialog.setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            relaunch();
                            finish();
                        }
                    });
                    dialog.show();
                }
            });
        }
    }


    /**
     * 按当前页面更新步骤状态
     */
    @Override
    public void onPageShown(BasePage page) {
        // Highlights the current step: the NFC card page marks step one, the code page step two,
        // and the liveness and result pages step three; any other page leaves the states as they
        // are.
        if (page instanceof ReadIdCardNfcPage) {
            getStepView().setTitleStates(TitleTextView.STATE_DISABLE_MAIN,
                    TitleTextView.STATE_DISABLE_TEXT, TitleTextView.STATE_DISABLE_TEXT);
        } else if (page instanceof InputRzmPage) {
            getStepView().setTitleStates(TitleTextView.STATE_DISABLE_TEXT,
                    TitleTextView.STATE_DISABLE_MAIN, TitleTextView.STATE_DISABLE_TEXT);
        } else if (page instanceof LvdtFailPage ||
                page instanceof LvdtSuccPage ||
                page instanceof AuthResultPage) {
            getStepView().setTitleStates(TitleTextView.STATE_DISABLE_TEXT,
                    TitleTextView.STATE_DISABLE_TEXT, TitleTextView.STATE_DISABLE_MAIN);
        }
    }


    @Override
    public boolean parseBundle(Bundle bundle) {
        // Must run before the read and submit steps: the nonce feeds every card read and the
        // auth-code encryption, and the token goes into every result broadcast and the submit
        // request.
        idAuthApplResp = AuthUtils.parseAuthResponse(bundle);
        cpdlNonce = idAuthApplResp.getAuthData().getCpdlNonce();
        certToken = idAuthApplResp.getAuthorizInfo().getCertToken();
        return super.parseBundle(bundle);
    }

    @Override
    public void initData() {
        // Location permission is requested up front; the read button checks it again before each
        // scan.
        super.initData();
        /**
         * 请求定位权限
         */
        checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        /**
         * 绑定蓝牙后台服务
         */
        cardSecurity = new CardSecurity();
        // BIND_AUTO_CREATE creates the service if needed; the connection callback comes later and
        // asynchronously, and the matching unbind is in onDestroy.
        bindService(new Intent(this, BleDeviceService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        showBleReadPage();
    }

    /**
     * 判断蓝牙是否开启
     */
    public boolean isBluetoothEnabled() {
        // With no BLE support the adapter is never queried and false comes back, so the read click
        // goes to the enable request rather than a scan.
        if (AuthUtils.isBleSupported()) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter.isEnabled();
        }
        return false;
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are only logged; no step of the flow resumes from here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.logObject("requestCode：" + requestCode);
        for (int i = 0; i < grantResults.length; i++) {
            Logger.logObject("grantResults: " + i + "=" + grantResults[i]);
        }
        for (int i = 0; i < permissions.length; i++) {
            Logger.logObject("permissions: " + i + "=" + permissions[i]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the liveness screen from startLiveness, and request 2 the system prompt
        // from requestBluetoothEnable. The resultCode parameter hides the field of the same name,
        // which only onSuccess sets.
        switch (requestCode) {
            case 1: {
                onLivenessResult(resultCode);
                break;
            }
            case 2: {
                String message;
                // Turning Bluetooth on does not start a scan here; the tip only asks the user to
                // go on, and the scan starts from the read button.
                if (resultCode == RESULT_OK) {
                    message = "蓝牙开启成功，请继续操作";
                } else if (resultCode == RESULT_CANCELED) {
                    message = "您已拒绝开启蓝牙，请允许开启蓝牙";
                } else {
                    // Any other result code for the enable prompt shows no tip.
                    break;
                }
                showTips(message);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * 活体检测结果
     *
     * @param resultCode 结果代码
     */
    private void onLivenessResult(int resultCode) {
        // A success code with no cached thumbnail counts as a failure, the same as a cancel, and
        // leads to the retry page.
        if (resultCode == RESULT_OK) {
            byte[] portrait = LivenessImageCache.getThumbnailImage();
            if (portrait != null) {
                Logger.logObject(portrait.length);
                onPortraitCaptured(portrait);
                return;
            }
        }
        showLivenessFail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bleService != null) {
            bleService.setScanCallback(scanCallback);
            bleService.setConnectionListener(connectionListener);
        }
    }


    /**
     * 读取身份证数据
     *
     * @param nonce 随机数(Base64)
     * @param reader      蓝牙连接
     */
    private void readCardAsync(final BleManager reader, final String nonce) {
        // The reader exchange runs on a new thread. Statuses 0 and 2 store the returned ID data in
        // authData and open the code page on the UI thread, 1 and 3 ask for a retry, and any other
        // status only closes the dialog.
        showLoading("读卡中，请稍候");
        //异步调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                IdCardVerifier verifier = new IdCardVerifier();
                // The Base64 nonce from parseBundle is decoded to bytes, and its length is passed
                // as a short next to the bytes.
                byte[] bytes = Base64.decode(nonce, Base64.DEFAULT);
                ResultModel result = verifier.handleCommand(reader, cardSecurity, (short) bytes.length, bytes, 1);
                Logger.logObject("随机数：" + Arrays.toString(bytes) + "\nDN数据:" + result.getDnData() + "\n返回结果:" + result.getStatus()
                        + "\n副本路经:" + result.getWzPath() + "\nID验证数据：" + Arrays.toString(result.getIdData()) + "\n长度：" + (result.getIdData() == null ? 0 : result.getIdData().length));
                switch (result.getStatus()) {
                    case 0: {
                        //读卡成功
                        authData.setIdAuthData(Base64.encodeToString(result.getIdData(), Base64.DEFAULT));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAuthCodeInput(nonce);
                            }
                        });
                        break;
                    }
                    case 1: {
                        //读卡出错，请重新尝试
                        showToast("请重试");
                        break;
                    }
                    case 2: {
                        //读卡成功
                        authData.setIdAuthData(Base64.encodeToString(result.getIdData(), Base64.DEFAULT));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAuthCodeInput(nonce);
                            }
                        });
                        break;
                    }
                    case 3: {
                        //读卡出错，请重新尝试
                        showToast("请重试");
                        break;
                    }
                }
                // Reached after the switch whatever the status, so the loading dialog is closed on
                // every path.
                dismissDialog();
            }
        }).start();
    }

    /**
     * 显示认证码输入界面
     */
    final void showAuthCodeInput(final String nonce) {
        // Called on the UI thread after a read with status 0 or 2, with the same nonce used for
        // that read.
        resetPage();
        InputRzmPage view = new InputRzmPage(this);
        view.enterConfirmMode();
        view.setTips("请输入认证码");
        view.setNextListener(new ResultCallback<String>() {
            @Override
            public void onResult(String authCode) {
                // Only the encrypted form of the code is stored, keyed with the nonce; liveness
                // starts only when checkPermissions returns true for camera and storage.
                authData.setAuthCode(AuthUtils.encryptAuthCode(authCode, nonce));
                if (checkPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startLiveness();
                }
            }
        });
        view.setInputController(getInputController());
        pushPage(view, true);
    }

    /**
     * 显示认证结果
     *
     * @param message 信息
     */
    final void showAuthResult(String message) {
        AuthResultPage page = new AuthResultPage(this);
        page.setAuth79Result(message);
        // The button uses resultListener, which broadcasts the final code and closes the screen.
        page.setBtnListener(resultListener);
        pushPage(page, true);
    }

    /**
     * 切换模式
     */
    final void relaunch() {
        Bundle bundle = new Bundle();
        // The response is stored under "idAuthAppResp" and the NFC screen is started. The dialog's
        // listener then finishes this one.
        bundle.putString("idAuthAppResp", new Gson().toJson(idAuthApplResp));
        Intent intent = new Intent(this, Auth79NfcActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 开始蓝牙读身份证
     */
    private void showBleReadPage() {
        // Location permission is checked again on every click. With no connection or a reader
        // status other than 2, it scans if Bluetooth is on or asks to turn it on; at status 2 it
        // reads at once with the stored nonce.
        ReadIdCardBlePage view = new ReadIdCardBlePage(this);
        view.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    return;
                }
                // 已连接时直接读卡
                if (bleConnection == null || cardSecurity.getStatus(bleConnection) != 2) {
                    if (isBluetoothEnabled()) {
                        startBleConnect();
                    } else {
                        requestBluetoothEnable();
                    }
                } else {
                    readCardAsync(bleConnection, cpdlNonce);
                }
            }
        });
        showPage(view);
    }

    /**
     * 连接蓝牙设备
     */
    final void startBleConnect() {
        Logger.log("正在搜索设备...");
        showProgress("连接中...");
        // While a scan is already running, or the reader status is not 0, only the progress dialog
        // appears, so repeated clicks do not start overlapping scans.
        if (!bleScanner.isScanning()) {
            if (cardSecurity.getStatus(bleConnection) == 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            // Scanning starts on this worker thread, and its state is then polled
                            // in the loop below.
                            bleScanner.startScan(0);
                            deviceLock.lock();
                            try {
                                // The previous pick and bestRssi are reset, so a reader chosen in
                                // an earlier scan is not reused.
                                foundDevice = null;
                            } finally {
                                deviceLock.unlock();
                            }
                            bestRssi = -100;
                            int count = 0;
                            // Polls with 1 ms sleeps for up to 10000 rounds, at least ten seconds
                            // in all, and stops early once a reader is found, the scan stops or
                            // the status leaves 0.
                            while ((foundDevice == null) && count < 10000
                                    && bleScanner.isScanning()
                                    && cardSecurity.getStatus(bleConnection) == 0) {
                                count++;
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // After the first match, another 500 ms of scanning lets the callback
                            // swap in a stronger reader. If the scan stopped or the status changed
                            // meanwhile, the scan is stopped and no message is sent.
                            if (bleScanner.isScanning() && cardSecurity.getStatus(bleConnection) == 0) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                bleScanner.stopScan();
                                deviceLock.lock();
                                try {
                                    // A match connects to its address through cardSecurity, and a
                                    // reported connection then reaches onConnected; no match posts
                                    // message 10 for the hint.
                                    if (foundDevice != null) {
                                        bleScanner.stopScan();
                                        Logger.log("正在连接设备...");
                                        uiHandler.sendEmptyMessage(0);
                                        cardSecurity.connectTo(bleConnection, foundDevice.getAddress());
                                    } else {
                                        Logger.log("未找到设备！");
                                        uiHandler.sendEmptyMessage(10);
                                    }
                                } finally {
                                    deviceLock.unlock();
                                }
                            } else {
                                bleScanner.stopScan();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * 开启活体检测
     */
    final void startLiveness() {
        Intent intent = new Intent(Auth79BleActivity.this, SilentLivenessActivity.class);
        // Request code 1 routes the result to onLivenessResult.
        startActivityForResult(intent, 1);
    }

    /**
     * 显示活体检测失败界面
     */
    private void showLivenessFail() {
        LvdtFailPage view = new LvdtFailPage(this);
        view.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry checks only the camera permission, while the code page also checks storage
                // before starting liveness.
                if (checkPermissions(new String[]{Manifest.permission.CAMERA})) {
                    startLiveness();
                }
            }
        });
        showPage(view);
    }

    /**
     * 显示退出认证提示框
     */
    final void confirmExit() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("是否退出认证流程？");
        // The dialog's right button runs exitListener; back or an outside touch only dismisses it
        // and leaves the flow where it was.
        dialog.setRightListener(exitListener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    final void requestBluetoothEnable() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's choice comes back in onActivityResult under request 2.
        startActivityForResult(intent, 2);
    }

    /**
     * 人像采集回调
     *
     * @param portrait 人像图片
     */
    private void onPortraitCaptured(byte[] portrait) {
        // The portrait is kept Base64-encoded twice: portraitBase64 for the result broadcasts and
        // authData for the submit request.
        portraitBase64 = Base64.encodeToString(portrait, Base64.DEFAULT);
        authData.setPortrait(Base64.encodeToString(portrait, Base64.DEFAULT));
        LvdtSuccPage successPage = new LvdtSuccPage(this);
        successPage.setAvatar(portrait);
        showPage(successPage);
        // Submission starts right after the success page is shown, using the response parsed in
        // parseBundle.
        submitAuth(idAuthApplResp);
    }

    /**
     * 发送认证请求
     *
     * @param responseBean 认证请求响应
     */
    private void submitAuth(IDAuthApplResp responseBean) {
        // Builds the request from three sources: name, ID number and validity dates copied from
        // the application response, the mode from its auth data, and the card data, encrypted code
        // and portrait already held in authData.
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
                // A failed request sets networkFailed and shows the timeout dialog with
                // exitListener, so leaving from there reports 10005, not 10004.
                networkFailed = true;
                NetworkDialogs.showTimeoutDialog(Auth79BleActivity.this, exitListener);
            }

            @Override
            public void onSuccess(IDAuthDataResp response, String raw, int status) {
                // Status 0 marks a pass; any other status stays in resultCode and is broadcast
                // as-is when the result page button is pressed.
                resultCode = status;
                if (status == 0) {
                    authPassed = true;
                }
                showAuthResult(response.getResStr());
            }

            @Override
            public void onFinish(int id) {
                super.onFinish(id);
                // onBefore opens the loading dialog and this closes it, so it wraps the request
                // whether it succeeds or fails.
                dismissDialog();
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showLoading("认证中");
            }
        });
    }
}
