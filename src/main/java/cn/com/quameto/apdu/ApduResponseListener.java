package cn.com.quameto.apdu;

import cn.com.quameto.reader.ResponseListener;

import java.util.concurrent.Semaphore;

/**
 * Hands the asynchronous reply to a blocked transceive call through shared one-slot arrays.
 */
class ApduResponseListener implements ResponseListener {
	final CardApduTransceiver owner;
	final byte[][] responseBuffer;
	final boolean[] successFlag;
	final Semaphore doneSignal;

	ApduResponseListener(CardApduTransceiver paramCardService, byte[][] paramResponseBuffer, boolean[] paramSuccessFlag,
			Semaphore paramDoneSignal) {
		this.owner = paramCardService;
		this.responseBuffer = paramResponseBuffer;
		this.successFlag = paramSuccessFlag;
		this.doneSignal = paramDoneSignal;
	}

	@Override
	public void onResponse(boolean paramBoolean, byte[] paramArrayOfByte) {
		if (paramBoolean) {
			this.responseBuffer[0] = paramArrayOfByte;
			this.successFlag[0] = true;
		} else {
			this.responseBuffer[0] = null;
			this.successFlag[0] = false;
		}

		// Released last, so the waiting thread reads the slots only after both have been written.
		this.doneSignal.release();
	}
}
