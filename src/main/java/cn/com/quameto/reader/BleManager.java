/*
 * Wraps a GattClient for one card reader. Outgoing frames go straight to write, while
 * notifications flow through CardNotifyCallback into a FrameAssembler. Its complete packets reach
 * CardPacketListener, which passes them to the connection listener and to the listener given with
 * the latest send. Connection and disconnection events reach the listeners through the callbacks
 * set in the constructor.
 */
package cn.com.quameto.reader;

import android.content.Context;

import cn.com.quameto.ble.GattClient;

public class BleManager {
	BleConnectionListener eventHandler = null;
	public GattClient gattClient = null;
	private PacketListener packetListener;
	public ResponseListener responseListener;
	public StateListener stateListener;
	FrameAssembler frameParser;

	public BleManager(Context context) {
		this.packetListener = new CardPacketListener(this);

		this.frameParser = new FrameAssembler(this.packetListener);
		this.gattClient = new GattClient(context);
		this.gattClient.setNotifyCallback(new CardNotifyCallback(this));
		this.gattClient.setDisconnectCallback(new CardDisconnectCallback(this));
	}

	public void setListener(BleConnectionListener listener) {
		this.eventHandler = listener;
	}

	public void connect(String address) {
		if (address == null) {
			return;
		}

		// If GattClient refuses to start the connection, failure is reported at once; otherwise
		// CardConnectCallback reports the outcome later. A null address returns with no callback
		// at all.
		if ((!this.gattClient.connect(address, new CardConnectCallback(this))) && (this.eventHandler != null))
			this.eventHandler.onConnected(false);
	}

	public void send(byte[] frame, ResponseListener listener) {
		// Only one response listener is held, so each send replaces it. It stays set afterwards,
		// so later packets also reach it.
		this.responseListener = listener;
		this.gattClient.write(frame);
	}

	public void disconnect() {
		this.gattClient.disconnect();
	}

	public int getStatus() {
		return this.gattClient.connectionState;
	}

	public String getDeviceName() {
		// Null while no GATT connection object exists.
		return this.gattClient.gatt == null ? null : this.gattClient.gatt.getDevice().getName();
	}
}
