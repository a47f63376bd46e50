// Stand-in for the Facebook Audience Network SDK, which no registry serves. There is no ad network
// here, so every load answers its listener's onError, after the current message; no fill is faked.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener adListener;

    /**
     * Ignores the placement ID and size, which the SDK uses to request a banner.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(AdView.this, new AdError("no ad network is reachable"));
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
