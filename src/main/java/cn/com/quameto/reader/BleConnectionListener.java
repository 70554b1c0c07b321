/*
 * Callbacks with empty defaults; BleManager calls onConnected(false) when connect fails at once.
 */
package cn.com.quameto.reader;

/**
 * 连接事件监听: override what is needed.
 */
public class BleConnectionListener {

    public void onConnected(boolean connected) {
    }

    public void onDisconnected(boolean disconnected) {
    }

    public void onDataReceived(byte[] data) {
    }
}
