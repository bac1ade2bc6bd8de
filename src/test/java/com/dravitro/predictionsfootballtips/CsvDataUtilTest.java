/*
 * Calls CsvDataUtil directly, with no screen and no server. One test feeds removeEmptyColumns
 * parsed rows and compares what survives. The other renders rows into a fresh LinearLayout and
 * reads them back through AppUnderTest.shown.
 */
package com.dravitro.predictionsfootballtips;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Which lines of a sheet become rows, and how. */
@RunWith(RobolectricTestRunner.class)
public class CsvDataUtilTest {
    @Test
    public void removeEmptyColumnsDropsBlankAndSlashLinesAndPacksCells() {
        // Expected: the title row with its date and both blank rows are dropped. In the rest,
        // empty cells go and the others are trimmed, so " 18:30 " becomes "18:30" and that row
        // shrinks to three cells. The "1/2" tip row keeps all four.
        List<String[]> sheet = List.of(
                new String[]{"Pronostics du 15/12", "", "", "Mis à jour"},
                new String[]{" ", "", "  ", ""},
                new String[]{""}, // a blank line, as the CSV reader gives it: shorter than the first row
                new String[]{" 18:30 ", "", "Lens - Nice", "1"},
                new String[]{"20:45", "Serie A", "Inter - Roma", "1/2"});
        List<String> kept = new ArrayList<>();
        for (String[] row : CsvDataUtil.removeEmptyColumns(sheet)) {
            kept.add(String.join("|", row));
        }
        assertEquals(List.of("18:30|Lens - Nice|1", "20:45|Serie A|Inter - Roma|1/2"), kept);
        // An empty sheet gives an empty list, not an error.
        assertEquals(0, CsvDataUtil.removeEmptyColumns(new ArrayList<>()).size());
    }

    @Test
    public void rowsUnderFourCellsAreSkippedAndCellsAfterTheFourthIgnored() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout dataLayout = new LinearLayout(context);
        // The three-cell row is skipped outright and the fifth cell "note" is never shown, but the
        // header is still drawn.
        CsvDataUtil.displayData(context, dataLayout, List.of(
                new String[]{"18:30", "Lens - Nice", "1"},
                new String[]{"20:45", "Serie A", "Inter - Roma", "1", "note"}));
        assertEquals(List.of("HORAIRE | LEAGUE | MATCH | TIPS", "20:45 | Serie A | Inter - Roma | 1"),
                AppUnderTest.shown(dataLayout));
        // header and its line, then the row with its line and gap
        assertEquals(5, dataLayout.getChildCount());
    }
}
