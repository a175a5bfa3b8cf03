// Stand-in for the StartApp ad SDK's ads (the ad service is not rebuilt): it loads and shows nothing.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {
    public enum AdMode { AUTOMATIC }

    public StartAppAd(Context context) {
    }

    public void loadAd(AdMode mode) {
    }

    public static void showAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
    }
}
