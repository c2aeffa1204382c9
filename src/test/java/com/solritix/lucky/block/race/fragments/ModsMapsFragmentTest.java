/*
 * Checks the three pages that MainActivity's pager builds from ModsMapsFragment. It reads each row
 * through the adapter and compares the names with those parsed directly from the assets. It also
 * toggles favorites through the row checkboxes and checks how the pages are rebuilt. The helpers
 * fetch a page by selecting it and looking its fragment up by the pager's tag, so later calls
 * always see the newest view after a rebuild.
 */
package com.solritix.lucky.block.race.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solritix.lucky.block.race.R;
import com.solritix.lucky.block.race.activity.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ModsMapsFragmentTest {

    /**
     * Pager positions of the maps, mods and favorites pages.
     */
    private static final int MAPS = 0, MODS = 1, FAVORITES = 2;

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    /**
     * Not final because the restart test replaces it with a second activity.
     */
    private MainActivity activity = controller.setup().get();

    @Test
    public void mapsAndModsTabsListTheirDataFiles() throws Exception {
        assertEquals(namesIn("mapDetails.json"), names(MAPS));
        assertEquals(namesIn("mapDetails2.json"), names(MODS));
    }

    @Test
    public void favoritesListMarkedItemsOfBothListsAndSurviveARestart() throws Exception {
        // Relies on the preferences starting empty in every test.
        assertEquals(List.of(), names(FAVORITES));
        String map = namesIn("mapDetails.json").get(1);
        String mod = namesIn("mapDetails2.json").get(0);
        // Each setChecked fires the row's listener, which stores the mark and rebuilds the pages.
        // names() then fetches the fresh favorites page.
        favorite(MAPS, 1).setChecked(true);
        favorite(MODS, 0).setChecked(true);
        assertEquals(Arrays.asList(map, mod), names(FAVORITES));

        // A new activity reads the same "favorite" preferences, so the marks must still be there
        // after a restart.
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(Arrays.asList(map, mod), names(FAVORITES));
        CheckBox first = favorite(FAVORITES, 0);
        assertEquals(true, first.isChecked());
        // Unchecking in the favorites tab clears the same key the maps tab uses. Both the
        // favorites list and the maps checkbox must show the change.
        first.setChecked(false);
        assertEquals(List.of(mod), names(FAVORITES));
        assertFalse(favorite(MAPS, 1).isChecked());
    }

    @Test
    public void vpIsUpdateRebuildsThePagesOnTheNextResume() {
        View before = page(MAPS);
        // The flag is static, so it stays raised until a resume consumes it. A page that is not
        // the same object shows the rebuild.
        MainActivity.vpIsUpdate = true;
        controller.pause().resume();
        assertFalse(MainActivity.vpIsUpdate);
        assertNotSame(before, page(MAPS));
    }

    private ListView page(int position) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        return (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    private View row(int position, int index) {
        ListView list = page(position);
        // Passing null as convertView inflates a new row every time, so each call gives a freshly
        // bound checkbox with its own live listener.
        return list.getAdapter().getView(index, null, list);
    }

    private CheckBox favorite(int position, int index) {
        return row(position, index).findViewById(R.id.favorite);
    }

    private List<String> names(int position) {
        List<String> names = new ArrayList<>();
        // page() runs again on each pass, so the row count and the rows always come from the
        // current view even if a rebuild happened.
        for (int i = 0; i < page(position).getCount(); i++) {
            names.add(((TextView) row(position, i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private List<String> namesIn(String file) throws Exception {
        try (InputStream in = activity.getAssets().open(file)) {
            // Parses the asset the same way the fragment does, so the expected names do not come
            // from the views being tested.
            JSONArray items = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            List<String> names = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                names.add(items.getJSONObject(i).getString("name"));
            }
            return names;
        }
    }
}
