package com.g4b;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Result callback for data signing. actionDataSignPerformed is its only method, sent as code 1.
 */
public interface ITaskDataSignCallback extends IInterface {

    /**
     * Method to update the result of data that was processed by the digital
     * signing interface.
     *
     * @param aResult The resulting signed data after digital signing is completed.
     */
    public void actionDataSignPerformed(String aResult) throws RemoteException;
}
