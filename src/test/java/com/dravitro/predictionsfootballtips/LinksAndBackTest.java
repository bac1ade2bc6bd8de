/*
 * Checks every rule on all seven screens, each opened fresh from the menu. Buttons 8 and 9 must
 * fire ACTION_VIEW intents carrying the app's two URL strings. Button 1 or Back must return to the
 * menu below with FLAG_ACTIVITY_CLEAR_TOP. The gate is observed through LastAdTime in AdPrefs and
 * through which InterstitialAd object MyApp holds. With the stubbed SDK every load succeeds and
 * show() closes at once, so a shown ad leaves a new timestamp and a different loaded ad.
 */
package com.dravitro.predictionsfootballtips;

import static com.dravitro.predictionsfootballtips.AppUnderTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The two links of each tips screen, and the way back to the menu through the interstitial gate. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndBackTest {
    private MyApp app;
    private SharedPreferences adPrefs;

    @Before
    public void startApp() throws Exception {
        sheets();
        app = (MyApp) RuntimeEnvironment.getApplication();
        adPrefs = app.getSharedPreferences("AdPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void button8And9OpenTheTwoLinks() throws Exception {
        for (int n = 1; n <= 7; n++) {
            Activity screen = openScreen(n);
            screen.findViewById(R.id.button8).performClick();
            Intent link = started(screen);
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(app.getString(R.string.mon_url), link.getDataString());
            screen.findViewById(R.id.button9).performClick();
            link = started(screen);
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(app.getString(R.string.mon_urlfree), link.getDataString());
        }
    }

    @Test
    public void afterAMinuteTheAdIsShownThenTheMenuOpens() throws Exception {
        for (int n = 1; n <= 7; n++) {
            // Cleared preferences read as 0 for the last ad time, which the gate treats as more
            // than a minute ago, so the ad is shown.
            adPrefs.edit().clear().commit();
            InterstitialAd ad = app.getInterstitialAd();
            Activity screen = openScreen(n);
            long before = System.currentTimeMillis();
            screen.findViewById(R.id.button1).performClick();
            assertOpensMenu(screen);
            long saved = adPrefs.getLong("LastAdTime", 0);
            // The saved time must lie between the click and now, which proves it was written by
            // this back action.
            assertTrue(SCREENS[n - 1], saved >= before && saved <= System.currentTimeMillis());
            assertNotNull(app.getInterstitialAd());
            // Compared by identity: MyApp must now hold an ad from a new load, not the one taken
            // before the click.
            assertNotSame("the next ad is loaded", ad, app.getInterstitialAd());
        }
    }

    @Test
    public void withinTheMinuteBackOpensTheMenuAtOnce() throws Exception {
        // Thirty seconds ago is inside the minute. The value is set once for all seven screens,
        // which works only because skipping the ad leaves it unchanged.
        long lastAd = System.currentTimeMillis() - 30_000;
        adPrefs.edit().putLong("LastAdTime", lastAd).commit();
        InterstitialAd ad = app.getInterstitialAd();
        for (int n = 1; n <= 7; n++) {
            Activity screen = openScreen(n);
            // Sends both down and up, as a key press does; Activity runs its back handling on the
            // up event of a tracked BACK key.
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertOpensMenu(screen);
            assertEquals(SCREENS[n - 1], lastAd, adPrefs.getLong("LastAdTime", 0));
            assertSame("no ad was shown", ad, app.getInterstitialAd());
        }
    }

    @Test
    public void withNoAdLoadedTheMenuOpensAtOnce() throws Exception {
        // Reflection on the field mInterstitialAd lets the test empty it.
        Field loaded = MyApp.class.getDeclaredField("mInterstitialAd");
        loaded.setAccessible(true);
        for (int n = 1; n <= 7; n++) {
            // Emptied before every screen in case the previous visit loaded a new ad.
            loaded.set(app, null);
            Activity screen = openScreen(n);
            screen.findViewById(R.id.button1).performClick();
            assertOpensMenu(screen);
            // 0 is getLong's default here, so no time was stored.
            assertEquals(SCREENS[n - 1], 0, adPrefs.getLong("LastAdTime", 0));
        }
    }

    private static void assertOpensMenu(Activity screen) {
        Intent next = started(screen);
        // The screen's class name is the failure message, so a failing pass names its screen.
        assertEquals(screen.getClass().getSimpleName(), MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("back to the menu below, not a new one on top",
                (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
