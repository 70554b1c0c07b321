/*
 * Forwards the GATT connection result to the BleManager's connection listener, and drops it when
 * none is set.
 */
package cn.com.quameto.reader;

import cn.com.quameto.ble.ConnectCallback;

class CardConnectCallback implements ConnectCallback {
	final BleManager owner;

	CardConnectCallback(BleManager owner) {
		this.owner = owner;
	}

	@Override
	public void onConnected(boolean connected) {
		if (this.owner.eventHandler != null)
			if (connected)
				this.owner.eventHandler.onConnected(true);
			else
				this.owner.eventHandler.onConnected(false);
	}
}
