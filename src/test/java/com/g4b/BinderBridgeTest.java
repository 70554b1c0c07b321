/*
 * Drives each binder interface through its Proxy: the Stub is wrapped in a plain Binder that
 * forwards every transaction, so each call is written into a Parcel, read back by the stub's
 * onTransact, and its reply returned the same way. Stub implementations append to the shared calls
 * list, and comparing its toString checks both argument order and call order. That includes a
 * callback fired from inside another transaction.
 */
package com.g4b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Each binder transaction of the companion-app interfaces, sent through Proxy into Stub. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BinderBridgeTest {
    /**
     * Filled by stub implementations in arrival order; tests compare calls.toString(), so order is
     * part of each check. JUnit builds a fresh instance per test, so the list starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    /** A binder of another process: no local interface, so asInterface hands back the Proxy. */
    private static IBinder remote(final Binder stub) {
        // A separate Binder with no attached interface, so queryLocalInterface finds nothing and
        // asInterface returns a Proxy. Forwarding through transact makes the stub's onTransact
        // read the very parcel the proxy wrote.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    private ITaskCallback callback(final String name) {
        // Each entry carries the callback's name, so the list shows which callback answered.
        return new ITaskCallback.Stub() {
            @Override
            public void actionPerformed(String result) {
                calls.add(name + ":" + result);
            }
        };
    }

    @Test
    public void signServiceTransactionsReachStubInOrder() throws Exception {
        // a*10+b makes a swapped pair visible: (1, 2) gives 12, while (2, 1) would give 21.
        Bridge3appInterface.Stub stub = new Bridge3appInterface.Stub() {
            ITaskCallback registered;
            public int basicsum(int a, int b) { return a * 10 + b; }
            public void SignFile2(String a, String b, String c, String d, String e, String f, String g) throws RemoteException {
                calls.add("SignFile2:" + a + b + c + d + e + f + g);
                // Answers through the callback registered earlier, during this same transaction,
                // so its entry lands right after SignFile2's. It relies on registerCallback having
                // been sent before SignFile2.
                registered.actionPerformed("{\"code\":\"1\"}");
            }
            public void SignFile(String r) { calls.add("SignFile:" + r); }
            public void dataSign(String a, String b, String c, String d, String e) { calls.add("dataSign:" + a + b + c + d + e); }
            public String getPhone() { return "13900000000"; }
            public String getCertInfo() { return "{\"certSN\":\"01\"}"; }
            public void registerCallback(ITaskCallback c) { registered = c; }
            // Records whether a null callback is still null after crossing the parcel.
            public void unregisterCallback(ITaskCallback c) { calls.add("unregister:" + (c == null)); }
        };
        // On the stub itself asInterface finds the local interface and returns the same object,
        // with no proxy.
        assertSame(stub, Bridge3appInterface.Stub.asInterface(stub));
        Bridge3appInterface proxy = Bridge3appInterface.Stub.asInterface(remote(stub));
        assertNotSame(stub, proxy);

        assertEquals(12, proxy.basicsum(1, 2));
        proxy.SignFile("req");
        proxy.registerCallback(callback("cb"));
        proxy.SignFile2("1", "2", "3", "4", "5", "6", "7");
        proxy.dataSign("a", "b", "c", "d", "e");
        // Sends null so the proxy writes a null binder and the stub reads null back, giving
        // "unregister:true".
        proxy.unregisterCallback(null);
        assertEquals("13900000000", proxy.getPhone());
        assertEquals("{\"certSN\":\"01\"}", proxy.getCertInfo());
        assertEquals("[SignFile:req, SignFile2:1234567, cb:{\"code\":\"1\"}, dataSign:abcde, unregister:true]", calls.toString());

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Binder answers INTERFACE_TRANSACTION with the interface descriptor; the reply is rewound
        // before it is read.
        stub.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0);
        reply.setDataPosition(0);
        assertEquals("com.g4b.Bridge3appInterface", reply.readString());
    }

    @Test
    public void qrServiceAndCallbacksTransactThroughProxy() throws Exception {
        Bridge3appQRInterface.Stub stub = new Bridge3appQRInterface.Stub() {
            ITaskQRCallback registered;
            // a - b makes the order visible: (1, 2) gives -1.
            public int basicsum(int a, int b) { return a - b; }
            public void SignData(String r) throws RemoteException { registered.actionQRPerformed("signed " + r); }
            public void registerQRCallback(ITaskQRCallback c) { registered = c; }
            public void unregisterQRCallback(ITaskQRCallback c) { registered = null; calls.add("unregistered"); }
        };
        Bridge3appQRInterface proxy = Bridge3appQRInterface.Stub.asInterface(remote(stub));
        assertEquals(-1, proxy.basicsum(1, 2));
        ITaskQRCallback.Stub qrCallback = new ITaskQRCallback.Stub() {
            public void actionQRPerformed(String r) { calls.add(r); }
        };
        // The callback also goes over a forwarding wrapper, so the stub's call back crosses a
        // parcel too.
        proxy.registerQRCallback(ITaskQRCallback.Stub.asInterface(remote(qrCallback)));
        proxy.SignData("auth-1");
        // Passes the local stub, not the proxy that was registered; this implementation ignores
        // the argument and only clears its field.
        proxy.unregisterQRCallback(qrCallback);

        ITaskDataSignCallback.Stub dataSignCallback = new ITaskDataSignCallback.Stub() {
            public void actionDataSignPerformed(String r) { calls.add("dataSign " + r); }
        };
        ITaskDataSignCallback.Stub.asInterface(remote(dataSignCallback)).actionDataSignPerformed("ok");
        // callback() returns a Stub, whose asBinder is the Binder itself, so the cast holds.
        ITaskCallback.Stub.asInterface(remote((Binder) callback("task").asBinder())).actionPerformed("done");
        assertEquals("[signed auth-1, unregistered, dataSign ok, task:done]", calls.toString());
        // A null binder maps to a null interface.
        assertNull(Bridge3appQRInterface.Stub.asInterface(null));
    }
}
