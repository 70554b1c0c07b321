/*
 * Called when a characteristic write completes; it paces chunked writes.
 */
package cn.com.quameto.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public interface WriteCallback {
    void onWriteComplete(BluetoothGattCharacteristic characteristic);//当发送完成后的回调
}
