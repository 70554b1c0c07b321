// Stand-in for the Megvii licence manager (com.megvii.licensemanager.Manager). The vendor asks its
// licence server over the network; no such server exists here, so every request is refused and
// the registered licence managers keep no licence.
package com.megvii.licensemanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Manager {
    private final List<Object> licenseManagers = new ArrayList<>();

    public Manager(Context context) {
    }

    public void registerLicenseManager(Object licenseManager) {
        licenseManagers.add(licenseManager);
    }

    /** The licence server refuses: no licence is granted to any registered manager. */
    public String takeLicenseFromNetwork(String uuid) {
        return null;
    }
}
