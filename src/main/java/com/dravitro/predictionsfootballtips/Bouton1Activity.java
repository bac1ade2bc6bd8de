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
 * Screen that shows one published sheet as CSV, caches it locally for one minute, and puts a
 * banner under the content. Leaving to the menu may show an interstitial first.
 */
public class Bouton1Activity extends AppCompatActivity {

    /**
     * 60,000 ms. It is both the minimum gap between interstitials and the lifetime of the CSV
     * cache.
     */
    private static final long ONE_MINUTE_IN_MILLIS = 1 * 60 * 1000; // 1 minute en millisecondes
    private LinearLayout dataLayout;
    /**
     * Each screen has its own cache file name, so the two sheets never overwrite each other.
     */
    private static final String CACHE_FILE_NAME = "cached_footbet.csv";

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bouton1);

        MyApp myApp = (MyApp) getApplication();
        mInterstitialAd = myApp.getInterstitialAd();

        // Référence aux boutons
        Button buttonMenu = findViewById(R.id.button1);
        Button buttonPaidPage = findViewById(R.id.button8);
        Button buttonTelegram = findViewById(R.id.button9);

        // Action sur le bouton Menu
        buttonMenu.setOnClickListener(v -> showInterstitialAd(MainActivity.class));

        // Action sur le bouton "Page Payée"
        buttonPaidPage.setOnClickListener(v -> {
            String url = getString(R.string.mon_url);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        });

        // Action sur le bouton Telegram
        buttonTelegram.setOnClickListener(v -> {
            String url = getString(R.string.mon_urlfree);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        });

        dataLayout = findViewById(R.id.dataLayout);


        // Vérifier si le cache est valide
        if (isCacheValid()) {
            loadCachedData(); // Charger les données sauvegardées
        } else {
            // Runs off the main thread; the result reaches displayData through onPostExecute.
            new DownloadCsvTask().execute(); // Exécuter la tâche de téléchargement en AsyncTask
        }
    }
    /**
     * Opens nextActivity. The interstitial comes first only if more than a minute has passed since
     * the last dismissed one and an ad is loaded. Every branch ends in exactly one
     * openNextActivity call.
     */
    private void showInterstitialAd(Class<?> nextActivity) {
        long lastAdTime = getLastAdTime();
        long currentTime = System.currentTimeMillis();

        // Obtenir l'application pour accéder à l'instance d'annonce interstitielle
        MyApp myApp = (MyApp) getApplication();
        // Read again at each call rather than reusing the field set in onCreate, so the instance
        // MyApp holds at click time is used.
        mInterstitialAd = myApp.getInterstitialAd();

        // Vérifier si plus d'une minute s'est écoulée depuis la dernière annonce
        if (currentTime - lastAdTime > ONE_MINUTE_IN_MILLIS) {
            // Si l'annonce est disponible, la montrer
            if (mInterstitialAd != null) {
                // The callback must be set before show(), because navigation happens only from
                // inside it once the ad closes or fails.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    // Only a dismissed ad records its time, and that time is the one captured
                    // before show(). A failed show leaves the time unchanged, so the next
                    // navigation tries again.
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Enregistrer le temps de la dernière annonce affichée
                        saveAdTime(currentTime);
                        // Recharger l'annonce pour la prochaine fois
                        myApp.preloadInterstitialAd();
                        openNextActivity(nextActivity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Recharger l'annonce si elle échoue
                        // Recharger l'annonce pour la prochaine fois
                        myApp.preloadInterstitialAd();
                        openNextActivity(nextActivity);
                    }
                });
                // Returns at once; the next screen opens from the callback.
                mInterstitialAd.show(this);
            } else {
                // Si l'annonce n'est pas prête, passer à l'activité suivante
                openNextActivity(nextActivity);
            }
        } else {
            // Si moins d'une minute s'est écoulée, ne pas afficher l'annonce
            openNextActivity(nextActivity);
        }
    }

    // Méthode pour obtenir le temps de la dernière annonce affichée
    private long getLastAdTime() {
        // Same "AdPrefs"/"LastAdTime" key as Bouton2Activity, so the one-minute gap applies across
        // both screens. The default of 0 makes the first check pass, since now minus 0 is far
        // above 60,000.
        SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
        return prefs.getLong("LastAdTime", 0);
    }

    // Méthode pour enregistrer le temps de la dernière annonce affichée
    private void saveAdTime(long currentTime) {
        SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LastAdTime", currentTime);
        // apply() writes to disk in the background, but the next getLastAdTime already sees the
        // new value.
        editor.apply();
    }

    // Méthode pour ouvrir l'activité suivante
    private void openNextActivity(Class<?> nextActivity) {
        Intent intent = new Intent(Bouton1Activity.this, nextActivity);
        // Returns to the menu below, finishing this screen, rather than stacking a new menu.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    // Vérifier si le fichier cache est valide (moins d'une minute)
    private boolean isCacheValid() {
        File cacheFile = new File(getFilesDir(), CACHE_FILE_NAME);
        if (!cacheFile.exists()) {
            return false;
        }
        long lastModified = cacheFile.lastModified();
        // The comparison is strict: a file written 59,999 ms ago is reused, one written 60,000 ms
        // ago triggers a download. A modification time in the future gives a negative difference
        // and also counts as valid.
        return (System.currentTimeMillis() - lastModified) < ONE_MINUTE_IN_MILLIS;
    }

    // Charger les données sauvegardées depuis le fichier cache
    private void loadCachedData() {
        // Reads on the main thread. On failure only an error line is added, with no banner.
        File cacheFile = new File(getFilesDir(), CACHE_FILE_NAME);
        try {
            FileInputStream fis = new FileInputStream(cacheFile);
            CSVReader reader = new CSVReader(new InputStreamReader(fis));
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

    // Afficher les données CSV
    private void displayData(List<String[]> data) {
        // Hides the loading indicators whatever the outcome, then appends either the table or an
        // error, and always appends a banner last.
        ProgressBar progressBar = findViewById(R.id.loadingProgressBar);
        progressBar.setVisibility(View.GONE);


        TextView titre = findViewById(R.id.textchargem);
        titre.setVisibility(View.GONE);


        if (data != null) {
            // Supprimer les colonnes vides
            List<String[]> filteredData = CsvDataUtil.removeEmptyColumns(data);

            // Tested on the filtered list, not on the raw rows.
            if (!filteredData.isEmpty()) {
                // Utilisez la méthode displayData de CsvDataUtil
                CsvDataUtil.displayData(Bouton1Activity.this, dataLayout, filteredData);
            } else {
                showError("Aucune donnée disponible");
            }
        } else {
            showError("Erreur de connexion");
        }


        // Full-width adaptive banner; the SDK picks the height for the current orientation.
        AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, AdSize.FULL_WIDTH);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        adView.setAdSize(adSize);

        // Charger la bannière
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Ajouter l'AdView au layout
        dataLayout.addView(adView);
    }


    // Afficher une erreur si nécessaire
    private void showError(String message) {
        // Appended after whatever dataLayout already holds, so several messages can stack up. The
        // loading indicators are hidden.
        findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);
        findViewById(R.id.textchargem).setVisibility(View.GONE);
        TextView errorTextView = new TextView(Bouton1Activity.this);
        errorTextView.setText(message);
        dataLayout.addView(errorTextView);
    }

    /**
     * super is not called: Back goes through showInterstitialAd, which returns to MainActivity and
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        // Afficher l'annonce interstitielle et revenir à l'activité principale
        showInterstitialAd(MainActivity.class);
    }

    // AsyncTask pour télécharger le fichier CSV
    private class DownloadCsvTask extends AsyncTask<Void, Void, List<String[]>> {

        @Override
        protected List<String[]> doInBackground(Void... voids) {
            // A non-200 status, an IO error or a CSV parse error all end in null, which
            // onPostExecute reports as a download failure.
            try {
                URL url = new URL("https://docs.google.com/spreadsheets/d/e/PUBLISHED_SHEET_ID_1/pub?output=csv");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                // Vérifier la réponse du serveur
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    CSVReader reader = new CSVReader(new InputStreamReader(inputStream));
                    try {
                        List<String[]> data = reader.readAll();
                        // The cache is written only after a full parse, so a failed download
                        // leaves the previous file and its timestamp as they were.
                        saveDataToCache(data); // Sauvegarder les nouvelles données via la méthode de la classe externe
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

        // Sauvegarder les données téléchargées dans le fichier cache
        private void saveDataToCache(List<String[]> data) {
            File cacheFile = new File(getFilesDir(), CACHE_FILE_NAME); // Utiliser getFilesDir() depuis Bouton1Activity
            try {
                // FileWriter replaces any existing file. A write error is only logged; the
                // downloaded data is still returned and shown.
                FileWriter fileWriter = new FileWriter(cacheFile);
                CSVWriter writer = new CSVWriter(fileWriter);
                writer.writeAll(data);
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(List<String[]> data) {
            // Runs on the main thread, so dataLayout can be changed here.
            if (data != null) {
                // Afficher les nouvelles données
                displayData(data);
            } else {
                showError("Échec du téléchargement du fichier CSV.");
            }
        }


    }
}
