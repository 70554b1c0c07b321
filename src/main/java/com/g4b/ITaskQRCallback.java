/*
 * Binder contract for the QR callback, a single method actionQRPerformed carrying one string. The
 * receiving side extends Stub, whose onTransact verifies the token, reads the string and calls the
 * implementation. A holder of the binder wraps it with Stub.asInterface and calls through Proxy,
 * which blocks until the call returns and rethrows any exception the receiver recorded.
 */
package com.g4b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITaskQRCallback extends IInterface {

    /**
     * Method to update the result of data that was processed by the digital
     * QRsigning.
     *
     * @param aResult The resulting QR data after digital QRsigning is completed.
     */
    public void actionQRPerformed(String aResult) throws RemoteException;

public static abstract class Stub
extends Binder
implements ITaskQRCallback {
    /**
     * Written as the token on each call and checked before reading. It must match between the two
     * sides.
     */
    private static final String DESCRIPTOR = "com.g4b.ITaskQRCallback";
    static final int TRANSACTION_actionQRPerformed = 1;

    public Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null gives null, a Stub in the same process is returned directly, and any other binder is
     * wrapped in a Proxy.
     */
    public static ITaskQRCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof ITaskQRCallback) {
            return (ITaskQRCallback)localInterface;
        }
        return new Proxy(binder);
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            // Returns the descriptor without a token check.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // This code leaves the switch and runs the dispatch below. Every other code has already
            // gone to super.onTransact.
            case TRANSACTION_actionQRPerformed: 
        }
        // Verifies the token, then passes the one string written by the proxy to the
        // implementation.
        data.enforceInterface(DESCRIPTOR);
        this.actionQRPerformed(data.readString());
        reply.writeNoException();
        return true;
    }

private static class Proxy
implements ITaskQRCallback {
    private IBinder mRemote;

    Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    /**
     * A blocking call with flags 0, so the caller waits for the implementation. The finally block
     * recycles both Parcels even when transact throws.
     */
    public void actionQRPerformed(String result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(result);
            this.mRemote.transact(TRANSACTION_actionQRPerformed, data, reply, 0);
            reply.readException();
            return;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns the underlying remote binder rather than the proxy object.
     */
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }
}
}
}
