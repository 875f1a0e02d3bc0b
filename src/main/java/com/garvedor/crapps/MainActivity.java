/*
 * Hosts the app's screens in one fragment container. The screens are driven by a menu loaded from
 * a web API and cached offline in SharedPreferences. onCreate builds two side-by-side lists: an
 * icon column and a text drawer whose scrolling and touches mirror each other. It then calls
 * onStartUp, which restores the cached OfflineCollection and calls RequestAppMenus; that result
 * fills both lists and opens the first row through getAction, which maps each row's action onto a
 * fragment via showFragment. syncAll empties the cache and refetches every data set through
 * Volley, and onSafe writes the collection back on pause, stop and destroy. Much state is static
 * and exposed through static getters so other classes can reach the activity, fragment manager,
 * last location, favourites and popup browser.
 */
package com.garvedor.crapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.data.Device;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvedor.crapps.GSON.GsonRequest;
import com.garvedor.crapps.GSON.Objects.AllAds;
import com.garvedor.crapps.GSON.Objects.AllMarkers;
import com.garvedor.crapps.GSON.Objects.AllMustDo;
import com.garvedor.crapps.GSON.Objects.AllNews;
import com.garvedor.crapps.GSON.Objects.AppMenus;
import com.garvedor.crapps.GSON.Objects.ChildCategorys;
import com.garvedor.crapps.GSON.Objects.Currencys;
import com.garvedor.crapps.GSON.Objects.Events;
import com.garvedor.crapps.GSON.Objects.FocusAreas;
import com.garvedor.crapps.GSON.Objects.Locations;
import com.garvedor.crapps.GSON.Objects.LocationsByCategorys;
import com.garvedor.crapps.GSON.Objects.OfflineCollection;
import com.garvedor.crapps.GSON.Objects.Tips;
import com.garvedor.crapps.GSON.VolleyHelper;
import com.garvedor.crapps.adapters.MenuBarAdapter;
import com.garvedor.crapps.adapters.WebViewClientAdapter;
import com.garvedor.crapps.customViews.InterceptingDrawerLayout;
import com.garvedor.crapps.fragments.BaseFragment;
import com.garvedor.crapps.fragments.ButtonFragment;
import com.garvedor.crapps.fragments.EventsFragment;
import com.garvedor.crapps.fragments.HomeFragment;
import com.garvedor.crapps.fragments.IntrosFragment;
import com.garvedor.crapps.fragments.LocationsFragment;
import com.garvedor.crapps.fragments.MapFragment;
import com.garvedor.crapps.fragments.MustDoFragment;
import com.garvedor.crapps.fragments.NewsFragment;
import com.garvedor.crapps.fragments.TipsFragment;
import com.garvedor.crapps.fragments.viewFragments.ConverterFragment;
import com.garvedor.crapps.fragments.viewFragments.TipCalculatorFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewEventFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewLocationFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewNewsFragment;
import com.garvedor.crapps.gcm.MyGcmListenerService;
import com.garvedor.crapps.gcm.MyInstanceIDListenerService;
import com.garvedor.crapps.gcm.RegistrationIntentService;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.util.BitmapLruCache;
import com.garvedor.crapps.webservice.ApiController;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The two adapters below inflate a fresh row on every getView call without a view holder, which is
 * the lint warning suppressed here. The drawer callbacks exist mainly to refresh both adapters,
 * because IconAdapter draws differently while the drawer is open.
 */
