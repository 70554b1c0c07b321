package com.g4b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base for QR signing. Subclasses implement the methods, and onTransact dispatches on
 * the transaction code.
 */
public abstract class Bridge3appQRInterface$Stub
extends Binder
implements Bridge3appQRInterface {
    private static final String DESCRIPTOR = "com.g4b.Bridge3appQRInterface";
    static final int TRANSACTION_SignData = 2;
    static final int TRANSACTION_basicsum = 1;
    static final int TRANSACTION_registerQRCallback = 3;
    static final int TRANSACTION_unregisterQRCallback = 4;

    public Bridge3appQRInterface$Stub() {
        // Lets asInterface in the same process return this object without marshalling.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder and the local object in-process. Otherwise it wraps the
     * binder in a marshalling proxy.
     */
    public static Bridge3appQRInterface asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof Bridge3appQRInterface) {
            return (Bridge3appQRInterface)localInterface;
        }
        return new Bridge3appQRInterface$Stub$Proxy(binder);
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            // This is IBinder.INTERFACE_TRANSACTION. It replies with the descriptor without a
            // token check.
            case 1598968902: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case 1: {
                data.enforceInterface(DESCRIPTOR);
                // Left-to-right evaluation makes the first readInt the first summand.
                int sum = this.basicsum(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(sum);
                return true;
            }
            case 2: {
                data.enforceInterface(DESCRIPTOR);
                this.SignData(data.readString());
                reply.writeNoException();
                return true;
            }
            case 3: {
                data.enforceInterface(DESCRIPTOR);
                this.registerQRCallback(ITaskQRCallback$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            // Code 4 leaves the switch and is handled below. Other unknown codes have already
            // returned via super.onTransact.
            case 4: 
        }
        data.enforceInterface(DESCRIPTOR);
        this.unregisterQRCallback(ITaskQRCallback$Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
    }
}
