package com.g4b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base class. A subclass implements the methods, and onTransact unpacks each incoming
 * call by its code.
 */
public abstract class Bridge3appInterface$Stub
extends Binder
implements Bridge3appInterface {
    private static final String DESCRIPTOR = "com.g4b.Bridge3appInterface";
    /**
     * These codes are the wire protocol shared with the proxy. Changing one on only one side
     * routes calls to the wrong method.
     */
    static final int TRANSACTION_SignFile = 2;
    static final int TRANSACTION_SignFile2 = 7;
    static final int TRANSACTION_basicsum = 1;
    static final int TRANSACTION_dataSign = 8;
    static final int TRANSACTION_getCertInfo = 6;
    static final int TRANSACTION_getPhone = 5;
    static final int TRANSACTION_registerCallback = 3;
    static final int TRANSACTION_unregisterCallback = 4;

    public Bridge3appInterface$Stub() {
        // Registering the descriptor lets asInterface in the same process return this object
        // directly, with no parcels.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder and the local object when in-process. Otherwise it returns a
     * proxy that marshals every call.
     */
    public static Bridge3appInterface asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof Bridge3appInterface) {
            return (Bridge3appInterface)localInterface;
        }
        return new Bridge3appInterface$Stub$Proxy(binder);
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            // This is the value of IBinder.INTERFACE_TRANSACTION. It answers descriptor queries
            // without a token check.
            case 1598968902: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case 1: {
                data.enforceInterface(DESCRIPTOR);
                // Arguments are evaluated left to right, so the first readInt is the first
                // summand.
                int sum = this.basicsum(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(sum);
                return true;
            }
            case 2: {
                data.enforceInterface(DESCRIPTOR);
                this.SignFile(data.readString());
                reply.writeNoException();
                return true;
            }
            case 3: {
                data.enforceInterface(DESCRIPTOR);
                this.registerCallback(ITaskCallback$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface(DESCRIPTOR);
                this.unregisterCallback(ITaskCallback$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case 5: {
                data.enforceInterface(DESCRIPTOR);
                String phone = this.getPhone();
                reply.writeNoException();
                reply.writeString(phone);
                return true;
            }
            case 6: {
                data.enforceInterface(DESCRIPTOR);
                String certInfo = this.getCertInfo();
                reply.writeNoException();
                reply.writeString(certInfo);
                return true;
            }
            case 7: {
                data.enforceInterface(DESCRIPTOR);
                this.SignFile2(data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            // Code 8 leaves the switch and is handled by the statements below. Unknown codes have
            // already returned through super.onTransact.
            case 8: 
        }
        data.enforceInterface(DESCRIPTOR);
        this.dataSign(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
        reply.writeNoException();
        return true;
    }
}
