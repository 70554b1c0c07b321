package cn.com.quameto.ble;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描回调: override what is needed. The end of a scan (onScanStopped) also reaches
 * onScanFinished and onScanComplete.
 */
public class BleScanCallback implements ScanListener {

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }

    public void onScanStopped() {
        onScanFinished();
        onScanComplete();
    }

    public void onScanFinished() {
    }

    public void onScanComplete() {
    }
}
