/*
 * Runs two signing jobs under Robolectric. DataSignUtility.signData signs through a bound service
 * that a StandInCompanionApp answers. ToSignUtility.applySignCert pre-applies a certificate
 * against the servers NetRig starts. Each test passes a handler made by NetRig.Calls and blocks on
 * await for the recorded callback. One companion, created on the first setUp and kept in a static
 * field, serves every test's binding, and StandInG4b is released once after all tests.
 */
package com.g4b.g4bidssdk.net;

import static com.g4b.g4bidssdk.net.NetRig.ID;
import static com.g4b.g4bidssdk.net.NetRig.NAME;
import static com.g4b.g4bidssdk.net.NetRig.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;

import com.g4b.g4bidssdk.cau.handle.*;
import com.g4b.g4bidssdk.handle.DataSignHandler;
import com.g4b.g4bidssdk.handle.DataSignResultHandler;
import com.g4b.g4bidssdk.net.NetRig.Calls;
import com.g4b.g4bidssdk.utility.DataSignUtility;
import com.g4b.g4bidssdk.utility.ToSignUtility;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import standin.StandInCompanionApp;
import standin.StandInG4b;

/** Signing through the companion app's service (stand-in binder) and the CAU certificate pre-application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SigningJobsTest {
    /**
     * Static so that it outlives Robolectric's per-test application. It is built with the name, ID
     * and phone number the tests sign with.
     */
    private static StandInCompanionApp companion;

    @Before
    public void setUp() throws Exception {
        NetRig.start();
        // Created once per class run; later tests reuse it.
        if (companion == null) {
            companion = new StandInCompanionApp(NAME, ID, "13800001111");
        }
        // The SDK keeps its service binding in static fields: one companion for the whole run.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.g4b.shiminrenzheng", "com.g4b.shiminrenzheng.server.DataSignService"), companion);
    }

    @AfterClass
    public static void tearDown() {
        StandInG4b.release();
    }

    /**
     * A recorded call holds the callback method name at index 0 and its arguments after it.
     * Argument 1 here is a HashMap whose certInfo entry is a JSON string.
     */
    private static String certInfo(Object[] call) {
        return (String) ((HashMap<?, ?>) call[1]).get("certInfo");
    }

    @Test
    public void signDataAnswersThroughTheCompanionApp() throws Exception {
        byte[] data = "contract".getBytes(StandardCharsets.UTF_8);
        Calls ok = new Calls(), bad = new Calls();
        DataSignUtility.signData(app, NAME, ID, "sig", "1", data, "RSA", "SHA256", ok.handle(DataSignHandler.class));
        Object[] success = ok.await();
        assertEquals("onSuccess", success[0]);
        // The signature returned through onSuccess must verify over the same bytes with the
        // companion's key.
        assertTrue(companion.verify(data, (String) success[1]));
        // Any signer name other than the holder the companion was built with fails with the
        // holder-mismatch message.
        DataSignUtility.signData(app, "王五", ID, "sig", "1", data, "RSA", "SHA256", bad.handle(DataSignHandler.class));
        assertEquals("签名人与证书持有人不符", bad.await()[1]);
    }

    @Test
    public void toSignUtilityPreAppliesACertificate() throws Exception {
        Calls ok = new Calls(), bad = new Calls();
        new ToSignUtility().applySignCert(app, "13800001111", NAME, ID, "sig", "1", "RSA", "SHA256",
                ok.handle(GetSignCertInfoVerifyUtilHandle.class));
        JSONObject cert = new JSONObject(certInfo(ok.await()));
        assertEquals(NAME, cert.getString("certOwner"));
        // This ID number is valid but has no certificate, so the handler gets the no-certificate
        // message.
        new ToSignUtility().applySignCert(app, "13800001111", NAME, "440524188001010014", "sig", "1", "RSA", "SHA256",
                bad.handle(GetSignCertInfoVerifyUtilHandle.class));
        assertEquals("获取不到证书信息！", bad.await()[1]);
        Calls denied = new Calls();
        // Without READ_PHONE_STATE, the job reports Error with the permission-failure message.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        new ToSignUtility().applySignCert(app, "13800001111", NAME, ID, "sig", "1", "RSA", "SHA256",
                denied.handle(GetSignCertInfoVerifyUtilHandle.class));
        assertEquals("Error", denied.await()[0]);
        assertEquals("获取权限失败", denied.await()[1]);
    }
}
