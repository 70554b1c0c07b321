/*
 * Drives each CauAPI job through the real SDK against the StandInCau server that NetRig starts,
 * checking one accepted and one refused request per job. Every callback is a NetRig.Calls proxy. A
 * test fires a job, waits in await until the first callback arrives on the main thread, and reads
 * the method name at index 0 and the first argument at index 1. Jobs that need a signed-in user
 * call NetRig.signIn first, which stores an access token in OpenamStorage for the token-based
 * variants to send. Tests seed the server's maps (smsOutbox, users) directly so that codes and
 * accounts match what each request carries.
 */
package com.g4b.g4bidssdk.net;

import static com.g4b.g4bidssdk.net.NetRig.ID;
import static com.g4b.g4bidssdk.net.NetRig.NAME;
import static com.g4b.g4bidssdk.net.NetRig.PASSWORD;
import static com.g4b.g4bidssdk.net.NetRig.TERMINAL_ID;
import static com.g4b.g4bidssdk.net.NetRig.TERMINAL_KEY;
import static com.g4b.g4bidssdk.net.NetRig.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.cau.CauAPI;
import com.g4b.g4bidssdk.cau.baseurl.ServerNetAPI;
import com.g4b.g4bidssdk.cau.handle.*;
import com.g4b.g4bidssdk.cau.model.*;
import com.g4b.g4bidssdk.net.NetRig.Calls;
import com.g4b.g4bidssdk.openam.OpenamStorage;
import com.g4b.g4bidssdk.utility.ToSignUtility;
import com.g4b.g4bidssdk.utils.Base64;
import com.g4b.g4bidssdk.utils.MD5Util;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import standin.StandInCau;
import standin.StandInG4b;

