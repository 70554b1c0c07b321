/*
 * Checks how the SDK's entry point routes a request: which screen it opens, or which failure code
 * it broadcasts. devices() sets whether NFC and BLE are available, and each call to rig.enter
 * returns the Intent of the screen it started, or null. The first test walks modes 66, 22, 79 and
 * 31 across different reader setups. It also checks that successful routes broadcast nothing. The
 * second test gathers five failures and checks both their codes and their tokens in order.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import cn.zaltalor.sdk.wiiauth.WaApplication;
import cn.zaltalor.sdk.wiiauth.WiiRig;
import cn.zaltalor.sdk.wiiauth.keyboard.AuthUtils;
import cn.zaltalor.sdk.wiiauth.net.WiiAuthApi;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(application = WaApplication.class)
public class EntryActivityTest {
    private WiiRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new WiiRig();
    }

    @After
    public void tearDown() {
        rig.server.stop();
    }

    /**
     * Routing depends on these flags, so they must be set before rig.enter; the NFC flag goes both
     * to the adapter shadow and to the feature list.
     */
    private void devices(boolean nfc, boolean ble) {
        ShadowNfcAdapter.setNfcHardwareExists(nfc);
        shadowOf(rig.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, nfc);
        shadowOf(rig.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
    }

    /**
     * Reads the class name of the component the entry started; Intent.getComponent is null on an
     * Intent without one, which would throw here.
     */
    private static String screen(Intent started) {
        return started.getComponent().getClassName();
    }

    @Test
    public void eachModeOpensItsScreenWithTheReply() throws Exception {
        devices(true, true);
        Intent started = rig.enter(WiiRig.request(66, "t66"));
        assertEquals(Auth66Activity.class.getName(), screen(started));
        // The started screen's extras carry the server's application reply, which
        // AuthUtils.parseAuthResponse rebuilds; the name, ID end date, mode and the echoed
        // certificate token are checked.
        IDAuthApplResp resp = AuthUtils.parseAuthResponse(started.getExtras());
        assertEquals("张三", resp.getIdInfo().getFullName());
        assertEquals("20400101", resp.getIdInfo().getIdEndDate());
        assertEquals(66, resp.getAuthData().getMode());
        assertEquals("t66", resp.getAuthorizInfo().getCertToken());

        assertEquals(Auth22Activity.class.getName(), screen(rig.enter(WiiRig.request(22, "t22"))));
        assertEquals(Auth79NfcActivity.class.getName(), screen(rig.enter(WiiRig.request(79, "t79"))));
        // With NFC off and BLE on, mode 31 opens the BLE screen, whereas mode 79 with NFC opened
        // the NFC screen.
        devices(false, true);
        assertEquals(Auth79BleActivity.class.getName(), screen(rig.enter(WiiRig.request(31, "t31"))));
        // None of the successful routes above broadcast a result.
        assertTrue(rig.results.isEmpty());

        // With no NFC and no BLE, mode 79 starts nothing and reports 10005.
        devices(false, false);
        assertNull(rig.enter(WiiRig.request(79, "t79b")));
        assertEquals(10005, rig.result().getRetCode());
    }

    @Test
    public void failuresAreBroadcastWithTheirCodes() throws Exception {
        // An empty Intent, mode 65 and mode 64 each start no screen.
        assertNull(rig.enter(new Intent()));
        assertNull(rig.enter(WiiRig.request(65, "t65")));
        assertNull(rig.enter(WiiRig.request(64, "t64")));
        // The token "used" is entered once, which succeeds, and is then posted to /api/idauthdata
        // directly; waiting for rig.auth.lastData ensures the server has recorded it before the
        // same token is entered again.
        rig.enter(WiiRig.request(66, "used"));
        WiiAuthApi.postJson(null, rig.server.baseUrl() + "/api/idauthdata",
                "{\"apiVersion\":\"3.1.0\",\"authorizInfo\":{\"certToken\":\"used\"},\"authData\":{\"mode\":66}}",
                IDAuthApplResp.class, new cn.zaltalor.sdk.wiiauth.net.callback.AuthCallback<IDAuthApplResp>() {
                    @Override
                    public void onSuccess(IDAuthApplResp response, String raw, int code) {
                    }

                    @Override
                    public void onFailure(okhttp3.Call call, Exception e) {
                    }
                });
        WiiRig.waitFor(() -> rig.auth.lastData != null);
        assertNull(rig.enter(WiiRig.request(66, "used")));
        // Points the production base URL at port 1 on localhost, where nothing is expected to
        // listen, so the next entry fails on the network.
        WiiAuthApi.setEnvProd("http://127.0.0.1:1");
        assertNull(rig.enter(WiiRig.request(66, "t-offline")));

        // Results arrive in entry order: the empty Intent (no token, 10006), mode 65 (10006), mode
        // 64 (4102), the reused token (4023) and the offline entry (10004).
        WiiRig.waitFor(() -> rig.results.size() == 5);
        int[] codes = {10006, 10006, 4102, 4023, 10004};
        String[] tokens = {null, "t65", "t64", "used", "t-offline"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], rig.results.get(i).getRetCode());
            assertEquals(tokens[i], rig.results.get(i).getCertToken());
        }
    }
}
