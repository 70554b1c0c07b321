/*
 * Sends the two identity-authentication requests as JSON POSTs. submitIdAuthApplication builds a
 * nested application bean from the caller's content, SDK values and fixed client identifiers,
 * while submitIdAuthData posts a bean that the caller built. Both go through postBean, which
 * serializes with Gson, and then postJson, which sends the string with OkHttpUtils.
 * AuthJsonCallback parses each reply into the given response class and hands it to the
 * AuthCallback. Both submit methods build their URL from the static host field at call time, so
 * setEnvProd affects only requests started after it.
 */
package cn.zaltalor.sdk.wiiauth.net;

import okhttp3.MediaType;

import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.keyboard.AuthUtils;
import cn.zaltalor.sdk.wiiauth.keyboard.Logger;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.BaseResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthDataResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resquest.BaseBean;
import cn.zaltalor.sdk.wiiauth.net.bean.resquest.IDAuthApplBean;
import cn.zaltalor.sdk.wiiauth.net.bean.resquest.IDAuthDataBean;
import cn.zaltalor.sdk.wiiauth.net.callback.AuthCallback;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

public class WiiAuthApi {

    /**
     * Not final, so setEnvProd can replace it; it is read each time a URL is built.
     */
    private static String ENV_PROD = "https://rz.weijing.gov.cn";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * In milliseconds and applied separately to connect, read and write, so each phase may take up
     * to 12 seconds.
     */
    private static final int TIMEOUT = 12000;

    /**
     * Points the API at another host (scheme, host and port, no trailing slash), e.g. a local
     * server for runs and tests.
     */
    public static void setEnvProd(String host) {
        ENV_PROD = host;
    }

    public static void submitIdAuthApplication(Object tag, AuthRequestContent content, AuthCallback<IDAuthApplResp> callback) {
        IDAuthApplBean idAuthApplBean = new IDAuthApplBean();
        IDAuthApplBean.AuthDataBean authDataBean = new IDAuthApplBean.AuthDataBean();
        IDAuthApplBean.AuthorizInfoBean authorizInfoBean = new IDAuthApplBean.AuthorizInfoBean();

        authDataBean.setLvdtCtrlVersion(AuthUtils.getLivenessVersion());
        // The mode and the certificate token are the only values taken from content; its name, ID
        // number and dates are not sent.
        authDataBean.setMode(content.getMode());
        authDataBean.setReaderCtrlVersion(AuthUtils.getAppKey());

        authorizInfoBean.setCertToken(content.getCertToken());
        authorizInfoBean.setClientId(CLIENT_ID);
        authorizInfoBean.setClientSecret(CLIENT_SECRET);

        idAuthApplBean.setApiVersion(AuthUtils.getSdkVersion());
        idAuthApplBean.setClientType("sdk");
        idAuthApplBean.setAuthData(authDataBean);
        idAuthApplBean.setAuthorizInfo(authorizInfoBean);

        Logger.log("IdAuthApplBean: " + idAuthApplBean.toString());
        postBean(tag, ENV_PROD + "/api/idauthappl", idAuthApplBean, IDAuthApplResp.class, callback);
    }

    public static void submitIdAuthData(Object tag, final IDAuthDataBean requestBody, AuthCallback<IDAuthDataResp> callback) {
        postBean(tag, ENV_PROD + "/api/idauthdata", requestBody, IDAuthDataResp.class, callback);
    }

    /**
     * Uses a new default Gson, which leaves out null fields, and then delegates to postJson.
     */
    public static <T extends BaseResp> void postBean(Object tag, String requestUrl, BaseBean bean, Class<T> responseClazz, AuthCallback<T> callback) {
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        postJson(tag, requestUrl, json, responseClazz, callback);
    }

    /**
     * The timeouts are set on this call only, and the tag is attached to the request.
     * AuthJsonCallback calls onFinish before it calls onSuccess or onFailure.
     */
    public static <T extends BaseResp> void postJson(Object tag, String url, String json, Class<T> responseClazz, AuthCallback<T> callback) {
        OkHttpUtils.postString()
                .url(url)
                .tag(tag)
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(TIMEOUT)
                .readTimeOut(TIMEOUT)
                .writeTimeOut(TIMEOUT)
                .execute(new AuthJsonCallback<>(callback, responseClazz));
    }
}
