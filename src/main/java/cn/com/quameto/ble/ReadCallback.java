/*
 * Receives the bytes of a characteristic read that succeeded.
 */
package cn.com.quameto.ble;

public interface ReadCallback {
    void onValueRead(byte[] bytes);
}
