/*
 * Exercises each OpenamAPI job against the StandInCau server and checks what it leaves in
 * OpenamStorage and in the static login-state getters. Most tests sign in through NetRig.signIn,
 * send requests that use the stored access or refresh token, then overwrite the stored token to
 * make the same request fail. Accounts are placed straight into cau.users. One-time values such as
 * SMS codes and web-login ids come from the server's own maps or methods. Each callback is
 * recorded by NetRig.Calls and read after await confirms it arrived on the main thread.
 */
package com.g4b.g4bidssdk.net;

import static com.g4b.g4bidssdk.net.NetRig.ID;
import static com.g4b.g4bidssdk.net.NetRig.NAME;
import static com.g4b.g4bidssdk.net.NetRig.PASSWORD;
import static com.g4b.g4bidssdk.net.NetRig.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.net.NetRig.Calls;
import com.g4b.g4bidssdk.openam.OpenamAPI;
import com.g4b.g4bidssdk.openam.OpenamConfig;
import com.g4b.g4bidssdk.openam.OpenamStorage;
import com.g4b.g4bidssdk.openam.handle.*;
import com.g4b.g4bidssdk.openam.model.*;
import com.g4b.g4bidssdk.utils.MD5Util;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.StandInCau;
import standin.StandInG4b;

