// Stand-in for the StartApp ad SDK, which no registry serves. There is no ad network here, so
// showAd shows nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void showAd(Context context) {
    }
}
