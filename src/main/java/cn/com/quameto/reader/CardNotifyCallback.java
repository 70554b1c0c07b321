package cn.com.quameto.reader;

import cn.com.quameto.ble.NotifyCallback;

class CardNotifyCallback implements NotifyCallback {
	final BleManager owner;

	CardNotifyCallback(BleManager paramCardController) {
		this.owner = paramCardController;
	}

	/**
	 * Every notification goes to the parser, and its return value is ignored.
	 */
	@Override
	public void onNotify(byte[] paramArrayOfByte) {
		this.owner.frameParser.processFrame(paramArrayOfByte);
	}
}
