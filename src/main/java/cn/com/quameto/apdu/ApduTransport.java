package cn.com.quameto.apdu;

import cn.com.quameto.exception.CardException;
import cn.com.quameto.reader.BleManager;

/**
 * Sends one request frame over a BleManager and returns the reply frame.
 */
public abstract class ApduTransport {
	protected final BleManager bleManager;

	protected ApduTransport(BleManager bleManager) {
		this.bleManager = bleManager;
	}

	public abstract byte[] transceive(byte[] frame) throws CardException;
}
