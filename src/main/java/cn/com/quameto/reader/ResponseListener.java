/*
 * Receives one assembled packet with the ok flag from FrameAssembler.
 */
package cn.com.quameto.reader;

public interface ResponseListener
{
  void onResponse(boolean ok, byte[] frame);
}
