/*
 * Loads a second prediction table from its own published CSV sheet, with a one-hour local cache in
 * cached_footbet6.csv. onCreate sets up the buttons and dataLayout, then either parses the cache
 * at once or starts DownloadCsvTask. DownloadCsvTask downloads in the background, saves the rows
 * and hands them to displayData on the UI thread. Display and error paths both append to
 * dataLayout, ending with a banner ad. Navigation back to MainActivity is gated by a one-minute
 * interstitial cooldown stored in the AdPrefs preferences, which Bouton5Activity also reads and
 * writes.
 */
package com.dravitro.predictionsfootballtips;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;
import com.opencsv.exceptions.CsvException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Bouton6Activity extends AppCompatActivity {

    private static final String CACHE_FILE_NAME = "cached_footbet6.csv"; // Nom du fichier cache
    private static final long ONE_MINUTE_IN_MILLIS = 60000; // 1 minute = 60,000 millisecondes
    private static final long HOUR_IN_MILLIS = TimeUnit.MINUTES.toMillis(60); // Une heure en millisecondes

    /**
     * Receives rows, messages and the banner; it is assigned in onCreate before the cache branch
     * because loading may call displayData immediately.
     */
    private LinearLayout dataLayout;
    /**
     * Overwritten from MyApp at the start of every showInterstitialAd call.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bouton6);

        MyApp myApp = (MyApp) getApplication();
        mInterstitialAd = myApp.getInterstitialAd();

        Button button1 = findViewById(R.id.button1);
        Button button8 = findViewById(R.id.button8);
        Button buttonOpenFreeUrl = findViewById(R.id.button9);

        // Going to MainActivity passes through the ad cooldown; the two link buttons below open
        // URLs from string resources directly.
        button1.setOnClickListener(view -> showInterstitialAd(MainActivity.class));

        button8.setOnClickListener(view -> {
            String url = getString(R.string.mon_url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        });

        buttonOpenFreeUrl.setOnClickListener(view -> {
            String freeUrl = getString(R.string.mon_urlfree);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(freeUrl));
            startActivity(intent);
        });


        // Must come before the load below, since a valid cache is displayed synchronously into
        // this layout.
        dataLayout = findViewById(R.id.dataLayout);


        // A cache younger than an hour is parsed right away; otherwise the loading views stay
        // visible until the background download finishes.
        if (isCacheValid()) {
            loadCachedData();
        } else {
            new DownloadCsvTask().execute();
        }
    }

    /**
     * Shows the interstitial only when more than ONE_MINUTE_IN_MILLIS has passed since the last
     * dismissed one and an ad is loaded; in all other cases it navigates directly.
     */
    private void showInterstitialAd(Class<?> nextActivity) {

        long lastAdTime = getLastAdTime();
        long currentTime = System.currentTimeMillis();
        MyApp myApp = (MyApp) getApplication();
        mInterstitialAd = myApp.getInterstitialAd();
        // Example: LastAdTime 200,000 and now 261,000 gives 61,000 > 60,000, so an ad is shown; at
        // 260,000 the difference equals 60,000 and the ad is skipped.
        if (currentTime - lastAdTime > ONE_MINUTE_IN_MILLIS) {
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Saves the time captured before show(); only a dismissed ad reaches this
                        // point.
                        saveAdTime(currentTime);
                        myApp.preloadInterstitialAd();
                        openNextActivity(nextActivity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failure to show leaves the timestamp unchanged, so the next navigation
                        // tries an ad again.
                        myApp.preloadInterstitialAd();
                        openNextActivity(nextActivity);
                    }
                });

                // Navigation is left to the callbacks, so nothing opens until the ad is closed or
                // fails.
                mInterstitialAd.show(this);
            } else {
                openNextActivity(nextActivity);
            }
        } else {
            openNextActivity(nextActivity);
        }
    }

    private long getLastAdTime() {
        // Returns 0 when nothing has been saved yet, which makes the first navigation eligible for
        // an ad.
        SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
        return prefs.getLong("LastAdTime", 0);
    }

    private void saveAdTime(long currentTime) {
        SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LastAdTime", currentTime);
        editor.apply();
    }

    private void openNextActivity(Class<?> nextActivity) {
        Intent intent = new Intent(this, nextActivity);
        // Returns to the menu below, finishing this screen, rather than stacking a new menu.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Validity depends on the file's modification time. Example: a file written 30 minutes ago
     * gives 1,800,000 < 3,600,000 and is reused, while one written 61 minutes ago triggers a
     * download.
     */
    private boolean isCacheValid() {
        File cacheFile = new File(getFilesDir(), CACHE_FILE_NAME);
        if (!cacheFile.exists()) return false;
        long currentTime = System.currentTimeMillis();
        long lastModified = cacheFile.lastModified();
        return (currentTime - lastModified) < HOUR_IN_MILLIS;
    }

    /**
     * Parses the whole cache file on the UI thread during onCreate, before the layout is first
     * drawn.
     */
    private void loadCachedData() {
        File cacheFile = new File(getFilesDir(), CACHE_FILE_NAME);
        try {
            FileInputStream fis = new FileInputStream(cacheFile);
            CSVReader reader = new CSVReader(new InputStreamReader(fis));
            // Closing the reader also closes the InputStreamReader and the file stream it wraps.
            try (reader) {
                List<String[]> data = reader.readAll();
                displayData(data);
            } catch (CsvException e) {
                e.printStackTrace();
                showError("Erreur lors de la lecture du fichier cache.");
            }
        } catch (IOException e) {
            e.printStackTrace();
            showError("Erreur lors de la lecture du fichier cache.");
        }
    }

    /**
     * Parse and I/O errors are both caught around the whole request and lead to return null, which
     * onPostExecute reports as a download failure.
     */
    private class DownloadCsvTask extends AsyncTask<Void, Void, List<String[]>> {
        @Override
        protected List<String[]> doInBackground(Void... voids) {
            try {
                URL url = new URL("https://docs.google.com/spreadsheets/d/e/2PACX-1vR9WHEgbZyjiJkz2QYnRY1dm6vG2w_5_5gbXFRhTK0MKK1HGwfoDkp0nO-d1_qj8ZOSpnEIXuhuqlCh/pub?output=csv");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Responses other than 200 skip parsing and end in return null.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    CSVReader reader = new CSVReader(new InputStreamReader(inputStream));
                    List<String[]> data = reader.readAll();
                    // The cache is refreshed only after the whole response has parsed, so a failed
                    // download leaves any previous file in place.
                    saveDataToCache(data);
                    return data;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (CsvException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the background thread; overwriting the file updates its modification time and
         * restarts the hour of validity, and write errors are only logged.
         */
        private void saveDataToCache(List<String[]> data) {
            File cacheFile = new File(getFilesDir(), CACHE_FILE_NAME);
            try {
                FileWriter fw = new FileWriter(cacheFile);
                new CSVWriter(fw).writeAll(data);
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(List<String[]> data) {
            if (data != null) {
                displayData(data);
            } else {
                showError("Échec du téléchargement du fichier CSV.");
            }
        }
    }

    /**
     * Hides the loading views, filters empty columns through CsvDataUtil, then renders the rows or
     * an error message, and always appends a banner afterwards.
     */
    private void displayData(List<String[]> data) {
        ProgressBar progressBar = findViewById(R.id.loadingProgressBar);
        progressBar.setVisibility(View.GONE);
        TextView textchargem = findViewById(R.id.textchargem);
        textchargem.setVisibility(View.GONE);

        if (data != null) {
            List<String[]> filteredData = CsvDataUtil.removeEmptyColumns(data);
            // An empty result after filtering shows a message instead of an empty table.
            if (!filteredData.isEmpty()) {
                CsvDataUtil.displayData(this, dataLayout, filteredData); // Appel de la méthode static de CsvDataUtil
            } else {
                showError("Aucune donnée disponible");
            }
        } else {
            showError("Erreur de connexion");
        }

        // Ajouter une AdView
        AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, AdSize.FULL_WIDTH);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Added after the content, so the banner follows the rows or the message.
        dataLayout.addView(adView);
    }

    /**
     * Appends below existing content instead of replacing it, and hides the loading views.
     */
    private void showError(String message) {
        findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);
        findViewById(R.id.textchargem).setVisibility(View.GONE);
        TextView errorTextView = new TextView(this);
        errorTextView.setText(message);
        dataLayout.addView(errorTextView);
    }

    /**
     * Back returns to MainActivity, finishing this screen, through the same one-minute ad
     * cooldown.
     */
    @Override
    public void onBackPressed() {
        // Afficher l'annonce interstitielle avant d'ouvrir MainActivity
        showInterstitialAd(MainActivity.class);
    }
}
