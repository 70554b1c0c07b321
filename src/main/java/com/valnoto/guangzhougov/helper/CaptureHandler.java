/*
 * Runs a two-thread decode loop over CameraManager. This UI-thread handler tracks state and asks
 * for frames, while a private HandlerThread decodes each frame with zxing and posts the outcome
 * back here. A frame request goes to decodeHandler as DECODE. A miss comes back as DECODE_FAILED
 * and triggers the next request. A hit comes back as DECODE_SUCCEEDED and stops the loop until
 * RESTART_PREVIEW arrives. The state field gates these steps: SUCCESS lets a restart through,
 * PREVIEW keeps the autofocus requests going, and DONE, set by quit, stops both.
 */
package com.valnoto.guangzhougov.helper;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valnoto.guangzhougov.activity.ErcodeScanActivity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * The scan loop: asks the camera for a preview frame, decodes it with zxing on a decode thread,
 * asks for the next frame when nothing is found and hands a found code to the activity.
 */
public final class CaptureHandler extends Handler {

	/**
	 * AUTO_FOCUS, RESTART_PREVIEW and the two decode results are handled by this handler; DECODE
	 * is handled only by decodeHandler on the decode thread.
	 */
	static final int AUTO_FOCUS = 1;
	static final int RESTART_PREVIEW = 2;
	static final int DECODE_SUCCEEDED = 3;
	static final int DECODE_FAILED = 4;
	static final int DECODE = 5;

	private final ErcodeScanActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private DecodeStatus state;

	public CaptureHandler(ErcodeScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// A null or empty format list falls back to these seven 1D and 2D formats, and the reader
		// tries only the formats in the hint.
		Collection<BarcodeFormat> formats = decodeFormats == null || decodeFormats.isEmpty()
				? EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
						BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39)
				: decodeFormats;
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		// The thread is started before getLooper(), which returns null for a thread that is not
		// alive.
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};
		// Starting in SUCCESS is what lets the first restartPreviewAndDecode go through.
		// CameraManager.init must have run, and with no open camera the start and frame requests
		// do nothing, so no frame ever arrives.
		state = DecodeStatus.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case AUTO_FOCUS:
			// Focus is requested again only while scanning, so the focus loop ends after a hit or
			// after quit.
			if (state == DecodeStatus.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			}
			break;
		case RESTART_PREVIEW:
			restartPreviewAndDecode();
			break;
		case DECODE_SUCCEEDED:
			state = DecodeStatus.SUCCESS;
			// The state is set before the activity sees the result, so a RESTART_PREVIEW it sends
			// afterwards is accepted.
			activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable("barcode_bitmap"));
			break;
		case DECODE_FAILED:
			state = DecodeStatus.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			break;
		}
	}

	/** Runs on the decode thread. */
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException notFound) {
			// no code in this frame
		} finally {
			// Clears the reader's per-decode state whether this frame decoded or threw, so the
			// next frame starts fresh.
			reader.reset();
		}
		if (result == null) {
			// obtainMessage here targets this UI-thread handler, not decodeHandler, so the result
			// is handled on the UI thread.
			obtainMessage(DECODE_FAILED).sendToTarget();
			return;
		}
		Message message = obtainMessage(DECODE_SUCCEEDED, result);
		// The thumbnail is rendered from the cropped luminance source, so it shows only the
		// framing square, scaled down.
		message.getData().putParcelable("barcode_bitmap", Bitmap.createBitmap(source.renderThumbnail(),
				source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
		message.sendToTarget();
	}

	public void quit() {
		// DONE is set first, so AUTO_FOCUS and RESTART_PREVIEW messages arriving later do nothing.
		state = DecodeStatus.DONE;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// Waits at most half a second for the decode thread, and an interrupt is ignored.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Drops decode results already queued, so the activity gets no handleDecode after quit.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	private void restartPreviewAndDecode() {
		// Runs only from SUCCESS. A restart while in PREVIEW or DONE is ignored, which keeps at
		// most one frame request from this path outstanding.
		if (state == DecodeStatus.SUCCESS) {
			state = DecodeStatus.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			activity.refreshViewfinder();
		}
	}
}
