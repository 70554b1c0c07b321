/*
 * Android activity that binds to a BLE device service, scans for nearby readers, connects to the
 * strongest one found and runs an ID card verification against it. `bleManager` and `scanner` come
 * from the service in `onServiceConnected`, so the buttons depend on that binding having finished.
 * Scan, verification and the service callbacks all write into the shared `statusText` buffer. Each
 * of them then sends an empty message to `handler`, which redraws the output box and the action
 * button label on the UI thread. `foundDevice` is shared between the scan callback and the search
 * thread, and writes to it are guarded by `lock`.
 */
package com.bluetooth.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.quameto.BleDeviceService.BleDeviceService;
import cn.com.quameto.ble.BleScanCallback;
import cn.com.quameto.ble.BleScanner;
import cn.com.quameto.reader.BleConnectionListener;
import cn.com.quameto.reader.BleManager;
import cn.com.quameto.security.CardSecurity;

import com.bluetooth.model.ResultModel;
import com.bluetooth.verify.IdCardVerifier;
import com.valnoto.guangzhougov.R;

import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 测试类
 *
 */
public class MainActivity extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any `findViewById` call below, or they return null.
		setContentView(R.layout.ble_activity_main);
		
		cardSecurity = new CardSecurity();
		statusText = new StringBuffer();
		actionButton = (Button)findViewById(R.id.ble_action_button);
		verifyButton = (Button)findViewById(R.id.ble_verify_button);
		clearButton = (Button)findViewById(R.id.ble_clear_button);
		
		actionButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The same button both connects and disconnects: when connected it disconnects,
				// otherwise it starts a search. `handler` keeps the label in step with the state.
				if(cardSecurity.getStatus(bleManager)==BluetoothProfile.STATE_CONNECTED) 
					cardSecurity.disconnect(bleManager);
				else
					startSearch();
				
			}
			
		});
		
		//验证按钮
		verifyButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {		
				if(cardSecurity.getStatus(bleManager)==BluetoothProfile.STATE_CONNECTED){
					
					// `handleCommand` runs the whole card exchange synchronously, so it is kept
					// off the UI thread. The result comes back through `handler`, because only the
					// UI thread may touch views.
					Thread th = new Thread(new Runnable(){
						@Override
						public void run() {
							
							/*
							 * 身份证验证
							 */
							// 验证数据样例
							byte[] idSalt = {
									(byte)0x41,(byte)0x34,(byte)0x30,(byte)0x41,
									(byte)0x31,(byte)0x34,(byte)0x37,(byte)0x41,
									(byte)0x44,(byte)0x38,(byte)0x37,(byte)0x43,
									(byte)0x41,(byte)0x33,(byte)0x44,(byte)0x41,//种子
									(byte)0x00,(byte)0x2b,//算法标志
									(byte)0x30,(byte)0x45,
									(byte)0x02,(byte)0x21,
									(byte)0x00,(byte)0xfb,(byte)0xae,(byte)0xfe,0x25,
									(byte)0xcb,(byte)0x7d,(byte)0x2c,(byte)0xfe,
									(byte)0xc4,(byte)0xe2,(byte)0xfa,(byte)0x3b,
									(byte)0xa0,(byte)0xec,(byte)0x85,(byte)0xdb,
									0x66,0x7e,(byte)0xaf,0x14,
									(byte)0xb0,0x66,(byte)0xed,0x39,
									0x4e,0x1b,0x37,(byte)0xb2,
									0x6e,0x2f,(byte)0xe8,(byte)0x8b,
									0x02,0x20,0x62,(byte)0xfd,(byte)0x8c,0x65,0x16,0x16,(byte)0xf9,
									(byte)0xc3,(byte)0x8d,0x50,(byte)0xff,
									0x6d,0x16,0x0a,0x44,(byte)0xd5,0x3e,
									0x44,0x06,(byte)0xbb,(byte)0xdc,
									0x49,(byte)0xc1,(byte)0xe5,(byte)0xf1,
									(byte)0xea,0x10,(byte)0x85,0x6e,
									0x01,(byte)0xac,(byte)0xa7
							};			
							
							// The length is passed separately and `handleCommand` rejects a
							// mismatch with status 3. The final argument 1 selects the path that
							// passes the photo flag as true.
							short idSaltLength = (short)idSalt.length;
							
							/*
							 *  进行验证并处理返回值
							 */
							ResultModel rm = new IdCardVerifier().handleCommand(bleManager, cardSecurity,  idSaltLength, idSalt,1);
							System.out.print("DN数据:"+rm.getDnData()
							+"\n返回结果:"+rm.getStatus()+"\n副本路经:"+rm.getWzPath()+
							"\nID验证数据："+Arrays.toString(rm.getIdData())+"\n");
							// Clearing first makes the output show only this result, not the
							// earlier scan or connect text.
							statusText.delete(0, statusText.length());
							statusText.append(
									"DN数据:"+rm.getDnData()
									+"\n返回结果:"+rm.getStatus()+"\n副本路经:"+rm.getWzPath()+
									"\nID验证数据："+Arrays.toString(rm.getIdData())+"\n");
	
							// `handler` ignores the message code and always redraws from
							// `statusText`.
							handler.sendEmptyMessage(0);	
						}					
					});
					th.start();
					
					
				}else{
					// This runs on the UI thread, so it sets the text directly. It bypasses
					// `statusText`, so the next `handler` redraw replaces it.
					outputText.setText("设备未连接，请先连接设备！");
				}
				
			}
			
		});
		//清空按钮	
		clearButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {			
				statusText.delete(0, statusText.length());
				// Redrawing from the now-empty buffer blanks the output box and refreshes the
				// button label.
				handler.sendEmptyMessage(0);
			}
			
		});

			
		outputText = (EditText)findViewById(R.id.ble_output_text);
		
		// `BIND_AUTO_CREATE` starts the service if needed. `bleManager` and `scanner` stay null
		// until `onServiceConnected` runs.
		bindService(new Intent(this, BleDeviceService.class), serviceConnection, BIND_AUTO_CREATE);
		// This text stays only until the first `handler` message replaces it with `statusText`.
		outputText.setText("BLE IDCard Verify Demo");

	} 

	// ---------------------------------- 成员变量
	CardSecurity cardSecurity;
	BleDeviceService service = null;

	Button actionButton = null;// 操作Button

	private Button verifyButton = null;// 验证Button
	private Button clearButton=null;;//清空输出框Button
	EditText outputText = null;// 输出文本框

	private final boolean needVerify = false;
	BluetoothDevice foundDevice = null;
	/**
	 * Guards writes to `foundDevice` from the scan callback and the search thread. `rssi` is
	 * updated outside it.
	 */
	Lock lock = new ReentrantLock();

	BleManager bleManager;
	BleScanner scanner;

	StringBuffer statusText;
	/**
	 * Baseline signal strength, reset on each search, so the first device found always wins the
	 * comparison.
	 */
	int rssi = -100;

	// ---------------------------------- 功能函数

	final String toHexString(byte[] array) {
		// Each byte becomes two lowercase hex digits plus a space; for example {0x0A, 0xFF} gives
		// "0a ff ".
		String value = "";
		for (int i = 0; i < array.length; i++)
			value += String.format("%02x ", array[i]);
		return value;
	}

	/**
	 * Does nothing unless the scanner is idle and the reader is fully disconnected, so a click
	 * while connecting or scanning is ignored.
	 */
	final void startSearch() {
		// 0.初始化UI控件
		statusText.delete(0, statusText.length());
		statusText.append("正在搜索设备...");
		handler.sendEmptyMessage(0);

		// 1.搜索并连接设备
		if (!scanner.isScanning()) {
			if (cardSecurity.getStatus(bleManager) == BluetoothProfile.STATE_DISCONNECTED) {

				// 2.新建线程实现扫描和连接
				new Thread(new Runnable() {

					@Override
					public void run() {
						synchronized (this) {
							// 2.1.启动扫描
							scanner.startScan(0); // 启动无条件扫描

							// 2.2.等待扫描
							lock.lock();
							try {
								// Clears any device left from an earlier search, so the connect
								// step below only sees devices from this scan.
								foundDevice = null;
							} finally {
								lock.unlock();
							}
							rssi = -100;
							int count = 0;
							// Polls in 1 ms sleeps for at most 10000 rounds, so roughly 10 s or
							// longer. It stops early once a device is found, the scan ends, or the
							// connection state changes.
							while (foundDevice == null && count < 10000 // 10s
									&& scanner.isScanning()
									&& cardSecurity.getStatus(bleManager) == BluetoothProfile.STATE_DISCONNECTED) {
								count++;
								try {
									Thread.sleep(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// 扫描已停止或状态已改变时不再连接
							if (!scanner.isScanning()
									|| cardSecurity.getStatus(bleManager) != BluetoothProfile.STATE_DISCONNECTED) {
								// A scan that ended early or a state change elsewhere, such as a
								// connect already in progress, means this thread must not connect.
								scanner.stopScan();
								return;
							}

							// 2.3.停止扫描(如果正在扫描)
							try {
								// Scanning continues for 500 ms after the first hit, so
								// `onDeviceFound` can still replace `foundDevice` with a stronger
								// device.
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							scanner.stopScan(); // 不管怎么样，终止扫描

							// 2.4.连接(如果已经找到)
							lock.lock();
							try {
								// Holding the lock keeps the device from being swapped between the
								// null check and the connect.
								if (foundDevice != null) {
									// 2.4.1.停止扫描
									scanner.stopScan();

									// 2.4.2.连接
									statusText.delete(0, statusText.length());
									statusText.append("正在连接设备...");
									handler.sendEmptyMessage(0);
									System.out
											.println("MainActivity->searchNearestBleDevice:  "
													+ foundDevice.getAddress());
									// `connectTo` only starts the connection; success is reported
									// later through `connectCallback.onConnected`.
									cardSecurity.connectTo(bleManager,
											foundDevice.getAddress());
								} else {
									// 提示没有找到
									statusText.delete(0, statusText.length());
									statusText.append("未找到设备！");
									handler.sendEmptyMessage(0);
								}
							} finally {
								lock.unlock();
							}
						}
					}

				}).start();

			}
		}
	}

	// ---------------------------------- 事件处理
	BleScanCallback scanCallback = new BleScanCallback() { // 扫描回调

		@Override
		public void onDeviceFound(BluetoothDevice bluetoothDevice, int rssi,
				byte[] scanRecord) {
			super.onDeviceFound(bluetoothDevice, rssi, scanRecord);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				System.out.println("Activity搜到设备：" + bluetoothDevice.getName()
						+ " 信号强度：" + rssi + " scanRecord：" + toHexString(scanRecord));
			}

			// 1.记录
			if (scanRecord != null) {
				// Only results with a scan record are listed and considered. Each is appended
				// below the "searching" line.
				statusText.append("搜到设备：" + bluetoothDevice.getName()
						+ " 信号强度：" + rssi + "\r\n");
				handler.sendEmptyMessage(0);

				// 2.选取信号最强设备的连接
				if (foundDevice == null) {
					// The first device is taken whatever its strength; later ones replace it only
					// if strictly stronger. For example, -70 is taken, -80 is ignored, then -60
					// replaces it.
					lock.lock();
					try {
						foundDevice = bluetoothDevice;
					} finally {
						lock.unlock();
					}
					MainActivity.this.rssi = rssi;
				} else {
					if (rssi > MainActivity.this.rssi) {
						lock.lock();
						try {
							foundDevice = bluetoothDevice;
						} finally {
							lock.unlock();
						}
						MainActivity.this.rssi = rssi;
					}
				}
			}
		}


		@Override
		public void onScanFinished() {
			super.onScanFinished();
		}
	};

	BleConnectionListener connectCallback = new BleConnectionListener() { // 连接回调
		@Override
		public void onConnected(boolean connected) {
			super.onConnected(connected);

			// Only a successful connection rewrites the status; a false flag leaves the display
			// unchanged.
			if (connected) {
				// 1.更新状态
				System.out.println("Activity设备连接成功");
				statusText.delete(0, statusText.length());
				statusText.append("设备连接成功!\r\n");
				// The device name line appears only when this connection followed a scan that
				// found a device.
				if (foundDevice != null)
					statusText.append("设备名称：" + bleManager.getDeviceName() + "\r\n");
				statusText.append("信号强度：" + rssi + "dB" + "\r\n");

				try {
					Thread.sleep(500);
					// Code 3 is treated like any other code by `handler`. The 500 ms sleep runs on
					// whichever thread calls this listener.
					handler.sendEmptyMessage(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}


		@Override
		public void onDisconnected(boolean disconnected) {
			super.onDisconnected(disconnected);

			System.out.println("Activity设备断开链接");

			// 1.更新状态
			statusText.delete(0, statusText.length());
			statusText.append("设备断开链接!");
			handler.sendEmptyMessage(0);
		}
	};

	
	Handler handler = new Handler() {

		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {

			// "Connecting" counts as connected for the label, so the button offers to disconnect
			// while a connection is being set up.
			outputText.setText(statusText);
			if ((cardSecurity.getStatus(bleManager) == BluetoothProfile.STATE_CONNECTING)
					|| (cardSecurity.getStatus(bleManager) == BluetoothProfile.STATE_CONNECTED))
				actionButton.setText("断开连接");
			else
				actionButton.setText("搜索设备");
		}

	};

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			// The `LocalBinder` cast only works when the service runs in the same process. The
			// callbacks are registered here so that scan and connect events reach this activity.
			service = ((BleDeviceService.LocalBinder) binder).getService();
			bleManager = service.bleManager;
			scanner = service.scanner;
			service.setScanCallback(scanCallback);
			service.setConnectionListener(connectCallback);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only the service reference is dropped; `bleManager` and `scanner` keep their last
			// values.
			service = null;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the `bindService` call in `onCreate`.
		unbindService(serviceConnection);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers both callbacks when the service is already bound. On first start
		// `onServiceConnected` does this instead.
		if (service != null) {
			service.setScanCallback(scanCallback);
			service.setConnectionListener(connectCallback);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
