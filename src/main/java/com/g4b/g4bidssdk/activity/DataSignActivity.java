/*
 * Asks the user for a certificate PIN and, when the button is tapped, signs the signData intent
 * extra through CauAPI.dataSign. The request carries the PIN's MD5 hash, the certSN taken from the
 * certInfo JSON extra, the idcNum extra with ID type "1", the device ID and the Base64 of the
 * data. The signature or an error message goes to the static DataSignHandler, and the activity
 * then finishes. A loading dialog stays up until one of those exits.
 */
package com.g4b.g4bidssdk.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.activity.base.BaseActivity;
import com.g4b.g4bidssdk.cau.CauAPI;
import com.g4b.g4bidssdk.cau.handle.DataSignHandle;
import com.g4b.g4bidssdk.cau.model.DataSignRequestParam;
import com.g4b.g4bidssdk.cau.model.DataSignResp;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.handle.DataSignHandler;
import com.g4b.g4bidssdk.utils.Base64;
import com.g4b.g4bidssdk.utils.LoadingUtil;
import com.g4b.g4bidssdk.utils.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSignActivity extends BaseActivity implements View.OnClickListener {

    private EditText ed_text;
    private Button btn_bridgeSign;
    private LinearLayout ll_all_layout;

    /**
     * Static and shared by every instance. Each exit path of dataSignRequest calls either
     * onSuccess or onError on it, so it must be assigned before the button is tapped.
     */
    public static DataSignHandler handle;


    /**
     * Expects the extras certInfo as a JSON string, idcNum as a String and signData as a byte
     * array. Every exit path dismisses the loading dialog and finishes the activity: the
     * missing-permission return and both callbacks.
     */
    public void dataSignRequest(){
        Dialog dialog = LoadingUtil.createLoadingDialog(this, "加载中...");

        Bundle extras = this.getIntent().getExtras();
        String certInfo = (String) extras.get("certInfo");
        String idcNum = (String) extras.get("idcNum");
        byte[] signData = (byte[])extras.get("signData");
        String pin = ed_text.getText().toString();
        String certSN =null;

        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs READ_PHONE_STATE. Without it, the error is reported and the activity
        // closes before anything is sent.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            handle.onError("获取权限失败");
            dialog.dismiss();
            finish();
            return;
        }


        // If certInfo is not valid JSON or has no certSN, the exception is only printed. certSN
        // stays null and the request is still sent.
        try {
            JSONObject jsonObject = new JSONObject(certInfo);
            certSN= jsonObject.getString("certSN");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String deviceID = tm.getDeviceId();
        // The PIN leaves the device only as this MD5 hash.
        String pinMD5 = MD5Util.string2MD5(pin);


        DataSignRequestParam param = new DataSignRequestParam();
        param.setSignCertPinHash(pinMD5);

        param.setCertSN(certSN);
        param.setIDNum(idcNum);
        param.setIDType("1");

        param.setDeviceId(deviceID);
        // Uses the project's own Base64 utility, not android.util.Base64.
        param.setSrcData(Base64.encode(signData));

        // Both callbacks report, then dismiss the dialog and finish, so each activity delivers at
        // most one result through a request.
        CauAPI.getInstant().dataSign(this, param, new DataSignHandle() {
            @Override
            public void onError(ErrorResp errorResp) {
                handle.onError(errorResp.getMsg());
                Log.d("DataSignActivity","22222222");
                dialog.dismiss();
                finish();
            }

            @Override
            public void onSuccess(DataSignResp dataSignResp) {
                handle.onSuccess(dataSignResp.getSignFileSignature());
                Log.d("DataSignActivity","1111111111");
                dialog.dismiss();
                finish();

            }
        });


    }





    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_sign;
    }

    @Override
    protected void init() {

        ed_text = (EditText) findViewById(R.id.ed_text);
        btn_bridgeSign = (Button) findViewById(R.id.btn_bridgeSign);
        ll_all_layout = (LinearLayout) findViewById(R.id.ll_all_layout);
        btn_bridgeSign.setOnClickListener(this);
        ed_text.setTransformationMethod(PasswordTransformationMethod.getInstance());//密码以点显示

    }

    /**
     * Only btn_bridgeSign has this listener, so any click here starts a sign request.
     */
    @Override
    public void onClick(View v) {
        dataSignRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
