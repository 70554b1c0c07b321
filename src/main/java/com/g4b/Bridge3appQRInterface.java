/*
 * Binder IPC contract for a second service with four calls: basicsum, SignData carrying one
 * string, and adding and removing ITaskQRCallback listeners. A service extends Stub, whose
 * onTransact checks the interface token, reads arguments in the order Proxy wrote them and calls
 * the implementation. A client gets a Bridge3appQRInterface from Stub.asInterface; each proxy call
 * blocks in transact until the reply arrives, then rethrows any exception the service recorded.
 * Codes 1 to 4 reuse the numbers of Bridge3appInterface, but the descriptors differ, so the token
 * check rejects a call sent with the other interface's token.
 */
package com.g4b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Bridge3appQRInterface extends IInterface {

    /**
     * Returns a <code>basic sum</code> integer number.
     *
     * @param aFirstNumber a first summand for the sum calculation
     * @param aSecondNumber a second summand for the sum calculation
     * @return the basic sum of <code>aFirstNumber</code> and <code>aSecondNumber</code>
     */
    public int basicsum(int aFirstNumber, int aSecondNumber) throws RemoteException;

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

public static abstract class Stub
extends Binder
implements Bridge3appQRInterface {
    /**
     * Every proxy call writes this token and every dispatched case enforces it, so a Parcel built
     * for the other bridge interface is rejected here.
     */
    private static final String DESCRIPTOR = "com.g4b.Bridge3appQRInterface";
    /**
     * Codes run from 1 to 4, and proxy and stub must agree on each value.
     */
    static final int TRANSACTION_SignData = 2;
    static final int TRANSACTION_basicsum = 1;
    static final int TRANSACTION_registerQRCallback = 3;
    static final int TRANSACTION_unregisterQRCallback = 4;

    public Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null in, null out. A Stub in the same process is returned directly, and any other binder is
     * wrapped in a Proxy without first checking which interface it serves.
     */
    public static Bridge3appQRInterface asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof Bridge3appQRInterface) {
            return (Bridge3appQRInterface)localInterface;
        }
        return new Proxy(binder);
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * Known codes return true after handling; any other code goes to Binder.onTransact.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            // Replies with the descriptor without a token check.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_basicsum: {
                data.enforceInterface(DESCRIPTOR);
                int sum = this.basicsum(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(sum);
                return true;
            }
            case TRANSACTION_SignData: {
                data.enforceInterface(DESCRIPTOR);
                this.SignData(data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_registerQRCallback: {
                data.enforceInterface(DESCRIPTOR);
                // The binder arrives as an ITaskQRCallback: null stays null, and a stub in this
                // process is returned as itself.
                this.registerQRCallback(ITaskQRCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            // This code leaves the switch and is handled below. Other unknown codes have already
            // returned via super.onTransact.
            case TRANSACTION_unregisterQRCallback: 
        }
        // Wraps the binder exactly as registration does, so the implementation receives the same
        // kind of object in both calls.
        data.enforceInterface(DESCRIPTOR);
        this.unregisterQRCallback(ITaskQRCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
    }

/**
 * Client-side forwarder. Every call obtains two Parcels and recycles them in finally, whether or
 * not the transaction throws.
 */
private static class Proxy
implements Bridge3appQRInterface {
    private IBinder mRemote;

    Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public void SignData(String request) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(request);
            // Flags 0 makes this a blocking call, and readException then rethrows any error the
            // service recorded.
            this.mRemote.transact(TRANSACTION_SignData, data, reply, 0);
            reply.readException();
            return;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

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
            // The int follows the no-exception marker the stub wrote, so it is read only after
            // readException returns normally.
            result = reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }

    public void registerQRCallback(ITaskQRCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // A null callback goes out as a null binder and comes back as a null listener on the
            // service side.
            IBinder binder = callback != null ? callback.asBinder() : null;
            data.writeStrongBinder(binder);
            this.mRemote.transact(TRANSACTION_registerQRCallback, data, reply, 0);
            reply.readException();
            return;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void unregisterQRCallback(ITaskQRCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            IBinder binder = callback != null ? callback.asBinder() : null;
            data.writeStrongBinder(binder);
            this.mRemote.transact(TRANSACTION_unregisterQRCallback, data, reply, 0);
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
