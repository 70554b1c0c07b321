package cn.com.quameto.reader;

import android.content.Context;

import cn.com.quameto.ble.GattClient;

/**
 * Owns the GATT client and frame parser. Notifications are reassembled and passed to the
 * registered listeners.
 */
public class CardController {
	BleConnectionListener eventHandler = null;
	public GattClient reader = null;
	private PacketListener packetListener;
	public ResponseListener responseListener;
	public StateListener stateListener;
	FrameAssembler frameParser;

	public CardController(Context paramContext) {
		this.packetListener = new CardPacketListener(this);

		this.frameParser = new FrameAssembler(this.packetListener);
		this.reader = new GattClient(paramContext);
		this.reader.setNotifyCallback(new CardNotifyCallback(this));
		this.reader.setDisconnectCallback(new CardDisconnectCallback(this));
	}

	public void setEventHandler(BleConnectionListener paramBleConnectionListener) {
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

		if ((!this.reader.connect(paramString, new CardConnectCallback(this))) && (this.eventHandler != null))
			this.eventHandler.onConnected(false);
	}

	public void send(byte[] paramArrayOfByte, ResponseListener paramResponseListener) {
		// Only one reply listener is kept, and a later send replaces the earlier one.
		this.responseListener = paramResponseListener;
		this.reader.write(paramArrayOfByte);
	}

	public void disconnect() {
		this.reader.disconnect();
	}

	public int getStatus() {
		return this.reader.connectionState;
	}
}
