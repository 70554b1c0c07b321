package cn.com.quameto.reader;

import android.content.Context;

import cn.com.quameto.ble.GattClient;

/**
 * Owns the GATT client and frame parser. Notifications are reassembled and passed to the
 * registered listeners.
 */
public class BleManager {
	BleConnectionListener eventHandler = null;
	public GattClient gattClient = null;
	private PacketListener packetListener;
	public ResponseListener responseListener;
	public StateListener stateListener;
	FrameAssembler frameParser;

	public BleManager(Context paramContext) {
		this.packetListener = new CardPacketListener(this);

		this.frameParser = new FrameAssembler(this.packetListener);
		this.gattClient = new GattClient(paramContext);
		this.gattClient.setNotifyCallback(new CardNotifyCallback(this));
		this.gattClient.setDisconnectCallback(new CardDisconnectCallback(this));
	}

	public void setListener(BleConnectionListener paramBleConnectionListener) {
		this.eventHandler = paramBleConnectionListener;
	}

	/**
	 * A null address is ignored with no callback. A connect call that fails immediately reports
	 * onConnected(false).
	 */
	public void connect(String paramString) {
		if (paramString == null) {
			return;
		}

		if ((!this.gattClient.connect(paramString, new CardConnectCallback(this))) && (this.eventHandler != null))
			this.eventHandler.onConnected(false);
	}

	public void send(byte[] paramArrayOfByte, ResponseListener paramResponseListener) {
		// Only one reply listener is kept, and a later send replaces the earlier one.
		this.responseListener = paramResponseListener;
		this.gattClient.write(paramArrayOfByte);
	}

	public void disconnect() {
		this.gattClient.disconnect();
	}

	public int getStatus() {
		return this.gattClient.connectionState;
	}

	public String getDeviceName() {
		return this.gattClient.gatt == null ? null : this.gattClient.gatt.getDevice().getName();
	}
}
