/**
 * The application is created lazily, on first use: HostRun points the settings at the stand-in server
 * first, so MyApplication.onCreate hands the stand-in's addresses to the SDK, as at a real start.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
package com.valnoto.guangzhougov.activity;

import org.robolectric.annotation.experimental.LazyApplication;
