/*
 * Shows one intro entry, chosen by the introID argument: its title and description, a 4:3 image
 * pager with indicator dots that advances itself on a repeating timer, and a list of tappable
 * location titles. Intros come from the activity's offline collection, or else from a Volley
 * request whose result is cached back there. Either way, fillFields writes the text and requests
 * the locations, and setViewPager builds the adapter and dots and then starts the timer. Locations
 * follow the same offline-then-web path, keyed by menuID, and each tap hides this fragment and
 * opens a location fragment on the back stack.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.garvedor.crapps.GSON.GsonRequest;
import com.garvedor.crapps.GSON.Objects.Intros.Intros;
import com.garvedor.crapps.GSON.Objects.LocationsByCategorys;
import com.garvedor.crapps.GSON.Objects.OfflineCollection;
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

public class IntroFragment extends BaseImageSliderFragment implements ViewPager.OnPageChangeListener {
    private String color;
    private String title;
    private int introID;
    private TextView titleView;
    private TextView descriptionView;
    private LinearLayout buttonLayout;
    private View v;
    private LinearLayout circleLayout;
    private DrawerSafeViewPager viewPager;
    /**
     * Static, so it is shared by every instance: it is generated once and reused, and the dots
     * always get ids id, id+1, and so on.
     */
    private static int id = 0;
    private int appMenuId;
    private Intros intros;
    /**
     * Key into the offline locations map, for both lookup and store; the shown code never changes
     * it from 0.
     */
    private int menuID = 0;
    /**
     * Stays null until locations are found; RequestLocations goes to the web only while it is
     * still null.
     */
    private LocationsByCategorys locs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. color must be a string that Color.parseColor
        // accepts, since addLocationButtons parses it for every button.
        color = getArguments().getString("color");
        title = getArguments().getString("title");
        appMenuId = getArguments().getInt("AppMenuID");
        introID = getArguments().getInt("introID");
    }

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
     * Widget/View Initialisierung
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because setViewPager and the timer look up image_slider_menu through it
        // after this method returns.
        v = inflater.inflate(R.layout.view_intro, container, false);

        titleView = (TextView) v.findViewById(R.id.intro_title_name);
        descriptionView = (TextView) v.findViewById(R.id.intro_description_text);

        circleLayout = (LinearLayout) v.findViewById(R.id.circleSlider);
        buttonLayout = (LinearLayout) v.findViewById(R.id.intro_locations_layout);

        viewPager = (DrawerSafeViewPager) v.findViewById(R.id.viewPager_object_slider);

        // Each layout pass sets the height from the measured width, for example 800 wide gives 3 *
        // 800 / 4 = 600. The new height takes effect on the next layout.
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                double width = right - left;
                //4:3
                double height = 3 * (width / 4.0);

                v.getLayoutParams().height = (int) height;
            }
        });

        // The pager is handed to the base class before requestIntros, because the offline path
        // fills it right away.
        setViewPager(viewPager);

        // Runs after all views are found, because the offline path writes the title, description
        // and pager in the same call.
        requestIntros();

        RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingBar1);
        ratingBar.setVisibility(View.GONE);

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
        ((MainApplication) getActivity().getApplication()).sendScreenName("IntroFragment");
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
    public boolean needShowTitle() {
        return false;
    }

    /**
     * Intros aus dem Speicher oder per Volley Request laden
     */
    private void requestIntros() {
        //Versuch aus dem Speicher
        try {
            // A NullPointerException, for example from a missing activity or offline collection,
            // is logged and not rethrown. intros then stays null and the web path below runs.
            intros = ((MainActivity) getActivity()).getOfflineCollection().getIntros();

            if (intros != null) {

                fillFields();
                setViewPager();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        //Versuch aus dem Web
        if (intros == null) {
            String api_call = ApiController.BASE_API + "?action=getIntro&android=1&lang="
                    + MainActivity.getLanguage() + "&object_id="
                    + Values.getInstance().getObjectId();
            // The request is asynchronous; Volley delivers the listener on the main thread, so the
            // UI calls inside it are made there.
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<>(api_call,
                    Intros.class, null, new Response.Listener<Intros>() {
                @Override
                public void onResponse(Intros list) {
                    // A response that arrives after the fragment has been detached is dropped
                    // without being cached.
                    if (getActivity() == null) return;
                    intros = list;

                    ((MainActivity) getActivity()).getOfflineCollection().setIntros(list);
                    fillFields();
                    setViewPager();
                }
            }));
        }
    }

    private void fillFields() {
        // Scans every intro and compares its string id, parsed with Integer.valueOf, to introID. A
        // non-numeric id throws NumberFormatException. If several intros match, the last one's
        // text is shown and each match calls RequestLocations.
        for (int x = 0; x < intros.getIntro().size(); x++) {
            if (Integer.valueOf(intros.getIntro().get(x).getId()) == introID) {
                titleView.setText(intros.getIntro().get(x).getTitle());
                descriptionView.setText(intros.getIntro().get(x).getDescription());
                RequestLocations();
            }
        }
    }

    protected void setViewPager() {


        // The adapter gets only the images of the intro with introID.
        ImagePagerAdapter adapter = new ImagePagerAdapter(((MainActivity) getActivity()).getApplicationContext(), intros.getIntroWithId(introID));
        setPagerAdapter(adapter, this);

        // With no pages, the pager is hidden and image_slider_menu gets match-parent width and
        // wrap-content height, so the empty slider area collapses.
        int totalChilds = viewPager.getAdapter().getCount();
        if (totalChilds == 0) {
            viewPager.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            v.findViewById(R.id.image_slider_menu).setLayoutParams(params);
        }

        // Adds one dot per page, and only the current page's dot is filled. Any dots already in
        // circleLayout are left in place.
        for (int i = 0; i < totalChilds; i++) {
            ImageView imageView = new ImageView(MainActivity.getContext());
            if (i == viewPager.getCurrentItem()) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icn_circle_full));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icn_circle_empty));
            }
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER;
            param.weight = 1.0f;
            param.setMargins(2, 0, 2, 0);
            imageView.setLayoutParams(param);
            // The id is generated by the first instance only; every instance after that numbers
            // its dots from the same base.
            if (id == 0) {
                id = ImageView.generateViewId();
            }
            imageView.setId(id + i);
            circleLayout.addView(imageView);
        }
        imageSwap.start();
    }

    /**
     * onFinish restarts the timer, so it loops and advances a page each time it ticks, until
     * onDestroyView cancels it.
     */
    private CountDownTimer imageSwap = new CountDownTimer(PagerRotationTimer.DELAY, PagerRotationTimer.DELAY) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The adapter is null until intros load, and a tick before then does nothing.
            PagerAdapter pg = viewPager.getAdapter();
            if (pg != null) {
                int totalChilds = pg.getCount();
                int currentChild = viewPager.getCurrentItem();

                if (totalChilds == 0) {
                    viewPager.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    v.findViewById(R.id.image_slider_menu).setLayoutParams(params);
                }


                // Wraps to the first page after the last. With 3 pages, page 2 goes to 0 and page
                // 1 goes to 2. With 0 pages, 0 >= -1 holds, so it sets page 0.
                if(currentChild >= totalChilds-1){
                    viewPager.setCurrentItem(0);
                }else
                {
                    viewPager.setCurrentItem(currentChild + 1);
                }
            }

        }

        @Override
        public void onFinish() {
            imageSwap.start();
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Initial Location Anfrage
     */
    public void RequestLocations() {

        //Versuch aus dem Speicher
        try {
            // Looks in the activity's offline map for the entry stored under menuID, comparing
            // each Integer key to it by value.
            MainActivity act = (MainActivity) getActivity();
            OfflineCollection coll = act.getOfflineCollection();

            Map<Integer, LocationsByCategorys> map = coll.getLocationsByCategory();

            if (map != null) {
                for (Integer key : map.keySet()) {
                    if (key == menuID) {
                        locs = map.get(key);
                        // A key that maps to null leaves locs null, so the web request below still
                        // runs.
                        if(locs != null){
                            addLocationButtons();
                        }
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
            // Same handling as in requestIntros: the exception is logged and the web path decides
            // what happens next.
            e.printStackTrace();
        }

        //Versuch aus dem Web
        if (locs == null) {

            // Fetches every location of the current object; addLocationButtons filters them down
            // to the ones this intro references.
            String api_call = ApiController.BASE_API + "?action=getAllLocation&lang="
                    + MainActivity.getLanguage() + "&object_id="
                    + Values.getInstance().getObjectId();
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<>(api_call,
                    LocationsByCategorys.class, null, new Response.Listener<LocationsByCategorys>() {
                @Override
                public void onResponse(LocationsByCategorys list) {
                    // As in requestIntros, a response for a detached fragment is ignored and not
                    // cached.
                    if (getActivity() == null) return;
                    locs = list;
                    MainActivity act = (MainActivity) getActivity();
                    OfflineCollection coll = act.getOfflineCollection();

                    // Stores the response under menuID in the existing map and writes the
                    // collection back to the activity, so later calls take the offline path.
                    Map<Integer, LocationsByCategorys> map = coll.getLocationsByCategory();
                    map.put(menuID, list);
                    coll.setLocationsByCategory(map);
                    act.setOfflineCollection(coll);

                    addLocationButtons();
                }
            }));
        }
    }

    private void addLocationButtons() {
        // For the intro that matches introID, each location id it references is parsed and looked
        // up among the fetched locations. Each hit adds one text button, in the intro's own order:
        // references "5","9" against fetched ids 9,5 give buttons 5 then 9.
        for(int x = 0; x < intros.getIntro().size(); x++) {
            if(Integer.valueOf(intros.getIntro().get(x).getId()) == introID) {
                for (int y = 0; y < intros.getIntro().get(x).getLocation().size(); y++) {
                    for (int z = 0; z < locs.getLocation().size(); z++) {
                        // Integer.parseInt throws NumberFormatException if a referenced location
                        // id is not numeric.
                        if (locs.getLocation().get(z).getId() == Integer.parseInt(intros.getIntro().get(x).getLocation().get(y).getLocationId())) {
                            final TextView locationButton = new TextView(getActivity());
                            float LineSpaceExtra = 1.2f;
                            float LineSpaceMultiplyer = 1.2f;

                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            locationButton.setLayoutParams(param);
                            locationButton.setLineSpacing(LineSpaceExtra, LineSpaceMultiplyer);
                            locationButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            // Parses the color argument again for every button.
                            locationButton.setTextColor(Color.parseColor(color));
                            locationButton.setText(locs.getLocation().get(z).getTitle());

                            // The index is copied into a final local so the click listener can use
                            // it. The location is read from locs by this index at click time.
                            final int finalZ = z;
                            locationButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    // The location fragment reads its id, title and color from
                                    // these argument keys.
                                    bundle.putInt("locID", locs.getLocation().get(finalZ).getId());
                                    bundle.putString("title", locs.getLocation().get(finalZ).getTitle());
                                    bundle.putString("color", color);
                                    BaseFragment newFragment = new ViewLocationFragment();
                                    newFragment.setArguments(bundle);

                                    // The new fragment is set as current before the transaction is
                                    // built.
                                    MainActivity.setCurrentFragment(newFragment);

                                    FragmentTransaction trans = MainActivity.getManager().beginTransaction();
                                    // Hiding instead of replacing keeps this fragment and its
                                    // views alive, so going back shows it again. The tag and
                                    // back-stack name are both "location" plus the location id.
                                    trans.hide(IntroFragment.this);
                                    trans.add(R.id.fragmentContainer, newFragment, "location" + locs.getLocation().get(finalZ).getId());
                                    trans.addToBackStack("location" + locs.getLocation().get(finalZ).getId());

                                    // commit() only schedules the transaction; the manager runs it
                                    // later on the main thread.
                                    trans.commit();

                                }
                            });
                            buttonLayout.addView(locationButton);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
