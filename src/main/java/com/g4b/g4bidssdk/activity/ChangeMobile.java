/*
 * Lets a logged-in user change their mobile number. Verification codes for the stored old number
 * and the typed new number are requested through CreateAuthCodeDialog. Each successful request
 * disables its button and starts a 60-second Timer, whose ticks are posted to mHandler so the
 * button text updates on the UI thread. Confirm checks the inputs one at a time, stopping at the
 * first failure with its own toast. It then calls changeMobile, which sends a timestamp-salted
 * password hash to CauAPI. The outcome is passed through changeMobileResult to the static handle,
 * which must be set before a result arrives.
 */
package com.g4b.g4bidssdk.activity;

import android.annotation.SuppressLint;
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
import com.g4b.g4bidssdk.cau.handle.ChangeMobileRespHandle;
import com.g4b.g4bidssdk.cau.handle.SendMsmRespHandle;
import com.g4b.g4bidssdk.cau.model.ChangeMobileRequestParam;
import com.g4b.g4bidssdk.cau.model.ChangeMobileResp;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.cau.model.SendMsmRequestParam;
import com.g4b.g4bidssdk.cau.model.SendMsmResp;
import com.g4b.g4bidssdk.custom.CreateAuthCodeDialog;
import com.g4b.g4bidssdk.handle.ChangeMobileHandle;
import com.g4b.g4bidssdk.openam.OpenamAPI;
import com.g4b.g4bidssdk.openam.OpenamStorage;
import com.g4b.g4bidssdk.utils.MD5Util;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobile extends BaseActivity implements View.OnClickListener {
	private TextView editPhoneNum;
	Button btnAuthCode,btnNAuthCode;
	private EditText editNewPsw,editNewPhoneNum,editAuthCode,editNewAuthCode;
	private ImageButton btn_back;
	private Button btnConfirm;
	/**
	 * Shared by every instance and dereferenced without a null check in changeMobileResult, so a
	 * caller has to assign it before confirming.
	 */
	public static ChangeMobileHandle handle;
	private CauAPI cauAPI = CauAPI.getInstant();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_change_mobile;
	}

	/**
	 * 更换手机号
	 * @param mobile		当前手机号
	 * @param password		密码
	 * @param newMobile		新手机号
	 * @param mobileVerCode	原手机验证码
	 * @param newMobileVerCode	新手机验证码
	 */

	private void changeMobile(String mobile, String password, String newMobile, String mobileVerCode, String newMobileVerCode){
		// The password is hashed twice: first MD5 of the plain text, then MD5 of that digest with
		// the millisecond timestamp appended. The same timestamp string is sent, so the receiver
		// can repeat the second step.
		long current = new Date().getTime();
		String time = String.valueOf(current);
		String psw = MD5Util.string2MD5(password);
		String pwd = MD5Util.string2MD5(psw+time);
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
			json.put("password", pwd);
			json.put("timestamp",time);
			json.put("newMobile",newMobile);
			json.put("mobileVerCode",mobileVerCode);
			json.put("newMobileVerCode",newMobileVerCode);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request carries the same salted hash and timestamp that were just computed.
		ChangeMobileRequestParam param=new ChangeMobileRequestParam();
        param.setMobile(mobile);
        param.setPassword(pwd);
        param.setTimestamp(String.valueOf(current));
        param.setNewMobile(newMobile);
        param.setMobileVerCode(mobileVerCode);
        param.setNewMobileVerCode(newMobileVerCode);
		// Both callbacks go through changeMobileResult, but on error the server message is
		// replaced there by a fixed description.
		CauAPI.getInstant().changeMobile(mContext, param, new ChangeMobileRespHandle() {
			@Override
			public void onSuccess(ChangeMobileResp resp) {
				String msg = resp.getMsg();
				changeMobileResult(true, msg);
				Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onError(ErrorResp resp) {
				changeMobileResult(false, resp.getMsg());
				Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Seconds left on the old-number (index) and new-number (index1) code buttons. Each is set to
	 * 60 before its timer starts and is decremented on the timer thread.
	 */
	int index, index1;
	Timer timer, timer1;
	/**
	 * Built with the no-argument Handler, so it runs on the looper of the thread that creates the
	 * activity. That lets timer-thread messages touch the buttons. Codes 6 and 7 drive the two
	 * countdowns; 3, 4 and 5 show the message text, and 3 also closes the screen.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 3:
					String szMsg = (String) msg.obj;
					Toast.makeText(mContext, szMsg, Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 4:
					Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 6:
					// The timer posts a boxed Integer, and the cast unboxes it. After the first
					// tick 60 becomes 59 and the button reads "获取验证码59"; at 0 the plain label
					// returns and the button is enabled again.
					int secondsLeft = (int) msg.obj;
					if (secondsLeft == 0) {
						btnAuthCode.setText("获取验证码");
						btnAuthCode.setEnabled(true);
					} else {
						btnAuthCode.setText("获取验证码"+secondsLeft);
					}
					break;
				case 7:
					int newSecondsLeft = (int) msg.obj;
					if (newSecondsLeft == 0) {
						btnNAuthCode.setText("获取验证码");
						btnNAuthCode.setEnabled(true);
					} else {
						btnNAuthCode.setText("获取验证码"+newSecondsLeft);
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * The first tick comes after 1 s, then one every 1 s. The decrement happens before sending, so
	 * starting from 60 the sixtieth tick sends 0. Each call replaces the timer field with a new
	 * Timer.
	 */
	final void TimerDown() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				index --;
				Log.d("F_FindPassword", "index:" +index);
				Message message = new Message();
				message.what = 6;
				message.obj = index;
				mHandler.sendMessage(message);
				// The 0 message has already been queued, so the handler still re-enables the
				// button after the timer cancels itself.
				if (index == 0) {
					timer.cancel();
				}
			}
		}, 1000, 1000);
	}
	/**
	 * Same countdown as TimerDown, but for the new-number button, driven by index1 and message
	 * code 7.
	 */
	final void TimerDown1() {
		timer1 = new Timer();
		timer1.schedule(new TimerTask() {
			@Override
			public void run() {
				index1 --;
				Log.d("F_FindPassword", "index:" +index1);
				Message message = new Message();
				message.what = 7;
				message.obj = index1;
				mHandler.sendMessage(message);
				if (index1 == 0) {
					timer1.cancel();
				}
			}

		}, 1000, 1000);
	}

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void init() {
		editNewAuthCode = (EditText) findViewById(R.id.editNewAuthCode);
		btnNAuthCode = (Button) findViewById(R.id.btnNAuthCode);
        btn_back = findViewById(R.id.btn_back);
		editPhoneNum = (TextView) findViewById(R.id.editPhoneNum);
        editNewPsw = (EditText) findViewById(R.id.editNewPsw);
        editNewPhoneNum = (EditText) findViewById(R.id.editNewPhoneNum);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
		editAuthCode = (EditText) findViewById(R.id.editAuthCode);
		btnAuthCode = (Button) findViewById(R.id.btnAuthCode);
		btn_back.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
		btnAuthCode.setOnClickListener(this);
		btnNAuthCode.setOnClickListener(this);
        editNewPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// When not logged in, init returns before filling the phone label, but the click listeners
		// are already attached.
		boolean isAuthed = OpenamAPI.authed();
		if (!isAuthed) {
			Toast.makeText(this, "请登录后再使用此功能", Toast.LENGTH_LONG).show();
			return;
		}
		editPhoneNum.setText("手机号:" +OpenamStorage.readMobile());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
				finish();
		} else if (id == R.id.btnConfirm) {
				String phoneNum = OpenamStorage.readMobile();
				final String newPhoneNum = editNewPhoneNum.getText().toString();
				final String mPsw = editNewPsw.getText().toString();
				final String authCode = editAuthCode.getText().toString();
				final String authCode2 = editNewAuthCode.getText().toString();

				// A stored mobile equal to the login prompt text is treated as not logged in.
				if (phoneNum.equals("请登录后再使用此功能")) {
					Toast.makeText(mContext, "请登录后再使用此功能", Toast.LENGTH_SHORT).show();
				} else {
					if (mPsw.equals("")) {
						Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
					} else {
						if (newPhoneNum.equals("")) {
							Toast.makeText(mContext, "请输入新手机号码", Toast.LENGTH_SHORT).show();
						} else {
							// Both the stored and the new number must pass isMobile before either
							// verification code is checked.
							if (isMobile(phoneNum) && isMobile(newPhoneNum)) {
								if (authCode.equals("")) {
									Toast.makeText(mContext, "请输入旧手机的验证码", Toast.LENGTH_SHORT).show();
								} else {
									if (authCode2.equals("")) {
										Toast.makeText(mContext, "请输入新手机的验证码", Toast.LENGTH_SHORT).show();
									} else {
										changeMobile(phoneNum,  mPsw, newPhoneNum, authCode, authCode2);
									}
								}
							} else {
								Toast.makeText(mContext, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
		} else if (id == R.id.btnAuthCode) {
				boolean is_mobile=false;
				if(OpenamStorage.readMobile().equals(null)){
					Toast toast = Toast.makeText(this,"请输入手机号码！" , Toast.LENGTH_LONG);
					toast.show();
					return ;
				}
				// The old-number code always goes to the stored mobile, not to anything typed on
				// this screen.
				if(isMobile(OpenamStorage.readMobile())){
					is_mobile = true;
				}	else {
					Toast toast = Toast.makeText(mContext,"请输入正确的手机号码" , Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				if(is_mobile==true){
					final CreateAuthCodeDialog dialog = new CreateAuthCodeDialog(ChangeMobile.this,OpenamStorage.readMobile());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.show();
					dialog.setOnClickBtnConfirmPopListener(new CreateAuthCodeDialog.OnClickBtnConfirmPopListener() {
						@Override
						public void OnClickBtnConfirm(boolean success, String desc) {
							if (success == true){
								dialog.dismiss();
								// Set before TimerDown so the first tick shows 59 and the button
								// unlocks after 60 ticks.
								index = 60;
								btnAuthCode.setEnabled(false);
								TimerDown();
							} else {
								Toast.makeText(mContext,desc , Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
		} else if (id == R.id.btnNAuthCode) {
				boolean is_Mobile=false;
				if(editNewPhoneNum.getText().equals(null)){
					Toast toast = Toast.makeText(this,"请输入手机号码！" , Toast.LENGTH_LONG);
					toast.show();
					return ;
				}
				if(isMobile(editNewPhoneNum.getText().toString())){
					is_Mobile = true;
				}	else {
					Toast toast = Toast.makeText(mContext,"请输入正确的手机号码" , Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				if(is_Mobile==true){
					// The new number is read from the field at click time, so editing it later
					// does not change where this code was sent.
					final CreateAuthCodeDialog dialog = new CreateAuthCodeDialog(ChangeMobile.this,editNewPhoneNum.getText().toString());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.show();
					dialog.setOnClickBtnConfirmPopListener(new CreateAuthCodeDialog.OnClickBtnConfirmPopListener() {
						@Override
						public void OnClickBtnConfirm(boolean success, String desc) {
							if (success == true){
								dialog.dismiss();
								index1 = 60;
								btnNAuthCode.setEnabled(false);
								TimerDown1();
							} else {
								Toast.makeText(mContext,desc , Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
        }
	}

	/**
	 * Needs exactly 11 digits with a leading 1, because matches tests the whole string.
	 * "13800000000" passes, while "+8613800000000" and the 10-digit "1380000000" fail.
	 */
	public static boolean isMobile(String strPhone) {
		if(TextUtils.isEmpty(strPhone)){
			return false;
		}
		String regex = "[1]\\d{10}";
		return strPhone.matches(regex);
	}

	/**
	 * Requests an SMS code for phoneNum through the cauAPI field. Either result is reported only
	 * as a toast.
	 */
	private void sendSms(String phoneNum) {
		SendMsmRequestParam param=new SendMsmRequestParam();
        param.setMobileNo(phoneNum);
		cauAPI.sendMsm(this, param, new SendMsmRespHandle() {
			@Override
			public void onError(ErrorResp resp) {
				Toast.makeText(ChangeMobile.this, resp.getMsg(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSucc(SendMsmResp resp) {
				Toast.makeText(ChangeMobile.this, "发送短信验证码成功!", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * On success the server message is forwarded to handle.Success. On failure a new Error with a
	 * fixed description is passed to handle.Error, and the message from the server is not kept.
	 */
	public void changeMobileResult(boolean success, String msg)
	{
		if (success == true) {
			handle.Success(msg);
		} else {
			com.g4b.g4bidssdk.model.Error err = new com.g4b.g4bidssdk.model.Error();
			err.setDescription("修改失败！");
			handle.Error(err);
		}
	}
}
