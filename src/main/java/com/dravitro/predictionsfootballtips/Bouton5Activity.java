/*
 * Shows a table of prediction rows read from a published CSV sheet and reuses a local copy for up
 * to an hour. onCreate wires three buttons, then either parses the cached file right away or
 * starts DownloadCsvTask. That task fetches the sheet over HTTP in the background, rewrites the
 * cache and passes the rows to displayData on the UI thread. displayData and showError hide the
 * loading views and append to dataLayout, and a banner ad is appended after the content. Returning
 * to MainActivity, by button1 or Back, goes through showInterstitialAd, which applies a one-minute
 * cooldown kept as a timestamp in shared preferences.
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

public class Bouton5Activity extends AppCompatActivity {

    private static final String CACHE_FILE_NAME = "cached_footbet5.csv"; // Nom du fichier cache
    /**
     * Cooldown between interstitials, compared with a strict greater-than, so an ad becomes
     * eligible only once more than 60,000 ms have passed since the last dismissed one.
     */
    private static final long ONE_MINUTE_IN_MILLIS = 60000;
    /**
     * Cache lifetime of 60 × 60,000 = 3,600,000 ms, compared with the cache file's last-modified
     * time in isCacheValid.
     */
    private static final long HOUR_IN_MILLIS = TimeUnit.MINUTES.toMillis(60); // Une heure en millisecondes
    /**
     * Receives parsed rows, error messages and the banner ad; displayData and showError both add
     * to it, so it must be assigned before any load starts.
     */
    private LinearLayout dataLayout;
    /**
     * Read again from MyApp on every showInterstitialAd call, so the value taken in onCreate is
     * replaced before it is used.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bouton5);
        // Récupérer l'annonce interstitielle déjà préchargée
        MyApp myApp = (MyApp) getApplication();
        mInterstitialAd = myApp.getInterstitialAd();

        // Nom exact défini dans le fichier XML
        Button button1 = findViewById(R.id.button1);
        Button button8 = findViewById(R.id.button8);
        Button buttonOpenFreeUrl = findViewById(R.id.button9); // Bouton pour le lien libre

        // Lorsqu'on clique sur ce bouton, l'annonce interstitielle est affichée
        button1.setOnClickListener(view -> showInterstitialAd(MainActivity.class));

        // Both link buttons pass a URL from string resources to whatever app handles ACTION_VIEW;
        // no ad or cooldown applies to them.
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

        // Assigned before the cache branch below because loadCachedData calls displayData
        // synchronously, and displayData adds views to this layout.
        dataLayout = findViewById(R.id.dataLayout);

        // Vérifier si le cache est valide
        if (isCacheValid()) {
            loadCachedData(); // Charger le fichier du cache si valide
        } else {
            // Télécharger le fichier depuis le serveur si invalide ou inexistant
            new DownloadCsvTask().execute();
        }
    }

    /**
     * Chooses between showing the interstitial and going straight to nextActivity. Example: an ad
     * dismissed at t=100,000 ms and a click at t=150,000 gives 50,000, which is not over 60,000,
     * so it navigates without an ad. On first use LastAdTime defaults to 0, so the difference is
     * large and a loaded ad is shown.
     */
    private void showInterstitialAd(Class<?> nextActivity) {

        long lastAdTime = getLastAdTime();
        // Captured before show(), so the time saved on dismissal is when the ad was requested, not
        // when it was closed.
        long currentTime = System.currentTimeMillis();
        MyApp myApp = (MyApp) getApplication();
        // Re-read on each call because the callbacks below make MyApp load a replacement after an
        // ad has been used.
        mInterstitialAd = myApp.getInterstitialAd();
        if (currentTime - lastAdTime > ONE_MINUTE_IN_MILLIS) {
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Sauvegarder le moment actuel comme moment de la dernière annonce affichée
                        saveAdTime(currentTime);
                        // A new ad is requested after each showing so that the next eligible
                        // navigation can have one; the timestamp is saved first so the cooldown
                        // starts from this showing.
                        myApp.preloadInterstitialAd();
                        // Lancer l'activité suivante
                        openNextActivity(nextActivity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed showing saves no timestamp, so the cooldown does not start and
                        // the next navigation tries an ad again.
                        myApp.preloadInterstitialAd();
                        openNextActivity(nextActivity);
                    }
                });

                // Navigation then happens only from the callbacks above, after the ad closes or
                // fails, not right after this call.
                mInterstitialAd.show(this);
            } else {
                // With no ad loaded, it navigates at once and leaves the timestamp untouched.
                openNextActivity(nextActivity);
            }
        } else {
            // Si moins d'une minute s'est écoulée, lancer directement l'activité
            openNextActivity(nextActivity);
        }
    }

    private long getLastAdTime() {
        // Bouton6Activity uses the same preference file and key, so both screens share one
        // cooldown.
        SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
        return prefs.getLong("LastAdTime", 0);
    }

    private void saveAdTime(long currentTime) {
        SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LastAdTime", currentTime);
        // apply() updates the in-memory preferences at once and writes to disk later, so
        // getLastAdTime sees the new value immediately.
        editor.apply();
    }

    private void openNextActivity(Class<?> nextActivity) {
        Intent intent = new Intent(this, nextActivity);
        // Returns to the menu below, finishing this screen, rather than stacking a new menu.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    // Vérifier si le cache est toujours valide (moins d'une heure)
    private boolean isCacheValid() {
        File cacheFile = new File(getFilesDir(), CACHE_FILE_NAME);
        if (!cacheFile.exists()) {
            return false; // Le fichier n'existe pas
        }
        long currentTime = System.currentTimeMillis();
        // Example: a file written 59 minutes ago gives 3,540,000 < 3,600,000 and is reused; at
        // exactly 60 minutes or later the strict comparison fails and a download starts.
        long lastModified = cacheFile.lastModified();
        return (currentTime - lastModified) < HOUR_IN_MILLIS; // Moins de 1 heure ?
    }

    // Charger les données depuis le fichier cache
    private void loadCachedData() {
        // Reads and parses the whole file on the calling thread, here during onCreate.
        File cacheFile = new File(getFilesDir(), CACHE_FILE_NAME);
        try {
            FileInputStream fis = new FileInputStream(cacheFile);
            CSVReader reader = new CSVReader(new InputStreamReader(fis));
            // try-with-resources on the existing reader closes it, and with it the wrapped file
            // stream, once displayData returns or a CsvException is thrown.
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
     * doInBackground runs off the UI thread and returns null on a non-200 status, an I/O error or
     * a parse error. onPostExecute then runs on the UI thread, where views may be changed.
     */
    private class DownloadCsvTask extends AsyncTask<Void, Void, List<String[]>> {

        @Override
        protected List<String[]> doInBackground(Void... voids) {
            try {
                URL url = new URL("https://docs.google.com/spreadsheets/d/e/2PACX-1vTPwGqwMs2PkHht65lttUg-VkYOCovi_EfyujjOVM2iKToNxnz_3swilpzwnwZ9UXXtHMZ4Mm9vwoqo/pub?output=csv");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                // Any other status falls through to the final return null, which is reported as a
                // download failure.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    CSVReader reader = new CSVReader(new InputStreamReader(inputStream));

                    try {
                        List<String[]> data = reader.readAll();
                        // The cache is rewritten only from a fully parsed download; if the write
                        // fails it is only logged and the rows are still returned for display.
                        saveDataToCache(data);
                        return data;
                    } catch (CsvException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the background thread and overwrites the previous file, whose new modification
         * time restarts the one-hour validity window.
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
     * The same end point handles cached and downloaded rows. It hides the loading views, drops
     * empty columns through CsvDataUtil and renders the rest into dataLayout. It then appends a
     * full-width adaptive banner, even after an error message.
     */
    private void displayData(List<String[]> data) {
        ProgressBar progressBar = findViewById(R.id.loadingProgressBar);
        progressBar.setVisibility(View.GONE);
        TextView textchargem = findViewById(R.id.textchargem);
        textchargem.setVisibility(View.GONE);

        if (data != null) {
            // When the filtered list is empty, only the message is shown instead of a table.
            List<String[]> filteredData = CsvDataUtil.removeEmptyColumns(data);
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

        // Added last, so the banner sits below the rows or the error message.
        dataLayout.addView(adView);
    }

    /**
     * Adds the message as a new TextView without removing anything, so a message and the banner
     * can both appear.
     */
    private void showError(String message) {
        findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);
        findViewById(R.id.textchargem).setVisibility(View.GONE);
        TextView errorTextView = new TextView(this);
        errorTextView.setText(message);
        dataLayout.addView(errorTextView);
    }

    /**
     * Back does not simply finish the screen; it goes through the same ad cooldown and then starts
     * MainActivity with the clear-top flags.
     */
    @Override
    public void onBackPressed() {
        // Afficher l'annonce interstitielle avant d'ouvrir MainActivity
        showInterstitialAd(MainActivity.class);
    }
}
