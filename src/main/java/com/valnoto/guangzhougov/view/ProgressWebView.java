/*
 * Adds a horizontal ProgressBar as a child, pinned at the top left, 6 pixels tall and full width,
 * and installs ChromeClient to drive it from page load progress. A file chooser request from the
 * page becomes a message with what set to 1 and an OpenFileChooserModel, sent to MainActivity's
 * handler. The page's callback travels inside that model.
 */
package com.valnoto.guangzhougov.view;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.valnoto.guangzhougov.activity.MainActivity;
import com.valnoto.guangzhougov.model.OpenFileChooserModel;

/**
 * A WebView with a thin progress bar along its top. A page's file chooser goes to MainActivity's
 * handler as an OpenFileChooserModel; geolocation requests from the page are granted.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private final ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The horizontal style gives a determinate bar that setProgress fills.
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 6, 0, 0));
		addView(progressbar);
		setWebChromeClient(new ChromeClient());
	}

	public class ChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is hidden at 100 and shown at any other value, so a new page load brings it
			// back.
			progressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			progressbar.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Grants the origin without a prompt; the false argument means the grant is not
			// retained.
			callback.invoke(origin, true, false);
		}

		/** The chooser answers one Uri; the page's callback takes an array. */
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams params) {
			// Returning false tells the WebView that this client did not take the request.
			if (!(getContext() instanceof MainActivity)) {
				return false;
			}
			String[] types = params.getAcceptTypes();
			openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri uri) {
					// A cancelled pick (null) stays null rather than becoming an empty array.
					filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
				}
			}, types != null && types.length > 0 ? types[0] : "", "");
			// Returning true means the WebView waits for filePathCallback, which the wrapper above
			// calls with whatever uploadMsg receives.
			return true;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (getContext() instanceof MainActivity) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = new OpenFileChooserModel(uploadMsg, acceptType);
				((MainActivity) getContext()).getHandler().sendMessage(msg);
			}
		}
	}
}
