package com.g4b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy used when the service is in another process. Every call blocks until the
 * service replies, because transact gets flag 0 rather than one-way.
 */
class Bridge3appInterface$Stub$Proxy
implements Bridge3appInterface {
    private IBinder mRemote;

    Bridge3appInterface$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public void SignFile(String request) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // This token must equal the stub's descriptor, or enforceInterface on the receiving
            // side throws.
            data.writeInterfaceToken("com.g4b.Bridge3appInterface");
            data.writeString(request);
            // Code 2 must match TRANSACTION_SignFile in the stub, or the call reaches a different
            // method.
            this.mRemote.transact(2, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, so remote failures surface
            // here.
            reply.readException();
            return;
        }
        finally {
            // Parcels come from a shared pool, so they are recycled in finally even when transact
            // or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    public void SignFile2(String xml, String xslt, String endpoint, String key, String cert, String secToken, String clientId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.g4b.Bridge3appInterface");
            data.writeString(xml);
            data.writeString(xslt);
            data.writeString(endpoint);
            data.writeString(key);
            data.writeString(cert);
            data.writeString(secToken);
            data.writeString(clientId);
            // Code 7: the write order above must match the read order in the stub's case 7.
            this.mRemote.transact(7, data, reply, 0);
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

    public int basicsum(int first, int second) throws RemoteException {
        int result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.g4b.Bridge3appInterface");
            data.writeInt(first);
            data.writeInt(second);
            this.mRemote.transact(1, data, reply, 0);
            reply.readException();
            // This is read only after readException, because the reply begins with the exception
            // header.
            result = reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public void dataSign(String sign, String callBackUrl, String key, String cert, String clientId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.g4b.Bridge3appInterface");
            data.writeString(sign);
            data.writeString(callBackUrl);
            data.writeString(key);
            data.writeString(cert);
            data.writeString(clientId);
            // Code 8: the five writes must match the order of the stub's dataSign reads.
            this.mRemote.transact(8, data, reply, 0);
            reply.readException();
            return;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    public String getCertInfo() throws RemoteException {
        String certInfo;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.g4b.Bridge3appInterface");
            this.mRemote.transact(6, data, reply, 0);
            reply.readException();
            certInfo = reply.readString();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return certInfo;
    }

    public String getInterfaceDescriptor() {
        return "com.g4b.Bridge3appInterface";
    }

    public String getPhone() throws RemoteException {
        String phone;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.g4b.Bridge3appInterface");
            this.mRemote.transact(5, data, reply, 0);
            reply.readException();
            phone = reply.readString();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return phone;
    }

    public void registerCallback(ITaskCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.g4b.Bridge3appInterface");
            // A null callback is sent as a null binder, and the stub's asInterface turns it back
            // into null.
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

    public void unregisterCallback(ITaskCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.g4b.Bridge3appInterface");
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
