/*
 * Lets the user pick a hall or item mode, then on a shake starts XYCoodService and waits for a
 * location broadcast. The receiver registered in onCreate builds the shake URL from that fix and
 * the current mode, returns it as the "url" result extra, stops the service and finishes. The
 * shake detector runs only between onStart and onStop, and the receiver is unregistered in
 * onDestroy.
 */
package com.valnoto.guangzhougov.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnoto.guangzhougov.R;
import com.valnoto.guangzhougov.helper.ShakeSensorListener;

public class SharkActivity extends Activity implements
		android.view.View.OnClickListener {

	/**
	 * The coordinate appended here is "longitude,latitude". For example, yCood "113.3" and xCood
	 * "23.1" give "...coordinate=113.3,23.1&param=hall".
	 */
	static String shakeUrl = "http://portal.example/webapp/shakeProcess.action?coordinate=";

	private ShakeSensorListener shakeDetector;

	private LinearLayout titleBack;
	private LinearLayout leftSelect, rightSelect;
	private TextView titleView;
	private Context context;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			finish();
			break;
		case R.id.ll_select_left:
			selectTab(0);
			// mode is read only when a fix arrives, so the tab chosen last before then decides the
			// URL's param value.
			mode = "hall";
			break;
		case R.id.ll_select_right:
			selectTab(1);
			mode = "item";
			break;
		default:
			break;
		}
	}

	/**
	 * Built once in onCreate and reused both to start the service from ShakeListener and to stop
	 * it in the receiver.
	 */
	Intent serviceIntent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shark);
		context = this;

		serviceIntent = new Intent(context, XYCoodService.class);

		shakeDetector = new ShakeSensorListener(this);
		shakeDetector.setListener(new ShakeListener(this));

		titleBack = (LinearLayout) findViewById(R.id.ll_title_back);
		leftSelect = (LinearLayout) findViewById(R.id.ll_select_left);
		rightSelect = (LinearLayout) findViewById(R.id.ll_select_right);
		titleBack.setOnClickListener(this);
		leftSelect.setOnClickListener(this);
		rightSelect.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("摇一摇");

		IntentFilter filter = new IntentFilter();
		filter.addAction(XYCoodService.locationAction);
		// Registered before onStart enables the shake detector, so no broadcast can come before
		// the receiver exists.
		registerReceiver(coordReceiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(coordReceiver);
	}

	String mode = "hall";
	private BroadcastReceiver coordReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String xCood = intent.getStringExtra(XYCoodService.xCoodKey);
			String yCood = intent.getStringExtra(XYCoodService.yCoodKey);

			// yCood comes first, so with the forwarder's keys longitude precedes latitude; a
			// missing extra is appended as the text "null".
			String url = shakeUrl + yCood + "," + xCood + "&" + "param=" + mode;
			Intent data = new Intent();
			data.putExtra("url", url);
			SharkActivity.this.setResult(RESULT_OK, data);
			// Stopping the service halts the location client, so later fixes stop being broadcast.
			stopService(serviceIntent);
			SharkActivity.this.finish();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		shakeDetector.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		shakeDetector.stop();
	}

	/**
	 * Swaps the pressed and normal backgrounds between the two tabs; any page other than 0 or 1
	 * changes nothing.
	 */
	private void selectTab(int page) {
		switch (page) {
		case 0:
			leftSelect.setBackground(getResources().getDrawable(
					R.drawable.icon_yao_press));
			rightSelect.setBackground(getResources().getDrawable(
					R.drawable.icon_yao_mornal));

			break;
		case 1:
			leftSelect.setBackground(getResources().getDrawable(
					R.drawable.icon_yao_mornal));
			rightSelect.setBackground(getResources().getDrawable(
					R.drawable.icon_yao_press));
			break;
		}
	}
}
