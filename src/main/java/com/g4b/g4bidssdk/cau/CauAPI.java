/*
 * Wraps a set of server calls (SMS sending, password and mobile change, registration, key-value
 * saving, OCR and face identity checks, data signing, real-person channel lookup) as asynchronous
 * requests that report back through handler callbacks. Each method builds an Async bound to this
 * object. Its progress step calls CauNet.postRequest with an endpoint, the request parameter and
 * the expected response class, and gets back a BaseResp. Its completion step routes that response
 * by exact class: ErrorResp goes to onError, the expected class goes to the success callback (for
 * sendMsm only when the result code is "1"), and any other class reaches neither callback. Callers
 * get the shared instance from getInstant.
 */
package com.g4b.g4bidssdk.cau;

import android.content.Context;
import android.util.Log;

import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.cau.handle.ChangeMobileRespHandle;
import com.g4b.g4bidssdk.cau.handle.ChangePasswordRespHandle;
import com.g4b.g4bidssdk.cau.handle.DataSignHandle;
import com.g4b.g4bidssdk.cau.handle.FaceIdentityRespHandle;
import com.g4b.g4bidssdk.cau.handle.FaceIdentityRespHandle2;
import com.g4b.g4bidssdk.cau.handle.OcrAuthIdentityRespHandle;
import com.g4b.g4bidssdk.cau.handle.RealManChannelRespHandle;
import com.g4b.g4bidssdk.cau.handle.RegsterRespHandle;
import com.g4b.g4bidssdk.cau.handle.SaveKvHandle;
import com.g4b.g4bidssdk.cau.handle.SendMsmRespHandle;
import com.g4b.g4bidssdk.cau.model.BaseResp;
import com.g4b.g4bidssdk.cau.model.ChangeMobileRequestParam;
import com.g4b.g4bidssdk.cau.model.ChangeMobileResp;
import com.g4b.g4bidssdk.cau.model.ChangePasswordRequestParam;
import com.g4b.g4bidssdk.cau.model.ChangePasswordResp;
import com.g4b.g4bidssdk.cau.model.DataSignRequestParam;
import com.g4b.g4bidssdk.cau.model.DataSignResp;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.cau.model.FaceIdentityRequestParam;
import com.g4b.g4bidssdk.cau.model.FaceIdentityRequestParam2;
import com.g4b.g4bidssdk.cau.model.FaceIdentityRequestParam3;
import com.g4b.g4bidssdk.cau.model.FaceIdentityResp;
import com.g4b.g4bidssdk.cau.model.FaceIdentityResp2;
import com.g4b.g4bidssdk.cau.model.OcrAuthIdentityResp;
import com.g4b.g4bidssdk.cau.model.OcrtAuthIdentityReuqestParam;
import com.g4b.g4bidssdk.cau.model.OcrtAuthIdentityTokenReuqestParam;
import com.g4b.g4bidssdk.cau.model.RealManChannelRequestParam;
import com.g4b.g4bidssdk.cau.model.RealManChannelResp;
import com.g4b.g4bidssdk.cau.model.RealManChannelTokenRequestParam;
import com.g4b.g4bidssdk.cau.model.RegisterRequestParam;
import com.g4b.g4bidssdk.cau.model.RegsterResp;
import com.g4b.g4bidssdk.cau.model.SaveKvParam;
import com.g4b.g4bidssdk.cau.model.SaveKvResp;
import com.g4b.g4bidssdk.cau.model.SendMsmRequestParam;
import com.g4b.g4bidssdk.cau.model.SendMsmResp;
import com.g4b.g4bidssdk.utils.Async;

import java.util.ArrayList;

public class CauAPI {

    private static final String TAG = "CauAPI";
    private  CauAPI cauAPI;
    /**
     * Source of the endpoint values passed to CauNet, such as SEND_MSM_URI or FACE_IDENTIFICATION.
     * The shared instance uses the holder's anonymous config.
     */
    CauConfig cauConfig;
    /**
     * Set by init and held statically, so it is shared by every CauAPI instance, including any
     * built directly through the public constructor.
     */
    public static Context applicationContext;
    /**
     * Holds the Async objects started by sendMsm, changePassword, registerUnifyUser and
     * changeMobile, from just before run until their completion step removes them.
     */
    ArrayList<Async> asyncArrayList;

