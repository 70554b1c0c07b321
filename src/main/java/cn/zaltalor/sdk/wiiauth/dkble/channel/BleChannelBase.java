package cn.zaltalor.sdk.wiiauth.dkble.channel;

import cn.zaltalor.sdk.wiiauth.dkble.device.BleDevice;

/**
 * A channel to a BLE device with its two keys.
 */
public class BleChannelBase {
    protected final BleDevice gattDevice;
    protected final byte[] deviceXorKey;
    protected final byte[] protocolKey;

    public BleChannelBase(BleDevice gattDevice, byte[] deviceXorKey, byte[] protocolKey) {
        this.gattDevice = gattDevice;
        this.deviceXorKey = deviceXorKey;
        this.protocolKey = protocolKey;
    }
}
