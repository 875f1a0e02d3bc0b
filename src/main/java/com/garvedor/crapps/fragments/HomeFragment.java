/*
 * Builds the home screen. It shows a swipeable, auto-advancing slider of focus areas, a two-column
 * grid of menu tiles and a version label. It also has a search box that swaps the menu for a
 * filtered list of locations. Menus, locations, ads and focus areas are each looked up first in
 * the activity's offline collection and fetched over Volley only when missing, and each fetched
 * response is stored back into that collection. Loading is chained: locations must be known before
 * ads are loaded, and only after that are the location list adapter and the search listeners
 * installed, so the filters have a location list to read. Taps on the slider, on list rows and on
 * ad banners add location, event or news fragments over this one, while website ads open in a
 * popup web view.
 */
package com.garvedor.crapps.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvedor.crapps.GSON.GsonRequest;
import com.garvedor.crapps.GSON.Objects.AllAds;
import com.garvedor.crapps.GSON.Objects.AppMenus;
import com.garvedor.crapps.GSON.Objects.ChildCategorys;
import com.garvedor.crapps.GSON.Objects.FocusAreas;
import com.garvedor.crapps.GSON.Objects.Locations;
import com.garvedor.crapps.GSON.Objects.LocationsByCategorys;
import com.garvedor.crapps.GSON.Objects.OfflineCollection;
import com.garvedor.crapps.GSON.VolleyHelper;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.adapters.ImagePagerAdapter;
import com.garvedor.crapps.adapters.WebViewClientAdapter;
import com.garvedor.crapps.customViews.DrawerSafeViewPager;
import com.garvedor.crapps.fragments.viewFragments.ViewEventFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewLocationFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewNewsFragment;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.webservice.ApiController;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Acts as the page-change listener of its own slider, so the caption and the auto-advance timer
 * follow the visible page. The pager adapter, current item and auto-start calls used below come
 * from the superclass.
 */
