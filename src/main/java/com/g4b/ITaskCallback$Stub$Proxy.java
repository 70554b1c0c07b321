package com.g4b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls a registered callback in another process. Flag 0 makes each call wait until
 * actionPerformed returns there.
 */
class ITaskCallback$Stub$Proxy
implements ITaskCallback {
    private IBinder mRemote;

    ITaskCallback$Stub$Proxy(IBinder remote) {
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
