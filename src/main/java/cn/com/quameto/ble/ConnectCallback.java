/*
 * Told whether a connection attempt ended usable (true) or failed (false).
 */
package cn.com.quameto.ble;

/**
 * 蓝牙连接回调
 */
public interface ConnectCallback {
    void onConnected(boolean connected);//连接结果回调
}
