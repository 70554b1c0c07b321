/*
 * Lets a logged-in user set a new password with an SMS verification code. init binds the views and
 * shows either the stored mobile number or a not-logged-in label. The code button opens
 * CreateAuthCodeDialog, and when the dialog reports success a background Timer counts down from
 * 60. Each second the Timer posts a what=6 message to mHandler, which updates the button on the
 * thread that owns it. Confirm validates the fields, calls CauAPI.changePassword, and passes the
 * outcome to the static ChangePasswordHandle through changePasswordResult.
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
import com.g4b.g4bidssdk.openam.OpenamAPI;
import com.g4b.g4bidssdk.openam.OpenamStorage;
import com.g4b.g4bidssdk.openam.model.GetInfoResp;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared CauAPI instance used by both the change-password and SMS requests.
     */
    CauAPI cauAPI = CauAPI.getInstant();
    private Button btnConfirm;
    private ImageButton btn_back;
    private TextView editPhoneNum;
    private EditText editNewPsw;
    private EditText editNewPsw2;
    private EditText editAuthCode;
    /**
     * Receives the final result in changePasswordResult; it is static and dereferenced without a
     * check, so it must be assigned before a change-password reply arrives.
     */
    public static ChangePasswordHandle handle;
    GetInfoResp getInfoResp = new GetInfoResp();

    Button btnAuthCode;
    Timer timer;
    /**
     * Seconds left on the code-button countdown: set to 60 on the UI thread, decremented on the
     * Timer thread, and read back from the posted message.
     */
    int index;
    /**
     * Built when the activity is constructed, so handleMessage runs on that thread's Looper, which
     * lets Timer ticks change the button safely.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the returned text and closes the screen.
                case 1:
                    String resp = (String) msg.obj;
                    Log.d("ForgetPasswordActivity", resp);
                    Toast.makeText(mContext,resp,Toast.LENGTH_SHORT).show();
                    finish();

                    break;
                case 2:
                    Toast.makeText(mContext,msg.obj.toString(),Toast.LENGTH_LONG).show();
                    break;
                case 6:
//					获取验证码按钮
                    if((Integer)msg.obj==0){
                        btnAuthCode.setText("获取验证码");
                        btnAuthCode.setEnabled(true);
                    }else{
                        btnAuthCode.setText("获取验证码"+msg.obj);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void init() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        editPhoneNum = (TextView) findViewById(R.id.editPhoneNum);
        editNewPsw = (EditText) findViewById(R.id.editNewPsw);
        editNewPsw2 = (EditText) findViewById(R.id.editNewPsw2);
        editAuthCode = (EditText) findViewById(R.id.editAuthCode);
        btnAuthCode = (Button) findViewById(R.id.btnAuthCode);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        btn_back.setOnClickListener(this);
        btnAuthCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        editNewPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());  //密码
        editNewPsw2.setTransformationMethod(PasswordTransformationMethod.getInstance());  //密码

        // Only sets the label; the mobile number is read again from OpenamStorage on each click.
        if(!OpenamAPI.authed()){
            Toast.makeText(this, "请登录后再使用此功能", Toast.LENGTH_LONG).show();
            editPhoneNum.setText("用户未登录");
        }else{
            editPhoneNum.setText("手机号:" + OpenamStorage.readMobile());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btnAuthCode) { //获取验证码
            // This guard checks for a stored mobile number rather than calling authed().
            if(TextUtils.isEmpty(OpenamStorage.readMobile())){
                Toast.makeText(mContext, "请登录后再使用此功能", Toast.LENGTH_SHORT).show();
                return;
            }
            final CreateAuthCodeDialog dialog = new CreateAuthCodeDialog(ForgetPasswordActivity.this, OpenamStorage.readMobile());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
            // The listener is attached after show(); on success the dialog closes, the button is
            // disabled and the countdown starts, and on failure only the message is shown.
            dialog.setOnClickBtnConfirmPopListener(new CreateAuthCodeDialog.OnClickBtnConfirmPopListener() {
                @Override
                public void OnClickBtnConfirm(boolean success, String msg) {
                    if(success){
                        dialog.dismiss();
                        index = 60;
                        btnAuthCode.setEnabled(false);
                        TimerDown();
                    }else{
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else if (id == R.id.btnConfirm) {//确定
            revisePsw(); //修改密码
        }
    }

//	验证码计时
    final void TimerDown(){
        //timer执行定时任务，1秒刷新一次
        timer = new Timer();
        // First tick after 1 s, then every 1 s: 60 becomes 59, 58 and so on, reaching 0 at 60 s.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                index = index - 1;
                Log.d("F_FindPassword", "index:" + index);
                Message m = new Message();
                m.what = 6;
                m.obj = index;
                mHandler.sendMessage(m);
                // Cancelling after the 0 message is sent ensures the handler still receives it and
                // re-enables the button.
                if (index == 0) {
                    timer.cancel();
                }
            }
        }, 1000, 1000);
    }

//    修改密码
    private void revisePsw() {
        String mobile = OpenamStorage.readMobile();
        String newPassword = editNewPsw.getText().toString();
        String newPassword2 = editNewPsw2.getText().toString();
        String verifyCode = editAuthCode.getText().toString();
        // The stored mobile is compared with the login-prompt text, not tested for emptiness.
        if (mobile.equals("请登录后再使用此功能")) {
            Toast.makeText(mContext, "请登录后再使用此功能", Toast.LENGTH_SHORT).show();
            return;
        }else if (!newPassword.equals(newPassword2)){
            Toast.makeText(mContext, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }else if (newPassword.equals("")) {
            Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        } else if (newPassword2.equals("")){
            Toast.makeText(mContext, "请确认密码", Toast.LENGTH_SHORT).show();
            return;
        } else if (verifyCode.equals("")) {
            Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        } else {

            ChangePasswordRequestParam param = new ChangePasswordRequestParam();
            param.setMobile(mobile);
            param.setNewPassword(newPassword);
            param.setMobileVerCode(verifyCode);

            // Asynchronous; each callback shows a toast and then forwards the result to
            // changePasswordResult.
            cauAPI.changePassword(mContext, param, new ChangePasswordRespHandle(){
                @Override
                public void onSuccess(ChangePasswordResp resp) {
                    // The result code is read but not acted on; success is decided only by which
                    // callback runs.
                    resp.getResultCode();
                    String msg = resp.getMsg();
                    Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                    changePasswordResult(true,msg);
                }

                @Override
                public void onError(ErrorResp error) {
                    Toast.makeText(mContext,error.getMsg(),Toast.LENGTH_SHORT).show();
                    // The server's error text is shown here, but changePasswordResult replaces it
                    // with a fixed failure description.
                    changePasswordResult(false,error.getMsg());
                }
            });

        }
    }


    //    发送短信
    private void sendSms(String mobile) {
        // Builds a send-SMS request for the given number and only reports the outcome as a toast.
        SendMsmRequestParam param = new SendMsmRequestParam();
        param.setMobileNo(mobile);

        cauAPI.sendMsm(this, param, new SendMsmRespHandle(){
            @Override
            public void onSucc(SendMsmResp resp) {
                Toast.makeText(ForgetPasswordActivity.this,"调用发送短信验证码成功!",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(ErrorResp error) {
                 Toast.makeText(ForgetPasswordActivity.this,error.getMsg(),Toast.LENGTH_LONG).show();
            }

        });
    }

    //修改结果回调
    public void changePasswordResult(boolean flag,String description){
        // Success passes the server message through; failure always sends a new Error with a fixed
        // description and ignores the description argument.
        if(flag){
            handle.Success(description);
        }else{
            com.g4b.g4bidssdk.model.Error error = new com.g4b.g4bidssdk.model.Error();
            error.setDescription("修改失败！");
            handle.Error(error);
        }
    }


}
