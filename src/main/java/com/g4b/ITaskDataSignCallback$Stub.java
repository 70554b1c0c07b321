package com.g4b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for receiving data-sign results. A subclass implements actionDataSignPerformed, and
 * onTransact dispatches to it.
 */
public abstract class ITaskDataSignCallback$Stub
extends Binder
implements ITaskDataSignCallback {
    private static final String DESCRIPTOR = "com.g4b.ITaskDataSignCallback";
    static final int TRANSACTION_actionDataSignPerformed = 1;

    public ITaskDataSignCallback$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static ITaskDataSignCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof ITaskDataSignCallback) {
            return (ITaskDataSignCallback)localInterface;
        }
        return new ITaskDataSignCallback$Stub$Proxy(binder);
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
        this.actionDataSignPerformed(data.readString());
        reply.writeNoException();
        return true;
    }
}
