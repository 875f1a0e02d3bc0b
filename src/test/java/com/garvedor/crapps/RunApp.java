package com.garvedor.crapps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a test: the README's way to start the app here. It starts the content-server replacement,
 * launches MainActivity in Robolectric (the host) and opens each root menu row in turn, printing
 * the top bar and the texts that the screen shows.
 * mvn -B -ntp test -Dtest=RunApp -Drows=0,4
 */
public class RunApp extends AppTestBase {

    @Test
    public void run() {
        MainActivity activity = startSynced();
        System.out.println("Content server: " + com.garvedor.crapps.helpers.Values.getInstance().getWebUrl());
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        String rows = System.getProperty("rows", "");
        for (int i = 0; i < drawer.getAdapter().getCount() - 1; i++) {
            if (!rows.isEmpty() && !("," + rows + ",").contains("," + i + ",")) {
                continue;
            }
            NavigationTest.openRow(drawer, i);
            for (int n = 0; n < 40; n++) {
                step();
            }
            List<String> texts = new ArrayList<>();
            collect(activity.findViewById(R.id.fragmentContainer), texts);
            System.out.println("== row " + i + ": bar " + texts(MainActivity.getMenu()));
            System.out.println("   screen " + texts);
        }
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View root, List<String> texts) {
        if (!root.isShown()) {
            return;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), texts);
            }
        }
    }
}
