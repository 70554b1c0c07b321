package com.g4b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy for Bridge3appQRInterface. Each call blocks for the reply, because transact
 * gets flag 0.
 */
class Bridge3appQRInterface$Stub$Proxy
implements Bridge3appQRInterface {
    private IBinder mRemote;

    Bridge3appQRInterface$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public void SignData(String request) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // This must match the stub's descriptor. Otherwise enforceInterface there throws, and
            // readException rethrows it here.
            data.writeInterfaceToken("com.g4b.Bridge3appQRInterface");
            data.writeString(request);
            this.mRemote.transact(2, data, reply, 0);
            reply.readException();
            return;
        }
        finally {
            // Recycled in finally, so pooled parcels are returned even on a RemoteException.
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
            data.writeInterfaceToken("com.g4b.Bridge3appQRInterface");
            data.writeInt(first);
            data.writeInt(second);
            this.mRemote.transact(1, data, reply, 0);
            reply.readException();
            // This is read after readException, since the reply starts with the exception header.
            result = reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public String getInterfaceDescriptor() {
        return "com.g4b.Bridge3appQRInterface";
    }

    public void registerQRCallback(ITaskQRCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.g4b.Bridge3appQRInterface");
            // A null callback is sent as a null binder and arrives at the stub as null.
            IBinder binder = callback != null ? callback.asBinder() : null;
            data.writeStrongBinder(binder);
            this.mRemote.transact(3, data, reply, 0);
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
            data.writeInterfaceToken("com.g4b.Bridge3appQRInterface");
            IBinder binder = callback != null ? callback.asBinder() : null;
            data.writeStrongBinder(binder);
            this.mRemote.transact(4, data, reply, 0);
            reply.readException();
            return;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
