/*
 * Notified on GATT disconnect; CardDisconnectCallback always passes true.
 */
package cn.com.quameto.reader;

public interface StateListener
{
  void onStateChanged(boolean disconnected);
}
