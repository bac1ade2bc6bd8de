/*
 * Shows a list of tips loaded from a remote CSV, with a local copy of that CSV as a one-minute
 * cache, and sends the user back to MainActivity through a rate-limited interstitial ad. onCreate
 * chooses the source: a fresh cache file is read at once on the main thread, otherwise
 * DownloadCsvTask fetches the CSV in the background, saves it to the cache and passes the rows to
 * displayData on the main thread. Both paths end in displayData or showError, which append views
 * to dataLayout. The ad gate reads and writes the "AdPrefs"/"LastAdTime" preference, which
 * Bouton4Activity also uses, so an ad shown from either screen starts the same one-minute wait.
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

/**
 * Every exit to MainActivity, from button1 or from Back, goes through showInterstitialAd.
 */
public class Bouton3Activity extends AppCompatActivity {
    /**
     * Receives the table, any error texts and the banner. It is set in onCreate before a load
     * starts, and displayData and showError depend on that.
     */
    private LinearLayout dataLayout;

    // pub
    private InterstitialAd mInterstitialAd;
    /**
     * In this screen it is also the cache lifetime checked by isCacheValid, as well as the minimum
     * gap between two ads.
     */
    private static final long ONE_MINUTE_IN_MILLIS = 60 * 1000; // 1 minute en millisecondes


