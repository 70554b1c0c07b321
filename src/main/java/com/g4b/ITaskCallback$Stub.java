package com.g4b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for the receiving side of the callback. Extend it and pass the instance to
 * registerCallback.
 */
public abstract class ITaskCallback$Stub
extends Binder
implements ITaskCallback {
    private static final String DESCRIPTOR = "com.g4b.ITaskCallback";
    static final int TRANSACTION_actionPerformed = 1;

    public ITaskCallback$Stub() {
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
        return new ITaskCallback$Stub$Proxy(binder);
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
}
