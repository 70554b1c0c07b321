/*
 * Runs real-name verification for a name and ID number. realNameVerify checks the number, then
 * getRealNameChannel picks a verification source, either the one configured in G4BIDSConfig or one
 * fetched from CauAPI, and requestAuthIdentity sends the name, number and source for checking.
 * Results reach the caller only through the RealNameVerifyUtilHandle given to realNameVerify, as
 * Error or Success with a Chinese message. realNameVerify stores the context and handle in fields
 * the callbacks read, so it must run first, and a second call on the same instance replaces them.
 */
package com.g4b.g4bidssdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.cau.CauAPI;
import com.g4b.g4bidssdk.cau.handle.OcrAuthIdentityRespHandle;
import com.g4b.g4bidssdk.cau.handle.RealManChannelRespHandle;
import com.g4b.g4bidssdk.cau.handle.RealNameVerifyUtilHandle;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.cau.model.OcrAuthIdentityResp;
import com.g4b.g4bidssdk.cau.model.OcrtAuthIdentityTokenReuqestParam;
import com.g4b.g4bidssdk.cau.model.RealManChannelResp;
import com.g4b.g4bidssdk.cau.model.RealManChannelTokenRequestParam;
import com.g4b.g4bidssdk.utility.InitUtility;

public class realNameTokenVerifyUtil {
    String TAG = "realNameTokenVerifyUtil";
    RealNameVerifyUtilHandle realNameVerifyUtilHandle;
    private Context mContext;
    CauAPI cauAPI;
    private String testterminalId;
    private String testterminalKey;

    /**
     * Terminal id and key are copied from InitUtility when the object is built, so later changes
     * there are not seen by this instance.
     */
    public realNameTokenVerifyUtil() {
        cauAPI = CauAPI.getInstant();
        this.testterminalId = InitUtility.testterminalId;
        this.testterminalKey = InitUtility.testterminalKey;
    }

    private void getRealNameChannel(final String name, final String idcNum) {
        // A configured channel skips the network lookup and is used as the source directly.
        if (!TextUtils.isEmpty(G4BIDSConfig.getGetRealVerifyChanel())) {
            requestAuthIdentity(name, idcNum, G4BIDSConfig.getGetRealVerifyChanel());
            return;
        }
        RealManChannelTokenRequestParam param = new RealManChannelTokenRequestParam();
        param.setSourceGroup("EXTER_REAL_NAME");
        // Asynchronous; the verification request starts only from onSuccess, using the returned
        // source.
        CauAPI.getInstant().getRealManTokenChannel(mContext, param, new RealManChannelRespHandle() {
            @Override
            public void onError(ErrorResp resp) {
                String msg = resp.getMsg();
                // The server message is passed on without a prefix, unlike errors from
                // requestAuthIdentity.
                realNameVerifyUtilHandle.Error(msg);
            }

            @Override
            public void onSuccess(RealManChannelResp resp) {
                String source = resp.getSource();
                requestAuthIdentity(name, idcNum, source);
            }
        });
    }


    final void requestAuthIdentity(final String idcName, final String idCardNumber, String source) {
        OcrtAuthIdentityTokenReuqestParam param = new OcrtAuthIdentityTokenReuqestParam();
        param.setSource(source);
        param.setFullName(idcName);
        param.setIdentityNum(idCardNumber);
        Log.i("", "requestAuthIdentity: " + param.toString());
        cauAPI.ocrReuqestTokenAuthIdentity(mContext, param, new OcrAuthIdentityRespHandle() {
            @Override
            public void onError(ErrorResp resp) {
                // Prefixes the server message with "实名认证" ("real-name verification") so the caller
                // can tell which step failed.
                realNameVerifyUtilHandle.Error("实名认证" + resp.getMsg());
                Log.i(TAG, "onError: " + resp.getMsg() + "  " + resp.getResultCode());
            }

            @Override
            public void onSuccess(OcrAuthIdentityResp resp) {
                Log.i(TAG, "onSuccess: " + resp.getMsg());
                realNameVerifyUtilHandle.Success("实名认证成功！");
            }
        });
    }

    public void realNameVerify(Context context, String name, String idcNum, RealNameVerifyUtilHandle handle) {
        this.mContext = context;
        this.realNameVerifyUtilHandle = handle;
        // A rejected number ends here with an error callback and no network request.
        if (IdcardVerifyUtil.isValidatedAllIdcard(idcNum)) {
            getRealNameChannel(name, idcNum);
        } else {
            realNameVerifyUtilHandle.Error("请输入正确的身份证号码!");
        }
    }
}
