/*
 * Places ad views from the ad SDK on top of an activity's content and takes them down again. init
 * reads the back time and the splash slot id from manifest meta-data and starts the SDK; it must
 * run before any show, or loadAd throws and the callback hears onAdFail. Each ad that is shown is
 * tagged with its kind and recorded in sShownAds with its callback. close is reached by a tap, the
 * splash timer or the closeAd family, and removes that entry first, so an ad is closed and
 * reported once. Closing the splash, or failing to load it, then starts the verify activity unless
 * the player is marked verified.
 */
package com.gu.misdka;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gu.mobilead.GudaAdCallback;
import com.gu.verify.VerifyWebActivity;
import com.xiaomi.ad.MiAdSdk;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class MiSDK {
    /**
     * Splash lifetime in milliseconds; 3000 ms is why the tests idle the main looper for 3 s to
     * see it close.
     */
    private static final long SPLASH_MILLIS = 3000;
    private static final String SPLASH = "splash";
    private static final String NATIVE = "native";
    private static final String INSERT_STYLE = "insertStyle";

    /**
     * Public and mutable; its fields stay 0 and null until init fills them, and tests replace it
     * to reset them.
     */
    public static ADParam mADParam = new ADParam();
    // The ads on screen, each with the callback it was shown for.
    private static final Map<View, GudaAdCallback> sShownAds = new WeakHashMap<>();

    public static void init(Application application) {
        try {
            Bundle metaData = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // getInt yields 0 when the key is absent; String.valueOf also accepts a slot id that
            // the manifest stores as a number, giving its decimal text.
            mADParam.backTime = metaData.getInt("gu_back_time");
            mADParam.splashId = String.valueOf(metaData.get("gu_splash_id"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MiAdSdk.init(application);
    }

    public static void showSplashAdSync(final Activity activity, GudaAdCallback callback) {
        final View splash = show(activity, mADParam.splashId, SPLASH, callback);
        // Null means the load failed and onAdFail has already been called, yet the player is still
        // sent on to verification.
        if (splash == null) {
            startVerifyIfNeeded(activity);
            return;
        }
        // The timer runs on the splash view's own handler; if a tap closed the splash first, close
        // finds no entry and does nothing, so onAdClose is heard once.
        splash.postDelayed(new Runnable() {
            @Override
            public void run() {
                close(splash);
            }
        }, SPLASH_MILLIS);
    }

    /**
     * text is either a JSON object naming the slot with "adId" and the kind with "adType", or
     * the slot id of a whole-activity ad.
     */
    public static void showAd(Activity activity, GudaAdCallback callback, String text) {
        String adId = text;
        String adType = "";
        try {
            JSONObject json = new JSONObject(text);
            // optString gives an empty string for a missing key, so JSON without "adId" reaches
            // loadAd with an empty slot id and fails.
            adId = json.optString("adId");
            adType = json.optString("adType");
        } catch (Exception e) {
            // not a JSON object: the text is the slot id
        }
        // Plain text leaves adType empty, which show places full-screen.
        show(activity, adId, adType, callback);
    }

    public static void closeAd(Activity activity) {
        closeAds(activity, null);
    }

    public static void closeNativeAd(Activity activity) {
        closeAds(activity, NATIVE);
    }

    public static void closeInsertStyleAd(Activity activity) {
        closeAds(activity, INSERT_STYLE);
    }

    public static String getCurrentLocal() {
        return Locale.getDefault().toString();
    }

    private static View show(Activity activity, String adId, String adType, GudaAdCallback callback) {
        View ad;
        try {
            // loadAd attaches this listener to the view, so tapping any shown ad closes it.
            ad = MiAdSdk.loadAd(activity, adId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(v);
                }
            });
        } catch (RuntimeException e) {
            callback.onAdFail(e.getMessage());
            return null;
        }
        FrameLayout.LayoutParams params;
        // native becomes a full-width banner at the bottom; insertStyle is wrapped and centred;
        // any other type, including empty or "video", fills the content view.
        if (NATIVE.equals(adType)) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        } else if (INSERT_STYLE.equals(adType)) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The tag is what closeAds filters on and what close checks to spot the splash.
        ad.setTag(adType);
        // Registered before onAdShow, so a callback that closes ads at once already finds this
        // one.
        sShownAds.put(ad, callback);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ad, params);
        callback.onAdShow();
        return ad;
    }

    private static void closeAds(Activity activity, String adType) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Walks backwards because close removes children; walking forwards would skip the child
        // after each one removed.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            // With adType null every child is tried; close ignores views that are not in
            // sShownAds, such as the game's own views.
            if (adType == null || adType.equals(child.getTag())) {
                close(child);
            }
        }
    }

    private static void close(View ad) {
        // Not an ad that is shown: a view of the game's, or a splash that was tapped before its
        // timer ran out.
        GudaAdCallback callback = sShownAds.remove(ad);
        if (callback == null) {
            return;
        }
        ((ViewGroup) ad.getParent()).removeView(ad);
        callback.onAdClose();
        if (SPLASH.equals(ad.getTag())) {
            // loadAd built the view with the activity as its context, so the cast gets that
            // activity back.
            startVerifyIfNeeded((Activity) ad.getContext());
        }
    }

    private static void startVerifyIfNeeded(Activity activity) {
        // Any value other than 1, including no stored value, counts as unverified.
        if (activity.getSharedPreferences("gu_mi_database", Context.MODE_PRIVATE).getInt("haveVerify", 0) != 1) {
            activity.startActivity(new Intent(activity, VerifyWebActivity.class));
        }
    }
}
