package com.g4b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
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

/**
 * Base for the receiving side of the callback. Extend it and pass the instance to
 * registerCallback.
 */
public static abstract class Stub
extends Binder
implements ITaskCallback {
    private static final String DESCRIPTOR = "com.g4b.ITaskCallback";
    static final int TRANSACTION_actionPerformed = 1;

    public Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static ITaskCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof ITaskCallback) {
            return (ITaskCallback)localInterface;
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
            // IBinder.INTERFACE_TRANSACTION returns the descriptor without a token check.
            case 1598968902: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Code 1 leaves the switch and runs the dispatch below. Every other code has already
            // gone to super.onTransact.
            case 1: 
        }
        data.enforceInterface(DESCRIPTOR);
        this.actionPerformed(data.readString());
        reply.writeNoException();
        return true;
    }

/**
 * Calls a registered callback in another process. Flag 0 makes each call wait until
 * actionPerformed returns there.
 */
private static class Proxy
implements ITaskCallback {
    private IBinder mRemote;

    Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public void actionPerformed(String result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.g4b.ITaskCallback");
            data.writeString(result);
            // Code 1 must match TRANSACTION_actionPerformed in the stub.
            this.mRemote.transact(1, data, reply, 0);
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

    public String getInterfaceDescriptor() {
        return "com.g4b.ITaskCallback";
    }
}
}
}
