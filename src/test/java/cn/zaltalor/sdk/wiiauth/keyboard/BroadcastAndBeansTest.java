/*
 * Covers the SDK's result broadcast and the serialized forms of its request and response beans.
 * roundTrip writes a Parcelable into a fresh Parcel and reads it back through its CREATOR, so the
 * assertions see only what survives parceling. The first test registers a receiver, sends a result
 * and checks the delivered Intent and its AuthResultContent. The second test serializes a request
 * bean with Gson and checks the JSON keys, then parses a server reply and round-trips its nested
 * beans.
 */
package cn.zaltalor.sdk.wiiauth.keyboard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;

import cn.zaltalor.sdk.wiiauth.WaApplication;
import cn.zaltalor.sdk.wiiauth.WiiRig;
import cn.zaltalor.sdk.wiiauth.entities.AuthResultContent;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resquest.IDAuthDataBean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = WaApplication.class)
public class BroadcastAndBeansTest {

    /**
     * setDataPosition(0) rewinds the parcel after writing; without it, createFromParcel would
     * start reading past the written data.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void resultBroadcastReachesAReceiverOfThePackageCategory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        // The receiver listens for the SDK's result action, with the app's package name added as a
        // filter category.
        IntentFilter filter = new IntentFilter("cn.zaltalor.sdk.android.WIIAUTH");
        filter.addCategory(app.getPackageName());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);

        // Sends token "tok", a portrait string and code 4101; delivery is asynchronous, so the
        // test polls until exactly one Intent has arrived.
        AuthUtils.sendResultBroadcast("tok", "cG9ydHJhaXQ=", 4101);
        WiiRig.waitFor(() -> received.size() == 1);

        Intent intent = received.get(0);
        // The broadcast is addressed to this app's own package.
        assertEquals(app.getPackageName(), intent.getPackage());
        // The extra is parceled a second time to test AuthResultContent's Parcelable code; the
        // message "身份认证结果不匹配" (identity result does not match) was never passed in, so it must be
        // derived from code 4101.
        AuthResultContent content = roundTrip(intent.getParcelableExtra("authResultContent"), AuthResultContent.CREATOR);
        assertEquals("tok", content.getCertToken());
        assertEquals(4101, content.getRetCode());
        assertEquals("cG9ydHJhaXQ=", content.getPortrait());
        assertEquals("身份认证结果不匹配", content.getRetMessage());
    }

    @Test
    public void beansMatchTheServersJson() {
        // Builds the nested request: authData holds idInfo, mode and authCode, authorizInfo holds
        // the certificate token, and clientType sits at the top level.
        IDAuthDataBean bean = new IDAuthDataBean();
        IDAuthDataBean.AuthDataBean data = new IDAuthDataBean.AuthDataBean();
        IDAuthDataBean.AuthDataBean.IdInfoBean info = new IDAuthDataBean.AuthDataBean.IdInfoBean();
        IDAuthDataBean.AuthorizInfoBean authoriz = new IDAuthDataBean.AuthorizInfoBean();
        info.setIdNum("110105194912310021");
        data.setIdInfo(info);
        data.setMode(22);
        data.setAuthCode("code");
        authoriz.setCertToken("tok");
        bean.setAuthData(data);
        bean.setAuthorizInfo(authoriz);
        bean.setClientType("sdk");
        // The Gson output is parsed into a tree, so fields are checked by key name whatever their
        // order.
        JsonObject json = JsonParser.parseString(new Gson().toJson(bean)).getAsJsonObject();
        assertEquals("sdk", json.get("clientType").getAsString());
        assertEquals("tok", json.getAsJsonObject("authorizInfo").get("certToken").getAsString());
        JsonObject authData = json.getAsJsonObject("authData");
        assertEquals(22, authData.get("mode").getAsInt());
        assertEquals("code", authData.get("authCode").getAsString());
        assertEquals("110105194912310021", authData.getAsJsonObject("idInfo").get("idNum").getAsString());

        // The reply gives businId as a JSON number, and it must come back as the int 7.
        IDAuthApplResp resp = new Gson().fromJson("{\"retCode\":0,\"authData\":{\"mode\":79,\"cpdlNonce\":\"c\","
                + "\"authNonce\":\"a\",\"sigNonce\":\"s\"},\"authorizInfo\":{\"certToken\":\"t\",\"businId\":7},"
                + "\"idInfo\":{\"fullName\":\"n\",\"idNum\":\"i\",\"idStartDate\":\"b\",\"idEndDate\":\"e\"}}", IDAuthApplResp.class);
        assertEquals(7, resp.getAuthorizInfo().getBusinId());
        // After parceling, AuthDataBean keeps its mode and all three nonces in order; List.of
        // compares all four at once, with 79 boxed.
        IDAuthApplResp.AuthDataBean nonces = roundTrip(resp.getAuthData(), IDAuthApplResp.AuthDataBean.CREATOR);
        assertEquals(List.of(79, "c", "a", "s"), List.of(nonces.getMode(), nonces.getCpdlNonce(),
                nonces.getAuthNonce(), nonces.getSigNonce()));
        // IdInfoBean must keep its name, number, start date and end date through parceling.
        IDAuthApplResp.IdInfoBean id = roundTrip(resp.getIdInfo(), IDAuthApplResp.IdInfoBean.CREATOR);
        assertEquals(List.of("n", "i", "b", "e"), List.of(id.getFullName(), id.getIdNum(),
                id.getIdStartDate(), id.getIdEndDate()));
    }
}
