/*
 * Runs a login screen that reads a username plus a password or SMS code, asks OpenAM for an access
 * token, then fetches the user's profile and passes it to the static LoginHandle as a string map
 * before closing. Register and forgot-password clicks are handed to G4BIDSCore. The eye icon
 * switches password masking. The code button opens a confirmation dialog and then runs a 30-second
 * countdown: a Timer thread lowers the shared index field and posts each value to mHandler, which
 * updates the button on the main thread.
 */
package com.g4b.g4bidssdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.activity.base.ActivityList;
import com.g4b.g4bidssdk.activity.base.BaseActivity;
import com.g4b.g4bidssdk.cau.CauAPI;
import com.g4b.g4bidssdk.cau.model.RegsterResp;
import com.g4b.g4bidssdk.cau.model.SendMsmRequestParam;
import com.g4b.g4bidssdk.custom.CreateAuthCodeDialog;
import com.g4b.g4bidssdk.handle.ChangePasswordHandle;
import com.g4b.g4bidssdk.handle.LoginHandle;
import com.g4b.g4bidssdk.handle.RegisterHandler;
import com.g4b.g4bidssdk.openam.OpenamAPI;
import com.g4b.g4bidssdk.openam.OpenamStorage;
import com.g4b.g4bidssdk.openam.handle.AccessTokenRespHandle;
import com.g4b.g4bidssdk.openam.handle.GetInfoRespHandle;
import com.g4b.g4bidssdk.openam.model.AccessTokenRequestParam;
import com.g4b.g4bidssdk.openam.model.AccessTokenResp;
import com.g4b.g4bidssdk.openam.model.ErrorResp;
import com.g4b.g4bidssdk.openam.model.GetInfoRequestParam;
import com.g4b.g4bidssdk.openam.model.GetInfoResp;
import com.g4b.g4bidssdk.cau.handle.SendMsmRespHandle;
import com.g4b.g4bidssdk.cau.model.SendMsmResp;
import com.g4b.g4bidssdk.utils.MD5Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static String TAG = "LoginActivity";
    private ImageView mImgIcon;
    EditText mEditUser;
    private EditText mEditPassword;
    private Button mBtnLogin;
    private TextView mTxtRegister;
    private TextView mTxtForgetPassword;
    private ImageView mImgAlipay;
    private ImageView mImgWechat;
    private ImageView mImgEye;
    Button mBtnAuthCode;
    /**
     * True while the password is shown in plain text. It starts false to match the masked field
     * and eye icon set in init.
     */
    private boolean isOpenPsw = false;
    public String mUserName;
    public String mPassWord;
    private LinearLayout mll_password;
    private LinearLayout mll_auth_code;
    /**
     * Chooses the credential openAmLogin sends: false sends the hashed password (or the plain
     * password for the mail suffix), true sends the SMS code.
     */
    private boolean isChangeLoginType = false;
    private EditText editAuthCode;
    /**
     * Static receiver of the login outcome. loginResult calls it directly, so it must be assigned
     * before a login request completes.
     */
    public static LoginHandle handle;

    public OpenamAPI openamAPI =  OpenamAPI.getInstance();
    public CauAPI cauAPI = CauAPI.getInstant();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init() {
        ActivityList.getInstance().lastActivity();

        mImgIcon = (ImageView) findViewById(R.id.imgIcon);
        mEditUser = (EditText) findViewById(R.id.editUser);
        mEditPassword = (EditText) findViewById(R.id.editPassword);
        mBtnLogin = (Button) findViewById(R.id.btnLogin);
        mTxtRegister = (TextView) findViewById(R.id.txtRegister);
        mTxtForgetPassword = (TextView) findViewById(R.id.txtForgetPassword);
        mImgAlipay = (ImageView) findViewById(R.id.imgAlipay);
        mImgWechat = (ImageView) findViewById(R.id.imgWechat);
        mImgEye = (ImageView) findViewById(R.id.imgEye);
        mBtnAuthCode = (Button) findViewById(R.id.btnAuthCode);
        mll_password = (LinearLayout) findViewById(R.id.ll_password);
        mll_auth_code = (LinearLayout) findViewById(R.id.ll_auth_code);
        editAuthCode = (EditText) findViewById(R.id.editAuthCode);
        // The screen opens in password mode, with the code row hidden.
        mll_password.setVisibility(View.VISIBLE);
        mll_auth_code.setVisibility(View.GONE);


        mImgEye.setOnClickListener(this);
        mImgIcon.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTxtRegister.setOnClickListener(this);
        mTxtForgetPassword.setOnClickListener(this);
        mImgAlipay.setOnClickListener(this);
        mImgWechat.setOnClickListener(this);
        mBtnAuthCode.setOnClickListener(this);

        // Starts masked, matching isOpenPsw == false, so the first eye click reveals the password.
        mImgEye.setImageResource(R.mipmap.login_conceal);
        mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEditUser.addTextChangedListener(mEditUserwatcher);

    }


    /**
     * Passes the outcome to the static handle. On failure it builds an Error with a fixed
     * description and ignores map, which callers pass as null.
     */
    public void loginResult(boolean result, HashMap<String, String> map) {
        if (result) {
            handle.Success(map);
        } else {
            com.g4b.g4bidssdk.model.Error error = new com.g4b.g4bidssdk.model.Error();
            error.setDescription("登录失败！");
            handle.Error(error);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLogin) {//登录
            Log.d("LoginActivity", "登录");

            // All three fields are read whatever the mode; openAmLogin decides which of them goes
            // into the request.
            mUserName = mEditUser.getText().toString();
            mPassWord = mEditPassword.getText().toString();
            String authCode = editAuthCode.getText().toString();

            openAmLogin(mUserName,mPassWord,authCode);

        }

        else if (id == R.id.txtRegister) {//注册
            G4BIDSCore.regist(new RegisterHandler() {
                @Override
                public void Success(RegsterResp resp) {
                    Toast.makeText(LoginActivity.this,"注册成功！",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void Error(com.g4b.g4bidssdk.cau.model.ErrorResp info) {
                    Toast.makeText(LoginActivity.this,"注册失败！",Toast.LENGTH_SHORT).show();
                }
            });

        }

        else if (id == R.id.txtForgetPassword) {//忘记密码
            G4BIDSCore.ForgetPassword(LoginActivity.this, new ChangePasswordHandle() {
                @Override
                public void Success(String info) {
                    Toast.makeText(LoginActivity.this,"修改手机号码成功！",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void Error(com.g4b.g4bidssdk.model.Error response) {
                    Toast.makeText(LoginActivity.this,"修改手机号码失败！",Toast.LENGTH_SHORT).show();
                }
            });
        }

        else if (id == R.id.imgAlipay) {//支付宝登录
        } else if (id == R.id.imgWechat) {//微信登录
        } else if (id == R.id.imgEye) {
            // Each click flips the flag, the icon and the transformation together so they stay in
            // step.
            if (isOpenPsw) {
                isOpenPsw = false;
                mImgEye.setImageResource(R.mipmap.login_conceal);
                mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                isOpenPsw = true;
                mImgEye.setImageResource(R.mipmap.login_open);
                mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        } else if (id == R.id.btnAuthCode) {//获取验证码
            Log.d(TAG, mEditUser.getText().toString());

            // An empty number shows a prompt and returns before any dialog is created.
            if (mEditUser.getText().toString() == null || mEditUser.getText().toString().equals("")) {
                Toast.makeText(LoginActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
                return;
            }

            // The dialog gets the number as typed when the button was pressed, not any later edit.
            final CreateAuthCodeDialog dialog = new CreateAuthCodeDialog(LoginActivity.this, mEditUser.getText().toString());
            //去掉标题
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //显示
            dialog.show();

            //设置确认按钮的回调
            dialog.setOnClickBtnConfirmPopListener(new CreateAuthCodeDialog.OnClickBtnConfirmPopListener() {
                @Override
                public void OnClickBtnConfirm(boolean isConfirm, String err) {
                    // Only a confirmed dialog starts the countdown. Setting index before TimerDown
                    // matters because the timer task decrements whatever index holds, so 30 gives
                    // 30 ticks of one second.
                    if (isConfirm) {
                        dialog.dismiss();
                        index = 30;
                        mBtnAuthCode.setEnabled(false);
                        TimerDown();
                    } else {
                        // On refusal the dialog stays open and its error text is shown.
                        Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }
    }


    TextWatcher mEditUserwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("beforeTextChanged", s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("onTextChanged", s.toString());
            // count != 0 means characters were inserted, so the suffix is added only when "@" is
            // typed or pasted, not when deleting back to "@". The setText call fires this watcher
            // again, but the new text no longer ends with "@", so it does not loop.
            if (s.toString().endsWith("@") && count != 0) {
                mEditUser.setText(s + "inbox.example");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("afterTextChanged", s.toString());

        }

    };


    /**
     * index is shared by the timer thread, which writes it, and the click handler, which resets it
     * to 30; timer is replaced on each TimerDown call.
     */
    Timer timer;
    int index;
    /**
     * Created with the no-argument constructor while the activity is built, so it uses that
     * thread's Looper, the main one, and handleMessage may touch views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6:
                    int val = ((Integer) msg.obj).intValue();
                    // With index 30, the first tick after one second shows "获取验证码29". The
                    // thirtieth tick posts 0, which restores the plain label and re-enables the
                    // button.
                    if (val == 0) {
                        mBtnAuthCode.setText("获取验证码");
                        mBtnAuthCode.setEnabled(true);
                    } else {
                        mBtnAuthCode.setText("获取验证码" + val);
                    }
                    break;
            }

        }
    };

    final void TimerDown() {
        timer = new Timer();
        // The first run is delayed by 1000 ms and then repeats every 1000 ms on the Timer's own
        // thread, so views are updated only through mHandler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                index = index - 1;//（循环的控制）

                Log.d("F_FindPassword", "index:" + index);
                Message msg = new Message();
                msg.what = 6;
                msg.obj = index;
                mHandler.sendMessage(msg);
                // The task cancels itself only after posting 0, so the handler still receives the
                // value that re-enables the button.
                if (index == 0) {
                    timer.cancel(); //循环的结束
                }
            }
        }, 1000, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * 登录OpenAm
     * @param userName
     * @param password
     * @param authCode
     */
    private void openAmLogin(String userName,String password,String authCode){
        long time = new Date().getTime();
        // The password is hashed, the same millisecond timestamp is appended, and the result is
        // hashed again; that timestamp is also sent by setTimestamp. For example, with time 1234 the
        // value is MD5(MD5("abc") + "1234"). Both lines must use the same time value.
        String passmd5 = MD5Util.string2MD5(MD5Util.string2MD5(password)+time);

        AccessTokenRequestParam accessTokenRequestParam = new AccessTokenRequestParam();
        // Realm, scope and the millisecond timestamp are set for every mode; only the password and
        // auth expression change in the branches below.
        accessTokenRequestParam.setRealm("/tyrz/mobile");
        accessTokenRequestParam.setUsername(userName);
        accessTokenRequestParam.setTimestamp(String.valueOf(time));
        accessTokenRequestParam.setScope("sn");

        if(!isChangeLoginType){//密码登录
            accessTokenRequestParam.setPassword(passmd5);
            accessTokenRequestParam.setAuthCompExpr("ac_unifyac");

            // For a username that ends in the suffix the watcher appends, both the password and
            // the expression set just above are replaced: the raw password is sent and ac_gzEmail
            // is used.
            if(userName.endsWith("@inbox.example")){//邮箱登录
                accessTokenRequestParam.setPassword(password);
                accessTokenRequestParam.setAuthCompExpr("ac_gzEmail");
            }

        }else{//验证码登录
            // In code mode the SMS code goes in the password field, and passmd5 is computed but
            // not used.
            accessTokenRequestParam.setPassword(authCode);
            accessTokenRequestParam.setAuthCompExpr("ac_dynamicpassword");
        }
        accessTokenRequestParam.setGrantType("password");

        openamAPI.accessToken(getApplicationContext(), accessTokenRequestParam, new AccessTokenRespHandle() {
            @Override
            public void onError(ErrorResp errorResp) {
                // A token failure shows the server message and reports failure with a null map,
                // and the screen stays open for another try.
                Toast.makeText(LoginActivity.this, errorResp.GetErrorMessage(), Toast.LENGTH_LONG).show();

                loginResult(false, null
                );

            }

            @Override
            public void onSucc(final AccessTokenResp accessTokenResp) {
                // Both tokens are stored before the profile request is issued, inside this success
                // callback.
                OpenamStorage.saveAccessToken(accessTokenResp.getAccessToken());
                OpenamStorage.saveRefreshToken(accessTokenResp.getRefreshToken());


                GetInfoRequestParam getInfoRequestParam = new GetInfoRequestParam();
                openamAPI.getInfo(getApplicationContext(), getInfoRequestParam, new GetInfoRespHandle() {
                    @Override
                    public void onError(ErrorResp errorResp) {
                        Toast.makeText(LoginActivity.this, errorResp.GetErrorMessage(), Toast.LENGTH_LONG).show();

                        loginResult(false, null);

                    }

                    @Override
                    public void onSucc(GetInfoResp getInfoResp) {
                        HashMap<String,String> loginResult = new HashMap<String,String>();
                        // Only user type "1" takes the personal branch; any other value, including
                        // an empty string, builds the enterprise map.
                        if(getInfoResp.getUserType().equals("1")) {//用户类型：1-个人用户
                            loginResult.put("uid",getInfoResp.getUnifyUserId());
                            loginResult.put("ident_cert_no",getInfoResp.getIdentCertNo());
                            loginResult.put("user_real_name",getInfoResp.getUserRealName());
                            loginResult.put("mobile",getInfoResp.getMobile());
                            loginResult.put("ident_cert_type",getInfoResp.getIdentCertType());

                            String realNameVerified = getInfoResp.getRealNameVerified(); //实名且真人认证为2，仅实名认证为1，未实名认证为3
                            String realManVerified = getInfoResp.getRealManVerified();
                            // Level "2" needs both flags to be "1", for example name "1" and man
                            // "1". Name "1" with man "0" gives "1", and any name value other than
                            // "1" gives "3" whatever the man flag holds.
                            loginResult.put("user_level",realNameVerified.equals("1") ? realManVerified.equals("1") ? "2" : "1"  : "3");
                            loginResult.put("user_state",getInfoResp.getUserStatus());

                        }else{//企业用户
                            loginResult.put("ident_cert_no",getInfoResp.getIdentCertNo());
                            loginResult.put("user_real_name",getInfoResp.getUserRealName());
                            loginResult.put("ident_cert_type",getInfoResp.getIdentCertType());
                            // This replaces the user_real_name put above, so an enterprise result
                            // holds the transactor's name under "user_real_name". It also holds
                            // the transactor's mobile, and it has no uid, user_level or user_state
                            // keys.
                            loginResult.put("user_real_name",getInfoResp.getTransactorName());
                            loginResult.put("mobile",getInfoResp.getTranMobile());
                        }

                        // The map is handed over before finish(), so the handle receives it while
                        // this activity is still alive.
                        loginResult(true, loginResult);
                        finish();

                    }
                });
            }
        });
    }
    /**
     * 发送短信
     */
    private void sendSms(String mobile) {
        // Sends the number given by the caller. The result is only shown as a toast and is not
        // stored or passed to any handle.
        SendMsmRequestParam param = new SendMsmRequestParam();
        param.setMobileNo(mobile);
        cauAPI.sendMsm(this, param, new SendMsmRespHandle() {
            @Override
            public void onSucc(SendMsmResp sendMsmResp) {
                Toast.makeText(LoginActivity.this, "调用发送短信验证码成功!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(com.g4b.g4bidssdk.cau.model.ErrorResp errorResp) {
                Toast.makeText(LoginActivity.this, errorResp.getMsg(), Toast.LENGTH_LONG).show();
            }
        });
    }


}
