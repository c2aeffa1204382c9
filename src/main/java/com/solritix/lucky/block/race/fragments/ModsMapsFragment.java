/*
 * Builds the list view for one tab from JSON arrays bundled as app assets, and lets the user mark
 * items with a checkbox. onCreateView reads the tab argument, loads each list through readItems,
 * flattens the items into rows of key, name and description, and then hands the rows to an adapter
 * that binds one row at a time. The "favorite" preferences are the shared state: they are read
 * when rows are filtered, read again each time a row is bound, and written when a box is toggled.
 * Each write is followed by a call that has MainActivity rebuild its pages.
 */
package com.solritix.lucky.block.race.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.solritix.lucky.block.race.R;
import com.solritix.lucky.block.race.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * One list for all three tabs of MainActivity, chosen by the "name" argument: "mapDetails" and
 * "mapDetails2" list the items of assets/name.json, "favorite" lists the marked items of both.
 * Marks are kept in the "favorite" preferences under "list/item name".
 */
public class ModsMapsFragment extends Fragment {

    /**
     * Order matters: the favorites tab walks these lists in this order, so its rows are the marked
     * maps first, then the marked mods, each group in file order.
     */
    private static final String[] LISTS = {"mapDetails", "mapDetails2"};

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments.
        String name = requireArguments().getString("name");
        boolean favoriteTab = "favorite".equals(name);
        final SharedPreferences favorites = requireContext().getSharedPreferences("favorite", Context.MODE_PRIVATE);

        // each row: its key in favorites, the item's name, its description
        List<String[]> rows = new ArrayList<>();
        // Other tabs walk only their own list. For example, marks on item 1 of mapDetails and item
        // 0 of mapDetails2 give the favorites tab the rows [that map, that mod].
        for (String list : favoriteTab ? LISTS : new String[]{name}) {
            JSONArray items = readItems(list);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // The list prefix keeps same-named items in the two files apart. Within one list,
                // items that share a name, or that both lack one (optString gives ""), share one
                // key and so one mark.
                String key = list + "/" + item.optString("name");
                // An item never marked reads as false, so a new install shows an empty favorites
                // tab.
                if (!favoriteTab || favorites.getBoolean(key, false)) {
                    rows.add(new String[]{key, item.optString("name"), item.optString("description")});
                }
            }
        }

        // The layout root is cast directly, so fragment_mods_maps must have a ListView as its
        // root.
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_mods_maps, container, false);
        listView.setAdapter(new ArrayAdapter<String[]>(requireContext(), R.layout.item_mods_maps, rows) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // A recycled row keeps the views and the listener of the item it showed before.
                View row = convertView != null ? convertView : inflater.inflate(R.layout.item_mods_maps, parent, false);
                final String[] item = getItem(position);
                ((TextView) row.findViewById(R.id.name)).setText(item[1]);
                ((TextView) row.findViewById(R.id.description)).setText(item[2]);
                CheckBox favorite = row.findViewById(R.id.favorite);
                // The old listener is detached first. Otherwise setChecked below would fire it,
                // write the previous item's key and start a rebuild while the row is only being
                // bound.
                favorite.setOnCheckedChangeListener(null);
                // The state comes from preferences on every bind, not from the row array, so a row
                // redrawn after a toggle shows the current mark.
                favorite.setChecked(favorites.getBoolean(item[0], false));
                favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        // apply writes to disk in the background but updates the in-memory
                        // preferences at once, so the rebuild that follows already sees the new
                        // value.
                        favorites.edit().putBoolean(item[0], checked).apply();
                        // rebuilds every page, so the favorites tab shows the change at once
                        ((MainActivity) requireActivity()).updateFragmentsInVPAdapter();
                    }
                });
                return row;
            }
        });
        return listView;
    }

    private JSONArray readItems(String list) {
        try (InputStream in = requireContext().getAssets().open(list + ".json")) {
            // The "\A" delimiter only matches at the start of input, so next() returns the whole
            // asset as one string.
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException e) {
            // Any read or parse failure becomes an unchecked exception naming the asset, so a
            // broken file stops the fragment instead of showing an empty list.
            throw new IllegalStateException("assets/" + list + ".json", e);
        }
    }
}
