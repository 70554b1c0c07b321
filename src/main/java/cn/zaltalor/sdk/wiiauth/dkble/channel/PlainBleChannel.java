/*
 * Channel variant that only forwards the device and the two key arrays to BleChannelBase.
 */
package cn.zaltalor.sdk.wiiauth.dkble.channel;

import cn.zaltalor.sdk.wiiauth.dkble.device.BleDevice;

public class PlainBleChannel extends BleChannelBase {
    public PlainBleChannel(BleDevice gattDevice, byte[] deviceXorKey, byte[] protocolKey) {
        super(gattDevice, deviceXorKey, protocolKey);
    }
}
