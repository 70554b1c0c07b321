/*
 * Unit tests, run under Robolectric, for the CAU and OpenAM model classes and how they turn reply
 * bodies into models or error objects, and for the headers, JSON bodies and URL queries that the
 * request parameter classes build. They also cover how OpenamNet and CauNet map HTTP status,
 * response headers and refused connections to errors, plus ID number validation, MD5 and Base64.
 * The network test starts a local StandInServer with fixed routes and stops it in a finally block.
 * It then calls the stopped address to reach the network-error path. Saved OpenamStorage values
 * and OpenamNet's static OkHttp client are shared across tests.
 */
package com.g4b.g4bidssdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.cau.CauNet;
import com.g4b.g4bidssdk.cau.model.*;
import com.g4b.g4bidssdk.openam.OpenamNet;
import com.g4b.g4bidssdk.openam.OpenamStorage;
import com.g4b.g4bidssdk.openam.model.AccessTokenRequestParam;
import com.g4b.g4bidssdk.openam.model.AccessTokenResp;
import com.g4b.g4bidssdk.openam.model.GetInfoRequestParam;
import com.g4b.g4bidssdk.openam.model.GetInfoResp;
import com.g4b.g4bidssdk.openam.model.IdCardInformationLoginRequestParam;
import com.g4b.g4bidssdk.openam.model.QRCodeFaceLoginRequestParam;
import com.g4b.g4bidssdk.openam.model.RefreshTokenRequestParam;
import com.g4b.g4bidssdk.utils.Base64;
import com.g4b.g4bidssdk.utils.Base64Util;
import com.g4b.g4bidssdk.utils.IdcardVerifyUtil;
import com.g4b.g4bidssdk.utils.MD5Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import okhttp3.ConnectionPool;
import standin.StandInServer;

