/*
 * Drives the app through Robolectric for the tests. It starts the local HTTPS sheet server once
 * per JVM and refills its folder with the sample CSVs. Four parallel arrays map each screen number
 * 1 to 7 to its menu button, activity name, sheet id and cache file. start and open build
 * activities from intents as the system would, and started pops the intent an activity last fired.
 * openScreen chains them: launch, click, follow the intent, then pump the main looper until rows
 * appear. shown flattens dataLayout into the strings the tests compare.
 */
package com.dravitro.predictionsfootballtips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import sheets.SheetServer;

/** Drives the app as Android and its user do, against the published-sheet stand-in. */
final class AppUnderTest {
    /**
     * All four arrays are indexed by screen number minus one.
     */
    static final int[] MENU_BUTTONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7};
    static final String[] SCREENS = {"Bouton1Activity", "Bouton2Activity", "Bouton3Activity",
            "Bouton4Activity", "Bouton5Activity", "Bouton6Activity", "Bouton7Activity"};
    /**
     * sheetFile serves screen n's CSV under the id at index n-1, so each entry has to be the id
     * that screen asks the server for, or the server answers 404.
     */
    static final String[] SHEET_IDS = {"PUBLISHED_SHEET_ID_1", "PUBLISHED_SHEET_ID_2",
            "2PACX-1vTCZRoj58KVRuhsSx3ayKKVYUNSB-f5cDZnKYyecVf_WTI5wkmG-vvVRhPzs8Wz6DzqndhjYdxxnKdN",
            "2PACX-1vS0xrTsOobycxXVHIW31X1GX-gVvFD1zy4iKEbZC58UEDvdyt9IrIyoNVOg95amNi4pt5ctleN_c3wf",
            "2PACX-1vTPwGqwMs2PkHht65lttUg-VkYOCovi_EfyujjOVM2iKToNxnz_3swilpzwnwZ9UXXtHMZ4Mm9vwoqo",
            "2PACX-1vR9WHEgbZyjiJkz2QYnRY1dm6vG2w_5_5gbXFRhTK0MKK1HGwfoDkp0nO-d1_qj8ZOSpnEIXuhuqlCh",
            "YOUR_SPREADSHEET_ID"};
    static final String[] CACHE_FILES = {"cached_footbet.csv", "cached_footbet2.csv",
            "cached_footbet3.csv", "cached_footbet4.csv", "cached_footbet5.csv", "cached_footbet6.csv",
            "cached_footbet7.csv"};

    private AppUnderTest() {
    }

    /**
     * The stand-in's folder, refilled with the sample sheets. The stand-in starts once per JVM; its
     * folder is kept in a system property, which every Robolectric sandbox sees.
     */
    static Path sheets() throws Exception {
        String served = System.getProperty("sheets.served");
        if (served == null) {
            served = Files.createTempDirectory("sheets").toString();
            // Binds port 443 on loopback with the keystore under target/test-tls. If this throws,
            // the property is never set, so the next call tries again.
            SheetServer.start(Paths.get(served), Paths.get("target/test-tls/server.p12"), "changeit");
            System.setProperty("sheets.served", served);
        }
        Path folder = Paths.get(served);
        // The copy runs on every call with REPLACE_EXISTING, so it undoes what a previous test
        // overwrote with serve or deleted through sheetFile. Files a test added under other names
        // stay.
        try (Stream<Path> samples = Files.list(Paths.get("src/test/resources/sheets"))) {
            // The cast to Iterable lets a for-each loop walk the stream, so the checked
            // IOException of Files.copy propagates without being wrapped in a lambda.
            for (Path file : (Iterable<Path>) samples::iterator) {
                Files.copy(file, folder.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return folder;
    }

    /** The file the stand-in serves as the sheet of screen n (1 to 7), once sheets() has run. */
    static Path sheetFile(int n) {
        // Before sheets() has run the property is null and Paths.get throws NullPointerException.
        // For n = 3 this is the served folder plus the third id and ".csv".
        return Paths.get(System.getProperty("sheets.served"), SHEET_IDS[n - 1] + ".csv");
    }

    static void serve(int n, String content) throws Exception {
        // Replaces screen n's served CSV until the next sheets() call restores the samples.
        Files.writeString(sheetFile(n), content);
    }

    static File cacheFile(int n) {
        // Screen n's cache file under the app's files directory. sheets() never resets it, unlike
        // the served sheets.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), CACHE_FILES[n - 1]);
    }

    /** Opens the launcher activity that the manifest names, as Android does at the app's start. */
    static Activity start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage picks the activity the manifest gives the MAIN and LAUNCHER
        // filter, so this also checks the manifest. If none is declared it returns null and open
        // then fails on getComponent.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Creates and shows the activity that an intent names, as Android does when it is started. */
    static Activity open(Intent intent) throws Exception {
        // The class is loaded by name from the intent's component, so an intent without one, such
        // as an implicit ACTION_VIEW link, fails here with a NullPointerException.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the returned activity has
        // laid out its views and begun whatever its onCreate begins.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The intent that the last user action on activity started. */
    static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so a
        // second call after one click gives the next intent or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens screen n from the menu of the started app, and waits until it shows its data. */
    static Activity openScreen(int n) throws Exception {
        Activity menu = start();
        menu.findViewById(MENU_BUTTONS[n - 1]).performClick();
        Activity screen = open(started(menu));
        LinearLayout data = screen.findViewById(R.id.dataLayout);
        // Polls at most 400 times 25 ms, about ten seconds. Each pass idles the main looper so
        // work posted to it can run. The first child of dataLayout ends the wait, so an error
        // message counts too. After the limit the screen is returned as it is and the assertions
        // fail.
        for (int i = 0; i < 400 && data.getChildCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    /** What dataLayout shows: a row's cells joined with " | ", a message, or "banner". */
    static List<String> shown(Activity screen) {
        return shown((LinearLayout) screen.findViewById(R.id.dataLayout));
    }

    /**
     * AdView is tested before ViewGroup so a banner never falls into the row branch. A row must
     * hold only TextViews, or the cast throws ClassCastException. Other plain views, such as
     * separator lines and gaps, are skipped.
     */
    static List<String> shown(LinearLayout data) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < data.getChildCount(); i++) {
            View child = data.getChildAt(i);
            if (child instanceof AdView) {
                lines.add("banner");
            } else if (child instanceof TextView) {
                lines.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                ViewGroup row = (ViewGroup) child;
                List<String> cells = new ArrayList<>();
                for (int j = 0; j < row.getChildCount(); j++) {
                    cells.add(((TextView) row.getChildAt(j)).getText().toString());
                }
                // Cells "20:45" and "Serie A" become "20:45 | Serie A".
                lines.add(String.join(" | ", cells));
            }
        }
        return lines;
    }
}
