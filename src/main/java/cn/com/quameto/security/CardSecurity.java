/*
 * Runs the card authentication exchange over a BleManager. authenticate sends five fixed framed
 * commands in order through CardApduTransceiver and checks each reply with checkResponse and fixed
 * status bytes. From the replies it builds a 44-byte header of card id, serial and two 16-byte key
 * blocks. With withPhoto it also hashes the first key block with SM3 to find a cached file,
 * derives a value with JSecApi.RiCalc, writes it to the card among decoy writes, and wraps the
 * card's reply with JSecApi.ProtectRiResp. The loaded file's data, path and hash stay in instance
 * fields between calls.
 */
package cn.com.quameto.security;

import android.os.Environment;

import cn.com.quameto.apdu.CardApduTransceiver;
import cn.com.quameto.exception.CardException;
import cn.com.quameto.reader.BleManager;

import com.example.javasecapi.JSecApi;

import java.io.File;
import java.io.FileInputStream;
import java.security.SecureRandom;

public class CardSecurity {
	private byte[] fileData;

	private String filePath;

	private byte[] hash;

	private String hashHex;
	static final byte[] initCommand = { 2, 0, 10, 1, 0, 5, 0, 0, 12, 3 };

	static final byte[] selectAppCommand = { 2, 0, 16, 1, 0, 29, 0, 0, 0, 0, 0, 8, 1, 8, 15, 3 };

	static final byte[] readInfoCommand = { 2, 0, 14, 1, 0, 0, -92, 0, 0, 2, 96, 2, -55, 3 };

	static final byte[] readSerialCommand = { 2, 0, 12, 1, 0, 0, 54, 0, 0, 8, 49, 3 };

	static final byte[] readKeyCommand = { 2, 0, 12, 1, 0, -128, -80, 0, 0, 32, 31, 3 };

	static final byte[] writeDataCommand = { 2, 0, 22, 1, 0, 0, -120, 0, 82, 10, -16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3 };

	private final boolean enabled = false;

	/**
	 * Returns 0 for a valid frame and 1 for a missing start byte 2 or a declared length below 3 or
	 * beyond the array. It returns 2 when the byte at length-2 is not the XOR of the bytes before
	 * it. For example, a 12-byte frame declares 0 and 12 in bytes 1-2 and must carry at index 10
	 * the XOR of bytes 0-9. The end byte is not checked here.
	 */
	private int checkResponse(byte[] frame) {
		if ((frame == null) || (frame.length < 3) || (frame[0] != 2)) {
			return 1;
		}

		int length = (frame[1] & 0xFF) * 256 + (frame[2] & 0xFF);
		if ((length < 3) || (length > frame.length)) {
			return 1;
		}
		byte checksum = 0;
		for (int j = 0; j < length - 2; j++) {
			checksum = (byte) (checksum ^ frame[j]);
		}

		if (frame[(length - 2)] != checksum) {
			return 2;
		}
		return 0;
	}

	/**
	 * Uses upper case and two digits per byte, so a 32-byte SM3 digest gives 64 characters.
	 */
	private String toHex(byte[] bytes) {
		String hex = "";

		for (int i = 0; i < bytes.length; i++) {
			hex = hex + String.format("%02X", bytes[i]);
		}
		return hex;
	}

