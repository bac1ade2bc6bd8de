/*
 * Each test sets what the server or the cache holds for all seven screens, opens each from the
 * menu, and compares dataLayout line by line. A fresh cache is shown without a download. A stale
 * one is replaced by a download, which is stored with every field quoted. A failed download, a
 * sheet with nothing left after filtering and an unreadable cache each give a fixed message.
 */
package com.dravitro.predictionsfootballtips;

import static com.dravitro.predictionsfootballtips.AppUnderTest.*;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.List;

/** Where each tips screen takes its sheet from, and what it shows when that fails. */
@RunWith(RobolectricTestRunner.class)
public class TipsScreensTest {
    private static final String HEADER = "HORAIRE | LEAGUE | MATCH | TIPS";

    @Before
    public void serveSampleSheets() throws Exception {
        sheets();
    }

    @Test
    public void screenOpenedAgainWhileItsCacheIsFreshShowsTheCachedRows() throws Exception {
        for (int n = 1; n <= 7; n++) {
            serve(n, "10:00,Liga,Real - Betis,1\n");
            // The first opening downloads and caches this sheet. The second, seconds later, must
            // still show it although the server now holds a different one.
            openScreen(n);
            serve(n, "12:00,Liga,Sevilla - Cadiz,2\n");
            assertEquals(SCREENS[n - 1], List.of(HEADER, "10:00 | Liga | Real - Betis | 1", "banner"),
                    shown(openScreen(n)));
        }
    }

    @Test
    public void cacheLastsAMinuteOnScreens1237AndAnHourOn456() throws Exception {
        for (int n = 1; n <= 7; n++) {
            Files.writeString(cacheFile(n).toPath(), "10:00,Liga,Real - Betis,1\n");
            // Aged 30 minutes: past one minute but within an hour, so only screens 4 to 6 keep the
            // cached row. The others download, and their cache then holds the new sheet quoted.
            cacheFile(n).setLastModified(System.currentTimeMillis() - 30 * 60 * 1000);
            serve(n, "12:00,Liga,Sevilla - Cadiz,2\n");
            boolean cachedForAnHour = n >= 4 && n <= 6;
            String row = cachedForAnHour ? "10:00 | Liga | Real - Betis | 1" : "12:00 | Liga | Sevilla - Cadiz | 2";
            assertEquals(SCREENS[n - 1], List.of(HEADER, row, "banner"), shown(openScreen(n)));
            assertEquals(SCREENS[n - 1], cachedForAnHour ? "10:00,Liga,Real - Betis,1\n"
                    : "\"12:00\",\"Liga\",\"Sevilla - Cadiz\",\"2\"\n", Files.readString(cacheFile(n).toPath()));
        }
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        for (int n = 1; n <= 7; n++) {
            // With the file gone the server answers 404, and the screen shows only the message,
            // with no banner.
            Files.delete(sheetFile(n));
            assertEquals(SCREENS[n - 1], List.of("Échec du téléchargement du fichier CSV."), shown(openScreen(n)));
        }
    }

    @Test
    public void sheetWithNothingLeftAfterFilteringIsReported() throws Exception {
        for (int n = 1; n <= 7; n++) {
            // A title row and a blank row, both removed by filtering, leave no rows. The banner
            // still follows the message.
            serve(n, "Mise à jour du 15/12,,,\n,,,\n");
            assertEquals(SCREENS[n - 1], List.of("Aucune donnée disponible", "banner"), shown(openScreen(n)));
        }
    }

    @Test
    public void unreadableCacheIsReported() throws Exception {
        for (int n = 1; n <= 7; n++) {
            // An unclosed quote makes the file unreadable as CSV. Its fresh timestamp makes the
            // screen read it rather than download.
            Files.writeString(cacheFile(n).toPath(), "10:00,\"Liga\n");
            assertEquals(SCREENS[n - 1], List.of("Erreur lors de la lecture du fichier cache."), shown(openScreen(n)));
        }
    }
}
