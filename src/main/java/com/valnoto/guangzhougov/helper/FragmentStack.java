package com.valnoto.guangzhougov.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Shows one fragment in a container under a tag, replacing what the container held.
 */
public class FragmentStack {

	public void showFragment(FragmentManager manager, int containerId, Fragment fragment, String tag) {
		manager.beginTransaction().replace(containerId, fragment, tag).commit();
	}
}
