package cn.com.quameto.reader;

/**
 * Receives the status flag and the whole frame, including header and trailer.
 */
public abstract interface ResponseListener
{
  public abstract void onResponse(boolean paramBoolean, byte[] paramArrayOfByte);
}
