/*
 * Carries a page's file chooser callback and accept type from ProgressWebView to MainActivity's
 * handler as a message object; both values are set once.
 */
package com.valnoto.guangzhougov.model;

import android.webkit.ValueCallback;

/**
 * A page's file chooser request, handed to MainActivity's handler.
 */
public class OpenFileChooserModel {
	private ValueCallback uploadMsg;
	private String acceptType;

	public OpenFileChooserModel(ValueCallback uploadMsg, String acceptType) {
		this.uploadMsg = uploadMsg;
		this.acceptType = acceptType;
	}

	public ValueCallback getUploadMsg() {
		return uploadMsg;
	}

	public String getAcceptType() {
		return acceptType;
	}
}
