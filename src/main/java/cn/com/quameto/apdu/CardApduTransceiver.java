/*
 * Sends one frame through the inherited BleManager and blocks the calling thread until
 * ApduResponseListener signals a reply. It returns the assembled response frame, framing bytes
 * included, or throws CardException.
 */
package cn.com.quameto.apdu;

import cn.com.quameto.exception.CardException;
import cn.com.quameto.reader.BleManager;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CardApduTransceiver extends ApduTransport {
	public CardApduTransceiver(BleManager bleManager) {
		super(bleManager);
	}

	public byte[] transceive(byte[] frame) throws CardException {
		byte[][] responseBuffer = new byte[1][1];
		boolean[] successFlag = { false };

		Semaphore doneSignal = new Semaphore(0);
		responseBuffer[0] = null;
		bleManager.send(frame, new ApduResponseListener(this, responseBuffer, successFlag, doneSignal));
		try {
			// Waits at most 2000 ms and does not check the result, so with no reply successFlag
			// stays false and the failure exception below is thrown.
			doneSignal.tryAcquire(2000L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new CardException("卡片超时无响应！");
		}

		// successFlag is also false for a packet whose status byte FrameAssembler reported as
		// nonzero.
		if (!successFlag[0]) {
			throw new CardException("卡片运行指令失败！");

		}
		return responseBuffer[0];
	}
}