    /**
     * Kept under getFilesDir(). The name differs from Bouton4Activity's cache file, so the two
     * screens never read each other's data.
     */
    private static final String CACHE_FILE_NAME = "cached_footbet3.csv";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bouton3);

        // pub
        mInterstitialAd = ((MyApp) getApplication()).getInterstitialAd();


        // button1 leaves through the ad gate. button8 and button9 each open a URL from string
        // resources in whatever app handles ACTION_VIEW.
        Button button1 = findViewById(R.id.button1);
        Button button8 = findViewById(R.id.button8);
        Button button9 = findViewById(R.id.button9);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remplacez 'MainActivity.class' par la classe de votre activité principale
                showInterstitialAd(MainActivity.class);
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chargez l'URL depuis les ressources
                String url = getString(R.string.mon_url);
                // Ouvre l'URL dans le navigateur Web
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chargez l'URL depuis les ressources
                String url = getString(R.string.mon_urlfree);
                // Ouvre l'URL dans le navigateur Web
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });


        dataLayout = findViewById(R.id.dataLayout);  // Assurez-vous d'avoir défini ce LinearLayout dans votre fichier XML

        // Example: a cache written 30000 ms ago gives 30000 < 60000, so it is reused. At 61000 ms
        // it is stale, and the CSV is downloaded again and overwrites it.
        if (isCacheValid()) {
            loadCachedData();
        } else {
            new DownloadCsvTask().execute();
        }
    }

    // pub

    private void showInterstitialAd(final Class<?> nextActivity) {
        // Returns 0 when no ad time has been saved, so the first navigation passes the interval
        // check.
        long lastAdTime = getLastAdTime(); // Récupérer le temps du dernier affichage de pub
        final long currentTime = System.currentTimeMillis(); // Temps actuel

        final MyApp myApp = (MyApp) getApplication();
        // Taken again from MyApp rather than relying on the instance captured in onCreate.
        mInterstitialAd = myApp.getInterstitialAd();

        // Vérifier si 1 minute (60000 ms) s'est écoulée depuis le dernier affichage
        if ((currentTime - lastAdTime) > ONE_MINUTE_IN_MILLIS) {
            if (mInterstitialAd != null) {
                // Navigation waits for these callbacks, so the next screen opens only after the ad
                // is dismissed or fails to show.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Sauvegarder le temps actuel comme le dernier affichage de pub
                        saveAdTime(currentTime);
                        myApp.preloadInterstitialAd(); // Précharger une autre pub
                        openNextActivity(nextActivity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show saves no time, so the next navigation tries an ad again
                        // straight away.
                        myApp.preloadInterstitialAd();
                        openNextActivity(nextActivity);
                    }
                });
                mInterstitialAd.show(Bouton3Activity.this);
            } else {
                // With no ad loaded, the app navigates at once and records no time.
                openNextActivity(nextActivity);
            }
        } else {
            openNextActivity(nextActivity); // Moins d'1 minute s'est écoulée, ouvrir directement l'activité suivante
        }
    }

    /**
     * Uses the same file and key as saveAdTime. The stored value is wall-clock millis taken from
     * System.currentTimeMillis.
     */
    private long getLastAdTime() {
        SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
        return prefs.getLong("LastAdTime", 0); // Retourner 0 si aucune valeur n'est trouvée
    }

    private void saveAdTime(long time) {
        SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LastAdTime", time);
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // getLastAdTime already sees the new time.
        editor.apply();
    }

    private void openNextActivity(Class<?> nextActivity) {
        // Ouvrir l'activité suivante
        Intent intent = new Intent(this, nextActivity);
        // Returns to the menu below, finishing this screen, rather than stacking a new menu.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Freshness comes from the file's modification time, which each successful download refreshes
     * by rewriting the file.
     */
    private boolean isCacheValid() {
        File cacheFile = new File(getFilesDir(), CACHE_FILE_NAME);
        if (!cacheFile.exists()) {
            return false;
        }
        long lastModified = cacheFile.lastModified();
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastModified) < ONE_MINUTE_IN_MILLIS;
    }

    private void loadCachedData() {
        File cacheFile = new File(getFilesDir(), CACHE_FILE_NAME);
        // Runs on the main thread. A read or parse failure only shows an error text and does not
        // fall back to a download.
        try (InputStream inputStream = new FileInputStream(cacheFile)) {
            CSVReader csvReader = new CSVReader(new InputStreamReader(inputStream));
            List<String[]> csvData = csvReader.readAll();
            displayData(csvData);
        } catch (IOException | CsvException e) {
            e.printStackTrace();
            showError("Erreur lors de la lecture du fichier cache.");
        }
    }

    /**
     * Hides the loading views and shows either the filtered table or an error text. It then always
     * appends one new banner at the end of dataLayout.
     */
    private void displayData(List<String[]> csvData) {
        ProgressBar loadingProgressBar = findViewById(R.id.loadingProgressBar);
        TextView textchargem = findViewById(R.id.textchargem);
        loadingProgressBar.setVisibility(View.GONE);
        textchargem.setVisibility(View.GONE);

        if (csvData != null) {
            // Supprimer les colonnes vides avant d'afficher les données
            List<String[]> filteredCsvData = CsvDataUtil.removeEmptyColumns(csvData);

            // The check runs on the list returned by removeEmptyColumns, so that list decides
            // between the table and the "no data" message.
            if (!filteredCsvData.isEmpty()) {
                // Utiliser la classe utilitaire pour afficher les données de manière applicative
                CsvDataUtil.displayData(this, dataLayout, filteredCsvData);
            } else {
                showError("Aucune donnée disponible");
            }
        } else {
            // Reached only when null is passed in. The download path checks for null before it
            // calls this method.
            showError("Erreur de connexion");
        }


        // pub ajout fin de page
        AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, AdSize.FULL_WIDTH);
        // Added after the table or message, so the banner is the last child of dataLayout.
        AdView adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        dataLayout.addView(adView);
    }

    /**
     * Messages are appended, not replaced, so several can stack in dataLayout. The loading views
     * are hidden.
     */
    private void showError(String message) {
        findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);
        findViewById(R.id.textchargem).setVisibility(View.GONE);
        TextView errorTextView = new TextView(this);
        errorTextView.setText(message);
        dataLayout.addView(errorTextView);
    }

    /**
     * The network request and the cache write run in doInBackground off the main thread.
     * onPostExecute runs on the main thread, where views can be changed.
     */
    private class DownloadCsvTask extends AsyncTask<Void, Void, List<String[]>> {

        @Override
        protected List<String[]> doInBackground(Void... voids) {
            // Fixed address of the CSV export for this screen. Bouton4Activity uses a different
            // one.
            String csvUrl = "https://docs.google.com/spreadsheets/d/e/2PACX-1vTCZRoj58KVRuhsSx3ayKKVYUNSB-f5cDZnKYyecVf_WTI5wkmG-vvVRhPzs8Wz6DzqndhjYdxxnKdN/pub?output=csv";
            try {
                URL url = new URL(csvUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                // Any final status other than 200 skips reading and ends in the shared null return
                // below.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) { // Si la connexion est OK
                    InputStream inputStream = urlConnection.getInputStream();
                    CSVReader csvReader = new CSVReader(new InputStreamReader(inputStream));
                    try {
                        List<String[]> csvData = csvReader.readAll();
                        // The cache is written before returning, so another visit within a minute
                        // reads the file. If the write fails it is only logged, and the rows still
                        // reach the screen.
                        saveDataToCache(csvData);
                        return csvData;
                    } catch (CsvException e) {
                        e.printStackTrace();
                        // A CSV parse error returns null, which onPostExecute reports as a failed
                        // download.
                        return null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        private void saveDataToCache(List<String[]> csvData) {
            File cacheFile = new File(getFilesDir(), CACHE_FILE_NAME);
            try {
                // FileWriter truncates the old file, and writing it also updates the modification
                // time that isCacheValid compares against.
                FileWriter fileWriter = new FileWriter(cacheFile);
                CSVWriter csvWriter = new CSVWriter(fileWriter);
                csvWriter.writeAll(csvData);
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(List<String[]> csvData) {
            // A failed download shows its own message and skips displayData, so no banner is added.
            if (csvData != null) {
                displayData(csvData);
            } else {
                showError("Échec du téléchargement du fichier CSV.");
            }
        }
    }

    /**
     * Back goes through the ad gate and then returns to MainActivity, finishing this screen.
     */
    @Override
    public void onBackPressed() {
        // Remplacez 'MainActivity.class' par la classe de votre activité principale
        showInterstitialAd(MainActivity.class);
    }



}
