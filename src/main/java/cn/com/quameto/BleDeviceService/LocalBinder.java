package cn.com.quameto.BleDeviceService;

import android.os.Binder;

/**
 * Lets same-process clients reach the service that created this binder.
 */
public class LocalBinder extends Binder {
    final BleDeviceService service;

    public LocalBinder(BleDeviceService service) {
        this.service = service;
    }

    public BleDeviceService getService(){
        return service;
    }
}
