/*
 * Starts the app under the Dutch locale qualifier and checks that it reports language "2", and
 * that Dutch text then shows in two places: a drawer row filled from the server, and the filter
 * button on the screen that drawer row 1 opens.
 */
package com.garvedor.crapps;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class LanguageTest extends AppTestBase {

    @Test
    @Config(qualifiers = "nl")
    public void dutchLocaleSendsLangTwoAndShowsDutchTexts() {
        MainActivity activity = startSynced();
        assertEquals("2", MainActivity.getLanguage());
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // the server answers the menu in the language the app asked for
        View row = drawer.getAdapter().getView(4, null, drawer);
        assertEquals("Evenementen", ((TextView) row.findViewById(R.id.text1)).getText().toString());

        // Row 1 opens the screen whose top-bar filter button is read next; getMenu is static, so
        // it reflects whichever screen is in front.
        NavigationTest.openRow(drawer, 1);
        Button filter = (Button) MainActivity.getMenu().findViewById(R.id.filter);
        assertEquals(activity.getString(R.string.location_filter_nl), filter.getText().toString());
    }
}
