/*
 * Channel variant with a single constructor handing the device and both key arrays to
 * BleChannelBase.
 */
package cn.zaltalor.sdk.wiiauth.dkble.channel;

import cn.zaltalor.sdk.wiiauth.dkble.device.BleDevice;

public class SecureBleChannel extends BleChannelBase {
    public SecureBleChannel(BleDevice gattDevice, byte[] deviceXorKey, byte[] protocolKey) {
        super(gattDevice, deviceXorKey, protocolKey);
    }
}