@SuppressLint("ViewHolder")
public class MainActivity extends FragmentActivity implements DrawerLayout.DrawerListener, BaseFragment.FragmentCallbacks, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private final String TAG = "MainActivity";
    private InterceptingDrawerLayout mDrawer;
    private static ListView mDrawerList;
    private static ListView mIconList;
    /**
     * Id of the selected menu row, -1 until getAction first runs. The back-stack listener also
     * sets it from the top entry's name when that name is numeric. Both adapters disable the row
     * with this id.
     */
    private static int mSelectedItem = -1;
    private static LinearLayout menuBalk;
    private static MenuBarAdapter mAdapter;
    /**
     * Transaction shared between getAction, showFragment and getMapLocations. showFragment begins
     * it and getMapLocations adds to it and commits it, so getMapLocations must run only after
     * showFragment has opened a fresh transaction.
     */
    private static FragmentTransaction trans;
    private static FragmentManager manager;
    /**
     * Base web address prepended to the relative icon paths in IconAdapter.
     */
    public String file_url = Values.getInstance().getWebUrl();
    /**
     * Set to this in onCreate. The static getter and most request calls go through it, so it
     * refers to whichever instance last ran onCreate.
     */
    private static Context context;
    private View contentView;
    /**
     * The fragment that showFragment hides before showing the next one, and the one
     * MenuBarAdapter.inflateMenu is given.
     */
    private static BaseFragment mCurrentFragment;
    /**
     * Row id worked out by getAction. Both adapters paint the row with this id in its own colour.
     */
    private static int highlightedMenuId;
    /**
     * Set only when the launch intent carried both a type and an id. setListeners then loads
     * locations, events and news so that openNotification can open the referenced item.
     */
    boolean notification = false;
    private String type;
    private String id;
    private static GoogleApiClient mGoogleApiClient;
    private static Location mLastLocation;
    public static BitmapLruCache bml;

    /**
     * Opened by onStartUp. The footer clicks, checkLastSync, rateCallerCheck and onSafe all read
     * or write through it, so onStartUp must run first.
     */
    private static SharedPreferences SP;
    private SharedPreferences.Editor SPE;

    private static String language;
    /**
     * Request code passed to startResolutionForResult and to the Play services error dialog.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 1337;
    String tag;
    /**
     * Category id of the last selected row. showFragment passes it to list and map fragments as
     * their AppMenuID argument.
     */
    private int mSelectedCategory;
    /**
     * Timer for the rating prompt. While it is non-null, rateCallerCheck does not schedule another
     * prompt; onPause cancels it and sets it back to null.
     */
    private Timer timer;
    /**
     * Timer that ends a sync; loadDialogTimer replaces it on every call.
     */
    private Timer loadTimer;
    private LocationRequest mLocationRequest;
    /**
     * The open in-app browser popup. While it is non-null, onBackPressed routes back presses to it
     * instead of the fragment stack.
     */
    private static PopupWindow popWindow;
    String iUrl;
    /**
     * Colour of the current menu row, passed to fragments as their "color" argument. getAction
     * sets it, and both adapters overwrite it whenever they draw the highlighted row.
     */
    private String color = "#00000000";

    /**
     * Full-screen, non-cancelable dialog that covers the screen during a sync started with
     * showSplash set.
     */
    private AlertDialog loadDialog;
    /**
     * In-memory cache of every data set. Before a full sync it is replaced by a new empty
     * collection, and the Volley responses fill it again.
     */
    private OfflineCollection offlineCollection = new OfflineCollection();
    /**
     * Created in onCreate with the pattern dd-MM-yyyy. checkLastSync and rateCallerCheck split its
     * output on "-" into day, month and year, in that order.
     */
    private SimpleDateFormat sdf;
    private LocationsByCategorys locations;
    private Events events;
    private AllNews news;
    private AppMenus appMenus;
    private String adImage;
    private String adLink;
    /**
     * One flag each for locations, events and news. openNotification acts only once all three are
     * true, so the call made by whichever loader finishes last is the one that opens the item.
     */
    private boolean locationGet = false;
    private boolean eventGet = false;
    private boolean newsGet = false;
    /**
     * Key under which RequestLocations looks up and stores its result. It is only read in this
     * class, so both the lookup and the store use key 0.
     */
    private int menuID = 0;
    private static WebView myWebView;
    /**
     * Toggled by popFragment. A call made while it is true only clears it.
     */
    private boolean backing = false;
    /**
     * Chosen by whatever starts the sync: true for the automatic sync in setListeners, false for
     * the footer rows. When the sync ends, loadDialogTimer either dismisses the splash (true) or
     * recreates the activity (false).
     */
    private boolean showSplash = true;


    /**
     * Scales by densityDpi relative to the 160 dpi baseline. For example, 47 dp on a 320 dpi
     * screen gives 47 * 320 / 160 = 94 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static Context getContext() {
        return context;
    }

    public static Location getLastLocation() {
        return mLastLocation;
    }

    public static FragmentTransaction getTrans() {
        return trans;
    }

    public static FragmentManager getManager() {
        return manager;
    }

    public static GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public static void setCurrentFragment(BaseFragment frag) {
        mCurrentFragment = frag;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String language) {
        MainActivity.language = language;
    }

    public static void setPopupWindow(PopupWindow pop) {
        popWindow = pop;
    }

    public static void setWebView(WebView web) {
        myWebView = web;
    }

    public static LinearLayout getMenu() {
        return menuBalk;
    }

    /**
     * Favourites are loaded from SharedPreferences in onStartUp and written back as JSON in
     * onSafe.
     */
    public static ArrayList<Locations.Location> getFavorites() {
        return favorites;
    }

    public static void setFavorites(ArrayList<Locations.Location> favoriteList) {
        favorites = favoriteList;
    }

    public static MenuBarAdapter getMenuAdapter() {
        return mAdapter;
    }

    //Hide softkeyboard if active
    public static void hideSoftKeyboard(Activity activity) {
        // When no view has focus, getCurrentFocus returns null. The NullPointerException that
        // follows is caught and printed, so the call then has no effect.
        try{
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e){
            e.printStackTrace();
        }


    }

    /**
     * The order of steps matters here: context must be set before the footer heights are converted
     * and before any request uses getContext, and onStartUp, which opens the SharedPreferences,
     * must run before those preferences are read at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = MainActivity.this.getIntent().getExtras();
        // Created before onStartUp because rateCallerCheck, which onStartUp calls, formats today's
        // date with it.
        sdf = new SimpleDateFormat("dd-MM-yyyy");
        bml = new BitmapLruCache();
        // A notification launch passes "type" and "id" extras. Only when both are present does the
        // activity later try to open that item.
        if (bundle != null) {
            if (bundle.getString("type") != null) {
                type = bundle.getString("type");
            }
            if (bundle.getString("id") != null) {
                id = bundle.getString("id");
            }
            if(type != null && id != null) {
                notification = true;
            }
        }
        // Starts the push registration, token refresh and message listener services on every
        // creation.
        Intent registerIntent = new Intent(this, RegistrationIntentService.class);
        Intent refreshIntent = new Intent(this, MyInstanceIDListenerService.class);
        Intent recieveIntent = new Intent(this, MyGcmListenerService.class);
        startService(registerIntent);
        startService(refreshIntent);
        startService(recieveIntent);

        // The image loader must be set up before the adapters call
        // ImageLoader.getInstance().displayImage.
        MainApplication.getInstance().initImageLoader();
        setContentView(R.layout.activity_main);
        contentView = findViewById(android.R.id.content);
        context = this;

        mDrawer = (InterceptingDrawerLayout) findViewById(R.id.drawerLayout);
        // The drawer stays hidden until an icon tap or a swipe opens it, and onDrawerClosed hides
        // it again.
        mDrawer.setVisibility(View.GONE);
        menuBalk = (LinearLayout) findViewById(R.id.menu_balk);
        mAdapter = new MenuBarAdapter(menuBalk, this);
        mDrawerList = (ListView) mDrawer.findViewById(R.id.left_drawer);
        mIconList = (ListView) findViewById(R.id.listview_icons);

        //main screen list
        LayoutInflater inflater = this.getLayoutInflater();
        // The icon list's footer is the sync row. A click keeps six values read from the
        // preferences, clears the preferences, writes those values back, empties the in-memory and
        // bitmap caches, and runs syncAll without the splash, so the activity is recreated when
        // the sync ends.
        View footerView = inflater.inflate(R.layout.icon_list_item, null, false);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineCollection = new OfflineCollection();
                setOfflineCollection(offlineCollection);
                locations = null;
                String lastDate = SP.getString("lastDate", "1-1-1900");
                String firstLoginDate = SP.getString("firstLoginDate", "1-1-1900");
                Boolean firstLogin = SP.getBoolean("firstLogin", false);
                Boolean syncState = SP.getBoolean("syncState", false);
                String lastAutoSync = SP.getString("lastAutoSync", "1-1-1900");
                Boolean rateCallerCalled = SP.getBoolean("rateCallerCalled", false);
                // Editor.clear is applied before the puts on commit, whatever order they were
                // called in, so the values put below survive the clear.
                SPE.clear();
                SPE.putString("LastDate", lastDate);
                SPE.putString("firstLoginDate", firstLoginDate);
                SPE.putBoolean("firstLogin", firstLogin);
                SPE.putBoolean("syncState", syncState);
                SPE.putString("lastAutoSync", lastAutoSync);
                SPE.putBoolean("rateCallerCalled", rateCallerCalled);
                showSplash = false;
                SPE.commit();
                // Clearing the bitmap cache makes the marker and ad images download again during
                // the sync.
                bml.clearCache();
                syncAll();
            }
        });

        footerView.findViewById(R.id.footer).setVisibility(View.GONE);
        ImageView footerImage = (ImageView) footerView.findViewById(R.id.image_menu);
        footerImage.setImageResource(R.drawable.synch);
        // Uses context, which is why context is assigned before this point.
        footerView.getLayoutParams().height = (int) convertDpToPixel(47, context);
        // Adding a footer makes ListView wrap the adapter set later in a HeaderViewListAdapter.
        // That wrapping is why the code elsewhere casts getAdapter() to HeaderViewListAdapter and
        // unwraps it. The footer's position is the one after the last menu row.
        mIconList.addFooterView(footerView);

        LayoutInflater inflaterText = this.getLayoutInflater();
        // The same sync row for the text drawer, with its icon hidden and a text label, so both
        // columns end with rows of equal height (47 dp).
        View footerTextView = inflaterText.inflate(R.layout.drawer_list_item, null, false);
        footerTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        footerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineCollection = new OfflineCollection();
                setOfflineCollection(offlineCollection);
                locations = null;
                String lastDate = SP.getString("lastDate", "1-1-1900");
                String firstLoginDate = SP.getString("firstLoginDate", "1-1-1900");
                Boolean firstLogin = SP.getBoolean("firstLogin", false);
                Boolean syncState = SP.getBoolean("syncState", false);
                String lastAutoSync = SP.getString("lastAutoSync", "1-1-1900");
                Boolean rateCallerCalled = SP.getBoolean("rateCallerCalled", false);
                SPE.clear();
                SPE.putString("LastDate", lastDate);
                SPE.putString("firstLoginDate", firstLoginDate);
                SPE.putBoolean("firstLogin", firstLogin);
                SPE.putBoolean("syncState", syncState);
                SPE.putString("lastAutoSync", lastAutoSync);
                SPE.putBoolean("rateCallerCalled", rateCallerCalled);
                showSplash = false;
                SPE.commit();
                bml.clearCache();
                syncAll();
            }
        });

        footerTextView.findViewById(R.id.footer).setVisibility(View.GONE);
        ImageView footerTextImage = (ImageView) footerTextView.findViewById(R.id.image_menu);
        footerTextImage.setVisibility(View.GONE);
        TextView title = (TextView) footerTextView.findViewById(R.id.text1);
        title.setText("Synch Data");
        footerTextView.getLayoutParams().height = (int) convertDpToPixel(47, context);
        mDrawerList.addFooterView(footerTextView);

        //location
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        manager = getSupportFragmentManager();
        mDrawer.setDrawerListener(this);

        // The dialog's layout is set in syncAll only after show.
        final AlertDialog.Builder loadDialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        loadDialogBuilder.setCancelable(false);
        loadDialog = loadDialogBuilder.create();
        // Opens the preferences, restores the cache and requests the app menu. Everything after it
        // that reads the preferences depends on this call.
        onStartUp();
        String lastDate = SP.getString("lastDate", "1-1-1900");
        String firstLoginDate = SP.getString("firstLoginDate", "1-1-1900");
        String lastAutoSync = SP.getString("lastAutoSync", "1-1-1900");



    }

    /**
     * Types "0", "1" and "2" select locations, events and news. Each branch scans its list for the
     * entry whose id equals the notification id and adds the matching view fragment above the
     * current screen, tagged and named with a prefix plus the id. If no entry matches, or the type
     * is another value, nothing changes.
     */
    public void openNotification() {
        if(locationGet && eventGet && newsGet) {
            if(type.equals("0")) {
                LocationsByCategorys.LocationsByCategory location = null;
                for(int x = 0; x < locations.getLocation().size(); x++) {
                    int locationId = locations.getLocation().get(x).getId();
                    if(locationId == Integer.parseInt(id)) {
                        location = locations.getLocation().get(x);
                        break;
                    }
                }
                if (location == null) {
                    return;
                }

                int locationId = location.getId();
                Bundle bundle = new Bundle();
                bundle.putString("color", color);
                bundle.putString("title", location.getTitle());
                bundle.putInt("locID", location.getId());
                BaseFragment newFragment = new ViewLocationFragment();
                newFragment.setArguments(bundle);
                // The transaction comes from the activity returned by getContext, and the fragment
                // is added rather than replaced, so back returns to the screen underneath.
                FragmentTransaction trans = ((MainActivity) MainActivity.getContext()).getSupportFragmentManager().beginTransaction();
                trans.add(R.id.fragmentContainer, newFragment, "location" + locationId);
                trans.addToBackStack("location" + locationId);
                trans.commit();
                return;
            } else if(type.equals("1")) {
                Events.Event event = null;
                for(int x = 0; x < events.getEvent().size(); x++) {
                    int eventId = events.getEvent().get(x).getId();
                    if(eventId == Integer.parseInt(id)) {
                        event = events.getEvent().get(x);
                        break;
                    }
                }
                if (event == null) {
                    return;
                }

                int eventID = event.getId();
                Bundle bundle = new Bundle();
                bundle.putString("color", color);
                bundle.putString("title", event.getTitle());
                bundle.putInt("eventID", event.getId());
                BaseFragment newFragment = new ViewEventFragment();
                newFragment.setArguments(bundle);
                FragmentTransaction trans = ((MainActivity) MainActivity.getContext()).getSupportFragmentManager().beginTransaction();
                trans.add(R.id.fragmentContainer, newFragment, "event" + eventID);
                trans.addToBackStack("event" + eventID);
                trans.commit();
                return;
            } else if(type.equals("2")) {
                AllNews.News singleNews = null;
                for(int x = 0; x < news.getNews().size(); x++) {
                    int newsId = news.getNews().get(x).getId();
                    if(newsId == Integer.parseInt(id)) {
                        singleNews = news.getNews().get(x);
                        break;
                    }
                }
                if (singleNews == null) {
                    return;
                }

                int newsID = singleNews.getId();
                final Bundle bundle = new Bundle();
                bundle.putInt("newsID", newsID);
                bundle.putString("color", color);
                bundle.putString("title", singleNews.getTitle());

                BaseFragment newFragment = new ViewNewsFragment();

                newFragment.setArguments(bundle);

                FragmentTransaction trans = ((MainActivity)MainActivity.getContext()).getSupportFragmentManager().beginTransaction();
                trans.add(R.id.fragmentContainer, newFragment, "news" + newsID);
                trans.addToBackStack("news" + newsID);
                trans.commit();
                return;
            }
        }
    }

    /**
     * First looks for the cached entry under key menuID. A missing map, a missing key or a null
     * entry falls through to a getAllLocation request, whose result is cached under the same key.
     * Either path sets locationGet and calls openNotification.
     */
    public void RequestLocations() {
        try {
            Map<Integer, LocationsByCategorys> map = getOfflineCollection().getLocationsByCategory();
            if (map != null) {
                for (Integer key : map.keySet()) {
                    if (key == menuID) {
                        locations = map.get(key);
                        if (locations != null) {
                            locationGet = true;
                            openNotification();
                        }
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (locations == null) {
            String api_call = ApiController.BASE_API + "?action=getAllLocation&lang=" + getLanguage() + "&object_id=" + Values.getInstance().getObjectId();
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(
                    new GsonRequest<>( api_call, LocationsByCategorys.class, null,new Response.Listener<LocationsByCategorys>() {
                        @Override
                        public void onResponse(LocationsByCategorys list) {
                            locations = list;
                            OfflineCollection collection = getOfflineCollection();
                            Map<Integer, LocationsByCategorys> map = collection.getLocationsByCategory();
                            map.put(menuID, list);
                            collection.setLocationsByCategory(map);
                            setOfflineCollection(collection);
                            locationGet = true;
                            openNotification();
                        }
                    }));
        }
    }

    /**
     * Uses cached events if present; otherwise it fetches them and stores the result in the
     * collection, so the next onSafe persists them.
     */
    private void RequestEvents() {
        try{
            events = getOfflineCollection().getEvents();
            if(events != null) {
                eventGet = true;
                openNotification();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if(events == null) {
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<Events>(ApiController.BASE_API + "?action=getEvent&android=1&lang=" + getLanguage() + "&object_id=" + Values.getInstance().getObjectId(), Events.class, null, new Response.Listener<Events>() {
                        @Override
                        public void onResponse(Events list) {
                            events = list;
                            getOfflineCollection().setEvents(list);
                            eventGet = true;
                            openNotification();
                        }
                    })
            );
        }
    }

    /**
     * Same pattern as RequestEvents, for news.
     */
    private void RequestAllNews() {
        try{
            news = getOfflineCollection().getAllNews();
            if(news != null) {
                newsGet = true;
                openNotification();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if(news == null) {
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<AllNews>( ApiController.BASE_API + "?action=getNews&android=1&lang=" + getLanguage() + "&object_id=" + Values.getInstance().getObjectId(), AllNews.class, null, new Response.Listener<AllNews>() {
                @Override
                public void onResponse(AllNews list) {
                    news = list;
                    getOfflineCollection().setAllNews(list);
                    newsGet = true;
                    openNotification();
                }
            })
            );
        }
    }

    @Override
    protected void onDestroy() {
        // Saves the cache before the activity is torn down.
        onSafe();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Cancelling here drops a rating prompt that is still waiting. Clearing the field lets
        // rateCallerCheck in onResume schedule a new one.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        onSafe();
        super.onPause();
    }

    /**
     * Sets the drawer's text adapter and its click handling. It then opens the first row and
     * registers the remaining listeners. Because setListeners is reached only from here, the
     * scroll mirroring, the back-stack listener, notification loading and the automatic sync all
     * wait until the app menu has loaded.
     */
    private void setTextMenuAdapter() {
        mDrawerList.setAdapter(new MenuAdapter(this, appMenus));

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getAction(position, appMenus);
                if (mDrawer.isDrawerOpen(mDrawerList)) {
                    mDrawer.closeDrawer(mDrawerList);
                }
                // The adapters are unwrapped from the footer's HeaderViewListAdapter and both
                // refreshed, so the highlight moves to the row getAction has just chosen.
                BaseAdapter adapterMenu = (BaseAdapter) ((HeaderViewListAdapter) mDrawerList.getAdapter()).getWrappedAdapter();
                BaseAdapter adapterIcon = (BaseAdapter) ((HeaderViewListAdapter) mIconList.getAdapter()).getWrappedAdapter();
                adapterMenu.notifyDataSetChanged();
                adapterIcon.notifyDataSetChanged();

            }

        });

        // Opens the first menu row before setListeners registers the back-stack listener.
        getAction(0, appMenus);
        setListeners();
    }

    /**
     * Icon column behaviour: tapping position 0 while the drawer is closed opens the drawer
     * instead of running that row's action. Any other tap runs the row's action through getAction
     * and refreshes both adapters.
     */
    private void setIconMenuAdapter() {
        mIconList.setAdapter(new IconAdapter(this, appMenus));

        mIconList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!mDrawer.isDrawerOpen(mDrawerList) && position == 0) {
                    mDrawer.setVisibility(View.VISIBLE);
                    mDrawer.openDrawer(mDrawerList);
                    BaseAdapter adapterMenu = (BaseAdapter) ((HeaderViewListAdapter) mDrawerList.getAdapter()).getWrappedAdapter();
                    BaseAdapter adapterIcon = (BaseAdapter) ((HeaderViewListAdapter) mIconList.getAdapter()).getWrappedAdapter();
                    adapterMenu.notifyDataSetChanged();
                    adapterIcon.notifyDataSetChanged();

                } else if (!mDrawer.isDrawerOpen(mDrawerList) && position > 0) {

                    getAction(position, appMenus);
                    if (mDrawer.isDrawerOpen(mDrawerList)) {
                        mDrawer.closeDrawer(mDrawerList);
                    }
                    BaseAdapter adapterMenu = (BaseAdapter) ((HeaderViewListAdapter) mDrawerList.getAdapter()).getWrappedAdapter();
                    BaseAdapter adapterIcon = (BaseAdapter) ((HeaderViewListAdapter) mIconList.getAdapter()).getWrappedAdapter();
                    adapterMenu.notifyDataSetChanged();
                    adapterIcon.notifyDataSetChanged();

                } else {
                    getAction(position, appMenus);
                    if (mDrawer.isDrawerOpen(mDrawerList)) {
                        mDrawer.closeDrawer(mDrawerList);
                    }
                    BaseAdapter adapterMenu = (BaseAdapter) ((HeaderViewListAdapter) mDrawerList.getAdapter()).getWrappedAdapter();
                    BaseAdapter adapterIcon = (BaseAdapter) ((HeaderViewListAdapter) mIconList.getAdapter()).getWrappedAdapter();
                    adapterMenu.notifyDataSetChanged();
                    adapterIcon.notifyDataSetChanged();
                }
            }

        });
    }

    /**
     * The menu comes from the cache under key 0 when present; otherwise it is fetched with the
     * parent id from Values and stored under key 0. In both cases each row's ad image is queued
     * for download, and then both list adapters are set, text first, because setTextMenuAdapter
     * also opens the first row and registers the listeners.
     */
    public void RequestAppMenus() {
        try {
            Map<Integer, AppMenus> map = offlineCollection.getAppMenus();
            if (map != null) {
                for (Integer key : map.keySet()) {
                    if (key == 0) {
                        appMenus = map.get(key);
                        if (appMenus != null) {
                            for (int i = 0; i < appMenus.getList().size(); i++) {
                                if (appMenus.getList().get(i).getAd_image() != null && appMenus.getList().get(i).getAd_image() != "") {
                                    // The ad image URL is the web base plus the relative path.
                                    // CacheMarkersTask stores the bitmap in bml under that full
                                    // URL.
                                    new CacheMarkersTask().execute(Values.getInstance().getWebUrl() + appMenus.getList().get(i).getAd_image());
                                }
                            }
                            setTextMenuAdapter();
                            setIconMenuAdapter();
                        }
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (appMenus == null) {
            VolleyHelper.getInstance(this).addToRequestQueue(new GsonRequest<>(ApiController.BASE_API + "?action=getAppMenu&parent_id=" + Values.getInstance().getAppMenuId() + "&android=1&lang=" + language + "&object_id=" + Values.getInstance().getObjectId(), AppMenus.class, null, new Response.Listener<AppMenus>() {
                @Override
                public void onResponse(AppMenus list) {
                    appMenus = list;
                    for (int i = 0; i < list.getList().size(); i++) {
                        if (list.getList().get(i).getAd_image() != null && list.getList().get(i).getAd_image() != "") {
                            new CacheMarkersTask().execute(Values.getInstance().getWebUrl() + list.getList().get(i).getAd_image());
                        }
                    }

                    Map<Integer, AppMenus> map = offlineCollection.getAppMenus();
                    map.put(0, list);
                    offlineCollection.setAppMenus(map);
                    setTextMenuAdapter();
                    setIconMenuAdapter();
                }
            })
            );
        }
    }

    private void setListeners() {
        //animation
        mIconList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDrawerList.dispatchTouchEvent(event);
                return false;
            }
        });

        // Copies the drawer's first visible row and its pixel offset onto the icon list, so the
        // rows of both columns stay aligned while either one scrolls.
        mDrawerList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                return;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View v = view.getChildAt(0);
                if (v != null) {
                    mIconList.setSelectionFromTop(firstVisibleItem, v.getTop());
                }
            }
        });
        // Touches on the drawer are replayed on the icon list. Returning false leaves the drawer's
        // own handling in place.
        mDrawerList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mIconList.dispatchTouchEvent(event);
                return false;
            }
        });

        // The mirror of the drawer's scroll listener, from the icon list back to the drawer.
        mIconList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                return;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View v = view.getChildAt(0);
                if (v != null) {
                    mDrawerList.setSelectionFromTop(firstVisibleItem, v.getTop());
                }
            }
        });
        // Turns horizontal swipes on the icon column into drawer moves. A release more than 100 px
        // right of the press opens the drawer, and any leftward movement closes and hides it. For
        // example, press at x 20 and release at x 150 (130 > 100) opens it; press at 150 and
        // release at 140 closes it. Returning false keeps list clicks and scrolling working.
        mIconList.setOnTouchListener(new View.OnTouchListener() {
            // Kept from ACTION_DOWN to the ACTION_UP that follows it.
            float x1 = 0, y1 = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        y1 = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        float x2 = event.getX();
                        float y2 = event.getY();
                        if (x2 - x1 > 100) {
                            mDrawer.setVisibility(View.VISIBLE);
                            mDrawer.openDrawer(mDrawerList);
                        }
                        if (x1 > x2) {
                            mDrawer.closeDrawer(mDrawerList);
                            mDrawer.setVisibility(View.GONE);
                        }
                        break;
                }
                return false;
            }

        });

        manager = getSupportFragmentManager();
        // Runs after every back-stack change. It takes the top entry's name as the tag, finds that
        // fragment as the current one, and parses the same name as the selected row id. Only
        // getAction's home branch uses a bare number as the name.
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                try {
                    tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                    mCurrentFragment = (BaseFragment) manager.findFragmentByTag(tag);
                    mSelectedItem = Integer.parseInt(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
                } catch (NumberFormatException e) {
                    // Names such as "items7" or "map7" fail the parse and lead to popFragment.
                    // Through the backing toggle, that call only clears the flag when it follows a
                    // pop from onBackPressed.
                    popFragment();
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    // Home empties the back stack; ArrayList reports index -1 this way.
                }
                // Before an adapter is set, getAdapter returns null. The cast chain then throws
                // the NullPointerException caught here.
                try{
                    BaseAdapter adapterMenu = (BaseAdapter) ((HeaderViewListAdapter) mDrawerList.getAdapter()).getWrappedAdapter();
                    BaseAdapter adapterIcon = (BaseAdapter) ((HeaderViewListAdapter) mIconList.getAdapter()).getWrappedAdapter();
                    adapterMenu.notifyDataSetChanged();
                    adapterIcon.notifyDataSetChanged();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // The menu bar is rebuilt for the new current fragment unless the tag is
                // LocationMapFragment, compared without regard to case. tag is a field, so it
                // keeps the previous name when the stack is empty.
                if(!tag.equalsIgnoreCase("LocationMapFragment"))
                    mAdapter.inflateMenu(mCurrentFragment);
            }
        });


        // All three loaders run for a notification launch. Each one calls openNotification as its
        // data arrives.
        if(notification == true) {
            RequestLocations();
            RequestEvents();
            RequestAllNews();
        }

        // The automatic sync does the same reset as the footer rows, but with showSplash set, so
        // the splash dialog covers the screen and is dismissed at the end instead of the activity
        // being recreated.
        if (checkLastSync()) {
            offlineCollection = new OfflineCollection();
            setOfflineCollection(offlineCollection);
            locations = null;
            String lastDate = SP.getString("lastDate", "1-1-1900");
            String firstLoginDate = SP.getString("firstLoginDate", "1-1-1900");
            Boolean firstLogin = SP.getBoolean("firstLogin", false);
            Boolean syncState = SP.getBoolean("syncState", false);
            String lastAutoSync = SP.getString("lastAutoSync", "1-1-1900");
            Boolean rateCallerCalled = SP.getBoolean("rateCallerCalled", false);
            SPE.clear();
            SPE.putString("LastDate", lastDate);
            SPE.putString("firstLoginDate", firstLoginDate);
            SPE.putBoolean("firstLogin", firstLogin);
            SPE.putBoolean("syncState", syncState);
            SPE.putString("lastAutoSync", lastAutoSync);
            SPE.putBoolean("rateCallerCalled", rateCallerCalled);
            showSplash = true;
            SPE.commit();
            bml.clearCache();
            syncAll();
        }
    }

    public boolean checkLastSync() {
        boolean timeForSync = false;
        // lastAutoSync is written by loadDialogTimer when a sync ends. An empty value, as before
        // any sync, makes a sync due.
        String lastAutoSync = SP.getString("lastAutoSync", "");
        String currentDate = sdf.format(new Date());
        if (lastAutoSync != "") {
            int savedDay = Integer.parseInt(lastAutoSync.split("-")[0]);
            int currentDay = Integer.parseInt(currentDate.split("-")[0]);

            int savedMonth = Integer.parseInt(lastAutoSync.split("-")[1]);
            int currentMonth = Integer.parseInt(currentDate.split("-")[1]);

            int savedYear = Integer.parseInt(lastAutoSync.split("-")[2]);
            int currentYear = Integer.parseInt(currentDate.split("-")[2]);

            // A sync is due when today is two or more days later in the same month, when the month
            // number is higher, or when the year number is higher. For example, saved 05-03-2016
            // is due on 07-03-2016, on 20-03-2016 and on any date in months 04 to 12, but not on
            // 06-03-2016.
            if ((savedDay + 2 <= currentDay) && lastAutoSync.split("-")[1].equalsIgnoreCase(currentDate.split("-")[1])) {
                timeForSync = true;
            } else if (currentMonth > savedMonth) {
                timeForSync = true;
            } else if (currentYear > savedYear) {
                timeForSync = true;
            }
        } else if (lastAutoSync == "") {
            timeForSync = true;
        }
        return timeForSync;
    }

    /**
     * Handles a tap on a menu row. It works out which row to highlight (highlightedMenuId),
     * records the selection and colour, and opens the screen named by the row's action. An unknown
     * action only updates selection and colour.
     */
    public void getAction(int position, AppMenus appMenus) {
        // The row is read before the try block, so a position past the end of the list throws here
        // and is not caught below.
        AppMenus.AppMenu curMenu = appMenus.getList().get(position);
        try {
            manager = getSupportFragmentManager();
            String action = curMenu.getAction();
            // Colour, ad image and ad link are taken from the row now, so showFragment can pass
            // them to the new fragment as arguments.
            color = curMenu.getColor();
            String mTitle = curMenu.getTitle();
            adImage = curMenu.getAd_image();
            adLink = curMenu.getAd_link();
            Map<Integer, AppMenus> map = offlineCollection.getAppMenus();
            int subMenu = 0;

            //check for main menu
            if (map != null) {

                // Submenus are cached under their parent row's id (see getAllAppMenuContent). A
                // cached key, other than 15, that equals this row's parent id therefore marks the
                // row as a submenu row. If the map is null, highlightedMenuId keeps its old value.
                for (Integer key : map.keySet()) {
                    if (key != 15) {
                        if (key == curMenu.getParent_id()) {
                            subMenu++;
                            break;
                        }
                    }
                }

                // In a submenu, the highlight goes to the grandparent when the parent row's
                // parent_id is not 15, and to the parent otherwise. A top-level row highlights
                // itself. Example: row 42 has parent 7 and row 7 has parent 3, so highlightedMenuId
                // is 3; if row 7's parent were 15, highlightedMenuId would be 7.
                if (subMenu == 1) {
                    boolean foundIt = false;
                    for (Integer key : map.keySet()) {

                        List<AppMenus.AppMenu> appMSub = map.get(key).getList();
                        for (AppMenus.AppMenu AP: appMSub) {
                            if(curMenu.getParent_id() == AP.getId()) {
                                if(AP.getParent_id() != 15) {
                                    foundIt = true;
                                    highlightedMenuId = AP.getParent_id();
                                    break;
                                }
                            }
                        }
                    }
                    if(!foundIt) {
                        highlightedMenuId = curMenu.getParent_id();
                    }
                } else {
                    highlightedMenuId = curMenu.getId();
                }
            }

            // Set before any fragment is created, because showFragment and getMapLocations build
            // their tags and back-stack names from it.
            mSelectedItem = curMenu.getId();
            mSelectedCategory = curMenu.getCategory_id();

            if (action != null) {
                if (action.equalsIgnoreCase("home")) {
                    color = curMenu.getColor();
                    try {
                        // Home clears the whole back stack. popBackStackImmediate throws
                        // IllegalStateException after the state has been saved, and the outer
                        // catch handles that.
                        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    trans = manager.beginTransaction();
                    BaseFragment newFragment = new HomeFragment();
                    Bundle args = new Bundle();
                    args.putString("color", color);
                    newFragment.setArguments(args);

                    mCurrentFragment = newFragment;
                    // Home is the only screen tagged and named with the bare row id. That lets the
                    // back-stack listener parse the name back into mSelectedItem, and it is the
                    // tag showFragment looks for when reusing a screen.
                    trans.replace(R.id.fragmentContainer, newFragment, mSelectedItem +"");
                    trans.addToBackStack( mSelectedItem +"");
                    trans.commit();
                } else if (action.equalsIgnoreCase("event")) {
                    // The tag strings only choose which arguments showFragment builds; the
                    // fragments themselves are tagged by showFragment. "location" and
                    // "location_distance" share LocationsFragment, and "bars" uses it too.
                    showFragment(new EventsFragment(), "EventsFragment", mTitle);
                } else if (action.equalsIgnoreCase("location") || action.equalsIgnoreCase("location_distance")) {
                    showFragment(new LocationsFragment(), "LocationsFragment", mTitle);
                } else if (action.equalsIgnoreCase("news")) {
                    showFragment(new NewsFragment(), "NewsFragment", mTitle);
                } else if (action.equalsIgnoreCase("bars")) {
                    showFragment(new LocationsFragment(), "BarsFragment", mTitle);
                } else if (action.equalsIgnoreCase("map")) {
                    showFragment(new MapFragment(), "MapFragment", mTitle);
                } else if (action.equalsIgnoreCase("must_do")) {
                    showFragment(new MustDoFragment(), "MustDoFragment", mTitle);
                } else if (action.equalsIgnoreCase("button")) {
                    showFragment(new ButtonFragment(), "ButtonFragment", mTitle);
                } else if (action.equalsIgnoreCase("converter")) {
                    showFragment(new ConverterFragment(), "ConverterFragment", mTitle);
                } else if (action.equalsIgnoreCase("tip")) {
                    showFragment(new TipCalculatorFragment(), "TipFragment", mTitle);
                } else if (action.equalsIgnoreCase("tips")) {
                    showFragment(new TipsFragment(), "TipsFragment", mTitle);
                }  else if (action.equalsIgnoreCase("intro")) {
                    showFragment(new IntrosFragment(), "IntrosFragment", mTitle);
                }

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new fragment is created only when no fragment carries the bare row id as its tag; in this
     * class only getAction's home branch gives that tag. Otherwise the existing one is shown and
     * the current one hidden. The map branch hands the open transaction to getMapLocations, which
     * adds and commits it.
     */
    public void showFragment(BaseFragment newFragment, String tag, String mTitle) {
        trans = manager.beginTransaction();
        Fragment tagFragment = manager.findFragmentByTag(mSelectedItem +"");
        if(tagFragment == null) {
            // Map and button screens are recognised by their tag, compared without regard to case.
            // A button screen gets the row id as AppMenuID plus the ad image and link; every other
            // screen gets the category id.
            if (tag.equalsIgnoreCase("mapfragment")) {
                Bundle bundle = new Bundle();
                bundle.putInt("AppMenuID", mSelectedCategory);
                bundle.putString("color", color);
                bundle.putString("title", mTitle);
                newFragment.setArguments(bundle);
                getMapLocations(newFragment);
            } else if(tag.equalsIgnoreCase("buttonfragment")) {
                Bundle bundle = new Bundle();
                bundle.putInt("AppMenuID", mSelectedItem);
                bundle.putString("color", color);
                bundle.putString("title", mTitle);
                bundle.putString("adImage", adImage);
                bundle.putString("adLink", adLink);
                newFragment.setArguments(bundle);
                trans.add(R.id.fragmentContainer, newFragment, "button" + mSelectedItem);
                trans.addToBackStack("button" + mSelectedItem);
                // Hiding rather than removing keeps the previous screen. Popping the entry
                // reverses the transaction and shows it again.
                trans.hide(mCurrentFragment);
                mCurrentFragment = newFragment;
                trans.commit();
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("AppMenuID", mSelectedCategory);
                bundle.putString("color", color);
                bundle.putString("title", mTitle);
                newFragment.setArguments(bundle);
                trans.add(R.id.fragmentContainer, newFragment, "items" + mSelectedItem);
                trans.addToBackStack("items" + mSelectedItem);
                trans.hide(mCurrentFragment);
                mCurrentFragment = newFragment;
                trans.commit();
            }
        } else {
            // The reuse branch removes any fragment tagged "MapFragment" and adds no back-stack
            // entry, so back does not undo this switch.
            BaseFragment mapFragment = (BaseFragment) manager.findFragmentByTag("MapFragment");
            if(mapFragment != null) {
                trans.remove(mapFragment);
            }
            trans.show(tagFragment);
            trans.hide(mCurrentFragment);
            mCurrentFragment = (BaseFragment) tagFragment;
            trans.commit();
        }
        // The menu bar follows whichever fragment is now current, new or reused.
        mAdapter.inflateMenu(mCurrentFragment);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Refreshes on every slide frame, so IconAdapter's drawer-open checks (home icon,
        // first-row background) follow the drawer while it moves.
        BaseAdapter adapterMenu = (BaseAdapter) ((HeaderViewListAdapter) mDrawerList.getAdapter()).getWrappedAdapter();
        BaseAdapter adapterIcon = (BaseAdapter) ((HeaderViewListAdapter) mIconList.getAdapter()).getWrappedAdapter();
        adapterMenu.notifyDataSetChanged();
        adapterIcon.notifyDataSetChanged();
        return;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onDrawerClosed(View drawerView) {
        // Hides the drawer layout again once it is fully closed, matching its hidden state from
        // onCreate.
        mDrawer.setVisibility(View.GONE);
        return;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        return;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // Also refreshes both adapters on each drawer state change, for the same reason as
        // onDrawerSlide.
        BaseAdapter adapterMenu = (BaseAdapter) ((HeaderViewListAdapter) mDrawerList.getAdapter()).getWrappedAdapter();
        BaseAdapter adapterIcon = (BaseAdapter) ((HeaderViewListAdapter) mIconList.getAdapter()).getWrappedAdapter();
        adapterMenu.notifyDataSetChanged();
        adapterIcon.notifyDataSetChanged();
        return;
    }

    /**
     * These methods describe an empty adapter: no rows and null views.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        return;
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        return;
    }

    public int getCount() {
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 0;
    }

    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Newest fix from the fused provider, polled every 5 s once connected. getLastLocation
        // returns null until the first update arrives.
        mLastLocation = location;
    }

    @Override
    public void onNewFragment(BaseFragment newFragment) {
        // Lets fragments that open screens themselves register as the current fragment.
        mCurrentFragment = newFragment;
    }

    @Override
    public void onBackNavigated() {
        //called when back is pressed
    }

    @Override
    public void onBackPressed() {
        // While the browser popup is open, back first walks the web view's history and then closes
        // the popup and clears both static references. Otherwise the fragment stack is popped. If
        // mCurrentFragment is null, the NullPointerException is caught and nothing happens.
        if (popWindow == null) {
            try {
                Class<? extends Fragment> FragClass = mCurrentFragment.getClass();
                if (FragClass == HomeFragment.class) {
                    // Leaving from home can finish the activity, so the cache is saved first.
                    onSafe();
                }
                popFragment();

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            if (myWebView != null && myWebView.canGoBack()) {
                myWebView.goBack();
            } else {
                popWindow.dismiss();
                popWindow = null;
                myWebView = null;
            }
        }

    }

    public void popFragment() {
        // Acts on every other call: with backing false it pops, or finishes the activity when one
        // entry or none is left; with backing true it only clears the flag. Example: a back press
        // pops with backing set, and if the new top name is not numeric, the back-stack listener's
        // call then only resets the flag.
        if (!backing) {
            backing = true;
            try {
                if (manager.getBackStackEntryCount() > 1) {
                    manager.popBackStackImmediate();
                } else {
                    finish();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        } else {
            backing = false;
        }
    }

    public void showLocationHeader() {
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // High-accuracy updates every 5000 ms, delivered to onLocationChanged on this activity.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5000); //5 seconds

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Starts Play services' resolution activity when one exists; otherwise it shows Play
        // services' error dialog for the error code.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
        }
    }

    public OfflineCollection getOfflineCollection() {
        return offlineCollection;
    }

    public void setOfflineCollection(OfflineCollection offlineCollection) {
        this.offlineCollection = offlineCollection;
    }

    @Override
    protected void onResume() {
        try {
            // Runs before the adapters refresh. A rating prompt cancelled in onPause can therefore
            // be scheduled again here.
            rateCallerCheck();
            if (mDrawerList != null && mDrawerList.getAdapter() != null ) {
                ((BaseAdapter) ((HeaderViewListAdapter) mDrawerList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            }
            if (mIconList != null && mIconList.getAdapter() != null ) {
                ((BaseAdapter) ((HeaderViewListAdapter) mIconList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connection is asynchronous; location updates start in onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Saves the cache and stops location updates by disconnecting the client.
        onSafe();
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    public SharedPreferences.Editor getSharedPrefsEditor() {
        return SPE;
    }

    /**
     * Serialises favourites and each part of the collection to JSON under fixed keys, stamps
     * LastDate with today's date, and commits synchronously. onStartUp reads the same keys back,
     * so renaming a key means changing both methods.
     */
    public void onSafe() {
        Gson gson = new Gson();
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        String formattedDate = sdf.format(c.getTime());
        SPE.putString("Favorites", gson.toJson(favorites));
        SPE.putString("LocationsByCategory", gson.toJson(offlineCollection.getLocationsByCategory()));
        SPE.putString("AppMenus", gson.toJson(offlineCollection.getAppMenus()));
        SPE.putString("Ads", gson.toJson(offlineCollection.getAllAds()));
        SPE.putString("News", gson.toJson(offlineCollection.getAllNews()));
        SPE.putString("FocusAreas", gson.toJson(offlineCollection.getFocusAreas()));
        SPE.putString("Events", gson.toJson(offlineCollection.getEvents()));
        SPE.putString("LocationsDetail", gson.toJson(offlineCollection.getLocationDetails()));
        SPE.putString("Currencys", gson.toJson(offlineCollection.getCurrencys()));
        SPE.putString("ChildCategorys", gson.toJson(offlineCollection.getChildCategorys()));
        SPE.putString("Markers", gson.toJson(offlineCollection.getMarkers()));
        SPE.putString("MustDos", gson.toJson(offlineCollection.getMustDos()));
        SPE.putString("LastDate", formattedDate);
        SPE.commit();
    }

    public void rateCallerCheck() {
        new SimpleDateFormat("dd-MM-yyyy HH:mm");
        // The first run stamps today as firstLoginDate.
        if (SP.getBoolean("firstLogin", false) == false) {
            SPE.putString("firstLoginDate", sdf.format(new Date()));
            SPE.putBoolean("firstLogin", true);
            SPE.commit();
        }

        // Today is compared with firstLoginDate as separate day, month and year. For example, a
        // first login on 03-05-2016 triggers on 05-05-2016 (5 - 2 >= 3), not on 04-05-2016, and
        // triggers on 01-06-2016 through the month test (6 >= 5 + 1). rateCaller then shows the
        // dialog 30 s later.
        if (timer == null) {
            if (SP.getBoolean("rateCallerCalled", false) == false) {
                String[] currentDate = sdf.format(new Date()).split("-");
                String[] firstLoginDate = SP.getString("firstLoginDate", "").split("-");
                if (firstLoginDate[0] != "") {
                    int currentDay = Integer.parseInt(currentDate[0]);
                    int currentMonth = Integer.parseInt(currentDate[1]);
                    int currentYear = Integer.parseInt(currentDate[2]);
                    int firstLoginDay = Integer.parseInt(firstLoginDate[0]);
                    int firstLoginMonth = Integer.parseInt(firstLoginDate[1]);
                    int firstLoginYear = Integer.parseInt(firstLoginDate[2]);
                    if (currentDay - 2 >= firstLoginDay) {

                        rateCaller();
                    } else if (currentMonth >= firstLoginMonth + 1) {
                        rateCaller();
                    } else if (currentYear >= firstLoginYear + 1) {
                        rateCaller();
                    }
                }
            }
        }
    }

    public void onStartUp() {
        // The preferences file name includes the location name from Values, so each location build
        // keeps its own cache. SP and SPE must be set before rateCallerCheck and the loads below.
        String pref = "yga_"+ Values.getInstance().getLocationName() + "_app";
        SP = getSharedPreferences(pref, MODE_PRIVATE);
        SPE = SP.edit();
        rateCallerCheck();
        Gson gson = new Gson();

        //loading saved arraylist favorites
        Type favoritesType = new TypeToken<ArrayList<Locations.Location>>(){}.getType();
        // Gson returns null for a null JSON string, which becomes an empty favourites list.
        favorites = gson.fromJson(SP.getString("Favorites", null), favoritesType);
        if (favorites == null) {
            favorites = new ArrayList<Locations.Location>();
        }


        //loading saved objects
        String offlineLocationsByCategory = SP.getString("LocationsByCategory", null);
        if (offlineLocationsByCategory != null) {
            // A TypeToken is needed because the generic map type is erased at run time. With it,
            // Gson turns the JSON object's string keys back into Integer keys. Each entry is
            // merged into the collection's existing map rather than replacing it.
            Type locationsByCategoryType = new TypeToken<Map<Integer, LocationsByCategorys>>(){}.getType();
            Map<Integer, LocationsByCategorys> locationsByCategoryMap = (Map<Integer, LocationsByCategorys>) gson.fromJson(offlineLocationsByCategory, locationsByCategoryType);
            for (Integer key : locationsByCategoryMap.keySet()) {
                Map<Integer, LocationsByCategorys> existingLocations = offlineCollection.getLocationsByCategory();
                existingLocations.put(key, locationsByCategoryMap.get(key));
                offlineCollection.setLocationsByCategory(existingLocations);
            }
        }

        String offlineAppMenu = SP.getString("AppMenus", null);
        if (offlineAppMenu != null) {
            Type appMenusType = new TypeToken<Map<Integer, AppMenus>>(){}.getType();
            Map<Integer, AppMenus> appMenusMap = (Map<Integer, AppMenus>) gson.fromJson(offlineAppMenu, appMenusType);
            for (Integer key : appMenusMap.keySet()) {
                Map<Integer, AppMenus> existingAppMenus = offlineCollection.getAppMenus();
                existingAppMenus.put(key, appMenusMap.get(key));
                offlineCollection.setAppMenus(existingAppMenus);
            }
        }

        String offlineMarkers = SP.getString("Markers", null);
        if (offlineMarkers != null && offlineCollection != null) {
            offlineCollection.setAllMarkers(gson.fromJson(offlineMarkers, AllMarkers.class));
            new BitmapLruCache();

            if (offlineCollection.getMarkers() != null) {
                if (offlineCollection.getMarkers().getMarkersList() != null) {
                    if (offlineCollection.getMarkers().getMarkersList().size() > 0)
                        for (int markerIndex = 0; markerIndex < offlineCollection.getMarkers().getMarkersList().size(); markerIndex++) {
                            // Each cached marker's image is downloaded in the background into bml,
                            // keyed by its full URL.
                            new CacheMarkersTask().execute(Values.getInstance().getWebUrl() + offlineCollection.getMarkers().getMarkersList().get(markerIndex).getFile_url());
                        }
                }
            }
        }


        String offlineMustDos = SP.getString("MustDos", null);
        if(offlineMustDos != null) {
            offlineCollection.setAllMustDos(gson.fromJson(offlineMustDos, AllMustDo.class));
        }

        String offlineAds = SP.getString("Ads", null);
        if(offlineAds != null) {
            offlineCollection.setAllAds(gson.fromJson(offlineAds, AllAds.class));
        }

        String offlineNews = SP.getString("News", null);
        if(offlineNews != null) {
            offlineCollection.setAllNews(gson.fromJson(offlineNews, AllNews.class));
        }

        String offlineFocusAreas = SP.getString("FocusAreas", null);
        if(offlineFocusAreas != null) {
            offlineCollection.setFocusAreas(gson.fromJson(offlineFocusAreas, FocusAreas.class));
        }

        String offlineEvents = SP.getString("Events", null);
        if(offlineEvents != null) {
            offlineCollection.setEvents(gson.fromJson(offlineEvents, Events.class));
        }

        String offlineLocationsDetail = SP.getString("LocationsDetail", null);
        if(offlineLocationsDetail != null) {
            Type locationDetailsType = new TypeToken<Map<Integer, Locations>>(){}.getType();
            Map<Integer, Locations> locationDetailsMap = (Map<Integer, Locations>) gson.fromJson(offlineLocationsDetail, locationDetailsType);
            for (Integer key : locationDetailsMap.keySet()) {
                Map<Integer, Locations> existingDetails = offlineCollection.getLocationDetails();
                existingDetails.put(key, locationDetailsMap.get(key));
                offlineCollection.setLocationDetails(existingDetails);
            }
        }

        String offlineTips = SP.getString("Tips", null);
        if (offlineTips != null) {
            offlineCollection.setTips(gson.fromJson(offlineTips, Tips.class));
        }

        String offlineCurrencys = SP.getString("Currencys", null);
        if (offlineCurrencys != null) {
            offlineCollection.setCurrencys(gson.fromJson(offlineCurrencys, Currencys.class));
        }

        String offlineChildCategorys = SP.getString("ChildCategorys", null);
        if (offlineChildCategorys != null) {
            Type childCategorysType = new TypeToken<Map<Integer, ChildCategorys>>(){}.getType();
            Map<Integer, ChildCategorys> childCategorysMap = (Map<Integer, ChildCategorys>) gson.fromJson(offlineChildCategorys, childCategorysType);
            for (int key : childCategorysMap.keySet()) {
                Map<Integer, ChildCategorys> existingChildCategorys = offlineCollection.getChildCategorys();
                existingChildCategorys.put(key, childCategorysMap.get(key));
                offlineCollection.setChildCategorys(existingChildCategorys);
            }
        }

        String lastdate = SP.getString("LastDate", null);
        if (lastdate != null) {
            Calendar c = Calendar.getInstance();
            System.out.println("Current time => " + c.getTime());
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            String formattedDate = df.format(c.getTime());
            if (!formattedDate.equalsIgnoreCase(lastdate)) {
                if (MainApplication.isNetworkAvailable(this)) {
                }
            }
        } else {
            if (MainApplication.isNetworkAvailable(this)) {
            }
        }

        // Runs before RequestAppMenus, because the menu request URL includes the language.
        checkLanguage();
        RequestAppMenus();
        isLocationServiceAvailable(this);
    }

    public void checkLanguage() {
        // Maps the device locale's language code to one of four resource strings, with English for
        // any other locale. The local variable shadows the static field, so the last line assigns
        // the field explicitly. stringHeadsUp, dialogPopup, feedbackDialog and getToastMessage
        // compare the stored value against "1" to "4".
        String lang = getResources().getConfiguration().locale.getLanguage();
        String language;
        if (lang.equalsIgnoreCase("en")) {
            language = getResources().getString(R.string.english);
        } else if (lang.equalsIgnoreCase("nl")) {
            language = getResources().getString(R.string.dutch);
        } else if (lang.equalsIgnoreCase("de")) {
            language = getResources().getString(R.string.german);
        } else if (lang.equalsIgnoreCase("es")) {
            language = getResources().getString(R.string.spanish);
        } else {
            language = getResources().getString(R.string.english);
        }
        MainActivity.language = language;
    }

    public int getDensity() {
        int density;
        // Buckets the screen density from 0 (low) to 3 (extra high). Any other dpi, including
        // higher densities, gives 4. For example, densityDpi 320 (XHIGH) returns 3.
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density = 0;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = 1;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = 2;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = 3;
                break;
            default:
                density = 4;
        }
        return density;
    }


    /**
     * Uses the locations cached under key 0 when present; otherwise it requests them and, when the
     * response arrives, passes them to the fragment and caches them under key 0. The fragment is
     * added, stacked and committed straight away either way, so with a request it first appears
     * without locations.
     */
    public void getMapLocations(final BaseFragment newFragment) {
        if (offlineCollection != null) {
            if (offlineCollection.getLocationsByCategory().containsKey(0)) {
                LocationsByCategorys locs = offlineCollection.getLocationsByCategory().get(0);
                ((MapFragment) newFragment).setLocations(locs);
            } else {
                String api_call = ApiController.BASE_API + "?action=getAllLocation&lang=" + getLanguage() + "&object_id=" + Values.getInstance().getObjectId();
                VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<LocationsByCategorys>(api_call, LocationsByCategorys.class, null, new Response.Listener<LocationsByCategorys>() {
                    @Override
                    public void onResponse(LocationsByCategorys list) {
                        ((MapFragment) newFragment).setLocations(list);
                        Map<Integer, LocationsByCategorys> map = offlineCollection.getLocationsByCategory();
                        map.put(0, list);
                        offlineCollection.setLocationsByCategory(map);
                    }
                })
                );
            }
        } else {
            String api_call = ApiController.BASE_API + "?action=getAllLocation&lang=" + getLanguage() + "&object_id=" + Values.getInstance().getObjectId();
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<LocationsByCategorys>(api_call, LocationsByCategorys.class, null, new Response.Listener<LocationsByCategorys>() {
                @Override
                public void onResponse(LocationsByCategorys list) {
                    ((MapFragment) newFragment).setLocations(list);
                    Map<Integer, LocationsByCategorys> map = offlineCollection.getLocationsByCategory();
                    map.put(0, list);
                    offlineCollection.setLocationsByCategory(map);
                }
            })
            );
        }
        // Completes the transaction that showFragment began.
        trans.add(R.id.fragmentContainer, newFragment, "map" + mSelectedItem);
        trans.addToBackStack("map" + mSelectedItem);
        trans.hide(mCurrentFragment);
        mCurrentFragment = newFragment;
        trans.commit();
    }

    public void isLocationServiceAvailable(final Context context) {
        LocationManager lm = null;
        boolean gps_enabled = false, network_enabled = false;
        // Checks both the GPS and network providers; an exception from either check counts as
        // disabled.
        if (lm == null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        // Only when both providers are off does it offer a dialog that opens the system location
        // settings.
        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage("Location service is not on, do you want to turn it on?");
            dialog.setPositiveButton("Open settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(myIntent);
                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True when an active network is connected or connecting; no network at all gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // Runs the ping command from Values and treats exit code 0 as online. waitFor blocks
            // the calling thread until the command exits; syncAll and inAppBrowser call this on
            // the main thread. An interrupted wait or a failed start returns false.
            Process ipProcess = runtime.exec(Values.getInstance().getPingCommand());
            int     exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e)          { e.printStackTrace();
        } catch (InterruptedException e) { e.printStackTrace(); }

        return false;
    }

    private static ArrayList<Locations.Location> favorites = new ArrayList<Locations.Location>();

    public int currentSequenceInt;

    public void incCurrentSequenceInt() {
        currentSequenceInt++;
    }

    /**
     * Language values "1" to "4" pick the en, nl, de and es syncing text; any other value gives an
     * empty string.
     */
    private String stringHeadsUp(String language) {
        if (language.equals("1")) {
            return getResources().getString(R.string.syncing_en);
        } else if (language.equals("2")) {
            return getResources().getString(R.string.syncing_nl);
        } else if (language.equals("3")) {
            return getResources().getString(R.string.syncing_de);
        } else if (language.equals("4")) {
            return getResources().getString(R.string.syncing_es);
        }
        return "";
    }

    private void syncAll() {
        // Without a network and a successful ping, nothing happens. No request is queued and
        // lastAutoSync is not stamped, so checkLastSync still finds a sync due next time. A
        // footer-started sync has already emptied the cache by this point.
        if (isNetworkAvailable() && isOnline()) {
            if (showSplash) {
                contentView.setBackgroundResource(R.drawable.splash);
                // The layout is set after show, so it replaces the content that the alert dialog
                // puts in place when it is first shown.
                loadDialog.show();
                loadDialog.setContentView(R.layout.dialog_load);
            }
            Toast.makeText(MainActivity.getContext(), stringHeadsUp(getLanguage()), Toast.LENGTH_LONG).show();


            // Each response writes only into offlineCollection. Nothing reaches the preferences
            // until onSafe runs.
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<AllMustDo>(ApiController.BASE_API + "?action=getMustDo&lang=" + getLanguage() + "&android=1", AllMustDo.class, null, new Response.Listener<AllMustDo>() {
                        @Override
                        public void onResponse(AllMustDo list) {
                            offlineCollection.setAllMustDos(list);
                        }
                    })
            );


            //sync markers automatically
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(
                    new GsonRequest<AllMarkers>(ApiController.BASE_API + "?action=getMarker&android=1", AllMarkers.class, null, new Response.Listener<AllMarkers>() {
                        @Override
                        public void onResponse(AllMarkers list) {
                            // Each marker's image is queued for download so the map can draw it
                            // from bml.
                            offlineCollection.setAllMarkers(list);
                            //going through marker array
                            for(int markerIndex = 0; markerIndex < list.getMarkersList().size(); markerIndex++) {
                                new CacheMarkersTask().execute(Values.getInstance().getWebUrl() + list.getMarkersList().get(markerIndex).getFile_url());
                            }
                        }
                    })
            );

            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<AllNews>( ApiController.BASE_API + "?action=getNews&android=1&lang=" + getLanguage() + "&object_id=" + Values.getInstance().getObjectId(), AllNews.class, null, new Response.Listener<AllNews>() {
                        @Override
                        public void onResponse(AllNews list) {
                            offlineCollection.setAllNews(list);
                        }
                    })
            );
            // appMenus must already be loaded, because location categories and button submenus are
            // synced from it. It goes back into the emptied cache under key 0 for offline starts.
            offlineCollection.getAppMenus().put(0, appMenus);
            syncLocationsFragment(appMenus);
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<AllAds>( ApiController.BASE_API + "?action=getAds&android=1&lang=" + getLanguage() + "&object_id=" + Values.getInstance().getObjectId(),  AllAds.class, null, new Response.Listener<AllAds>() {
                        @Override
                        public void onResponse(AllAds list) {
                            offlineCollection.setAllAds(list);
                        }
                    })
            );

            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<FocusAreas>( ApiController.BASE_API + "?action=getFocusArea&android=1&lang=" + getLanguage() + "&object_id=" + Values.getInstance().getObjectId(), FocusAreas.class, null, new Response.Listener<FocusAreas>() {
                        @Override
                        public void onResponse(FocusAreas list) {
                            offlineCollection.setFocusAreas(list);
                        }
                    })
            );

            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<Events>( ApiController.BASE_API + "?action=getEvent&android=1&lang=" + getLanguage() + "&object_id=" + Values.getInstance().getObjectId(), Events.class, null, new Response.Listener<Events>() {
                        @Override
                        public void onResponse(Events list) {
                            offlineCollection.setEvents(list);
                        }
                    })
            );

            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<Currencys>( ApiController.BASE_API + "?action=getCurrency&android=1&object_id=" + Values.getInstance().getObjectId(), Currencys.class, null, new Response.Listener<Currencys>() {
                        @Override
                        public void onResponse(Currencys list) {
                            offlineCollection.setCurrencys(list);
                        }
                    })
            );

            // Started here too, so a sync that queues no location details, or whose requests fail,
            // still ends; each detail response restarts it.
            loadDialogTimer();

        }

    }

    /**
     * Walks one menu level. Location-type rows ("location", "location_distance", "bars") fetch up
     * to 10000 locations of their category, cache them under the category id, then request each
     * location's details and the category's children. "button" rows fetch their submenu, and that
     * response calls this method again one level down.
     */
    private void syncLocationsFragment(AppMenus menus) {
        for (int i = 0; i < menus.getList().size(); i++) {
            AppMenus.AppMenu menu = menus.getList().get(i);
            String action = menu.getAction();
            final int cat_id = menu.getCategory_id();
            int id = menu.getId();
            new ArrayList<>();

            if (action.equalsIgnoreCase("location") || action.equalsIgnoreCase("location_distance") || action.equalsIgnoreCase("bars")) {
                VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<LocationsByCategorys>( ApiController.BASE_API + "?action=getLocation&count=10000" + "&cat=" + cat_id + "&android=1&lang=" + getLanguage() + "&object_id=" + Values.getInstance().getObjectId(), LocationsByCategorys.class, null, new Response.Listener<LocationsByCategorys>() {
                            @Override
                            public void onResponse(LocationsByCategorys list) {
                                Map<Integer, LocationsByCategorys> map = offlineCollection.getLocationsByCategory();
                                map.put(cat_id, list);
                                offlineCollection.setLocationsByCategory(map);
                                getAllLocations(list);
                                getAllChildCategorys(cat_id);
                            }
                        })
                );
            }


            if (action.equalsIgnoreCase("button")) {
                getAllAppMenuContent(id);
            }
        }
    }

    /**
     * The submenu is cached under its parent row's id, which getAction relies on to tell submenu
     * rows from top-level ones.
     */
    private void getAllAppMenuContent(final int appMenuID) {
        VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<AppMenus>( ApiController.BASE_API + "?action=getAppMenu&parent_id=" + appMenuID + "&android=1" + "&showAll=0&lang=" + getLanguage() + "&object_id=" + Values.getInstance().getObjectId(), AppMenus.class, null, new Response.Listener<AppMenus>() {
                    @Override
                    public void onResponse(AppMenus list) {
                        Map<Integer, AppMenus> map = offlineCollection.getAppMenus();
                        map.put(appMenuID, list);
                        offlineCollection.setAppMenus(map);
                        syncLocationsFragment(list);
                    }
                })
        );
    }

    /**
     * Sends one detail request per location and caches each result under the location id. Every
     * detail response restarts the end-of-sync timer, so the sync ends 2 s after the last one
     * arrives.
     */
    private void getAllLocations(LocationsByCategorys locations) {
        for (int i = 0; i < locations.getLocation().size(); i++) {
            LocationsByCategorys.LocationsByCategory loc = locations.getLocation().get(i);
            final int locID = loc.getId();
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<Locations>( ApiController.BASE_API + "?action=getLocationDetail&android=1&locID=" + locID + "&lang=" + getLanguage() + "&object_id=" + Values.getInstance().getObjectId(), Locations.class, null, new Response.Listener<Locations>() {
                        @Override
                        public void onResponse(Locations list) {
                            Map<Integer, Locations> map = offlineCollection.getLocationDetails();
                            map.put(locID, list);
                            offlineCollection.setLocationDetails(map);
                            loadDialogTimer();
                        }
                    })
            );
        }
    }

    /**
     * Child categories are cached under their parent category id.
     */
    private void getAllChildCategorys(final int categoryId) {
        VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<ChildCategorys>( ApiController.BASE_API + "?action=getChildCategory&android=1&cat=" + categoryId + "&lang=" + getLanguage() + "&object_id=" + Values.getInstance().getObjectId(), ChildCategorys.class, null, new Response.Listener<ChildCategorys>() {
                    @Override
                    public void onResponse(ChildCategorys list) {
                        Map<Integer, ChildCategorys> map = offlineCollection.getChildCategorys();
                        map.put(categoryId, list);
                        offlineCollection.setChildCategorys(map);
                    }
                })
        );
    }

    /**
     * Acts as a debounce: the start of a sync and every location-detail response cancel the
     * pending timer and start a new 2000 ms one. The task therefore runs 2 s after the last of them.
     */
    public synchronized void loadDialogTimer() {
        if (loadTimer != null) {
            loadTimer.cancel();
        }

        loadTimer = new Timer();
        TimerTask action = new TimerTask() {
            public void run() {
                // Timer tasks run on a background thread, so the view work is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After the automatic sync, the splash dialog and background are removed.
                        // After a footer sync, recreate runs onPause and onStop, whose onSafe
                        // saves the refreshed cache, and then onCreate, which loads it back.
                        if (showSplash) {
                            //splash
                            loadDialog.dismiss();
                            contentView.setBackgroundResource(0);
                        } else {
                            //recreate activity
                            recreate();
                        }
                        // These values are only put, not committed here. They are saved by the
                        // next commit on the editor, such as the one in onSafe during recreate or
                        // pause.
                        SPE.putBoolean("syncState", true);
                        SPE.putString("lastAutoSync", sdf.format(new Date()));
                    }
                });
            }
        };
        loadTimer.schedule(action, 2000);
    }

    public synchronized void rateCaller() {
        // Storing the timer makes rateCallerCheck skip scheduling until onPause clears it.
        timer = new Timer();
        TimerTask action = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogPopup();

                    }
                });
            }
        };
        timer.schedule(action, 30000L);
    }

    private void dialogPopup() {
        String language = getLanguage();
        String title = null;
        String message = null;
        String positiveBtn = null;
        String midBtn = null;
        String negativeBtn = null;
        // Picks the prompt texts for language values "1" to "4". Yes leads to feedbackDialog. No
        // and the middle button set rateCallerCalled, so rateCallerCheck never schedules the
        // prompt again.
        switch (language) {
            case "1":
                title = getResources().getString(R.string.app_name);
                message = getResources().getString(R.string.enjoying_the_app_en);
                positiveBtn = getResources().getString(R.string.yes_en);
                midBtn = getResources().getString(R.string.a_little_en);
                negativeBtn = getResources().getString(R.string.no_en);
                break;
            case "2":
                title = getResources().getString(R.string.app_name);
                message = getResources().getString(R.string.enjoying_the_app_nl);
                positiveBtn = getResources().getString(R.string.yes_nl);
                midBtn = getResources().getString(R.string.a_little_nl);
                negativeBtn = getResources().getString(R.string.no_nl);
                break;
            case "3":
                title = getResources().getString(R.string.app_name);
                message = getResources().getString(R.string.enjoying_the_app_de);
                positiveBtn = getResources().getString(R.string.yes_de);
                midBtn = getResources().getString(R.string.a_little_de);
                negativeBtn = getResources().getString(R.string.no_de);
                break;
            case "4":
                title = getResources().getString(R.string.app_name);
                message = getResources().getString(R.string.enjoying_the_app_es);
                positiveBtn = getResources().getString(R.string.yes_es);
                midBtn = getResources().getString(R.string.a_little_es);
                negativeBtn = getResources().getString(R.string.no_es);
                break;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        feedbackDialog();
                    }
                })
                .setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SPE.putBoolean("rateCallerCalled", true);
                        SPE.commit();
                        dialog.cancel();
                    }
                })
                .setNeutralButton(midBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SPE.putBoolean("rateCallerCalled", true);
                        SPE.commit();
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    private void feedbackDialog() {
        String language = getLanguage();
        String title = null;
        String message = null;
        String positiveBtn = null;
        String midBtn = null;
        String negativeBtn = null;
        // Rate now sets rateCallerCalled and opens the store through the market scheme, falling
        // back to the Play Store web page when no activity handles that scheme. Maybe later resets
        // firstLoginDate to today, so the countdown in rateCallerCheck starts over. Feedback opens
        // a mail chooser prefilled with the phone model and app version.
        switch (language) {
            case "1":
                title = getResources().getString(R.string.rate_app_en);
                message = getResources().getString(R.string.rate_message_en);
                positiveBtn = getResources().getString(R.string.rate_now_en);
                midBtn = getResources().getString(R.string.send_feedback_en);
                negativeBtn = getResources().getString(R.string.maybe_later_en);
                break;
            case "2":
                title = getResources().getString(R.string.rate_app_nl);
                message = getResources().getString(R.string.rate_message_nl);
                positiveBtn = getResources().getString(R.string.rate_now_nl);
                midBtn = getResources().getString(R.string.send_feedback_nl);
                negativeBtn = getResources().getString(R.string.maybe_later_nl);
                break;
            case "3":
                title = getResources().getString(R.string.rate_app_de);
                message = getResources().getString(R.string.rate_message_de);
                positiveBtn = getResources().getString(R.string.rate_now_de);
                midBtn = getResources().getString(R.string.send_feedback_de);
                negativeBtn = getResources().getString(R.string.maybe_later_de);
                break;
            case "4":
                title = getResources().getString(R.string.rate_app_es);
                message = getResources().getString(R.string.rate_message_es);
                positiveBtn = getResources().getString(R.string.rate_now_es);
                midBtn = getResources().getString(R.string.send_feedback_es);
                negativeBtn = getResources().getString(R.string.maybe_later_es);
                break;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String appPackageName = getPackageName();
                        try {
                            SPE.putBoolean("rateCallerCalled", true);
                            SPE.commit();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            SPE.putBoolean("rateCallerCalled", true);
                            SPE.commit();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Put without a commit, so the new date is saved with the next commit,
                        // such as the one in onSafe.
                        SPE.putString("firstLoginDate", sdf.format(new Date()));
                        SPE.putBoolean("rateCallerCalled", false);
                        dialog.cancel();
                    }
                })
                .setNeutralButton(midBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String appVersion = null;

                        PackageManager manager = context.getPackageManager();
                        try {
                            // appVersion stays null if the package lookup fails, and the mail text
                            // then shows "null".
                            PackageInfo info = manager.getPackageInfo(
                                    context.getPackageName(), 0);
                            appVersion = info.versionName;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.app_email)});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback " + Values.getInstance().getLocationNameUpper() + " App");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Bon dias,\n\nPhone model: " + Device.getLocalDevice(context).getModel() + "\nApp version: " + appVersion + "\nYour feedback:");
                        SPE.putBoolean("rateCallerCalled", true);
                        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /*Inapp web browser*/
    public void inAppBrowser(String url, String aTitle, String color, View mainView) {
        // Shows a full-screen popup with a header in the caller's colour; Color.parseColor throws
        // IllegalArgumentException for a malformed colour. The popup and its web view are stored
        // statically so onBackPressed can walk the page history. An empty or blank URL shows a
        // toast and closes the popup at once; otherwise the page loads whatever the connectivity
        // toast says.
        LayoutInflater inflater = (LayoutInflater) ((MainActivity) MainActivity.getContext()).getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.browser_window, null, false);

        RelativeLayout header = (RelativeLayout) inflatedView.findViewById(R.id.filter_header);
        TextView title = (TextView) header.findViewById(R.id.filter_title);
        title.setText(aTitle);
        header.setBackgroundColor(Color.parseColor(color)); //sets header color

        Button cancel = (Button) inflatedView.findViewById(R.id.cancel);
        Button done = (Button) inflatedView.findViewById(R.id.done);

        Display display = ((MainActivity) MainActivity.getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final PopupWindow popWindow = new PopupWindow(inflatedView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popWindow.setAnimationStyle(R.style.PopupFade);
        popWindow.setOutsideTouchable(true);
        popWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 150);
        MainActivity.setPopupWindow(popWindow);

        WebView myWebView = (WebView) inflatedView.findViewById(R.id.webview);
        myWebView.setWebViewClient(new WebViewClientAdapter());

        // Cache and history are cleared so every opening starts fresh, and back does not return to
        // a previous visit's pages.
        myWebView.clearCache(true);
        myWebView.getSettings().setAllowContentAccess(true);
        myWebView.clearHistory();
        myWebView.getSettings();
        myWebView.getSettings().setUseWideViewPort(false);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setSupportZoom(false);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        //set to static
        MainActivity.setWebView(myWebView);

        if (url != null && !url.trim().isEmpty()) {
            if (isNetworkAvailable() && isOnline()) {
                Toast.makeText(getContext(), getToastMessage("loading_web"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), getToastMessage("no_connection"), Toast.LENGTH_SHORT).show();
            }
            if (!url.contains("http://") && !url.contains("https://")) {
                url = "http://" + url;
            }
            myWebView.loadUrl(url);
        } else {
            Toast.makeText(getContext(), getToastMessage("not_available"), Toast.LENGTH_SHORT).show();
            popWindow.dismiss();
            MainActivity.setPopupWindow(null);
            MainActivity.setWebView(null);
        }

        cancel.setVisibility(View.INVISIBLE);
        done.setText("Close");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing also clears both static references, so later back presses go to the
                // fragment stack again.
                popWindow.dismiss();
                MainActivity.setPopupWindow(null);
                MainActivity.setWebView(null);
            }
        });
    }


    public String getToastMessage(String resource) {
        //not_available, no_connection, loading_web
        switch (resource) {
            case "not_available":
                if (getLanguage().equals("1")) {
                    return getResources().getString(R.string.not_web_available_en);
                } else if (getLanguage().equals("2")) {
                    return getResources().getString(R.string.not_web_available_nl);
                } else if (getLanguage().equals("3")) {
                    return getResources().getString(R.string.not_web_available_de);
                } else if (getLanguage().equals("4")) {
                    return getResources().getString(R.string.not_web_available_es);
                }
                break;
            case "no_connection":
                if (getLanguage().equals("1")) {
                    return getResources().getString(R.string.no_connection_en);
                } else if (getLanguage().equals("2")) {
                    return getResources().getString(R.string.no_connection_nl);
                } else if (getLanguage().equals("3")) {
                    return getResources().getString(R.string.no_connection_de);
                } else if (getLanguage().equals("4")) {
                    return getResources().getString(R.string.no_connection_es);
                }
                break;

            case "loading_web":
                if (getLanguage().equals("1")) {
                    return getResources().getString(R.string.web_loading_en);
                } else if (getLanguage().equals("2")) {
                    return getResources().getString(R.string.web_loading_nl);
                } else if (getLanguage().equals("3")) {
                    return getResources().getString(R.string.web_loading_de);
                } else if (getLanguage().equals("4")) {
                    return getResources().getString(R.string.web_loading_es);
                }
                break;
        }
        return null;
    }



    public int getScreenSize(String type) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        int result = 0;

        // "height" or "width", matched without regard to case, selects the dimension; any other
        // string returns 0.
        if(type.equalsIgnoreCase("height")) {
            result = height;
        } else if(type.equalsIgnoreCase("width")) {
            result = width;
        }
        return result;
    }

    public int getDPInPixels(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel. For example, 10 dp at density
        // 1.5 gives (int) 15.5 = 15.
        return (int) (dp * scale + 0.5f);
    }

    public ArrayList<Object> requestOpenState(Locations.Location loc) {
        // Returns a two-element list: the state code and the hours text, such as "10:00 - 18:00".
        // It is empty when there are no hours for today.
        ArrayList<Object> openReturnList = new ArrayList<Object>();
        Calendar phoneTime = Calendar.getInstance();
        /*(GMTCUR-4) WORLD TIME: GMT-04:00 */
        Calendar localTime = new GregorianCalendar(TimeZone.getTimeZone("GMT-04:00"));
        localTime.setTimeInMillis(phoneTime.getTimeInMillis());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). After the decrement Sunday becomes
        // 7, so localDay is 1 (Monday) to 7 (Sunday).
        int localDay = localTime.get(Calendar.DAY_OF_WEEK);
        if (--localDay == 0) {
            localDay = 7;
        }
        String open, close;
        int openState = 1;
        /*
            1: open
            2: opening soon (1 hour or less)
            3: closing soon (1 hour or less)
            4: closed
        * */

        try {
            // The list is indexed by localDay - 1. Monday gives 1 - 1 = 0, Saturday gives 6 - 1 =
            // 5, and Sunday gives 7 - 1 = 6. A list without that index lands in the catch below,
            // which returns an empty list.
            open = loc.getBusiness_hours().get(localDay - 1).getOpen();

            close = loc.getBusiness_hours().get(localDay - 1).getClose();
        } catch (IndexOutOfBoundsException e) {
            return openReturnList;
        }


        String[] openSplit = open.split(":");
        String[] closeSplit = close.split(":");
        String openDisplay = openSplit[0] + ":" + openSplit[1];
        String closeDisplay = closeSplit[0] + ":" + closeSplit[1];
        String businesstimes = openDisplay + " - " + closeDisplay;
        // Times become decimal hours: "09:30" gives 9 + 30 / 60 = 9.5.
        double openTime = Double.parseDouble(openSplit[0]);
        openTime += (Double.parseDouble(openSplit[1]) / 60);
        double closeTime = Double.parseDouble(closeSplit[0]);
        closeTime += (Double.parseDouble(closeSplit[1]) / 60);


        /*if close before open and open is 15.0 and close is 12.0, then add 24*/
        if(closeTime <= openTime) {
            closeTime += 24.0;
        }
        /*CHECK LOCAL DEVICE TIME */
        double currentTime = localTime.get(Calendar.HOUR_OF_DAY);

        if (localTime.get(Calendar.MINUTE) > 15 && localTime.get(Calendar.MINUTE) < 45) {
            currentTime += 0.5d;
        }
        // After midnight, a span that closes the next day is still running: 01:00 in 22.0..26.0
        // counts as 25.0.
        if (closeTime > 24.0 && currentTime < closeTime - 24.0) {
            currentTime += 24.0;
        }


        // Each of the following checks may overwrite openState, and the value left after the last
        // check is returned, except that the closed check before open keeps opening soon. A
        // current time exactly equal to openTime matches no range test and
        // keeps the default 1.
        if (currentTime > openTime && currentTime < closeTime) {
            openState = 1;
        }

        // Worked example with hours 10:00 to 18:00: at 09:10, 9.0 equals 10 - 1, so the state is
        // 2, which the closed check below keeps; at 17:20, 17.5 equals 18 - 0.5, so it is 3; at
        // 07:30 it is 4; at 12:40 it is 1.
        if (currentTime == openTime - 1d || currentTime == openTime - 0.5d) {
            openState = 2;
        }

        if (currentTime == closeTime - 1d || currentTime == closeTime - 0.5d) {
            openState = 3;
        }

        if (currentTime < openTime && openState != 2) {
            openState = 4;
        }

        if (currentTime > closeTime) {
            openState = 4;
        }


        openReturnList.add(openState);
        openReturnList.add(businesstimes);
        return openReturnList;
    }

    /**
     * Scans all cached detail keys and returns the entry stored under locID. It returns null when
     * there is no entry or when any exception occurs during the lookup.
     */
    public Locations requestLocation(int locID) {
        Locations location = null;
        try{
            Map<Integer, Locations> map = offlineCollection.getLocationDetails();
            if (map != null) {
                for (Integer key : map.keySet()) {
                    if (key == locID) {
                        location = map.get(key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Downloads one image URL off the main thread and stores the bitmap in bml under that URL. The
     * task result is always null, and a failed download is caught, so nothing is cached for it.
     */
    private class CacheMarkersTask extends AsyncTask<String,Void,Bitmap> {

        @Override
        protected Bitmap doInBackground(String...param) {
            return downloadBitmap(param[0]);
        }

        private Bitmap downloadBitmap(String url) {

            try {
                URL urlConnect = new URL(url);
                HttpURLConnection connection= (HttpURLConnection) urlConnect.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                bml.putBitmap(url, bitmap);
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
            }
            return null;
        }
    }

    /**
     * One icon row per menu entry. A new view is inflated on every call.
     */
    private class IconAdapter extends BaseAdapter {
        private Context context;
        private List<AppMenus.AppMenu> lst;

        IconAdapter(Context ctx, AppMenus list) {
            context = ctx;
            lst = list.getList();
        }

        @Override
        public boolean isEnabled(int position) {
            // The selected row is disabled so it cannot be reselected, except position 0, which
            // must stay clickable to open the drawer.
            if (lst.get(position).getId() == mSelectedItem && position > 0)
                return false;
            else
                return true;
        }

        @Override
        public int getCount() {
            return lst.size();
        }

        @Override
        public AppMenus.AppMenu getItem(int position) {
            return lst.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AppMenus.AppMenu curMenu = lst.get(position);

            View v = LayoutInflater.from(context).inflate(R.layout.icon_list_item, parent, false);
            ImageView img =  ((ImageView) v.findViewById(R.id.image_menu));

            // The home row shows its home icon while the drawer is open and its menu icon
            // otherwise.
            if(curMenu.getAction().equalsIgnoreCase("home") && mDrawer.isDrawerOpen(mDrawerList)){
                iUrl = file_url + curMenu.getIcon_home();
            } else {
                iUrl = file_url + curMenu.getIcon_menu();
            }

            ImageLoader.getInstance().displayImage(iUrl, img);


            // With the drawer closed, the first row gets a fixed grey background. Otherwise the
            // highlighted row gets its own colour, which is also copied into color, and every
            // other row is cleared.
            if (!mDrawer.isDrawerOpen(mDrawerList) && position == 0) {
                v.findViewById(R.id.listItem).setBackgroundColor(Color.parseColor("#f2f2f2"));
            }
            else if (highlightedMenuId == curMenu.getId()){
                String colors = curMenu.getColor();
                color = colors;
                v.findViewById(R.id.listItem).setBackgroundColor(Color.parseColor(colors));
            }
            else {
                v.findViewById(R.id.listItem).setBackgroundColor(Color.parseColor("#00000000"));
                img.setBackgroundColor(Color.parseColor("#00000000"));
            }
           return v;
        }
    }

    /**
     * Text rows for the drawer, matched by position to IconAdapter so both columns show the same
     * entries.
     */
    private class MenuAdapter extends BaseAdapter {
        private Context context;
        private List<AppMenus.AppMenu> lst;

        MenuAdapter(Context ctx, AppMenus list) {
            context = ctx;
            lst = list.getList();
        }

        @Override
        public boolean isEnabled(int position) {
            // Unlike IconAdapter, every position, including 0, is disabled when it is the selected
            // row.
            if (lst.get(position).getId() == mSelectedItem)
                return false;
            else
                return true;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AppMenus.AppMenu curMenu = lst.get(position);

            View v = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);

            TextView text = (TextView) v.findViewById(R.id.text1);
            ImageView img =  ((ImageView) v.findViewById(R.id.image_menu));
            img.setVisibility(View.GONE);
            text.setText(curMenu.getTitle());

            Class<? extends Fragment> FragClass = mCurrentFragment.getClass();
            // Paints the highlighted row in its own colour and copies that colour into color, as
            // IconAdapter does, so a redraw can change the colour passed to the next fragment.
            if (highlightedMenuId == curMenu.getId()){
                String colors = curMenu.getColor();
                color = colors;
                v.findViewById(R.id.listItem).setBackgroundColor(Color.parseColor(colors));
            }
            else {
                v.findViewById(R.id.listItem).setBackgroundColor(Color.parseColor("#00000000"));
                text.setBackgroundColor(Color.parseColor("#00000000"));
            }
            return v;
        }
    }

}
