/*
 * Scans barcodes with the camera and returns the decoded text to the caller. onResume starts
 * scanning: the camera opens at once if the preview surface exists, otherwise after
 * surfaceCreated; onPause quits the CaptureHandler and closes the camera. handleDecode beeps and
 * vibrates, sets an OK result carrying the raw text and a URL built from baseUrl, and shows a
 * dialog where cancel restarts scanning and confirm finishes. hasSurface and handler track whether
 * the surface is ready and whether a decoder is running.
 */
package com.valnoto.guangzhougov.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valnoto.guangzhougov.R;
import com.valnoto.guangzhougov.helper.CameraManager;
import com.valnoto.guangzhougov.helper.CaptureHandler;
import com.valnoto.guangzhougov.helper.InactivityTimer;
import com.valnoto.guangzhougov.view.ErcodeScanView;

import java.io.IOException;
import java.util.Vector;

public class ErcodeScanActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * True between surfaceCreated and surfaceDestroyed; decides whether resumeScan can open the
	 * camera now or must wait for the surface callback.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Set only when the ringer mode is normal, so silent and vibrate modes get no beep.
	 */
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Null while paused; created in initCamera once the camera opens, and quit in onPause and
	 * pauseScan.
	 */
	private CaptureHandler handler;
	private ErcodeScanView viewfinderView;
	private LinearLayout titleBack;
	private TextView titleText;
	private SurfaceView previewView;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private int screenWidth;
	private View dialogView;
	private Button cancelButton;
	private TextView urlText;
	private Button sureButton;
	Dialog resultDialog;
	private Context context;
	String resultText="";
	/**
	 * Prefix for the result URL; the scanned text is URI-encoded and appended after link=.
	 */
	static String baseUrl="http://wap.scanportal.example/webapp/scanProcess.action?link=";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_news_code_scan);
		this.context=this;
		CameraManager.init(getApplication());
		initViews();
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

	}

	@Override
	public void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
		pauseScan();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quit();
			handler = null;
		}
		CameraManager.get().closeCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeScan();
	}

	private void initViews() {
		viewfinderView = (ErcodeScanView) findViewById(R.id.viewfinder_view);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		titleBack = (LinearLayout) findViewById(R.id.ll_title_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		titleText.setText("扫一扫");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
	}
	
	private void initDialog() {
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_scan, null);
		cancelButton = (Button) dialogView.findViewById(R.id.btn_cancle);
		sureButton=(Button) dialogView.findViewById(R.id.btn_sure);
		urlText = (TextView) dialogView.findViewById(R.id.tv_url);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				// Quitting the old handler and closing the camera before resumeScan gives a fresh
				// camera and CaptureHandler, so scanning starts again.
				pauseScan();
				resumeScan();
			}
		});
		sureButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				String sureUrl=baseUrl+Uri.encode(resultText);
				
				Intent it=new Intent();
				it.putExtra("url", sureUrl);
				it.putExtra("SCAN_RESULT", resultText);
				ErcodeScanActivity.this.setResult(RESULT_OK, it);
				finish();
			}
		});
		
	}

	final void resumeScan() {
		SurfaceHolder surfaceHolder = previewView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			// No surface yet: surfaceCreated will call initCamera later; the push-buffer type is
			// set for the camera preview.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// These null values are passed unchanged to the next CaptureHandler.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	final void pauseScan() {
		if (handler != null) {
			handler.quit();
			handler = null;
		}
		CameraManager.get().closeCamera();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openCamera(surfaceHolder);
		} catch (IOException ioe) {
			// If the camera can't be opened, no handler is created, so nothing is decoded until a
			// later initCamera succeeds.
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag stops a second surfaceCreated from opening the camera again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ErcodeScanView getViewfinderView() {
		return viewfinderView;
	}

	public void handleDecode(Result result, Bitmap barcode) {

		inactivityTimer.onActivity();
		playBeepAndVibrate();
		resultText = result.getText();
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		// The result is set before the dialog, so leaving through the title back button or system
		// back still returns RESULT_OK with this data.
		bundle.putString("url", baseUrl + Uri.encode(resultText));
		bundle.putString("SCAN_RESULT", resultText);
		resultIntent.putExtras(bundle);
		this.setResult(RESULT_OK, resultIntent);
		// initDialog inflates a new view and listeners on each decode, so urlText is only valid
		// after it.
		initDialog();
		urlText.setText(resultText);
		resultDialog = new Dialog(context, R.style.scan_dialog);
		
		resultDialog.addContentView(
				dialogView,
				new ViewGroup.LayoutParams(
						screenWidth - 60,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		resultDialog.show();
		
	}

	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Lets the volume keys change the music stream the beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On a load failure the player is dropped, so playBeepAndVibrate skips the beep
				// but still vibrates.
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	// Rewinds the beep so it can be played again.
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Returns null while scanning is paused or after the camera failed to open.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void refreshViewfinder() {
		viewfinderView.drawViewfinder();
	}

}