	private boolean loadCachedFile() {
		try {
			// The file name is the hex hash of the first key block, so that block selects which
			// file is loaded.
			this.filePath = (getStorageDirectory() + "/CTID/" + this.hashHex + ".wz");
			File file = new File(this.filePath);
			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				// The buffer is sized from available() and filled by a single read; a missing file
				// or any exception returns false.
				this.fileData = new byte[in.available()];
				in.read(this.fileData);
				in.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Each card step has its own error code: 1-5 for the five commands, 7 for a missing or short
	 * file, 8 for RiCalc, 9 for the real write and 10 for ProtectRiResp. With withPhoto false,
	 * it returns 0 after filling headerOut.
	 */
	public int authenticate(BleManager bleManager, short seedLength, byte[] seed, short flagLength, byte[] flag, String[] pathOut, short[] fileLengthOut, byte[] fileDataOut, short[] headerLengthOut, byte[] headerOut, short[] extraLengthOut, byte[] extraOut, boolean withPhoto) {
		// One transceiver serves every step below; the steps run strictly in order, and each one
		// ends the method when it fails.
		CardApduTransceiver transceiver = new CardApduTransceiver(bleManager);
		JSecApi secApi = new JSecApi();

		byte[] keyBlock1 = new byte[16];
		byte[] keyBlock2 = new byte[16];
		byte[] serial = new byte[8];
		byte[] cardId = new byte[4];
		byte[] cardResp = new byte[8];
		byte[] riHeader = new byte[44];
		byte[] copyPart1 = new byte[32];
		byte[] copyPart2 = new byte[32];
		byte[] riFlag = new byte[2];
		byte[] ri = new byte[8];
		byte[] protectedResp = new byte[32];
		try {
			byte[] response = transceiver.transceive(initCommand);

			if (checkResponse(response) != 0) {
				return 1;
			}

			if (response.length < 14) {
				return 1;
			}

			// The card id comes from bytes 10-13 of this reply, hence the 14-byte minimum.
			if (response[5] != 0x50) {
				return 1;
			}

			System.arraycopy(response, 10, cardId, 0, 4);
		} catch (CardException e) {
			e.printStackTrace();
			return 1;
		}

		try {
			byte[] response = transceiver.transceive(selectAppCommand);

			if (checkResponse(response) != 0) {
				return 2;
			}

			if (response.length <= 6) {
				return 2;
			}

			if ((response[5] != 8) || (response[6] != 0)) {
				return 2;
			}
		} catch (CardException e) {
			e.printStackTrace();
			return 2;
		}

		try {
			byte[] response = transceiver.transceive(readInfoCommand);

			if (checkResponse(response) != 0) {
				return 3;
			}

			if (response.length <= 6) {
				return 3;
			}

			// 0x90 is compared after masking because the byte is negative as a signed value.
			if (((response[5] & 0xFF) != 0x90) || (response[6] != 0)) {
				return 3;
			}

		} catch (CardException e) {
			e.printStackTrace();
			return 3;
		}

		try {
			byte[] response = transceiver.transceive(readSerialCommand);

			if (checkResponse(response) != 0) {
				return 4;
			}

			if (response.length <= 14) {
				return 4;
			}

			if (((response[13] & 0xFF) != 0x90) || (response[14] != 0)) {
				return 4;
			}

			// The serial is bytes 5-12, followed by the two status bytes at 13-14.
			System.arraycopy(response, 5, serial, 0, 8);
		} catch (CardException e) {
			e.printStackTrace();
			return 4;
		}

		try {
			byte[] response = transceiver.transceive(readKeyCommand);

			if (checkResponse(response) != 0) {
				return 5;
			}

			if (response.length <= 38) {
				return 5;
			}

			if (((response[37] & 0xFF) != 0x90) || (response[38] != 0)) {
				return 5;
			}

			// The key blocks fill bytes 5-36, followed by status bytes at 37-38, hence the length
			// check above.
			System.arraycopy(response, 5, keyBlock1, 0, 16);
			System.arraycopy(response, 21, keyBlock2, 0, 16);
		} catch (CardException e) {
			e.printStackTrace();
			return 5;
		}

		// headerOut must hold at least 44 bytes: id at 0-3, serial at 4-11, key blocks at 12-27
		// and 28-43.
		System.arraycopy(cardId, 0, headerOut, 0, 4);
		System.arraycopy(serial, 0, headerOut, 4, 8);
		System.arraycopy(keyBlock1, 0, headerOut, 12, 16);
		System.arraycopy(keyBlock2, 0, headerOut, 28, 16);
		headerLengthOut[0] = 44;

		if (withPhoto) {
			try {
				// If digest throws, the exception is only printed and hash keeps its value from an
				// earlier call.
				this.hash = secApi.digest("SM3", keyBlock1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.hashHex = toHex(this.hash);

			if (!loadCachedFile()) {
				return 7;
			}

			if ((this.fileData == null) || (this.fileData.length < 285)) {
				return 7;
			}

			// The cast wraps file lengths above 32767; only the first 285 bytes are copied out, so
			// fileDataOut needs room for 285.
			fileLengthOut[0] = (short) this.fileData.length;

			System.arraycopy(this.fileData, 0, fileDataOut, 0, 285);
			pathOut[0] = this.filePath;

			System.arraycopy(headerOut, 0, riHeader, 0, 44);
			// RiCalc takes the 44-byte header, file bytes 147-178 and 179-210, and the first two
			// bytes of flag, and puts its result into the 8-byte ri.
			System.arraycopy(this.fileData, 147, copyPart1, 0, 32);
			System.arraycopy(this.fileData, 179, copyPart2, 0, 32);
			System.arraycopy(flag, 0, riFlag, 0, 2);

			if (JSecApi.RiCalc(riHeader, copyPart1, copyPart2, riFlag, ri) != 0) {
				return 8;
			}

			SecureRandom random = new SecureRandom();
			byte[] randomBytes = new byte[33];

			for (int i = 0; i < 33; i++) {
				// Values are 0-127, so the remainder below is never negative.
				randomBytes[i] = ((byte) random.nextInt(128));

			}

			// the real value is sent at a random position among four random decoy writes
			int realIndex = randomBytes[0] % 5;
			// For example, a first random byte of 87 gives realIndex 2: sends 0 and 1 are decoys,
			// send 2 is real, and sends 3 and 4 are decoys, so four decoys are used.
			byte[] decoy = new byte[8];
			int decoyIndex = 0;
			for (int send = 0; send < 5; send++) {
				if (send == realIndex) {
					try {
						// writeDataCommand is a static array changed in place and shared by every
						// call. Bytes 12-19 take the payload, and index 20 is the byte at length-2
						// of this 22-byte frame, the checksum that replies are checked against.
						System.arraycopy(ri, 0, writeDataCommand, 12, 8);

						int checksum = 53;

						for (int k = 0; k < 8; k++) {
							checksum = ri[k] ^ checksum;
						}

						writeDataCommand[20] = ((byte) checksum);

						byte[] response = transceiver.transceive(writeDataCommand);

						if (checkResponse(response) != 0) {
							return 9;
						}

						if (response.length <= 14) {
							return 9;
						}

						if ((response[13] & 0xFF) != 0x90) {
							return 9;
						}

						if (response[14] != 0) {
							return 9;
						}

						// Bytes 5-12 of the reply to the real write become cardResp for
						// ProtectRiResp.
						System.arraycopy(response, 5, cardResp, 0, 8);
					} catch (CardException e) {
						e.printStackTrace();

						return 9;
					}

				} else {
					// decoyIndex runs from 0 to 3, giving offsets 1, 9, 17 and 25. The last decoy reads
					// bytes 25-32, which is the end of the 33-byte array.
					System.arraycopy(randomBytes, decoyIndex * 8 + 1, decoy, 0, 8);
					decoyIndex++;
					try {
						System.arraycopy(decoy, 0, writeDataCommand, 12, 8);

						int checksum = 53;

						for (int k = 0; k < 8; k++) {
							checksum ^= decoy[k];
						}

						writeDataCommand[20] = ((byte) checksum);

						// Replies to decoy writes and their failures are ignored.
						transceiver.transceive(writeDataCommand);
					} catch (CardException e) {
						e.printStackTrace();
					}
				}
			}

			// The copies below need seed to hold 16 bytes, flag 2 and extraOut 50.
			if (JSecApi.ProtectRiResp(seed, ri, cardResp, protectedResp) != 0) {
				return 10;
			}

			// Output layout is 16 bytes, then 2 bytes, then 32 bytes. extraLengthOut[0] ends
			// at 50.
			System.arraycopy(seed, 0, extraOut, 0, 16);
			extraLengthOut[0] = 16;

			System.arraycopy(flag, 0, extraOut, 16, 2);
			extraLengthOut[0] = ((short) (extraLengthOut[0] + 2));

			System.arraycopy(protectedResp, 0, extraOut, 18, 32);
			extraLengthOut[0] = ((short) (extraLengthOut[0] + 32));

		}

		return 0;
	}

	public String getStorageDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * This method and the two below only pass through to the given BleManager.
	 */
	public void disconnect(BleManager bleManager) {
		bleManager.disconnect();
	}

	public void connectTo(BleManager bleManager, String address) {
		bleManager.connect(address);
	}

	public int getStatus(BleManager bleManager) {
		return bleManager.getStatus();
	}
}
