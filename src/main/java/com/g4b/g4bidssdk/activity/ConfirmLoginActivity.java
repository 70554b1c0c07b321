/*
 * Shows a confirm-or-cancel screen for a login request, with the flow chosen by the intent's label
 * extra. For ac_accesstoken, confirming sends an access-token login through OpenamAPI using the
 * signText extra as the auth id. The screen closes only when the response status is "1". For
 * ac_mobilecert, confirming does nothing, and back or cancel always close the screen.
 */
package com.g4b.g4bidssdk.activity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.activity.base.BaseActivity;
import com.g4b.g4bidssdk.openam.OpenamAPI;
import com.g4b.g4bidssdk.openam.OpenamStorage;
import com.g4b.g4bidssdk.openam.handle.AccessTokenLoginRespHandle;
import com.g4b.g4bidssdk.openam.model.AccessTokenLoginRequestParam;
import com.g4b.g4bidssdk.openam.model.AccessTokenLoginResp;
import com.g4b.g4bidssdk.openam.model.ErrorResp;

import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmLoginActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton btn_back;
    private Button btnConfirmLogin;
    private Button btnCancle;
    private String label;
    PublicKey publicKey = null;
    private String signText;


    /**
     * Packs signText and the stored access token into JSON and Base64-encodes it. The request
     * itself is built only from signText.
     */
    private void acAccessTokenLogin(){
        JSONObject js = new JSONObject();
        try {
            js.put("signText",signText);
            js.put("accessToken",OpenamStorage.readAccssToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String s = Base64.encodeToString(js.toString().getBytes(),Base64.DEFAULT);

        AccessTokenLoginRequestParam param = new AccessTokenLoginRequestParam();
        param.setAuth_id(signText);
        // toHeads is called after the auth id is set and before the request is sent.
        param.toHeads();

        // An error callback, or any status other than "1", leaves the screen open with a failure
        // toast so the user can retry or cancel.
        OpenamAPI.getInstance().accessTokenLogin(mContext, param, new AccessTokenLoginRespHandle() {
            @Override
            public void onError(ErrorResp resp) {
                Toast.makeText(mContext,"登录失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucc(AccessTokenLoginResp accessTokenLoginResp) {
                String status = accessTokenLoginResp.getStatus();
                if (status.equals("1")){
                    Toast.makeText(mContext,"登录成功",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(mContext,"登录失败",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_login;
    }

    @Override
    protected void init() {
        btn_back = findViewById(R.id.btn_back);
        btnConfirmLogin = findViewById(R.id.btnConfirmLogin);
        btnCancle =  findViewById(R.id.btnCancle);
        btnCancle.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btnConfirmLogin.setOnClickListener(this);

        // The label extra is required. init reads it from getExtras directly, and onClick compares
        // it on every confirm.
        label= (String) this.getIntent().getExtras().get("label");

        // signText is read only for the two labels that use it. For any other label it stays null.
        if (label.equals("ac_mobilecert") || label.equals("ac_accesstoken")){
            signText= (String) this.getIntent().getExtras().get("signText");
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back || id == R.id.btnCancle) {
            finish();
        } else if (id == R.id.btnConfirmLogin) {
            if (label.equals("ac_mobilecert")){
                return;
            }
            if (label.equals("ac_accesstoken")){
                acAccessTokenLogin();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
