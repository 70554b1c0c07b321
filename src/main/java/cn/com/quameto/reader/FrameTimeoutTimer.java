/*
 * Fires once 500 ms after FrameAssembler starts or restarts it, ignoring ticks. It clears the
 * assembler's fields back to idle, so a long packet whose next chunk comes too late is dropped.
 */
package cn.com.quameto.reader;

import android.os.CountDownTimer;

class FrameTimeoutTimer extends CountDownTimer {
	final FrameAssembler owner;

	FrameTimeoutTimer(FrameAssembler owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		this.owner.state = 0;
		FrameAssembler.pending = 0;
		this.owner.mode = 0;
		this.owner.expectedLength = 0;
		this.owner.frameBuffer = null;
		this.owner.frameLength = 0;
		this.owner.statusCode[0] = 0;
		this.owner.statusCode[1] = 0;
		this.owner.receivedLength = 0;
	}
}
