/*
 * Exercises WiiAuthApi.postJson against a local StandInServer, using a callback that logs each
 * event as a string so the tests can check call order. A JSON reply should give before, finish and
 * then success with the parsed object. A non-JSON reply should still end in success, but with
 * retCode -1 and a null object. An unreachable address should end in failure.
 */
package cn.zaltalor.sdk.wiiauth.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.zaltalor.sdk.wiiauth.WaApplication;
import cn.zaltalor.sdk.wiiauth.WiiRig;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthDataResp;
import cn.zaltalor.sdk.wiiauth.net.callback.AuthCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import standin.StandInServer;

/** The OkHttpUtils replacement through the SDK's own caller, WiiAuthApi.postJson. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WaApplication.class)
public class WiiAuthApiTest {

    /**
     * Callback events in the order they fired; each request is expected to yield exactly three.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The last object handed to onSuccess; it is null when the body was not JSON.
     */
    private IDAuthDataResp parsed;

    private final AuthCallback<IDAuthDataResp> callback = new AuthCallback<IDAuthDataResp>() {
        @Override
        public void onBefore(Request request, int id) {
            // Logs the request method and the body's content type, which must be
            // "application/json; charset=utf-8".
            events.add("before " + request.method() + " " + request.body().contentType());
        }

        @Override
        public void onFinish(int id) {
            events.add("finish");
        }

        @Override
        public void onSuccess(IDAuthDataResp response, String raw, int retCode) {
            parsed = response;
            events.add("success " + retCode + " " + raw);
        }

        @Override
        public void onFailure(Call call, Exception e) {
            events.add("failure");
        }
    };

    @Test
    public void repliesAreParsedAndFailuresReported() throws Exception {
        // /echo answers a body starting with "{" with retCode 4101 and resStr set to the body's
        // length, and answers anything else with "oops"; {"a":1} has 7 characters, so resStr is
        // "7".
        StandInServer server = new StandInServer().route("/echo", r -> StandInServer.Reply.json(
                r.text().startsWith("{") ? "{\"retCode\":4101,\"resStr\":\"" + r.text().length() + "\"}" : "oops"))
                .start();
        try {
            WiiAuthApi.postJson("tag", server.baseUrl() + "/echo", "{\"a\":1}", IDAuthDataResp.class, callback);
            // onFinish fires before onSuccess.
            WiiRig.waitFor(() -> events.size() == 3);
            assertEquals("before POST application/json; charset=utf-8", events.get(0));
            assertEquals("finish", events.get(1));
            assertEquals("success 4101 {\"retCode\":4101,\"resStr\":\"7\"}", events.get(2));
            assertEquals("7", parsed.getResStr());

            events.clear();
            // "text" does not start with "{", so the reply is "oops", which gives retCode -1 and a
            // null parsed object.
            WiiAuthApi.postJson("tag", server.baseUrl() + "/echo", "text", IDAuthDataResp.class, callback);
            WiiRig.waitFor(() -> events.size() == 3);
            assertEquals("success -1 oops", events.get(2));
            assertNull(parsed);
        } finally {
            // The server is stopped in finally, so a failed assertion cannot leave it running.
            server.stop();
        }

        events.clear();
        // Nothing answers on port 1, so onBefore and onFinish still fire and are followed by
        // onFailure.
        WiiAuthApi.postJson("tag", "http://127.0.0.1:1/api/idauthdata", "{}", IDAuthDataResp.class, callback);
        WiiRig.waitFor(() -> events.size() == 3);
        assertEquals("finish", events.get(1));
        assertEquals("failure", events.get(2));
    }
}
