/*
 * Static entry points that hand ad display, ad closing, splash ads and startup to MiSDK, and read
 * timing and locale values back from it. Each call goes straight through to one MiSDK method, and
 * no state is kept in this class.
 */
package com.gu.mobileada;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.gu.misdka.MiSDK;
import com.gu.mobilead.GudaAdCallback;

import org.json.JSONObject;

public final class GudaAd {

    public static void showJson(Activity activity, String adId, ViewGroup adViewGroup, GudaAdCallback callback) {
        // adId goes to MiSDK.showAd as the ad identifier, in the same position that showAdForGame
        // uses for its JSON text.
        MiSDK.showAd(activity, callback,adId);
    }

    public static void displayRewardVideoAd(Activity activity, GudaAdCallback callback, String adId) {

    }

    public static void showInsert(Activity activity, GudaAdCallback callback) {
    }


    public static void showAdForGame(Activity activity, ViewGroup adViewGroup, GudaAdCallback callback, JSONObject jsonObject) {
        // The JSON object is turned into text with toString(), so jsonObject must not be null or a
        // NullPointerException is thrown before MiSDK is reached.
        MiSDK.showAd(activity, callback,jsonObject.toString());
    }


    public static void setData(JSONObject jsonObject) {
    }

    public static void showAdLoop(Activity activity, ViewGroup adViewGroup, GudaAdCallback callback) {
    }

    public static void closeAd(Activity activity) {
        MiSDK.closeAd(activity);
    }

    public static void closeBanner(Activity activity) {
        // A banner close is carried out through MiSDK's native-ad close.
        MiSDK.closeNativeAd(activity);
    }

    public static void closeInsert(Activity activity) {
        MiSDK.closeInsertStyleAd(activity);
    }

    public static void showBanner(Activity activity ,ViewGroup viewGroup, GudaAdCallback callback){

    }

    public static void dp(Activity activity , View view ,float px,float py){

    }

    public static void showSplashAdSync(Activity activity, GudaAdCallback adCallback){
        MiSDK.showSplashAdSync(activity,adCallback);
    }

    public static void init(Application application) {
        MiSDK.init(application);
    }

    public static void init(Application application, ClassLoader loader) { MiSDK.init(application); }


    public static int getBannerLoopTime() {
        // Reads the shared static MiSDK.mADParam; if that field has not been set yet, this throws
        // NullPointerException.
        return MiSDK.mADParam.getBackTime();
    }

    public static int getInsertRefreshTime() {
        return MiSDK.mADParam.getBackTime();
    }

    public static String getCurrentLocal(){
        return MiSDK.getCurrentLocal();
    }

}