/** Each CauAPI job and the real-name checks, against the CAU stand-in: a success and a refusal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CauJobsTest {
    /**
     * Server state returned by NetRig.start; tests seed and read its maps to set up and check each
     * job.
     */
    private StandInCau cau;
    private CauAPI api;

    /**
     * Runs before every test, so the SDK is initialised and the terminal and person records are
     * seeded again each time; start reuses a running server when one is installed.
     */
    @Before
    public void setUp() {
        cau = NetRig.start();
        api = CauAPI.getInstant();
    }

    /**
     * Releases the shared server once the class is done, so the next class's start has to install
     * one again.
     */
    @AfterClass
    public static void tearDown() {
        StandInG4b.release();
    }

    private static Object[] call(Calls calls) {
        return calls.await();
    }

    /**
     * Precondition: the awaited callback's first argument is an ErrorResp, so use this only where
     * a refusal is expected; a success would fail with a ClassCastException.
     */
    private static String msg(Calls calls) {
        return ((ErrorResp) calls.await()[1]).getMsg();
    }

    @Test
    public void sendMsmSendsACodeAndRefusesABadNumber() {
        String mobile = NetRig.newMobile();
        Calls ok = new Calls(), bad = new Calls();
        SendMsmRequestParam param = new SendMsmRequestParam();
        param.setMobileNo(mobile);
        api.sendMsm(app, param, ok.handle(SendMsmRespHandle.class));
        // SendMsmRespHandle reports success as onSucc, while most other handles here use
        // onSuccess, so the expected name depends on the handle type.
        assertEquals("onSucc", call(ok)[0]);
        assertNotNull(cau.smsOutbox.get(mobile));
        // A three-digit number cannot be a valid mobile, so the same param object is reused to get
        // the refusal.
        param.setMobileNo("123");
        api.sendMsm(app, param, bad.handle(SendMsmRespHandle.class));
        Object[] refusal = call(bad);
        assertEquals("onError", refusal[0]);
        assertEquals("手机号码格式有误", ((ErrorResp) refusal[1]).getMsg());
        // Also checks that these two ServerNetAPI constants name the same address.
        assertEquals(ServerNetAPI.GETINFO, ServerNetAPI.TOKEN_GET_USERINFO_URL);
    }

    @Test
    public void registerUnifyUserNeedsTheSmsCode() {
        String mobile = NetRig.newMobile();
        RegisterRequestParam param = new RegisterRequestParam();
        param.setMobile(mobile);
        param.setPassword(PASSWORD);
        param.setMcardName(NAME);
        param.setMcardNum(ID);
        // The server holds 111111 for this mobile while the request carries 222222, so
        // registration must be refused on the code.
        cau.smsOutbox.put(mobile, "111111");
        param.setMobilecode("222222");
        Calls bad = new Calls(), ok = new Calls();
        api.registerUnifyUser(app, param, bad.handle(RegsterRespHandle.class));
        assertEquals("短信验证码错误", msg(bad));
        // The code is put again before the second attempt so that it is present whether or not the
        // refused attempt removed it.
        cau.smsOutbox.put(mobile, "111111");
        param.setMobilecode("111111");
        api.registerUnifyUser(app, param, ok.handle(RegsterRespHandle.class));
        assertEquals("onSuccess", call(ok)[0]);
        // The user record created by registration is looked up by mobile to confirm the name from
        // the request was kept.
        assertEquals(NAME, cau.users.get(mobile).name);
    }

    @Test
    public void changePasswordResetsAKnownUser() {
        StandInCau.User user = NetRig.signIn();
        ChangePasswordRequestParam param = new ChangePasswordRequestParam();
        param.setMobile(user.mobile);
        param.setNewPassword("new-pw");
        param.setMobileVerCode("333333");
        // The outbox must hold the same code the request carries before the call is made.
        cau.smsOutbox.put(user.mobile, "333333");
        Calls ok = new Calls(), bad = new Calls();
        api.changePassword(app, param, ok.handle(ChangePasswordRespHandle.class));
        assertEquals("onSuccess", call(ok)[0]);
        // The server changes the password on the same User object that signIn registered, so the
        // test reads it back from that reference.
        assertEquals("new-pw", user.password);
        // A fresh random mobile belongs to no registered user, which produces the refusal.
        param.setMobile(NetRig.newMobile());
        api.changePassword(app, param, bad.handle(ChangePasswordRespHandle.class));
        assertEquals("用户不存在", msg(bad));
    }

    @Test
    public void changeMobileChecksTheSaltedPassword() {
        StandInCau.User user = NetRig.signIn();
        String oldMobile = user.mobile, newMobile = NetRig.newMobile();
        // The same timestamp goes into the param and into the password hash, so the server can
        // recompute md5(md5(password) + timestamp) and compare.
        String time = String.valueOf(System.currentTimeMillis());
        ChangeMobileRequestParam param = new ChangeMobileRequestParam();
        param.setMobile(oldMobile);
        param.setNewMobile(newMobile);
        param.setTimestamp(time);
        param.setMobileVerCode("444444");
        param.setNewMobileVerCode("555555");
        // This is the salted hash of a wrong password. No SMS codes are in the outbox yet, and the
        // expected message is still the password refusal.
        param.setPassword(MD5Util.string2MD5(MD5Util.string2MD5("wrong") + time));
        Calls bad = new Calls(), ok = new Calls();
        api.changeMobile(app, param, bad.handle(ChangeMobileRespHandle.class));
        assertEquals("密码错误", msg(bad));
        // Both the old and the new number need a matching code for the change to be accepted.
        cau.smsOutbox.put(oldMobile, "444444");
        cau.smsOutbox.put(newMobile, "555555");
        param.setPassword(MD5Util.string2MD5(MD5Util.string2MD5(PASSWORD) + time));
        api.changeMobile(app, param, ok.handle(ChangeMobileRespHandle.class));
        assertEquals("onSuccess", call(ok)[0]);
        // After the change, the same User object is reachable under the new mobile.
        assertEquals(user, cau.users.get(newMobile));
    }

    @Test
    public void saveKvStoresSignedValues() {
        SaveKvParam param = new SaveKvParam();
        param.setValue("v1");
        Calls bad = new Calls(), ok = new Calls();
        // The first request has no signature set and must be refused for that reason.
        api.saveKv(app, param, bad.handle(SaveKvHandle.class));
        assertEquals("缺少签名数据", msg(bad));
        param.setSignature("sig");
        api.saveKv(app, param, ok.handle(SaveKvHandle.class));
        // The key returned in SaveKvResp is the one the server stored the value under.
        assertEquals("v1", cau.keyValues.get(((SaveKvResp) call(ok)[1]).getKey()));
    }

    @Test
    public void ocrAuthIdentityByTerminalAndByToken() {
        OcrtAuthIdentityReuqestParam param = new OcrtAuthIdentityReuqestParam();
        // The first form identifies the caller by terminal id and key, which start registered in
        // cau.terminals, and checks the name against the ID number seeded in cau.people.
        param.setTerminalId(TERMINAL_ID);
        param.setTerminalKey(TERMINAL_KEY);
        param.setSource("1");
        param.setFullName(NAME);
        param.setIdentityNum(ID);
        Calls ok = new Calls(), bad = new Calls();
        api.ocrReuqestAuthIdentity(app, param, ok.handle(OcrAuthIdentityRespHandle.class));
        assertEquals("onSuccess", call(ok)[0]);
        // A different name for the same ID number makes the pair inconsistent; the refusal carries
        // resultCode 1 as well as a message.
        param.setFullName("王五");
        api.ocrReuqestAuthIdentity(app, param, bad.handle(OcrAuthIdentityRespHandle.class));
        ErrorResp refusal = (ErrorResp) call(bad)[1];
        assertEquals("1", refusal.getResultCode());
        assertEquals("姓名与身份证号不一致", refusal.getMsg());

        // The token form carries no terminal fields. It relies on the access token signIn stored,
        // and on success it marks the signed-in user's realNameVerified as 1.
        StandInCau.User user = NetRig.signIn();
        OcrtAuthIdentityTokenReuqestParam byToken = new OcrtAuthIdentityTokenReuqestParam();
        byToken.setSource("1");
        byToken.setFullName(NAME);
        byToken.setIdentityNum(ID);
        Calls tokenOk = new Calls(), tokenBad = new Calls();
        api.ocrReuqestTokenAuthIdentity(app, byToken, tokenOk.handle(OcrAuthIdentityRespHandle.class));
        assertEquals("onSuccess", call(tokenOk)[0]);
        assertEquals("1", user.realNameVerified);
        // Overwriting the stored token with one the server never issued makes the same request
        // fail authentication.
        OpenamStorage.saveAccessToken("expired");
        api.ocrReuqestTokenAuthIdentity(app, byToken, tokenBad.handle(OcrAuthIdentityRespHandle.class));
        assertEquals("终端或令牌认证失败", msg(tokenBad));
    }

    @Test
    public void faceIdentityAndBodyInItsThreeForms() {
        // Any Base64 payload works as the portrait here; the server refuses an empty string.
        String portrait = Base64.encode("portrait".getBytes(StandardCharsets.UTF_8));
        FaceIdentityRequestParam p1 = new FaceIdentityRequestParam();
        p1.setTerminalId(TERMINAL_ID);
        p1.setTerminalKey(TERMINAL_KEY);
        p1.setFullName(NAME);
        p1.setIdentityNum(ID);
        p1.setPortraitBase64(portrait);
        Calls ok1 = new Calls(), bad1 = new Calls();
        api.faceIdentityAndBody(app, p1, ok1.handle(FaceIdentityRespHandle.class));
        assertEquals("onSuccess", call(ok1)[0]);
        p1.setPortraitBase64("");
        api.faceIdentityAndBody(app, p1, bad1.handle(FaceIdentityRespHandle.class));
        assertEquals("人像比对不通过", msg(bad1));

        // The second form uses terminal credentials again, and the wrong key is refused even
        // though the portrait is valid.
        FaceIdentityRequestParam2 p2 = new FaceIdentityRequestParam2();
        p2.setTerminalId(TERMINAL_ID);
        p2.setTerminalKey("wrong");
        p2.setFullName(NAME);
        p2.setIdentityNum(ID);
        p2.setPortraitBase64(portrait);
        Calls bad2 = new Calls(), ok2 = new Calls();
        api.faceIdentityAndBody2(app, p2, bad2.handle(FaceIdentityRespHandle2.class));
        assertEquals("终端或令牌认证失败", msg(bad2));
        p2.setTerminalKey(TERMINAL_KEY);
        api.faceIdentityAndBody2(app, p2, ok2.handle(FaceIdentityRespHandle2.class));
        assertEquals("onSuccess", call(ok2)[0]);

        // The third form names the user by uniUserUuid instead of terminal credentials and shares
        // FaceIdentityRespHandle2 with the second form; success sets realManVerified on that user.
        StandInCau.User user = NetRig.signIn();
        FaceIdentityRequestParam3 p3 = new FaceIdentityRequestParam3();
        p3.setUniUserUuid(user.uuid);
        p3.setFullName(NAME);
        p3.setIdentityNum(ID);
        p3.setPortraitBase64(portrait);
        Calls ok3 = new Calls(), bad3 = new Calls();
        api.faceIdentityAndBody3(app, p3, ok3.handle(FaceIdentityRespHandle2.class));
        assertEquals("onSuccess", call(ok3)[0]);
        assertEquals("1", user.realManVerified);
        // A uuid that no user has is refused through onError.
        p3.setUniUserUuid("someone-else");
        api.faceIdentityAndBody3(app, p3, bad3.handle(FaceIdentityRespHandle2.class));
        assertEquals("onError", call(bad3)[0]);
    }

    @Test
    public void realManChannelByTerminalAndByToken() {
        RealManChannelRequestParam param = new RealManChannelRequestParam();
        param.setTerminalId(TERMINAL_ID);
        param.setTerminalKey(TERMINAL_KEY);
        // The source returned depends on the group: EXTER_REAL_NAME by terminal gives 1, and
        // EXTER_REAL_MAN by token gives 2.
        param.setSourceGroup("EXTER_REAL_NAME");
        Calls ok = new Calls(), bad = new Calls();
        api.getRealManChannel(app, param, ok.handle(RealManChannelRespHandle.class));
        assertEquals("1", ((RealManChannelResp) call(ok)[1]).getSource());
        param.setTerminalKey("wrong");
        api.getRealManChannel(app, param, bad.handle(RealManChannelRespHandle.class));
        // A wrong terminal key yields an ErrorResp whose resultCode is 0.
        assertEquals("0", ((ErrorResp) call(bad)[1]).getResultCode());

        NetRig.signIn();
        RealManChannelTokenRequestParam byToken = new RealManChannelTokenRequestParam();
        byToken.setSourceGroup("EXTER_REAL_MAN");
        Calls tokenOk = new Calls(), tokenBad = new Calls();
        api.getRealManTokenChannel(app, byToken, tokenOk.handle(RealManChannelRespHandle.class));
        assertEquals("2", ((RealManChannelResp) call(tokenOk)[1]).getSource());
        Calls core = new Calls();
        // G4BIDSCore.realManChannel takes no request and is expected to give the same source 2 as
        // the token call just made.
        G4BIDSCore.realManChannel(core.handle(RealManChannelRespHandle.class));
        assertEquals("2", ((RealManChannelResp) call(core)[1]).getSource());
        // A group the server has not opened is refused.
        byToken.setSourceGroup("OTHER");
        api.getRealManTokenChannel(app, byToken, tokenBad.handle(RealManChannelRespHandle.class));
        assertEquals("未开通该渠道", msg(tokenBad));
    }

    @Test
    public void dataSignSignsWithAnIssuedCertificate() throws Exception {
        Calls cert = new Calls();
        // A certificate is issued first through ToSignUtility; its callback argument is a HashMap
        // whose certInfo entry is a JSON string holding certSN.
        new ToSignUtility().applySignCert(app, NetRig.newMobile(), NAME, ID, "sig", "1", "RSA", "SHA256",
                cert.handle(GetSignCertInfoVerifyUtilHandle.class));
        String certSN = new JSONObject((String) ((HashMap<?, ?>) call(cert)[1]).get("certInfo")).getString("certSN");
        byte[] data = "to be signed".getBytes(StandardCharsets.UTF_8);
        DataSignRequestParam param = new DataSignRequestParam();
        // The PIN hash is the MD5 of the PIN text, and the data to sign is sent as Base64.
        param.setSignCertPinHash(MD5Util.string2MD5("123456"));
        param.setSrcData(Base64.encode(data));
        param.setIDNum(ID);
        param.setIDType("1");
        param.setDeviceId("device");
        param.setCertSN(certSN);
        Calls ok = new Calls(), bad = new Calls();
        api.dataSign(app, param, ok.handle(DataSignHandle.class));
        // cau.verify checks the returned signature over the original bytes, so a pass shows the
        // server signed with the issued certificate.
        assertTrue(cau.verify(data, ((DataSignResp) call(ok)[1]).getSignFileSignature()));
        // A serial number that no certificate has is refused.
        param.setCertSN("0000");
        api.dataSign(app, param, bad.handle(DataSignHandle.class));
        assertEquals("证书不存在", msg(bad));
    }
}