/** Each OpenamAPI job against the OpenAM stand-in, and the login-state getters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OpenamJobsTest {
    /**
     * Server returned by NetRig.start, used to seed users and codes and to read back web-login
     * results.
     */
    private StandInCau cau;
    private OpenamAPI api;

    @Before
    public void setUp() {
        cau = NetRig.start();
        api = OpenamAPI.getInstance();
    }

    @AfterClass
    public static void tearDown() {
        StandInG4b.release();
    }

    /**
     * Builds a password login: the password is md5(md5(password) + time), and the same time goes
     * in as the timestamp so the server can repeat the hash.
     */
    private AccessTokenRequestParam login(String mobile, String password) {
        long time = System.currentTimeMillis();
        AccessTokenRequestParam param = new AccessTokenRequestParam();
        param.setRealm("/tyrz/mobile");
        param.setUsername(mobile);
        param.setPassword(MD5Util.string2MD5(MD5Util.string2MD5(password) + time));
        param.setTimestamp(String.valueOf(time));
        param.setScope("sn");
        param.setAuthCompExpr("ac_unifyac");
        return param;
    }

    @Test
    public void accessTokenStoresTheTokensAndRefusesAWrongPassword() {
        StandInCau.User user = new StandInCau.User();
        user.mobile = NetRig.newMobile();
        user.password = PASSWORD;
        cau.users.put(user.mobile, user);
        // No token has been stored at this point in the test, so logined must be false.
        assertFalse("fresh install", OpenamAPI.logined());
        Calls bad = new Calls(), ok = new Calls(), sms = new Calls();
        api.accessToken(app, login(user.mobile, "wrong"), bad.handle(AccessTokenRespHandle.class));
        // A wrong password is refused with errorCode E1002 rather than a message.
        ErrorResp refusal = (ErrorResp) bad.await()[1];
        assertEquals("E1002", refusal.getErrorCode());
        api.accessToken(app, login(user.mobile, PASSWORD), ok.handle(AccessTokenRespHandle.class));
        AccessTokenResp resp = (AccessTokenResp) ok.await()[1];
        // A successful login saves both tokens; logined and authed then read true from that stored
        // state.
        assertEquals(resp.getAccessToken(), OpenamStorage.readAccssToken());
        assertEquals(resp.getRefreshToken(), OpenamStorage.readRefreshToken());
        assertTrue(OpenamAPI.logined());
        assertTrue(OpenamAPI.authed());

        // The hashed empty password built by login is discarded: with ac_dynamicpassword, the
        // plain SMS code from smsOutbox is sent as the password.
        AccessTokenRequestParam bySms = login(user.mobile, "");
        bySms.setAuthCompExpr("ac_dynamicpassword");
        cau.smsOutbox.put(user.mobile, "778899");
        bySms.setPassword("778899");
        api.accessToken(app, bySms, sms.handle(AccessTokenRespHandle.class));
        assertEquals("onSucc", sms.await()[0]);
    }

    @Test
    public void getInfoStoresTheProfile() {
        StandInCau.User user = NetRig.signIn();
        // These getters read the profile stored by the getInfo call inside signIn.
        assertEquals(NAME, OpenamAPI.realName());
        assertEquals(ID, OpenamAPI.idcNum());
        assertEquals(user.uuid, OpenamAPI.unifyUuid());
        assertEquals(user.mobile, OpenamAPI.mobileNum());
        assertEquals(user.mobile, OpenamStorage.readUniUserAcc());
        // Scans every Android log line written so far and fails if any contains the ID number, the
        // name or the mobile.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            String msg = String.valueOf(item.msg);
            assertFalse(item.tag + ": " + msg, msg.contains(ID) || msg.contains(NAME) || msg.contains(user.mobile));
        }
        // realManVerified starts unset on the signed-in user, so faceVerify stays false until the
        // server record changes and getInfo runs again.
        assertFalse(OpenamAPI.faceVerify());
        user.realManVerified = "1";
        Calls again = new Calls(), bad = new Calls();
        api.getInfo(app, new GetInfoRequestParam(), again.handle(GetInfoRespHandle.class));
        assertEquals("onSucc", again.await()[0]);
        assertTrue(OpenamAPI.faceVerify());
        assertTrue(OpenamAPI.idcVerify());
        // A token the server never issued makes getInfo fail with invalid_token.
        OpenamStorage.saveAccessToken("expired");
        api.getInfo(app, new GetInfoRequestParam(), bad.handle(GetInfoRespHandle.class));
        assertEquals("invalid_token", ((ErrorResp) bad.await()[1]).getError());
    }

    @Test
    public void refreshTokenUsesTheStoredRefreshToken() {
        NetRig.signIn();
        String before = OpenamStorage.readRefreshToken();
        Calls ok = new Calls(), bad = new Calls();
        api.refreshToken(app, new RefreshTokenRequestParam(), ok.handle(RefreshTokenRespHandle.class));
        RefreshTokenResp resp = (RefreshTokenResp) ok.await()[1];
        // The refresh replaces the refresh token and stores the new access token.
        assertNotEquals(before, resp.getRefreshToken());
        assertEquals(resp.getAccessToken(), OpenamStorage.readAccssToken());
        // Putting back the earlier refresh token must fail, which shows the old one is no longer
        // accepted once a new one is issued.
        OpenamStorage.saveRefreshToken(before);
        api.refreshToken(app, new RefreshTokenRequestParam(), bad.handle(RefreshTokenRespHandle.class));
        assertEquals("刷新令牌无效", ((ErrorResp) bad.await()[1]).getDescription());

        // an OpenamAPI built for another client refreshes as that client
        OpenamAPI other = new OpenamAPI(new OpenamConfig() {
            public String getClientId() { return "654321"; }
            public String getClientSecret() { return "321321"; }
            public String getGateway() { return G4BIDSConfig.getOpenamBaseApi(); }
        });
        OpenamStorage.saveRefreshToken(resp.getRefreshToken());
        Calls otherClient = new Calls();
        other.refreshToken(app, new RefreshTokenRequestParam(), otherClient.handle(RefreshTokenRespHandle.class));
        assertEquals("invalid_client", ((ErrorResp) otherClient.await()[1]).getError());
        // The refused refresh leaves the stored refresh token unchanged.
        assertEquals(resp.getRefreshToken(), OpenamStorage.readRefreshToken());
    }

    @Test
    public void webLoginsAreConfirmedOnce() {
        NetRig.signIn();
        // Each web-login id is confirmed through a different job, and cau.webLogin reports which
        // job confirmed it.
        String first = cau.openWebLogin(), second = cau.openWebLogin(), third = cau.openWebLogin();
        AccessTokenLoginRequestParam byToken = new AccessTokenLoginRequestParam();
        byToken.setAuth_id(first);
        Calls ok = new Calls(), again = new Calls();
        api.accessTokenLogin(app, byToken, ok.handle(AccessTokenLoginRespHandle.class));
        assertEquals("1", ((AccessTokenLoginResp) ok.await()[1]).getStatus());
        assertEquals("accesstoken", cau.webLogin(first));
        // Reusing a confirmed id is answered in the response body with an errMsg, not through an
        // ErrorResp.
        api.accessTokenLogin(app, byToken, again.handle(AccessTokenLoginRespHandle.class));
        assertEquals("二维码已失效", ((AccessTokenLoginResp) again.await()[1]).getErrMsg());

        QRCodeFaceLoginRequestParam face = new QRCodeFaceLoginRequestParam();
        face.setAuth_id(second);
        // is_verified is sent as the text false or true; false gives status 0 and leaves the id
        // open for the true attempt.
        face.setIs_verified("false");
        Calls faceBad = new Calls(), faceOk = new Calls();
        api.QRCodeLogin(app, face, faceBad.handle(QRCodeFaceLoginRespHandle.class));
        assertEquals("0", ((QRCodeFaceLoginResp) faceBad.await()[1]).getStatus());
        face.setIs_verified("true");
        api.QRCodeLogin(app, face, faceOk.handle(QRCodeFaceLoginRespHandle.class));
        assertEquals("1", ((QRCodeFaceLoginResp) faceOk.await()[1]).getStatus());

        QRCodeWithTicketRequestParam ticket = new QRCodeWithTicketRequestParam();
        ticket.setAuth_id(third);
        ticket.setIs_verified("true");
        Calls ticketOk = new Calls(), ticketBad = new Calls();
        api.acQRCodeWithTicket(app, ticket, ticketOk.handle(QRCodeWithTicketRespHandle.class));
        assertEquals("1", ((QRCodeWithTicketResp) ticketOk.await()[1]).getStatus());
        assertEquals("unify", cau.webLogin(third));
        // The ticket job authenticates with the stored access token, so an unknown token gives
        // invalid_token.
        OpenamStorage.saveAccessToken("expired");
        api.acQRCodeWithTicket(app, ticket, ticketBad.handle(QRCodeWithTicketRespHandle.class));
        assertEquals("invalid_token", ((ErrorResp) ticketBad.await()[1]).getError());
    }

    @Test
    public void idCardInformationLoginMatchesNameAndIdNumber() {
        StandInCau.User user = new StandInCau.User();
        user.mobile = NetRig.newMobile();
        user.password = PASSWORD;
        user.name = "赵六";
        user.idNum = "440524188001010014";
        cau.users.put(user.mobile, user);
        IdCardInformationLoginRequestParam param = new IdCardInformationLoginRequestParam();
        param.setRealm("/tyrz/mobile");
        param.setGrant_type("password");
        // This job carries the client id and secret in the request itself.
        param.setClient_id(StandInCau.CLIENT_ID);
        param.setClient_secret(StandInCau.CLIENT_SECRET);
        // The ID number is the username; the server matches it, together with realName, against
        // the stored user.
        param.setUsername(user.idNum);
        param.setRealName("赵六");
        param.setMobile(user.mobile);
        Calls ok = new Calls(), bad = new Calls();
        api.idCardInformationLogin(app, param, ok.handle(IdCardInformationLoginHandle.class));
        assertEquals("sn", ((IdCardInformationLoginResp) ok.await()[1]).getScope());
        // A different name for the same ID number is refused with errorCode E1001.
        param.setRealName("钱七");
        api.idCardInformationLogin(app, param, bad.handle(IdCardInformationLoginHandle.class));
        assertEquals("E1001", ((ErrorResp) bad.await()[1]).getErrorCode());
    }
}
