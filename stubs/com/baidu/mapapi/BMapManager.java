/*
 * Plain stand-in for the Baidu map SDK's BMapManager (com.baidu.mapapi, proprietary). It has no
 * licence key to check against Baidu's server, so its key check always refuses: init reports a
 * failed permission state to the listener.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    /** The state the key check reports: the key is refused. */
    public static final int PERMISSION_REFUSED = 300;

    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        listener.onGetPermissionState(PERMISSION_REFUSED);
        return false;
    }

    public void destroy() {
    }
}
