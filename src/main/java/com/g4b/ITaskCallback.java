package com.g4b;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Result callback. actionPerformed is its only method, sent as transaction code 1.
 */
public interface ITaskCallback extends IInterface {

    /**
     * Method to update the result of data that was processed by the digital
     * signing interface.
     *
     * @param aResult The resulting signed data after digital signing is completed.
     */
    public void actionPerformed(String aResult) throws RemoteException;
}
