/*
 * A settings screen for the SDK's base addresses and user details. It shows the current CAU,
 * OpenAM and signing addresses, plus the user's ID card number, mobile and name, as hints in text
 * fields. Edited values are written back through G4BIDSConfig's static setters. The save button
 * writes five values together, and the sign-save button writes the signing address on its own. The
 * static restartAPP helper relaunches LoginActivity and ends the current process.
 */
package com.g4b.g4bidssdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.R;

public class ChangeBaseApi extends Activity {
	private Button saveButton,saveSignButton;
	private ImageButton btn_back;
	EditText addUserIdCardNum;
	EditText addUserMobile;
	EditText addUserName;
	EditText addCauApi;
	EditText addOpApi;
	EditText addSignApi;
	G4BIDSConfig config;

	boolean checkApiChange=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseapisetting);
		addUserIdCardNum = (EditText) findViewById(R.id.adduseridcardnum);
		addUserMobile = (EditText) findViewById(R.id.addusermobile);
		addUserName = (EditText) findViewById(R.id.addusername);
		addCauApi = (EditText) findViewById(R.id.addcauapi);
		addOpApi = (EditText) findViewById(R.id.addopapi);
		addSignApi = (EditText) findViewById(R.id.addsignapi);
		saveButton = (Button) findViewById(R.id.save);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
        saveSignButton= (Button) findViewById(R.id.savesign);

		saveButton.setOnClickListener(listener);
		btn_back.setOnClickListener(listener);
        saveSignButton.setOnClickListener(listener);;

		// Current values go in as hints, not text, so an untouched field reads as empty when
		// saved; each of the five fields must be retyped before the save branch accepts them.
		addCauApi.setHint(G4BIDSConfig.getCauBaseApi());
		addOpApi.setHint(G4BIDSConfig.getOpenamBaseApi());
		addSignApi.setHint(G4BIDSConfig.getSignBaseApi());
        addUserIdCardNum.setHint(G4BIDSConfig.getIdCardNum());
        addUserMobile.setHint(G4BIDSConfig.getUserMobile());
        addUserName.setHint(G4BIDSConfig.getUserName());
	}
	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		int id = v.getId();
		// Nothing is written unless all five fields are non-empty. The sign address field is not
		// part of this check.
		if (id == R.id.save) {
			  	String cauApi=addCauApi.getText().toString();
				String openamApi=addOpApi.getText().toString();
				String userName =addUserName.getText().toString();
				String userMobile =addUserMobile.getText().toString();
				String userCardId = addUserIdCardNum.getText().toString();
				if(!cauApi.isEmpty()&&!openamApi.isEmpty()&&!userMobile.isEmpty()&&!userName.isEmpty()&&!userCardId.isEmpty()){
					G4BIDSConfig.setIdCardNum(userCardId);
					G4BIDSConfig.setUserMobile(userMobile);
					G4BIDSConfig.setUserName(userName);
					G4BIDSConfig.setCauBaseApi(cauApi);
					G4BIDSConfig.setOpenamBaseApi(openamApi);
					// Hints are re-read from the config so they show the stored values; the typed
					// text stays in the fields.
					addCauApi.setHint(G4BIDSConfig.getCauBaseApi());
					addOpApi.setHint(G4BIDSConfig.getOpenamBaseApi());
					Toast.makeText(ChangeBaseApi.this,"保存基地址成功",Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(ChangeBaseApi.this,"信息不能为空",Toast.LENGTH_SHORT).show();
				}
		} else if (id == R.id.savesign) {
                // The sign address is stored exactly as typed, including an empty string, with no
                // check.
                String cauSignApi=addSignApi.getText().toString();
                G4BIDSConfig.setSignBaseApi(cauSignApi);
                // Here the hint gets a label prefix, unlike the plain value set in onCreate.
                addSignApi.setHint("签署箱地址  "+G4BIDSConfig.getSignBaseApi());
                Toast.makeText(ChangeBaseApi.this,"保存签署箱地址成功",Toast.LENGTH_SHORT).show();
		} else if (id == R.id.btn_back) {
				finish();
		}
		}
	};
	/**
	 * Puts the package name and the time value into LoginActivity's extras and starts it.
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. The process is killed only
	 * after startActivity has been called, so the launch is requested first.
	 */
	public static void restartAPP(Context context,long time){
		Intent mStartActivity = new Intent(context, LoginActivity.class);
		mStartActivity.putExtra("PackageName", context.getPackageName());
		mStartActivity.putExtra("Delayed", time);
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mStartActivity);
		Process.killProcess(Process.myPid());
	}

}
