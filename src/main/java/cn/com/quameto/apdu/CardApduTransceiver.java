package cn.com.quameto.apdu;

import cn.com.quameto.exception.CardException;
import cn.com.quameto.reader.BleManager;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CardApduTransceiver extends ApduTransport {
	public CardApduTransceiver(BleManager paramBleManager) {
		super(paramBleManager);
	}

	public byte[] transceive(byte[] paramArrayOfByte) throws CardException {
		byte[][] arrayOfByte = new byte[1][1];
		boolean[] arrayOfBoolean = { false };

		Semaphore localSemaphore = new Semaphore(0);
		// Replaces the one-byte placeholder, so the slot stays null unless a successful reply
		// arrives.
		arrayOfByte[0] = null;
		bleManager.send(paramArrayOfByte, new ApduResponseListener(this, arrayOfByte, arrayOfBoolean, localSemaphore));
		try {
			// If no reply comes within 2000 ms the flag is still false, so the failure exception
			// below is thrown.
			localSemaphore.tryAcquire(2000L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException localInterruptedException) {
			localInterruptedException.printStackTrace();
			throw new CardException("卡片超时无响应！");
		}

		if (!arrayOfBoolean[0]) {
			throw new CardException("卡片运行指令失败！");

		}
		return arrayOfByte[0];
	}
}
