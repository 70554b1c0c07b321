// Stand-in for the Megvii ID-card quality licence manager. It holds no licence (the licence server
// stand-in always refuses), so checkCachedLicense() reports none.
package com.megvii.idcardquality;

import android.content.Context;

public class IDCardQualityLicenseManager {
    public IDCardQualityLicenseManager(Context context) {
    }

    /** Seconds of licence left; 0 = none. */
    public long checkCachedLicense() {
        return 0;
    }
}
