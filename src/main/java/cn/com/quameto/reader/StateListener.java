package cn.com.quameto.reader;

/**
 * CardDisconnectCallback calls this with true when the connection drops.
 */
public abstract interface StateListener
{
  public abstract void onStateChanged(boolean paramBoolean);
}
