package com.g4b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls the callback in another process. Flag 0 makes each call wait until actionDataSignPerformed
 * returns there.
 */
class ITaskDataSignCallback$Stub$Proxy
implements ITaskDataSignCallback {
    private IBinder mRemote;

    ITaskDataSignCallback$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public void actionDataSignPerformed(String result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.g4b.ITaskDataSignCallback");
            data.writeString(result);
            // Code 1 must match TRANSACTION_actionDataSignPerformed in the stub.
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
        return "com.g4b.ITaskDataSignCallback";
    }
}
