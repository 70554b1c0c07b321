/*
 * Prepares the SDK for network tests and holds the helpers every test class shares. start
 * initialises the SDK, points every configured base address at one StandInServer, reads back the
 * address the SDK actually uses, and seeds the terminal and person records. It must run before
 * signIn, which depends on the static app and cau it sets. signIn registers a user directly on the
 * server and logs in through OpenamAPI, leaving tokens and the profile in OpenamStorage. Calls
 * turns any callback interface into a recorder, and await runs the main looper until a recorded
 * answer appears.
 */
package com.g4b.g4bidssdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.cau.CauAPI;
import com.g4b.g4bidssdk.cau.baseurl.ServerNetAPI;
import com.g4b.g4bidssdk.openam.OpenamAPI;
import com.g4b.g4bidssdk.openam.handle.AccessTokenRespHandle;
import com.g4b.g4bidssdk.openam.handle.GetInfoRespHandle;
import com.g4b.g4bidssdk.openam.model.AccessTokenRequestParam;
import com.g4b.g4bidssdk.openam.model.GetInfoRequestParam;
import com.g4b.g4bidssdk.utility.InitUtility;
import com.g4b.g4bidssdk.utils.MD5Util;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInCau;
import standin.StandInG4b;
import standin.StandInServer;

/**
 * Starts the SDK as a host app does and points every address it has at the one stand-in server
 * (StandInG4b). The SDK fixes its addresses at first use, so a run keeps one server: when another
 * test fixed them first, the server is started again on that port.
 */
public final class NetRig {
    /**
     * Terminal credentials and a person record seeded by start; tests reuse them so that requests
     * match the server's tables.
     */
    public static final String TERMINAL_ID = "T-0001";
    public static final String TERMINAL_KEY = "K-0001";
    public static final String NAME = "李四";
    public static final String ID = "11010519491231002X";
    public static final String PASSWORD = "pw-1234";
    private static final Random RANDOM = new Random();

    public static Application app;
    public static StandInCau cau;

    public static StandInCau start() {
        // RuntimeEnvironment returns the current test's Robolectric application, so app is
        // replaced on each start.
        app = RuntimeEnvironment.getApplication();
        G4BIDSCore.init(app);
        new InitUtility(TERMINAL_ID, TERMINAL_KEY);
        // Grants phone-state permission on the shadow application before any request runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        try {
            // A server left installed by an earlier test or class is reused rather than started a
            // second time.
            StandInServer server = StandInG4b.server();
            if (server == null) {
                server = StandInG4b.install(new StandInServer()).start();
            }
            point(server.baseUrl());
            // Touching both singletons makes them read the addresses; ServerNetAPI.BASE_URL then
            // shows the address actually in effect.
            CauAPI.getInstant();
            OpenamAPI.getInstance();
            String fixed = ServerNetAPI.BASE_URL;
            if (!fixed.equals(server.baseUrl())) {
                URI uri = URI.create(fixed);
                assertEquals("SDK addresses fixed elsewhere: " + fixed, "127.0.0.1", uri.getHost());
                StandInG4b.release();
                server = StandInG4b.install(new StandInServer(uri.getPort())).start();
                point(server.baseUrl());
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Seeding happens on every start, so each test finds its terminal key and its ID-to-name
        // record.
        cau = StandInG4b.cau();
        cau.terminals.put(TERMINAL_ID, TERMINAL_KEY);
        cau.people.put(ID, NAME);
        return cau;
    }

    /**
     * Every SDK service shares one base address; OpenAM and the two face endpoints get paths under
     * it.
     */
    private static void point(String base) {
        G4BIDSConfig.setCauBaseApi(base);
        G4BIDSConfig.setOpenamBaseApi(base + "/caunion/oauth2");
        G4BIDSConfig.setSignAppBaseApi(base);
        G4BIDSConfig.setOcrBaseApi(base);
        G4BIDSConfig.setFaceIdVerifyApi(base + "/faceid/v2/verify");
        G4BIDSConfig.setFaceIdOcrApi(base + "/faceid/v1/ocridcard");
    }

    public static String newMobile() {
        // Always 11 digits: "13" plus nine zero-padded digits, so if nextInt returns 42 the result
        // is 13000000042.
        return "13" + String.format("%09d", RANDOM.nextInt(1000000000));
    }

    /** A user of the stand-in (as registered earlier), signed in through the SDK with its profile loaded. */
    public static StandInCau.User signIn() {
        StandInCau.User user = new StandInCau.User();
        user.mobile = newMobile();
        user.password = PASSWORD;
        user.name = NAME;
        user.idNum = ID;
        // The user is put straight into the server's table without registering, so the login that
        // follows has an account to match.
        cau.users.put(user.mobile, user);
        long time = System.currentTimeMillis();
        AccessTokenRequestParam param = new AccessTokenRequestParam();
        param.setRealm("/tyrz/mobile");
        param.setUsername(user.mobile);
        // The password is md5(md5(PASSWORD) + time), and the same time is sent as the timestamp so
        // the server can repeat the hash.
        param.setPassword(MD5Util.string2MD5(MD5Util.string2MD5(PASSWORD) + time));
        param.setTimestamp(String.valueOf(time));
        param.setScope("sn");
        param.setAuthCompExpr("ac_unifyac");
        Calls calls = new Calls();
        OpenamAPI.getInstance().accessToken(app, param, calls.handle(AccessTokenRespHandle.class));
        assertEquals("onSucc", calls.await()[0]);
        Calls info = new Calls();
        // getInfo runs only after the token is stored, because it authenticates with that token;
        // this loads the profile that the OpenamAPI getters read.
        OpenamAPI.getInstance().getInfo(app, new GetInfoRequestParam(), info.handle(GetInfoRespHandle.class));
        assertEquals("onSucc", info.await()[0]);
        return user;
    }

    /** Runs the main looper until the condition holds (answers come from worker threads). */
    public static void await(BooleanSupplier condition) {
        // Twenty-second limit, checked only after each idle pass.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Idling runs main-thread tasks posted from the SDK's worker threads, which is where
            // callbacks land; the second check returns without sleeping once one has arrived.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records every call made on a callback: {method, first argument, on the main thread}. */
    public static final class Calls {
        /**
         * A copy-on-write list, because the proxy may record from a worker thread while the test
         * thread reads.
         */
        public final List<Object[]> list = new CopyOnWriteArrayList<>();

        public <T> T handle(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                // Object methods are answered locally (equals by identity, hashCode 0, toString
                // "handle") so they are never recorded as callbacks.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "handle";
                }
                // Only the first argument is kept; a method with no arguments records null.
                list.add(new Object[]{method.getName(), args == null ? null : args[0], Looper.myLooper() == Looper.getMainLooper()});
                return null;
            }));
        }

        /** The first call, after waiting for it; it must come on the main thread. */
        public Object[] await() {
            // Later calls stay in list; only the first is returned.
            NetRig.await(() -> !list.isEmpty());
            Object[] call = list.get(0);
            assertTrue(call[0] + " on the main thread", (Boolean) call[2]);
            return call;
        }
    }

    private NetRig() {
    }
}
