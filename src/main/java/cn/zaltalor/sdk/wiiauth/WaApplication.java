package cn.zaltalor.sdk.wiiauth;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's Application base: keeps the application context for the SDK's static helpers.
 */
public class WaApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
