/*
 * Runs a real-name check of a name and ID number using the terminal id and key that InitUtility
 * held when this object was built. realNameVerify stores the context and handler and rejects badly
 * formed ID numbers without any request. It then picks a verification source: the configured
 * channel if one is set, otherwise the one returned by the CAU channel call. The source, name and
 * number go to the OCR auth-identity call. Every outcome reaches the handler as a message string.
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
import com.g4b.g4bidssdk.cau.model.OcrtAuthIdentityReuqestParam;
import com.g4b.g4bidssdk.cau.model.RealManChannelRequestParam;
import com.g4b.g4bidssdk.cau.model.RealManChannelResp;
import com.g4b.g4bidssdk.utility.InitUtility;

/**
 * Real-name check with the terminal credentials (no sign-in needed): the twin of
 * realNameTokenVerifyUtil, making the two calls IdCardOcrActivity makes.
 */
public class realNameVerifyUtil {
    String TAG = "realNameVerifyUtil";
    RealNameVerifyUtilHandle realNameVerifyUtilHandle;
    private Context mContext;
    CauAPI cauAPI;
    private String testterminalId;
    private String testterminalKey;

    public realNameVerifyUtil() {
        cauAPI = CauAPI.getInstant();
        // The credentials are copied once here, so values set on InitUtility after construction
        // are not seen by this instance.
        this.testterminalId = InitUtility.testterminalId;
        this.testterminalKey = InitUtility.testterminalKey;
    }

    private void getRealNameChannel(final String name, final String idcNum) {
        // A non-empty configured channel skips the channel lookup entirely.
        if (!TextUtils.isEmpty(G4BIDSConfig.getGetRealVerifyChanel())) {
            requestAuthIdentity(name, idcNum, G4BIDSConfig.getGetRealVerifyChanel());
            return;
        }
        RealManChannelRequestParam param = new RealManChannelRequestParam();
        param.setTerminalId(testterminalId);
        param.setTerminalKey(testterminalKey);
        param.setSourceGroup("EXTER_REAL_NAME");
        cauAPI.getRealManChannel(mContext, param, new RealManChannelRespHandle() {
            @Override
            public void onError(ErrorResp resp) {
                // A failed channel lookup ends the flow here, and the identity call is never made.
                realNameVerifyUtilHandle.Error(resp.getMsg());
            }

            @Override
            public void onSuccess(RealManChannelResp resp) {
                requestAuthIdentity(name, idcNum, resp.getSource());
            }
        });
    }

    final void requestAuthIdentity(final String idcName, final String idCardNumber, String source) {
        OcrtAuthIdentityReuqestParam param = new OcrtAuthIdentityReuqestParam();
        param.setTerminalId(testterminalId);
        param.setTerminalKey(testterminalKey);
        param.setSource(source);
        param.setFullName(idcName);
        param.setIdentityNum(idCardNumber);
        cauAPI.ocrReuqestAuthIdentity(mContext, param, new OcrAuthIdentityRespHandle() {
            @Override
            public void onError(ErrorResp resp) {
                Log.i(TAG, "onError: " + resp.getMsg() + "  " + resp.getResultCode());
                // The server message gets the same label prefix that the success message starts
                // with.
                realNameVerifyUtilHandle.Error("实名认证" + resp.getMsg());
            }

            @Override
            public void onSuccess(OcrAuthIdentityResp resp) {
                realNameVerifyUtilHandle.Success("实名认证成功！");
            }
        });
    }

    public void realNameVerify(Context context, String name, String idcNum, RealNameVerifyUtilHandle handle) {
        // Both fields are set before any request because the callbacks read them later. A second
        // call made before the first one finishes replaces them for both calls.
        this.mContext = context;
        this.realNameVerifyUtilHandle = handle;
        if (IdcardVerifyUtil.isValidatedAllIdcard(idcNum)) {
            getRealNameChannel(name, idcNum);
        } else {
            realNameVerifyUtilHandle.Error("请输入正确的身份证号码!");
        }
    }
}