/** The rules the jobs rest on: reply parsing, request building, OpenamNet's and CauNet's error rules, ID numbers, MD5, Base64. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RulesTest {

    /**
     * Runs before every test, so each test starts from an SDK initialised with the Robolectric
     * application context.
     */
    @Before
    public void setUp() {
        G4BIDSCore.init(RuntimeEnvironment.getApplication());
    }

    /** The OpenAM error reply given (a new one for null). */
    private static com.g4b.g4bidssdk.openam.model.ErrorResp oe(Object resp) {
        return resp == null ? new com.g4b.g4bidssdk.openam.model.ErrorResp() : (com.g4b.g4bidssdk.openam.model.ErrorResp) resp;
    }

    /**
     * The class check is exact, so a subclass of the CAU ErrorResp fails. The actual message
     * doubles as the failure text, and an empty msgStart accepts any message.
     */
    private static void assertError(BaseResp resp, String code, String msgStart) {
        assertEquals(ErrorResp.class, resp.getClass());
        assertEquals(code, ((ErrorResp) resp).getResultCode());
        assertTrue(((ErrorResp) resp).getMsg(), ((ErrorResp) resp).getMsg().startsWith(msgStart));
    }

    @Test
    public void cauRepliesParseIntoTheModelOrAnErrorResp() {
        // A resultCode of "1" with a msg yields the model itself, not an error.
        SendMsmResp sent = (SendMsmResp) new SendMsmResp().fromJson("{\"resultCode\":\"1\",\"msg\":\"ok\"}");
        assertEquals("ok", sent.getMsg());
        // Code "0" yields an ErrorResp that carries the server's own code and message.
        assertError(new SendMsmResp().fromJson("{\"resultCode\":\"0\",\"msg\":\"no\"}"), "0", "no");
        // A body that is not JSON gives the fixed data-format code with the parse-failure message.
        // A missing msg, on the next line, gives the same code with the missing-content message.
        assertError(new SendMsmResp().fromJson("<html>"), "返回数据格式有误", "返回的Json格式解析失败");
        assertError(new SendMsmResp().fromJson("{\"resultCode\":\"1\"}"), "返回数据格式有误", "返回的Json数据内容缺失");

        // The template has a numeric resultCode of 1 and a ret_code filled in by %s: format with
        // "0" gives the number 0, while format with "\"00\"" gives the string "00".
        String ga = "{\"resultCode\":1,\"msg\":\"ok\",\"gaAuthResult\":{\"ret_code\":%s,\"error_msg\":\"m\"}}";
        // OcrAuthIdentityResp accepts ret_code 0 but turns the string "00" into an error whose
        // code is "00" and whose message comes from error_msg "m".
        assertEquals(OcrAuthIdentityResp.class, new OcrAuthIdentityResp().fromJson(String.format(ga, "0")).getClass());
        assertError(new OcrAuthIdentityResp().fromJson(String.format(ga, "\"00\"")), "00", "m");
        // The replace turns the resultCode into the string "1". The model keeps both the outer
        // result and the inner gaAuthResult fields, so joining all four gives "1 ok 0 m".
        FaceIdentityResp face = (FaceIdentityResp) new FaceIdentityResp().fromJson(String.format(ga, "\"0\"").replace(":1,", ":\"1\","));
        assertEquals("1 ok 0 m", face.getResultCode() + " " + face.getMsg() + " " + face.getAuthResultCode() + " " + face.getAuthMsg());
        assertEquals(FaceIdentityResp.class, new FaceIdentityResp().fromJson(String.format(ga, "0")).getClass());
        // For FaceIdentityResp a ret_code of 2 is an error, while FaceIdentityResp2 on the next
        // line accepts the "00" that OcrAuthIdentityResp rejects.
        assertError(new FaceIdentityResp().fromJson(String.format(ga, "2")), "2", "m");
        assertEquals(FaceIdentityResp2.class, new FaceIdentityResp2().fromJson(String.format(ga, "\"00\"")).getClass());
        // A success reply without gaAuthResult counts as missing content.
        assertError(new OcrAuthIdentityResp().fromJson("{\"resultCode\":\"1\",\"msg\":\"ok\"}"), "返回数据格式有误", "返回的Json数据内容缺失");

        // The numeric source 2 is read back as the string "2".
        assertEquals("2", ((RealManChannelResp) new RealManChannelResp().fromJson("{\"resultCode\":1,\"msg\":\"ok\",\"source\":2}")).getSource());
        // A resultCode of 0 is an error even when the model's own field is present.
        assertError(new RealManChannelResp().fromJson("{\"resultCode\":0,\"msg\":\"no\",\"source\":0}"), "0", "no");
        // For SaveKvResp, this body with code "0" and a msg gives the missing-content error, not
        // code "0".
        assertError(new SaveKvResp().fromJson("{\"resultCode\":\"0\",\"msg\":\"no\"}"), "返回数据格式有误", "返回的Json数据内容缺失");
        assertError(new DataSignResp().fromJson("{\"resultCode\":\"1\",\"msg\":\"ok\"}"), "返回数据格式有误", "返回的Json数据内容缺失");
        assertError(new ErrorResp().fromJson("{\"resultCode\":\"7\",\"msg\":\"x\"}"), "7", "x");
    }

    @Test
    public void openamRepliesParseIntoTheModelOrAnErrorResp() {
        // Token reply with all five fields, which the next lines drop one at a time.
        String tokens = "{\"access_token\":\"a\",\"refresh_token\":\"r\",\"scope\":\"sn\",\"token_type\":\"Bearer\",\"expires_in\":3600}";
        // The numeric expires_in comes back from getExpires as the string "3600".
        assertEquals("3600", ((AccessTokenResp) new AccessTokenResp().fromJson(tokens)).getExpires());
        assertEquals(com.g4b.g4bidssdk.openam.model.ErrorResp.class,
                new AccessTokenResp().fromJson(tokens.replace("\"scope\":\"sn\",", "")).getClass());
        // ErrorResp.fromJson on a body with no error field returns null rather than an object.
        assertNull("not an error body", oe(null).fromJson(tokens));
        assertEquals("返回数据格式有误", oe(null).fromJson("<html>").getError());
        com.g4b.g4bidssdk.openam.model.ErrorResp coded = oe(null);
        // Setting the code E1002 makes GetErrorMessage return the wrong-account-or-password text.
        coded.setErrorCode("E1002");
        assertEquals("账户或密码错误", coded.GetErrorMessage());

        // real_name_info holds the text "null", an empty mobile and a JSON null type. The %s slot
        // lets a test append exp_info after unify_user_info.
        String info = "{\"unify_auth_result\":{\"real_name_info\":{\"ident_cert_no\":\"ID\",\"user_real_name\":\"null\",\"mobile\":\"\","
                + "\"ident_cert_type\":null},\"unify_user_info\":{\"real_man_verified\":\"1\",\"real_name_verified\":\"1\","
                + "\"unify_uuid\":\"u\",\"unify_user_acc\":\"acc\",\"user_type\":\"1\"}%s}}";
        GetInfoResp resp = (GetInfoResp) new GetInfoResp().fromJson(String.format(info, ""));
        assertEquals("ID", resp.getIdentCertNo());
        // The text "null", the empty string and JSON null all come back as Java null.
        assertNull(resp.getUserRealName());
        assertNull(resp.getMobile());
        assertNull(resp.getIdentCertType());
        // user_status is absent and reads back as an empty string, unlike the real-name fields
        // above.
        assertEquals("", resp.getUserStatus());
        assertEquals("acc", resp.getUnifyUserAcc());
        assertEquals("t", ((GetInfoResp) new GetInfoResp().fromJson(String.format(info,
                ",\"exp_info\":{\"transactor_name\":\"t\",\"tran_mobile\":\"m\"}"))).getTransactorName());
        // exp_info without tran_mobile turns the whole reply into an error, while the version with
        // both fields parses.
        assertEquals(com.g4b.g4bidssdk.openam.model.ErrorResp.class,
                new GetInfoResp().fromJson(String.format(info, ",\"exp_info\":{\"transactor_name\":\"t\"}")).getClass());
    }

    @Test
    public void requestsCarryTheirHeadersBodiesAndQueries() throws Exception {
        // Parameter classes read the token and the unified user id from OpenamStorage when they
        // build headers and bodies.
        OpenamStorage.saveAccessToken("tok");
        OpenamStorage.saveUnifyUserId("uuid-1");
        OcrtAuthIdentityTokenReuqestParam byToken = new OcrtAuthIdentityTokenReuqestParam();
        byToken.setFullName("n");
        assertEquals("Bearer tok", byToken.toHeads().get("Authorization"));
        // uniUserUuid comes from storage, not from a setter. Comparing the exact string also fixes
        // the key order.
        assertEquals("{\"uniUserUuid\":\"uuid-1\",\"fullName\":\"n\"}", byToken.toJsonQuery().toString());
        assertTrue(new SendMsmRequestParam().toHeads().isEmpty());

        // The setter names differ from the JSON keys: mobilecode is sent as mobileCode, mcardName
        // as userRealName and mcardNum as identNum.
        RegisterRequestParam register = new RegisterRequestParam();
        register.setMobile("m");
        register.setMobilecode("c");
        register.setMcardName("n");
        register.setMcardNum("i");
        register.setUnifyUserAcc("acc");
        JSONObject body = register.toJsonQuery();
        assertEquals("c", body.getString("mobileCode"));
        assertEquals("n", body.getString("userRealName"));
        assertEquals("i", body.getString("identNum"));
        // unifyUserAcc is set but not sent, and no password key appears.
        assertFalse(body.has("unifyUserAcc") || body.has("password"));
        ChangePasswordRequestParam change = new ChangePasswordRequestParam();
        change.setNewPassword("p");
        change.setConfirmNewPassword("p");
        // Only the new password is sent; the confirmation stays on the client.
        assertEquals("{\"newPassword\":\"p\"}", change.toJsonQuery().toString());

        AccessTokenRequestParam login = new AccessTokenRequestParam();
        // With no field set, the query is the empty string, with no separator.
        assertEquals("", login.toUrlQuery());
        login.setRealm("/tyrz/mobile");
        login.setUsername("a b&c");
        login.setTimestamp("1");
        // Values are form-encoded: "/" becomes %2F, a space becomes "+" and "&" becomes %26. The
        // keys appear in the order realm, username, timestamp.
        assertEquals("realm=%2Ftyrz%2Fmobile&username=a+b%26c&timestamp=1", login.toUrlQuery());
        IdCardInformationLoginRequestParam byIdCard = new IdCardInformationLoginRequestParam();
        byIdCard.setPassword("a b&c=1+2%");
        byIdCard.setRealName("赵六");
        // "=", "+" and "%" become %3D, %2B and %25, and the Chinese name is sent as its UTF-8
        // bytes, three per character.
        assertEquals("password=a+b%26c%3D1%2B2%25&realName=%E8%B5%B5%E5%85%AD", byIdCard.toUrlQuery());
        GetInfoRequestParam info = new GetInfoRequestParam();
        info.setAccess_token("t/1");
        assertEquals("access_token=t%2F1", info.toUrlQuery());
        QRCodeFaceLoginRequestParam face = new QRCodeFaceLoginRequestParam();
        face.setAuth_id("a/b");
        face.setIs_verified("true");
        // QRCodeFaceLoginRequestParam leaves the slash as is, unlike the GetInfo query above, and
        // it also carries the Bearer header.
        assertEquals("auth_id=a/b&is_verified=true", face.toUrlQuery());
        assertEquals("Bearer tok", face.toHeads().get("Authorization"));
        RefreshTokenRequestParam refresh = new RefreshTokenRequestParam();
        refresh.setRefresh_token("r1");
        assertEquals("refresh_token=r1", refresh.toUrlQuery());
    }

    /**
     * A non-null errorCode adds the errorCode header together with the fixed errorMsg "bad
     * password", which OpenamNet copies into its ErrorResp.
     */
    private static StandInServer.Reply reply(int status, String body, String errorCode) {
        StandInServer.Reply reply = new StandInServer.Reply(status, "application/json", body.getBytes(StandardCharsets.UTF_8));
        if (errorCode != null) {
            reply.headers.put("errorCode", errorCode);
            reply.headers.put("errorMsg", "bad password");
        }
        return reply;
    }

    @Test
    public void openamNetAndCauNetErrorRules() throws Exception {
        String tokens = "{\"access_token\":\"a\",\"refresh_token\":\"r\",\"scope\":\"sn\",\"token_type\":\"Bearer\",\"expires_in\":1}";
        // Filled by the /cau route's handler and read after CauNet's call has returned.
        final HashMap<String, String> seen = new HashMap<>();
        // The routes return: /header a 200 tokens body with header E1002; /passed a 500 tokens
        // body with header "1"; /missing a 404 with no header; /error an OAuth error body; /text
        // plain text; /cau a recording route with a 500 refusal.
        StandInServer server = new StandInServer()
                .route("/header", r -> reply(200, tokens, "E1002"))
                .route("/passed", r -> reply(500, tokens, "1"))
                .route("/missing", r -> reply(404, tokens, null))
                .route("/error", r -> reply(200, "{\"error\":\"invalid_grant\",\"error_description\":\"E1001\"}", null))
                .route("/text", r -> reply(200, "busy", null))
                .route("/cau", r -> {
                    seen.put("ua", r.header("User-Agent"));
                    seen.put("body", r.text());
                    return reply(500, "{\"resultCode\":\"0\",\"msg\":\"refused\"}", null);
                })
                .start();
        try {
            String base = server.baseUrl();
            OpenamNet net = new OpenamNet();
            AccessTokenRequestParam param = new AccessTokenRequestParam();
            com.g4b.g4bidssdk.openam.model.ErrorResp header = oe(net.postRequest(base + "/header", param, AccessTokenResp.class));
            // The errorCode header wins over a well-formed 200 tokens body.
            assertEquals("E1002", header.getErrorCode());
            assertEquals("bad password", header.getErrorMsg());
            // With header "1", the body is parsed into the model despite status 500.
            assertEquals(AccessTokenResp.class, net.postRequest(base + "/passed", param, AccessTokenResp.class).getClass());
            com.g4b.g4bidssdk.openam.model.ErrorResp missing = oe(net.getRequest(base + "/missing", param, AccessTokenResp.class));
            // Without a header, a 404 becomes code "404" with the status in the message.
            assertEquals("404", missing.getErrorCode());
            assertEquals("操作失败，错误码：http status 404", missing.getErrorMsg());
            // the refused replies' connections went back to the pool, none is held
            ConnectionPool pool = OpenamNet.okHttpClient.connectionPool();
            assertEquals(pool.connectionCount(), pool.idleConnectionCount());
            // An OAuth error body surfaces its error field through getError.
            assertEquals("invalid_grant", oe(net.postRequest(base + "/error", param, AccessTokenResp.class)).getError());
            // Plain text under a 200 still gives the data-format error.
            assertEquals("返回数据格式有误", oe(net.getRequest(base + "/text", param, AccessTokenResp.class)).getError());

            SendMsmRequestParam sms = new SendMsmRequestParam();
            sms.setMobileNo("13800000000");
            // CauNet parses the body of a 500 reply, so the server's refusal code and message come
            // through.
            assertError(new CauNet().postRequest(base + "/cau", sms, SendMsmResp.class), "0", "refused");
            assertEquals("G4B-IDS-App-Android", seen.get("ua"));
            // Only mobileNo appears in the body; the unset fields are left out.
            assertEquals("{\"mobileNo\":\"13800000000\"}", seen.get("body"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails. The two calls below
            // then hit a closed address.
            server.stop();
        }
        // A refused connection is reported by OpenamNet through the error field, and by CauNet as
        // an ErrorResp with the network-error code and any message.
        assertEquals("网络错误", oe(new OpenamNet()
                .postRequest(server.baseUrl() + "/header", new AccessTokenRequestParam(), AccessTokenResp.class)).getError());
        assertError(new CauNet().postRequest(server.baseUrl() + "/cau", new SendMsmRequestParam(), SendMsmResp.class), "网络错误", "");
    }

    @Test
    public void idNumbersNeedTheirCheckCharacterAndARealBirthDate() {
        // An 18-digit number with check character X passes, lowercase x too on the next line, and
        // so does a birth year of 1880.
        assertTrue(IdcardVerifyUtil.isValidatedAllIdcard("11010519491231002X"));
        assertTrue(IdcardVerifyUtil.isValidatedAllIdcard("11010519491231002x"));
        assertTrue(IdcardVerifyUtil.isValidatedAllIdcard("440524188001010014"));
        // The 15-digit form, which has no check character, passes.
        assertTrue(IdcardVerifyUtil.isValidatedAllIdcard("110105491231002"));
        // Same body as the first number but with a wrong check character.
        assertFalse(IdcardVerifyUtil.isValidatedAllIdcard("110105194912310021"));
        assertFalse(IdcardVerifyUtil.isValidatedAllIdcard("000000000000000000"));
        // Month 13 fails, as does the birth date 2099-12-31 on the next line.
        assertFalse(IdcardVerifyUtil.isValidatedAllIdcard("110105194913310021"));
        assertFalse(IdcardVerifyUtil.isValidatedAllIdcard("110105209912310029"));
        // 16 digits matches neither accepted length.
        assertFalse(IdcardVerifyUtil.isValidatedAllIdcard("1101051949123100"));
        // Null gives false rather than an exception.
        assertFalse(IdcardVerifyUtil.isValidatedAllIdcard(null));
    }

    @Test
    public void md5AndBase64Vectors() {
        // Output is 32 lowercase hex digits.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.string2MD5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.string2MD5("abc"));
        // "f", "fo" and "foo" leave 1, 2 and 0 bytes past full groups, giving "==", "=" and no
        // padding.
        String[][] vectors = {{"", ""}, {"f", "Zg=="}, {"fo", "Zm8="}, {"foo", "Zm9v"}, {"foobar", "Zm9vYmFy"}};
        for (String[] v : vectors) {
            assertEquals(v[1], Base64.encode(v[0].getBytes(StandardCharsets.UTF_8)));
            assertEquals(v[0], new String(Base64.decode(v[1]), StandardCharsets.UTF_8));
        }
        byte[] long100 = new byte[100];
        // 100 bytes encode to 4 × ceil(100 / 3) = 136 characters with no line break inserted, and
        // Base64Util gives the same text.
        assertFalse(Base64.encode(long100).contains("\n"));
        assertEquals(Base64.encode(long100), Base64Util.encode(long100));
        // The decoder skips the newline in its input.
        assertEquals("foobar", new String(Base64.decode("Zm9v\nYmFy"), StandardCharsets.UTF_8));
    }
}
