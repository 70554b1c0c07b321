/*
 * Turns each non-null location fix into a broadcast on XYCoodService.locationAction, with latitude
 * under xCoodKey and longitude under yCoodKey as decimal strings, sent through the owning service.
 */
package com.valnoto.guangzhougov.activity;

import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class BdLocationForwarder implements BDLocationListener {

	final XYCoodService service;

	public BdLocationForwarder(XYCoodService xyCoodService) {
		service = xyCoodService;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (null == location) {
			return;
		}

		Intent intent = new Intent(XYCoodService.locationAction);
		intent.putExtra(XYCoodService.xCoodKey, ""+location.getLatitude());
		intent.putExtra(XYCoodService.yCoodKey , ""+location.getLongitude());
		
		
		// Sent through the service's context, so receivers registered for locationAction, such as
		// SharkActivity's, get each fix.
		service.sendBroadcast(intent);
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {

	}

}
