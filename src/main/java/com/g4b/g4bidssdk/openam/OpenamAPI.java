/*
 * Wraps a set of authentication endpoints. Each instance method builds one request, sends it with
 * OpenamNet inside an Async task, and passes the result to the caller's handler. An ErrorResp goes
 * to onError and the expected response class goes to onSucc. accessToken and refreshToken write
 * the returned tokens into OpenamStorage, and getInfo writes the user's profile there; the static
 * accessors only read those stored values back. getInfo takes its access token from storage, so
 * one of the two token calls must have succeeded before it.
 */
package com.g4b.g4bidssdk.openam;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.commom.Common;
import com.g4b.g4bidssdk.openam.handle.AccessTokenLoginRespHandle;
import com.g4b.g4bidssdk.openam.handle.AccessTokenRespHandle;
import com.g4b.g4bidssdk.openam.handle.GetInfoRespHandle;
import com.g4b.g4bidssdk.openam.handle.IdCardInformationLoginHandle;
import com.g4b.g4bidssdk.openam.handle.QRCodeFaceLoginRespHandle;
import com.g4b.g4bidssdk.openam.handle.QRCodeWithTicketRespHandle;
import com.g4b.g4bidssdk.openam.handle.RefreshTokenRespHandle;
import com.g4b.g4bidssdk.openam.model.AccessTokenLoginRequestParam;
import com.g4b.g4bidssdk.openam.model.AccessTokenLoginResp;
import com.g4b.g4bidssdk.openam.model.AccessTokenRequestParam;
import com.g4b.g4bidssdk.openam.model.AccessTokenResp;
import com.g4b.g4bidssdk.openam.model.BaseResp;
import com.g4b.g4bidssdk.openam.model.ErrorResp;
import com.g4b.g4bidssdk.openam.model.GetInfoRequestParam;
import com.g4b.g4bidssdk.openam.model.GetInfoResp;
import com.g4b.g4bidssdk.openam.model.IdCardInformationLoginRequestParam;
import com.g4b.g4bidssdk.openam.model.IdCardInformationLoginResp;
import com.g4b.g4bidssdk.openam.model.QRCodeFaceLoginRequestParam;
import com.g4b.g4bidssdk.openam.model.QRCodeFaceLoginResp;
import com.g4b.g4bidssdk.openam.model.QRCodeWithTicketRequestParam;
import com.g4b.g4bidssdk.openam.model.QRCodeWithTicketResp;
import com.g4b.g4bidssdk.openam.model.RefreshTokenRequestParam;
import com.g4b.g4bidssdk.openam.model.RefreshTokenResp;
import com.g4b.g4bidssdk.utils.Async;
import com.g4b.g4bidssdk.utils.MD5Util;
import com.g4b.g4bidssdk.utils.Sp;

import java.util.ArrayList;
import java.util.Date;

public class OpenamAPI {
    static G4BIDSConfig config;
    private OpenamAPI defaultOpenamAPI;
    /**
     * Supplies the client id and secret copied into token requests, and the endpoint constants
     * each call posts to. For the instance from getInstance it is the holder's default config.
     */
    OpenamConfig openamConfig;
    /**
     * Returns the single instance built by OpenamAPIHolder. Instances made with the public
     * constructor are separate objects with their own config and task list, but they read and
     * write the same static OpenamStorage.
     */
    public static OpenamAPI getInstance() {
        return OpenamAPIHolder.INSTANCE;
    }

    public OpenamAPI(OpenamConfig openamConfig) {
        this.openamConfig = openamConfig;
        asyncArrayList = new ArrayList<>();
    }

    /**
     * Holds every Async started by this instance while it runs. Each task is added just before its
     * callbacks are set and run, and it is removed as the first step of its completion callback.
     */
    ArrayList<Async> asyncArrayList;

