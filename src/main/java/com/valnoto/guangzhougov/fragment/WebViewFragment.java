/*
 * Shows one web page in a ProgressWebView and bridges it to the native G4BIDSCore identity calls.
 * onCreateView reads the "url" argument, configures the WebView, registers the bridge object as
 * "jsObj" and loads the page. Link clicks are intercepted: marker strings open native screens,
 * same-host links stay in this view, and other hosts go to an external viewer. Bridge methods
 * report back by running appCallWebFunction in the page with a string built by RequestEncoder. The
 * url and tempUrl fields track the home page and the last page this fragment loaded, which back
 * handling compares. loadingError feeds a delayed status update that shows or hides the no-content
 * panel.
 */
package com.valnoto.guangzhougov.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.cau.model.FaceIdentityResp2;
import com.g4b.g4bidssdk.cau.model.RegsterResp;
import com.g4b.g4bidssdk.handle.ChangeMobileHandle;
import com.g4b.g4bidssdk.handle.ChangePasswordHandle;
import com.g4b.g4bidssdk.handle.FaceIdentityHandle2;
import com.g4b.g4bidssdk.handle.LoginHandle;
import com.g4b.g4bidssdk.handle.RealManVerifyHandle;
import com.g4b.g4bidssdk.handle.RealNameVerifyHandle;
import com.g4b.g4bidssdk.handle.RegisterHandler;
import com.g4b.g4bidssdk.model.Error;
import com.g4b.g4bidssdk.openam.OpenamStorage;
import com.valnoto.guangzhougov.R;
import com.valnoto.guangzhougov.activity.ErcodeScanActivity;
import com.valnoto.guangzhougov.activity.MainActivity;
import com.valnoto.guangzhougov.activity.SharkActivity;
import com.valnoto.guangzhougov.helper.RequestEncoder;
import com.valnoto.guangzhougov.helper.UpdateChecker;
import com.valnoto.guangzhougov.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Clicks arrive through onClick, and the hosting activity drives the page through the BaseFragment
 * methods.
 */
