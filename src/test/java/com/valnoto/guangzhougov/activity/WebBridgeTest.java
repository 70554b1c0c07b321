/*
 * Drives the JavaScript bridge that MainActivity's WebView exposes as jsObj, calling its methods
 * the way page script would. For calls that open an SDK screen, a test reads the started
 * activity's intent and fetches the handler, either from G4BIDSCore by the requestCode extra or
 * from the screen's static handle. It then fires Success or Error and decodes what the bridge sent
 * back. That answer is the last URL loaded into the WebView: a javascript:appCallWebFunction call
 * whose single argument is Base64 of a JSON object with type, status and request, data or message.
 * Each test gets a fresh HostRun and a launched, loaded MainActivity. StandInG4b is released once
 * after all tests.
 */
package com.valnoto.guangzhougov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.activity.ChangeMobile;
import com.g4b.g4bidssdk.activity.FaceVeriyActivity;
import com.g4b.g4bidssdk.activity.ForgetPasswordActivity;
import com.g4b.g4bidssdk.activity.LoginActivity;
import com.g4b.g4bidssdk.activity.RealManTokenActivity;
import com.g4b.g4bidssdk.activity.RegisterActivity;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.cau.model.FaceIdentityResp2;
import com.g4b.g4bidssdk.cau.model.RegsterResp;
import com.g4b.g4bidssdk.handle.FaceIdentityHandle2;
import com.g4b.g4bidssdk.handle.RealManVerifyHandle;
import com.g4b.g4bidssdk.handle.RegisterHandler;
import com.g4b.g4bidssdk.model.Error;
import com.g4b.g4bidssdk.net.NetRig;
import com.g4b.g4bidssdk.openam.OpenamStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import standin.StandInG4b;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    /**
     * Prefix of every answer the bridge loads; answer() strips it and the closing ') to reach the
     * argument.
     */
    private static final String CALL = "javascript:appCallWebFunction('";

    private HostRun run;
    private MainActivity main;
    private WebView web;
    /**
     * The object registered under the name jsObj, as Robolectric's shadow WebView keeps it; page()
     * reaches its methods by name through reflection.
     */
    private Object jsObj;

    @Before
    public void setUp() throws Exception {
        run = new HostRun();
        NetRig.start(); // the SDK's addresses on the SDK's stand-in server (kept for the whole run)
        main = HostRun.launchLoaded();
        web = HostRun.webView(main, 0);
        jsObj = shadowOf(web).getJavascriptInterface("jsObj");
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @AfterClass
    public static void release() {
        StandInG4b.release();
    }

    /** What the page does: calls a method of jsObj. */
    private Object page(String method, Object... args) throws Exception {
        // Every bridge method called here takes only String parameters, so the signature is
        // args.length Strings; with no arguments it looks up a no-argument method, as for
        // htmlcallAppGetInfo.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = jsObj.getClass().getMethod(method, types);
        // Lets the call go through even when the interface object's class is not public.
        m.setAccessible(true);
        return m.invoke(jsObj, args);
    }

    /** The answer the page got last: one appCallWebFunction call whose argument is safe to quote. */
    private JSONObject answer() throws Exception {
        String js = shadowOf(web).getLastLoadedUrl();
        // On failure the message shows the loaded URL, which must be one whole
        // appCallWebFunction('…') call.
        assertTrue(js, js.startsWith(CALL) && js.endsWith("')"));
        String arg = js.substring(CALL.length(), js.length() - 2);
        // Any of these characters would end or break the quoted JavaScript string; Base64 without
        // line wrapping contains none of them, so finding one means the answer went out unencoded.
        assertFalse(arg, arg.contains("'") || arg.contains("\\") || arg.contains("\n") || arg.contains("\""));
        // Decoded as UTF-8, so the Chinese text in messages must come back unchanged.
        return new JSONObject(new String(Base64.decode(arg, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    private String nextStarted() {
        // Takes the oldest activity start Robolectric recorded for the application and removes it
        // from the queue, so successive calls see successive starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void saveInfoThenGetInfoAndLogoutClearsUserAndTokens() throws Exception {
        page("htmlcallAppSaveInfo", "{\"user\":\"li\"}");
        // GetInfo must return exactly the string SaveInfo stored.
        assertEquals("{\"user\":\"li\"}", page("htmlcallAppGetInfo"));

        OpenamStorage.saveMobile("13900000000");
        OpenamStorage.saveAccessToken("access-1");
        OpenamStorage.saveRefreshToken("refresh-1");
        page("htmlcallAppLogout", "{}");
        // After logout the mobile and access token read back as empty strings, while the refresh
        // token may be null or empty.
        assertEquals("", OpenamStorage.readMobile());
        assertEquals("", OpenamStorage.readAccssToken());
        assertTrue(TextUtils.isEmpty(OpenamStorage.readRefreshToken()));
    }

    @Test
    public void loginAnswersReachThePageEncodedAndUnbreakable() throws Exception {
        // The request holds a single quote; the answer's request field must carry it back intact
        // through the Base64 encoding.
        page("htmlcallAppLogin", "{\"cb\":\"it's\"}");
        assertEquals(LoginActivity.class.getName(), nextStarted());

        HashMap<String, String> user = new HashMap<>();
        user.put("mobile", "13900000000");
        // LoginActivity keeps its callback in a static handle, so the test calls it directly
        // without going through the login screen.
        LoginActivity.handle.Success(user);
        JSONObject ok = answer();
        assertEquals("login", ok.getString("type"));
        assertEquals("success", ok.getString("status"));
        assertEquals("{\"cb\":\"it's\"}", ok.getString("request"));
        assertEquals("13900000000", ok.getJSONObject("data").getString("mobile"));

        Error error = new Error();
        // Holds a quote, a newline and a backslash, each of which would break an unencoded
        // JavaScript string; the message must still come back exactly.
        error.setDescription("密码错误 'x'\n\\y");
        LoginActivity.handle.Error(error);
        JSONObject failed = answer();
        assertEquals("error", failed.getString("status"));
        assertEquals("密码错误 'x'\n\\y", failed.getString("message"));
    }

    @Test
    public void eachSdkCallOpensItsScreenAndItsAnswerReachesThePage() throws Exception {
        page("htmlcallAppRegister", "{}");
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // The register screen's handler is found through G4BIDSCore.getHandle by the requestCode
        // extra that the bridge put on the intent.
        ErrorResp taken = new ErrorResp();
        taken.setResultCode("2");
        taken.setError_msg("手机号已注册");
        ((RegisterHandler) G4BIDSCore.getHandle(register.getStringExtra("requestCode"))).Error(taken);
        JSONObject r = answer();
        assertEquals("register", r.getString("type"));
        // The ErrorResp's result code, 2 here, comes back as the answer's code field.
        assertEquals("2", r.getString("code"));

        page("htmlcallAppFaceCert", "{\"idCardName\":\"李四\",\"idCardNumber\":\"440101199001011234\"}");
        Intent face = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FaceVeriyActivity.class.getName(), face.getComponent().getClassName());
        // Without isLogin, the name the page sent is passed on to the face screen as an extra.
        assertEquals("李四", face.getStringExtra("idCardName"));
        FaceIdentityResp2 resp = new FaceIdentityResp2();
        resp.setResultCode("1");
        resp.setCert_str("cert-9");
        ((FaceIdentityHandle2) G4BIDSCore.getHandle(face.getStringExtra("requestCode"))).Success(resp);
        JSONObject f = answer();
        assertEquals("faceCert", f.getString("type"));
        // A success answer's data holds the response's fields, cert_str among them.
        assertEquals("cert-9", f.getJSONObject("data").getString("cert_str"));

        OpenamStorage.saveAccessToken("access-1");
        page("htmlcallAppChangePwd", "{}");
        assertEquals(ForgetPasswordActivity.class.getName(), nextStarted());
        // Fired with a mobile number; only the answer's type, chpwd, is checked.
        ForgetPasswordActivity.handle.Success("13900000000");
        assertEquals("chpwd", answer().getString("type"));

        page("htmlcallAppChangeMobile", "{}");
        assertEquals(ChangeMobile.class.getName(), nextStarted());
        Error error = new Error();
        error.setDescription("修改失败！");
        ChangeMobile.handle.Error(error);
        JSONObject m = answer();
        assertEquals("chMobile", m.getString("type"));
        assertEquals("修改失败！", m.getString("message"));
    }

    @Test
    public void signedInFaceCertUsesStoredIdentityAndAnswersByToast() throws Exception {
        // With isLogin yes, the stored name and number are used instead of the page's, so the
        // intent must carry the stored name.
        OpenamStorage.saveUserRealName("王五");
        OpenamStorage.saveIdentCertNo("440101199001015678");
        String before = shadowOf(web).getLastLoadedUrl();
        page("htmlcallAppFaceCert", "{\"isLogin\":\"yes\",\"idCardName\":\"李四\"}");
        Intent realMan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RealManTokenActivity.class.getName(), realMan.getComponent().getClassName());
        assertEquals("王五", realMan.getStringExtra("idCardName"));
        ((RealManVerifyHandle) G4BIDSCore.getHandle(realMan.getStringExtra("requestCode"))).Success("成功");
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // The signed-in branch answers only by toast: nothing new is loaded into the WebView.
        assertEquals(before, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linkToAnotherSiteOpensOutsideThePageWithTheBridge() throws Exception {
        String before = shadowOf(web).getLastLoadedUrl();
        String news = "https://news.example.org/article.html?id=5";
        // For a link to another host the WebViewClient claims the load and returns true, leaving
        // the page as it was; the address goes to an ACTION_VIEW activity instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, news));
        assertEquals(before, shadowOf(web).getLastLoadedUrl());
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(news, view.getDataString());
    }

    @Test
    public void idcardCertTakesSignedInBranchOnlyForIsLoginYes() throws Exception {
        // isLogin NO takes the page branch and checks the page's idNum 12345, which is refused
        // with an error answer to the page; Yes below takes the signed-in branch, so the
        // comparison ignores case.
        page("htmlcallAppIdcardCert", "{\"isLogin\":\"NO\",\"name\":\"李四\",\"idNum\":\"12345\"}");
        JSONObject r = answer();
        assertEquals("idcardCert", r.getString("type"));
        assertEquals("error", r.getString("status"));
        assertEquals("请输入正确的身份证号码!", r.getString("message"));

        String before = shadowOf(web).getLastLoadedUrl();
        OpenamStorage.saveIdentCertNo("bad");
        // Signed in, the stored number bad is checked instead of the page's well-formed idNum, so
        // the refusal comes as a toast and nothing is loaded.
        page("htmlcallAppIdcardCert", "{\"isLogin\":\"Yes\",\"idNum\":\"440101199001011234\"}");
        assertEquals("请输入正确的身份证号码!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shadowOf(web).getLastLoadedUrl());
    }
}
