/*
 * Runs when a GATT connection reports the disconnected state; it carries no details.
 */
package cn.com.quameto.ble;

public interface DisconnectCallback {
    void onDisconnected();
}
