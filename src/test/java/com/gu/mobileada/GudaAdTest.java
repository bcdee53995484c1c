/*
 * Checks the ad flow through GudaAd on a Robolectric activity, recording the callback events as
 * words in heard and then asserting their order, the layout of the views added to the content
 * view, and which activity starts after the splash. Each test gets a fresh activity and a fresh
 * ADParam. Calls made before init, or with an empty slot id, are expected to fail without adding a
 * view.
 */
package com.gu.mobileada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gu.misdka.ADParam;
import com.gu.misdka.MiSDK;
import com.gu.mobilead.GudaAdCallback;
import com.gu.verify.VerifyWebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GudaAdTest {
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Each callback appends one word, so "show close " means exactly one show followed by one
     * close.
     */
    private final StringBuilder heard = new StringBuilder();
    private final GudaAdCallback callback = new GudaAdCallback() {
        @Override
        public void onAdShow() {
            heard.append("show ");
        }

        @Override
        public void onAdClose() {
            heard.append("close ");
        }

        @Override
        public void onAdFail(String msg) {
            heard.append("fail ");
        }
    };
    private Activity game;
    private ViewGroup content;

    @Before
    public void start() {
        // Clears any back time or splash id that an earlier test's init left in the shared static.
        MiSDK.mADParam = new ADParam();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        content = game.findViewById(android.R.id.content);
    }

    private void show(String adId, String adType) throws Exception {
        GudaAd.showAdForGame(game, content, callback, new JSONObject().put("adId", adId).put("adType", adType));
    }

    private void assertPlaced(int index, int width, int height, int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getChildAt(index).getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        assertEquals(gravity, params.gravity);
    }

    private String startedAfterSplash() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void initReadsTheBackTimeFromTheManifest() {
        // The overload with a class loader is expected to give 30 for both the banner loop time
        // and the insert refresh time.
        GudaAd.init(game.getApplication(), getClass().getClassLoader());
        assertEquals(30, GudaAd.getBannerLoopTime());
        assertEquals(30, GudaAd.getInsertRefreshTime());
    }

    @Test
    public void splashEndsAfterAFewSecondsThenAsksForTheCheck() {
        GudaAd.init(game.getApplication());
        GudaAd.showSplashAdSync(game, callback);
        // The splash is the first and only child, filling the content view with no gravity; its
        // text is "广告 " followed by the splash slot id.
        assertPlaced(0, MATCH, MATCH, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY);
        assertEquals("广告 gu_splash", ((TextView) content.getChildAt(0)).getText().toString());
        // Advancing 3 s lets the 3000 ms postDelayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("show close ", heard.toString());
        assertEquals(0, content.getChildCount());
        // No haveVerify value is stored, so the verify activity is the next one started.
        assertEquals(VerifyWebActivity.class.getName(), startedAfterSplash());
    }

    @Test
    public void tappedSplashEndsOnceAndAVerifiedPlayerIsNotAsked() {
        // Storing haveVerify as 1 before the splash makes its close skip verification.
        game.getSharedPreferences("gu_mi_database", Context.MODE_PRIVATE).edit().putInt("haveVerify", 1).commit();
        GudaAd.init(game.getApplication());
        GudaAd.showSplashAdSync(game, callback);
        // The tap closes the splash; the timer that fires later finds it already gone, so only one
        // close is heard.
        content.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("show close ", heard.toString());
        assertNull(startedAfterSplash());
    }

    @Test
    public void splashThatFailsStillAsksForTheCheck() {
        // No init here: loadAd throws IllegalStateException, so the callback hears a failure and
        // the splash-less path still starts verification.
        GudaAd.showSplashAdSync(game, callback);
        assertEquals("fail ", heard.toString());
        assertEquals(VerifyWebActivity.class.getName(), startedAfterSplash());
    }

    @Test
    public void eachKindOfAdIsPlacedInTheActivity() throws Exception {
        GudaAd.init(game.getApplication());
        // Children sit in the order they were added: index 0 is this plain slot id, placed
        // full-screen.
        GudaAd.showJson(game, "full", content, callback);
        show("banner", "native");
        show("insert", "insertStyle");
        // An unknown type such as "video" falls through to full-screen placement.
        show("other", "video");
        assertEquals("show show show show ", heard.toString());
        assertPlaced(0, MATCH, MATCH, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY);
        assertPlaced(1, MATCH, WRAP, Gravity.BOTTOM);
        assertPlaced(2, WRAP, WRAP, Gravity.CENTER);
        assertPlaced(3, MATCH, MATCH, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY);
        assertTrue(((TextView) content.getChildAt(1)).getText().toString().endsWith(" banner"));
    }

    @Test
    public void showFailsBeforeInitAndForAnEmptySlotId() throws Exception {
        // The first call comes before init; the later two reach loadAd with an empty slot id, so
        // all three fail and nothing is added.
        GudaAd.showJson(game, "full", content, callback);
        GudaAd.init(game.getApplication());
        GudaAd.showJson(game, "", content, callback);
        show("", "native");
        assertEquals("fail fail fail ", heard.toString());
        assertEquals(0, content.getChildCount());
    }

    /**
     * Trace: three shows; closeBanner and closeInsert close the native and insertStyle ads,
     * leaving the full-screen one; a new banner shows; a tap closes the full-screen ad at index 0;
     * closeAd closes the banner.
     */
    @Test
    public void closeEndsTheAdsOfItsKind() throws Exception {
        GudaAd.init(game.getApplication());
        show("banner", "native");
        show("insert", "insertStyle");
        GudaAd.showJson(game, "full", content, callback);
        GudaAd.closeBanner(game);
        GudaAd.closeInsert(game);
        assertEquals(1, content.getChildCount());
        show("banner", "native");
        content.getChildAt(0).performClick();
        assertEquals(1, content.getChildCount());
        GudaAd.closeAd(game);
        assertEquals(0, content.getChildCount());
        assertEquals("show show show close close show close close ", heard.toString());
    }

    @Test
    public void currentLocalIsTheDefaultLocale() {
        // Changes the JVM default locale, whose toString is "zh_CN".
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("zh_CN", GudaAd.getCurrentLocal());
    }
}
