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
	 * Returns 0 if valid, 1 for a bad header or length and 2 for a checksum mismatch. The declared
	 * length must be between 3 and the array length. Bytes past the declared length are ignored.
	 */
	private int checkResponse(byte[] paramArrayOfByte) {
		if ((paramArrayOfByte == null) || (paramArrayOfByte.length < 3) || (paramArrayOfByte[0] != 2)) {
			return 1;
		}

		int i = (paramArrayOfByte[1] & 0xFF) * 256 + (paramArrayOfByte[2] & 0xFF);
		if ((i < 3) || (i > paramArrayOfByte.length)) {
			return 1;
		}
		byte b1 = 0;
		for (int j = 0; j < i - 2; j++) {
			b1 = (byte) (b1 ^ paramArrayOfByte[j]);
		}

		if (paramArrayOfByte[(i - 2)] != b1) {
			return 2;
		}
		return 0;
	}

	/**
	 * Two uppercase digits per byte, for example {10, -1} gives "0AFF".
	 */
	private String toHex(byte[] paramArrayOfByte) {
		String str = "";

		for (int i = 0; i < paramArrayOfByte.length; i++) {
			str = str + String.format("%02X", new Object[] { Byte.valueOf(paramArrayOfByte[i]) });
		}
		return str;
	}

	/**
	 * Reads <external storage>/CTID/<hashHex>.wz. Returns false if the file is missing or on any
	 * exception.
	 */
	private boolean loadCachedFile() {
		try {
			this.filePath = (getStorageDirectory() + "/CTID/" + this.hashHex + ".wz");
			File localFile = new File(this.filePath);
			if (localFile.exists()) {
				FileInputStream localFileInputStream = new FileInputStream(localFile);
				this.fileData = new byte[localFileInputStream.available()];
				localFileInputStream.read(this.fileData);
				localFileInputStream.close();
				return true;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return false;
	}

	/**
	 * Each card step has its own error code: 1-5 for the five commands, 7 for a missing or short
	 * file, 8 for RiCalc, 9 for the real write and 10 for ProtectRiResp. With paramBoolean false,
	 * it returns 0 after filling paramArrayOfByte4.
	 */
	public int authenticate(BleManager paramBleManager, short paramShort1, byte[] paramArrayOfByte1, short paramShort2, byte[] paramArrayOfByte2, String[] paramArrayOfString, short[] paramArrayOfShort1, byte[] paramArrayOfByte3, short[] paramArrayOfShort2, byte[] paramArrayOfByte4, short[] paramArrayOfShort3, byte[] paramArrayOfByte5, boolean paramBoolean) {
		CardApduTransceiver localCardApduTransceiver = new CardApduTransceiver(paramBleManager);
		JSecApi localJSecApi = new JSecApi();

		byte[] arrayOfByte1 = new byte[16];
		byte[] arrayOfByte2 = new byte[16];
		byte[] arrayOfByte3 = new byte[8];
		byte[] arrayOfByte4 = new byte[4];
		byte[] arrayOfByte5 = new byte[8];
		byte[] arrayOfByte6 = new byte[44];
		byte[] arrayOfByte7 = new byte[32];
		byte[] arrayOfByte8 = new byte[32];
		byte[] arrayOfByte9 = new byte[2];
		byte[] arrayOfByte10 = new byte[8];
		byte[] arrayOfByte11 = new byte[32];
		try {
			byte[] response = localCardApduTransceiver.transceive(initCommand);

			if (checkResponse(response) != 0) {
				return 1;
			}

			// Bytes 10-13 are copied, so at least 14 bytes are needed.
			if (response.length < 14) {
				return 1;
			}

			if (response[5] != 80) {
				return 1;
			}

			System.arraycopy(response, 10, arrayOfByte4, 0, 4);
		} catch (CardException localCardException1) {
			localCardException1.printStackTrace();
			return 1;
		}

		try {
			byte[] arrayOfByte = localCardApduTransceiver.transceive(selectAppCommand);

			if (checkResponse(arrayOfByte) != 0) {
				return 2;
			}

			if (arrayOfByte.length <= 6) {
				return 2;
			}

			if ((arrayOfByte[5] != 8) || (arrayOfByte[6] != 0)) {
				return 2;
			}
		} catch (CardException localCardException2) {
			localCardException2.printStackTrace();
			return 2;
		}

		try {
			byte[] arrayOfByte = localCardApduTransceiver.transceive(readInfoCommand);

			if (checkResponse(arrayOfByte) != 0) {
				return 3;
			}

			if (arrayOfByte.length <= 6) {
				return 3;
			}

			if (((arrayOfByte[5] & 0xFF) != 144) || (arrayOfByte[6] != 0)) {
				return 3;
			}

		} catch (CardException localCardException3) {
			localCardException3.printStackTrace();
			return 3;
		}

		try {
			byte[] arrayOfByte = localCardApduTransceiver.transceive(readSerialCommand);

			if (checkResponse(arrayOfByte) != 0) {
				return 4;
			}

			// Data is in bytes 5-12 and the status in bytes 13-14.
			if (arrayOfByte.length <= 14) {
				return 4;
			}

			if (((arrayOfByte[13] & 0xFF) != 144) || (arrayOfByte[14] != 0)) {
				return 4;
			}

			System.arraycopy(arrayOfByte, 5, arrayOfByte3, 0, 8);
		} catch (CardException localCardException4) {
			localCardException4.printStackTrace();
			return 4;
		}

		try {
			byte[] arrayOfByte = localCardApduTransceiver.transceive(readKeyCommand);

			if (checkResponse(arrayOfByte) != 0) {
				return 5;
			}

			// 32 data bytes are in 5-36 and the status in 37-38.
			if (arrayOfByte.length <= 38) {
				return 5;
			}

			if (((arrayOfByte[37] & 0xFF) != 144) || (arrayOfByte[38] != 0)) {
				return 5;
			}

			System.arraycopy(arrayOfByte, 5, arrayOfByte1, 0, 16);
			System.arraycopy(arrayOfByte, 21, arrayOfByte2, 0, 16);
		} catch (CardException localCardException5) {
			localCardException5.printStackTrace();
			return 5;
		}

		// 44-byte output made of 4 bytes from init, 8 from serial, then the two 16-byte blocks. It
		// is filled before the optional branch, so failures after this point still leave it set.
		System.arraycopy(arrayOfByte4, 0, paramArrayOfByte4, 0, 4);
		System.arraycopy(arrayOfByte3, 0, paramArrayOfByte4, 4, 8);
		System.arraycopy(arrayOfByte1, 0, paramArrayOfByte4, 12, 16);
		System.arraycopy(arrayOfByte2, 0, paramArrayOfByte4, 28, 16);
		paramArrayOfShort2[0] = 44;

		if (paramBoolean) {
			try {
				// The hash of the first 16-byte block names the cache file.
				this.hash = localJSecApi.digest("SM3", arrayOfByte1);
			} catch (Exception localException) {
				localException.printStackTrace();
			}

			this.hashHex = toHex(this.hash);

			if (!loadCachedFile()) {
				return 7;
			}

			// Bytes 0-284 are copied out, and offsets 147-210 are read below.
			if ((this.fileData == null) || (this.fileData.length < 285)) {
				return 7;
			}

			paramArrayOfShort1[0] = (short) this.fileData.length;

			System.arraycopy(this.fileData, 0, paramArrayOfByte3, 0, 285);
			paramArrayOfString[0] = this.filePath;

			System.arraycopy(paramArrayOfByte4, 0, arrayOfByte6, 0, 44);
			System.arraycopy(this.fileData, 147, arrayOfByte7, 0, 32);
			System.arraycopy(this.fileData, 179, arrayOfByte8, 0, 32);
			System.arraycopy(paramArrayOfByte2, 0, arrayOfByte9, 0, 2);

			if (JSecApi.RiCalc(arrayOfByte6, arrayOfByte7, arrayOfByte8, arrayOfByte9, arrayOfByte10) != 0) {
				return 8;
			}

			SecureRandom localSecureRandom = new SecureRandom();
			byte[] arrayOfByte12 = new byte[33];

			// nextInt(128) keeps every byte between 0 and 127, so the % 5 below always gives 0-4.
			for (int i = 0; i < 33; i++) {
				arrayOfByte12[i] = ((byte) localSecureRandom.nextInt(128));

			}

			// the real value is sent at a random position among four random decoy writes
			int j = arrayOfByte12[0] % 5;
			byte[] arrayOfByte13 = new byte[8];
			int n = 0;
			for (int i1 = 0; i1 < 5; i1++) {
				if (i1 == j) {
					try {
						// writeDataCommand is a shared static array and is modified in place here.
						System.arraycopy(arrayOfByte10, 0, writeDataCommand, 12, 8);

						// 53 is the XOR of fixed bytes 0-11 of writeDataCommand. XORing the 8
						// payload bytes gives the checksum over bytes 0-19.
						int i3 = 53;

						for (int i4 = 0; i4 < 8; i4++) {
							i3 = arrayOfByte10[i4] ^ i3;
						}

						writeDataCommand[20] = ((byte) i3);

						byte[] arrayOfByte = localCardApduTransceiver.transceive(writeDataCommand);

						if (checkResponse(arrayOfByte) != 0) {
							return 9;
						}

						if (arrayOfByte.length <= 14) {
							return 9;
						}

						if ((arrayOfByte[13] & 0xFF) != 144) {
							return 9;
						}

						if (arrayOfByte[14] != 0) {
							return 9;
						}

						System.arraycopy(arrayOfByte, 5, arrayOfByte5, 0, 8);
					} catch (CardException localCardException6) {
						localCardException6.printStackTrace();

						return 9;
					}

				} else {
					// n runs from 0 to 3, giving offsets 1, 9, 17 and 25. The last decoy reads
					// bytes 25-32, which is the end of the 33-byte array.
					System.arraycopy(arrayOfByte12, n * 8 + 0 + 1, arrayOfByte13, 0, 8);
					n++;
					try {
						System.arraycopy(arrayOfByte13, 0, writeDataCommand, 12, 8);

						int i2 = 53;

						for (int i4 = 0; i4 < 8; i4++) {
							i2 ^= arrayOfByte13[i4];
						}

						writeDataCommand[20] = ((byte) i2);

						// Decoy replies are discarded, and their failures do not stop the loop.
						localCardApduTransceiver.transceive(writeDataCommand);
					} catch (CardException localCardException7) {
						localCardException7.printStackTrace();
					}
				}
			}

			if (JSecApi.ProtectRiResp(paramArrayOfByte1, arrayOfByte10, arrayOfByte5, arrayOfByte11) != 0) {
				return 10;
			}

			// Output layout is 16 bytes, then 2 bytes, then 32 bytes. paramArrayOfShort3[0] ends
			// at 50.
			System.arraycopy(paramArrayOfByte1, 0, paramArrayOfByte5, 0, 16);
			paramArrayOfShort3[0] = 16;

			System.arraycopy(paramArrayOfByte2, 0, paramArrayOfByte5, 16, 2);
			paramArrayOfShort3[0] = ((short) (paramArrayOfShort3[0] + 2));

			System.arraycopy(arrayOfByte11, 0, paramArrayOfByte5, 18, 32);
			paramArrayOfShort3[0] = ((short) (paramArrayOfShort3[0] + 32));

		}

		return 0;
	}

	public String getStorageDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public void disconnect(BleManager paramBleManager) {
		paramBleManager.disconnect();
	}

	public void connectTo(BleManager paramBleManager, String paramString) {
		paramBleManager.connect(paramString);
	}

	public int getStatus(BleManager paramBleManager) {
		return paramBleManager.getStatus();
	}
}
