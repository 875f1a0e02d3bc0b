/*
 * Shows two lists on one screen: the user's favorite locations, and a must-do list that mixes
 * locations, events and app menus. A search box filters both lists. Data comes from the
 * MainActivity offline collection. createMustDoList joins must-do entries with cached locations,
 * events and menus by id and kind. RequestLocations fetches the category's locations over the
 * network when the cached lookup throws. getFavorite rebuilds both lists on resume and whenever
 * the search box is emptied or reset to its placeholder. Typing runs filterNames, filterAddress
 * and filterType, which fill matchedIds and mustDoMatchedIds; filterCursor then swaps in adapters
 * over the matches. Tapping a row opens a detail fragment chosen by the type code that
 * MustDoAdapter returns as item id.
 */
package com.garvedor.crapps.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvedor.crapps.GSON.GsonRequest;
import com.garvedor.crapps.GSON.Objects.AllMustDo;
import com.garvedor.crapps.GSON.Objects.AppMenus;
import com.garvedor.crapps.GSON.Objects.Events;
import com.garvedor.crapps.GSON.Objects.Locations;
import com.garvedor.crapps.GSON.Objects.LocationsByCategorys;
import com.garvedor.crapps.GSON.Objects.OfflineCollection;
import com.garvedor.crapps.GSON.VolleyHelper;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.fragments.viewFragments.ViewEventFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewLocationFragment;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.webservice.ApiController;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MustDoFragment extends BaseFragment {
    /**
     * Favorites as locations; getFavorite points this at the list returned by
     * MainActivity.getFavorites(), and the filters read it.
     */
    private ArrayList<Locations.Location> locations;
    /**
     * Locations of the category given by menuID, set by RequestLocations; createMustDoList takes
     * must-do locations from it and getFavorite reads its size.
     */
    private LocationsByCategorys locs;
    /**
     * Mixed must-do rows (Locations.Location, LocationsByCategory, Events.Event,
     * AppMenus.AppMenu), filled by createMustDoList and read by the filters and MustDoAdapter.
     */
    private ArrayList<Object> mustDoItemList;
    /**
     * Reassigned for each key while createMustDoList walks the app-menu map, so afterwards it
     * holds the last menu group examined.
     */
    private AppMenus menus;
    /**
     * Same favorites as an Object list, because MustDoAdapter takes ArrayList<Object>.
     */
    private ArrayList<Object> favorites;
    private AllMustDo mustDos;
    private Events events;
    /**
     * Titles already put into mustDoItemList during one createMustDoList run; used to skip a
     * second item with the same title.
     */
    private ArrayList<String> doubleCheckList;
    private RadioButton list, map;
    private EditText search;
    private BaseFragment mCurrentFragment;
    /**
     * Ids of favorites matched by the current search; one favorite can appear several times if
     * name, address and type all match.
     */
    private ArrayList<Integer> matchedIds = new ArrayList<>();
    /**
     * Ids of must-do items matched by the current search, kept unique by addMustDoMatch.
     */
    private ArrayList<Integer> mustDoMatchedIds = new ArrayList<>();
    /**
     * platinum lists favorites, mustdo lists must-do items.
     */
    private ListView mustdo, platinum;
    private TextView favoritesHeader, mustDoHeader;
    private String TAG = "LocationsFragment";
    private String color, title;
    private int menuID;
    private MainActivity activity;
    /**
     * Placeholder text of the search box, static so every instance shares it; onTextChanged treats
     * text equal to it as an empty search.
     */
    private static String searchWord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt gives 0 when the key is absent, so a missing menu id simply matches no cached
        // category later.
        menuID = getArguments().getInt("AppMenuID");
        color = getArguments().getString("color");
        title = getArguments().getString("title");
        mustDoItemList = new ArrayList<Object>();
        // The cast requires the host activity to be a MainActivity; must-do and event data are
        // read once here and reused by createMustDoList.
        activity = (MainActivity) getActivity();
        mustDos = activity.getOfflineCollection().getMustDos();
        events = activity.getOfflineCollection().getEvents();
        favorites = new ArrayList<Object>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_locations, container, false);
        platinum = (ListView) v.findViewById(R.id.must_do_platinum);
        platinum.setDrawingCacheEnabled(false);

        mustdo = (ListView) v.findViewById(R.id.must_do_database);
        mustdo.setDrawingCacheEnabled(false);
        mustdo.setMinimumHeight(0);
        mustdo.setDividerHeight(0);

        mustDoHeader = (TextView) v.findViewById(R.id.mustDoHeader);
        favoritesHeader = (TextView) v.findViewById(R.id.favoritesHeader);
        String mdHeader = null;
        String fHeader = null;
        // Language codes "1" to "4" pick the localized headers; any other code leaves both null,
        // so the headers show no text.
        switch (MainActivity.getLanguage()) {
            case "1":
                mdHeader = getResources().getString(R.string.home_recommend_en);
                fHeader = getResources().getString(R.string.favorites_en);
                break;
            case "2":
                mdHeader = getResources().getString(R.string.home_recommend_nl);
                fHeader = getResources().getString(R.string.favorites_nl);
                break;
            case "3":
                mdHeader = getResources().getString(R.string.home_recommend_de);
                fHeader = getResources().getString(R.string.favorites_de);
                break;
            case "4":
                mdHeader = getResources().getString(R.string.home_recommend_es);
                fHeader = getResources().getString(R.string.favorites_es);
                break;
        }
        mustDoHeader.setText(mdHeader);
        mustDoHeader.setVisibility(View.VISIBLE);
        favoritesHeader.setText(fHeader);
        favoritesHeader.setVisibility(View.VISIBLE);

        search = (EditText) v.findViewById(R.id.searchView);
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Clearing the placeholder on focus also fires onTextChanged with empty text,
                    // which calls getFavorite and shows the unfiltered lists.
                    search.setText("");
                } else {
                    // On losing focus with an empty field, the placeholder for the current
                    // language is put back. searchWord is set before setText, so onTextChanged
                    // sees text equal to searchWord and restores the full lists instead of
                    // filtering for the word "Search".
                    if (search.getText().toString().equals("") || search.getText().toString() == null) {
                        switch (MainActivity.getLanguage()) {
                            case "1":
                                searchWord = "Search";
                                search.setText("Search");
                                break;
                            case "2":
                                searchWord = "Zoeken";
                                search.setText("Zoeken");
                                break;
                            case "3":
                                searchWord = "Suchen";
                                search.setText("Suchen");
                                break;
                            case "4":
                                searchWord = "Búsqueda";
                                search.setText("Búsqueda");
                                break;
                        }
                        // Re-reads the field, so with an unknown language code searchWord becomes
                        // the empty text left in the box.
                        searchWord = search.getText().toString();
                    }
                }
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled; returning false for other actions
                // leaves them to default handling. Run from here, an empty query matches every
                // item, since every string contains "".
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The filters only add to matchedIds and mustDoMatchedIds, so both are cleared
                    // first. filterCursor must run last because it builds the lists from what the
                    // three filters collected.
                    matchedIds.clear();
                    mustDoMatchedIds.clear();
                    filterNames(search.getText().toString());
                    filterAddress(search.getText().toString());
                    filterType(search.getText().toString());
                    filterCursor(search.getText().toString());
                    // Clearing focus triggers the focus listener, which leaves a non-empty query
                    // in place; then the soft keyboard is hidden.
                    search.clearFocus();
                    InputMethodManager mgr = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Empty text, the placeholder or whitespace only, for example "  ", counts as no
                // search and restores the full lists.
                if (search.length() == 0 || search.getText().toString().equals(searchWord) ||
                        search.getText().toString().trim().isEmpty()) {
                    getFavorite();
                } else if (search.length() >= 1) {
                    platinum.setVisibility(View.VISIBLE);
                    mustdo.setVisibility(View.VISIBLE);
                    matchedIds.clear();
                    mustDoMatchedIds.clear();
                    filterNames(s.toString());
                    filterAddress(s.toString());
                    filterType(s.toString());
                    filterCursor(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {

        ((MainApplication) getActivity().getApplication()).sendScreenName("MustDoFragment");
        // Rebuilds both lists from the current favorites and cached category each time the
        // fragment resumes.
        getFavorite();
        platinum.setVisibility(View.VISIBLE);
        mustdo.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getColor() {
        return color;
    }

    @Override
    public boolean needShowTitle() {
        return false;
    }

    public Boolean isStackEmpty() {
        return false;
    }

    public void goBack() {
    }

    public void createMustDoList() {
        // A fresh title list per call, shared by all three kinds. Locations are added first, so a
        // Location and an Event both titled "Harbour" keep only the Location.
        doubleCheckList = new ArrayList<String>();
        // Location rows follow the must-do list order, because the outer loop walks must-do
        // entries and the inner loop finds the matching location.
        if (mustDos.getMustDoList().size() > 0) {
            for (int i = 0; i < mustDos.getMustDoList().size(); i++) {
                for (int x = 0; x < locs.getLocation().size(); x++) {
                    if (mustDos.getMustDoList().get(i).getMustdo_item() == locs.getLocation().get(x).getId() &&
                            mustDos.getMustDoList().get(i).getItem().equalsIgnoreCase("Location") &&
                            !doubleCheckList.contains(locs.getLocation().get(x).getTitle())) {
                        doubleCheckList.add(locs.getLocation().get(x).getTitle());
                        mustDoItemList.add(locs.getLocation().get(x));
                    }
                }
            }
        }
        // Event rows follow the event list order instead, since here the outer loop walks events.
        if (events.getEvent().size() > 0) {
            for (int i = 0; i < events.getEvent().size(); i++) {
                for (int x = 0; x < mustDos.getMustDoList().size(); x++) {
                    if (mustDos.getMustDoList().get(x).getMustdo_item() == events.getEvent().get(i).getId() &&
                            mustDos.getMustDoList().get(x).getItem().equalsIgnoreCase("Event") &&
                            !doubleCheckList.contains(events.getEvent().get(i).getTitle())) {
                        doubleCheckList.add(events.getEvent().get(i).getTitle());
                        mustDoItemList.add(events.getEvent().get(i));
                    }
                }
            }
        }
        // A NullPointerException in the menu pass stops only that pass; locations and events
        // already added stay in mustDoItemList.
        try {
            MainActivity activity = (MainActivity) getActivity();
            Map<Integer, AppMenus> map = activity.getOfflineCollection().getAppMenus();
            if (map != null) {
                for (Integer key : map.keySet()) {
                    menus = map.get(key);
                    if (menus != null) {
                        for (int i = 0; i < mustDos.getMustDoList().size(); i++) {
                            for (int x = 0; x < menus.getList().size(); x++) {
                                // A menu entry counts only when the must-do entry's kind is
                                // "Menu", ignoring case, and its id matches.
                                if (mustDos.getMustDoList().get(i).getMustdo_item() == menus.getList().get(x).getId() &&
                                        mustDos.getMustDoList().get(i).getItem().equalsIgnoreCase("Menu") && !doubleCheckList.contains(menus.getList().get(x).getTitle())) {
                                    doubleCheckList.add(menus.getList().get(x).getTitle());
                                    mustDoItemList.add(menus.getList().get(x));
                                }
                            }
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the cached category for menuID and, when found, rebuilds mustDoItemList and shows
     * it. A key that is absent leaves locs unchanged and sends no request; only a
     * NullPointerException during the lookup starts the network fetch.
     */
    public void RequestLocations() {

        try {
            MainActivity activity = (MainActivity) getActivity();
            Map<Integer, LocationsByCategorys> map = activity.getOfflineCollection().getLocationsByCategory();
            if (map != null) {
                // loop through all locations currently cached and search for the
                // correct categoty
                for (Integer key : map.keySet()) {
                    // Integer key unboxes, so this is a numeric comparison with menuID.
                    if (key == menuID) {
                        locs = map.get(key);
                        if (locs != null) {
                            // createMustDoList only appends, so the list is cleared first to avoid
                            // repeating rows on every call.
                            mustDoItemList.clear();
                            createMustDoList();
                            mustdo.setAdapter(new MustDoAdapter(MainActivity.getContext(), mustDoItemList));
                        }
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
            // Request for all locations in the current language and object id; the response is
            // parsed into LocationsByCategorys.
            String api_call = ApiController.BASE_API + "?action=getAllLocation&lang=" + MainActivity.getLanguage() + "&object_id=" + Values.getInstance().getObjectId();
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(
                    new GsonRequest<>(api_call, LocationsByCategorys.class, null,

                            new Response.Listener<LocationsByCategorys>() {
                                @Override
                                public void onResponse(LocationsByCategorys list) {

                                    // Stores the response under menuID in the offline collection
                                    // and writes the collection back, so the next lookup finds it
                                    // in the cache.
                                    locs = list;
                                    MainActivity activity = (MainActivity) getActivity();
                                    OfflineCollection collection = activity.getOfflineCollection();
                                    Map<Integer, LocationsByCategorys> map = collection.getLocationsByCategory();
                                    map.put(menuID, list);
                                    collection.setLocationsByCategory(map);
                                    activity.setOfflineCollection(collection);

                                    // Shows every location of the category;
                                    // LocationAdapterCategory collapses the rows not marked as
                                    // must do.
                                    mustdo.setAdapter(new LocationAdapterCategory(MainActivity.getContext(), locs));
                                }
                            }));
        }
    }

    /**
     * Restores the unfiltered lists. RequestLocations runs before locs is read below, because it
     * is what sets locs from the cache.
     */
    public void getFavorite() {
        favorites.clear();
        for (Locations.Location favLoc : MainActivity.getFavorites()) {
            favorites.add(favLoc);
        }
        // Same list object as the one MainActivity returns, so the filters see the favorites as
        // they are now.
        locations = MainActivity.getFavorites();

        RequestLocations();

        if (locations.size() > 0) {
            loadFavCursor(favorites);

        } else {
            // With no adapter yet, getAdapter returns null and the call throws; the catch then
            // installs a LocationAdapter over the empty favorites.
            try {
                ((BaseAdapter) platinum.getAdapter()).notifyDataSetInvalidated();
            } catch (NullPointerException e) {
                platinum.setAdapter(new LocationAdapter(MainActivity.getContext(), locations));
            }
        }

        // A category with locations shows mustDoItemList; an empty one invalidates the current
        // adapter, or asks RequestLocations again if none is set.
        if (locs.getLocation().size() > 0) {
            loadCursorAll(locs);
        } else {

            try {
                ((BaseAdapter) mustdo.getAdapter()).notifyDataSetInvalidated();
            } catch (NullPointerException e) {
                RequestLocations();
            }

        }
    }

    public ArrayList<Locations.Location> getLocations() {
        return locations;
    }

    /**
     * The adapter returns a type code as item id, which onClickMethod uses to choose the detail
     * fragment for the tapped row.
     */
    public void loadFavCursor(ArrayList<Object> list) {
        platinum.setAdapter(new MustDoAdapter(MainActivity.getContext(), list));
        platinum.setVisibility(View.VISIBLE);
        platinum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onClickMethod(position, id, platinum.getAdapter());

            }
        });
    }

    /**
     * A favorite matches when its title contains the input, ignoring case, and its id goes to
     * matchedIds. Must-do items are checked the same way through addMustDoMatch.
     */
    public void filterNames(String input) {
        // input is lowercased inside this loop; with no favorites it keeps its case, which is
        // harmless because addMustDoMatch lowercases both sides itself.
        for (int i = 0; i < locations.size(); i++) {

            Locations.Location loc = locations.get(i);
            String title = loc.getTitle();
            title = title.toLowerCase();
            input = input.toLowerCase();

            // if the loc title contains the search string
            if (title.contains(input)) {
                // add the id of the loc to the arraylist
                matchedIds.add(loc.getId());
            }

        }
        // getClass() == matches exact classes only, so each kind is checked by its own branch and
        // a subclass would match none.
        for (int i = 0; i < mustDoItemList.size(); i++) {
            int id;
            String title;
            if (mustDoItemList.get(i).getClass() == Locations.Location.class) {
                Locations.Location item = (Locations.Location) mustDoItemList.get(i);
                title = item.getTitle();
                id = item.getId();
                addMustDoMatch(title, input, id);

            } else if (mustDoItemList.get(i).getClass() == LocationsByCategorys.LocationsByCategory.class) {
                LocationsByCategorys.LocationsByCategory item = (LocationsByCategorys.LocationsByCategory) mustDoItemList.get(i);
                title = item.getTitle();
                id = item.getId();
                addMustDoMatch(title, input, id);
            } else if (mustDoItemList.get(i).getClass() == Events.Event.class) {
                Events.Event item = (Events.Event) mustDoItemList.get(i);
                title = item.getTitle();
                id = item.getId();
                addMustDoMatch(title, input, id);
            } else if (mustDoItemList.get(i).getClass() == AppMenus.AppMenu.class) {
                AppMenus.AppMenu item = (AppMenus.AppMenu) mustDoItemList.get(i);
                title = item.getTitle();
                id = item.getId();
                addMustDoMatch(title, input, id);
            }

        }
    }

    /**
     * Same matching on addresses. A favorite whose address is null is skipped through the catch.
     * Among must-do items only locations and events are checked, since menus are not compared by
     * address.
     */
    public void filterAddress(String input) {
        for (int x = 0; x < locations.size(); x++) {

            Locations.Location loc = locations.get(x);
            String address = loc.getAddress();

            try {
                // if the loc address contains the search string
                if (address.toLowerCase().contains(input.toLowerCase())) {
                    // add the id of the loc to the arraylist
                    matchedIds.add(loc.getId());
                }
            } catch (NullPointerException e) {

            }

        }
        int id;
        String address;
        for (int i = 0; i < mustDoItemList.size(); i++) {

            if (mustDoItemList.get(i).getClass() == Locations.Location.class) {
                Locations.Location item = (Locations.Location) mustDoItemList.get(i);
                address = item.getAddress();
                id = item.getId();
                addMustDoMatch(address, input, id);

            } else if (mustDoItemList.get(i).getClass() == LocationsByCategorys.LocationsByCategory.class) {
                LocationsByCategorys.LocationsByCategory item = (LocationsByCategorys.LocationsByCategory) mustDoItemList.get(i);
                address = item.getAddress();
                id = item.getId();
                addMustDoMatch(address, input, id);
            } else if (mustDoItemList.get(i).getClass() == Events.Event.class) {
                Events.Event item = (Events.Event) mustDoItemList.get(i);
                address = item.getAddress();
                id = item.getId();
                addMustDoMatch(address, input, id);
            }
        }
    }

    /**
     * Same matching on the type field, for favorites and for must-do locations of both location
     * classes; events and menus are not checked by type. A null type on a favorite is skipped
     * through the catch.
     */
    public void filterType(String input) {
        for (int i = 0; i < locations.size(); i++) {

            Locations.Location loc = locations.get(i);
            String type = loc.getType();

            try {

                type = type.toLowerCase();
                input = input.toLowerCase();

                // if the loc type contains the search string
                if (type.contains(input)) {
                    // add the id of the loc to the arraylist
                    matchedIds.add(loc.getId());
                }
            } catch (NullPointerException e) {
            }

        }
        for (int i = 0; i < mustDoItemList.size(); i++) {
            String type;
            int id;
            if (mustDoItemList.get(i).getClass() == Locations.Location.class) {
                Locations.Location item = (Locations.Location) mustDoItemList.get(i);
                type = item.getType();
                id = item.getId();
                addMustDoMatch(type, input, id);

            } else if (mustDoItemList.get(i).getClass() == LocationsByCategorys.LocationsByCategory.class) {
                LocationsByCategorys.LocationsByCategory item = (LocationsByCategorys.LocationsByCategory) mustDoItemList.get(i);
                type = item.getType();
                id = item.getId();
                addMustDoMatch(type, input, id);
            }
        }

    }

    /**
     * Adds id to mustDoMatchedIds when itemToCheck contains input, ignoring case; for example "Old
     * Town Bar" matches "town". Id 0 is never added, and an id already listed is not added again.
     * The list therefore keeps first-match order: name matches, then address, then type. Ids carry
     * no type, so items of different kinds with equal ids share one entry. A null itemToCheck
     * matches nothing.
     */
    public void addMustDoMatch(String itemToCheck, String input, int id) {
        if (itemToCheck != null && itemToCheck.toLowerCase().contains(input.toLowerCase()) && id != 0) {
            int alreadyIn = 0;
            for (int q = 0; q < mustDoMatchedIds.size(); q++) {
                // The list holds Integer and id is an int, so the Integer is unboxed and compared
                // by value.
                if (mustDoMatchedIds.get(q) == id) {
                    alreadyIn++;
                    break;
                }
            }

            if (alreadyIn == 0) {
                mustDoMatchedIds.add(id);

            }
        }

    }

    /**
     * Builds the two visible lists from the collected ids. Favorites keep the order of the
     * favorites list. matchedIds may repeat an id, and the break adds each favorite once.
     */
    public void filterCursor(String input) {

        // Fresh lists each call, so the visible results always reflect only the ids collected
        // since the last clear.
        ArrayList<Object> newLocs = new ArrayList<>();
        ArrayList<Object> newMustDoItems = new ArrayList<>();
        try {
            for (int i = 0; i < locations.size(); i++) {
                for (int j = 0; j < matchedIds.size(); j++) {

                    if (matchedIds.get(j) == locations.get(i).getId()) {
                        newLocs.add(locations.get(i));
                        break;
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {

        }

        // INVISIBLE hides the empty list but keeps its space in the layout, unlike GONE.
        if (newLocs.size() > 0) {
            platinum.setVisibility(View.VISIBLE);
            platinum.setAdapter(new MustDoAdapter(MainActivity.getContext(), newLocs));
        } else {
            platinum.setVisibility(View.INVISIBLE);
        }

        // If an index goes out of range, the items gathered so far are still shown below.
        try {
            ArrayList<Integer> alreadyInList = new ArrayList<>();
            // Must-do results follow mustDoMatchedIds order. For example, ids [7, 3] give item 7
            // before item 3 whatever their order in mustDoItemList. alreadyInList lets each id in
            // only once.
            for (int j = 0; j < mustDoMatchedIds.size(); j++) {
                boolean noAdd;
                for (int i = 0; i < mustDoItemList.size(); i++) {
                    if (mustDoItemList.get(i).getClass() == Locations.Location.class) {
                        noAdd = false;
                        Locations.Location item = (Locations.Location) mustDoItemList.get(i);
                        if (mustDoMatchedIds.get(j) == item.getId()) {
                            for (int q = 0; q < alreadyInList.size(); q++) {
                                if (alreadyInList.get(q) == item.getId()) {
                                    noAdd = true;
                                }
                            }
                            // This check also turns away an item of another kind with an id
                            // already used, so only the first such item in mustDoItemList appears.
                            if (noAdd != true) {
                                newMustDoItems.add(item);
                                alreadyInList.add(item.getId());
                            }
                        }
                    } else if (mustDoItemList.get(i).getClass() == LocationsByCategorys.LocationsByCategory.class) {
                        noAdd = false;
                        LocationsByCategorys.LocationsByCategory item = (LocationsByCategorys.LocationsByCategory) mustDoItemList.get(i);
                        if (mustDoMatchedIds.get(j) == item.getId()) {
                            for (int q = 0; q < alreadyInList.size(); q++) {
                                if (alreadyInList.get(q) == item.getId()) {
                                    noAdd = true;
                                }
                            }
                            if (noAdd != true) {
                                newMustDoItems.add(item);
                                alreadyInList.add(item.getId());
                            }
                        }
                    } else if (mustDoItemList.get(i).getClass() == Events.Event.class) {
                        Events.Event item = (Events.Event) mustDoItemList.get(i);
                        noAdd = false;
                        if (mustDoMatchedIds.get(j) == item.getId()) {
                            for (int q = 0; q < alreadyInList.size(); q++) {
                                if (alreadyInList.get(q) == item.getId()) {
                                    noAdd = true;
                                }
                            }
                            if (noAdd != true) {
                                newMustDoItems.add(item);
                                alreadyInList.add(item.getId());
                            }
                        }
                    } else if (mustDoItemList.get(i).getClass() == AppMenus.AppMenu.class) {
                        AppMenus.AppMenu item = (AppMenus.AppMenu) mustDoItemList.get(i);
                        noAdd = false;
                        if (mustDoMatchedIds.get(j) == item.getId()) {
                            for (int q = 0; q < alreadyInList.size(); q++) {
                                if (alreadyInList.get(q) == item.getId()) {
                                    noAdd = true;
                                }
                            }
                            if (noAdd != true) {
                                newMustDoItems.add(item);
                                alreadyInList.add(item.getId());
                            }
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {

        }
        // No must-do match hides the list the same way as the favorites above.
        if (newMustDoItems.size() > 0) {
            mustdo.setVisibility(View.VISIBLE);
            mustdo.setAdapter(new MustDoAdapter(MainActivity.getContext(), newMustDoItems));
        } else {
            mustdo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows mustDoItemList as built by createMustDoList and routes taps to onClickMethod with the
     * adapter's type code.
     */
    public void loadCursorAll(LocationsByCategorys list) {
        mustdo.setAdapter(new MustDoAdapter(MainActivity.getContext(), mustDoItemList));
        mustdo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onClickMethod(position, id, mustdo.getAdapter());
            }
        });
    }


    /**
     * id must be the type code from MustDoAdapter.getItemId: 1 LocationsByCategory, 2 Location, 3
     * AppMenu, 4 Event; any other value opens nothing. Each branch hides this fragment, adds the
     * new one to the container and puts it on the back stack, so Back pops it and shows this
     * fragment again.
     */
    public void onClickMethod(int position, long id, ListAdapter adapter) {

        if (id == 1) {
            LocationsByCategorys.LocationsByCategory loc = (LocationsByCategorys.LocationsByCategory) adapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putInt("locID", loc.getId());
            bundle.putString("color", color);
            bundle.putString("title", loc.getTitle());

            BaseFragment newFragment = new ViewLocationFragment();
            newFragment.setArguments(bundle);

            MainActivity.setCurrentFragment(newFragment);
            FragmentTransaction trans = MainActivity.getManager().beginTransaction();
            trans.hide(this);
            // Tag and back-stack name join the kind and id, for example "location" + 42 gives
            // "location42".
            trans.add(R.id.fragmentContainer, newFragment, "location" + loc.getId());
            trans.addToBackStack("location" + loc.getId());
            trans.commit();

        } else if (id == 2) {
            Locations.Location loc = (Locations.Location) adapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putInt("locID", loc.getId());
            bundle.putString("color", color);
            bundle.putString("title", loc.getTitle());

            BaseFragment newFragment = new ViewLocationFragment();
            newFragment.setArguments(bundle);

            MainActivity.setCurrentFragment(newFragment);
            FragmentTransaction trans = MainActivity.getManager().beginTransaction();
            trans.hide(this);
            trans.add(R.id.fragmentContainer, newFragment, "location" + loc.getId());
            trans.addToBackStack("location" + loc.getId());
            trans.commit();
        } else if (id == 3) {
            AppMenus.AppMenu appMenu = (AppMenus.AppMenu) adapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putInt("AppMenuID", appMenu.getId());
            bundle.putString("color", color);
            bundle.putString("title", appMenu.getTitle());
            BaseFragment newFragment = null;
            String action = appMenu.getAction();
            // Menus with action "Location" or "bars" open a LocationsFragment for the menu's
            // category, so AppMenuID is replaced by the category id; "button" opens a
            // ButtonFragment and keeps the menu id.
            if (action.equalsIgnoreCase("Location") || action.equalsIgnoreCase("bars")) {
                newFragment = new LocationsFragment();
                bundle.putInt("AppMenuID", appMenu.getCategory_id());

            } else if (action.equalsIgnoreCase("button")) {
                newFragment = new ButtonFragment();
            }
            newFragment.setArguments(bundle);

            MainActivity.setCurrentFragment(newFragment);
            FragmentTransaction trans = MainActivity.getManager().beginTransaction();
            trans.hide(this);
            trans.add(R.id.fragmentContainer, newFragment, "button" + appMenu.getId());
            trans.addToBackStack("button" + appMenu.getId());
            trans.commit();
        } else if (id == 4) {
            Events.Event event = (Events.Event) adapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putInt("eventID", event.getId());
            bundle.putString("color", color);
            bundle.putString("title", event.getTitle());
            BaseFragment newFragment = new ViewEventFragment();
            newFragment.setArguments(bundle);

            MainActivity.setCurrentFragment(newFragment);
            FragmentTransaction trans = MainActivity.getManager().beginTransaction();
            trans.hide(this);
            trans.add(R.id.fragmentContainer, newFragment, "event" + event.getId());
            trans.addToBackStack("event" + event.getId());
            trans.commit();
        }


    }

    /**
     * Writes the distance in km from the last known position into distance. Both coordinates must
     * be non-zero: lat 0 with lng 5 hides the view. If the distance call throws a
     * NullPointerException, kms stays empty and the text is only "km".
     */
    private void setDistance(TextView distance, double lat, double lng) {

        if (lat != 0 && lng != 0) {
            String kms = "";
            try {
                Location pointLocation = new Location("Bar");
                pointLocation.setLatitude(lat);
                pointLocation.setLongitude(lng);
                Float calculatedDistance = MainActivity.getLastLocation().distanceTo(pointLocation);
                // distanceTo gives meters, so 1234.5 m becomes 1.2345 km and round then gives
                // "1.23", shown as "1.23km".
                Double km = calculatedDistance / 1000.0;
                kms = round(km, 2);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            distance.setText(kms + "km");
        } else {
            distance.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Formats with the default locale and exactly places fraction digits: with places 2, 1.5 gives
     * "1.50" and 1234.567 gives "1,234.57" in an English locale, since grouping is on for the
     * number instance.
     */
    public String round(double value, int places) {
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(places);
        formatter.setMaximumFractionDigits(places);
        return formatter.format(value);
    }

    /**
     * Adapter over all locations of one category, set by the network fallback in RequestLocations.
     * Rows not marked as must do are collapsed to nothing, and the item id is just the position.
     */
    private class LocationAdapterCategory extends BaseAdapter {
        private List<LocationsByCategorys.LocationsByCategory> lst;
        private Context context;
        private View v;
        private Boolean recommend = false;
        private Boolean all = false;
        private int allPosition = -1;

        LocationAdapterCategory(Context ctx, LocationsByCategorys list) {
            context = ctx;
            lst = list.getLocation();
        }

        @Override
        public int getCount() {
            // A category whose location list is null shows no rows instead of failing.
            return lst != null ? lst.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return lst.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List<LocationsByCategorys.LocationsByCategory> getList() {
            return lst;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LocationsByCategorys.LocationsByCategory loc = lst.get(position);
            // A new row is inflated on every call and kept in v.
            v = LayoutInflater.from(context).inflate(R.layout.location_section_item, parent, false);
            TextView text = ((TextView) v.findViewById(R.id.textListItem));
            // The "Must Do" label appears only on the first row, as a section header.
            text.setText("Must Do");
            TextView title = ((TextView) v.findViewById(R.id.location_title));
            TextView adress = ((TextView) v.findViewById(R.id.location_distance));
            ImageView img = ((ImageView) v.findViewById(R.id.location_image));
            String url = ApiController.BASE_FILE_URL + loc.getThumb_url2x();
            title.setText(loc.getTitle());
            adress.setText(loc.getAddress());
            RatingBar ratingBar = ((RatingBar) v.findViewById(R.id.ratingBarList));
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            // Layer 0 of the rating drawable is the background, tinted black; layers 1 and 2,
            // secondary progress and progress, get the #FFCC66 tint. Disabling the bar makes it
            // display only.
            stars.getDrawable(2).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            ratingBar.setRating(loc.getRating());
            ratingBar.setEnabled(false);
            ((ImageView) v.findViewById(R.id.location_km)).setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(url, img);
            if (position != 0) {
                text.setVisibility(View.GONE);
            }
            // A must-do row makes the whole mustdo list visible.
            if (loc.getMustDo() == 1) {
                mustdo.setVisibility(View.VISIBLE);
            }
            if (loc.getMustDo() == 0) {
                // collapse rows that are not marked as must do
                LinearLayout.LayoutParams zeroParams = new LinearLayout.LayoutParams(0, 0);
                zeroParams.setMargins(0, 0, 0, 0);
                title.setVisibility(View.GONE);
                adress.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                // Zero size, zero padding and GONE together leave no visible gap where a
                // non-must-do row sits.
                v.setLayoutParams(zeroParams);
                v.setPadding(0, 0, 0, 0);
                v.setMinimumHeight(0);
                v.setMinimumWidth(0);
                v.setVisibility(View.GONE);
            }

            return v;
        }

        public String round(double value, int places) {
            NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setMinimumFractionDigits(places);
            formatter.setMaximumFractionDigits(places);
            return formatter.format(value);
        }

    }

    /**
     * Adapter over favorite locations, used when there are none so platinum still has an adapter
     * to invalidate; row 0 carries the "Favorites" label.
     */
    private class LocationAdapter extends BaseAdapter {
        private List<Locations.Location> lst;
        private Context context;
        private View v;
        private Boolean recommend = false;
        private Boolean all = false;
        private int allPosition = -1;

        LocationAdapter(Context ctx, ArrayList<Locations.Location> list) {
            context = ctx;
            lst = list;
        }

        @Override
        public int getCount() {
            return lst.size();
        }

        @Override
        public Object getItem(int position) {
            return lst.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List<Locations.Location> getList() {
            return lst;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Locations.Location loc = lst.get(position);
            v = LayoutInflater.from(context).inflate(R.layout.location_section_item, parent, false);
            TextView text = ((TextView) v.findViewById(R.id.textListItem));
            text.setText("Favorites");
            TextView title = ((TextView) v.findViewById(R.id.location_title));
            TextView adress = ((TextView) v.findViewById(R.id.location_distance));
            ImageView img = ((ImageView) v.findViewById(R.id.location_image));
            String url = ApiController.BASE_FILE_URL + loc.getThumb_url2x();
            title.setText(loc.getTitle());
            adress.setText(loc.getAddress());
            RatingBar ratingBar = ((RatingBar) v.findViewById(R.id.ratingBarList));
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            ratingBar.setRating(loc.getRating());
            ratingBar.setEnabled(false);
            ((ImageView) v.findViewById(R.id.location_km)).setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(url, img);
            if (position != 0) {
                text.setVisibility(View.GONE);
            }
            return v;
        }

        public String round(double value, int places) {
            NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setMinimumFractionDigits(places);
            formatter.setMaximumFractionDigits(places);
            return formatter.format(value);
        }

    }

    /**
     * Adapter over the mixed must-do and favorite rows. It draws each row by the item's class, and
     * its item id carries the type code for onClickMethod.
     */
    private class MustDoAdapter extends BaseAdapter {
        private List<Object> objectList;
        private Context context;
        private View v;

        MustDoAdapter(Context ctx, ArrayList<Object> list) {
            context = ctx;
            objectList = list;
        }

        public List<Object> getList() {
            return objectList;
        }

        @Override
        public int getCount() {
            return objectList.size();
        }

        @Override
        public Object getItem(int position) {
            return objectList.get(position);
        }

        // the id encodes the item type used by onClickMethod
        @Override
        public long getItemId(int position) {
            // 1 for LocationsByCategory, 2 for Location, 3 for AppMenu, 4 for Event, and 0 for any
            // other class.
            long itemType = 0;
            if (objectList.get(position).getClass() == Locations.Location.class || objectList.get(position).getClass() == LocationsByCategorys.LocationsByCategory.class) {
                if (objectList.get(position).getClass() == LocationsByCategorys.LocationsByCategory.class) {
                    itemType = 1;
                } else {
                    itemType = 2;
                }
            } else if (objectList.get(position).getClass() == AppMenus.AppMenu.class) {
                itemType = 3;
            } else if (objectList.get(position).getClass() == Events.Event.class) {
                itemType = 4;
            }

            return itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            v = LayoutInflater.from(context).inflate(R.layout.location_section_item, parent, false);
            TextView text = ((TextView) v.findViewById(R.id.textListItem));
            text.setText("Must Do");
            TextView title = ((TextView) v.findViewById(R.id.location_title));
            TextView adress = ((TextView) v.findViewById(R.id.location_distance));
            TextView name = ((TextView) v.findViewById(R.id.location_categories));
            ImageView img = ((ImageView) v.findViewById(R.id.location_image));
            String currentObject = null;
            String subLocation = null;
            RatingBar ratingBar = ((RatingBar) v.findViewById(R.id.ratingBarList));
            ImageView km = ((ImageView) v.findViewById(R.id.location_km));
            // The section label is hidden on every row of this adapter.
            text.setVisibility(View.GONE);

            if (objectList.get(position).getClass() == Locations.Location.class || objectList.get(position).getClass() == LocationsByCategorys.LocationsByCategory.class) {
                currentObject = "Location";
                if (objectList.get(position).getClass() == Locations.Location.class) {
                    subLocation = "Loc";
                } else {
                    subLocation = "LocByCat";
                }
            } else if (objectList.get(position).getClass() == AppMenus.AppMenu.class) {
                currentObject = "Menu";
            } else if (objectList.get(position).getClass() == Events.Event.class) {
                currentObject = "Event";
            }
            String url = null;
            if (currentObject.equalsIgnoreCase("Location")) {
                if (subLocation.equalsIgnoreCase("Loc")) {
                    Locations.Location loc = (Locations.Location) objectList.get(position);
                    url = ApiController.BASE_FILE_URL + loc.getThumb_url2x();
                    title.setText(loc.getTitle());
                    // Addresses longer than 15 characters are cut for the second line: "12 Harbour
                    // Street West" becomes "12 Harbour Stre...".
                    if (loc.getAddress().length() > 15) {
                        name.setText(loc.getAddress().substring(0, 15) + "...");
                    } else {
                        name.setText(loc.getAddress());
                    }

                    LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                    stars.getDrawable(2).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
                    stars.getDrawable(1).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
                    stars.getDrawable(0).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                    ratingBar.setRating(loc.getRating());
                    ratingBar.setEnabled(false);
                    // The distance view shows km from the user instead of the address, or is
                    // hidden when a coordinate is 0.
                    setDistance(adress, loc.getLat(), loc.getLng());
                } else {
                    LocationsByCategorys.LocationsByCategory loc = (LocationsByCategorys.LocationsByCategory) objectList.get(position);
                    url = ApiController.BASE_FILE_URL + loc.getThumb_url2x();
                    title.setText(loc.getTitle());
                    if (loc.getAddress().length() > 15) {
                        name.setText(loc.getAddress().substring(0, 15) + "...");
                    } else {
                        name.setText(loc.getAddress());
                    }
                    // The address set here stays only if setDistance hides the view; with non-zero
                    // coordinates it is replaced by the distance.
                    adress.setText(loc.getAddress());
                    LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                    stars.getDrawable(2).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
                    stars.getDrawable(1).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
                    stars.getDrawable(0).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                    ratingBar.setRating(loc.getRating());
                    ratingBar.setEnabled(false);
                    setDistance(adress, loc.getLat(), loc.getLng());
                }
            } else if (currentObject.equalsIgnoreCase("Menu")) {
                // Menu rows show only title and image, taken from the category image field rather
                // than a thumbnail.
                ratingBar.setVisibility(View.GONE);
                km.setVisibility(View.GONE);
                AppMenus.AppMenu menu = (AppMenus.AppMenu) objectList.get(position);
                url = ApiController.BASE_FILE_URL + menu.getCat_image2x();
                title.setText(menu.getTitle());
                adress.setVisibility(View.GONE);
                name.setVisibility(View.GONE);
                km.setVisibility(View.GONE);
            } else if (currentObject.equalsIgnoreCase("Event")) {
                // Event rows show title, address and thumbnail, with no rating or distance.
                ratingBar.setVisibility(View.GONE);
                km.setVisibility(View.GONE);
                Events.Event event = (Events.Event) objectList.get(position);
                url = ApiController.BASE_FILE_URL + event.getThumb_url2x();
                title.setText(event.getTitle());
                adress.setText(event.getAddress());
                name.setVisibility(View.GONE);
                km.setVisibility(View.GONE);
            }
            // The image loader fills the ImageView with the chosen URL for every kind of row.
            ImageLoader.getInstance().displayImage(url, img);

            return v;
        }

        public String round(double value, int places) {
            NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setMinimumFractionDigits(places);
            formatter.setMaximumFractionDigits(places);
            return formatter.format(value);
        }
    }
}
