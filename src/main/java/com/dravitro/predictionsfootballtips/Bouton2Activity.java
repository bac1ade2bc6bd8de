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
 * Same flow as Bouton1Activity for a second published sheet, with its own cache file and layout.
 */
public class Bouton2Activity extends AppCompatActivity {

    /**
     * 60,000 ms. It is both the minimum gap between interstitials and the lifetime of the CSV
     * cache.
     */
    private static final long ONE_MINUTE_IN_MILLIS = 1 * 60 * 1000; // 1 minute en millisecondes
    /**
     * Differs from Bouton1Activity's file name, so the two caches stay separate.
     */
    private static final String CACHE_FILE_NAME = "cached_footbet2.csv";
    private LinearLayout dataLayout;


    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bouton2);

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
        if (isCacheValid()) {
            loadCachedData(); // Charger les données sauvegardées
        } else {
            // Runs off the main thread; the result reaches displayData through onPostExecute.
            new DownloadCsvTask().execute(); // Exécuter la tâche de téléchargement en AsyncTask
        }
    }

    /**
     * Opens nextActivity. The interstitial comes first only after more than a minute since the
     * last dismissed one and only if one is loaded. Each branch opens the next screen exactly
     * once.
     */
    private void showInterstitialAd(Class<?> nextActivity) {
        long lastAdTime = getLastAdTime();
        long currentTime = System.currentTimeMillis();

        // Obtenir l'application pour accéder à l'instance d'annonce interstitielle
        MyApp myApp = (MyApp) getApplication();
        // Fetched again from MyApp on each call, so the instance current at click time is used,
        // not the one from onCreate.
        mInterstitialAd = myApp.getInterstitialAd();

        // Vérifier si plus d'une minute s'est écoulée depuis la dernière annonce
        if (currentTime - lastAdTime > ONE_MINUTE_IN_MILLIS) {
            // Si l'annonce est disponible, la montrer
            if (mInterstitialAd != null) {
                // Must be set before show(); the next screen is opened only from these callbacks.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    // The saved time is the one read before show(). A failed show records nothing,
                    // so the gap does not start.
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
                // Returns at once; navigation waits for the callback.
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
        // Shares "AdPrefs"/"LastAdTime" with Bouton1Activity, so one gap covers both screens. With
        // the default 0 the first check always passes.
        SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
        return prefs.getLong("LastAdTime", 0);
    }

    // Méthode pour enregistrer le temps de la dernière annonce affichée
    private void saveAdTime(long currentTime) {
        SharedPreferences prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LastAdTime", currentTime);
        // apply() persists in the background; the next read already sees the value.
        editor.apply();
    }

    // Méthode pour ouvrir l'activité suivante
    private void openNextActivity(Class<?> nextActivity) {
        Intent intent = new Intent(Bouton2Activity.this, nextActivity);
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
        // Strict: 59,999 ms old is reused, 60,000 ms old is downloaded again. A future
        // modification time gives a negative difference and counts as valid.
        return (System.currentTimeMillis() - lastModified) < ONE_MINUTE_IN_MILLIS;
    }

    // Charger les données sauvegardées depuis le fichier cache
    private void loadCachedData() {
        // Synchronous read on the main thread. On failure only an error line is added, with no
        // banner.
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
        // Indicators are hidden in every case. Then the table or an error is appended, and the
        // banner always comes last.
        ProgressBar progressBar = findViewById(R.id.loadingProgressBar);
        progressBar.setVisibility(View.GONE);

        TextView titre = findViewById(R.id.textchargem);
        titre.setVisibility(View.GONE);

        if (data != null) {
            // Supprimer les colonnes vides
            List<String[]> filteredData = CsvDataUtil.removeEmptyColumns(data);

            // Tested after empty columns are removed, not on the raw rows.
            if (!filteredData.isEmpty()) {
                // Utilisez la méthode displayData de CsvDataUtil
                CsvDataUtil.displayData(Bouton2Activity.this, dataLayout, filteredData);
            } else {
                showError("Aucune donnée disponible");
            }
        } else {
            showError("Erreur de connexion");
        }
        // Full-width adaptive banner sized by the SDK for the current orientation.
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
        // Each call appends another line after the existing content, and hides the loading
        // indicators.
        findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);
        findViewById(R.id.textchargem).setVisibility(View.GONE);
        TextView errorTextView = new TextView(Bouton2Activity.this);
        errorTextView.setText(message);
        dataLayout.addView(errorTextView);
    }
    /**
     * Without super, Back goes through showInterstitialAd, which returns to MainActivity and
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
            // A non-200 status, an IO error or a parse error all yield null, shown as a download
            // failure.
            try {
                URL url = new URL("https://docs.google.com/spreadsheets/d/e/PUBLISHED_SHEET_ID_2/pub?output=csv");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                // Vérifier la réponse du serveur
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    CSVReader reader = new CSVReader(new InputStreamReader(inputStream));
                    try {
                        List<String[]> data = reader.readAll();
                        // Written only after a full parse; a failed download keeps the old file
                        // and its timestamp.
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
            File cacheFile = new File(getFilesDir(), CACHE_FILE_NAME); // Utiliser getFilesDir() depuis Bouton2Activity
            try {
                // Replaces any existing file. A write error is only logged, and the data is still
                // returned.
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
            // Main thread, so dataLayout can be changed here.
            if (data != null) {
                // Afficher les nouvelles données
                displayData(data);
            } else {
                showError("Échec du téléchargement du fichier CSV.");
            }
        }


    }
}
