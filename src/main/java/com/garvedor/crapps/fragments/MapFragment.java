/*
 * Shows a Google map with markers from one of four sources and opens detail fragments from marker
 * info windows. The source is chosen by the caller: a constructor taking a single location or a
 * favourites list, setLocations for category results, or setEventMarker for an event. onCreate
 * builds a deduplicated list of child categories and, when the "syncState" preference is set,
 * loads the offline marker icons; onCreateView starts initMap only when Play services are
 * available. Once the map is ready it tracks the magnetic declination, draws the markers and
 * centres the camera on the configured area. addMarkers stores each marker in mLocationsMarkers
 * keyed by its item id, and onInfoWindowClick uses that id to find or create the tagged detail
 * fragment.
 */
package com.garvedor.crapps.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garvedor.crapps.GSON.Objects.AllMarkers;
import com.garvedor.crapps.GSON.Objects.ChildCategory;
import com.garvedor.crapps.GSON.Objects.ChildCategorys;
import com.garvedor.crapps.GSON.Objects.Events;
import com.garvedor.crapps.GSON.Objects.Locations;
import com.garvedor.crapps.GSON.Objects.LocationsByCategorys;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.fragments.viewFragments.ViewEventFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewLocationFragment;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.util.BitmapLruCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MapFragment extends BaseFragment implements GoogleMap.OnInfoWindowClickListener {
    private String TAG = "MapFragment";
    private static final int LOCATION_PADDING = 100;
    private View v;
    private static Cursor mCursor;

    private GoogleMap mGoogleMap;
    private String color;
    private String title;
    /**
     * Menu id read from the "AppMenuID" argument.
     */
    private int fragID;
    private MainActivity activity;
    /**
     * Category results set through setLocations; when present they take priority in
     * onInfoWindowClick.
     */
    private LocationsByCategorys locs;
    private Events.Event event;
    private Locations.Location singleLocation;
    private ArrayList<Locations.Location> favorite;
    /**
     * Held as a field, so a detail fragment created on one info-window click is still referenced
     * on the next.
     */
    BaseFragment newFragment;

    /**
     * Per-area preferences named "yga_<location name>_app"; their "syncState" flag decides whether
     * offline marker icons are used.
     */
    private SharedPreferences SP;
    private AllMarkers dbMarkers;
    /**
     * Number of offline marker icons, or 0 when none are loaded; addMarkers scans the icon list up
     * to this count.
     */
    private int totalMarkers;
    /**
     * Unique child categories; addMarkers matches a location's first category name against these
     * to find its marker_id.
     */
    private ArrayList<ChildCategory> uCatList;
    /**
     * Duplicates are removed using ChildCategory's equals and hashCode.
     */
    private HashSet<ChildCategory> catSet = new HashSet<>();
    private BitmapLruCache bml;

    /**
     * The framework recreates fragments through this no-arg constructor; values passed to the
     * other two constructors are held only in fields, not in the arguments bundle.
     */
    public MapFragment() {}
    @SuppressLint("ValidFragment")
    public MapFragment(Locations.Location loc) {
        singleLocation = loc;
    }
    @SuppressLint("ValidFragment")
    public MapFragment(ArrayList<Locations.Location> loc) {favorite = loc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        // Without arguments, fragID stays 0 and color and title stay null.
        if (getArguments() != null) {
            fragID = getArguments().getInt("AppMenuID");
            color = getArguments().getString("color");
            title = getArguments().getString("title");
        }
        // createCatList fetches the activity itself, so it does not depend on the activity field
        // assigned below.
        createCatList();
        activity = (MainActivity)getActivity();
        SP = activity.getSharedPreferences("yga_" + Values.getInstance().getLocationName() + "_app", Context.MODE_PRIVATE);
        // When the flag is false, dbMarkers and bml stay null and totalMarkers stays 0; addMarkers
        // checks the same flag before reading them.
        if (SP.getBoolean("syncState", false)) {
            dbMarkers = activity.getOfflineCollection().getMarkers();
            bml = MainActivity.bml;
            // A missing marker collection or marker list counts as zero icons.
            if(!(dbMarkers == null) && !(dbMarkers.getMarkersList() == null))
                totalMarkers = dbMarkers.getMarkersList().size();
            else
                totalMarkers = 0;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // v is a field, so a failed inflate returns the view from an earlier call, or null on the
        // first call.
        try {
            v = inflater.inflate(R.layout.fragment_maps, container, false);
        } catch (InflateException e) {
            // keep the view as it is
        }
        // Without Play services the map is never initialised and mGoogleMap stays null.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivity.getContext()) == ConnectionResult.SUCCESS) {
            initMap();
        }
        return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStart() {

            // Sends an app-view hit with the title as screen name each time the fragment starts.
            Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
            t.setScreenName(title);
            t.send(new HitBuilders.AppViewBuilder().build());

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
        // Removes all markers and shapes when the fragment is destroyed; the map may be null if it
        // never became ready.
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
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
    /**
     * Returns null until onMapReady has run, and always when Play services were unavailable.
     */
    public GoogleMap checkMap(){
        return mGoogleMap;
    }
    /**
     * Gathers the child categories of every key in the offline category map into catSet. A null
     * activity, collection or child list is caught, and uCatList is still built from whatever was
     * added, possibly nothing.
     */
    public void createCatList(){

        try {
            MainActivity activity = (MainActivity) getActivity();
            Map<Integer, ChildCategorys> catMap = activity.getOfflineCollection().getChildCategorys();
            if(catMap != null) {
                for (Integer key : catMap.keySet()) {
                    List<ChildCategory> catList = catMap.get(key).getChild_category();
                    for (int x = 0; x < catList.size(); x++) {
                        catSet.add(catList.get(x));
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        uCatList = new ArrayList<>(catSet);
    }
    public void initMap() {
        // Requires fragment_maps to contain a SupportMapFragment with the id mapView.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().
                findFragmentById(R.id.mapView);
        // The callback runs once the map is ready; until then mGoogleMap is null, and setLocations
        // defers drawing.
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                // A left padding of 50 px shifts the map controls and the visible centre to the
                // right.
                mGoogleMap.setPadding(50,0,0,0);
                mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                // The platform throws SecurityException here if location permission is not
                // granted.
                mGoogleMap.setMyLocationEnabled(true);
                mGoogleMap.setOnInfoWindowClickListener(MapFragment.this);
                mGoogleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        // Builds the Earth's magnetic field model at the current position,
                        // altitude in metres and time in milliseconds; getDeclination gives
                        // degrees east of true north.
                        GeomagneticField field = new GeomagneticField(
                                (float) location.getLatitude(),
                                (float) location.getLongitude(),
                                (float) location.getAltitude(),
                                System.currentTimeMillis()
                        );
                        mDeclination = field.getDeclination();
                    }
                });
                // addMarkers clears the map first, then the camera moves to the configured start
                // area.
                addMarkers();
                moveMapToIsland();
            }
        });
    }

    private void moveMapToIsland() {
        // Initializes the Maps classes so that CameraUpdateFactory can be used.
        MapsInitializer.initialize(getActivity());
        LatLng loc = new LatLng(Values.getInstance().getMapLat(),Values.getInstance().getMapLng());
        // Centring and zooming are two separate camera moves: first to the configured latitude and
        // longitude, then to the configured zoom.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
        mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(Values.getInstance().getMapZoom()));
    }
    /**
     * Centres on loc at zoom 13 and adds an untitled marker that is not stored in
     * mLocationsMarkers, so onInfoWindowClick finds no entry for it. mGoogleMap must already be
     * ready.
     */
    public void moveMap(LatLng loc){
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
        mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        mGoogleMap.addMarker(new MarkerOptions()
                .position(loc));
    }
    private float mDeclination;

    /**
     * Maps an item id to its marker; a repeated id overwrites the earlier entry, keeping the last
     * marker.
     */
    private SparseArray<Marker> mLocationsMarkers = new SparseArray<>();
    /**
     * Only the first source that is set gets drawn, in the order single location, category
     * results, event, favourites.
     */
    public void addMarkers() {
        mGoogleMap.clear();
        if(singleLocation != null){
            double lat = singleLocation.getLat();
            double lng = singleLocation.getLng();
            int id = singleLocation.getId();
            String markerTitle = singleLocation.getTitle();
            LatLng latLng = new LatLng(lat, lng);
            Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(markerTitle));
            mLocationsMarkers.put(id, marker);

        }else if (locs != null) {
            for (int i = 0; i < locs.getLocation().size(); i++) {
                LocationsByCategorys.LocationsByCategory loc = locs.getLocation().get(i);
                double lat = loc.getLat();
                double lng = loc.getLng();
                int id = loc.getId();
                String markerTitle = loc.getTitle();
                LatLng latLng = new LatLng(lat, lng);
                Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(markerTitle));
                // For synced data the icon is found in steps: the location's offline details by
                // id, then its first category name, then a category with that name and a non-zero
                // marker_id, then the marker entry with that id, whose file URL is looked up in
                // the bitmap cache.
                if (SP.getBoolean("syncState", false)) {
                    try {
                        Map<Integer, Locations> locMap = activity.getOfflineCollection().getLocationDetails();
                        if(locMap!=null) {
                            for (Integer key : locMap.keySet()) {
                                // The Integer key is unboxed and compared by value with the
                                // location id.
                                if (key == loc.getId()) {
                                    Locations location = locMap.get(key);
                                    if (location != null) {
                                        String currentCategory = location.getLocation().getCategories()[0];
                                        for (int q = 0; q < uCatList.size(); q++) {
                                            if (currentCategory.equals(uCatList.get(q).getName()) && !(uCatList.get(q).getMarker_id() == 0)) {
                                                for (int a = 0; a < totalMarkers; a++) {
                                                    if (uCatList.get(q).getMarker_id() == dbMarkers.getMarkersList().get(a).getId()) {
                                                        Bitmap icon = bml.getBitmap(Values.getInstance().getWebUrl() + dbMarkers.getMarkersList().get(a).getFile_url());
                                                        // The icon is scaled to twice its size without
                                                        // filtering, so a 24x24 bitmap becomes 48x48 with
                                                        // blocky edges.
                                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(icon, icon.getWidth() * 2, icon.getHeight() * 2, false)));
                                                    }
                                                }
                                            }
                                        }
                                        // Once the matching location is handled, the key scan
                                        // stops.
                                        break;
                                    }
                                }
                            }
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                // The marker is stored whether or not a custom icon was applied.
                mLocationsMarkers.put(id, marker);
            }
        }else if (event != null){
            double lat = event.getLat();
            double lng = event.getLng();
            int id = event.getId();
            String markerTitle = event.getTitle();
            LatLng latLng = new LatLng(lat, lng);
            Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(markerTitle));
            mLocationsMarkers.put(id, marker);
        } else if(favorite != null && favorite.size()>0){
            for (int i = 0; i < favorite.size(); i++) {
                Locations.Location loc = favorite.get(i);
                double lat = loc.getLat();
                double lng = loc.getLng();
                int id = loc.getId();
                String markerTitle = loc.getTitle();
                LatLng latLng = new LatLng(lat, lng);
                Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(markerTitle));
                mLocationsMarkers.put(id, marker);
            }
        }
    }

    /**
     * Branches on the sources in the order category results, event, single location, which differs
     * from addMarkers; favourites have no branch, so their info windows open nothing. The clicked
     * marker is found by equality in mLocationsMarkers, and its key gives the item id and the tag
     * "marker<id>".
     */
    @Override
    public void onInfoWindowClick(final Marker marker) {
        if(locs!=null) {
            for (int i = 0; i < mLocationsMarkers.size(); i++) {
                if (mLocationsMarkers.valueAt(i).equals(marker)) {
                    FragmentManager manager = MainActivity.getManager();
                    FragmentTransaction trans = MainActivity.getManager().beginTransaction();
                    // A ViewLocationFragment is created only when the marker's id matches one of
                    // the category results.
                    for (int k=0;k<locs.getLocation().size();k++){
                        if (mLocationsMarkers.keyAt(i)==locs.getLocation().get(k).getId()){
                            newFragment = new ViewLocationFragment();
                            break;
                        }
                    }
                    String tag = "marker"+mLocationsMarkers.keyAt(i);
                    BaseFragment tagFragment = (BaseFragment) manager.findFragmentByTag(tag);
                    // An existing fragment with the same tag is shown again instead of adding a
                    // duplicate.
                    if (tagFragment == null && newFragment != null) {
                        final Bundle args = new Bundle();
                        // The same id is stored under both "eventID" and "locID".
                        args.putInt("eventID", mLocationsMarkers.keyAt(i));
                        args.putInt("locID", mLocationsMarkers.keyAt(i));
                        args.putString("title", marker.getTitle());
                        args.putString("color", color);
                        newFragment.setArguments(args);
                        trans.add(R.id.fragmentContainer, newFragment, "marker" + mLocationsMarkers.keyAt(i));
                        // Hiding the map rather than replacing it keeps its state; popping the
                        // "marker<id>" back-stack entry shows it again.
                        trans.hide(this);
                        trans.addToBackStack("marker" + mLocationsMarkers.keyAt(i));
                        trans.commit();
                    } else {
                        trans.show(tagFragment);
                        trans.hide(this);
                        trans.commit();
                    }
                    break;
                }
            }
        }else if(event!=null) {
            for (int i = 0; i < mLocationsMarkers.size(); i++) {
                if (mLocationsMarkers.valueAt(i).equals(marker)) {
                    FragmentManager manager = MainActivity.getManager();
                    FragmentTransaction trans = MainActivity.getManager().beginTransaction();
                    // Both outcomes of this comparison create a ViewEventFragment.
                    if (marker.getId().equals(event.getId()))
                        newFragment = new ViewEventFragment();
                    else
                        newFragment = new ViewEventFragment();

                    String tag = "marker"+mLocationsMarkers.keyAt(i);
                    BaseFragment tagFragment = (BaseFragment) manager.findFragmentByTag(tag);
                    if (tagFragment == null) {
                        final Bundle args = new Bundle();
                                args.putInt("eventID", mLocationsMarkers.keyAt(i));
                        args.putInt("locID", mLocationsMarkers.keyAt(i));
                        args.putString("title", marker.getTitle());
                        args.putString("color", color);
                        newFragment.setArguments(args);
                        trans.add(R.id.fragmentContainer, newFragment, "marker" + mLocationsMarkers.keyAt(i));
                        trans.hide(this);
                        trans.addToBackStack("marker" + mLocationsMarkers.keyAt(i));
                        trans.commit();
                    } else {
                        trans.show(tagFragment);
                        trans.hide(this);
                        trans.commit();
                    }
                    break;
                }
            }
        }else if(singleLocation!=null) {
            for (int i = 0; i < mLocationsMarkers.size(); i++) {
                if (mLocationsMarkers.valueAt(i).equals(marker)) {
                    FragmentManager manager = MainActivity.getManager();
                    FragmentTransaction trans = MainActivity.getManager().beginTransaction();
                    // The marker id string is compared with the location id as text; on a match
                    // the method returns before any transaction is committed.
                    if (marker.getId().equalsIgnoreCase(""+singleLocation.getId())) {
                        newFragment = new ViewLocationFragment();
                        return;
                    }
                    else
                        newFragment = new ViewLocationFragment();


                    String tag = "marker"+mLocationsMarkers.keyAt(i);
                    BaseFragment tagFragment = (BaseFragment) manager.findFragmentByTag(tag);
                    if (tagFragment == null) {
                        final Bundle args = new Bundle();
                        args.putInt("eventID", mLocationsMarkers.keyAt(i));
                        args.putInt("locID", mLocationsMarkers.keyAt(i));
                        args.putString("title", marker.getTitle());
                        args.putString("color", color);
                        newFragment.setArguments(args);
                        trans.add(R.id.fragmentContainer, newFragment, "marker" + mLocationsMarkers.keyAt(i));
                        trans.hide(this);
                        trans.addToBackStack("marker" + mLocationsMarkers.keyAt(i));
                        trans.commit();
                    } else {
                        trans.show(tagFragment);
                        trans.hide(this);
                        trans.commit();
                    }
                    break;
                }
            }
        }
    }



    /**
     * Markers are drawn immediately only when the map is ready and none exist yet; otherwise
     * onMapReady's addMarkers picks up these results, and results set after markers already exist
     * appear only when addMarkers runs again.
     */
    public void setLocations(LocationsByCategorys locs) {
        this.locs = locs;
        if (mLocationsMarkers.size() == 0 && mGoogleMap != null) {
            addMarkers();
        }
    }
    /**
     * Only stores the event; it is drawn at the next addMarkers call, from onMapReady or
     * setLocations, and only if no single location or category results are set.
     */
    public void setEventMarker(Events.Event event){
        this.event = event;
    }



}
