/*
 * Starts the app as the launcher would, through AppUnderTest, and checks the first steps. The
 * manifest must name MyApp and MainActivity, and MyApp must hold an interstitial by the time the
 * menu shows. Each menu button must target its activity. Each tips screen must render its sample
 * sheet, hide its progress views and write its cache.
 */
package com.dravitro.predictionsfootballtips;

import static com.dravitro.predictionsfootballtips.AppUnderTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The README's start command: the app starts from its manifest, and its menu opens each screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void serveSampleSheets() throws Exception {
        sheets();
    }

    @Test
    public void androidCreatesMyAppWithAnAdThenOpensTheMenu() throws Exception {
        Activity menu = start();
        assertTrue(menu instanceof MainActivity);
        assertTrue(menu.getApplication() instanceof MyApp);
        // The stubbed InterstitialAd.load calls back at once, so the ad is already present when
        // start returns.
        assertNotNull(((MyApp) menu.getApplication()).getInterstitialAd());
    }

    @Test
    public void eachMenuButtonOpensItsScreen() throws Exception {
        Activity menu = start();
        for (int n = 1; n <= 7; n++) {
            // One menu serves all seven clicks: Robolectric only queues the started intents, and
            // none is followed, so the menu stays in front.
            menu.findViewById(MENU_BUTTONS[n - 1]).performClick();
            assertEquals(MainActivity.class.getPackage().getName() + "." + SCREENS[n - 1],
                    started(menu).getComponent().getClassName());
        }
    }

    @Test
    public void eachScreenShowsItsSheetAndCachesIt() throws Exception {
        // The tip of each sample sheet, by screen. The samples also end each match with the screen
        // number, so screen 3 shows "Lens - Nice 3 | X2".
        String[] tips = {"1", "1X", "X2", "BTTS", "+1.5", "+2.5", "X"};
        for (int n = 1; n <= 7; n++) {
            Activity screen = openScreen(n);
            assertEquals(SCREENS[n - 1], List.of("HORAIRE | LEAGUE | MATCH | TIPS",
                    "18:30 | Ligue 1 | Lens - Nice " + n + " | " + tips[n - 1],
                    "20:45 | Serie A | Inter - Roma " + n + " | " + tips[n - 1],
                    "banner"), shown(screen));
            // Both loading views must be hidden once the rows are drawn.
            assertEquals(View.GONE, screen.findViewById(R.id.loadingProgressBar).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.textchargem).getVisibility());
            assertTrue(SCREENS[n - 1], cacheFile(n).isFile());
        }
    }
}
