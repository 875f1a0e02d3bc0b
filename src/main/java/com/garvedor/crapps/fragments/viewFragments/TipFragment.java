/*
 * Shows one tip, chosen by the "tipID" argument, as localized question headings with their
 * answers, an image slider with dot indicators, and a list of tappable location names.
 * onCreateView binds the views and calls requestTips. requestTips reads the tips from the
 * activity's offline collection or, if they are missing, fetches them with Volley and caches them.
 * Either path then runs fillFields and setViewPager. fillFields calls RequestLocations, which
 * resolves locations the same cache-or-fetch way before addLocationButtons links each one to a
 * ViewLocationFragment.
 */
package com.garvedor.crapps.fragments.viewFragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.garvedor.crapps.GSON.GsonRequest;
import com.garvedor.crapps.GSON.Objects.LocationsByCategorys;
import com.garvedor.crapps.GSON.Objects.OfflineCollection;
import com.garvedor.crapps.GSON.Objects.Tips;
import com.garvedor.crapps.GSON.VolleyHelper;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.adapters.ImagePagerAdapter;
import com.garvedor.crapps.customViews.DrawerSafeViewPager;
import com.garvedor.crapps.fragments.BaseFragment;
import com.garvedor.crapps.fragments.BaseImageSliderFragment;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.util.PagerRotationTimer;
import com.garvedor.crapps.webservice.ApiController;

import java.util.Map;

/**
 * Acts as its own ViewPager page listener so the dot row can be redrawn on every page change.
 */
public class TipFragment extends BaseImageSliderFragment implements ViewPager.OnPageChangeListener {

    private String color, title;
    private int tipID;

