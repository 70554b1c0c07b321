/*
 * Shows one WebViewFragment for the "url" extra of the launching intent, and gives that fragment
 * first chance to handle the back key before the activity closes.
 */
package com.valnoto.guangzhougov.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valnoto.guangzhougov.R;
import com.valnoto.guangzhougov.fragment.BaseFragment;
import com.valnoto.guangzhougov.fragment.WebViewFragment;
import com.valnoto.guangzhougov.helper.FragmentStack;

public class WebViewItemActivity extends FragmentActivity {

	private FragmentStack fragmentStack = null;
	private WebViewFragment webViewFragment = null;
	private String url = "http://";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webviewactivity);
		if (this.getIntent() != null) {
			// If the extra is absent, url becomes null rather than keeping its initial value.
			url = this.getIntent().getStringExtra("url");
		}

		fragmentStack = new FragmentStack();
		webViewFragment = WebViewFragment.getInstance(url);
		fragmentStack.showFragment(getSupportFragmentManager(),
				R.id.fl_show_fragment, webViewFragment, "showFrg");
	}

	@Override
	public void onBackPressed() {
		// Looked up by the same tag passed to showFragment; a true result from onWebviewBack
		// consumes the key.
		if (((BaseFragment) getSupportFragmentManager().findFragmentByTag("showFrg")).onWebviewBack())
			return;
		super.onBackPressed();
	}

}
