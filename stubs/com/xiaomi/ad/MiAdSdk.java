/*
 * Stand-in for the Mi ad SDK, an ad service that no registry serves. It shows no real ads:
 * it loads the ad of a slot id as a plain placeholder, a solid block with the word 广告 and the
 * slot id, and hands its taps to the listener that MiSDK gives it.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class MiAdSdk {
    private static Context sApplication;

    private MiAdSdk() {
    }

    public static void init(Context context) {
        sApplication = context.getApplicationContext();
    }

    /**
     * Throws IllegalStateException before init with this context's application, and
     * IllegalArgumentException for an empty slot id.
     */
    public static View loadAd(Context context, String slotId, View.OnClickListener onTap) {
        if (sApplication == null || sApplication != context.getApplicationContext()) {
            throw new IllegalStateException("ad SDK not initialised");
        }
        if (TextUtils.isEmpty(slotId)) {
            throw new IllegalArgumentException("empty slot id");
        }
        TextView ad = new TextView(context);
        ad.setText("广告 " + slotId);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x33, 0x55, 0x99));
        ad.setGravity(Gravity.CENTER);
        ad.setPadding(48, 48, 48, 48);
        ad.setOnClickListener(onTap);
        return ad;
    }
}
