/*
 * The example game: it does the game's part, calling GudaAd as a game does, with Robolectric as
 * its host. Run it with: mvn test -Pexample -Dtest=ExampleGame
 */
package com.gu.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.gu.mobileada.GudaAd;
import com.gu.mobilead.GudaAdCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The Robolectric runner supplies the Android framework, so the activity, looper and intents below
 * run on the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Builds a callback that prints each event prefixed with the given label, so the output shows
     * which ad (splash, full or banner) fired it.
     */
    private static GudaAdCallback callback(final String ad) {
        return new GudaAdCallback() {
            @Override
            public void onAdShow() {
                System.out.println(ad + ": onAdShow");
            }

            @Override
            public void onAdClose() {
                System.out.println(ad + ": onAdClose");
            }

            @Override
            public void onAdFail(String msg) {
                System.out.println(ad + ": onAdFail " + msg);
            }
        };
    }

    @Test
    public void play() throws Exception {
        // setup() takes the activity through create, start and resume, so it has a content view
        // before any ad is added.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup screen = game.findViewById(android.R.id.content);
        GudaAd.init(game.getApplication());
        System.out.println("banner loop time: " + GudaAd.getBannerLoopTime() + " s, locale: " + GudaAd.getCurrentLocal());

        GudaAd.showSplashAdSync(game, callback("splash"));
        // Robolectric's main looper is paused, so idling it for three seconds runs every task
        // posted with a delay of up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Returns null when no activity was started, which the next line prints as nothing.
        Intent next = shadowOf(game).getNextStartedActivity();
        System.out.println("started after the splash: " + (next == null ? "nothing" : next.getComponent().getClassName()));

        GudaAd.showJson(game, "game_full_slot", screen, callback("full"));
        // The put calls chain because JSONObject.put returns the same object.
        GudaAd.showAdForGame(game, screen, callback("banner"),
                new JSONObject().put("adId", "game_banner_slot").put("adType", "native"));
        System.out.println("closeBanner");
        GudaAd.closeBanner(game);
        System.out.println("closeAd");
        GudaAd.closeAd(game);
    }
}
