/*
 * Extra listener told about each device a scan finds, with RSSI and record.
 */
package cn.com.quameto.ble;

import android.bluetooth.BluetoothDevice;

public interface ScanListener {
    void onDeviceFound(BluetoothDevice device,int rssi,byte[] scanRecord);//发现设备时回调
}
