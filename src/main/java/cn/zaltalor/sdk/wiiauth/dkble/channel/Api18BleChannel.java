/*
 * Channel variant that passes a BLE device and both key arrays straight to BleChannelBase, marked
 * as targeting API level 18.
 */
package cn.zaltalor.sdk.wiiauth.dkble.channel;

import android.annotation.TargetApi;
import android.os.Build;

import cn.zaltalor.sdk.wiiauth.dkble.device.BleDevice;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Api18BleChannel extends BleChannelBase {
    public Api18BleChannel(BleDevice gattDevice, byte[] deviceXorKey, byte[] protocolKey) {
        super(gattDevice, deviceXorKey, protocolKey);
    }
}
