package com.g4b;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Result callback for QR signing. actionQRPerformed is its only method, sent as code 1.
 */
public interface ITaskQRCallback extends IInterface {

    /**
     * Method to update the result of data that was processed by the digital
     * QRsigning.
     *
     * @param aResult The resulting QR data after digital QRsigning is completed.
     */
    public void actionQRPerformed(String aResult) throws RemoteException;
}
