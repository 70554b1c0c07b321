/*
 * Fetches a tab menu from a server, builds a bottom tab bar from it and pairs each tab with a
 * web-page fragment in a pager that cannot be swiped. loadMenu posts to the endpoint and parses
 * the JSON reply with Gson into titleBarModels. initMenuIds and setupTabs then fill titleBarViews
 * and fragments in the same order, so one index picks the model, the tab view (its view id) and
 * the pager page. Web fragments post a message to the handler to start a file upload; the pending
 * ValueCallback in uploadMessage is answered in onActivityResult once the camera or chooser
 * returns. Back presses first go back in the web page, then return to the first tab, and then need
 * a second press within two seconds to exit.
 */
package com.valnoto.guangzhougov.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valnoto.guangzhougov.R;
import com.valnoto.guangzhougov.adapter.FragmentListPagerAdapter;
import com.valnoto.guangzhougov.fragment.BaseFragment;
import com.valnoto.guangzhougov.fragment.WebViewFragment;
import com.valnoto.guangzhougov.helper.BitmapHelper;
import com.valnoto.guangzhougov.helper.UpdateChecker;
import com.valnoto.guangzhougov.model.MenuItemModel;
import com.valnoto.guangzhougov.model.OpenFileChooserModel;
import com.valnoto.guangzhougov.model.TitleBarModel;
import com.valnoto.guangzhougov.view.NoScrollViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Request codes for the camera and file chooser, told apart in onActivityResult.
	 */
	private static int FILE_CHOOSER_REQUEST_CODE = 1002;
	private static int TAKE_PHOTO_REQUEST_CODE = 1003;
	/**
	 * A result with either of these codes and RESULT_OK carries a "url" extra, which the current
	 * tab's fragment then loads.
	 */
	public static int REQUEST_WEB_URL = 1000;
	public static int REQUEST_WEB_URL_ALT = 1001;
	/**
	 * Endpoint that loadMenu posts to with empty parameters; the reply is expected to be JSON that
	 * maps onto MenuItemModel.
	 */
	static String menuUrl = "http://203.0.113.10:80/webapp/getAppMenu.action";

	/**
	 * setupTabs appends one inflated tab view per menu item here.
	 */
	private LinearLayout bottomContainer; // 底部title
	private LinearLayout contentLayout;
	/**
	 * Shown in place of contentLayout when showContentOrError is called with 1.
	 */
	private LinearLayout netErrorLayout;
	private Button reloadButton;
	private LayoutInflater inflater;

	private Context context;
	private FragmentListPagerAdapter pagerAdapter;
	/**
	 * Page index equals tab index, because setupTabs adds one fragment per model in model order.
	 */
	NoScrollViewPager viewPager;

	// 图片缓存组件
	BitmapUtils bitmapUtils;

	// 底部title 图标
	private BitmapDisplayConfig homeConfig;
	/**
	 * Each tab has a selected and an unselected config, built only when bindTitleBar runs with
	 * flag 0. The configs are also set as image view tags so the load-failure fallback can reuse
	 * them.
	 */
	private BitmapDisplayConfig homePressedConfig;
	private BitmapDisplayConfig bsConfig;
	private BitmapDisplayConfig bsPressedConfig;
	private BitmapDisplayConfig cxConfig;
	private BitmapDisplayConfig cxPressedConfig;
	private BitmapDisplayConfig yyConfig;
	private BitmapDisplayConfig yyPressedConfig;
	private BitmapDisplayConfig meConfig;
	private BitmapDisplayConfig mePressedConfig;

	/**
	 * Parallel to titleBarModels: entry i is the view and fragment of tab i. setupTabs clears and
	 * refills both lists.
	 */
	List<View> titleBarViews = new ArrayList<View>();
	List<Fragment> fragments = new ArrayList<Fragment>();

	private ProgressDialog progressDialog = null;
	/**
	 * Menu items from the server. isSelected picks which half of each tab view is shown, and
	 * bindTitleBar reads it.
	 */
	public ArrayList<TitleBarModel> titleBarModels = new ArrayList<TitleBarModel>();
	/**
	 * Set true only after a menu with at least one item has been applied. The reload button then
	 * refreshes the page instead of fetching the menu again.
	 */
	boolean loaded = false;

	/**
	 * Upload callback held from the handler message until a result arrives. Each path that answers
	 * it sets it to null afterwards.
	 */
	ValueCallback uploadMessage;

	/**
	 * 异步加载图片
	 */
	BitmapLoadCallBack<ImageView> imageLoadCallback = new DefaultBitmapLoadCallBack<ImageView>() {
		// Retries the load with the config stored in the view's tag, this time with a plain
		// default callback. A second failure therefore does not come back into this retry.
		private void loadFallback(ImageView view, String uri, Drawable drawable) {
			super.onLoadFailed(view, uri, drawable);
			BitmapDisplayConfig config = (BitmapDisplayConfig) view.getTag();
			bitmapUtils.display(view, uri, config, new DefaultBitmapLoadCallBack<ImageView>());
		}

		@Override
		public void onLoadFailed(ImageView view, String uri, Drawable drawable) {
			loadFallback(view, uri, drawable);
		}
	};

	/**
	 * 上次按返回的时间
	 */
	private long lastBackPressTime = 0;

	/**
	 * 底部tab点击监听
	 */
	@SuppressLint("ShowToast")
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's id is its tab index, set in setupTabs, so only that model is
			// marked selected.
			for (int i = 0; i < titleBarModels.size(); i++) {
				if (i == v.getId()) {
					titleBarModels.get(i).isSelected = true;
				} else {
					titleBarModels.get(i).isSelected = false;
				}
			}
			// flag 1 only resets titles and visibility; configs and images from the first bind are
			// left as they are.
			for (int i = 0; i < titleBarViews.size(); i++) {
				Log.i("wan", "---------iiii: :" + i);
				bindTitleBar(titleBarViews.get(i), titleBarModels.get(i), 1, i);
			}

			// The view id also serves as the page index.
			viewPager.setCurrentItem(v.getId(), false);// 禁止过度动画
			// 更新数据
			BaseFragment fragment = (BaseFragment) fragments.get(viewPager
					.getCurrentItem());
			// Asks the newly shown fragment to refresh, passing an empty string.
			fragment.loadActivityInfoTask("");

		}

	};

	/**
	 * 0 shows content, 1 shows the network error layout, and any other value changes nothing.
	 */
	private void showContentOrError(int flag) {
		if (0 == flag) {
			// 载入成功
			this.contentLayout.setVisibility(View.VISIBLE);
			this.netErrorLayout.setVisibility(View.GONE);
		} else if (1 == flag) {
			// 载入失败
			this.contentLayout.setVisibility(View.GONE);
			this.netErrorLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 绑定titlebar 数据
	 * 
	 * @param flag
	 *            0.第一次布局初始化；其他，切换选中效果
	 */
	final void bindTitleBar(View titleBarView, TitleBarModel model, int flag,
			int index) {
		// Fetched lazily on the first bind. Its cache is cleared then, so remote icons are
		// downloaded again in this activity.
		if (bitmapUtils == null) {
			bitmapUtils = BitmapHelper.getBitmapUtils(getApplicationContext());
			bitmapUtils.clearCache();
		}

		// 初始化组件
		TextView topTitle = (TextView) titleBarView
				.findViewById(R.id.tv_top_title_bar);
		TextView bottomTitle = (TextView) titleBarView
				.findViewById(R.id.tv_bottom_title_bar);
		ImageView topImageView = (ImageView) titleBarView
				.findViewById(R.id.img_top_title_bar);
		ImageView bottomImageView = (ImageView) titleBarView
				.findViewById(R.id.img_bottom_title_bar);
		LinearLayout topLayout = (LinearLayout) titleBarView
				.findViewById(R.id.ll_top);
		LinearLayout bottomLayout = (LinearLayout) titleBarView
				.findViewById(R.id.ll_bottom);

		// Icons are set up only for indices 0 to 4 on the first bind. A sixth tab (index 5) would
		// show its name but get no icon images.
		if (0 == flag) {
			if (0 == index) {
				// 首页
				homeConfig = new BitmapDisplayConfig();
				homeConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				homeConfig.setBitmapMaxSize(BitmapCommonUtils
						.getScreenSize(this));
				homeConfig.setLoadFailedDrawable(getResources().getDrawable(
						R.drawable.icon_menu_home_press));
				homeConfig.setLoadingDrawable(getResources().getDrawable(
						R.drawable.icon_menu_home_press));

				homePressedConfig = new BitmapDisplayConfig();
				homePressedConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				homePressedConfig.setBitmapMaxSize(BitmapCommonUtils
						.getScreenSize(this));
				homePressedConfig.setLoadFailedDrawable(getResources()
						.getDrawable(R.drawable.icon_menu_home));
				homePressedConfig.setLoadingDrawable(getResources().getDrawable(
						R.drawable.icon_menu_home));

				// Tags hold the configs that imageLoadCallback's fallback reads when a load fails.
				topImageView.setTag(homeConfig);
				bottomImageView.setTag(homePressedConfig);
				// The top (selected) image loads model.image_s and the bottom (unselected) image
				// loads model.image; the drawables in the config show while loading and on
				// failure.
				bitmapUtils.display(topImageView, model.image_s, homeConfig,
						imageLoadCallback);
				bitmapUtils.display(bottomImageView, model.image,
						homePressedConfig, imageLoadCallback);

			} else if (1 == index) {
				bsConfig = new BitmapDisplayConfig();
				bsConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				bsConfig.setBitmapMaxSize(BitmapCommonUtils
						.getScreenSize(this));
				bsConfig.setLoadFailedDrawable(getResources().getDrawable(
						R.drawable.icon_menu_bs));
				bsConfig.setLoadingDrawable(getResources().getDrawable(
						R.drawable.icon_menu_bs));

				bsPressedConfig = new BitmapDisplayConfig();
				bsPressedConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				bsPressedConfig.setBitmapMaxSize(BitmapCommonUtils
						.getScreenSize(this));
				bsPressedConfig.setLoadFailedDrawable(getResources()
						.getDrawable(R.drawable.icon_menu_bs_press));
				bsPressedConfig.setLoadingDrawable(getResources().getDrawable(
						R.drawable.icon_menu_bs_press));

				topImageView.setTag(bsConfig);
				bottomImageView.setTag(bsPressedConfig);
				bitmapUtils.display(topImageView, model.image_s, bsConfig,
						imageLoadCallback);
				bitmapUtils.display(bottomImageView, model.image,
						bsPressedConfig, imageLoadCallback);
			} else if (2 == index) {
				// 查询
				cxConfig = new BitmapDisplayConfig();
				cxConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				cxConfig.setBitmapMaxSize(BitmapCommonUtils
						.getScreenSize(this));
				cxConfig.setLoadFailedDrawable(getResources().getDrawable(
						R.drawable.icon_menu_cx));
				cxConfig.setLoadingDrawable(getResources().getDrawable(
						R.drawable.icon_menu_cx));

				cxPressedConfig = new BitmapDisplayConfig();
				cxPressedConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				cxPressedConfig.setBitmapMaxSize(BitmapCommonUtils
						.getScreenSize(this));
				cxPressedConfig.setLoadFailedDrawable(getResources()
						.getDrawable(R.drawable.icon_menu_cx_press));
				cxPressedConfig.setLoadingDrawable(getResources().getDrawable(
						R.drawable.icon_menu_cx_press));

				topImageView.setTag(cxConfig);
				bottomImageView.setTag(cxPressedConfig);
				bitmapUtils.display(topImageView, model.image_s, cxConfig,
						imageLoadCallback);
				bitmapUtils.display(bottomImageView, model.image,
						cxPressedConfig, imageLoadCallback);
			} else if (3 == index) {
				// 预约
				yyConfig = new BitmapDisplayConfig();
				yyConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				yyConfig.setBitmapMaxSize(BitmapCommonUtils
						.getScreenSize(this));
				yyConfig.setLoadFailedDrawable(getResources().getDrawable(
						R.drawable.icon_menu_yy));
				yyConfig.setLoadingDrawable(getResources().getDrawable(
						R.drawable.icon_menu_yy));

				yyPressedConfig = new BitmapDisplayConfig();
				yyPressedConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				yyPressedConfig.setBitmapMaxSize(BitmapCommonUtils
						.getScreenSize(this));
				yyPressedConfig.setLoadFailedDrawable(getResources()
						.getDrawable(R.drawable.icon_menu_yy_press));
				yyPressedConfig.setLoadingDrawable(getResources().getDrawable(
						R.drawable.icon_menu_yy_press));

				topImageView.setTag(yyConfig);
				bottomImageView.setTag(yyPressedConfig);
				bitmapUtils.display(topImageView, model.image_s, yyConfig,
						imageLoadCallback);
				bitmapUtils.display(bottomImageView, model.image,
						yyPressedConfig, imageLoadCallback);
			} else if (4 == index) {
				// 我的
				meConfig = new BitmapDisplayConfig();
				meConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				meConfig.setBitmapMaxSize(BitmapCommonUtils
						.getScreenSize(this));
				meConfig.setLoadFailedDrawable(getResources().getDrawable(
						R.drawable.icon_menu_me));
				meConfig.setLoadingDrawable(getResources().getDrawable(
						R.drawable.icon_menu_me));

				mePressedConfig = new BitmapDisplayConfig();
				mePressedConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				mePressedConfig.setBitmapMaxSize(BitmapCommonUtils
						.getScreenSize(this));
				mePressedConfig.setLoadFailedDrawable(getResources()
						.getDrawable(R.drawable.icon_menu_me_press));
				mePressedConfig.setLoadingDrawable(getResources().getDrawable(
						R.drawable.icon_menu_me_press));

				topImageView.setTag(meConfig);
				bottomImageView.setTag(mePressedConfig);
				bitmapUtils.display(topImageView, model.image_s, meConfig,
						imageLoadCallback);
				bitmapUtils.display(bottomImageView, model.image,
						mePressedConfig, imageLoadCallback);
			}
		}

		// Both halves show the same name; only the colors tell the selected half from the
		// unselected one.
		topTitle.setText(model.name);
		bottomTitle.setText(model.name);
		topTitle.setTextColor(getResources().getColor(R.color.color_0778C8));
		bottomTitle.setTextColor(getResources().getColor(R.color.color_000000));

		// The selected tab shows its top layout and every other tab shows its bottom layout.
		if (model.isSelected) {
			topLayout.setVisibility(LinearLayout.VISIBLE);
			bottomLayout.setVisibility(LinearLayout.GONE);
		} else {
			topLayout.setVisibility(LinearLayout.GONE);
			bottomLayout.setVisibility(LinearLayout.VISIBLE);
		}
	}

	/**
	 * Drops everything from the first '?': "a/list?id=3" becomes "a/list", and a URL without '?'
	 * comes back unchanged. url must be non-null.
	 */
	private String stripQuery(String url) {
		if (url.contains("?")) {
			url = url.substring(0, url.indexOf("?"));
		}
		return url;
	}

	private void loadMenu() {
		/**
		 * 加载初始化数据
		 */
		// 获取网络数据
		RequestParams requestParams = new RequestParams();
		HttpUtils httpUtils = new HttpUtils();
		// xUtils delivers these callbacks asynchronously. onStart opens the progress dialog, and
		// both onSuccess and onFailure close it.
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				menuUrl, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showLoading();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						if (responseInfo != null) {
							Log.i("zhi", responseInfo.result);

						}
						// An empty body or one containing "<html>" counts as a network failure and
						// shows the error layout.
						if (responseInfo == null || "".equals(responseInfo.result)
								|| responseInfo.result.contains("<html>")) {
							// 网络错误
							showContentOrError(1);
						} else {
							MenuItemModel menuItemModel = null;
							// Malformed JSON is swallowed here, so menuItemModel stays null and
							// the next check shows the error layout.
							try {
								menuItemModel = new Gson()
										.fromJson(responseInfo.result,
												MenuItemModel.class);
							} catch (JsonSyntaxException e) {
								// 不是JSON: 按网络错误处理
							}
							// A menu needs at least one item; a missing or empty list counts as a
							// failure.
							if (menuItemModel == null
									|| menuItemModel.menuItem == null
									|| menuItemModel.menuItem.size() <= 0) {
								// 网络错误
								showContentOrError(1);
							} else {

								for (int i = 0; i < menuItemModel.menuItem
										.size(); i++) {
									Log.i("zhi", "data  : "
											+ menuItemModel.menuItem);
								}

								// Replaced in place, so the list object stays the same while its
								// contents are swapped.
								titleBarModels.clear();
								titleBarModels.addAll(menuItemModel.menuItem);

								// Order matters: ids and selection must be set before setupTabs,
								// because bindTitleBar reads isSelected while the views are built.
								showContentOrError(0);
								initMenuIds();
								setupTabs();

								loaded = true;
							}
						}

						// Reached on every onSuccess path, whether the data was applied or
						// rejected.
						hideLoading();
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {

						hideLoading();
						showContentOrError(1);

						Log.i("wan", "--result :error");

					}

				});
	}

	/**
	 * init titles 显示加载页面
	 */
	final void showLoading() {
		// Each call creates a new dialog and keeps only the latest one for hideLoading.
		progressDialog = ProgressDialog.show(this, "提示", "正在加载数据...");
	}

	/**
	 * init titles 隐藏加载页面
	 */
	final void hideLoading() {
		// Expects showLoading to have run first (it does, from onStart) so that progressDialog is
		// set.
		progressDialog.dismiss();
	}

	/**
	 * 初始化底部 title
	 */
	final void setupTabs() {
		// A zero width with weight 1 splits the bar evenly: five tabs each get one fifth of the
		// width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0, // 必须为0，这里才是宽度
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1.0f;

		titleBarViews.clear();
		fragments.clear();

		// 初始化titleBar
		for (int i = 0; i < titleBarModels.size(); i++) {
			Log.i("wan", "data  : " + titleBarModels.get(i).image);

			TitleBarModel item = titleBarModels.get(i);
			View titleBarView = inflater.inflate(R.layout.layout_title_bar,
					null);
			// The id doubles as the tab index that tabClickListener uses as both model and page
			// index.
			titleBarView.setId(i);
			titleBarView.setOnClickListener(tabClickListener);
			bindTitleBar(titleBarView, item, 0, i);
			bottomContainer.addView(titleBarView, params);

			titleBarViews.add(titleBarView);

			// Each tab gets its own web fragment built from the tab's link.
			WebViewFragment webViewFragment = WebViewFragment.getInstance(item.link);
			fragments.add(webViewFragment);

		}

		this.pagerAdapter = new FragmentListPagerAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// With a limit of 10, menus of up to 11 tabs keep every page alive, so switching tabs
		// keeps each web page's state.
		viewPager.setOffscreenPageLimit(10);
		viewPager.setCurrentItem(0, false);// 禁止过度动画
	}

	private void initViews() {
		bottomContainer = (LinearLayout) findViewById(R.id.ll_bottom_contain);
		viewPager = (NoScrollViewPager) findViewById(R.id.nsv_content);
		inflater = LayoutInflater.from(this);

		this.contentLayout = (LinearLayout) this.findViewById(R.id.ll_content);
		this.netErrorLayout = (LinearLayout) this
				.findViewById(R.id.ll_net_error);
		this.reloadButton = (Button) this.findViewById(R.id.btn_reload);
		reloadButton.setOnClickListener(this);
	}

	/**
	 * Ids are 1-based strings (index 0 gets "1", index 4 gets "5"), and only the first item starts
	 * selected.
	 */
	final void initMenuIds() {
		// 编号从1开始，默认选中第一个菜单
		for (int i = 0; i < titleBarModels.size(); i++) {
			Log.i("wan", "data111  : " + i);
			TitleBarModel titleBarModel = titleBarModels.get(i);

			Log.i("wan", "data111  : " + titleBarModels.get(i).image);
			titleBarModel.id = (i + 1) + "";

			if (i == 0) {
				titleBarModel.isSelected = true;
			} else {
				titleBarModel.isSelected = false;
			}

		}
	}

	/**
	 * 启动摄像头
	 */
	final void launchCamera() {
		// No output file is given, so the camera returns a thumbnail Bitmap in the "data" extra,
		// which onActivityResult saves.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
	}

	/**
	 * 弹出上传菜单
	 */
	final void showUploadDialog(final String acceptType) {
		// Choice 0 opens the camera; any other choice opens the file chooser.
		String[] items = { "拍照", "文件上传" };
		Dialog dialog = new AlertDialog.Builder(this)
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				if (index == 0) {
					launchCamera();
				} else {
					chooseFile(acceptType);
				}
			}
		}).create();
		// Dismissing the dialog without a choice answers the pending web callback with null.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}
		});
		dialog.show();
	}

	/**
	 * 启动图片选择程序
	 */
	final void chooseFile(String acceptType) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
		startActivityForResult(Intent.createChooser(i, "上传文件"),
				FILE_CHOOSER_REQUEST_CODE);
	}

	/**
	 * Created on the activity's thread, so messages posted from elsewhere run on the UI thread and
	 * can show the dialog. Only what == 1 with an OpenFileChooserModel payload is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				OpenFileChooserModel model = (OpenFileChooserModel) msg.obj;
				uploadMessage = model.getUploadMsg();
				String acceptType = model.getAcceptType();
				showUploadDialog(acceptType);
			}
		}

	};

	/**
	 * Lets fragments post upload requests to this activity.
	 */
	public Handler getHandler() {
		return this.handler;
	}

	/**
	 * Finds the first tab whose link matches url, ignoring query strings on both sides.
	 * "x/list?id=3" matches a tab link "x/list". That tab is then selected and given the full url
	 * with its query. If no tab matches, nothing changes.
	 */
	public void selectTabByLink(String url) {
		for (int i = 0; i < titleBarModels.size(); i++) {
			TitleBarModel model = titleBarModels.get(i);
			if (stripQuery(url).equals(stripQuery(model.link))) {
				for (int j = 0; j < titleBarModels.size(); j++) {
					if (i == j) {
						titleBarModels.get(j).isSelected = true;
					} else {
						titleBarModels.get(j).isSelected = false;
					}
				}
				for (int j = 0; j < titleBarViews.size(); j++) {
					bindTitleBar(titleBarViews.get(j), titleBarModels.get(j), 1, j);
				}
				viewPager.setCurrentItem(i, false);

				// 更新数据
				BaseFragment fragment = (BaseFragment) fragments.get(viewPager
						.getCurrentItem());
				fragment.loadActivityInfoTask(url);

				return;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Either web request code with RESULT_OK loads the returned "url" extra in the tab that is
		// showing.
		if ((requestCode == REQUEST_WEB_URL && resultCode == RESULT_OK)
				|| (requestCode == REQUEST_WEB_URL_ALT && resultCode == RESULT_OK)) {
			BaseFragment fragment = (BaseFragment) fragments.get(viewPager
					.getCurrentItem());
			fragment.loadUrl(intent.getStringExtra("url"));

		} else if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
			// A result with no pending upload callback is ignored.
			if (uploadMessage == null)
				return;
			// A cancelled pick or a missing intent delivers null, so the web side is still
			// answered.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			uploadMessage.onReceiveValue(result);
			uploadMessage = null;
		} else if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
			if (uploadMessage == null)
				return;
			Uri result = null;
			// The photo is saved only when the capture succeeded and external storage is mounted;
			// otherwise null is delivered.
			if (resultCode == RESULT_OK
					&& Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
				FileOutputStream fOut = null;
				try {
					File dir = Environment.getExternalStorageDirectory();
					File tmpdir = new File(dir, "tmp");
					if (!tmpdir.exists()) {
						tmpdir.mkdirs();
					}
					// A fixed file name, so each capture overwrites the previous temporary image.
					File file = new File(tmpdir, "filechoosertmp.png");
					Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
					fOut = new FileOutputStream(file);
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.close();
					result = Uri.fromFile(file);
				} catch (Exception e) {
					// Any failure is only logged, and result stays null.
					Log.e("zhi",
							String.format("处理TakePicture图片数据出错.%s",
									e.getMessage()));
				} finally {
					try {
						if (fOut != null) {
							fOut.close();
						}
					} catch (IOException ex) {
						Log.e("zhi",
								String.format("关闭TakePicture图片数据出错.%s",
										ex.getMessage()));
					}
				}
			}
			// Reached whether or not the save worked, so the callback is always answered once and
			// then cleared.
			uploadMessage.onReceiveValue(result);
			uploadMessage = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Before the menu has loaded there are no fragments, so Back closes the activity at once.
		if (fragments.size() > 0) {
			// If the fragment's web view could go back, that uses up the press.
			if (((BaseFragment) fragments.get(viewPager.getCurrentItem())).onWebviewBack())
				return;

			// From any other tab, Back first returns to tab 0 and reselects it.
			if (viewPager.getCurrentItem() != 0) {
				for (int j = 0; j < titleBarModels.size(); j++) {
					if (j == 0) {
						titleBarModels.get(j).isSelected = true;
					} else {
						titleBarModels.get(j).isSelected = false;
					}
				}
				for (int j = 0; j < titleBarViews.size(); j++) {
					bindTitleBar(titleBarViews.get(j), titleBarModels.get(j), 1, j);
				}
				viewPager.setCurrentItem(0, false);
				return;
			}

			// A second press within 2000 ms exits. With a first press at t, a press at t+1500
			// gives 1500, not > 2000, so the activity finishes. A press at t+2500 shows the toast
			// again and restarts the window.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				String appName = "";
				try {
					PackageManager pm = getPackageManager();
					PackageInfo pi = pm.getPackageInfo(getApplication()
							.getPackageName(), 0);
					// The app's label is added to the toast text; if the lookup fails, the label
					// stays empty.
					appName = pi.applicationInfo.loadLabel(pm).toString();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				Toast.makeText(this, "再按一次退出" + appName, Toast.LENGTH_LONG).show();
				lastBackPressTime = System.currentTimeMillis();
				return;
			}
		}
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload:
			// Once the menu has loaded, reload refreshes the current page; before that it fetches
			// the menu again.
			if (loaded) {
				showContentOrError(0);

				BaseFragment baseFragment = (BaseFragment) this.fragments.get(viewPager.getCurrentItem());
				baseFragment.refreshWebView();
			} else {
				showContentOrError(0);
				loadMenu();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		context = this;
		loaded = false;
		// Views must be found before showContentOrError and loadMenu use them.
		this.initViews();
		showContentOrError(0);
		this.loadMenu();
		// Runs the update check alongside the menu request.
		new UpdateChecker(this, false).checkUpdate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true shows the inflated menu.
		return true;
	}
}
