/*
 * Registration screen that collects phone, SMS code, password, name and ID number, then registers
 * the user through CauAPI. init binds the views and routes clicks to onClick. The code button
 * opens a CreateAuthCodeDialog and, on success, starts a one-second countdown that shares the
 * index field with TimerDown. The register button runs ordered checks, shows progress and calls
 * toRegister. toRegister hands the result to the RegisterHandler that G4BIDSCore holds under the
 * requestCode from the launching intent.
 */
package com.g4b.g4bidssdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.activity.base.BaseActivity;
import com.g4b.g4bidssdk.cau.CauAPI;
import com.g4b.g4bidssdk.cau.handle.RegsterRespHandle;
import com.g4b.g4bidssdk.cau.handle.SendMsmRespHandle;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.cau.model.RegisterRequestParam;
import com.g4b.g4bidssdk.cau.model.RegsterResp;
import com.g4b.g4bidssdk.cau.model.SendMsmRequestParam;
import com.g4b.g4bidssdk.cau.model.SendMsmResp;
import com.g4b.g4bidssdk.custom.CreateAuthCodeDialog;
import com.g4b.g4bidssdk.handle.RegisterHandler;
import com.g4b.g4bidssdk.utils.IdcardVerifyUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final int INTO_IDCARDSCAN_PAGE = 100;

    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 6;

    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE2 = 7;

    private static final String TAG = "RegisterActivity";
    private ImageView btn_back;
    private EditText editPhoneNum, editAuthCode, editLoginPassword , editLoginPassword2;
    EditText editIdName, editIdCardNum;
    Button btnAuthCode;
    private Button btnRegister;
    private Button btnScan;

    private String mcardNum = null;
    private String mcardName = null;
    private String mPhoneNumber = null;
    private String mPassNumber = null;
    private String mSmsCode = null;
    private String muniUserAcc = null;

    private TextView txtAgreeDeal;
    private CheckBox checkBox;

    private ImageView idCard_1;

    private String name, gender, idCardNumber;
    private byte[] idcardImgs, portraitImgs;
    private boolean isVertical;
    private RegisterDialog registerDialog;

    private String uuid;

    CauAPI cauAPI = CauAPI.getInstant();

    private boolean isBind;

    /**
     * Handler() with no Looper argument binds to the thread that builds the activity, so these
     * cases run on the UI thread. Codes 1 and 2 only log. Code 3 fills the name and ID fields from
     * the Bundle. Codes 5 and 9 toast msg.obj as a String, short and long. Code 6 updates the
     * countdown button.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String msgStr;
            switch (msg.what) {
                case 1:
                    Log.d("RegisterActivity", "授权成功");
                    break;
                case 2:
                    Log.d("RegisterActivity", "授权失败");
                    break;
                case 3:
                    String name = msg.getData().getString("name");
                    String idCardNumber = msg.getData().getString("idCardNumber");
                    String gender = msg.getData().getString("gender");
                    getDisProgress();
                    editIdCardNum.setText(msg.getData().getString("idCardNumber"));
                    editIdName.setText(msg.getData().getString("name"));
                    break;
                case 5:
                    msgStr = (String) msg.obj;
                    Toast.makeText(mContext, msgStr,Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Object index = msg.obj;
                    // msg.obj must be an Integer here, or the cast throws. A value of 0 restores
                    // the plain label and re-enables the button. Any other value is appended, so
                    // 42 shows "获取验证码42".
                    if (((Integer) index).intValue() == 0) {
                        btnAuthCode.setText( "获取验证码");
                        btnAuthCode.setEnabled(true);
                    } else {
                        btnAuthCode.setText( "获取验证码"+index);
                    }
                    break;
                case 9:
                    msgStr = (String) msg.obj;
                    Toast.makeText(RegisterActivity.this, msgStr,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void init() {
        // getExtras() must not be null, so the caller has to pass a "requestCode" extra. That
        // string later selects the RegisterHandler in toRegister.
        requestCode = (String) getIntent().getExtras().get("requestCode");
        btn_back = findViewById(R.id.btn_back);
        editPhoneNum = findViewById(R.id.editPhoneNum);
        editAuthCode = findViewById(R.id.editAuthCode);
        editLoginPassword = findViewById(R.id.editLoginPassword);
        editLoginPassword2 = findViewById(R.id.editLoginPassword2);
        editIdName = findViewById(R.id.editUser);
        btnAuthCode = findViewById(R.id.btnAuthCode);
        btnRegister = findViewById(R.id.btnRegister);
        btnScan = findViewById(R.id.btnScan);
        editIdCardNum = findViewById(R.id.editIdCardName);
        txtAgreeDeal = findViewById(R.id.txtAgreeDeal);
        checkBox = findViewById(R.id.checkBox);

        txtAgreeDeal.setOnClickListener(this);
        btnScan.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btnAuthCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id =  v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btnScan) {
            // 扫描按钮暂无处理
        } else if (id == R.id.btnAuthCode) {
            // getText().toString() is never null, so only the empty-string test decides whether
            // the dialog opens.
            if (editPhoneNum.getText().toString() == null || editPhoneNum.getText().toString().equals("")) {
                Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog gets the typed phone number. Its callback either starts the countdown
                // or toasts the failure text and leaves the button enabled for another try.
                final CreateAuthCodeDialog dialog = new CreateAuthCodeDialog(this, editPhoneNum.getText().toString());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
                dialog.setOnClickBtnConfirmPopListener(new CreateAuthCodeDialog.OnClickBtnConfirmPopListener() {
                    @Override
                    public void OnClickBtnConfirm(boolean success, String msg) {
                        if (success) {
                            dialog.dismiss();
                            // index must be set before TimerDown, because the timer task
                            // decrements this same field. From 60, the label reads 59 after the
                            // first second.
                            index = 60;
                            btnAuthCode.setEnabled(false);
                            TimerDown();
                        } else {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else if (id == R.id.btnRegister) {

            mcardNum = editIdCardNum.getText().toString();
            mcardName = editIdName.getText().toString();
            mPhoneNumber = editPhoneNum.getText().toString();
            mSmsCode = editAuthCode.getText().toString();
            mPassNumber = editLoginPassword.getText().toString();
            String passNumber2 = editLoginPassword2.getText().toString();
            // The ID check runs up front, but its result is used only once every earlier check has
            // passed.
            boolean validCard = IdcardVerifyUtil.isValidatedAllIdcard(mcardNum);
            // The checks run in a fixed order: phone empty, phone format, code empty, code length,
            // password format, password match, agreement box, name empty, ID validity. Only the
            // first failing check shows a toast, and nothing is sent.
            if (mPhoneNumber.equals("")) {
                Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
            } else if (!isMobile(mPhoneNumber)) {
                Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            }
            else if(mSmsCode.equals("")){
                Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else if (mSmsCode.length() != 6) {
                Toast.makeText(mContext, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
            } else if (!isPasswordFormat(mPassNumber)) {
                Toast.makeText(mContext, "请输入6-20位包含大小写字母及数字的密码", Toast.LENGTH_SHORT).show();
            }  else if(!mPassNumber.equals(passNumber2)){
                Toast.makeText(mContext, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            } else if (!checkBox.isChecked()) {
                Toast.makeText(mContext, "请阅读协议并点击同意", Toast.LENGTH_SHORT).show();
            } else if (mcardName.equals("")) {
                Toast.makeText(mContext, "请输入用户姓名", Toast.LENGTH_SHORT).show();
            } else if (validCard){
                // The progress indicator opened here is dismissed in both the error and success
                // callbacks of toRegister.
                getInStanceProgress(mContext);
                toRegister();
            } else {
                Toast.makeText(mContext, "请输入正确的身份证号码!", Toast.LENGTH_SHORT).show();
            }

        }
        else if (id == R.id.txtAgreeDeal){
            Intent intent  = new Intent(this,WebActivityRegister.class);
            intent.putExtra("QRCodeUrl","register");
            startActivity(intent);

        }
    }

    Timer timer;

    int index;

    String requestCode;

    /**
     * The TimerTask runs on the Timer's own thread, first after 1000 ms and then every 1000 ms.
     * Button changes are therefore posted through runOnUiThread. Starting at 60, the timer cancels
     * itself and re-enables the button on the 60th tick.
     */
    final void TimerDown() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                index--;
                Log.d("F_FindPassword", "index:" + index);
                if (index == 0) {
                    timer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnAuthCode.setText("获取验证码");
                            btnAuthCode.setEnabled(true);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnAuthCode.setText("获取验证码" + index);
                        }
                    });
                }

            }
        }, 1000, 1000);
    }

    /*验证手机格式*/
    public static boolean isMobile(String number) {
        // matches() requires the whole string to fit: a leading 1 followed by exactly ten digits,
        // eleven digits in all. A ten-digit number, or one that starts with 2, is rejected.
        String num = "[1]\\d{10}";//"[1]"代表第1位为数字1，"\\d{10}"代表后面是可以是0～9的数字，有10位。
        //matches():  字符串是否在给定的正则表达式匹配
        if (TextUtils.isEmpty(number)) {
            return false;
        } else {
            return number.matches(num);
        }
    }
    /**
     * Returns false on null or empty input before applying the regex. The toast in onClick
     * describes this rule to the user.
     */
    private boolean isPasswordFormat(String password){
        if (TextUtils.isEmpty(password)){
            return false;
        }else {
            // The three lookaheads each demand at least one digit, one uppercase letter and one
            // lowercase letter anywhere in the string. The length must be 6 to 20 characters of
            // any kind. "Abc123" passes, while "abc123" fails for lack of an uppercase letter.
            String  str = "^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*).{6,20}$";
            return password.matches(str);
        }
    }


    /**
     * Returns silently on null input. getString throws JSONException when a key is missing, so a
     * partial object stores only the keys read before the failure and posts no message. On
     * success, message 3 lets mHandler write the name and ID fields on the UI thread.
     */
    private void parserJsonString(String jsonString) {
        if (jsonString == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            name = jsonObject.getString("name");
            idCardNumber = jsonObject.getString("id_card_number");
            gender = jsonObject.getString("gender");
            Message msg = new Message();
            msg.what = 3;
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("idCardNumber", idCardNumber);
            bundle.putString("gender", gender);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a code request for the given number through CauAPI. Both outcomes only show a long
     * toast, and no countdown or button state is touched.
     */
    private void sendSms(String phoneNum) {
        SendMsmRequestParam requestParam = new SendMsmRequestParam();
        requestParam.setMobileNo(phoneNum);
        cauAPI.sendMsm(RegisterActivity.this, requestParam, new SendMsmRespHandle() {
            @Override
            public void onError(ErrorResp errorResp) {
                Toast.makeText(RegisterActivity.this, errorResp.getMsg(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSucc(SendMsmResp sendMsmResp) {
                Toast.makeText(RegisterActivity.this, "调用发送短信验证码成功!", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void toRegister() {
        if (editPhoneNum.getText().equals(null)) {
            Toast.makeText(RegisterActivity.this, "请输入手机号码！", Toast.LENGTH_LONG).show();
            return;
        }

        // The field values come from the register branch of onClick. toRegister therefore depends
        // on that branch assigning them first.
        RegisterRequestParam param = new RegisterRequestParam();
        param.setMobile(mPhoneNumber);
        param.setPassword(mPassNumber);
        param.setMobilecode(mSmsCode);
        param.setMcardName(mcardName);
        param.setMcardNum(mcardNum);
        param.toJsonQuery();

        // Both callbacks toast the server message, dismiss progress and forward the result to the
        // handler registered under requestCode. That lookup must return a RegisterHandler. Only
        // success closes the activity, so after an error the form stays filled in for a retry.
        cauAPI.registerUnifyUser(this, param, new RegsterRespHandle() {
            @Override
            public void onError(ErrorResp errorResp) {
                Toast.makeText(RegisterActivity.this, errorResp.getMsg(), Toast.LENGTH_LONG).show();
                getDisProgress();
                RegisterHandler handler = (RegisterHandler) G4BIDSCore.getHandle(requestCode);
                handler.Error(errorResp);
            }

            @Override
            public void onSuccess(RegsterResp registerResp) {
                Toast.makeText(RegisterActivity.this, registerResp.getMsg(), Toast.LENGTH_LONG).show();
                getDisProgress();
                RegisterHandler handler = (RegisterHandler) G4BIDSCore.getHandle(requestCode);
                handler.Success(registerResp);
                finish();

            }
        });
    }


}
