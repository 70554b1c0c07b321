/*
 * Bridges an asynchronous BLE reply back to a caller blocked in CardApduTransceiver.transceive.
 * onResponse stores the frame and success flag in one-element arrays shared with that caller, then
 * releases the semaphore the caller waits on.
 */
package cn.com.quameto.apdu;

import cn.com.quameto.reader.ResponseListener;

import java.util.concurrent.Semaphore;

class ApduResponseListener implements ResponseListener {
	final CardApduTransceiver owner;
	final byte[][] responseBuffer;
	final boolean[] successFlag;
	final Semaphore doneSignal;

	ApduResponseListener(CardApduTransceiver owner, byte[][] responseBuffer, boolean[] successFlag,
			Semaphore doneSignal) {
		this.owner = owner;
		this.responseBuffer = responseBuffer;
		this.successFlag = successFlag;
		this.doneSignal = doneSignal;
	}

	@Override
	public void onResponse(boolean ok, byte[] frame) {
		if (ok) {
			this.responseBuffer[0] = frame;
			this.successFlag[0] = true;
		} else {
			this.responseBuffer[0] = null;
			this.successFlag[0] = false;
		}

		// Release comes after both writes, so a thread returning from the semaphore acquire sees
		// the stored frame and flag.
		this.doneSignal.release();
	}
}
