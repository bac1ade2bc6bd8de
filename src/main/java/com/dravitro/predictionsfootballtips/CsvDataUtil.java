/*
 * Turns rows parsed from CSV into views inside a vertical container. removeEmptyColumns cleans the
 * rows first; displayData then adds a bold header, and for each row with at least four cells, an
 * inflated row view, a 1-pixel black divider and a 10-pixel gap. The first four cells go to time,
 * league, match and tip in that order; shorter rows are skipped and extra cells ignored. Nothing
 * is cleared first, so a second displayData call appends a second header and set of rows.
 */
package com.dravitro.predictionsfootballtips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CsvDataUtil {
    /**
     * Drops rows that are blank or whose first cell contains "/", and packs the non-blank cells of
     * the remaining rows to the left. The width is taken from the first row, and every row is read
     * up to that width, or to its own end if it is shorter. Empty input gives an empty list.
     */
    public static List<String[]> removeEmptyColumns(List<String[]> data) {
        List<String[]> filteredData = new ArrayList<>();
        if (data.isEmpty()) {
            return filteredData;
        }

        int numColumns = data.get(0).length;

        for (String[] line : data) {
            boolean isEmptyLine = true;
            boolean firstColumnContainsSlash = false;
            for (int i = 0; i < numColumns && i < line.length; i++) {
                String cell = line[i].trim();
                if (!cell.isEmpty()) {
                    isEmptyLine = false;
                }
                // Only the trimmed first cell is checked; a slash in any other cell keeps the row.
                if (i == 0 && cell.contains("/")) {
                    firstColumnContainsSlash = true;
                }
            }
            if (!isEmptyLine && !firstColumnContainsSlash) {
                String[] filteredLine = new String[numColumns];
                int index = 0;
                for (int i = 0; i < numColumns && i < line.length; i++) {
                    String cell = line[i].trim();
                    if (!cell.isEmpty()) {
                        filteredLine[index++] = cell;
                    }
                }
                // Cuts the array to the number of kept cells, so rows come out with different
                // lengths. Because blanks are packed to the left and displayData reads by
                // position, ["20:00", "", "A - B", "1", "x"] becomes ["20:00", "A - B", "1", "x"]
                // and shows "A - B" as the league.
                filteredData.add(Arrays.copyOf(filteredLine, index));
            }
        }
        return filteredData;
    }

    public static void displayData(Context context, LinearLayout dataLayout, List<String[]> filteredData) {
        addHeaderRow(context, dataLayout);

        // LayoutInflater pour gonfler le layout des lignes
        LayoutInflater inflater = LayoutInflater.from(context);

        for (String[] row : filteredData) {
            // Passing the parent with attachToRoot false gives the row suitable layout params
            // without adding it. Rows with fewer than four cells are inflated and then discarded.
            View rowView = inflater.inflate(R.layout.table_row_item, dataLayout, false);

            // Récupérer les views à partir de la ligne
            TextView textViewHoraire = rowView.findViewById(R.id.textViewHoraire);
            TextView textViewLeague = rowView.findViewById(R.id.textViewLeague);
            TextView textViewMatch = rowView.findViewById(R.id.textViewMatch);
            TextView textViewPrediction = rowView.findViewById(R.id.textViewPrediction);

            if (row.length >= 4) { // Vérifier que la ligne a au moins 4 colonnes
                String horaire = row[0];
                String league = row[1];
                String match = row[2];
                String prediction = row[3];

                // Définir les textes des views
                textViewHoraire.setText(horaire);
                textViewLeague.setText(league);
                textViewMatch.setText(match);
                textViewPrediction.setText(prediction);

                // Ajouter la ligne inflaté au dataLayout
                dataLayout.addView(rowView);

                // Ajouter la barre de séparation
                View separator = new View(context);
                separator.setBackgroundColor(Color.BLACK);
                // The heights here and for the gap below are raw pixels, so their visual size
                // varies with screen density.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                separator.setLayoutParams(params);
                dataLayout.addView(separator);

                // Ajouter un espace vide
                View emptyRow = new View(context);
                LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10);
                emptyRow.setLayoutParams(emptyParams);
                dataLayout.addView(emptyRow);
            }
        }
    }

    /**
     * Weights of 0.2, 0.2, 0.4 and 0.2 on zero base widths split the free width so MATCH gets
     * twice each other column; for example, 1000 px becomes 200, 200, 400 and 200. The 10-pixel
     * margins are taken from the row first.
     */
    private static void addHeaderRow(Context context, LinearLayout dataLayout) {
        LinearLayout headerRow = new LinearLayout(context);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);

        TextView headerHoraire = new TextView(context);
        headerHoraire.setText("HORAIRE");
        headerHoraire.setTextSize(10);
        headerHoraire.setTypeface(Typeface.DEFAULT_BOLD);
        headerHoraire.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams horaireParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f);
        horaireParams.setMargins(10, 10, 10, 10);
        headerRow.addView(headerHoraire, horaireParams);

        TextView headerLeague = new TextView(context);
        headerLeague.setText("LEAGUE");
        headerLeague.setTextSize(10);
        headerLeague.setTypeface(Typeface.DEFAULT_BOLD);
        headerLeague.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams leagueParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f);
        leagueParams.setMargins(10, 10, 10, 10);
        headerRow.addView(headerLeague, leagueParams);

        TextView headerMatch = new TextView(context);
        headerMatch.setText("MATCH");
        headerMatch.setTextSize(10);
        headerMatch.setTypeface(Typeface.DEFAULT_BOLD);
        headerMatch.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
        matchParams.setMargins(10, 10, 10, 10);
        headerRow.addView(headerMatch, matchParams);

        TextView headerPrediction = new TextView(context);
        headerPrediction.setText("TIPS");
        headerPrediction.setTextSize(10);
        headerPrediction.setTypeface(Typeface.DEFAULT_BOLD);
        headerPrediction.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams predictionParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f);
        predictionParams.setMargins(10, 10, 10, 10);
        headerRow.addView(headerPrediction, predictionParams);

        // The header and its divider are added before any rows, so they appear even when no row
        // has four cells.
        dataLayout.addView(headerRow);

        View headerSeparator = new View(context);
        LinearLayout.LayoutParams headerSeparatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        headerSeparator.setLayoutParams(headerSeparatorParams);
        headerSeparator.setBackgroundColor(Color.BLACK);
        dataLayout.addView(headerSeparator);
    }
}