    private LinearLayout buttonLayout, circleLayout;
    /**
     * Set from the offline cache or a network response; fillFields, addLocationButtons and
     * setViewPager all read it and assume it is non-null.
     */
    private Tips tips;
    /**
     * Looked up in the offline table under menuID, or filled by the getAllLocation response;
     * addLocationButtons matches its ids against the tip's location ids.
     */
    private LocationsByCategorys locs;
    /**
     * Key under which the locations table is read and written; nothing in this class changes it
     * from 0.
     */
    private int menuID = 0;
    private static final String TAG = "tipsByLocals";
    /**
     * Static, so the generated base view id is shared by every instance in the process; dot i gets
     * id+i.
     */
    private static int id;
    private DrawerSafeViewPager viewPager;
    private  int appMenuId=0;
    /**
     * Reads the arguments bundle, which must be present or getArguments() is null. A missing int
     * key yields 0, so a missing "tipID" matches only a tip whose id is 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get data
        color = getArguments().getString("color");
        title = getArguments().getString("title");
        tipID = getArguments().getInt("tipID");
        appMenuId = getArguments().getInt("AppMenuID");
    }

    private TextView name, function, work, doing, mean, favorite_spot, locations_title;
    private View v;

    @Override
    public void updateUI() {

    }

    @Override
    public void loadCursor() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Every view field must be assigned before requestTips runs, because cached tips make it call
     * fillFields and setViewPager synchronously within this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.view_tip, container, false);




        //get views
        name = (TextView) v.findViewById(R.id.tip_title_name_1);
        function = (TextView) v.findViewById(R.id.tip_function_text);
        work = (TextView) v.findViewById(R.id.tip_work_text);
        doing = (TextView) v.findViewById(R.id.tip_doing_text);
        mean = (TextView) v.findViewById(R.id.tip_mean_text);
        favorite_spot = (TextView) v.findViewById(R.id.tip_favorite_spot_text);
        locations_title = (TextView) v.findViewById(R.id.tip_locations_title);

        buttonLayout = (LinearLayout) v.findViewById(R.id.tip_layout_7);
        circleLayout = (LinearLayout) v.findViewById(R.id.circleSlider);

        viewPager = (DrawerSafeViewPager) v.findViewById(R.id.viewPager_object_slider);
        //Holds a fixed ratio 4:3
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Derives the pager height from its width at 4:3, so a width of 400 gives
                // (400/4)*3 = 300.
                double width = (double) (right-left);
                double height = (width/4d)*3d;
                v.getLayoutParams().height = (int)height;
            }
        });
        // Hands the pager to the base class's one-argument setViewPager; the no-argument overload
        // below builds the adapter and the dots.
        setViewPager(viewPager);

        requestTips();
        //Hide rating bar for tips
        ((RatingBar) v.findViewById(R.id.ratingBar1)).setVisibility(View.GONE);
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

        ((MainApplication) getActivity().getApplication()).sendScreenName("TipFragment");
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
        // The slider's timer pages this view's pager, so it stops with the view.
        imageSwap.cancel();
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
    public boolean needShowTitle() {return false;}

    /**
     * Tries the cache first and falls back to the network only while tips is still null.
     */
    private void requestTips(){
        try {
            // The catch swallows a NullPointerException thrown here, in fillFields or in
            // setViewPager. If the throw comes after tips was assigned, no network request
            // follows.
            tips = ((MainActivity) getActivity()).getOfflineCollection().getTips();
            if (tips != null){
                fillFields();
                setViewPager();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Reached when the cache held nothing or the lookup threw before tips was assigned.
        if (tips == null) {
            GsonRequest<Tips> mGsonRequest
                    = new GsonRequest<Tips>(
                    ApiController.BASE_API + "?action=getTips&android=1&lang=" + MainActivity.getLanguage() + "&object_id=" + Values.getInstance().getObjectId(),
                    Tips.class,
                    null,
                    new Response.Listener<Tips>() {
                        @Override
                        public void onResponse(Tips response) {
                            // The response can arrive after the fragment is detached; without this
                            // guard getActivity() and the views would be unusable.
                            if (!isAdded()) return;
                            // Storing the response in the offline collection lets the next
                            // TipFragment skip the request.
                            tips = response;
                            ((MainActivity) getActivity()).getOfflineCollection().setTips(response);
                            fillFields();
                            setViewPager();
                        }
                    }

            );
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(mGsonRequest);
        }
    }
    /**
     * Question labels default to English and are replaced only for language code "2". Codes "3",
     * "4" and any other code keep the English text.
     */
    private void fillFields()  {
        String Function = "What is your function?";
        String Work = "What kind of work do you have?";
        String Doing = "What do you do on the island?";
        String meanText = "What does " + Values.getInstance().getLocationNameSpecialUpper() + " mean to you?";
        String spotText = "What is your favorite spot on the island?";
        String locText = "People can't leave " + Values.getInstance().getLocationNameSpecialUpper() + " without visiting:";

        // Language codes come from MainActivity.getLanguage() as strings; the same code is sent as
        // the lang parameter in the requests.
        switch (MainActivity.getLanguage()) {
            case "1": // English
                Function = "What is your function?";
                Work = "What kind of work do you have?";
                Doing = "What do you do on the island?";
                meanText = "What does " + Values.getInstance().getLocationNameSpecialUpper() + " mean to you?";
                spotText = "What is your favorite spot on the island?";
                locText = "People can't leave " + Values.getInstance().getLocationNameSpecialUpper() + " without visiting:";
                break;
            case "2": // Dutch
                Function = "Wat is uw functie?";
                Work = "Wat voor werk doet u?";
                Doing = "Wat doet u op het eiland?";
                meanText = "Wat betekent " + Values.getInstance().getLocationNameSpecialUpper() + " voor u?";
                spotText = "Wat is uw favoriete plek op het eiland?";
                locText = "Mensen kunnen niet van " + Values.getInstance().getLocationNameSpecialUpper() + " weg gaan zonder deze locaties te bezoeken:";
                break;
            // Codes "3" and "4" repeat the English wording.
            case "3":
                Function = "What is your function?";
                Work = "What kind of work do you have?";
                Doing = "What do you do on the island?";
                meanText = "What does " + Values.getInstance().getLocationNameSpecialUpper() + " mean to you?";
                spotText = "What is your favorite spot on the island?";
                locText = "People can't leave " + Values.getInstance().getLocationNameSpecialUpper() + " without visiting:";
                break;
            case "4":
                Function = "What is your function?";
                Work = "What kind of work do you have?";
                Doing = "What do you do on the island?";
                meanText = "What does " + Values.getInstance().getLocationNameSpecialUpper() + " mean to you?";
                spotText = "What is your favorite spot on the island?";
                locText = "People can't leave " + Values.getInstance().getLocationNameSpecialUpper() + " without visiting:";
                break;
            default:
                break;
        }

        //loop thru tips
        for (int x = 0; x < tips.getTip().size(); x++) {
            //check if id matches
            if (tips.getTip().get(x).getId() == tipID) {
                //fill fields
                name.setText(tips.getTip().get(x).getName());
                // Each field becomes a bold question, a line break, then the answer. The answer is
                // concatenated into the markup, so any HTML tags in it are rendered too.
                function.setText(Html.fromHtml("<b>"+Function+"</b><br>"+tips.getTip().get(x).getFunction()));
                work.setText(Html.fromHtml("<b>"+Work+"</b><br>"+tips.getTip().get(x).getWork()));
                doing.setText(Html.fromHtml("<b>"+Doing+"</b><br>"+tips.getTip().get(x).getDoing()));
                mean.setText(Html.fromHtml("<b>"+meanText+"</b><br>"+tips.getTip().get(x).getMean()));
                favorite_spot.setText(Html.fromHtml("<b>"+spotText+"</b><br>"+tips.getTip().get(x).getFavorite_spot_why()));
                locations_title.setText(Html.fromHtml("<b>"+locText+"</b>"));
                // Runs once per tip whose id equals tipID. If no tip matches, the fields stay as
                // inflated and no locations are requested.
                RequestLocations();
            }


        }
    }

    /**
     * Uses the cached table entry for menuID when it exists; otherwise it requests all locations
     * for the current object and stores them under menuID.
     */
    public void RequestLocations()  {
        try {
            MainActivity activity = (MainActivity) getActivity();
            Map<Integer, LocationsByCategorys> table = activity.getOfflineCollection().getLocationsByCategory();
            if (table != null) {
                for (Integer key : table.keySet()) {
                    // key is an Integer and menuID an int, so key is unboxed and the comparison is
                    // numeric.
                    if (key == menuID) {
                        locs = table.get(key);
                        if (locs != null) {
                            addLocationButtons();
                            break;
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // locs keeps any earlier value, so this fetch happens only while nothing has been resolved
        // yet.
        if (locs == null) {
            String api_call = ApiController.BASE_API + "?action=getAllLocation&lang=" +
                    MainActivity.getLanguage()
                    + "&object_id="
                    +  Values.getInstance().getObjectId();

            GsonRequest<LocationsByCategorys> mGsonRequest
                    = new GsonRequest<>(
                    api_call,
                    LocationsByCategorys.class,
                    null,
                    new Response.Listener<LocationsByCategorys>() {
                        @Override
                        public void onResponse(LocationsByCategorys response) {
                            // Same detach guard as the tips response, before the activity and its
                            // collection are touched.
                            if (!isAdded()) return;
                            locs = response;
                            MainActivity activity = (MainActivity) getActivity();
                            OfflineCollection collection = activity.getOfflineCollection();
                            Map<Integer, LocationsByCategorys> table = collection.getLocationsByCategory();
                            // Writes the result back through the collection and the activity so
                            // later screens find it in the cache.
                            table.put(menuID, response);
                            collection.setLocationsByCategory(table);
                            activity.setOfflineCollection(collection);
                            addLocationButtons();
                        }
                    }

            );
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(mGsonRequest);
        }
    }

    /**
     * Adds one text row per location listed on the matching tip, in the tip's own order, for which
     * locs has a location with the same id. Listed ids with no match in locs produce no row.
     */
    private void addLocationButtons() {
        //loop thru tips
        for (int x = 0; x < tips.getTip().size(); x++) {
            //check if id matches
            if (tips.getTip().get(x).getId() == tipID) {
                //loop thru tips locations
                for (int y = 0; y < tips.getTip().get(x).getLocation().size(); y++) {
                    // A linear scan of all locations for each tip location, so the cost is tip
                    // locations times total locations.
                    for (int z = 0; z < locs.getLocation().size(); z++) {
                        //check if id exists
                        if (locs.getLocation().get(z).getId() == tips.getTip().get(x).getLocation().get(y).getLocation_id()) {
                            /****** create textview *********/
                            final TextView button = new TextView(getActivity());
                            // setLineSpacing takes extra spacing in pixels and then a multiplier,
                            // so lines get 1.2 px plus 1.2 times the normal height.
                            float add=(float) 1.2;
                            float mult=(float) 1.2;
                            button.setLayoutParams(new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            button.setLineSpacing(add,mult);
                            button.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                            // Color.parseColor throws IllegalArgumentException if the "color"
                            // argument is not a parseable colour string.
                            button.setTextColor(Color.parseColor(color));
                            button.setText(locs.getLocation().get(z).getTitle());
                            final int finalZ = z;
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)  {
                                    Bundle bundle = new Bundle();
                                    // finalZ captures the index because the listener runs later,
                                    // after the loop variable has moved on.
                                    bundle.putInt("locID", locs.getLocation().get(finalZ).getId());
                                    bundle.putString("title", locs.getLocation().get(finalZ).getTitle());
                                    bundle.putString("color", color);

                                    BaseFragment newFragment = new ViewLocationFragment();
                                    newFragment.setArguments(bundle);
                                    MainActivity.setCurrentFragment(newFragment);
                                    FragmentTransaction trans = MainActivity.getManager().beginTransaction();
                                    // Hiding this fragment instead of replacing it keeps its views
                                    // and state. Popping the back stack shows it again.
                                    trans.hide(TipFragment.this);
                                    // The tag and back-stack name share the location id, so id 12
                                    // gives "location12".
                                    trans.add(R.id.fragmentContainer, newFragment, "location" + locs.getLocation().get(finalZ).getId());
                                    trans.addToBackStack("location" + locs.getLocation().get(finalZ).getId());
                                    trans.commit();
                                }
                            });
                            buttonLayout.addView(button);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the adapter from the images of the tip with tipID. With zero pages it hides the pager
     * and resizes image_slider_menu to wrap content, and otherwise it adds one dot per page.
     */
    protected void setViewPager(){
        ImagePagerAdapter adapter = new ImagePagerAdapter(((MainActivity) getActivity()).getApplicationContext(), tips.getTipWithId(tipID));
        setPagerAdapter(adapter, this);
        int totalChilds = viewPager.getAdapter().getCount();
        // Hiding the pager and shrinking its container keeps an empty slider from taking screen
        // space.
        if (totalChilds == 0){
            viewPager.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.findViewById(R.id.image_slider_menu).setLayoutParams(params);
        }
         for(int i=0;i<totalChilds;i++){

            ImageView imageView = new ImageView(MainActivity.getContext());
            // The dot for the current item is drawn full and every other dot empty.
            if(i== viewPager.getCurrentItem()){
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icn_circle_full));
            }else{
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icn_circle_empty));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            lp.weight = 1;
            lp.setMargins(2, 0, 2, 0);
            imageView.setLayoutParams(lp);
            // The base id is generated only once per process because id is static and starts at 0.
            if(id == 0){
                //no need to recreate, only the first time
                id = ImageView.generateViewId();
            }
            // Consecutive ids per dot, so with base 50 and three pages the dots get 50, 51 and 52.
            imageView.setId(id+i);
            circleLayout.addView(imageView);
        }

        //restart autoSwap
        imageSwap.start();


    }

    /**
     * The timer restarts itself from onFinish, so once started it loops every 5 seconds until
     * cancelled in onDestroyView. Each pass moves the pager one page forward.
     */
    private CountDownTimer imageSwap = new CountDownTimer(PagerRotationTimer.DELAY, PagerRotationTimer.DELAY) {

        // viewPager is read at tick time, so the timer may only start after onCreateView has
        // assigned it, which happens because setViewPager starts it.
        public void onTick(long millisUntilFinished) {
            PagerAdapter pg = viewPager.getAdapter();
            if(pg!=null){
                int totalChilds = pg.getCount();
                int currentChild = viewPager.getCurrentItem();
                if(totalChilds == 0){
                    viewPager.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    v.findViewById(R.id.image_slider_menu).setLayoutParams(params);
                }

                // Wraps from the last page to the first: with 3 pages, current 2 goes to 0 and
                // current 0 goes to 1. With 0 pages the test 0 >= -1 holds and item 0 is set.
                if(currentChild >= totalChilds-1){
                    viewPager.setCurrentItem(0);
                }else{
                    viewPager.setCurrentItem(currentChild+1);
                }
            }
        }
        // Restarting from onFinish is what makes the countdown repeat instead of firing only once.
        public void onFinish() {
            imageSwap.start();
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager calls onPageScrolled repeatedly while any scroll is in progress, so this
        // off-then-on pair of base-class calls runs many times per swipe.
        setAutoStart(false);
        setAutoStart(true);
    }

    @Override
    public void onPageSelected(int position)
    {
        /**
         * Trigger when a slider is switched to another image (either by user action or automatic switch)
         * This recreates the circles, full circle for an active slide, empty circle for not active.
         */
        int max = viewPager.getAdapter().getCount();
        // id is still 0 only before any dots exist in this process; after that the old dots are
        // removed so they are not duplicated.
        if(id != 0){
            circleLayout.removeAllViewsInLayout();
        }
        for(int i=0;i<max;i++) {
            ImageView imageView = new ImageView(MainActivity.getContext());
            // getResources() throws IllegalStateException on a detached fragment, so the rebuild
            // stops once the fragment is no longer added.
            if (!isAdded()) {
                break;
            }
            // The selected position gets the full circle, matching the rule setViewPager uses for
            // the initial row.
            if(i==position){
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icn_circle_full));
            }else{
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icn_circle_empty));
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            lp.weight = 1;
            lp.setMargins(2, 0, 2, 0);
            imageView.setLayoutParams(lp);

            if(id == 0){
                //no need to recreate, only the first time
                id = ImageView.generateViewId();
            }
            imageView.setId(id+i);
            circleLayout.addView(imageView);

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
