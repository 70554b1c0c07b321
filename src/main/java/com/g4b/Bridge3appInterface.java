/*
 * Binder IPC contract between a client and a service process. The service extends Stub and
 * implements the abstract methods; a client turns an IBinder into a Bridge3appInterface with
 * Stub.asInterface and calls it through Proxy. Every one of the eight interface calls in Proxy
 * writes the interface token and its arguments into a Parcel, sends them under a fixed transaction
 * code, and rethrows any exception recorded in the reply. Stub.onTransact checks the token, reads
 * the arguments in the same order, calls the implementation and writes the reply. Only basicsum,
 * getPhone and getCertInfo return a value, and callback objects travel as binders that
 * ITaskCallback.Stub.asInterface rewraps on arrival.
 */
package com.g4b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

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
     * The seven strings are marshalled by position: the proxy writes them in parameter order and
     * the stub reads them back in that order, so adding, removing or reordering a parameter must
     * change both sides together.
     */
    public void SignFile2(String aXml, String aXslt, String aEndpoint, String aKey, String aCert, String aSecToken, String aClientid) throws RemoteException;

    public void SignFile(String aRequest) throws RemoteException;

    /**
     * The five strings are marshalled by position in the same way. The stub handles this code
     * after its switch rather than in a case block.
     */
    void dataSign(String aSign, String aCallBackUrl, String aKey, String aCert, String aClientid) throws RemoteException;

    /**
     * Takes no arguments. The reply carries the no-exception marker followed by one string, which
     * can be null because Parcel strings may be null.
     */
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

/**
 * Service-side base class. As a Binder it receives transactions and routes them by code to the
 * abstract methods that a subclass implements.
 */
