/*
 * Feeds every GATT notification value into the BleManager's FrameAssembler, which rebuilds packets
 * from chunks.
 */
package cn.com.quameto.reader;

import cn.com.quameto.ble.NotifyCallback;

class CardNotifyCallback implements NotifyCallback {
	final BleManager owner;

	CardNotifyCallback(BleManager owner) {
		this.owner = owner;
	}

	@Override
	public void onNotify(byte[] value) {
		this.owner.frameParser.processFrame(value);
	}
}
