/*
 * Rebuilds card packets from BLE notification chunks of up to 20 bytes. A packet starts with byte
 * 2, has a big-endian total length in bytes 1-2 and bytes 3-4 equal to 1 and 0, ends with byte 3,
 * and carries at index length-2 the XOR of all earlier bytes. processFrame runs a state machine (0
 * idle, 2 collecting, 3 complete) and calls the listener once per valid packet. FrameTimeoutTimer
 * resets the same fields when a long packet stalls.
 */
package cn.com.quameto.reader;

import android.os.CountDownTimer;

public class FrameAssembler {
	private PacketListener listener;
	/**
	 * Is 0 between packets and 2 while a long packet is still arriving; 3 is set and cleared
	 * within the same processFrame call.
	 */
	int state = 0;
	int mode;
	int receivedLength;
	int expectedLength;
	int frameLength;
	byte[] frameBuffer;
	static int pending = 0;
	/**
	 * Only index 0 is filled, from the byte before the checksum of a short packet. Long packets
	 * leave it 0, so they are always reported ok.
	 */
	byte[] statusCode = new byte[2];
	private CountDownTimer timeoutTimer = new FrameTimeoutTimer(this, 500L, 500L);

	public FrameAssembler(PacketListener listener) {
		this.listener = listener;
	}

	/**
	 * XORs the first length bytes, capped at the array length. A null array gives 0.
	 */
	public byte xorChecksum(byte[] data, int length) {
		if (data == null) {
			return 0;
		}

		byte checksum = 0;

		for (int i = 0; (i < data.length) && (i < length); i++) {
			checksum = (byte) (checksum ^ data[i]);
		}
		return checksum;
	}

	public boolean isOk() {
		return this.statusCode[0] == 0;
	}

	/**
	 * Returns true only while a long packet is still being collected; delivering a packet or
	 * rejecting a chunk both return false.
	 */
	public boolean processFrame(byte[] chunk) {
		switch (this.state) {
		default:
			this.state = 0;
			break;
		case 0:
			// A chunk starting with 2 must have at least three bytes for the length field; chunks
			// starting with anything else are dropped.
			if (chunk[0] == 2) {
				this.expectedLength = ((chunk[1] & 0xFF) << 8 | chunk[2] & 0xFF);
				// A packet of at most 20 bytes must arrive whole in this one chunk, with at least
				// 8 bytes.
				if (this.expectedLength <= 20) {
					if (chunk.length != this.expectedLength) {
						this.state = 0;
						return false;
					}

					if ((chunk.length < 8) || (chunk[(chunk.length - 1)] != 3)
							|| (chunk[3] != 1) || (chunk[4] != 0)) {
						this.state = 0;
						return false;
					}

					if (xorChecksum(chunk, chunk.length - 2) != chunk[(chunk.length - 2)]) {
						this.state = 0;
						return false;
					}

					// For example, a 10-byte packet has its status at index 7, and isOk requires
					// it to be zero.
					this.statusCode[0] = chunk[(chunk.length - 3)];

					this.frameLength = chunk.length;
					this.frameBuffer = new byte[this.frameLength];
					System.arraycopy(chunk, 0, this.frameBuffer, 0, this.frameLength);

					this.state = 3;

				} else {
					// The first chunk of a longer packet must be a full 20 bytes.
					if ((chunk.length != 20) || (chunk[3] != 1) || (chunk[4] != 0)) {
						this.state = 0;
						return false;
					}

					// long frame: collect the remaining 20-byte chunks
					this.frameBuffer = new byte[this.expectedLength];
					System.arraycopy(chunk, 0, this.frameBuffer, 0, chunk.length);
					this.receivedLength = chunk.length;
					this.state = 2;

					// Starts the 500 ms stall timer; each later chunk restarts it.
					this.timeoutTimer.start();
				}
			}
			break;
		case 3:
			break;
		case 2:
			this.timeoutTimer.cancel();
			this.timeoutTimer.start();

			// For a 50-byte packet the chunks are 20, 20 and 10. After the second chunk
			// receivedLength is 40, and the 10-byte chunk reaches exactly 50, so it takes the else
			// branch. A larger last chunk drops the packet.
			if (this.receivedLength + chunk.length > this.expectedLength) {
				this.state = 0;
				break;
			}
			if (this.receivedLength + chunk.length < this.expectedLength) {
				if (chunk.length != 20) {
					this.state = 0;
					break;
				}

				System.arraycopy(chunk, 0, this.frameBuffer, this.receivedLength, chunk.length);
				this.receivedLength += chunk.length;
			} else {
				System.arraycopy(chunk, 0, this.frameBuffer, this.receivedLength, chunk.length);
				this.receivedLength = chunk.length;

				// The end byte and checksum can only be checked once the whole buffer is filled.
				byte checksum = xorChecksum(this.frameBuffer, this.frameBuffer.length - 2);
				if (this.frameBuffer[(this.frameBuffer.length - 1)] != 3
						|| checksum != this.frameBuffer[(this.frameBuffer.length - 2)]) {
					this.state = 0;
					break;
				}

				byte[] result = new byte[this.expectedLength];
				System.arraycopy(this.frameBuffer, 0, result, 0, result.length);
				frameBuffer = result;

				this.state = 3;

				this.timeoutTimer.cancel();
			}
		}

		if (this.state == 3) {
			pending = 0;

			// The listener gets the buffer array itself; the reset below only drops this
			// reference, and each packet gets a new array.
			this.listener.onPacket(this.isOk(), this.getFrameBuffer());

			this.state = 0;
		}

		// Clears every field so the next chunk starts a fresh packet; FrameTimeoutTimer.onFinish
		// performs the same reset.
		if (this.state == 0) {

			pending = 0;
			this.mode = 0;
			this.expectedLength = 0;
			this.frameBuffer = null;
			this.frameLength = 0;
			this.statusCode[0] = 0;
			this.statusCode[1] = 0;
			this.receivedLength = 0;
			return false;
		}

		return true;
	}

	public byte[] getFrameBuffer() {
		return this.frameBuffer;
	}
}