    /**
     * True once a refresh token has been stored, even an empty one. Unlike logined, only null
     * counts as absent here.
     */
    public static  boolean authed(){
        if(OpenamStorage.readRefreshToken()==null){
            return false;
        }
        return true;
    }
    /**
     * TextUtils.isEmpty treats both null and the empty string as no access token.
     */
    public static  boolean logined(){
        if(TextUtils.isEmpty(OpenamStorage.readAccssToken())){
            return false;
        }
        return true;
    }
    /**
     * Checks only that getInfo stored a non-empty realNameVerified value; the value itself is not
     * compared.
     */
    public static  boolean idcVerify(){
        if(OpenamStorage.readRealNameVerified().equals("")){
            return false;
        }
        return true;
    }
    /**
     * Only "1", the value the app writes after a successful face check, counts.
     */
    public static  boolean faceVerify(){
        if(OpenamStorage.readRealManVerified().equals("1")){
            return true;
        }
        return false;
    }
    /**
     * This accessor and the three below return the profile fields saved by the last successful
     * getInfo.
     */
    public static String realName(){
        return OpenamStorage.readUserRealName();
    }
    public static String idcNum(){
        return OpenamStorage.readIdnetCertNo();
    }
    public static String unifyUuid(){
        return OpenamStorage.readUnifyUserId();
    }
    public static String mobileNum(){
        return OpenamStorage.readMobile();
    }
    /**
     * The context argument is not used here or in getRefreshToken; both tokens come straight from
     * OpenamStorage.
     */
    public String getAccessToken(Context context){
        return OpenamStorage.readAccssToken();
    }


    public String getRefreshToken(Context context){
        return OpenamStorage.readRefreshToken();
    }

