/*
 * Shows one category's locations as a list with a search box, section labels and ad rows.
 * onCreateView puts a language-specific placeholder into the search field and calls
 * RequestLocations. RequestLocations takes the locations from the activity's offline collection,
 * or fetches them with Volley and caches them there, and then calls RequestFilters for child
 * categories and RequestAllAds. The list is only bound and the search listeners only installed
 * from RequestAllAds, once ads are known. A search clears and refills the shared matchedIds list
 * through the three filter methods, and filterCursor binds the matching locations. Tapping a row
 * opens a ViewLocationFragment; tapping an ad opens an in-app browser popup or the ad's linked
 * item.
 */
package com.garvedor.crapps.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvedor.crapps.GSON.GsonRequest;
import com.garvedor.crapps.GSON.Objects.AllAds;
import com.garvedor.crapps.GSON.Objects.ChildCategory;
import com.garvedor.crapps.GSON.Objects.ChildCategorys;
import com.garvedor.crapps.GSON.Objects.Locations;
import com.garvedor.crapps.GSON.Objects.LocationsByCategorys;
import com.garvedor.crapps.GSON.Objects.OfflineCollection;
import com.garvedor.crapps.GSON.VolleyHelper;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.adapters.WebViewClientAdapter;
import com.garvedor.crapps.fragments.viewFragments.ViewLocationFragment;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.webservice.ApiController;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LocationsFragment extends BaseFragment implements View.OnClickListener{


    /**
     * Root view from onCreateView; inAppBrowser also uses it as the anchor for its popup window.
     */
    private View v;
    /**
     * Full, unfiltered location list for menuID. loadCursor binds it, the filters read it, and row
     * clicks search it by id, so it must be set before any of these run.
     */
    private LocationsByCategorys locs;
    /**
     * Holds the placeholder text captured in onCreateView; onTextChanged treats a field equal to
     * it as an empty query.
     */
    private String searchWord = null;
    private EditText search;
    private RadioButton map, list;
    private Button bFilter;
    private String color;
    private String title;
    private ListView platinum;
    /**
     * Ids appended by filterNames, filterAddress and filterType; a location matching in several
     * fields appears more than once, which filterCursor tolerates.
     */
    private ArrayList<Integer> matchedIds = new ArrayList<Integer>();
    private String TAG = "LocationsFragment";
    /**
     * Category id read from the "AppMenuID" argument; it keys both offline maps and is sent as the
     * cat parameter.
     */
    private int menuID;
    private ChildCategorys childCategorys;
    private AllAds allAds;
    public LocationsFragment(){

    }

    /**
     * The result lies in 0..max-min inclusive; min is not added, and the only caller passes 0, so
     * randInt(0, 3) yields 0, 1, 2 or 3.
     */
    public static int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int bound = max - min + 1;

        // If bound is zero or negative, nextInt throws IllegalArgumentException; the empty catch
        // then leaves this 0, so randInt(0, -1) returns 0.
        int randomNum = 0;
        try {

            randomNum = rand.nextInt(bound);
        }catch (IllegalArgumentException e){

        }


        return randomNum;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be present or this throws; color must be a string
        // Color.parseColor accepts, because inAppBrowser parses it for the popup header.
        menuID=getArguments().getInt("AppMenuID");
        color=getArguments().getString("color");
        title=getArguments().getString("title");
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        v = inflater.inflate(R.layout.fragment_locations, container, false);



        platinum = (ListView) v.findViewById(R.id.must_do_platinum);
        platinum.setDrawingCacheEnabled(true);

        search = (EditText) v.findViewById(R.id.searchView);


        // The placeholder is real text in the field, not a hint; setListeners clears it on focus
        // and restores it on blur. For a language code outside "1" to "4", the layout's own text
        // stays.
        switch (MainActivity.getLanguage()){
            case "1":
                search.setText("Search in "+title);
                break;
            case "2":
                search.setText("Zoeken in "+title);
                break;
            case "3":
                search.setText("Suchen in "+title);
                break;
            case "4":
                search.setText("Búsqueda "+title);
                break;

        }
        // Captured after the placeholder is set, so it equals exactly what the field shows before
        // the user types.
        searchWord = search.getText().toString();
        ImageView searchIcon = (ImageView) v.findViewById(R.id.searchIcon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only moves focus; once setListeners has run, gaining focus also empties the
                // field.
                search.requestFocus();
            }
        });

        // Starts the fetch chain. The list stays empty until both the locations and the ads have
        // arrived.
        RequestLocations();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        MainApplication application = ((MainApplication) getActivity().getApplication());
        // Reports the category title as the screen name on every resume, including when returning
        // from a detail fragment.
        application.sendScreenName(title);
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

    /**
     * Looks up the child categories for menuID in the offline map. A missing activity or
     * collection throws NullPointerException, which is caught and printed. If nothing is found, it
     * fetches them, prepends an entry for the category itself and stores the result back in the
     * map. getChildCategorys exposes the result.
     */
    private void RequestFilters() {


        try{
            MainActivity main = (MainActivity) getActivity();


            Map<Integer, ChildCategorys> mapKinds = main.getOfflineCollection().getChildCategorys();

            if (mapKinds != null) {
                for (Integer key : mapKinds.keySet()) {
                    // menuID is an int, so the Integer key is unboxed and compared by value.
                    if (key == menuID) {
                        childCategorys = mapKinds.get(key);
                        break;
                    }
                }
            }


        }catch (NullPointerException e){
            e.printStackTrace();
        }



        // Also skipped when childCategorys was already filled by an earlier call on this instance.
        if(childCategorys == null) {
            String api_call = ApiController.BASE_API + "?action=getChildCategory&android=1&cat=" + menuID + "&lang="+MainActivity.getLanguage()+"&object_id=" + Values.getInstance().getObjectId();
            GsonRequest<ChildCategorys> gSonRequest = new GsonRequest<ChildCategorys>(api_call, ChildCategorys.class, null,
                    new Response.Listener<ChildCategorys>() {
                        @Override
                        public void onResponse(ChildCategorys list) {

                            childCategorys = list;
                            ChildCategory cc = new ChildCategory();
                            cc.setParent_id(menuID);
                            cc.setCategory_id(menuID);
                            cc.setName(title);
                            // The entry with parent_id and category_id both set to menuID and
                            // named after the title becomes index 0, so the list starts with the
                            // whole category.
                            list.getChild_category().add(0,cc);
                            // The response can arrive after the fragment has left its activity, so
                            // each use of getActivity is guarded.
                            if (((MainActivity) getActivity()) != null) {
                                if (((MainActivity) getActivity()).getOfflineCollection() != null && ((MainActivity) getActivity()).getOfflineCollection().getChildCategorys() != null)
                                {
                                    Map<Integer, ChildCategorys> mapKinds = ((MainActivity) getActivity()).getOfflineCollection().getChildCategorys();
                                    // Writes into the map the collection returned, then sets it
                                    // back; nothing is stored when the collection has no map yet.
                                    mapKinds.put(menuID, list);
                                    ((MainActivity) getActivity()).getOfflineCollection().setChildCategorys(mapKinds);
                                }
                            }

                        }
                    });
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(gSonRequest);
        }
    }

    public ChildCategorys getChildCategorys(){
        // Both branches of the conditional yield the field's value, so this returns childCategorys
        // as is, null included.
        return childCategorys!=null?childCategorys:null;
    }


    /**
     * The cache path and the network path both call RequestFilters and RequestAllAds only once
     * locs is non-null. A null entry under the key falls through to the network request.
     */
    public void RequestLocations(){

        try{
            MainActivity main = (MainActivity) getActivity();

         Map<Integer, LocationsByCategorys> mapKinds = main.getOfflineCollection().getLocationsByCategory();

        if (mapKinds != null) {
            for (Integer key : mapKinds.keySet()) {
                if (key ==  menuID) {
                    locs = mapKinds.get(key);
                    if(locs != null){
                        RequestFilters();
                        RequestAllAds();
                    }
                    break;
                }
            }
         }
        } catch (NullPointerException e){
            e.printStackTrace();
        }



        if(locs == null) {
            // A one-element array, so the URL gets a single scalar parameter; menuID 12 appends
            // "&cat=12". loadNewCursor uses the "cat[]" form instead.
            int[] catID = new int[1];

            catID[0] = menuID;
            String api_call = ApiController.BASE_API+"?action=getLocation&count=10000&android=1&lang="+MainActivity.getLanguage()+"&object_id=" + Values.getInstance().getObjectId();
            for(int i = 0; i<catID.length;i++){
                api_call+="&cat="+catID[i];
            }
            GsonRequest<LocationsByCategorys> gSonRequest = new GsonRequest<LocationsByCategorys>(api_call, LocationsByCategorys.class, null,
                    new Response.Listener<LocationsByCategorys>() {
                        @Override
                        public void onResponse(LocationsByCategorys list) {
                            // Drops the response if the fragment is no longer attached, before
                            // anything is stored or bound.
                            if (getActivity() == null) return;
                            locs = list;

                            MainActivity main = (MainActivity) getActivity();
                            OfflineCollection offline = main.getOfflineCollection();
                            // Used without a null check, so the offline collection must already
                            // hold a locations map here.
                            Map<Integer, LocationsByCategorys> mapKinds = offline.getLocationsByCategory();
                            mapKinds.put(menuID, list);

                            offline.setLocationsByCategory(mapKinds);

                            main.setOfflineCollection(offline);
                            // Same chain as the cache path, now that locs holds the fetched list.
                            RequestFilters();
                            RequestAllAds();
                        }
                    });
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(gSonRequest);
        }
    }


    /**
     * Ads come from one shared entry in the offline collection, not keyed by menuID, so one fetch
     * serves every category. With cached ads the list is bound at once; otherwise binding waits
     * for the response.
     */
    private void RequestAllAds() {

        try {
            // A missing activity or collection throws here; that is caught, and allAds stays null,
            // which triggers the request below.
            allAds = ((MainActivity) getActivity()).getOfflineCollection().getAllAds();
            if (allAds != null) {
                loadCursor();
                setListeners();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        if (allAds == null) {

            String api_call = ApiController.BASE_API + "?action=getAds&android=1&lang="+MainActivity.getLanguage()+"&object_id=" + Values.getInstance().getObjectId();
            GsonRequest<AllAds> gSonRequest = new GsonRequest<AllAds>(api_call, AllAds.class, null,
                    new Response.Listener<AllAds>() {
                        @Override
                        public void onResponse(AllAds list) {
                            // Returns before loadCursor, which needs the fragment's views and
                            // activity.
                            if (getActivity() == null) return;

                            allAds = list;
                            ((MainActivity) getActivity()).getOfflineCollection().setAllAds(list);
                            loadCursor();
                            setListeners();
                        }
                    });
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(gSonRequest);
        }
    }

    public LocationsByCategorys getLocations(){
        return locs;
    }

    /**
     * Binds the full locs list. The click listener receives the row id from
     * LocationAdapter.getItemId, which is the location id, and looks it up in locs. This works for
     * filtered adapters too, since every filtered location is also in locs.
     */
    public  void loadCursor() {

        platinum.setAdapter(new LocationAdapter(MainActivity.getContext(), locs));

        platinum.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                for (int i = 0; i < locs.getLocation().size(); i++) {
                    LocationsByCategorys.LocationsByCategory loc = locs.getLocation().get(i);
                    int locID = loc.getId();
                    // The int id is widened to long for the comparison with the adapter's row id.
                    if (locID == id) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("locID", locID);
                        bundle.putString("title", loc.getTitle());
                        bundle.putString("color", color);
                        // The detail fragment receives the list's rating value, so it can show it
                        // without reloading it.
                        bundle.putInt("rating",loc.getRating());
                        BaseFragment newFragment = new ViewLocationFragment();
                        newFragment.setArguments(bundle);
                        MainActivity.setCurrentFragment(newFragment);
                        FragmentTransaction trans = MainActivity.getManager().beginTransaction();
                        // Hiding instead of replacing keeps this fragment's view, search text and
                        // filtered list for when Back pops the transaction.
                        trans.hide(LocationsFragment.this);
                        trans.add(R.id.fragmentContainer, newFragment,"location"+locID);
                        // The back-stack name and the fragment tag both use "location" plus the
                        // id, e.g. "location42".
                        trans.addToBackStack("location"+locID);
                        trans.commit();
                        break;
                    }
                }


            }
        });
    }

    /**
     * Fetches the locations for several categories, using array parameters: {3, 7} appends
     * "&cat[]=3&cat[]=7". It replaces locs without storing it in the offline collection and binds
     * a fresh adapter. Unlike the other responses, it does not check getActivity first.
     */
    public void loadNewCursor(int[] catID){
        String api_call = ApiController.BASE_API+"?action=getLocation&android=1&count=10000&lang="+MainActivity.getLanguage()+"&object_id=" + Values.getInstance().getObjectId();
        for(int i = 0;i<catID.length;i++){
            api_call+="&cat[]="+catID[i];
        }
        GsonRequest<LocationsByCategorys> gSonRequest = new GsonRequest<LocationsByCategorys>(api_call, LocationsByCategorys.class, null,
                new Response.Listener<LocationsByCategorys>() {
                    @Override
                    public void onResponse(LocationsByCategorys list) {
                        locs = list;

                        // Invalidates the old adapter before swapping; when the list has no
                        // adapter yet, the NullPointerException is swallowed.
                        try{
                            ((BaseAdapter) platinum.getAdapter()).notifyDataSetInvalidated();
                        } catch(NullPointerException e){

                        }
                        platinum.setAdapter(new LocationAdapter(MainActivity.getContext(), locs));
                    }
                });
        VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(gSonRequest);
    }

    /*
    Functions for filter active
     */
    public void filterNames(String input) {
        // The result ids are appended to matchedIds, which is never cleared here. Callers must clear
        // it before running the filter set. Matching is a case-insensitive substring test.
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
     * Same case-insensitive substring test on the address. A location with a null address throws
     * inside the try and is skipped.
     */
    public void filterAddress(String input){
        List<LocationsByCategorys.LocationsByCategory> locations = locs.getLocation();
        for (int i = 0; i < locations.size(); i++) {
            LocationsByCategorys.LocationsByCategory loc = locations.get(i);
            String address = loc.getAddress();
            try{
                address = address.toLowerCase();
                input = input.toLowerCase();

                if (address.contains(input)) {
                    matchedIds.add(loc.getId());
                }
            }catch (NullPointerException e){

            }

        }
    }

    /**
     * Same test on the location's type; null types are skipped through the caught
     * NullPointerException.
     */
    public void filterType(String input){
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
            }catch (NullPointerException e){

            }

        }
    }

   /**
    * Keeps locs' order and the locations whose id is in matchedIds; the break stops duplicates.
    * Example: locs ids [5, 8, 9] and matchedIds [9, 5, 9] give [5, 9]. With no match, the list is
    * only made invisible and keeps its previous adapter.
    */
   public void filterCursor(String input) {
        List<LocationsByCategorys.LocationsByCategory> locations = locs.getLocation();

        ArrayList<LocationsByCategorys.LocationsByCategory> newLocs = new ArrayList<LocationsByCategorys.LocationsByCategory>();
        for(int i = 0;i<locations.size();i++){
            for (int j = 0; j < matchedIds.size(); j++) {
                if(matchedIds.get(j) == locations.get(i).getId()){
                    newLocs.add(locations.get(i));
                    break;
                }
            }
        }

        if (newLocs.size() > 0) {
            LocationsByCategorys newLoc = new LocationsByCategorys();
            newLoc.setLocation(newLocs);

            platinum.setVisibility(ListView.VISIBLE);
            platinum.setAdapter(new LocationAdapter(MainActivity.getContext(), newLoc));
        } else{
            platinum.setVisibility(ListView.INVISIBLE);
        }

    }

    /**
     * Row ids are location ids, which loadCursor's click handler relies on. getView inflates a new
     * row every time instead of reusing convertView. The label fields live in each adapter
     * instance, so each new adapter starts again with no "All" row.
     */
    private class LocationAdapter extends BaseAdapter {

        private List<LocationsByCategorys.LocationsByCategory> lst;
        private Context context;
        private View v;
        private Boolean recommend = false;
        private Boolean all = false;
        /**
         * -1 means no row has the "All" label yet; the first row with type_order 1 claims it, and
         * its position is kept for later rebinds.
         */
        private int allPosition = -1;

        LocationAdapter(Context ctx, LocationsByCategorys list) {
            context=ctx;
            lst=list.getLocation();
        }

        public int getCount() {
            return lst.size();
        }
        public Object getItem(int position) {

            return lst.get(position);
        }
        public long getItemId(int position) {

            return lst.get(position).getId();
        }
        public List<LocationsByCategorys.LocationsByCategory> getList(){
            return lst;
        }


        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {


            final LocationsByCategorys.LocationsByCategory loc = lst.get(position);

            double lat  = loc.getLat();
            double lng = loc.getLng();
            int typeOrder = loc.getType_order();
            int id = loc.getId();

            // A shared field rather than a local; it always holds the row inflated last and is
            // returned straight away.
            v = LayoutInflater.from(context).inflate(R.layout.location_section_item,parent, false);
            TextView text = (TextView) v.findViewById(R.id.textListItem);
            TextView title = (TextView) v.findViewById(R.id.location_title);
            TextView distance = (TextView) v.findViewById(R.id.location_distance);
            TextView categories = (TextView) v.findViewById(R.id.location_categories);

            ImageView img =(ImageView) v.findViewById(R.id.location_image);
            ImageView ads = (ImageView) v.findViewById(R.id.location_ads);
        final String url = ApiController.BASE_FILE_URL+loc.getThumb_url2x();
            title.setText(loc.getTitle());

            RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingBarList);
            // In a RatingBar's progress LayerDrawable, index 2 is the filled stars, 1 the
            // secondary progress and 0 the background. The first two get the same colour and the
            // empty stars are black.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

            ratingBar.setRating(loc.getRating());
            // Disabled so the bar only displays the rating and ignores touches.
            ratingBar.setEnabled(false);

            // The activity supplies a detail record per location id; only its categories are used,
            // and a null result leaves the categories text empty.
            Locations dLocations = ((MainActivity) getActivity()).requestLocation(id);
            Locations.Location location = null;

            if(dLocations != null){
                location = dLocations.getLocation();
            }



            setCategories(location, categories,loc);
            setDistance(distance, lat, lng);



            ImageLoader.getInstance().displayImage(url, img);

            setAds(position, ads);

            // Row 0 is labelled "Recommended" unless its type_order is 1. The first row with
            // type_order 1 gets "All", and later rebinds of that position keep it through the
            // middle branch. Example: type_orders [2, 2, 1, 1] label row 0 "Recommended", row 2
            // "All", and hide the label on rows 1 and 3. If row 0 has type_order 1, it gets "All".
            if(position < 1 && typeOrder !=1){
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

                text.setVisibility(TextView.VISIBLE);
                recommend = true;
                all = false;
            }else if(allPosition !=-1 && allPosition == position){
                text.setText("All");
                text.setVisibility(TextView.VISIBLE);
                allPosition = position;

            } else if(typeOrder == 1 && (!all) && allPosition == -1){
                text.setText("All");
                text.setVisibility(TextView.VISIBLE);
                all = true;
                allPosition = position;
            } else{
                text.setVisibility(TextView.GONE);

            }

            // Keep the image square: height follows the laid-out width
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
         * Rows 4, 8, 12 and so on get an ad; row 0 never does, and no ad is shown when the ad list
         * is missing or empty. Example: 3 ads give adSize 2 and an index from randInt(0, 2). Since
         * getView runs again while scrolling, the same row can show a different ad each time. The
         * ad view is set to 45 dp high; other rows keep the layout's height.
         */
        private void setAds(int position, ImageView ads) {
            if(position % 4 ==0 && position !=0 && allAds != null && allAds.getAds() != null && allAds.getAds().size()>=1)
            {

                int adSize = allAds.getAds().size() - 1;
                final AllAds.Ads randomAd = allAds.getAds().get(randInt(0, adSize));

                String adURL = ApiController.BASE_FILE_URL+randomAd.getFile_url2x();
                ImageLoader.getInstance().displayImage(adURL, ads);
                ads.getLayoutParams().height = ((MainActivity)getActivity()).getDPInPixels(45);
                ads.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Ads of type "website", in any letter case, open the in-app browser; any
                        // other type goes to the ad's openLinkedItem with this fragment and the
                        // colour.
                        if(randomAd.getType().equalsIgnoreCase("website"))
                        {
                            inAppBrowser(randomAd.getUrl());
                        }
                        else
                        {
                            randomAd.openLinkedItem(LocationsFragment.this,color);
                        }

                    }
                });
            }
        }

        /**
         * A latitude or longitude of exactly 0.0 counts as missing and hides the distance.
         * Otherwise it is the distance from the activity's last known location, in metres divided
         * by 1000 and shown with two decimals: 1534.6 m gives "1.53km". With no last location, the
         * caught exception leaves kms empty, and the text reads "km".
         */
        private void setDistance(TextView distance, double lat, double lng) {
            if(lat!=0.0 && lng !=0.0){

                String kms = "";
                try{
                    // The provider string only labels this Location object; only its coordinates
                    // are used by distanceTo.
                    Location pointLocation = new Location("Bar");
                    pointLocation.setLatitude(lat);
                    pointLocation.setLongitude(lng);


                    Float calculatedDistance = MainActivity.getLastLocation().distanceTo(pointLocation);
                    Double km = calculatedDistance/1000.0;
                    kms = round(km, 2);
                } catch(NullPointerException e){
                    e.printStackTrace();
                }

                distance.setText(kms+"km");
            }else{
                // INVISIBLE rather than GONE, so the row keeps its layout space.
                distance.setVisibility(TextView.INVISIBLE);
            }
        }

        /**
         * Joins the categories with ", " and cuts anything longer than 15 characters to 15 plus
         * "...". Example: ["Restaurant", "Cafe"] joins to 16 characters and shows "Restaurant,
         * Caf...". "Bar, Restaurant" is exactly 15 characters and stays whole. A null location
         * gives empty text.
         */
        private void setCategories(Locations.Location location, TextView categories, LocationsByCategorys.LocationsByCategory loc) {
            String dCategories = "";
            categories.setText(dCategories);

            if(location != null){
            String[] lCategories = location.getCategories();


            for(int i = 0;i<lCategories.length;i++){
                if(i == lCategories.length - 1){

                    dCategories += lCategories[i];
                } else{
                    dCategories += lCategories[i]+", ";
                }
            }}
            if(dCategories.length()>15){
                categories.setText(dCategories.substring(0, 15)+"...");
            } else{
                categories.setText(dCategories);
            }

        }

        /**
         * Uses the default locale's number format with exactly places decimals, so the separators
         * follow the device. round(2.0, 2) gives "2.00", and round(1234.5, 2) gives "1,234.50"
         * under a US locale.
         */
        public String round(double value, int places) {
            NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setMinimumFractionDigits(places);
            formatter.setMaximumFractionDigits(places);
            return formatter.format(value);

        }


    }



    /**
     * Runs each time RequestAllAds finishes with ads. The focus and editor-action setters replace
     * earlier listeners, but addTextChangedListener adds another watcher on every call.
     */
    private void setListeners() {
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus empties the field, whether it held the placeholder or a typed
                // query. The watcher then sees empty text and binds the full list again.
                if (hasFocus) {
                    search.setText("");
                } else if (search.getText().toString().equals("") || search.getText().toString() == null) {
                    switch (MainActivity.getLanguage()){
                        case "1":
                            search.setText("Search in "+title);
                            break;
                        case "2":
                            search.setText("Zoeken in "+title);
                            break;
                        case "3":
                            search.setText("Suchen in "+title);
                            break;
                        case "4":
                            search.setText("Búsqueda "+title);
                            break;

                    }
                }

            }
        });

        search.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same filters as typing does. It then drops
                // focus and hides the keyboard; a non-empty query stays, since the focus listener
                // only refills an empty field.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Cleared first because the filters only append; without it, matches from the
                    // previous query would stay in the result.
                    matchedIds.clear();
                    filterNames(search.getText().toString());
                    filterAddress(search.getText().toString());
                    filterType(search.getText().toString());
                    filterCursor(search.getText().toString());
                    search.clearFocus();
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or whitespace-only text, or the placeholder, restores the full list from
                // locs.
                if (search.length() == 0 || search.getText().toString().equals(searchWord) || search.getText().toString().trim().isEmpty()) {
                    platinum.setVisibility(ListView.VISIBLE);
                    loadCursor();
                }

                // Any other text reruns the filters from scratch on each keystroke.
                else if (search.length() >= 1) {
                    platinum.setVisibility(ListView.VISIBLE);
                    // Each keystroke starts from an empty match list, so the result reflects only
                    // the current text.
                    matchedIds.clear();
                    filterNames(s.toString());
                    filterAddress(s.toString());
                    filterType(s.toString());
                    filterCursor(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    public void inAppBrowser(String link) {
        LayoutInflater inflater = (LayoutInflater) ((MainActivity) MainActivity.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View inflatedView = inflater.inflate(R.layout.browser_window, null, false);
        RelativeLayout header = (RelativeLayout) inflatedView.findViewById(R.id.filter_header);
        // The header takes the category colour; Color.parseColor throws IllegalArgumentException
        // if the argument is not a colour it can parse.
        header.setBackgroundColor(Color.parseColor(color));

        Button cancel = (Button) inflatedView.findViewById(R.id.cancel);
        Button done = (Button) inflatedView.findViewById(R.id.done);
        TextView title = (TextView) inflatedView.findViewById(R.id.filter_title);


        Display display = ((MainActivity) MainActivity.getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);


        final PopupWindow popWindow = new PopupWindow(inflatedView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                false);
        popWindow.setAnimationStyle(R.style.PopupFade);


        popWindow.setOutsideTouchable(true);

        // showAtLocation needs the anchor view's window token, so it fails if the fragment's view
        // is not attached.
        popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 150);
        MainActivity.setPopupWindow(popWindow);

        WebView myWebView = (WebView) inflatedView.findViewById(R.id.webview);
        myWebView.setWebViewClient(new WebViewClientAdapter());

        // Clearing the cache and history means each ad page starts without content from earlier
        // visits.
        myWebView.clearCache(true);
        myWebView.clearHistory();
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        MainActivity.setWebView(myWebView);
        if (link != null) {
            if (!link.contains("http://") && !link.contains("https://")) {
                link = "http://" + link;
            }
            myWebView.loadUrl(link);
        } else {
            popWindow.dismiss();
            MainActivity.setPopupWindow(null);
            MainActivity.setWebView(null);
        }


        // The popup title and close-button text follow the language code; other codes keep the
        // layout's texts.
        switch(MainActivity.getLanguage()){

            case "1":
                //English
                title.setText(getResources().getString(R.string.title_ads_en));
                done.setText(getResources().getString(R.string.popupwindow_close_en));

                break;
            case "2":
                //Nederlands
                title.setText(getResources().getString(R.string.title_ads_nl));
                done.setText(getResources().getString(R.string.popupwindow_close_nl));
                break;
            case "3":
                //German
                title.setText(getResources().getString(R.string.title_ads_de));
                done.setText(getResources().getString(R.string.popupwindow_close_de));

                break;
            case "4":
                title.setText(getResources().getString(R.string.title_ads_es));
                done.setText(getResources().getString(R.string.popupwindow_close_es));
                //Spanish
                break;

        }
        // Only the done button closes the popup; cancel stays invisible but keeps its layout
        // space.
        cancel.setVisibility(View.INVISIBLE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same cleanup as the null-link branch, so MainActivity keeps no reference to
                // a closed popup or its WebView.
                popWindow.dismiss();
                MainActivity.setPopupWindow(null);
                MainActivity.setWebView(null);
            }
        });

    }


}
