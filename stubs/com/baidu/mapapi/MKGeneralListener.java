/* Plain stand-in for the Baidu map SDK's MKGeneralListener (see BMapManager). */
package com.baidu.mapapi;

public interface MKGeneralListener {

    void onGetNetworkState(int iError);

    void onGetPermissionState(int iError);
}
