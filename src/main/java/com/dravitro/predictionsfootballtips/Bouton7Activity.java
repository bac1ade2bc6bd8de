/*
 * Shows a table of football tips from a CSV published online. A copy in app storage is reused if
 * it was written less than a minute ago; otherwise a background task downloads the CSV and
 * rewrites that copy. Both paths end in displayData, which hides the loading views and filters the
 * rows through CsvDataUtil. It then adds the rows, or an error message, followed by an adaptive
 * banner. Going back to MainActivity, by button1 or Back, passes through an ad gate that shows the
 * application's preloaded interstitial only when more than a minute has passed since the last
 * recorded dismissal.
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

public class Bouton7Activity extends AppCompatActivity {

    /**
     * The file sits in getFilesDir(), so it persists across launches; its modification time is the
     * only freshness signal, read by isCacheValid.
     */
    private static final String CACHE_FILE_NAME = "cached_footbet7.csv";
    /**
     * Serves both as the cache lifetime and as the minimum gap between interstitials.
     */
    private static final long ONE_MINUTE_IN_MILLIS = 60000; // 1 minute en millisecondes

    /**
     * Local copy of the ad held by MyApp, re-read on every showInterstitialAd call because MyApp
     * replaces its reference after each load.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Receives every row, error message and banner; it must be assigned before loading starts,
     * because displayData and showError add views to it.
     */
    private LinearLayout dataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bouton7);

        // Get the interstitial ad preloaded by the application
        mInterstitialAd = ((MyApp) getApplication()).getInterstitialAd();

        Button button1 = findViewById(R.id.button1);
        Button button8 = findViewById(R.id.button8);
        Button button9 = findViewById(R.id.button9);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitialAd(MainActivity.class);
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.mon_url); // Récupère l'URL depuis les ressources
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.mon_urlfree); // Récupère l'URL depuis les ressources
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        // Looked up before the cache check because loadCachedData reaches displayData or showError
        // synchronously, and both need this layout.
        dataLayout = findViewById(R.id.dataLayout);

        // Vérifier si le fichier cache est valide
        if (isCacheValid()) {
            // Charger les données depuis le cache
            loadCachedData();
        } else {
            // Télécharger les nouvelles données
            new DownloadCsvTask().execute();
        }
    }

    /**
     * Navigation happens in every branch, directly or from the ad callback. Example: last
     * dismissal saved at 100000 ms and now 150000 ms gives 50000, not over 60000, so the screen
     * opens at once; at 170000 ms the gap is 70000 and a loaded ad is shown first.
     */
    private void showInterstitialAd(final Class<?> nextActivity) {
        long currentTime = System.currentTimeMillis();
        long lastAdTime = getLastAdTime();
        final MyApp myApp = (MyApp) getApplication();
        // Re-read here since the field set in onCreate may hold an ad that was already shown or
        // has since been replaced.
        mInterstitialAd = myApp.getInterstitialAd();

        // With nothing saved, lastAdTime is 0, so the first call shows an ad whenever one is
        // loaded.
        if (currentTime - lastAdTime > ONE_MINUTE_IN_MILLIS) {
            if (mInterstitialAd != null) {
                // In this branch only these callbacks continue navigation, so openNextActivity
                // must not also be called directly.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Save the time when the ad was shown
                        saveAdTime(currentTime);

                        // Pre-load the next interstitial ad
                        myApp.preloadInterstitialAd();

                        // Proceed to the next activity
                        openNextActivity(nextActivity);
                    }

                    // A failed show records no time, so the next navigation may try an ad again
                    // right away.
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Handle the error and proceed to the next activity
                        myApp.preloadInterstitialAd();
                        openNextActivity(nextActivity);
                    }
                });
                // show returns at once; the move to the next screen waits for one of the callbacks
                // above.
                mInterstitialAd.show(this);
            } else {
                // If the ad isn't ready, just proceed to the next activity
                openNextActivity(nextActivity);
            }
        } else {
            // If it's too soon to show another ad, proceed to the next activity
            openNextActivity(nextActivity);
        }
    }

    /**
     * A result of 0 means no dismissal has been recorded yet.
     */
    private long getLastAdTime() {
        SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
        return prefs.getLong("LastAdTime", 0);
    }

    /**
     * apply updates the in-memory preferences immediately, so getLastAdTime sees the new value
     * even before it is written to disk.
     */
    private void saveAdTime(long timestamp) {
        SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LastAdTime", timestamp);
        editor.apply();
    }

    private void openNextActivity(Class<?> nextActivity) {
        Intent intent = new Intent(Bouton7Activity.this, nextActivity);
        // Returns to the menu below, finishing this screen, rather than stacking a new menu.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    /**
     * Example: a file written 45 seconds ago is reused, while one written 61 seconds ago triggers
     * a download. A missing file is never valid.
     */
    private boolean isCacheValid() {
        File cacheFile = new File(getFilesDir(), CACHE_FILE_NAME);
        if (cacheFile.exists()) {
            long lastModified = cacheFile.lastModified();
            return System.currentTimeMillis() - lastModified < ONE_MINUTE_IN_MILLIS;
        }
        return false;
    }

    /**
     * Runs on the UI thread and reads the whole file before displaying it; a parse error and an
     * I/O error produce the same message.
     */
    private void loadCachedData() {
        File cacheFile = new File(getFilesDir(), CACHE_FILE_NAME);
        try {
            FileInputStream fis = new FileInputStream(cacheFile);
            CSVReader reader = new CSVReader(new InputStreamReader(fis));
            List<String[]> data;
            // Try-with-resources on the existing variable closes the reader, and the stream under
            // it, whether or not readAll succeeds.
            try (reader) {
                data = reader.readAll();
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
     * A null list and a list that filters down to nothing give different messages. The banner is
     * added in every case, so it always comes after the rows or the message.
     */
    private void displayData(List<String[]> data) {
        // Cacher le ProgressBar et le message de chargement
        ProgressBar loadingProgressBar = findViewById(R.id.loadingProgressBar);
        loadingProgressBar.setVisibility(View.GONE);
        findViewById(R.id.textchargem).setVisibility(View.GONE);

        if (data != null) {
            // Filtering also drops rows whose first cell has a slash, so a non-empty result means
            // at least one row survived both checks.
            List<String[]> filteredData = CsvDataUtil.removeEmptyColumns(data);
            if (!filteredData.isEmpty()) {
                CsvDataUtil.displayData(this, dataLayout, filteredData);
            } else {
                showError("Aucune donnée disponible");
            }
        } else {
            showError("Erreur de connexion");
        }

        // Ajouter une bannière AdMob responsive à la fin
        AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, AdSize.FULL_WIDTH);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        dataLayout.addView(adView);
    }

    /**
     * Hides the same loading views as displayData, so the spinner is gone even on this path;
     * repeated calls stack their messages.
     */
    private void showError(String message) {
        findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);
        findViewById(R.id.textchargem).setVisibility(View.GONE);
        TextView errorView = new TextView(this);
        errorView.setText(message);
        dataLayout.addView(errorView);
    }

    /**
     * Fetches and caches the rows off the UI thread, then passes them to onPostExecute on the UI
     * thread, which calls displayData or showError on the activity.
     */
    private class DownloadCsvTask extends AsyncTask<Void, Void, List<String[]>> {
        @Override
        protected List<String[]> doInBackground(Void... voids) {
            // Stays null after a non-200 response, an I/O error or a CSV parse error;
            // onPostExecute turns null into the download failure message.
            List<String[]> result = null;
            try {
                URL url = new URL("https://docs.google.com/spreadsheets/d/e/YOUR_SPREADSHEET_ID/pub?output=csv");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                // Any other status skips reading and leaves the cache file untouched.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    CSVReader reader = new CSVReader(new InputStreamReader(inputStream));
                    try {
                        result = reader.readAll();
                        // Runs only after a complete parse, so a failed download leaves the
                        // previous cache file in place.
                        saveDataToCache(result); // Sauvegarder les nouvelles données dans le cache
                    } catch (CsvException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Stores the raw rows before filtering and restarts the one-minute freshness window. Write
         * errors are only printed, and the rows are still returned for display.
         */
        private void saveDataToCache(List<String[]> data) {
            File cacheFile = new File(getFilesDir(), CACHE_FILE_NAME);
            try {
                FileWriter writer = new FileWriter(cacheFile);
                CSVWriter csvWriter = new CSVWriter(writer);
                csvWriter.writeAll(data);
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(List<String[]> result) {
            // A null result only adds the failure message, and showError hides the loading views.
            if (result != null) {
                displayData(result);
            } else {
                showError("Échec du téléchargement du fichier CSV.");
            }
        }
    }

    /**
     * Back goes through the same ad gate as button1 and does not call super. Returning to
     * MainActivity finishes this screen.
     */
    @Override
    public void onBackPressed() {
        // Action lorsque l'utilisateur appuie sur le bouton retour
        // Retour à MainActivity
        showInterstitialAd(MainActivity.class);
    }
}
