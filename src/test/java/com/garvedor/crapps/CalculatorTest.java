/*
 * Exercises the currency converter and the tip calculator opened from the drawer. It checks that
 * values are rewritten on each edit and that unparsable input empties the computed fields. It also
 * checks that leaving the converter before its rates arrive does not disturb the app.
 */
package com.garvedor.crapps;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The currency converter (root row 9) and the tip calculator (root row 10). */
public class CalculatorTest extends AppTestBase {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MainActivity openConverter(boolean ratesCached) {
        final MainActivity activity = startSynced();
        // Waits until the start's sync has stored the rates, so that setting them to null below is
        // the state the converter opens with.
        waitFor(() -> activity.getOfflineCollection().getCurrencys() != null);
        if (!ratesCached) {
            // As when the converter opens before the start's sync has brought the rates.
            activity.getOfflineCollection().setCurrencys(null);
        }
        NavigationTest.openRow((ListView) activity.findViewById(R.id.left_drawer), 9);
        return activity;
    }

    @Test
    public void converterLeftBeforeTheRatesArrive() {
        MainActivity activity = startSynced();
        activity.getOfflineCollection().setCurrencys(null);
        // The rates are dropped so the converter has to ask for them, and the screen is left
        // before the answer arrives; the bar then shows the app's title again.
        openAndLeave(activity, (ListView) activity.findViewById(R.id.left_drawer), 9);
        assertEquals("Curaçao App", NavigationTest.barTitle());
    }

    private MainActivity openTipCalculator() {
        MainActivity activity = startSynced();
        NavigationTest.openRow((ListView) activity.findViewById(R.id.left_drawer), 10);
        return activity;
    }

    @Test
    public void converterFillsWhenRatesArriveAndConvertsEachEdit() {
        final MainActivity activity = openConverter(false);
        waitFor(() -> text(activity, R.id.ANG).equals("1.79"));
        assertEquals("0.92", text(activity, R.id.EUR));

        ((EditText) activity.findViewById(R.id.EUR)).setText("9.2");
        // 9.2 EUR is 9.2 / 0.92 = 10 of the base amount, so ANG is 10 × 1.79 = 17.9; GBP and CAD
        // follow the same way from rates 0.79 and 1.36.
        assertEquals("17.9", text(activity, R.id.ANG));
        assertEquals("10.0", text(activity, R.id.USD));
        assertEquals("7.9", text(activity, R.id.GBP));
        assertEquals("13.6", text(activity, R.id.CAD));
    }

    @Test
    public void converterBadInputClearsTheOtherFields() {
        MainActivity activity = openConverter(true);
        // With the rates cached, the fields fill as soon as the screen opens, so CAD can be read
        // without waiting.
        assertEquals("1.36", text(activity, R.id.CAD));

        ((EditText) activity.findViewById(R.id.GBP)).setText(".");
        // A lone dot cannot be parsed, so every other currency field is emptied instead of keeping
        // its old value.
        for (int id : new int[]{R.id.ANG, R.id.USD, R.id.EUR, R.id.CAD}) {
            assertEquals("", text(activity, id));
        }
    }

    @Test
    public void tipCalculatorGivesTipAndTotalAsTheUserTypes() {
        MainActivity activity = openTipCalculator();
        assertEquals("Tip calculator", NavigationTest.barTitle());
        ((EditText) activity.findViewById(R.id.tip_calc_bill)).setText("40");
        // No percentage has been typed, so the default applies: a 6.00 tip on a 40 bill is 15
        // percent.
        assertEquals("6.00", text(activity, R.id.tip_calc_tip));
        assertEquals("46.00", text(activity, R.id.tip_calc_total));

        ((EditText) activity.findViewById(R.id.tip_calc_percentage)).setText("12.5");
        // 12.5 percent of 40 is 5.00, and the total adds it to the bill.
        assertEquals("5.00", text(activity, R.id.tip_calc_tip));
        assertEquals("45.00", text(activity, R.id.tip_calc_total));
    }

    @Test
    public void tipCalculatorBadInputClearsTheResults() {
        MainActivity activity = openTipCalculator();
        ((EditText) activity.findViewById(R.id.tip_calc_bill)).setText("40");
        ((EditText) activity.findViewById(R.id.tip_calc_percentage)).setText(".");
        assertEquals("", text(activity, R.id.tip_calc_tip));
        assertEquals("", text(activity, R.id.tip_calc_total));
    }
}
