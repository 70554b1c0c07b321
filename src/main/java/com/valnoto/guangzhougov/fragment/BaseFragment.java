/*
 * Declares the WebView operations that an activity can call on its hosted page fragments.
 */
package com.valnoto.guangzhougov.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
	public abstract void loadActivityInfoTask(String tempUrl);
	public abstract boolean onWebviewBack();
	public abstract void loadUrl(String url);
	public abstract void refreshWebView();
}
