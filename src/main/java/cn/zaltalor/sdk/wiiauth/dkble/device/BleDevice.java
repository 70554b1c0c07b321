package cn.zaltalor.sdk.wiiauth.dkble.device;

/**
 * A BLE device that a channel talks to.
 */
public class BleDevice {
}
