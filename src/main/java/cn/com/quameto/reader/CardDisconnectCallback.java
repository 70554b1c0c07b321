/*
 * On a GATT disconnect, passes true to both the connection listener and the state listener of the
 * BleManager, each only when it is set.
 */
package cn.com.quameto.reader;

import cn.com.quameto.ble.DisconnectCallback;

class CardDisconnectCallback implements DisconnectCallback {
	final BleManager owner;

	CardDisconnectCallback(BleManager owner) {
		this.owner = owner;
	}

	@Override
	public void onDisconnected() {
		if (this.owner.eventHandler != null) {
			this.owner.eventHandler.onDisconnected(true);
		}

		if (this.owner.stateListener != null)
			this.owner.stateListener.onStateChanged(true);
	}
}
