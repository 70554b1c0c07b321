/*
 * Drives one GATT connection. connect opens it with gattCallback, which starts service discovery
 * once connected. Discovery searches services whose UUID text contains fee0 for two
 * characteristics: FEE1, whose notifications it enables, and FEE2, which is used for writes. It
 * reports success through connectCallback only if both exist. write lets one write run at a time
 * through a one-permit semaphore; payloads over 20 bytes go out as 18-byte pieces on the main
 * looper, with each piece sent from the previous piece's write completion. A disconnect clears the
 * write characteristic, frees a lock held by a cut-off chunked write, tells disconnectCallback and
 * closes the gatt.
 */
package cn.com.quameto.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class GattClient {
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public ConnectCallback connectCallback;
    public DisconnectCallback disconnectCallback;
    public NotifyCallback notifyCallback;
    /**
     * Set by service discovery and cleared on disconnect; while it is null, write returns false
     * and writeWithCallback sends nothing.
     */
    BluetoothGattCharacteristic writeCharacteristic = null;
    private Context context;
    /**
     * Set by connect and set to null by close; every GATT operation here goes through it.
     */
    public BluetoothGatt gatt;
    /**
     * Shared by all writes: onCharacteristicWrite calls whichever callback was set last, which is
     * how chunked pieces chain.
     */
    public WriteCallback writeCallback;
    //写入同步锁
    final Semaphore writeLock = new Semaphore(1);
    /** Set while a chunked write still sends its pieces; writeLock stays held until it ends. */
    final AtomicBoolean chunking = new AtomicBoolean(false);
    public ReadCallback readCallback;
    /**
     * Mirrors the latest state from onConnectionStateChange, and is forced to disconnected when
     * discovery finds no usable characteristics; write requires STATE_CONNECTED.
     */
    public int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * 设置notify通知以及广播特性
     *
     * @param characteristic：具体的特征
     * @param enabled：true：enable，false：disable
     */
    private void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {

        if (bluetoothAdapter != null && gatt != null) {
            gatt.setCharacteristicNotification(characteristic, enabled);

            // Every descriptor of the characteristic gets the enable-notification value, not only
            // one.
            for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }
    }

    //蓝牙回调接口
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < data.length; i++) {
                stringBuffer.append(String.format("%02x", data[i]));
            }
            // The raw value goes to notifyCallback unchanged.
            if (notifyCallback != null)
                notifyCallback.onNotify(data);

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (readCallback != null)
                    readCallback.onValueRead(characteristic.getValue());
            }
        }

        // Runs for every completed write whatever its status, which is what moves a chunked write
        // on to its next piece.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            //数据写回调
            if (writeCallback != null)
                writeCallback.onWriteComplete(characteristic);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {//连接上设备，开始寻找具体的服务

                connectionState = BluetoothProfile.STATE_CONNECTED;
                // Discovery is started on the stored gatt; readiness is reported later from
                // onServicesDiscovered, not here.
                GattClient.this.gatt.discoverServices();
                return;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {//断开设备

                connectionState = BluetoothProfile.STATE_DISCONNECTED;

                // Without the characteristic, write returns false until a new connection
                // rediscovers it.
                writeCharacteristic = null;

                // A chunked write cut off here never ends by itself.
                if (chunking.compareAndSet(true, false))
                    writeLock.release();
                // The listener runs after the lock is freed; close then sets gatt to null, so
                // another connect is needed.
                if (disconnectCallback != null)
                    disconnectCallback.onDisconnected();
                close();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                connectionState = BluetoothProfile.STATE_CONNECTING;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                connectionState = BluetoothProfile.STATE_DISCONNECTING;
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            System.out.println("onReliableWriteCompleted：" + status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Boolean notifyOpen = false;
                Boolean writeable = false;
                List<BluetoothGattService> services = new ArrayList<>(GattClient.this.gatt.getServices());

                //搜索特定的UUID服务特征
                for (BluetoothGattService service : services) {

                    if (service.getUuid().toString().contains("fee0") || service.getUuid().toString().contains("FEE0")) {
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            // UUID.timestamp() joins time_hi, time_mid and time_low, so for a UUID
                            // like 0000fee1-0000-1000-8000-00805f9b34fb it yields 0xFEE1.
                            if (characteristic.getUuid().timestamp() == 0xFEE1) {//通知的notify特征
                                notifyOpen = true;
                                setNotification(characteristic, true);
                            } else if (characteristic.getUuid().timestamp() == 0xFEE2) {//写入的特征
                                writeable = true;
                                writeCharacteristic = characteristic;
                            }
                        }
                    }
                }
                // Success needs both characteristics; with only one of them, the connection is
                // dropped as a failure.
                if (writeable && notifyOpen) {
                    if (connectCallback != null)
                        connectCallback.onConnected(true);
                } else {
                    // Failure is reported only while the client is still marked connected; the
                    // state is set to disconnected before the callback, so the listener already
                    // sees it.
                    if (connectionState == BluetoothProfile.STATE_CONNECTED) {//断开连接
                        GattClient.this.gatt.disconnect();
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        if (connectCallback != null)
                            connectCallback.onConnected(false);
                    }

                }

            } else {
                // A failed discovery is reported as a failed connection.
                if (connectCallback != null)
                    connectCallback.onConnected(false);
            }
        }
    };

    public GattClient(Context context) {
        this.context = context;
    }

    /**
     * 关闭蓝牙连接，释放内存
     */
    public void close() {
        if (gatt == null) {
            return;
        }
        gatt.close();
        gatt = null;
    }

    /**
     * 蓝牙连接结果的回调
     *
     * @param connectCallback：连接回调
     */
    public void setConnectCallback(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    /**
     * 连接断开的回调
     *
     * @param disconnectCallback：连接断开的回调
     */
    public void setDisconnectCallback(DisconnectCallback disconnectCallback) {
        this.disconnectCallback = disconnectCallback;
    }

    public void setNotifyCallback(NotifyCallback notifyCallback) {
        this.notifyCallback = notifyCallback;
    }

    /**
     * 回调写入配合外界使用
     * @param callback：写完成回调
     */
    public void setWriteCallback(WriteCallback callback) {
        this.writeCallback = callback;
    }


    /**
     * Sends one no-response write and makes the given callback the shared writeCallback; with no
     * write characteristic it does nothing, and it takes no lock.
     */
    public void writeWithCallback(byte[] op, WriteCallback writeCallback) {
        if (null != writeCharacteristic) {
            setWriteCallback(writeCallback);//设置本次写回调
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            writeCharacteristic.setValue(op);
            gatt.writeCharacteristic(writeCharacteristic);
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < op.length; i++) {
                stringBuffer.append(String.format("%02x", op[i]));
            }

        }
    }

    /**
     * Returns true once connectGatt has been issued with autoConnect off; the outcome arrives
     * later through connectCallback. getRemoteDevice throws on a malformed address.
     */
    public boolean connect(String mac, ConnectCallback connectCallback) {
        if (null == bluetoothAdapter) {
            return false;
        }
        if (null == mac) {
            return false;
        }
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
        if (null == device) {
            return false;
        }
        gatt = device.connectGatt(context, false, gattCallback);
        setConnectCallback(connectCallback);
        return true;
    }

    public boolean write(final byte[] op) {
        try {
            // Waits until no other write holds the single permit.
            writeLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // When not connected, with no write characteristic, or with null data, the permit is
        // returned and nothing is sent.
        if (connectionState != BluetoothProfile.STATE_CONNECTED || writeCharacteristic == null || op == null) {
            writeLock.release();
            return false;
        }
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // Up to 20 bytes go as one write with response, and the permit is freed as soon as the
        // write is queued, not on completion.
        if (op.length <= 20) {
            writeCharacteristic.setValue(op);
            gatt.writeCharacteristic(writeCharacteristic);
            writeLock.release();

        } else {
            //分包处理
            Handler handler = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // msg.what is the index of the next 18-byte piece; target is this handler,
                    // used to post the following index.
                    final Handler target = msg.getTarget();
                    // Full pieces are indices 0 to length/18 - 1. For example, 50 bytes gives
                    // pieces 0 and 1, then message 2 lands here and sends the 14-byte tail from
                    // offset 36. With 36 bytes no tail is sent.
                    if (msg.what > op.length / 18 - 1) {
                        writeCallback = null;
                        int left = op.length % 18;
                        if (left > 0) {
                            byte[] piece = new byte[left];//剩下的字节
                            System.arraycopy(op, op.length - left, piece, 0, left);
                            // The tail's callback does nothing, so no further message follows.
                            writeWithCallback(piece, new WriteCallback() {
                                @Override
                                public void onWriteComplete(BluetoothGattCharacteristic characteristic) {

                                }
                            });

                        }
                        // The last piece is queued: the next write may go.
                        if (chunking.compareAndSet(true, false))
                            writeLock.release();
                    } else {
                        //write 18 字节
                        final int index = msg.what;
                        byte[] piece = new byte[18];
                        System.arraycopy(op, index * 18, piece, 0, 18);
                        writeWithCallback(piece, new WriteCallback() {
                            @Override
                            public void onWriteComplete(BluetoothGattCharacteristic characteristic) {
                                // The next piece is posted only when this piece's write completes.
                                target.sendEmptyMessage(index + 1);
                            }
                        });
                    }
                }
            };
            // Marked before the first piece so a disconnect can free the permit, which stays held
            // until the tail message or a disconnect.
            chunking.set(true);
            handler.sendEmptyMessage(0);

        }
        // For chunked data, true means sending has started, not finished.
        return true;
    }//end write()

    /**
     * 蓝牙断开连接
     *
     * @return 总是返回true
     */
    public boolean disconnect() {

        // Only a connected gatt is asked to disconnect; cleanup follows in
        // onConnectionStateChange.
        if (gatt != null && connectionState == BluetoothProfile.STATE_CONNECTED) {
            gatt.disconnect();
        }
        return true;
    }
}
