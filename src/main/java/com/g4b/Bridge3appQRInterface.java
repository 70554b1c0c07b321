package com.g4b;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract for QR signing. Codes 1 to 4 map to basicsum, SignData, registerQRCallback and
 * unregisterQRCallback, and both sides must agree on them.
 */
public interface Bridge3appQRInterface extends IInterface {

    /**
     * Returns a <code>basic sum</code> integer number.
     *
     * @param aFirstNumber a first summand for the sum calculation
     * @param aSecondNumber a second summand for the sum calculation
     * @return the basic sum of <code>aFirstNumber</code> and <code>aSecondNumber</code>
     */
    public int basicsum(int aFirstNumber, int aSecondNumber) throws RemoteException;

    /**
     * The request travels as a single string under code 2.
     */
    public void SignData(String aRequest) throws RemoteException;

    /**
     * Registers a callback that receives the QR signing result.
     *
     * @param aCallback the callback to register
     * @see Bridge3appQRInterface#unregisterQRCallback(ITaskQRCallback)
     */
    public void registerQRCallback(ITaskQRCallback aCallback) throws RemoteException;

    /**
     * Unregisters a callback.
     *
     * @param aCallback the callback to unregister
     * @see Bridge3appQRInterface#registerQRCallback(ITaskQRCallback)
     */
    public void unregisterQRCallback(ITaskQRCallback aCallback) throws RemoteException;
}