public static abstract class Stub
extends Binder
implements Bridge3appInterface {
    /**
     * Every proxy call writes this as its interface token, and enforceInterface checks it on
     * receipt. It is also the key under which attachInterface registers the local object, so both
     * processes must use the identical string.
     */
    private static final String DESCRIPTOR = "com.g4b.Bridge3appInterface";
    /**
     * Stub and Proxy must agree on every code. They are listed out of numeric order, but each
     * value from 1 to 8 is used once; changing one breaks clients built against the old value.
     */
    static final int TRANSACTION_SignFile = 2;
    static final int TRANSACTION_SignFile2 = 7;
    static final int TRANSACTION_basicsum = 1;
    static final int TRANSACTION_dataSign = 8;
    static final int TRANSACTION_getCertInfo = 6;
    static final int TRANSACTION_getPhone = 5;
    static final int TRANSACTION_registerCallback = 3;
    static final int TRANSACTION_unregisterCallback = 4;

    /**
     * attachInterface records this object under DESCRIPTOR, so that queryLocalInterface in
     * asInterface can hand the object straight back to callers in the same process.
     */
    public Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder that lives in this process and implements the interface
     * is returned as itself, so calls skip marshalling. Any other binder is wrapped in a Proxy
     * that forwards calls across processes.
     */
    public static Bridge3appInterface asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof Bridge3appInterface) {
            return (Bridge3appInterface)localInterface;
        }
        return new Proxy(binder);
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * Returns true once a known code has been handled; an unrecognised code goes to
     * Binder.onTransact, which supplies its own result. Each handled case reads arguments only
     * after enforceInterface, which rejects a Parcel whose leading token is not DESCRIPTOR.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            // Descriptor queries are answered without a token check.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_basicsum: {
                data.enforceInterface(DESCRIPTOR);
                // The two readInt calls evaluate left to right, so the first int the proxy wrote
                // becomes the first argument.
                int sum = this.basicsum(data.readInt(), data.readInt());
                // The marker must come before the result because the proxy calls readException
                // before reading the value. If basicsum throws, neither write happens.
                reply.writeNoException();
                reply.writeInt(sum);
                return true;
            }
            case TRANSACTION_SignFile: {
                data.enforceInterface(DESCRIPTOR);
                this.SignFile(data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_registerCallback: {
                data.enforceInterface(DESCRIPTOR);
                // The binder read here is wrapped back into an ITaskCallback. A null binder
                // becomes a null callback, and a callback living in this process comes back as the
                // original object.
                this.registerCallback(ITaskCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterCallback: {
                data.enforceInterface(DESCRIPTOR);
                this.unregisterCallback(ITaskCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getPhone: {
                data.enforceInterface(DESCRIPTOR);
                String phone = this.getPhone();
                reply.writeNoException();
                reply.writeString(phone);
                return true;
            }
            case TRANSACTION_getCertInfo: {
                data.enforceInterface(DESCRIPTOR);
                String certInfo = this.getCertInfo();
                reply.writeNoException();
                reply.writeString(certInfo);
                return true;
            }
            case TRANSACTION_SignFile2: {
                data.enforceInterface(DESCRIPTOR);
                this.SignFile2(data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            // This code leaves the switch and is handled by the statements below. Unknown codes have
            // already returned through super.onTransact.
            case TRANSACTION_dataSign: 
        }
        // Reads the five strings in the order the proxy wrote them: sign, callback URL, key, cert,
        // client id.
        data.enforceInterface(DESCRIPTOR);
        this.dataSign(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
        reply.writeNoException();
        return true;
    }

/**
 * Client-side forwarder. Each call obtains two pooled Parcels and recycles both in finally, so
 * they return to the pool even when transact or readException throws.
 */
private static class Proxy
implements Bridge3appInterface {
    /**
     * Binder of the remote service object. Every call transacts on it, and asBinder returns it.
     */
    private IBinder mRemote;

    Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public void SignFile(String request) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(request);
            // Flags 0 makes this a blocking two-way call: the thread waits until the service has
            // run SignFile and filled the reply.
            this.mRemote.transact(TRANSACTION_SignFile, data, reply, 0);
            // Rethrows an exception the service recorded in the reply. If none was recorded, it
            // only consumes the no-exception marker.
            reply.readException();
            return;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void SignFile2(String xml, String xslt, String endpoint, String key, String cert, String secToken, String clientId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(xml);
            data.writeString(xslt);
            data.writeString(endpoint);
            data.writeString(key);
            data.writeString(cert);
            data.writeString(secToken);
            data.writeString(clientId);
            // The write order above must match the read order in the stub's TRANSACTION_SignFile2 case.
            this.mRemote.transact(TRANSACTION_SignFile2, data, reply, 0);
            reply.readException();
            return;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns the remote binder rather than the proxy, so a proxy passed through another Binder
     * call is sent as the underlying object.
     */
    public IBinder asBinder() {
        return this.mRemote;
    }

    public int basicsum(int first, int second) throws RemoteException {
        int result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(first);
            data.writeInt(second);
            this.mRemote.transact(TRANSACTION_basicsum, data, reply, 0);
            reply.readException();
            // The return sits after finally and is reached only when the try block completed, so
            // result is always assigned there.
            result = reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public void dataSign(String sign, String callBackUrl, String key, String cert, String clientId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(sign);
            data.writeString(callBackUrl);
            data.writeString(key);
            data.writeString(cert);
            data.writeString(clientId);
            // The five writes must match the order of the stub's dataSign reads.
            this.mRemote.transact(TRANSACTION_dataSign, data, reply, 0);
            reply.readException();
            return;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    public String getCertInfo() throws RemoteException {
        String certInfo;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            this.mRemote.transact(TRANSACTION_getCertInfo, data, reply, 0);
            reply.readException();
            // Read only after readException returns normally, so a failure recorded by the service
            // surfaces as an exception rather than as a string.
            certInfo = reply.readString();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return certInfo;
    }

    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }

    public String getPhone() throws RemoteException {
        String phone;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            this.mRemote.transact(TRANSACTION_getPhone, data, reply, 0);
            reply.readException();
            phone = reply.readString();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return phone;
    }

    public void registerCallback(ITaskCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // A null callback is sent as a null binder, and the stub turns it back into a null
            // ITaskCallback instead of failing here.
            IBinder binder = callback != null ? callback.asBinder() : null;
            data.writeStrongBinder(binder);
            this.mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
            reply.readException();
            return;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void unregisterCallback(ITaskCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Sends the callback's binder, the same object registerCallback sent for that
            // callback, so the service receives the same binder identity in both calls.
            IBinder binder = callback != null ? callback.asBinder() : null;
            data.writeStrongBinder(binder);
            this.mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
            reply.readException();
            return;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
}
}