public class HomeFragment extends BaseImageSliderFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    int width;
    /**
     * Linked location id of the last slider tap that opened a location; it is set only in the
     * slider touch handler.
     */
    int locID;
    /**
     * The two columns of the menu grid: updateUI adds even-indexed menu entries to left and
     * odd-indexed ones to right.
     */
    private TableLayout left;
    private TableLayout right;
    private TableRow row;
    private ScrollView homeMenu;
    /**
     * Location list shown in place of the menu and slider while a search is active; the filters
     * replace its adapter on each query.
     */
    private ListView platinum;
    private EditText search;
    private AppMenus appMenus;
    private ChildCategorys childCategorys;
    private FocusAreas focusAreas;
    private AllAds allAds;
    /**
     * Ids collected by the three filter methods for one query. It may hold the same id more than
     * once, and filterCursor collapses the repeats.
     */
    private ArrayList<Integer> matchedIds = new ArrayList<Integer>();
    private String TAG = "HomeFragment";
    private String color;
    private TextView imageSliderTitle;
    /**
     * Full location list for the current menu, taken from the offline cache or the network. The
     * filters and the list click handler read it and assume it is already set.
     */
    private LocationsByCategorys locs;
    private TextView imageSliderDescription;
    private DrawerSafeViewPager viewPager;
    private TextView versionText;
    private LinearLayout imageSliderLayout;
    private LinearLayout reviewPart;
    private ApiController api = new ApiController(getActivity());
    /**
     * Root view of the inflated layout, also used as the anchor view for the in-app browser popup.
     */
    private View v;
    /**
     * Key under which locations are cached in the offline collection; this class leaves it at 0.
     */
    private int menuID = 0;

    /**
     * @param min minimum number
     * @param max maximum number
     * @return a random number between the min and max
     */
    public static int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int bound = max - min + 1;
        // Stays 0 when bound is not positive, that is when max is below min or the range overflows
        // int. nextInt then throws, the catch swallows it, and the method returns min. For
        // example, randInt(0, 2) gives bound 3, so the result is 0, 1 or 2.
        int randomNum = 0;
        try {
            randomNum = rand.nextInt(bound);
        } catch (IllegalArgumentException e) {
        }

        return min + randomNum;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Requires arguments carrying a color string; that color is passed on to every fragment
        // opened from here and used for the browser popup header.
        color = getArguments().getString("color");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_main, container, false);
        homeMenu = (ScrollView) v.findViewById(R.id.menu_home);
        platinum = (ListView) v.findViewById(R.id.list_home);
        platinum.setDrawingCacheEnabled(true);
        PackageInfo pInfo = null;
        try {
            // Reads this app's own package info so the label can show its version name and version
            // code.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pInfo.versionName;
        String versionCode = String.valueOf(pInfo.versionCode);
        versionText = (TextView) v.findViewById(R.id.version_text);

        // Language codes 1 to 4 pick the localized labels, giving text shaped like label: name
        // (build label code). Any other code leaves the layout's text in place, and the label is
        // still made visible below.
        switch (MainActivity.getLanguage()) {
            case "1":
                versionText.setText(getString(R.string.home_version_en) + ": " + versionName + " (" + getString(R.string.home_build_en) + " " + versionCode + ")");
                break;
            case "2":
                versionText.setText(getString(R.string.home_version_nl) + ": " + versionName + " (" + getString(R.string.home_build_nl) + " " + versionCode + ")");
                break;
            case "3":
                versionText.setText(getString(R.string.home_version_de) + ": " + versionName + " (" + getString(R.string.home_build_de) + " " + versionCode + ")");
                break;
            case "4":
                versionText.setText(getString(R.string.home_version_es) + ": " + versionName + " (" + getString(R.string.home_build_es) + " " + versionCode + ")");
                break;
        }
        versionText.setVisibility(View.VISIBLE);

        imageSliderLayout = (LinearLayout) v.findViewById(R.id.image_slider_menu);
        reviewPart = (LinearLayout) v.findViewById(R.id.image_slider_review_layout);

        search = (EditText) v.findViewById(R.id.main_search);
        ImageView IMGsearch = (ImageView) v.findViewById(R.id.main_search_icon);
        // The icon only moves focus to the field. Once setListeners has run, the focus listener
        // then clears the placeholder text.
        IMGsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.requestFocus();
            }
        });

        viewPager = (DrawerSafeViewPager) v.findViewById(R.id.viewPager_object_slider);
        imageSliderTitle = (TextView) v.findViewById(R.id.image_slider_title);
        imageSliderDescription = (TextView) v.findViewById(R.id.image_slider_description);

        left = (TableLayout) v.findViewById(R.id.tableButton);
        right = (TableLayout) v.findViewById(R.id.tableButton2);

        // Menus and locations are requested first. Locations lead on to ads and then to the list
        // and the search listeners. This happens at once from the cache, or later inside Volley
        // callbacks.
        RequestAppMenus();
        RequestLocations();

        // The pager is registered before RequestFocusArea because that method can build the pager
        // adapter right away from cached data.
        setViewPager(viewPager);
        RequestFocusArea();
        addListeners();
        return v;
    }

    /**
     * Scans the cached map's keys for menuID. A hit with a non-null value goes straight on to
     * RequestAllAds, and the loop stops at the first equal key.
     */
    public void RequestLocations() {
        try {
            MainActivity main = (MainActivity) getActivity();
            Map<Integer, LocationsByCategorys> lbcMap = main.getOfflineCollection().getLocationsByCategory();
            if (lbcMap != null) {
                Iterator it = lbcMap.keySet().iterator();
                while (it.hasNext()) {
                    Integer key = (Integer) it.next();
                    // The Integer key is unboxed for the comparison with the int field, so equal
                    // numbers match.
                    if (key == menuID) {
                        locs = lbcMap.get(key);
                        if (locs != null)
                            RequestAllAds();
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Reached on a cache miss, including a key that is present but holds a null value.
        if(locs == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(ApiController.BASE_API + "?action=getAllLocation");
            sb.append("&lang=" + MainActivity.getLanguage());
            sb.append("&object_id=" + Values.getInstance().getObjectId());
            String api_call = sb.toString();

            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<LocationsByCategorys>(api_call, LocationsByCategorys.class, null,
                    new Response.Listener<LocationsByCategorys>() {
                        @Override
                        public void onResponse(LocationsByCategorys list) {
                            // The fragment may have been detached before the response arrives.
                            // Without an activity there is no cache to update, so the result is
                            // dropped.
                            if (getActivity() == null) return;
                            locs = list;
                            MainActivity main = (MainActivity) getActivity();
                            OfflineCollection offlinecollection = main.getOfflineCollection();
                            Map<Integer, LocationsByCategorys> lbcMap = offlinecollection.getLocationsByCategory();
                            // Stores the response under menuID so the next call of this method
                            // finds it in the cache instead of asking the network.
                            lbcMap.put(menuID, list);
                            offlinecollection.setLocationsByCategory(lbcMap);
                            main.setOfflineCollection(offlinecollection);
                            // Ads are requested only now, because loadCursor, reached through
                            // RequestAllAds, builds the list from locs.
                            RequestAllAds();
                        }
                    }));
        }
    }

    /**
     * Uses cached ads when present; either path ends in loadCursor and setListeners, so the
     * location list and the search behaviour appear only once ads are known.
     */
    private void RequestAllAds() {

        try {
            allAds = ((MainActivity) getActivity()).getOfflineCollection().getAllAds();
            if (allAds != null) {
                loadCursor();
                setListeners();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // allAds is still null if the cache read failed or held nothing, and only then is the
        // network asked.
        if (allAds == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(ApiController.BASE_API + "?action=getAds");
            sb.append("&android=1");
            sb.append("&lang=" + MainActivity.getLanguage());
            sb.append("&object_id=" + Values.getInstance().getObjectId());

            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<AllAds>(sb.toString(), AllAds.class, null,
                    new Response.Listener<AllAds>() {
                        @Override
                        public void onResponse(AllAds list) {
                            if (getActivity() == null) return;
                            // The response is also written to the offline collection, so later
                            // calls take the cached path.
                            allAds = list;

                            ((MainActivity) getActivity()).getOfflineCollection().setAllAds(list);
                            loadCursor();
                            setListeners();
                        }
                    }));
        }
    }

    /**
     * The search field holds its placeholder as real text rather than as a hint. The listeners
     * below clear it on focus, restore it when focus leaves an empty field, and treat it as no
     * query.
     */
    private void setListeners() {

        if (search.getText().toString().equals("")) {
            switch (MainActivity.getLanguage()) {
                case "1":
                    search.setText(getString(R.string.home_search_en));
                    break;
                case "2":
                    search.setText(getString(R.string.home_search_nl));
                    break;
                case "3":
                    search.setText(getString(R.string.home_search_de));
                    break;
                case "4":
                    search.setText(getString(R.string.home_search_es));
                    break;
            }
        }
        // Gaining focus always empties the field, so a typed query is lost when the field is
        // focused again.
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    search.setText("");
                } else {
                    if (search.getText().toString().equals("")) {
                        switch (MainActivity.getLanguage()) {
                            case "1":
                                search.setText(getString(R.string.home_search_en));
                                break;
                            case "2":
                                search.setText(getString(R.string.home_search_nl));
                                break;
                            case "3":
                                search.setText(getString(R.string.home_search_de));
                                break;
                            case "4":
                                search.setText(getString(R.string.home_search_es));
                                break;
                        }
                    }
                }
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Empty text, as right after focus clears the placeholder, brings back the menu
                // and slider.
                if (search.length() == 0) {
                    platinum.setVisibility(View.GONE);
                    homeMenu.setVisibility(View.VISIBLE);
                    imageSliderLayout.setVisibility(View.VISIBLE);
                } else {
                    // The placeholder in any of the four languages counts as no query, so
                    // restoring it does not start a search.
                    if (!search.getText().toString().equals(getString(R.string.home_search_en)) && !search.getText().toString().equals(getString(R.string.home_search_nl)) && !search.getText().toString().equals(getString(R.string.home_search_de)) && !search.getText().toString().equals(getString(R.string.home_search_es))) {
                        if (search.length() >= 1) {
                            platinum.setVisibility(View.VISIBLE);
                            homeMenu.setVisibility(View.GONE);
                            imageSliderLayout.setVisibility(View.GONE);
                            // matchedIds collects ids from all three filters and is cleared first so
                            // the previous query's results do not mix in. A location matching both
                            // name and address is added twice, and filterCursor keeps it once.
                            matchedIds.clear();
                            filterNames(search.getText().toString());
                            filterAddress(search.getText().toString());
                            filterType(search.getText().toString());
                            // filterCursor runs last because it reads the ids that the three
                            // filters just collected.
                            filterCursor(search.getText().toString());
                        }
                    } else {
                        platinum.setVisibility(View.GONE);
                        homeMenu.setVisibility(View.VISIBLE);
                        imageSliderLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The keyboard's search action reruns the same filters without the visibility checks
        // above. An empty query matches every location, because every string contains the empty
        // string, and the placeholder text is searched literally.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    matchedIds.clear();
                    filterNames(search.getText().toString());
                    filterAddress(search.getText().toString());
                    filterType(search.getText().toString());
                    filterCursor(search.getText().toString());
                    // Focus is cleared before the keyboard is hidden, so the focus listener can
                    // put the placeholder back into an empty field, which in turn shows the menu
                    // again.
                    search.clearFocus();
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    handled = true;
                }
                // True only for the search action, so other editor actions keep their default
                // handling.
                return handled;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {

        ((MainApplication) getActivity().getApplication()).sendScreenName("HomeFragment");
        super.onResume();
        platinum.setVisibility(View.GONE);
        homeMenu.setVisibility(View.VISIBLE);
        imageSliderLayout.setVisibility(View.VISIBLE);
        imageSliderLayout.invalidate();
        RequestFocusArea();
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

        // The screen name is the special-upper location name followed by a fixed App suffix.
        return Values.getInstance().getLocationNameSpecialUpper() + " App";
    }

    @Override
    public String getColor() {

        return color;
    }

    @Override
    public boolean needShowTitle() {
        return false;
    }

    private void addListeners() {

        // Keeps the slider at a 4:3 ratio of its laid-out width. width / 4 is integer division
        // done before the multiply, so 1080 px gives 270 * 3 = 810 px, and 1001 px gives 250 * 3 =
        // 750 px.
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                width = right - left; // pixels
                double height = (width / 4) * 3;
                v.getLayoutParams().height = (int) height;
            }
        });

        // Tells a tap from a swipe by press time and finger movement, since the pager offers no
        // item click of its own.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            private final static int MAX_CLICK_DURATION = 1000;
            private final static int MAX_CLICK_DISTANCE = 15;
            private long pressStartTime;
            private float pressedX;
            private float pressedY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        pressStartTime = System.currentTimeMillis();
                        pressedX = event.getX();
                        pressedY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        long pressDuration = System.currentTimeMillis() - pressStartTime;
                        // A tap lasts under one second and moves under 15 dp. On a density-2
                        // screen, a 28 px move is 14 dp and counts as a tap, while a 30 px move is
                        // 15 dp and does not.
                        if (pressDuration < MAX_CLICK_DURATION && distance(pressedX, pressedY, event.getX(), event.getY()) < MAX_CLICK_DISTANCE) {
                            try {
                                FragmentTransaction trans = MainActivity.getManager().beginTransaction();

                                // The tapped item is the pager's current item; if focusAreas is
                                // still null before loading, the lookup throws and the catch below
                                // absorbs it.
                                FocusAreas.FocusArea focusArea = focusAreas.getFocus_area().get(viewPager.getCurrentItem());
                                String action = focusArea.getAction();
                                int id = focusArea.getId();
                                // Location highlights open by their linked location id, while
                                // event and news open by the focus area's own id, and any other
                                // action does nothing. Each new fragment is added over this hidden
                                // one and pushed on the back stack under a tag of type plus id, so
                                // Back returns here.
                                if (action.equalsIgnoreCase("location")) {
                                    locID = focusArea.getLocation_id();
                                    BaseFragment fragment = new ViewLocationFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("locID", locID);
                                    bundle.putString("color", color);
                                    bundle.putString("title", "HighLight");
                                    fragment.setArguments(bundle);
                                    // Only the location branch registers the new fragment as the
                                    // activity's current fragment.
                                    MainActivity.setCurrentFragment(fragment);
                                    trans.add(R.id.fragmentContainer, fragment, "location" + locID);
                                    trans.addToBackStack("location" + locID);
                                    trans.hide(HomeFragment.this);
                                    trans.commit();

                                } else {
                                    if (action.equalsIgnoreCase("event")) {
                                        BaseFragment fragment = new ViewEventFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("color", color);
                                        bundle.putString("title", focusArea.getTitle());
                                        bundle.putInt("eventID", id);
                                        fragment.setArguments(bundle);
                                        trans.add(R.id.fragmentContainer, fragment, "event" + id);
                                        trans.addToBackStack("event" + id);
                                        trans.hide(HomeFragment.this);
                                        trans.commit();
                                    } else {
                                        if (action.equalsIgnoreCase("news")) {
                                            BaseFragment fragment = new ViewNewsFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("newsID", id);
                                            bundle.putString("color", color);
                                            bundle.putString("title", focusArea.getTitle());
                                            fragment.setArguments(bundle);
                                            trans.add(R.id.fragmentContainer, fragment, "news" + id);
                                            trans.addToBackStack("news" + id);
                                            trans.hide(HomeFragment.this);
                                            trans.commit();
                                        }
                                    }
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    }
                }
                // Returning false leaves the event to the pager, so swipes still scroll it.
                return false;
            }

            // Straight-line distance between the press and release points, converted to dp so the
            // 15 unit threshold means the same on any screen density.
            private float distance(float x1, float y1, float x2, float y2) {
                float dx = x1 - x2;
                float dy = y1 - y2;
                float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
                return pxToDp(distanceInPx);
            }

            private float pxToDp(float px) {
                return px / getResources().getDisplayMetrics().density;
            }
        });
    }

    /**
     * Home menus are cached under the fixed key 15, while the network request asks for the parent
     * id from Values; a cached entry builds the grid at once through updateUI.
     */
    private void RequestAppMenus() {
        try {
            MainActivity main = (MainActivity) getActivity();
            Map<Integer, AppMenus> amMap = main.getOfflineCollection().getAppMenus();
            if (amMap != null) {
                Iterator it = amMap.keySet().iterator();
                while (it.hasNext()) {
                    Integer key = (Integer) it.next();
                    if (key == 15) {
                        appMenus = amMap.get(key);
                        if (appMenus != null)
                            updateUI();
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if(appMenus == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(ApiController.BASE_API + "?action=getAppMenu&parent_id=" + Values.getInstance().getHomeMenuId());
            sb.append("&android=1");
            sb.append("&lang=" + MainActivity.getLanguage());
            sb.append("&object_id=" + Values.getInstance().getObjectId());

            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<AppMenus>(sb.toString(), AppMenus.class, null,
                    new Response.Listener<AppMenus>() {
                        @Override
                        public void onResponse(AppMenus list) {
                            if (getActivity() == null) return;
                            appMenus = list;

                            MainActivity main = (MainActivity) getActivity();
                            Map<Integer, AppMenus> amMap = main.getOfflineCollection().getAppMenus();
                            // Writes the response under key 15 so the next call finds the cached
                            // menus.
                            amMap.put(15, list);
                            ((MainActivity) getActivity()).getOfflineCollection().setAppMenus(amMap);
                            updateUI();
                        }
                    }));
        }
    }

    /**
     * Backs the location list. Each row shows title, rating, categories, distance, thumbnail, an
     * optional ad banner and an optional section header.
     */
    private class LocationAdapter extends BaseAdapter {

        private Context context;
        private List<LocationsByCategorys.LocationsByCategory> lst;
        private View v;
        private Boolean recommend = false;
        /**
         * all records that an All header has been placed during the first pass down the list.
         */
        private Boolean all = false;
        /**
         * Position of the row that first got the All header, or -1 until one is found. Remembering
         * it keeps the header on that row when the row is rebound while scrolling.
         */
        private int allPosition = -1;

        LocationAdapter(Context ctx, LocationsByCategorys list) {
            this.context = ctx;
            lst = list.getLocation();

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

            // Uses the location id as the row id, which the list click handler matches against
            // locs.
            return lst.get(position).getId();
        }

        public List<LocationsByCategorys.LocationsByCategory> getList() {
            return lst;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LocationsByCategorys.LocationsByCategory loc = lst.get(position);
            double lat = loc.getLat();
            double lng = loc.getLng();
            int typeOrder = loc.getType_order();
            int id = loc.getId();
            // A fresh row is inflated on each call; convertView is not used.
            v = LayoutInflater.from(context).inflate(R.layout.location_section_item, parent, false);
            TextView text = (TextView) v
                    .findViewById(R.id.textListItem);
            TextView title = (TextView) v
                    .findViewById(R.id.location_title);
            TextView distance = (TextView) v
                    .findViewById(R.id.location_distance);
            TextView categories = (TextView) v
                    .findViewById(R.id.location_categories);
            ImageView img = (ImageView) v
                    .findViewById(R.id.location_image);
            ImageView ads = (ImageView) v
                    .findViewById(R.id.location_ads);
            String url = ApiController.BASE_FILE_URL
                    + loc.getThumb_url2x();
            title.setText(loc.getTitle());
            RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingBarList);

            // A RatingBar's progress drawable layers are background, secondary progress and
            // progress, in that order. The two filled layers get the same color and the empty
            // background is black.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

            ratingBar.setRating(loc.getRating());
            // Disabled so the bar only displays the rating and ignores touches.
            ratingBar.setEnabled(false);

            // Asks the activity for the detailed location to get its category names; a null result
            // leaves the categories text empty.
            Locations dLocations = ((MainActivity) getActivity()).requestLocation(id);
            Locations.Location location = null;
            if (dLocations != null) {
                location = dLocations.getLocation();
            }
            setCategories(location, categories, loc);

            setDistance(distance, lat, lng);
            // Requests and loads images with file urls and inserts into
            // ImageView
            ImageLoader.getInstance().displayImage(url, img);

            setAds(position,
                    ads);

            // Headers for example type orders 2, 2, 1, 1: position 0 gets Recommended, position 1
            // none, position 2 All with allPosition set to 2, and position 3 none. If position 0
            // itself has type order 1, the third branch gives it All instead.
            if (position < 1 && typeOrder != 1) {
                switch (MainActivity.getLanguage()) {
                    case "1":
                        text.setText("Recommended");
                        break;
                    case "2":
                        text.setText("Aanbevolen");
                        break;
                    case "3":
                        text.setText("Empfehlenswert");
                        break;
                    case "4":
                        text.setText("Recomendado");
                        break;
                    default:
                        text.setText("Recommended");
                        break;
                }
                text.setVisibility(View.VISIBLE);
                recommend = true;
                all = false;
            } else if (allPosition != -1 && allPosition == position) {
                text.setText("All");
                text.setVisibility(View.VISIBLE);
                allPosition = position;
            } else if (typeOrder == 1 && !all && allPosition == -1) {
                text.setText("All");
                text.setVisibility(View.VISIBLE);
                all = true;
                allPosition = position;
            } else {
                text.setVisibility(View.GONE);
            }

            // Makes the thumbnail square by setting its height to its laid-out width.
            img.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.getLayoutParams().height = right - left;
                }
            });

            return v;
        }

        /**
         * Every fourth row after the first, at positions 4, 8, 12 and so on, shows a random ad.
         * With three ads, randInt(0, 2) picks index 0, 1 or 2. With no ads loaded or an empty ad
         * list, the row stays as inflated.
         */
        private void setAds(int position,
                            ImageView ads) {
            // show ads
            if (position % 4 == 0 && position != 0) {
                if (allAds != null) {
                    if (allAds.getAds() != null) {
                        if (allAds.getAds().size() >= 1) {
                            int adSize = allAds.getAds().size() - 1;
                            final AllAds.Ads randomAd = allAds.getAds().get(randInt(0, adSize));
                            String adURL = ApiController.BASE_FILE_URL
                                    + randomAd.getFile_url2x();
                            // Requests and loads images with file urls and
                            // inserts into
                            // ImageView
                            ImageLoader.getInstance()
                                    .displayImage(adURL, ads);
                            // Fixed 45 dp banner height, converted to pixels by the activity.
                            ads.getLayoutParams().height = ((MainActivity) getActivity()).getDPInPixels(45);
                            ads.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Website ads open in the in-app browser. Location, event and
                                    // news ads open their linked item through the ad object, and
                                    // other types ignore the tap.
                                    String type = randomAd.getType();
                                    if (type.equalsIgnoreCase("website")) {
                                        inAppBrowser(randomAd.getUrl());
                                    } else if (type.equalsIgnoreCase("location")) {
                                        randomAd.openLinkedItem(HomeFragment.this, color);
                                    } else if (type.equalsIgnoreCase("event")) {
                                        randomAd.openLinkedItem(HomeFragment.this, color);
                                    } else if (type.equalsIgnoreCase("news")) {
                                        randomAd.openLinkedItem(HomeFragment.this, color);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

        /**
         * A latitude or longitude of exactly 0 counts as missing coordinates and hides the label,
         * keeping its space with INVISIBLE.
         */
        private void setDistance(TextView distance, double lat,
                                 double lng) {
            // Only shows a distance when the location has coordinates
            if (lat != 0 && lng != 0) {
                String kms = "";
                // Creates a new location for maths
                try {
                    Location pointLocation = new Location("Bar");

                    // Sets the latitude and longitude of the location

                    pointLocation.setLatitude(lat);
                    pointLocation.setLongitude(lng);

                    // distanceTo returns meters, hence the division by 1000; a missing last known
                    // location throws here and is caught.
                    Float calculatedDistance = MainActivity.getLastLocation()
                            .distanceTo(pointLocation);
                    // km
                    Double km = calculatedDistance / 1000.0;

                    // Example: 1234.5 m becomes 1.2345 km, and round gives 1.23 in a locale that
                    // uses a point as the decimal separator.
                    kms = round(km, 2);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                distance.setText(kms + "km");
            } else {
                distance.setVisibility(View.INVISIBLE);
            }
        }// END distances

        /**
         * Joins the detailed location's categories with a comma and a space. The loop leaves the
         * separator off the last entry.
         */
        private void setCategories(Locations.Location location,
                                   TextView cats, LocationsByCategorys.LocationsByCategory loc) {
            String[] lCategories;

            String dCategories = "";
            // Cleared first so a location without details shows no categories.
            cats.setText(dCategories);
            if (location != null) {

                lCategories = location.getCategories();
                for (int i = 0; i < lCategories.length; i++) {
                    if (i == lCategories.length - 1) {
                        dCategories += lCategories[i];
                    } else {
                        dCategories += lCategories[i] + ", ";
                    }
                }
                // Trimmed to 15 characters plus an ellipsis. Bar, Restaurant is exactly 15
                // characters and stays whole. Adding , Cafe makes 21 characters, so only the first
                // 15 are shown, followed by the dots.
                if (dCategories.length() > 15) {
                    cats.setText(dCategories.substring(0, 15) + "...");
                } else {
                    cats.setText(dCategories);
                }
            }
        }// END function

        /**
         * Always writes exactly places fraction digits in the default locale, grouping included,
         * so 1234.5 with 2 places prints as 1,234.50 in an English locale.
         */
        public String round(double value, int places) {
            NumberFormat formatter = NumberFormat.getNumberInstance();

            formatter.setMinimumFractionDigits(places);
            formatter.setMaximumFractionDigits(places);

            return formatter.format(value);
        }
    }// Location Adapter

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Adds one tile per shown menu entry, each in its own TableRow, alternating between the two
     * columns; the tile image height is derived from the screen width.
     */
    @Override
    public void updateUI() {
        for (int i = 0; i < appMenus.getList().size(); i++) {
            AppMenus.AppMenu appMenu = appMenus.getList().get(i);

            // Entries whose action is action get no tile but still count in i, so the column
            // parity and the stored position keep matching the list index.
            if (!appMenu.getAction().equalsIgnoreCase("action")) {
                row = new TableRow(MainActivity.getContext());
                View v = LayoutInflater.from(MainActivity.getContext()).inflate(R.layout.home_menu_items, row, true);

                ImageView img = (ImageView) v.findViewById(R.id.image);
                // 16 by 9 image
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                double width = (size.x);
                double initialWidth = 180;
                double initialScreenWidth = 480;
                try {
                    // The width is scaled from 180 px on a 480 px screen, cut to int, then made
                    // 16:9 with integer steps. A 1080 px screen gives 405, then 405 / 16 = 25,
                    // then 25 * 9 = 225 px.
                    img.getLayoutParams().height = (((int) (initialWidth / (initialScreenWidth / width)) / 16) * 9);
                } catch (ArithmeticException e) {
                }
                // The index is stored in the content description so the click listener can recover
                // which menu entry was tapped and pass it to the activity.
                img.setContentDescription("" + i);

                ImageLoader.getInstance().displayImage(ApiController.BASE_FILE_URL + appMenu.getCat_image2x(), img);
                img.postInvalidate();

                TextView title = (TextView) v.findViewById(R.id.title);
                title.setText(appMenu.getTitle());
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int position = Integer.parseInt(v.getContentDescription().toString());
                            ((MainActivity) MainActivity.getContext()).getAction(position, appMenus);
                        } catch (NumberFormatException e) {
                        }
                    }
                });
                // Even indexes go to the left column and odd ones to the right, so skipped entries
                // can put two consecutive tiles in the same column.
                if ((i & 1) == 0) {
                    left.addView(row);
                } else {
                    right.addView(row);
                }

                // row only holds the tile being built and is released after each one.
                row = null;
            }
        }
    }

    /**
     * Opens a web page in a full-screen popup with a localized title and a close button. A null
     * URL closes the popup straight away.
     */
    public void inAppBrowser(String url) {

        LayoutInflater inflater = (LayoutInflater) ((MainActivity) MainActivity.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.browser_window, null, false);
        RelativeLayout header = (RelativeLayout) customView
                .findViewById(R.id.filter_header);
        header.setBackgroundColor(Color.parseColor(color));
        Button cancel = (Button) customView
                .findViewById(R.id.cancel);
        Button done = (Button) customView
                .findViewById(R.id.done);
        TextView title = (TextView) customView
                .findViewById(R.id.filter_title);
        Display display = ((MainActivity) MainActivity.getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Full-screen popup that does not take focus, shown on the fragment's root view at the
        // bottom with a 150 px vertical offset.
        final PopupWindow popWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popWindow.setAnimationStyle(R.style.PopupFade);
        popWindow.setOutsideTouchable(true);
        popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 150);
        // The popup and web view are handed to the activity, and each close path below sets both
        // back to null.
        MainActivity.setPopupWindow(popWindow);

        WebView myWebView = (WebView) customView.findViewById(R.id.webview);
        myWebView.setWebViewClient(new WebViewClientAdapter());
        // Cache and history are cleared before loading, and JavaScript, including opening windows
        // automatically, is enabled for the page.
        myWebView.clearCache(true);
        myWebView.clearHistory();
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        MainActivity.setWebView(myWebView);
        if (url != null) {
            if (!url.contains("http://") && !url.contains("https://")) url = "http://" + url;
            myWebView.loadUrl(url);
        } else {
            // A null URL closes the popup right after showing it and clears the activity's
            // references.
            popWindow.dismiss();
            MainActivity.setPopupWindow(null);
            MainActivity.setWebView(null);
        }

        // Language codes 1 to 4 choose the localized title and close label; any other code keeps
        // the layout's texts.
        switch (MainActivity.getLanguage()) {
            case "1":
                title.setText(getResources().getString(
                        R.string.title_ads_en));

                done.setText(getResources().getString(
                        R.string.popupwindow_close_en));
                break;
            case "2":
                title.setText(getResources().getString(
                        R.string.title_ads_nl));

                done.setText(getResources().getString(
                        R.string.popupwindow_close_nl));
                break;
            case "3":
                title.setText(getResources().getString(
                        R.string.title_ads_de));

                done.setText(getResources().getString(
                        R.string.popupwindow_close_de));
                break;
            case "4":
                title.setText(getResources().getString(
                        R.string.title_ads_es));

                done.setText(getResources().getString(
                        R.string.popupwindow_close_es));
                break;
        }

        // Only the done button is offered; cancel stays hidden.
        cancel.setVisibility(View.INVISIBLE);

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                MainActivity.setPopupWindow(null);
                MainActivity.setWebView(null);
            }
        });

    }

    /**
     * Fetches the full location list again and rebuilds the list adapter from it. The old adapter
     * is told its data is invalid first, and the catch covers the case where no adapter is set
     * yet.
     */
    public void loadNewCursor(int[] catID) {

        StringBuilder sb = new StringBuilder();
        sb.append(ApiController.BASE_API + "?action=getAllLocation");
        sb.append("&lang=" + MainActivity.getLanguage());
        sb.append("&object_id=" + Values.getInstance().getObjectId());
        String api_call = sb.toString();

        VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<LocationsByCategorys>(api_call, LocationsByCategorys.class, null,
                new Response.Listener<LocationsByCategorys>() {
                    @Override
                    public void onResponse(LocationsByCategorys list) {
                        locs = list;
                        try {
                            ((BaseAdapter) platinum.getAdapter()).notifyDataSetInvalidated();
                        } catch (NullPointerException e) {

                        }
                        platinum.setAdapter(new LocationAdapter(MainActivity
                                .getContext(), locs));
                    }
                }));

    }

    /**
     * Case-insensitive substring match on titles in the default locale, adding the id of each
     * matching location to matchedIds.
     */
    public void filterNames(String input) {
        List<LocationsByCategorys.LocationsByCategory> locations = locs.getLocation();
        for (int i = 0; i < locations.size(); i++) {
            LocationsByCategorys.LocationsByCategory loc = locations.get(i);
            String title = loc.getTitle();
            title = title.toLowerCase();
            input = input.toLowerCase();
            if (title.contains(input)) {
                matchedIds.add(loc.getId());

            }
        }
    }

    /**
     * Same match on the address; a location without an address throws inside the try and is
     * skipped for this filter only.
     */
    public void filterAddress(String input) {
        List<LocationsByCategorys.LocationsByCategory> locations = locs.getLocation();
        for (int i = 0; i < locations.size(); i++) {
            LocationsByCategorys.LocationsByCategory loc = locations.get(i);
            String address = loc.getAddress();
            try {
                address = address.toLowerCase();

                input = input.toLowerCase();
                if (address.contains(input)) {
                    matchedIds.add(loc.getId());
                }
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Same match on the type field, again skipping locations that have no type.
     */
    public void filterType(String input) {
        List<LocationsByCategorys.LocationsByCategory> locations = locs.getLocation();
        for (int i = 0; i < locations.size(); i++) {
            LocationsByCategorys.LocationsByCategory loc = locations.get(i);
            String type = loc.getType();
            try {
                type = type.toLowerCase();

                input = input.toLowerCase();
                if (type.contains(input)) {
                    matchedIds.add(loc.getId());
                }
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Keeps the locations whose id is in matchedIds, in their original order, with each one kept
     * only once. For ids 5, 7 and 9 and matches 9, 5, 9, the result is the locations with ids 5
     * and 9, in that order.
     */
    public void filterCursor(String input) {
        List<LocationsByCategorys.LocationsByCategory> lbcs = locs.getLocation();
        ArrayList<LocationsByCategorys.LocationsByCategory> newLocs = new ArrayList<>();

        for (int i = 0; i < lbcs.size(); i++) {
            for (int j = 0; j < matchedIds.size(); j++) {
                if (matchedIds.get(j) == lbcs.get(i).getId()) {
                    newLocs.add(lbcs.get(i));
                    break;
                }
            }
        }
        // With no match the list is hidden with INVISIBLE while the menu stays hidden, leaving an
        // empty area until the query changes.
        if (newLocs.size() > 0) {
            LocationsByCategorys newLoc = new LocationsByCategorys();
            newLoc.setLocation(newLocs);
            platinum.setVisibility(View.VISIBLE);
            platinum.setAdapter(new LocationAdapter(MainActivity
                    .getContext(), newLoc));
        } else {
            platinum.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the full location list and installs the row click handler. It relies on locs being
     * set, which the loading order ensures.
     */
    @Override
    public void loadCursor() {
        platinum.setAdapter(new LocationAdapter(MainActivity
                .getContext(), locs));
        platinum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                LocationsByCategorys.LocationsByCategory loc;
                // Row ids are location ids, so looking them up in the full locs also works while a
                // filtered adapter is shown.
                for (int i = 0; i < locs.getLocation().size(); i++) {
                    loc = locs.getLocation().get(i);
                    int locID = loc.getId();
                    if (locID == id) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("locID", locID);
                        bundle.putString("title", loc.getTitle());
                        bundle.putString("color", color);
                        BaseFragment fragment = new ViewLocationFragment();
                        fragment.setArguments(bundle);
                        MainActivity.setCurrentFragment(fragment);
                        FragmentTransaction trans = MainActivity.getManager().beginTransaction();
                        trans.hide(HomeFragment.this);
                        trans.add(R.id.fragmentContainer, fragment, "location" + locID);
                        trans.addToBackStack("location" + locID);
                        trans.commit();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Cached focus areas fill the slider at once; otherwise they are fetched, stored in the
     * offline collection and then shown.
     */
    private void RequestFocusArea() {
        try {
            focusAreas = ((MainActivity) getActivity()).getOfflineCollection().getFocusAreas();
            if (focusAreas != null) {
                updateFocusArea();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (focusAreas == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(ApiController.BASE_API + "?action=getFocusArea");
            sb.append("&android=1");
            sb.append("&lang=" + MainActivity.getLanguage());
            sb.append("&object_id=" + Values.getInstance().getObjectId());

            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<FocusAreas>(sb.toString(), FocusAreas.class, null,
                    new Response.Listener<FocusAreas>() {
                        @Override
                        public void onResponse(FocusAreas list) {
                            if (getActivity() == null) return;
                            focusAreas = list;
                            ((MainActivity) getActivity()).getOfflineCollection().setFocusAreas(list);
                            updateFocusArea();

                        }
                    }));
        }
    }

    /**
     * Sets a new pager adapter each time and takes the caption from the pager's current item,
     * hiding the review part.
     */
    private void updateFocusArea() {
        ImagePagerAdapter viewPagerAdapter = new ImagePagerAdapter(getActivity(), this.focusAreas, null);
        setPagerAdapter(viewPagerAdapter, this);

        FocusAreas.FocusArea focusArea = focusAreas.getFocus_area().get(getCurrentPagerItem());
        String title = focusArea.getTitle();
        String desc = focusArea.getDescription();

        imageSliderTitle.invalidate();
        imageSliderDescription.invalidate();
        imageSliderDescription.setText(desc);
        imageSliderTitle.setText(title);
        reviewPart.setVisibility(View.GONE);
        // Starts the slider's automatic advance once the adapter and caption are in place.
        setAutoStart(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // reset the timer
        setAutoStart(false);
        // onPageScrolled fires many times during one scroll, so the restart repeats until the
        // scroll ends.
        setAutoStart(true);
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Updates the caption on each scroll state change rather than in onPageSelected, reading the
     * pager's current item so the title and description follow the visible page.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        FocusAreas.FocusArea focusArea = focusAreas.getFocus_area().get(getCurrentPagerItem());
        String title = focusArea.getTitle();
        String desc = focusArea.getDescription();

        imageSliderTitle.invalidate();
        imageSliderDescription.invalidate();
        imageSliderDescription.setText(desc);
        imageSliderTitle.setText(title);
        reviewPart.setVisibility(View.GONE);
    }

}
