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
            // Returns the descriptor without a token check.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // This code leaves the switch and runs the dispatch below. Every other code has already
            // gone to super.onTransact.
            case TRANSACTION_actionPerformed: 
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
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(result);
            this.mRemote.transact(TRANSACTION_actionPerformed, data, reply, 0);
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
        return DESCRIPTOR;
    }
}
}
}
