/*
 * Channel variant whose only member passes the device and both key arrays unchanged to
 * BleChannelBase.
 */
package cn.zaltalor.sdk.wiiauth.dkble.channel;

import cn.zaltalor.sdk.wiiauth.dkble.device.BleDevice;

public class FastBleChannel extends BleChannelBase {
    public FastBleChannel(BleDevice gattDevice, byte[] deviceXorKey, byte[] protocolKey) {
        super(gattDevice, deviceXorKey, protocolKey);
    }
}
