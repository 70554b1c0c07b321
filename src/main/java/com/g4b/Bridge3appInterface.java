package com.g4b;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract for the signing service. Each method has a fixed transaction code in the stub
 * and proxy, and both sides must agree on those codes and on the parameter order.
 */
public interface Bridge3appInterface extends IInterface {

    /**
     * Returns a <code>basic sum</code> integer number.
     *
     * @param aFirstNumber a first summand for the sum calculation
     * @param aSecondNumber a second summand for the sum calculation
     * @return the basic sum of <code>aFirstNumber</code> and <code>aSecondNumber</code>
     */
    public int basicsum(int aFirstNumber, int aSecondNumber) throws RemoteException;

    /**
     * The seven strings travel in this exact order under code 7, and the service reads them back
     * by position.
     */
    public void SignFile2(String aXml, String aXslt, String aEndpoint, String aKey, String aCert, String aSecToken, String aClientid) throws RemoteException;

    public void SignFile(String aRequest) throws RemoteException;

    /**
     * The five strings are sent under code 8 and are read back in the same order.
     */
    void dataSign(String aSign, String aCallBackUrl, String aKey, String aCert, String aClientid) throws RemoteException;

    String getPhone() throws RemoteException;

    String getCertInfo() throws RemoteException;

    /**
     * Registers a callback that receives the signing result.
     *
     * @param aCallback the callback to register
     * @see Bridge3appInterface#unregisterCallback(ITaskCallback)
     */
    public void registerCallback(ITaskCallback aCallback) throws RemoteException;

    /**
     * Unregisters a callback.
     *
     * @param aCallback the callback to unregister
     * @see Bridge3appInterface#registerCallback(ITaskCallback)
     */
    public void unregisterCallback(ITaskCallback aCallback) throws RemoteException;
}