    // Lazily created singleton whose gateway comes from G4BIDSConfig
    static class CauAPIHolder {
    /**
     * getGateway reads G4BIDSConfig.getCauBaseApi() on every call rather than once here, so a base
     * address changed later in G4BIDSConfig is still picked up.
     */
    static CauConfig cauConfig = new CauConfig() {
        @Override
        public String getGateway() {
            return G4BIDSConfig.getCauBaseApi();
        }
    };
        /**
         * Built when CauAPIHolder is first initialised, which Java defers until getInstant first
         * touches INSTANCE, so the singleton is created lazily and only once.
         */
        final static CauAPI INSTANCE = new CauAPI(cauConfig);

        private CauAPIHolder() {}
    }


    /**
     * Any CauConfig can be injected here. The shared instance from getInstant always uses the
     * holder's config.
     */
    public CauAPI(CauConfig cauConfig) {
        this.cauConfig = cauConfig;
        this.asyncArrayList = new ArrayList<>();
    }


    public static CauAPI getInstant() {
        return CauAPIHolder.INSTANCE;
    }


    /**
     * Only stores the context in the static field. A later call replaces the earlier context for
     * all instances.
     */
    public static void  init(Context context){
        applicationContext=context;
    }


    /**
     * Example of the result-code rule: a SendMsmResp with resultCode "1" goes to onSucc. One with
     * resultCode "0" and msg "x" is turned into an ErrorResp carrying "0" and "x" and goes to
     * onError.
     */
    public void sendMsm(Context context, SendMsmRequestParam sendMsmRequestParam, final SendMsmRespHandle handle) {

        // The response type is BaseResp rather than SendMsmResp because the progress step may also
        // return an ErrorResp, and the completion step must accept both.
        final Async<CauAPI, BaseResp> async = new Async<>(this);

        // The async is added before run so that the completion step has an entry to remove.
        asyncArrayList.add(async);

        async.onProgressing(new Async.Progress<CauAPI,BaseResp>() {
            @Override
            public BaseResp doProgress(CauAPI cauAPI) {
                sendMsmRequestParam.setMobileNo(sendMsmRequestParam.getMobileNo());
                return new CauNet().postRequest(cauConfig.SEND_MSM_URI, sendMsmRequestParam, SendMsmResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI api, BaseResp baseResp) {
                api.asyncArrayList.remove(async);
                // getClass().equals matches the exact class only, so a subclass of ErrorResp would
                // not be routed here. The return keeps the success branch below from being
                // evaluated.
                if (baseResp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) baseResp);
                    return;
                }
                // A transport-level success still has to pass the resultCode check below before
                // the caller sees onSucc.
                if (baseResp.getClass().equals(SendMsmResp.class)) {
                    SendMsmResp sendMsmResp = ((SendMsmResp) baseResp);
                    // The code is compared as the string "1", so a numeric-looking value such as
                    // "01" counts as a failure.
                    if (sendMsmResp.getResultCode().equals("1")) {
                        handle.onSucc(sendMsmResp);
                    }else {
                        // The failure is repackaged as an ErrorResp so the handler's onError
                        // receives the same type it gets for transport errors.
                        ErrorResp errorResp = new ErrorResp();
                        errorResp.setResultCode(sendMsmResp.getResultCode());
                        errorResp.setMsg(sendMsmResp.getMsg());
                        handle.onError(errorResp);
                    }
                }
            }
        }
        ).run();
    }

    /**
     * The same pattern as sendMsm, but with no resultCode check: any ChangePasswordResp goes to
     * onSuccess whatever its content.
     */
    public void changePassword(Context context, ChangePasswordRequestParam changePasswordRequestParam, final ChangePasswordRespHandle handle) {

        final Async<CauAPI, ChangePasswordResp> async = new Async<>(this);

        asyncArrayList.add(async);

        // Raw Progress and Completed types are used here, so doProgress may return an ErrorResp
        // even though the Async is declared with ChangePasswordResp. The completion step therefore
        // works on Object and casts after checking the class.
        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object api) {
                return new CauNet().postRequest(cauConfig.CHANGE_PASSWORD, changePasswordRequestParam, ChangePasswordResp.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object api, Object resp) {
                asyncArrayList.remove(async);
                // There is no return after onError. The class check below cannot also match an
                // ErrorResp, so exactly one handler fires for these two classes and none for any
                // other.
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                    Log.d(TAG,  resp.toString());
                }

                if (resp.getClass().equals( ChangePasswordResp.class)) {
                    handle.onSuccess((ChangePasswordResp) resp);
                    Log.d(TAG,  resp.toString());
                }
            }
        }
        ).run();
    }


    /**
     * Registration follows the changePassword flow. The response is logged with the
     * "RegisterActivity" prefix on both the error and success paths.
     */
    public void registerUnifyUser(Context context, RegisterRequestParam registerRequestParam, final RegsterRespHandle handle) {

        final Async<CauAPI, RegsterResp> async = new Async<>(this);

        asyncArrayList.add(async);

        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object api) {
                return new CauNet().postRequest(cauConfig.REGISTER_URI, registerRequestParam, RegsterResp.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object api, Object resp) {
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                    Log.i(TAG, "RegisterActivity: " + resp.toString());
                }
                if (resp.getClass().equals(RegsterResp.class)) {
                    handle.onSuccess((RegsterResp) resp);
                    Log.i(TAG, "RegisterActivity: " + resp.toString());
                }
            }
        }
        ).run();
    }

    /**
     * Uses typed callbacks like sendMsm, but like changePassword it passes any ChangeMobileResp to
     * onSuccess without inspecting its result code.
     */
    public void changeMobile(Context context, ChangeMobileRequestParam changeMobileRequestParam, final ChangeMobileRespHandle handle) {

        // Declared with BaseResp so the typed progress step can return either ChangeMobileResp or
        // ErrorResp without casts.
        final Async<CauAPI, BaseResp> async = new Async<>(this);

        asyncArrayList.add(async);

        async.onProgressing(new Async.Progress<CauAPI,BaseResp>() {
            @Override
            public BaseResp doProgress(CauAPI cauAPI) {
                return new CauNet().postRequest(cauConfig.CHANGE_MOBILE, changeMobileRequestParam, ChangeMobileResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI api, BaseResp baseResp) {
                asyncArrayList.remove(async);
                if (baseResp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) baseResp);
                    Log.d(TAG,  baseResp.toString());
                }
                if (baseResp.getClass().equals( ChangeMobileResp.class)) {
                    handle.onSuccess((ChangeMobileResp) baseResp);
                    Log.d(TAG,  baseResp.toString());
                }
            }
        }
        ).run();
    }


    /**
     * Unlike the four methods above, the remaining methods do not add their async to
     * asyncArrayList before run.
     */
    public void saveKv(Context context, SaveKvParam param, final SaveKvHandle handle) {

        // The declared type parameter ChangeMobileResp has no effect on routing, because raw
        // callbacks are used. The response is checked against SaveKvResp below.
        final Async<CauAPI, ChangeMobileResp> async = new Async<>(this);

        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object api) {
                return new CauNet().postRequest(cauConfig.SAVE_KV, param, SaveKvResp.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object api, Object resp) {
                // This async was never added to the list, so ArrayList.remove finds no match and
                // leaves the list unchanged. The same holds for every method below.
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                }
                if (resp.getClass().equals(SaveKvResp.class)) {
                    handle.onSuccess((SaveKvResp) resp);
                }
            }
        }
        ).run();
    }

    /**
     * Sends the OCR identity request to AUTH_IDENTITY. A returned ErrorResp is logged before being
     * passed on, while a success is passed on without logging.
     */
    public void ocrReuqestAuthIdentity(Context context, OcrtAuthIdentityReuqestParam param, final OcrAuthIdentityRespHandle handle) {

        final Async<CauAPI, OcrAuthIdentityResp> async = new Async<>(this);

        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object api) {
                return new CauNet().postRequest(cauConfig.AUTH_IDENTITY, param, OcrAuthIdentityResp.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object api, Object resp) {
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                    Log.i(TAG, "ocrReuqestAuthIdentity: " + resp.toString());
                }
                if (resp.getClass().equals( OcrAuthIdentityResp.class)) {
                    handle.onSuccess((OcrAuthIdentityResp) resp);
                }
            }
        }
        ).run();
    }

    /**
     * A token-based variant of ocrReuqestAuthIdentity. It differs only in the parameter type and
     * the AUTH_IDENTITY_TOKEN endpoint, and reuses the same handler type, response class and log
     * prefix.
     */
    public void ocrReuqestTokenAuthIdentity(Context context, OcrtAuthIdentityTokenReuqestParam param, final OcrAuthIdentityRespHandle handle) {

        final Async<CauAPI, OcrAuthIdentityResp> async = new Async<>(this);

        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object api) {
                return new CauNet().postRequest(cauConfig.AUTH_IDENTITY_TOKEN, param, OcrAuthIdentityResp.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object api, Object resp) {
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                    Log.i(TAG, "ocrReuqestAuthIdentity: " + resp.toString());
                }
                if (resp.getClass().equals( OcrAuthIdentityResp.class)) {
                    handle.onSuccess((OcrAuthIdentityResp) resp);
                }
            }
        }
        ).run();
    }

    /**
     * The face identity request goes to FACE_IDENTIFICATION. Only an exact FaceIdentityResp or
     * ErrorResp reaches the handler.
     */
    public void faceIdentityAndBody(Context context, FaceIdentityRequestParam param, final FaceIdentityRespHandle handle) {

        final Async<CauAPI, FaceIdentityResp> async = new Async<>(this);

        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object api) {
                return new CauNet().postRequest(cauConfig.FACE_IDENTIFICATION, param, FaceIdentityResp.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object api, Object resp) {
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                }
                if (resp.getClass().equals( FaceIdentityResp.class)) {
                    handle.onSuccess((FaceIdentityResp) resp);
                }
            }
        }
        ).run();
    }

    /**
     * The second face identity variant, posted to FACE_IDENTIFICATION2, which expects
     * FaceIdentityResp2 and reports through FaceIdentityRespHandle2.
     */
    public void faceIdentityAndBody2(Context context, FaceIdentityRequestParam2 param, final FaceIdentityRespHandle2 handle) {

        final Async<CauAPI, FaceIdentityResp2> async = new Async<>(this);

        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object api) {
                return new CauNet().postRequest(cauConfig.FACE_IDENTIFICATION2, param, FaceIdentityResp2.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object api, Object resp) {
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                }
                if (resp.getClass().equals(FaceIdentityResp2.class)) {
                    handle.onSuccess((FaceIdentityResp2) resp);
                }
            }
        }
        ).run();
    }

    /**
     * Shares the response class and handler type with faceIdentityAndBody2. Only the parameter
     * type and the FACE_IDENTIFICATION3 endpoint differ, so one handler implementation can serve
     * both.
     */
    public void faceIdentityAndBody3(Context context, FaceIdentityRequestParam3 param, final FaceIdentityRespHandle2 handle) {

        final Async<CauAPI, FaceIdentityResp2> async = new Async<>(this);

        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object api) {
                return new CauNet().postRequest(cauConfig.FACE_IDENTIFICATION3, param, FaceIdentityResp2.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object api, Object resp) {
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                }
                if (resp.getClass().equals(FaceIdentityResp2.class)) {
                    handle.onSuccess((FaceIdentityResp2) resp);
                }
            }
        }
        ).run();
    }


    /**
     * The signing request is the only call that does not take its endpoint from cauConfig.
     */
    public void dataSign(Context context, DataSignRequestParam param, final DataSignHandle handle) {

        final Async<CauAPI, DataSignResp> async = new Async<>(this);

        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object api) {
                // The URL is assembled on each call from G4BIDSConfig's sign-app base plus a fixed
                // path, so a change to that base affects the next request.
                return new CauNet().postRequest(G4BIDSConfig.getSignAppBaseApi() + "/g4bSignApp/getSignfileSignature", param, DataSignResp.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object api, Object resp) {
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                }
                if (resp.getClass().equals(DataSignResp.class)) {
                    handle.onSuccess((DataSignResp) resp);
                }
            }
        }
        ).run();
    }

    /**
     * Real-person channel lookup posted to REALMAN_CHANNEL, routed like the other calls: ErrorResp
     * to onError and RealManChannelResp to onSuccess.
     */
    public void getRealManChannel(Context context, RealManChannelRequestParam param, final RealManChannelRespHandle handle) {

        final Async<CauAPI, RealManChannelResp> async = new Async<>(this);

        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object api) {
                return new CauNet().postRequest(cauConfig.REALMAN_CHANNEL,param,RealManChannelResp.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object api, Object resp) {
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                }
                if (resp.getClass().equals(RealManChannelResp.class)) {
                    handle.onSuccess((RealManChannelResp) resp);
                }
            }
        }
        ).run();
    }


    /**
     * Token variant of getRealManChannel. It posts to REALMAN_CHANNEL_TOKEN and shares the
     * RealManChannelResp class and handler type, so callers can handle both lookups the same way.
     */
    public void getRealManTokenChannel(Context context, RealManChannelTokenRequestParam param, final RealManChannelRespHandle handle) {

        final Async<CauAPI, RealManChannelResp> async = new Async<>(this);

        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object api) {
                return new CauNet().postRequest(cauConfig.REALMAN_CHANNEL_TOKEN,param,RealManChannelResp.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object api, Object resp) {
                asyncArrayList.remove(async);
                if (resp.getClass().equals(ErrorResp.class)) {
                    handle.onError((ErrorResp) resp);
                }
                if (resp.getClass().equals(RealManChannelResp.class)) {
                    handle.onSuccess((RealManChannelResp) resp);
                }
            }
        }
        ).run();
    }

}