    /**
     * Exchanges the caller's credentials for tokens at ACCESS_TOKEN_URI. The param object is
     * changed in place: the client id and secret from openamConfig replace whatever it held.
     */
    public void accessToken(final Context context, final AccessTokenRequestParam param, final AccessTokenRespHandle handle){
        final Async async=new Async(this);
        asyncArrayList.add(async);
        async.onProgressing(new Async.Progress<OpenamAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(OpenamAPI data) {
                long timeStamp=new Date().getTime();
                // The salted hash is computed but not sent with the request
                String passwordHash= MD5Util.string2MD5(MD5Util.string2MD5(param.getPassword())+timeStamp);
                param.setClientId(openamConfig.getClientId());
                param.setClientSecret(openamConfig.getClientSecret());
                OpenamNet openamNet = new OpenamNet();
                BaseResp baseResp = openamNet.postRequest(openamConfig.ACCESS_TOKEN_URI, param, AccessTokenResp.class);
                // Only an exact AccessTokenResp is treated as success. Both tokens are saved here
                // in the task, before doCompleted runs, so authed and logined already return true
                // when onSucc is called.
                if (baseResp.getClass().equals(AccessTokenResp.class)) {
                    AccessTokenResp resp = (AccessTokenResp) baseResp;
                    final String access_token=resp.getAccessToken();

                    final String refresh_token=resp.getRefreshToken();
                    OpenamStorage.saveAccessToken(access_token);
                    OpenamStorage.saveRefreshToken(refresh_token);
                   Log.d("OpenamAPI",  "保存");
                }
                return baseResp;
            }
        }).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
            @Override
            public void doCompleted(OpenamAPI data, BaseResp resp) {
                // The task is removed before dispatch, so it is released even if the handler
                // throws.
                asyncArrayList.remove(async);
                // The two checks compare exact classes. A response of any other type, including a
                // subclass of either, reaches neither onError nor onSucc, and the handler is never
                // called.
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                }
                if (resp.getClass().equals(AccessTokenResp.class)) {
                    handle.onSucc((AccessTokenResp) resp);
                }
            }
        }).run();
    }

    /**
     * Posts the param as given to ACCESSTOKEN_LOGIN_URI, adding no client credentials. Nothing
     * from the answer is stored; the typed response only reaches the handler.
     */
    public void accessTokenLogin(Context context, final AccessTokenLoginRequestParam param, final AccessTokenLoginRespHandle handle){
        final Async async=new Async(this);
        asyncArrayList.add(async);
        async.onProgressing(new Async.Progress<OpenamAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(OpenamAPI data) {
                OpenamNet openamNet = new OpenamNet();
                BaseResp baseResp = openamNet.postRequest(openamConfig.ACCESSTOKEN_LOGIN_URI, param, AccessTokenLoginResp.class);
                if (baseResp.getClass().equals(AccessTokenLoginResp.class)) {
                }
                return baseResp;
            }
        }).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
            @Override
            public void doCompleted(OpenamAPI data, BaseResp resp) {
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                }
                if (resp.getClass().equals(AccessTokenLoginResp.class)) {
                    handle.onSucc((AccessTokenLoginResp) resp);
                }
            }
        }).run();
    }

    /**
     * Posts the face-login param unchanged to QRCODE_FACE_LOGIN_URI. The result is dispatched like
     * the other calls and OpenamStorage is not touched.
     */
    public void QRCodeLogin(Context context, final QRCodeFaceLoginRequestParam param, final QRCodeFaceLoginRespHandle handle){
        final Async async=new Async(this);
        asyncArrayList.add(async);
        async.onProgressing(new Async.Progress<OpenamAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(OpenamAPI data) {

                OpenamNet openamNet = new OpenamNet();
                BaseResp baseResp = openamNet.postRequest(openamConfig.QRCODE_FACE_LOGIN_URI, param, QRCodeFaceLoginResp.class);
                if (baseResp.getClass().equals(QRCodeFaceLoginResp.class)) {
                    QRCodeFaceLoginResp resp = (QRCodeFaceLoginResp) baseResp;
                }
                return baseResp;
            }
        }).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
            @Override
            public void doCompleted(OpenamAPI data, BaseResp resp) {
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                }
                if (resp.getClass().equals(QRCodeFaceLoginResp.class)) {
                    handle.onSucc((QRCodeFaceLoginResp) resp);
                }
            }
        }).run();
    }
    /**
     * Posts to ACCESS_TOKEN_URI, the same endpoint accessToken uses, but parses the answer as
     * IdCardInformationLoginResp. It saves no tokens, so authed and logined are unchanged after
     * it.
     */
    public void idCardInformationLogin(Context context, final IdCardInformationLoginRequestParam param, final IdCardInformationLoginHandle handle){
        final Async async=new Async(this);
        asyncArrayList.add(async);
        async.onProgressing(new Async.Progress<OpenamAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(OpenamAPI data) {

                OpenamNet openamNet = new OpenamNet();
                BaseResp baseResp = openamNet.postRequest(openamConfig.ACCESS_TOKEN_URI, param, IdCardInformationLoginResp.class);
                if (baseResp.getClass().equals(IdCardInformationLoginResp.class)) {
                    IdCardInformationLoginResp resp = (IdCardInformationLoginResp) baseResp;
                }
                return baseResp;
            }
        }).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
            @Override
            public void doCompleted(OpenamAPI data, BaseResp resp) {
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                }
                if (resp.getClass().equals(IdCardInformationLoginResp.class)) {
                    handle.onSucc((IdCardInformationLoginResp) resp);
                }
            }
        }).run();
    }
    /**
     * Replaces tokens with a refresh grant. Realm, grant type and redirect are fixed here and the
     * client fields come from openamConfig; all overwrite the caller's values.
     */
    public void refreshToken(Context context, final RefreshTokenRequestParam param, final RefreshTokenRespHandle handle){
        final Async async=new Async(this);
        asyncArrayList.add(async);
        async.onProgressing(new Async.Progress<OpenamAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(OpenamAPI data) {
                param.setRealm("/tyrz/mobile");
                param.setGrant_type("refresh_token");
                param.setRedirect_uri("https://www.baidu.com");

                param.setClient_id(openamConfig.getClientId());
                param.setClient_secret(openamConfig.getClientSecret());
                // The refresh token is read from OpenamStorage, where the other calls keep it.
                param.setRefresh_token(OpenamStorage.readRefreshToken());
                Log.d("OpenamAPI",openamConfig.getClientId());
                OpenamNet openamNet = new OpenamNet();
                // On success both stored tokens are replaced, so the next getInfo sends the new
                // access token and authed keeps returning true.
                BaseResp baseResp = openamNet.postRequest(openamConfig.ACCESS_TOKEN_URI, param, RefreshTokenResp.class);
                if (baseResp.getClass().equals(RefreshTokenResp.class)) {
                    RefreshTokenResp resp = (RefreshTokenResp) baseResp;
                    final String access_token=resp.getAccessToken();
                    final String refresh_token=resp.getRefreshToken();
                    OpenamStorage.saveAccessToken(access_token);
                    OpenamStorage.saveRefreshToken(refresh_token);
                }
                return baseResp;
            }
        }).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
            @Override
            public void doCompleted(OpenamAPI data, BaseResp resp) {
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                }
                if (resp.getClass().equals(RefreshTokenResp.class)) {
                    handle.onSucc((RefreshTokenResp) resp);
                }
            }
        }).run();
    }
    /**
     * Fetches the profile for the stored access token with a GET request and caches it. The
     * Progress callback is the raw type, so doProgress takes Object, but its result goes through
     * the same typed completion dispatch as the other calls.
     */
    public void getInfo(Context context, final GetInfoRequestParam param, final GetInfoRespHandle handle){
        final Async async=new Async(this);
        asyncArrayList.add(async);
        async.onProgressing(new Async.Progress() {
            @Override
            public BaseResp doProgress(Object data) {
                // Any access token already set in the param is replaced by the one in storage.
                param.setAccess_token(OpenamStorage.readAccssToken());
                OpenamNet openamNet = new OpenamNet();
                BaseResp baseResp = openamNet.getRequest(openamConfig.GET_INFO_URI,  param, GetInfoResp.class);
                // All seven fields are saved before onSucc runs, so realName, idcNum, unifyUuid,
                // mobileNum, idcVerify and faceVerify already reflect this response inside the
                // handler.
                if (baseResp.getClass().equals(GetInfoResp.class)) {

                    GetInfoResp resp = (GetInfoResp) baseResp;
                    OpenamStorage.saveIdentCertNo(resp.getIdentCertNo());
                    OpenamStorage.saveUnifyUserId(resp.getUnifyUserId());
                    OpenamStorage.saveUserRealName(resp.getUserRealName());
                    OpenamStorage.saveRealManVerified(resp.getRealManVerified());
                    OpenamStorage.saveRealNameVerified(resp.getRealNameVerified());
                    OpenamStorage.saveMobile(resp.getMobile());
                    OpenamStorage.saveUniUserAcc(resp.getUnifyUserAcc());
                }
                return baseResp;
            }
        }).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
            @Override
            public void doCompleted(OpenamAPI data, BaseResp resp) {
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                }
                if (resp.getClass().equals(GetInfoResp.class)) {
                    handle.onSucc((GetInfoResp) resp);
                }
            }
        }).run();
    }
    /**
     * Posts the ticket param unchanged to QRCODE_WITH_TICKET_LOGIN_URI and only reports the
     * outcome; nothing is stored.
     */
    public void acQRCodeWithTicket(Context context, final QRCodeWithTicketRequestParam param, final QRCodeWithTicketRespHandle handle){
        final Async async=new Async(this);
        asyncArrayList.add(async);
        async.onProgressing(new Async.Progress<OpenamAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(OpenamAPI data) {
                OpenamNet openamNet = new OpenamNet();
                BaseResp baseResp = openamNet.postRequest(openamConfig.QRCODE_WITH_TICKET_LOGIN_URI, param, QRCodeWithTicketResp.class);
                if (baseResp.getClass().equals(QRCodeWithTicketResp.class)) {
                    QRCodeWithTicketResp resp = (QRCodeWithTicketResp) baseResp;
                }
                return baseResp;
            }
        }).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
            @Override
            public void doCompleted(OpenamAPI data, BaseResp resp) {
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                }
                if (resp.getClass().equals(QRCodeWithTicketResp.class)) {
                    handle.onSucc((QRCodeWithTicketResp) resp);
                }
            }
        }).run();
    }

}
