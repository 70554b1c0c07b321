/*
 * Bound Android service that builds a BleScanner and a BleManager in onCreate, hooks its own
 * listeners into them, and relays their events to the outside callbacks set through
 * setScanCallback and setConnectionListener. Clients reach the instance by binding and calling
 * LocalBinder.getService. While a scan runs, it also remembers the matching device with the
 * strongest signal, swapping it under deviceLock. onDestroy closes the manager's gattClient, so
 * onCreate must have run first.
 */
package cn.com.quameto.BleDeviceService;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import cn.com.quameto.ble.BleScanCallback;
import cn.com.quameto.ble.BleScanner;
import cn.com.quameto.reader.BleConnectionListener;
import cn.com.quameto.reader.BleManager;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 设备扫描与蓝牙连接服务类
 */
public class BleDeviceService extends Service {
    public static class LocalBinder extends Binder {
        final BleDeviceService service;

        public LocalBinder(BleDeviceService service) {
            this.service = service;
        }

        public BleDeviceService getService(){
            return service;
        }
    }

    /**
     * One binder per service instance; every onBind returns it, so all bound clients share this
     * service.
     */
    private final IBinder binder = new LocalBinder(this);
    public BleScanner scanner;//扫描服务
    public BleManager bleManager;//设备连接管理

    BluetoothDevice device = null;
    Lock deviceLock = new ReentrantLock();
    /**
     * Baseline RSSI in dBm; the first matching device replaces it whatever its signal.
     */
    int deviceRssi = -100;
    public BleScanCallback scanCallback;
    public BleConnectionListener connectionListener;

    /**
     * 释放BLE连接
     */
    private void releaseBle() {
        bleManager.gattClient.close();
    }

    /**
     * 设置扫描监听器
     *
     * @param callback：扫描回调
     */
    public void setScanCallback(BleScanCallback callback) {
        this.scanCallback = callback;
    }

    /**
     * 设置蓝牙连接监听器
     * @param listener：连接监听器
     */
    public void setConnectionListener(BleConnectionListener listener) {
        this.connectionListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化蓝牙扫描模块
        scanner = new BleScanner(this, scanListener);
        //初始化蓝牙连接管理
        bleManager = new BleManager(this);
        // The manager's events pass through bleListener, which relays them to connectionListener
        // when one is set.
        bleManager.setListener(bleListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseBle();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /*** 蓝牙连接模块监听 ***/
    private BleConnectionListener bleListener = new BleConnectionListener() {

        @Override
        public void onConnected(boolean connected) {
            super.onConnected(connected);
            //将监听结果回调
            if (connectionListener != null)
                connectionListener.onConnected(connected);
            // The outside listener hears the result before this log, and hears failures too.
            if (connected) {
                Log.d("BleDeviceService", "BleDeviceService设备连接成功");
            }


        }

        @Override
        public void onDisconnected(boolean disconnected) {
            super.onDisconnected(disconnected);
            //将监听结果回调
            if (connectionListener != null)
                connectionListener.onDisconnected(disconnected);

            Log.d("BleDeviceService", "BleDeviceService设备断开链接");

        }

    };

    /*** 蓝牙扫描模块监听 ***/
    private BleScanCallback scanListener = new BleScanCallback() {
        // Every scan result is relayed first; only then is it tested as a candidate device.
        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            super.onDeviceFound(device, rssi, scanRecord);

            //将扫描结果回调
            if (scanCallback != null)
                scanCallback.onDeviceFound(device, rssi, scanRecord);

            Log.d("BleDeviceService", "Activity搜到设备：" + device.getName() + "信号强度：" + rssi);
            // Only names containing one of the two markers are considered, and nameless devices
            // are skipped.
            if (device.getName() != null && (device.getName().contains("UNISMES") || device.getName().contains("BLE_NFC"))) {
                // The first candidate is taken at any signal; later ones replace it only with a
                // strictly higher RSSI, e.g. -70 then -60 replaces it, but -60 then -60 keeps the
                // first.
                if (BleDeviceService.this.device == null) {
                    BleDeviceService.this.deviceLock.lock();
                    try {
                        BleDeviceService.this.device = device;//保存信号强度最强的设备信息
                    } finally {
                        deviceLock.unlock();
                    }
                    deviceRssi = rssi;

                } else if (rssi > deviceRssi) {
                    BleDeviceService.this.deviceLock.lock();
                    try {
                        BleDeviceService.this.device = device;//更新信号强度最强的设备信息
                    } finally {
                        BleDeviceService.this.deviceLock.unlock();
                    }
                    deviceRssi = rssi;
                }
            }
        }

        @Override
        public void onScanStopped() {

            //将扫描结果回调
            if (scanCallback != null)
                scanCallback.onScanStopped();

            // The outside callback is told the scan stopped before the base handler runs.
            super.onScanStopped();
        }
    };
}
