// Stand-in for the Megvii liveness licence manager. It holds no licence (the licence server
// stand-in always refuses), so checkCachedLicense() reports none.
package com.megvii.livenessdetection;

import android.content.Context;

public class LivenessLicenseManager {
    public LivenessLicenseManager(Context context) {
    }

    /** Seconds of licence left; 0 = none. */
    public long checkCachedLicense() {
        return 0;
    }
}
