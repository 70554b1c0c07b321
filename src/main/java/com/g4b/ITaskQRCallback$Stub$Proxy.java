package com.g4b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls a registered QR callback in another process. Flag 0 makes each call wait until
 * actionQRPerformed returns there.
 */
class ITaskQRCallback$Stub$Proxy
implements ITaskQRCallback {
    private IBinder mRemote;

    ITaskQRCallback$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public void actionQRPerformed(String result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.g4b.ITaskQRCallback");
            data.writeString(result);
            // Code 1 must match TRANSACTION_actionQRPerformed in the stub.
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
        return "com.g4b.ITaskQRCallback";
    }
}
