/*
 * Wraps the legacy BluetoothAdapter LE scan. The constructor checks for BLE support and asks for
 * the adapter to be turned on. startScan begins a scan and, for a positive timeout, posts a stop
 * on the handler; stopScan stops at once and reports onScanStopped. Each result is added to the
 * static scannedDevices list and passed to the constructor's callback and, when set, to
 * scanListener.
 */
package cn.com.quameto.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleScanner {
    /**
     * Static, so it is shared by all scanners; this class only appends, one entry per result, so
     * repeated advertisements add duplicates.
     */
    public static List<BluetoothDevice> scannedDevices = new ArrayList<BluetoothDevice>();    //扫描到的蓝牙设备

    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    BleScanCallback scanCallback = null;
    public ScanListener scanListener;

    /** 构造函数 **/
    public BleScanner(Context context, BleScanCallback callback) {
        this.context = context;
        scanCallback = callback;//设置扫描回调
        checkBluetooth();

    }

    boolean scanning;
    private Context context;
    /**
     * Bound to the looper of the thread that builds the scanner, so the timeout runs on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * 设置是否扫描
     * @param enabled : 是否扫描
     * @param timeout ：超时时间
     */
    private void setScanEnabled(boolean enabled,long timeout) {
            // An earlier scan's timeout must not stop this one.
            handler.removeCallbacksAndMessages(null);
            //开启超时机制
            if (enabled) {
                // A timeout of zero or less posts no timer, and the scan runs until stopScan.
                if (timeout > 0)
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The check skips the stop when scanning was already turned off.
                        if (scanning) {//仍然在扫描中，需要将其关闭
                            scanning = false;//重置扫描标识
                            bluetoothAdapter.stopLeScan(leScanCallback);
                            bluetoothAdapter.cancelDiscovery();
                            if (null != scanCallback) {
                                scanCallback.onScanStopped();
                            }
                        }
                    }
                }, timeout);

                scanning = true;
                bluetoothAdapter.startLeScan(leScanCallback);

            } else {
                scanning = false;
                // This path sends no callback; stopScan reports the stop itself.
                bluetoothAdapter.stopLeScan(leScanCallback);
            }

    }

    private boolean checkBluetooth() {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, "此手机不支持BLE", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (null != bluetoothAdapter) {
            // enable() only requests the switch and returns at once, so the adapter may still be
            // off when a scan starts.
            if (!bluetoothAdapter.isEnabled()) {
                //打开蓝牙
                bluetoothAdapter.enable();
            }
        }
        return true;
    }

    //停止扫描
    public void stopScan() {
        setScanEnabled(false,0);
        if (null != scanCallback) {//停止扫描后调用回调
            scanCallback.onScanStopped();
        }
    }

    //开始扫描
    public void startScan(long time) {
        setScanEnabled(true,time);
    }

    /**
     * The same callback object is passed to start and stop, since stopLeScan identifies the scan
     * by it.
     */
    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            scannedDevices.add(device);

            scanCallback.onDeviceFound(device, rssi, scanRecord);
            if (scanListener != null)
                scanListener.onDeviceFound(device,rssi,scanRecord);

        }
    };

    public boolean isScanning() {
        return scanning;
    }

}
