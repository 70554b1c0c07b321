/*
 * Receives each raw value the device sends as a notification.
 */
package cn.com.quameto.ble;

public interface NotifyCallback {
    void onNotify(byte value[]);//接收特征

}