public class WebViewFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Assigned in initView, so every method that touches the page assumes onCreateView has already
	 * run.
	 */
	ProgressWebView webview_content;
	private Button btn_reload;
	private LinearLayout ll_no_content;
	FragmentActivity mActivity;
	/**
	 * Home page, replaced by the "url" argument in onCreateView; its host decides which links stay
	 * inside this view.
	 */
	public String url = "http://";
	/**
	 * Last URL this fragment itself asked the WebView to load; goBack and refreshWebView do not
	 * update it.
	 */
	public String tempUrl = "";
	/**
	 * Set by onReceivedError and cleared on page start and on reload; mHandler reads it after a
	 * page finishes.
	 */
	boolean loadingError = false;


	/**
	 * Clears the stored identity fields with empty strings, the refresh token with null, and
	 * removes the access token; the "login_info" preference is left as it is.
	 */
	final void Logout() {

		OpenamStorage.saveIdentCertNo("");

		OpenamStorage.saveUnifyUserId("");

		OpenamStorage.saveUserRealName("");

		OpenamStorage.saveRealManVerified("");

		OpenamStorage.saveRealNameVerified("");

		OpenamStorage.saveMobile("");

		OpenamStorage.saveUniUserAcc("");

		OpenamStorage.saveRefreshToken(null);

		OpenamStorage.removeAccessToken();
	}

	/**
	 * onCreateView reads "url" back with getArguments, so the fragment must be created through
	 * this factory, which keeps the argument across recreation.
	 */
	public static WebViewFragment getInstance(String url) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	private ProgressDialog progressDialog;


	private ProgressDialog proDialog;
	private Dialog dialog;

	/**
	 * Returns the string saved by saveLoginInfo in the same private preferences file, or "" if
	 * none is stored; the fragment must be attached because getActivity is used.
	 */
	final String getLoginInfo() {
		SharedPreferences pre = getActivity().getSharedPreferences("com.valnoto.guangzhougov.sp", Context.MODE_PRIVATE);
		return pre.getString("login_info", "");
	}

	private String stripQuery(String url){
		if(url.contains("?")){
			 return url.substring(0, url.indexOf("?"));
		}
		return url;
	}


	/**
	 * commit writes synchronously, so a following getLoginInfo call sees the new value.
	 */
	final void saveLoginInfo(String info) {
		SharedPreferences pre = getActivity().getSharedPreferences("com.valnoto.guangzhougov.sp", Context.MODE_PRIVATE);
		pre.edit().putString("login_info", info).commit();
	}

	public Object getHtmlObject() {
		return new Object() {
			@JavascriptInterface
			@SuppressWarnings("unused")
			public String htmlcallAppGetInfo() {
				return getLoginInfo();
			}

			@JavascriptInterface @SuppressWarnings("unused")
			public void htmlcallAppSaveInfo(String json){
				saveLoginInfo(json);
			}

			@JavascriptInterface
			@SuppressWarnings("unused")
			public void htmlcallAppLogin(final String jsonStr) {
				Log.e("htmlcallAppLogin","json is "+jsonStr);
				G4BIDSCore.login(mActivity, new LoginHandle() {
					@Override
					public void Error(Error error) {
						Log.d("MainActivity", "error:" + error.getDescription());
						String url = "";
						try {
							// If encoding throws, url stays "" and the page is still called, with
							// an empty argument.
							url = RequestEncoder.encodeRequest(jsonStr, null, "login", RequestEncoder.ERROR_STATUS, error.getCode(), error.getDescription());
						} catch (Exception e) {
						}
						webview_content.loadUrl("javascript:appCallWebFunction('"+url+"')");
					}

					@Override
					public void Success(HashMap hashMap) {
						Log.d("MainActivity", hashMap.toString());
						String url = "";
						try {
							url = RequestEncoder.encodeRequest(jsonStr, hashMap, "login", RequestEncoder.SUCCESS_STATUS, "", "");
							Log.e("data","data encrypt is "+url);
						} catch (Exception e) {
						}
						webview_content.loadUrl("javascript:appCallWebFunction('"+url+"')");
					}
				});
			}

			@JavascriptInterface
			@SuppressWarnings("unused")
			public void htmlcallAppLogout(final String jsonStr) {
				Log.i("WebViewJs","调用统一认证退出登录接口");
				// Only clears local storage; jsonStr is ignored and the page gets no callback.
				Logout();
			}


			@JavascriptInterface
			@SuppressWarnings("unused")
			public void htmlcallAppRegister(final String jsonStr) {
				// Unlike login, this call takes no activity; both outcomes are reported under
				// "register".
				G4BIDSCore.regist(new RegisterHandler() {
					@Override
					public void Success(RegsterResp response) {
						String url = "";
						try {
							url = RequestEncoder.encodeRequest(jsonStr,null, "register", RequestEncoder.SUCCESS_STATUS, "", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
						webview_content.loadUrl("javascript:appCallWebFunction('"+url+"')");
					}

					@Override
					public void Error(ErrorResp errorResp) {
						String url = "";

						try {
							url = RequestEncoder.encodeRequest(jsonStr,null, "register", RequestEncoder.ERROR_STATUS, errorResp.getResultCode(), errorResp.getError_msg());
						} catch (Exception e) {
							e.printStackTrace();
						}
						webview_content.loadUrl("javascript:appCallWebFunction('"+url+"')");
					}
				});
			}
			//实名认证
			//Real name certification
			@JavascriptInterface
			@SuppressWarnings("unused")
			public void htmlcallAppIdcardCert(final  String jsonStr) {
				// Any exception not caught inside is only logged, and the page then receives no
				// callback.
				try{
				JSONObject object = null;
				String idNum= "";
				String name= "";
				String isLogin = "";

					// Malformed JSON leaves object null and isLogin "", so the not-logged-in
					// branch runs with an empty name and ID number.
					try {
						 object = new JSONObject(jsonStr);

						if(object.has("isLogin")){
							isLogin = object.getString("isLogin");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Matching is case-insensitive. The logged-in path verifies the stored name
					// and cert number and only shows a toast; the page is not called back.
					if ("YES".equalsIgnoreCase(isLogin)) {

						G4BIDSCore.RealNameVerify(mActivity, OpenamStorage.readUserRealName(), OpenamStorage.readIdnetCertNo(), new RealNameVerifyHandle() {
							@Override
							public void Success(String description) {
								Toast.makeText(mActivity, description, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void Error(String errorMsg) {
								Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
							}
						});
					} else{
					// The name and ID number come from the page JSON only on this branch, and a
					// missing key leaves the value "".
					if (null != object && object.has("idNum")) {
						idNum = object.getString("idNum");
					}
					if (null != object && object.has("name")) {
						name = object.getString("name");
					}

					G4BIDSCore.G4BUntify_realNameVerify(mActivity, name, idNum, new RealNameVerifyHandle() {

						@Override
						public void Success(String description) {
							Log.e("WebViewJs", "ocr success: "+description);
							String url = "";
							try {
								url = RequestEncoder.encodeRequest(jsonStr, null, "idcardCert", RequestEncoder.SUCCESS_STATUS, "", "");
							} catch (Exception e) {
								e.printStackTrace();
							}
							webview_content.loadUrl("javascript:appCallWebFunction('" + url + "')");
						}

						@Override
						public void Error(String errorMsg) {
							Log.e("WebViewJs","ocr error: "+errorMsg);
							String url = "";
							try {
								// No error code is available here, so an empty code is sent with
								// errorMsg.
								url = RequestEncoder.encodeRequest(jsonStr, null, "idcardCert", RequestEncoder.ERROR_STATUS, "", errorMsg);
							} catch (Exception e) {
								e.printStackTrace();
							}
							webview_content.loadUrl("javascript:appCallWebFunction('" + url + "')");
						}
					});

					}
			}catch(Exception e){
				Log.e("WebViewJs","ocr exception: "+e.getMessage());
			}
			}

			//人脸认证
			//Face authentication
			@JavascriptInterface
			@SuppressWarnings("unused")
			public void htmlcallAppFaceCert(final String jsonStr) {
				Log.i("WebViewJs","web json="+jsonStr);
				JSONObject object = null;
				String isLogin = "";
				try {
					 object = new JSONObject(jsonStr);
					if(object.has("isLogin")){
						isLogin = object.getString("isLogin");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Same split as htmlcallAppIdcardCert: logged-in users get a toast only, while
				// others get a callback to the page.
				if ("YES".equalsIgnoreCase(isLogin)) {

					G4BIDSCore.RealManVerify(OpenamStorage.readUserRealName(), OpenamStorage.readIdnetCertNo(), new RealManVerifyHandle() {
						@Override
						public void Success(final String description) {
							Toast.makeText(mActivity, description, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void Error(String errorMsg) {
							Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
						}
					});

			    } else{

				String idCardName = "";
				String idCardNumber = "";

				// A parse failure keeps whichever of the two values was already read, and "" for
				// the rest.
				try {
					if(null != object && object.has("idCardName")){
						idCardName = object.getString("idCardName");
					}
					if(null != object && object.has("idCardNumber")){
						idCardNumber = object.getString("idCardNumber");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				G4BIDSCore.faceWithouLogin(new FaceIdentityHandle2() {
					@Override
					public void Success(FaceIdentityResp2 faceIdentityResp) {
						// The SDK response is turned into a map so it can be passed as the success
						// data.
						HashMap hashMap = RequestEncoder.toParamMap(faceIdentityResp);
						String url = "";
						try {
							url = RequestEncoder.encodeRequest(jsonStr, hashMap, "faceCert", RequestEncoder.SUCCESS_STATUS, "", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
						webview_content.loadUrl("javascript:appCallWebFunction('"+url+"')");
					}

					@Override
					public void Error(ErrorResp errorResp) {
						String url = "";
						try {
							url = RequestEncoder.encodeRequest(jsonStr,null, "faceCert", RequestEncoder.ERROR_STATUS, errorResp.getResultCode(), errorResp.getError_msg());
						} catch (Exception e) {
							e.printStackTrace();
						}
						webview_content.loadUrl("javascript:appCallWebFunction('" + url + "')");
					}
				},"faceSwiping","",idCardName,idCardNumber);
			}
		}

			@JavascriptInterface
			@SuppressWarnings("unused")
			public void htmlcallAppChangePwd(final String jsonStr) {
				// Both outcomes are reported to the page under "chpwd".
				G4BIDSCore.changePassword(mActivity, new ChangePasswordHandle() {

					@Override
					public void Success(String success) {
						String url = "";
						try {
							url = RequestEncoder.encodeRequest(jsonStr,null, "chpwd", RequestEncoder.SUCCESS_STATUS, "", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
						webview_content.loadUrl("javascript:appCallWebFunction('" + url + "')");
					}

					@Override
					public void Error(Error error) {
						String url = "";
						try {
							url = RequestEncoder.encodeRequest(jsonStr,null,"chpwd", RequestEncoder.ERROR_STATUS, error.getCode(),error.getDescription());
						} catch (Exception e) {
							e.printStackTrace();
						}
						webview_content.loadUrl("javascript:appCallWebFunction('"+url+"')");
					}
				});
			}

			@JavascriptInterface
			@SuppressWarnings("unused")
			public void htmlcallAppChangeMobile(final String jsonStr) {
				// Both outcomes are reported to the page under "chMobile".
				G4BIDSCore.changeMobile(mActivity, new ChangeMobileHandle() {

					@Override
					public void Success(String success) {
						String url = "";
						try {
							url = RequestEncoder.encodeRequest(jsonStr, null, "chMobile", RequestEncoder.SUCCESS_STATUS, "", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
						webview_content.loadUrl("javascript:appCallWebFunction('"+url+"')");
					}

					@Override
					public void Error(Error error) {
						String url = "";
						try {
							url = RequestEncoder.encodeRequest(jsonStr,null, "chMobile", RequestEncoder.ERROR_STATUS, error.getCode(),error.getDescription());
						} catch (Exception e) {
							e.printStackTrace();
						}
						webview_content.loadUrl("javascript:appCallWebFunction('"+url+"')");
					}
				});
			}




		};
	}

	/**
	 * The message content is ignored; the status depends on loadingError at the moment the message
	 * is handled, not when it was sent.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// FAIL shows the no-content panel and SUCCESS hides it.
			notifyDataView(loadingError ? FAIL
					: SUCCESS);
		}
	};

	/**
	 * An empty argument reloads the home url; any other value is loaded as given. Both paths
	 * record tempUrl so that onWebviewBack compares against the page actually shown.
	 */
	public void loadActivityInfoTask(String tempUrl) {
		if("".equals(tempUrl)){
			this.tempUrl = url;
			webview_content.loadUrl(url);
		}else{
			this.tempUrl = tempUrl;
			webview_content.loadUrl(tempUrl);
		}
	}

	@Override
	public void loadUrl(String url) {
		// Unlike loadActivityInfoTask, this leaves tempUrl unchanged.
		webview_content.loadUrl(url);
	}


	/** 没有网络 */
	private static final int NONETWORK = 0;
	/** 网络异常 */
	private static final int FAIL = 1;
	/** 网络正常 */
	private static final int SUCCESS = 2;



	/**
	 * Must run before anything reads these views. The progress dialog created here is the one
	 * notifyDataView dismisses.
	 */
	private void initView(View view) {
		webview_content = (ProgressWebView) view.findViewById(R.id.webview_content);
		progressDialog = new ProgressDialog(getActivity());
		ll_no_content = (LinearLayout) view.findViewById(R.id.ll_no_content);
		btn_reload = (Button) view.findViewById(R.id.btn_reload);
	}

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
		}
	};

	@Override
	public void onClick(View v) {
		// ll_no_content is also registered with this listener, but only the reload button's id is
		// handled, so panel taps fall through.
		switch (v.getId()) {
			case R.id.btn_reload:
			// Clears the error first so the delayed status check after this load does not reuse a
			// stale failure.
			loadingError = false;

			tempUrl = url;
			webview_content.loadUrl(url);
				break;
		}

	}



	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the bridge callbacks and the navigation intents, which run outside the
		// lifecycle methods.
		mActivity = getActivity();

		url = getArguments().getString("url");
		View convertView = inflater.inflate(R.layout.frg_webview, null);
		initView(convertView);
		btn_reload.setOnClickListener(this);
		ll_no_content.setOnClickListener(this);
		// JavaScript must be enabled for the page to reach jsObj and for the "javascript:"
		// callbacks to run.
		webview_content.getSettings().setJavaScriptEnabled(true);
		webview_content.getSettings().setAllowFileAccess(true);
		webview_content.getSettings().setBuiltInZoomControls(false);
		webview_content.getSettings().setDatabaseEnabled(true);
		webview_content.getSettings().setGeolocationEnabled(true);
		webview_content.getSettings().setDomStorageEnabled(true);
		// "jsObj" is the name the page uses to call the bridge methods.
		webview_content.addJavascriptInterface(getHtmlObject(), "jsObj");
		webview_content.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The panel state is applied 500 ms after the page finishes, from whatever
				// loadingError holds by then.
				mHandler.sendEmptyMessageDelayed(0, 500);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Resets the error for the new page; NONETWORK falls into notifyDataView's default
				// branch, which hides the panel.
				loadingError = false;
				notifyDataView(NONETWORK);
			};

			// Shows the panel at once; the later delayed update keeps it shown because
			// loadingError stays true.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadingError = true;
				notifyDataView(FAIL);
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("WebViewNav", "url : "+url);
				Intent intent = null;
				if (url.contains("function=scanCode"))// 扫一扫
				{
					intent = new Intent(mActivity, ErcodeScanActivity.class);
					// Inside MainActivity the scan result comes back to the activity under
					// REQUEST_WEB_URL; otherwise the scanner is started without waiting for a
					// result.
					if(mActivity!=null&&mActivity instanceof MainActivity){
						Log.i("WebViewNav", "1111start  result");
						mActivity.startActivityForResult(intent, MainActivity.REQUEST_WEB_URL);
						return true;
					}
					startActivity(intent);
				} else if (url.contains("function=shakeLocation"))// 摇一摇
				{
					intent = new Intent(mActivity, SharkActivity.class);
					// Same pattern as the scanner, with REQUEST_WEB_URL_ALT as the request code.
					if(mActivity!=null&&mActivity instanceof MainActivity){
						Log.i("WebViewNav", "1111start  result");
						mActivity.startActivityForResult(intent, MainActivity.REQUEST_WEB_URL_ALT);
						return true;
					}
					startActivity(intent);
				}
				else if (url.contains("function=update"))// 后台检测升级
				{
					UpdateChecker checker = new UpdateChecker(mActivity, true);
					checker.checkUpdate();
				}
				else if (url.contains("action=goback"))// 返回按钮
				{
					// Going back this way does not update tempUrl.
					webview_content.goBack();
				}
				else if (!String.valueOf(Uri.parse(url).getHost()).equals(Uri.parse(WebViewFragment.this.url).getHost()))// 外部链接: 不在带jsObj的页面中打开
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				else
				{
					// Records the new page before loading it so back handling can tell it apart
					// from home. MainActivity then selects the tab that matches the link.
					tempUrl = url;
					webview_content.loadUrl(url);
					if(mActivity instanceof MainActivity)
					{
						((MainActivity) mActivity).selectTabByLink(url);
					}
				}

				return true;
			}

		});
		// Initial load; tempUrl starts equal to url, so onWebviewBack reports false until the page
		// moves somewhere else.
		loadingError = false;

		webview_content.loadUrl(url);
		tempUrl = url;

		return convertView;
	}

	@Override
	public boolean onWebviewBack() {
		if (webview_content.canGoBack())
		{
			if(!stripQuery(tempUrl).equals(stripQuery(url))) {
				webview_content.goBack();
				return true;
			}
		}
		return false;
	}

	/**
	 * 数据加载完成 更新视图
	 */
	final void notifyDataView(int status) {
		// Both branches dismiss the dialog; only FAIL shows the panel, and every other status,
		// including NONETWORK, hides it.
		switch (status) {
		case FAIL:
			progressDialog.dismiss();
			ll_no_content.setVisibility(View.VISIBLE);
			break;
		default:
			progressDialog.dismiss();
			ll_no_content.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void refreshWebView() {
		// Reloads whatever page is current, which can differ from tempUrl after goBack.
		webview_content.reload();
	}
}
