/*
 * Collects a phone number, a new password typed twice and an SMS verification code, checks them
 * locally and submits a password change through CauAPI, passing the outcome to the static
 * ChangePasswordHandle. The verification-code button first opens a CreateAuthCodeDialog for the
 * entered number. When that dialog reports success, the button is disabled and a Timer counts down
 * from 60, posting each remaining second to mHandler. mHandler updates the button text on the UI
 * thread and re-enables the button at zero. Both result paths of a submitted change call into
 * handle, so it has to be assigned before the confirm button is pressed.
 */
package com.g4b.g4bidssdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.activity.base.BaseActivity;
import com.g4b.g4bidssdk.cau.CauAPI;
import com.g4b.g4bidssdk.cau.handle.ChangePasswordRespHandle;
import com.g4b.g4bidssdk.cau.handle.SendMsmRespHandle;
import com.g4b.g4bidssdk.cau.model.ChangePasswordRequestParam;
import com.g4b.g4bidssdk.cau.model.ChangePasswordResp;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.cau.model.SendMsmRequestParam;
import com.g4b.g4bidssdk.cau.model.SendMsmResp;
import com.g4b.g4bidssdk.custom.CreateAuthCodeDialog;
import com.g4b.g4bidssdk.handle.ChangePasswordHandle;
import com.g4b.g4bidssdk.model.Error;
import com.g4b.g4bidssdk.openam.model.GetInfoResp;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton btn_back;
    private TextView editPhoneNum;
    private EditText editNewPsw;
    private EditText editNewPsw2;
    private EditText editAuthCode;
    Button btnAuthCode;
    private Button btnConfirm;
    /**
     * Shared API instance used both for the password change and for the SMS request.
     */
    CauAPI cauAPI = CauAPI.getInstant();
    GetInfoResp getInfoResp=new GetInfoResp();

    /**
     * Static, so it is shared by every instance of this activity. It receives Success with the
     * server message, or Error with a fixed description.
     */
    public static ChangePasswordHandle handle;

    /**
     * Seconds left in the verification-code countdown. It is set to 60 on the UI thread and
     * decremented on the Timer thread.
     */
    int index;
    Timer timer;


    /**
     * Runs messages on the thread that created the activity, which is the only place the button
     * can be touched. Code 6 is what TimerDown posts, and it carries the boxed remaining seconds.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    String hint = (String) msg.obj;
                    Log.d("ForgetPasswordActivity",hint);
                    Toast.makeText(mContext,hint,Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:
                    Toast.makeText(mContext,msg.obj.toString(),Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    int secondsLeft = (Integer) msg.obj;
                    // At zero the original label is restored and the button can be pressed again.
                    // Otherwise the count is appended to the label, for example the label followed
                    // by 59 after the first tick.
                    if (secondsLeft==0){
                        btnAuthCode.setText("获取验证码");
                        btnAuthCode.setEnabled(true);
                    }else{
                        btnAuthCode.setText("获取验证码"+secondsLeft);
                    }
                    break;
            }
        }
    };

    /**
     * The first tick fires after 1000 ms and then one fires every 1000 ms. Each tick decrements
     * index and posts it. Starting from 60, that gives 60 ticks, about a minute, and the last one
     * carries 0.
     */
    final void TimerDown(){

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                index--;
                Log.d("F_FindPassword", "index:"+index);
                Message message = new Message();
                message.what = 6;
                message.obj  = index;
                mHandler.sendMessage(message);
                // The timer is cancelled only after the 0 has been posted, so the handler still
                // receives the message that re-enables the button.
                if (index==0){
                    timer.cancel();
                }
            }
        },1000,1000);

    }


    /**
     * Returns false for null or empty input. Otherwise the whole string must match: 11 characters,
     * a leading 1 and ten digits. For example 12345678901 passes, while the same number with a +86
     * prefix fails.
     */
    public static boolean isMobile(String mobile){
        // "[1]"代表第1位为数字1，"\\d{10}"代表后面跟10个数字，共11位
        String reg = "[1]\\d{10}";
        if (TextUtils.isEmpty(mobile)) {
            return false;
        } else {
            return mobile.matches(reg);
        }
    }


    /**
     * Checks run in a fixed order and the first failure shows a toast and returns without a
     * request: phone format, passwords equal, first password empty, second password empty, code
     * empty. Equality comes before emptiness, so two blank password fields pass the equality check
     * and are stopped by the next one.
     */
    private void revisePsw(){

        String phone = editPhoneNum.getText().toString();
        String psw1 =editNewPsw.getText().toString();
        String psw2 =editNewPsw2.getText().toString();
        String authCode = editAuthCode.getText().toString();


        if(!isMobile(phone)) {
            Toast.makeText(mContext,"清输入正确手机号码",Toast.LENGTH_SHORT).show();
            return;
        }


        if (!psw1.equals(psw2)){
            Toast.makeText(mContext,"两次输入密码不一致",Toast.LENGTH_SHORT).show();
            return;
        }

        if (psw1.equals("")){
            Toast.makeText(mContext,"请输入新密码",Toast.LENGTH_SHORT).show();
            return;
        }

        if (psw2.equals("")){
            Toast.makeText(mContext,"请确认密码",Toast.LENGTH_SHORT).show();
            return;
        }

        if (authCode.equals("")){
            Toast.makeText(mContext,"请输入验证码",Toast.LENGTH_SHORT).show();
            return;
        }




        ChangePasswordRequestParam param = new ChangePasswordRequestParam();
        param.setMobile(phone);
        param.setNewPassword(psw1);
        param.setMobileVerCode(authCode);
        // The result arrives asynchronously. Both callbacks toast the server message, then report
        // through changePasswordResult with success true or false.
        cauAPI.changePassword(mContext, param, new ChangePasswordRespHandle() {
            @Override
            public void onError(ErrorResp resp) {
                Toast.makeText(mContext,resp.getMsg(),Toast.LENGTH_SHORT).show();
                changePasswordResult(false,resp.getMsg());

            }

            @Override
            public void onSuccess(ChangePasswordResp changePasswordResp) {

                String resultCode = changePasswordResp.getResultCode();
                String msg = changePasswordResp.getMsg();
                Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                changePasswordResult(true,msg);
            }
        });
    }

    /**
     * Sends an SMS code request for the given number. Both outcomes are only shown as a long
     * toast.
     */
    private void sendSms(String phone){
        SendMsmRequestParam param = new SendMsmRequestParam();
        param.setMobileNo(phone);
        cauAPI.sendMsm(this, param, new SendMsmRespHandle() {
            @Override
            public void onError(ErrorResp resp) {
                Toast.makeText(ChangePasswordActivity.this, resp.getMsg(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSucc(SendMsmResp sendMsmResp) {
                Toast.makeText(ChangePasswordActivity.this, "调用发送短信验证码成功!", Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * On success the server message is forwarded unchanged. On failure a new Error with a fixed
     * description is passed, and the server message is not included.
     */
    public void changePasswordResult(boolean success,String msg) {
        if (success){
            handle.Success(msg);
        }else {
            Error error = new Error();
            error.setDescription("修改失败！");
            handle.Error(error);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void init() {
        btn_back = findViewById(R.id.btn_back);
        editPhoneNum = findViewById(R.id.editPhoneNum);
        editNewPsw = findViewById(R.id.editNewPsw);
        editNewPsw2 = findViewById(R.id.editNewPsw2);
        editAuthCode = findViewById(R.id.editAuthCode);
        btnAuthCode = findViewById(R.id.btnAuthCode);
        btnConfirm = findViewById(R.id.btnConfirm);
        btn_back.setOnClickListener(this);
        btnAuthCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        editNewPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());//密码以点显示
        editNewPsw2.setTransformationMethod(PasswordTransformationMethod.getInstance());//密码以点显示
    }


    /**
     * Dispatches on the clicked view's id. init registers this listener only for the back, code
     * and confirm buttons.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btnAuthCode) {
            String phone = editPhoneNum.getText().toString();
            // The number is validated here as well, so the dialog is opened only for a number that
            // passes isMobile.
            if(!isMobile(phone)) {
                Toast.makeText(mContext,"请输入正确手机号",Toast.LENGTH_SHORT).show();
                return;
            }
            CreateAuthCodeDialog dialog = new CreateAuthCodeDialog(this,phone);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
            dialog.setOnClickBtnConfirmPopListener(new CreateAuthCodeDialog.OnClickBtnConfirmPopListener() {
                @Override
                public void OnClickBtnConfirm(boolean isSucc, String returnData) {
                    // On failure the dialog stays open and its returned text is shown. On success
                    // index is reset before TimerDown starts, so the first tick posts 59.
                    if (isSucc){
                        dialog.dismiss();
                        index = 60;
                        btnAuthCode.setEnabled(false);
                        TimerDown();

                    }else{
                        Toast.makeText(mContext,returnData,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (id == R.id.btnConfirm) {
            revisePsw();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
