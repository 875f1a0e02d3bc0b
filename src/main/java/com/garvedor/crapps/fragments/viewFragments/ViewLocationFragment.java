/*
 * Shows the detail screen for one location. It reads the location id and display settings from the
 * fragment arguments, then takes the location from the activity or fetches it over the network.
 * Both load paths then run updateUI, setViewPager and the menu inflation, in that order, to fill
 * the texts, icons, rating bars and image slider. A self-restarting CountDownTimer advances the
 * image pager, and page callbacks redraw the indicator circles; the timer is cancelled in onPause
 * and restarted in onResume. One onClick handles every tap: it logs an analytics event and then
 * dials, browses, mails, navigates, opens the review or map screens, or shows business hours, with
 * texts in one of four languages picked by MainActivity.getLanguage().
 */
package com.garvedor.crapps.fragments.viewFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.garvedor.crapps.GSON.GsonRequest;
import com.garvedor.crapps.GSON.Objects.Locations;
import com.garvedor.crapps.GSON.VolleyHelper;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.adapters.ImagePagerAdapter;
import com.garvedor.crapps.customViews.CustomScrollView;
import com.garvedor.crapps.customViews.DrawerSafeViewPager;
import com.garvedor.crapps.fragments.BaseFragment;
import com.garvedor.crapps.fragments.BaseImageSliderFragment;
import com.garvedor.crapps.fragments.MapFragment;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.util.PagerRotationTimer;
import com.garvedor.crapps.webservice.ApiController;

import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own page-change and click listener, so every clickable view wired in onCreateView
 * ends up in onClick and is told apart there by view id.
 */
public class ViewLocationFragment extends BaseImageSliderFragment implements  ViewPager.OnPageChangeListener,View.OnClickListener{

    private DrawerSafeViewPager viewPager;
    private TextView name,nameDescript;
    private TextView oneliner;
    private TextView tContact, tDescription, tCatogeries, tChange,kilometers,touractiText,
            description, categories;
    private TextView cAddress, cPhonenumber, cMail, cWeb, cPayType, cPrice, cOpen, cNavigation;
    private LinearLayout touractiLayout;
    private LinearLayout reviewSection;
    private LinearLayout ratingBox;
    /**
     * v is the inflated root view; the timer and setViewPager look up the slider container through
     * it, so both rely on onCreateView having run first.
     */
    private View v,inflatedView;
    private String mTitle;
    /**
     * imageSliderHeight stays 0 until the runnable posted in onCreateView measures the slider
     * after layout.
     */
    private int locID,imageSliderHeight;
    private int rating;
    private LinearLayout circleLayout;
    /**
     * Base view id for the indicator circles. It is static, so it is generated once and shared by
     * every instance of this fragment; circle i gets id + i.
     */
    private static int id;
    private RatingBar ratingBar1;
    private RatingBar ratingBar2;

    /**
     * Slide-show timer created in the constructor; it is cancelled before every start so only one
     * restart chain runs at a time.
     */
    private CountDownTimer imageSwap;
    /**
     * The outer scroll view is pulled up by the inner one's scroll offset in setScrollListeners.
     */
    private CustomScrollView topScroll,bottomScroll;

    /**
     * title is used as the analytics screen name and as the prefix of every event action; color is
     * passed on to the review, map and browser screens.
     */
    private String title,color;

    private static final String TAG2 = "viewLocationFragment";
    private static final String body_text = "body_txt";
    private static final String mail_text = "mail_txt";
    private static final String close_button_txt = "close_btn";
    /**
     * Starts as null and is only appended to in updateUI, which is why updateUI strips the literal
     * text "null" before showing it.
     */
    String catText;
    // facebook and twitter
    private String facebook,twitter;
    private String phoneNumber;

    private ArrayList<Locations.Location> favorites;

    /**
     * Static, so it holds the location last shown by any instance; onClick and mailLAN reassign it
     * from this instance's location before reading it, and goToAddReview runs only from onClick
     * after that reassignment.
     */
    private static Locations.Location loc;

    private ImageView iMap, iPhone, iWeb, iFacebook, iTwitter, iMail,iReview,iDinner,iWaze;
    private Button addReview;

    private final String TAG = "ViewLocationFragment.Java";
    /**
     * Null until RequestLocation has a result; onClick ignores all taps while it is null.
     */
    private Locations location;

    private ApiController api = new ApiController(getActivity());

    /**
     * Builds the slide-show timer here so it exists before any lifecycle method cancels or starts
     * it; its callbacks touch the pager and views only when they fire, by which time onCreateView
     * has assigned them.
     */
    public ViewLocationFragment(){

        // required empty constructor

        imageSwap = new CountDownTimer(PagerRotationTimer.DELAY, PagerRotationTimer.DELAY) {
            @Override
            public void onTick(long millisUntilFinished) {
                PagerAdapter pg = viewPager.getAdapter();
                // The adapter is set in setViewPager; until then a tick does nothing.
                if(pg != null){
                    int totalChilds = pg.getCount();
                    int currentChild = viewPager.getCurrentItem();
                    // With no pages the pager is hidden and the slider container is shrunk to wrap
                    // its remaining content.
                    if(totalChilds == 0) {
                        viewPager.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        v.findViewById(R.id.image_slider_menu).setLayoutParams(layoutParams);
                    }
                    // Wraps to the first page after the last one: with 3 pages, index 2 goes to 0
                    // and index 1 goes to 2. With 0 pages, 0 >= -1 holds, so it just sets item 0.
                    if(currentChild >= totalChilds -1)
                        viewPager.setCurrentItem(0);
                    else
                        viewPager.setCurrentItem(currentChild +1);
                }
            }
            @Override
            public void onFinish() {
                // Restarting from onFinish is what makes the timer repeat; cancel() in onPause or
                // setViewPager is the only thing that stops the loop.
                imageSwap.start();
            }
        };
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The creator must supply an argument bundle; a missing int reads as 0 and a missing
        // string as null, so an absent locID would request location 0.
        locID = getArguments().getInt("locID");
        title = getArguments().getString("title");
        color = getArguments().getString("color");
        rating = getArguments().getInt("rating");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void loadCursor() {

    }

    /**
     * Uses the location MainActivity.requestLocation returns for locID when it has one, so the
     * screen fills at once; otherwise it queues a GSON request and fills the screen when the
     * response arrives.
     */
    private void RequestLocation() {
        // Request the location from the webservice
        location = ((MainActivity)getActivity()).requestLocation(locID);
        if(location!=null){
            updateUI();
            setViewPager();
            // Menu inflation comes after updateUI and setViewPager so the menu is built for a
            // fragment whose location is already set.
            MainActivity.getMenuAdapter().inflateMenu(this);
        }

        // Runs only when the activity had nothing for this id, so a cached location never triggers
        // a network call.
        if(location == null) {
            // The query carries the location id, the current language code and the object id from
            // Values; the response is parsed straight into Locations.
            GsonRequest locationRequest = new GsonRequest<>(ApiController.BASE_API + "?action=getLocationDetail&android=1&locID=" + locID + "&lang=" + MainActivity.getLanguage() + "&object_id=" + Values.getInstance().getObjectId(), Locations.class, null, new Response.Listener<Locations>() {
                @Override
                public void onResponse(Locations list) {
                    // The response can arrive after the fragment has left its activity; returning
                    // early avoids casting a null activity and touching detached views.
                    if (getActivity() == null) return;
                    location = list;
                    // Puts the new result into the activity's offline collection under locID and
                    // writes the map back.
                    Map<Integer,Locations> map = ((MainActivity)getActivity()).getOfflineCollection().getLocationDetails();
                    map.put(locID,list);
                    ((MainActivity)getActivity()).getOfflineCollection().setLocationDetails(map);
                    updateUI();
                    setViewPager();
                    MainActivity.getMenuAdapter().inflateMenu(ViewLocationFragment.this);

                }
            });

            // Queued on the shared Volley queue; the listener above is the only place the fetched
            // location is assigned.
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(locationRequest);
        }
    }

    /**
     * Copies fields of the loaded location into the views and hides each control whose data is
     * missing; it needs a non-null location and the views from onCreateView.
     */
    @Override
    public void updateUI() {
        // Refreshes the static loc so onClick helpers that read it see this instance's location.
        loc = location.getLocation();

        String type = loc.getType();
        mTitle = loc.getTitle();

        // Only entries named facebook or twitter (any case) are kept. If several share a name the
        // last one wins, and a location with neither leaves the fields null, which hides the
        // matching icons below.
        for (int i = 0; i < loc.getSocial_media().size(); i++) {
            Locations.Location.Social_Media media = loc.getSocial_media().get(i);
            if (media.getName().equalsIgnoreCase("facebook")) {
                facebook = media.getProfile();
            } else if (media.getName().equalsIgnoreCase("twitter")) {
                twitter = media.getProfile();
            }
        }

        // web-site and telephone and dinner booking
        String website = loc.getWebsite_url();
        String dinner = loc.getDinner_url();
        // Kept in a field because both dial actions in onClick build their tel: URI from it.
        phoneNumber = loc.getPhone_number();

        // coordinates
        double lat = loc.getLat();
        double lng = loc.getLng();
        String address = loc.getAddress();
        String email = loc.getEmail();
        String oneliners = loc.getOneliner();
        // Both rating bars show the same value; they are disabled in onCreateView, so they only
        // display it.
        ratingBar1.setRating(loc.getRating());
        ratingBar2.setRating(loc.getRating());

        int debit_card = loc.getDebit_card();
        int credit_card = loc.getCredit_card();
        int cash = loc.getCash();
        int cheque = loc.getCheque();
        String payTypes = "";

        // Each accepted payment adds a name with a trailing comma. Example: debit and cash give
        // "Debit Card, Cash,", and trimming the final comma leaves "Debit Card, Cash".
        if (debit_card == 1)
            payTypes += "Debit Card,";
        if (credit_card == 1)
            payTypes += " Credit Card,";
        if (cash == 1)
            payTypes += " Cash,";
        if (cheque == 1)
            payTypes += " Cheque,";

        // A list that starts with a later option has a leading space. Example: credit only gives "
        // Credit Card,", which becomes "Credit Card," here and "Credit Card" after the comma step.
        if(payTypes.startsWith(" "))
            payTypes = payTypes.substring(1);

        if(payTypes.endsWith(","))
            payTypes = payTypes.substring(0,payTypes.length()-1);

        // One dollar sign per cost level: 3 gives "$$$". A value of 0 or below leaves the string
        // empty, which hides the price line further down.
        int costIndication = loc.getCost_indication();
        String priceType = "";
        for (int x = 0; x < costIndication; x++) {
            priceType += "$";
        }

        if (oneliners != null) {
            oneliner.setText(oneliners);
        } else
            oneliner.setText("");


        // remove buttons
        if (phoneNumber == null) iPhone.setVisibility(View.GONE);

        // A latitude or longitude of exactly 0 counts as having no coordinates, so both navigation
        // icons are hidden and no distance is computed.
        if (lat == 0 || lng == 0) {
            iMap.setVisibility(View.GONE);
            iWaze.setVisibility(View.GONE);
        } else {
            String kms ="";
            // Distance from the last known device position, converted from metres to kilometres
            // and formatted with two decimals; 1500 m shows as "1.50km".
            try {
                Location pointLocation = new Location("Bar");
                pointLocation.setLatitude(lat);
                pointLocation.setLongitude(lng);
                kms = round(MainActivity.getLastLocation().distanceTo(pointLocation)/1000.0,2);
            }catch(NullPointerException e){
                e.printStackTrace();
            }

            kilometers.setText(kms+"km");

        }
        if (facebook == null) iFacebook.setVisibility(View.GONE);
        if (twitter == null) iTwitter.setVisibility(View.GONE);
        if (website == null) iWeb.setVisibility(View.GONE);
        if (email == null) iMail.setVisibility(View.GONE);
        // The dinner icon also hides for an empty URL, not only a null one.
        if (dinner == null || dinner.equals("")) iDinner.setVisibility(View.GONE);


        // is the location open and when?

        int openState = 1;
        // Defaults used when the location has no business hours; in that case the open line itself
        // is hidden, so openState 1 is never shown for it.
        String businessTimes = "? - ?";
        String openString = "";
        if (loc.getBusiness_hours() != null && loc.getBusiness_hours().size() > 0)
        {
            // The activity returns the open state as element 0 (an Integer) and the times text as
            // element 1. An empty list gives state 0, which matches no colour branch below, so
            // only the times are shown.
            ArrayList<Object> valueList = ((MainActivity)getActivity()).requestOpenState(loc);
            if ( valueList.size() > 0 )
                openState = ( Integer ) valueList.get(0);
            else
                openState = 0;

            if ( valueList.size() > 1 )
                businessTimes = ( String ) valueList.get(1);
            else
                businessTimes = "";
        }
        else
            cOpen.setVisibility(View.GONE);

        // Set Strings according to language
        switch (MainActivity.getLanguage()) {
            // Language codes 1 to 4 select the _en, _nl, _de and _es resources. Any other code
            // leaves the heading and prefix fields as they were, which is null on a first call.
            case "1":
                contactInfo = getResources().getString(R.string.location_contact_en);
                descriptionInfo = getResources().getString(R.string.location_description_en);
                categoriesInfo = getResources().getString(R.string.location_category_en);
                changeInfo = getResources().getString(R.string.location_change_en);
                phonePrefix = getResources().getString(R.string.contact_phone_en) + ": ";
                mailPrefix = getResources().getString(R.string.contact_email_en) + ": ";
                webPrefix = getResources().getString(R.string.contact_website_en) + ": ";
                payTypePrefix = getResources().getString(R.string.contact_accept_en) + ": ";
                pricePrefix = getResources().getString(R.string.contact_price_en) + ": ";
                navigationPrefix = getResources().getString(R.string.contact_navigation_en);
                openPrefix = getResources().getString(R.string.contact_open_en);
                openSoonPrefix = getResources().getString(R.string.contact_opening_soon_en);
                closingSoonPrefix = getResources().getString(R.string.contact_closing_soon_en);
                closedPrefix = getResources().getString(R.string.contact_closed_en);
                break;
            case "2":
                contactInfo = getResources().getString(R.string.location_contact_nl);
                descriptionInfo = getResources().getString(R.string.location_description_nl);
                categoriesInfo = getResources().getString(R.string.location_category_nl);
                changeInfo = getResources().getString(R.string.location_change_nl);
                phonePrefix = getResources().getString(R.string.contact_phone_nl) + ": ";
                mailPrefix = getResources().getString(R.string.contact_email_nl) + ": ";
                webPrefix = getResources().getString(R.string.contact_website_nl) + ": ";
                payTypePrefix = getResources().getString(R.string.contact_accept_nl) + ": ";
                pricePrefix = getResources().getString(R.string.contact_price_nl) + ": ";
                navigationPrefix = getResources().getString(R.string.contact_navigation_nl);
                openPrefix = getResources().getString(R.string.contact_open_nl);
                openSoonPrefix = getResources().getString(R.string.contact_opening_soon_nl);
                closingSoonPrefix = getResources().getString(R.string.contact_closing_soon_nl);
                closedPrefix = getResources().getString(R.string.contact_closed_nl);
                break;
            case "3":
                contactInfo = getResources().getString(R.string.location_contact_de);
                descriptionInfo = getResources().getString(R.string.location_description_de);
                categoriesInfo = getResources().getString(R.string.location_category_de);
                changeInfo = getResources().getString(R.string.location_change_de);
                phonePrefix = getResources().getString(R.string.contact_phone_de) + ": ";
                mailPrefix = getResources().getString(R.string.contact_email_de) + ": ";
                webPrefix = getResources().getString(R.string.contact_website_de) + ": ";
                payTypePrefix = getResources().getString(R.string.contact_accept_de) + ": ";
                pricePrefix = getResources().getString(R.string.contact_price_de) + ": ";
                navigationPrefix = getResources().getString(R.string.contact_navigation_de);
                openPrefix = getResources().getString(R.string.contact_open_de);
                openSoonPrefix = getResources().getString(R.string.contact_opening_soon_de);
                closingSoonPrefix = getResources().getString(R.string.contact_closing_soon_de);
                closedPrefix = getResources().getString(R.string.contact_closed_de);
                break;
            case "4":
                contactInfo = getResources().getString(R.string.location_contact_es);
                descriptionInfo = getResources().getString(R.string.location_description_es);
                categoriesInfo = getResources().getString(R.string.location_category_es);
                changeInfo = getResources().getString(R.string.location_change_es);
                phonePrefix = getResources().getString(R.string.contact_phone_es) + ": ";
                mailPrefix = getResources().getString(R.string.contact_email_es) + ": ";
                webPrefix = getResources().getString(R.string.contact_website_es) + ": ";
                payTypePrefix = getResources().getString(R.string.contact_accept_es) + ": ";
                pricePrefix = getResources().getString(R.string.contact_price_es) + ": ";
                navigationPrefix = getResources().getString(R.string.contact_navigation_es);
                openPrefix = getResources().getString(R.string.contact_open_es);
                openSoonPrefix = getResources().getString(R.string.contact_opening_soon_es);
                closingSoonPrefix = getResources().getString(R.string.contact_closing_soon_es);
                closedPrefix = getResources().getString(R.string.contact_closed_es);
                break;
        }

        // Section headings use the language chosen above.
        tContact.setText(contactInfo);
        tDescription.setText(descriptionInfo);
        tCatogeries.setText(categoriesInfo);
        tChange.setText(changeInfo);

        // The ticket block shows only for non-null, non-empty text; both other cases hide the
        // whole layout.
        if(loc.getTouracti_text() == null)
            touractiLayout.setVisibility(View.GONE);
        else if (loc.getTouracti_text().length() == 0){
            touractiLayout.setVisibility(View.GONE);
        }
        else if(loc.getTouracti_text() != null){
            touractiText.setText(loc.getTouracti_text());
        }else
            touractiLayout.setVisibility(View.GONE);

        // Each contact line shows only for a non-null, non-empty value. An empty phone, mail or
        // website also hides the matching icon, catching empty strings that passed the null-only
        // checks above.
        if (address != null && !address.equals("")) cAddress.setText(address);
        else cAddress.setVisibility(View.GONE);
        if (phoneNumber != null && !phoneNumber.equals("")) cPhonenumber.setText(phonePrefix + phoneNumber);
        else {
            cPhonenumber.setVisibility(View.GONE);
            iPhone.setVisibility(View.GONE);
        }
        if (email != null && !email.equals("")) cMail.setText(
                mailPrefix + email);
        else {
            cMail.setVisibility(View.GONE);
            iMail.setVisibility(View.GONE);
        }
        if (website != null && !website.equals("")) {
            String web = website.replace("http://", "");
            cWeb.setText(webPrefix + web);
        } else {
            cWeb.setVisibility(View.GONE);
            iWeb.setVisibility(View.GONE);
        }
        if (payTypes != null && !payTypes.equals("")) cPayType
                .setText(payTypePrefix + payTypes);
        else cPayType.setVisibility(View.GONE);
        if (priceType != null && !priceType.equals(""))
            cPrice.setText(pricePrefix + priceType);
        else cPrice.setVisibility(View.GONE);
        // Same zero-coordinate rule as above, applied to the navigation text line.
        if (lat != 0 && lng != 0)
            cNavigation.setText(navigationPrefix);
        else
            cNavigation.setVisibility(View.GONE);

        // Builds HTML coloured by state: 1 green open, 2 and 3 orange opening or closing soon, 4
        // red closed. Example: state 4 gives "<font color='red'>" + closedPrefix + "</font> " +
        // times.
        if (openState == 1) openString = "<font color='green'>" + openPrefix;
        else if (openState == 2) openString = "<font color='orange'>" + openSoonPrefix;
        else if (openState == 3) openString = "<font color='orange'>" + closingSoonPrefix;
        else if (openState == 4) openString = "<font color='red'>" + closedPrefix;

        // The closing tag is always appended; for a state outside 1 to 4 it has no opening tag,
        // and Html.fromHtml then shows just the times.
        openString += "</font> " + businessTimes;
        cOpen.setText(Html.fromHtml(openString));

        // Runs after all contact lines are set up, so for a "free" location it overrides them and
        // hides phone, mail, web, social links and the image pager even when data exists.
        if (type.equalsIgnoreCase("free")) // free item - only name and oneliner & address
        {
            name.setText(mTitle);
            nameDescript.setText(loc.getReviews().size()+" "+getReviewString("1"));
            addReview.setText(getReviewString("2"));

            iPhone.setVisibility(View.GONE);
            iWeb.setVisibility(View.GONE);
            cMail.setVisibility(View.GONE);
            iMail.setVisibility(View.GONE);
            cWeb.setVisibility(View.GONE);
            iFacebook.setVisibility(View.GONE);
            iTwitter.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            cPhonenumber.setVisibility(View.GONE);

        } else
        {

            name.setText(mTitle);
            nameDescript.setText(loc.getReviews().size()+" "+getReviewString("1"));
            addReview.setText(getReviewString("2"));

            // The two control characters are replaced with a plain apostrophe. A paid location
            // needs a non-null description here, or this line throws.
            String descript = loc.getDescription().replace("\u0091", "'");
            descript = descript.replace("\u0092", "'");
            description.setText(descript);
            loc.getDescription();
            // Null entries are skipped; each category ends with a newline.
            for (int i = 0; i < loc.getCategories().length; i++) {
                String[] categori = loc.getCategories();
                if (categori[i] != null)
                    catText = catText + categori[i] + "\n";
            }

            // Because catText starts null, the first append yields the text "null" at the front,
            // which this replace removes before display.
            if (catText != null) {
                catText = catText.replace("null", "");
                categories.setText(catText);
            }
        }
    }

    /**
     * Heading and prefix texts filled by the language switch in updateUI and reused for each
     * contact line.
     */
    String contactInfo;
    String descriptionInfo;
    String categoriesInfo;
    String changeInfo;
    String phonePrefix;
    String mailPrefix;
    String webPrefix;
    String payTypePrefix;
    String pricePrefix;
    String navigationPrefix;
    String openPrefix;
    String openSoonPrefix;
    String closingSoonPrefix;
    String closedPrefix;

    /**
     * Formats with exactly places decimals using the default locale's number format, so grouping
     * and decimal separators follow the device. Example: round(1.5, 2) gives "1.50" in an English
     * locale.
     */
    public String round(double value, int places) {
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(places);
        formatter.setMaximumFractionDigits(places);
        return formatter.format(value);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds every view before RequestLocation at the end, because the
        // cached-location path calls updateUI synchronously.
        v = inflater.inflate(R.layout.view_location, container, false);

        // All about finding the textviews

        oneliner = (TextView) v.findViewById(R.id.oneliner_location);
        cAddress = (TextView) v.findViewById(R.id.contact_adress);
        cPhonenumber = (TextView) v.findViewById(R.id.contact_phone);
        cMail = (TextView) v.findViewById(R.id.contact_mail);
        cWeb = (TextView) v.findViewById(R.id.contact_website);
        cPayType = (TextView) v.findViewById(R.id.contact_paytype);
        cPrice = (TextView) v.findViewById(R.id.contact_price);
        cOpen = (TextView) v.findViewById(R.id.contact_times);
        cNavigation = (TextView) v.findViewById(R.id.contact_navigation);

        tContact = (TextView) v.findViewById(R.id.contact_location);
        tDescription = (TextView) v.findViewById(R.id.description_location);
        tCatogeries = (TextView) v.findViewById(R.id.category_location);
        tChange = (TextView) v.findViewById(R.id.correction_text_location);
        description = (TextView) v.findViewById(R.id.description_text_location);
        categories = (TextView) v.findViewById(R.id.category_text_location);
        kilometers = (TextView) v.findViewById(R.id.contact_kilometers);
        touractiText = (TextView) v.findViewById(R.id.touracti_description);
        reviewSection = (LinearLayout) v.findViewById(R.id.review_section);
        ratingBox  = (LinearLayout) v.findViewById(R.id.starContainer);

        // Find icons and rating bars

        iMap = (ImageView) v.findViewById(R.id.map);
        iPhone = (ImageView) v.findViewById(R.id.phone);
        iWeb = (ImageView) v.findViewById(R.id.browser);
        iFacebook = (ImageView) v.findViewById(R.id.facebook);
        iTwitter = (ImageView) v.findViewById(R.id.twitter);
        iMail = (ImageView) v.findViewById(R.id.mail);
        iWaze = (ImageView) v.findViewById(R.id.waze);
        iDinner = (ImageView) v.findViewById(R.id.dinner);
        // The dinner icon starts hidden.
        iDinner.setVisibility(View.GONE);
        iReview = (ImageView) v.findViewById(R.id.touracti_icon);
        ratingBar1 = (RatingBar) v.findViewById(R.id.ratingBar1);
        // In the stock rating bar drawable, layer 0 is the background and layers 1 and 2 are the
        // secondary and primary progress, so filled stars get the tint and empty ones turn black.
        LayerDrawable stars1 = (LayerDrawable)ratingBar1.getProgressDrawable();
        stars1.getDrawable(2).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
        stars1.getDrawable(1).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
        stars1.getDrawable(0).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

        ratingBar2 = (RatingBar) v.findViewById(R.id.ratingBar2);
        LayerDrawable stars2 = (LayerDrawable)ratingBar2.getProgressDrawable();
        stars2.getDrawable(2).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
        stars2.getDrawable(1).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
        stars2.getDrawable(0).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

        // slider image

        name = (TextView) v.findViewById(R.id.image_slider_title);
        nameDescript = (TextView) v.findViewById(R.id.image_slider_review_title);
        circleLayout = (LinearLayout) v.findViewById(R.id.circleSlider);
        touractiLayout = (LinearLayout) v.findViewById(R.id.touracti_layout);
        reviewSection = (LinearLayout) v.findViewById(R.id.review_section);
        // The whole review area opens the review list; see the review_section case in onClick.
        reviewSection.setOnClickListener(this);

        touractiLayout.setOnClickListener(this);
        addReview = (Button) v.findViewById(R.id.add_review_button);
        // Copied once from MainActivity when the view is created.
        favorites = MainActivity.getFavorites();

        // Set Listeners

        iFacebook.setOnClickListener(this);
        iWeb.setOnClickListener(this);
        iTwitter.setOnClickListener(this);
        iPhone.setOnClickListener(this);
        iMap.setOnClickListener(this);
        iMail.setOnClickListener(this);
        iWaze.setOnClickListener(this);

        iDinner.setOnClickListener(this);
        v.findViewById(R.id.correction_text_location).setOnClickListener(this);

        cWeb.setOnClickListener(this);
        cMail.setOnClickListener(this);
        cPhonenumber.setOnClickListener(this);
        cNavigation.setOnClickListener(this);
        cOpen.setOnClickListener(this);
        addReview.setOnClickListener(this);
        viewPager = (DrawerSafeViewPager) v.findViewById(R.id.viewPager_object_slider);
        // Keeps the pager at a 4:3 ratio of its width: a width of 400 px sets the height to 300
        // px.
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                double height = ((right - left)/4.0) * 3.0;
                v.getLayoutParams().height = (int)height;
            }
        });
        setViewPager(viewPager);
        TextView sliderDescription = (TextView) v.findViewById(R.id.image_slider_description);
        // The slider's description line is not used on this screen.
        sliderDescription.setVisibility(View.GONE);
        topScroll = (CustomScrollView) v.findViewById(R.id.location_outerscroll);
        bottomScroll = (CustomScrollView) v.findViewById(R.id.location_innerscroll);
        final LinearLayout imageSlider = (LinearLayout) v.findViewById(R.id.image_slider_menu);
        // The slider has no height before layout, so it is measured in a posted runnable; the
        // scroll listener is attached only then, so it never compares against 0.
        imageSlider.post(new Runnable() {
            @Override
            public void run() {
                imageSliderHeight = imageSlider.getHeight();
                setScrollListeners();
            }
        });
        iReview.setBackground(getResources().getDrawable(R.drawable.icn_reviews));
        // Called last so every view field is bound when updateUI or setViewPager runs.
        RequestLocation();
        // Disabled so the bars only display the rating and cannot be changed by touch.
        ratingBar1.setEnabled(false);
        ratingBar2.setEnabled(false);
        return v;
    }

    /**
     * While the inner scroll offset is at most half the slider height, the outer scroll view gets
     * an equal negative top margin, so the header moves up with the content. Example: with a 400
     * px slider this follows up to 200 px; past that the last margin stays.
     */
    public void setScrollListeners() {
        bottomScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (bottomScroll.getScrollY() <= imageSliderHeight/2) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, -bottomScroll.getScrollY(), 0, 0);
                    topScroll.setLayoutParams(layoutParams);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {

        // makes sure the Google Analytics logs the screen view.

        MainApplication application = (MainApplication) getActivity().getApplication();
        application.sendScreenName(title);
        super.onResume();
        // Starting the timer without a pager would make onTick fail on viewPager. A chain that
        // setViewPager already started is cancelled first, so only one runs.
        imageSwap.cancel();
        if (viewPager != null)
            imageSwap.start();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the slide show while the screen is not in front; onResume starts it again.
        imageSwap.cancel();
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

    /**
     * Needs a loaded location; before RequestLocation has a result, location is null.
     */
    public Locations.Location getLocation() {
        return location.getLocation();
    }
    public int getLocationId(){
        return locID;
    }
    /**
     * Builds the image adapter from the loaded location, hands it to the base slider class with
     * this fragment as listener, draws one indicator per page and restarts the slide-show timer.
     * Call it only once location is set.
     */
    protected void setViewPager() {
        ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity(), location.getLocation());
        setPagerAdapter(adapter, this);
        PagerAdapter pg = viewPager.getAdapter();
        int totalChilds = pg.getCount();
        // Same zero-page handling as in the timer tick: hide the pager and let the slider
        // container wrap its content.
        if(totalChilds == 0) {
            viewPager.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            v.findViewById(R.id.image_slider_menu).setLayoutParams(layoutParams);
        }
        // Appends one circle per page, full for the current page and empty for the rest;
        // onPageSelected clears and redraws them when the page changes.
        for (int i = 0; i < totalChilds; i++) {
            ImageView imageView = new ImageView(MainActivity.getContext());
            if (i == viewPager.getCurrentItem())
                imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.icn_circle_full));
            else
                imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.icn_circle_empty));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.weight = 1.0f;
            layoutParams.setMargins(2, 0, 2, 0);
            imageView.setLayoutParams(layoutParams);
            // The id is generated only on the first call and reused afterwards, so circle ids run
            // id, id+1, and so on.
            if (id == 0)
                id = ImageView.generateViewId();
            imageView.setId(id + i);
            circleLayout.addView(imageView);
        }
        // Cancelling first makes sure only one timer chain runs, even if onResume had already
        // started one.
        imageSwap.cancel();
        imageSwap.start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called on every scroll step; it passes false and then true to the base class
        // setAutoStart.
        setAutoStart(false);
        setAutoStart(true);
    }


    @Override
    public void onPageSelected(int position) {

        PagerAdapter pg = viewPager.getAdapter();
        int max = pg.getCount();
        // Existing circles are cleared only after an id has been generated, which setViewPager
        // does when there is at least one page.
        if(id != 0)
            circleLayout.removeAllViewsInLayout();
        // Redraws every circle with the full icon at the selected position; with 4 pages and
        // position 2 the third circle is full and the other three empty.
        for(int i =  0; i < max; i++){
            ImageView imageView = new ImageView(MainActivity.getContext());
            if(i == position)
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icn_circle_full));
            else
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icn_circle_empty));


            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.weight = 1.0f;
            layoutParams.setMargins(2,0,2,0);
            imageView.setLayoutParams(layoutParams);
            if(id == 0)
                id = imageView.generateViewId();
            imageView.setId(id + i);
            circleLayout.addView(imageView);
        }
    }

    /**
     * Refreshes the title and review count after paging. The location can still be null before
     * the first load, in which case the caught exception blanks the title.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

        // the location may not be loaded yet
        try{
            name.invalidate();
            String reviews = getReviewString("1");

            name.setText(mTitle);
            nameDescript.setText(location.getLocation().getReviews().size()+" "+reviews);
            // The add-review button is relabelled with the same language as the count line.
            addReview.setText(getReviewString("2"));
        }
        catch (NullPointerException e) {
            name.setText("");
        }
    }

    /**
     * Chooser "1" returns the review-count label and "2" the add-review label, in the current
     * language. Any other chooser or language code returns null.
     */
    private String getReviewString(String chooser) {
        String reviews = null;
        int i = -1;
        if(chooser.equals("1")) {

            // Maps the language code "1" to "4" to an index 0 to 3 and then picks the _en, _nl,
            // _de or _es string; an unknown code leaves the index at -1, which matches no case.
            switch (MainActivity.getLanguage()) {
                case "1":
                    i = 0;
                    break;
                case "2":
                    i = 1;
                    break;
                case "3":
                    i = 2;
                    break;
                case "4":
                    i = 3;
                    break;
            }
            switch (i) {
                case 0:
                    reviews = getResources().getString(R.string.review_en);
                    break;
                case 1:
                    reviews = getResources().getString(R.string.review_nl);
                    break;
                case 2:
                    reviews = getResources().getString(R.string.review_de);
                    break;
                case 3:
                    reviews = getResources().getString(R.string.review_es);
                    break;
            }
        }else if(chooser.equals("2")) {
            switch (MainActivity.getLanguage()) {
                case "1":
                    i = 0;
                    break;
                case "2":
                    i = 1;
                    break;
                case "3":
                    i = 2;
                    break;
                case "4":
                    i = 3;
                    break;
            }
            switch (i) {
                case 0:
                    reviews = getResources().getString(R.string.add_review_en);
                    break;
                case 1:
                    reviews = getResources().getString(R.string.add_review_nl);
                    break;
                case 2:
                    reviews = getResources().getString(R.string.add_review_de);
                    break;
                case 3:
                    reviews = getResources().getString(R.string.add_review_es);
                    break;
            }

        }
        return reviews;
    }


    @Override
    public void onClick(View v) {
        // The tracker is fetched before the null check, but no event is sent while location is
        // still null.
        Tracker t = ((MainApplication) getActivity().getApplication())
                .getTracker(MainApplication.TrackerName.APP_TRACKER);
        if(location!=null) {
            // Reassigns the static loc from this instance so goToAddReview and the cases below
            // read this location.
            loc = location.getLocation();
            MainActivity activity = (MainActivity) getActivity();

            switch (v.getId()) {
                // Opens the review list, passing color, title, id and the rating from this
                // fragment's own arguments.
                case R.id.review_section:
                    Bundle bundle = new Bundle();
                    bundle.putString("color", color);
                    bundle.putString("title", loc.getTitle());
                    bundle.putInt("locID", loc.getId());
                    bundle.putInt("rating",getArguments().getInt("rating"));
                    BaseFragment newFragment = new ViewReviewFragment();
                    newFragment.setArguments(bundle);

                    // The activity is told about the new current fragment before the transaction
                    // is committed.
                    activity.setCurrentFragment(newFragment);
                    FragmentTransaction reviewTrans = ((MainActivity) MainActivity
                            .getContext()).getSupportFragmentManager()
                            .beginTransaction();

                    // Hides this fragment instead of replacing it, so its views and state survive;
                    // the back-stack entry restores it on back.
                    reviewTrans.hide(this);

                    reviewTrans.add(R.id.fragmentContainer, newFragment,
                            "loc_review" + loc.getId());
                    reviewTrans.addToBackStack("loc_review" + loc.getId());

                    reviewTrans.commit();
                    break;
                // Shows the map for this location, reusing a map fragment already present under
                // the tag "mapMapFragment" when there is one.
                case R.id.map:
                    //noinspection ConstantConditions
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("locationdetail_buttonpress")
                            .setAction(title + "_map_icon_pressed")
                            .setLabel(null).build());
                    FragmentManager manager = MainActivity.getManager();
                    MainActivity.getTrans();

                    MapFragment newMapFragment = new MapFragment(loc);

                    String tag = "MapFragment";

                    FragmentTransaction mapTrans = manager.beginTransaction();

                    MapFragment tagFragment = (MapFragment) manager
                            .findFragmentByTag("map" + tag);

                    // First visit: the new map fragment gets the colour, is added above this
                    // screen and is put on the back stack.
                    if (tagFragment == null) {
                        Bundle args = new Bundle();
                        args.putString("color", color);
                        newMapFragment.setArguments(args);

                        mapTrans.add(R.id.fragmentContainer, newMapFragment,
                                "map"  + tag);
                        mapTrans.hide(this);
                        mapTrans.addToBackStack("map" + tag);

                        mapTrans.commit();
                    } else {
                        // An existing map is shown and moved to this location's coordinates; this
                        // branch adds no back-stack entry.
                        mapTrans.show(tagFragment);

                        mapTrans.hide(this);

                        mapTrans.commit();

                        LatLng latLng = new LatLng(loc.getLat(),
                                loc.getLng());
                        tagFragment.moveMap(latLng);

                    }
                    break;
                case R.id.add_review_button:
                    goToAddReview();
                    break;
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                case R.id.phone:
                    //noinspection ConstantConditions
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("locationdetail_buttonpress")
                            .setAction(title + "_phone_icon_pressed")
                            .setLabel(null).build());
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + phoneNumber)));
                    break;
                case R.id.browser:
                    //noinspection ConstantConditions
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("locationdetail_buttonpress")
                            .setAction(title + "_website_icon_pressed")
                            .setLabel(null).build());

                    activity.inAppBrowser(loc.getWebsite_url(),
                            "Website", getColor(), v);
                    break;
                case R.id.mail:
                    sendMail();
                    break;
                // The phone text line behaves like the phone icon but is logged under its own
                // event name.
                case R.id.contact_phone:
                    //noinspection ConstantConditions
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("locationdetail_buttonpress")
                            .setAction(title + "_phone_link_pressed")
                            .setLabel(null).build());

                    Intent pIntent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + phoneNumber));
                    startActivity(pIntent);
                    break;

                case R.id.contact_mail:
                    sendMail();
                    break;
                case R.id.contact_website:
                    //noinspection ConstantConditions
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("locationdetail_buttonpress")
                            .setAction(title + "_website_link_pressed")
                            .setLabel(null).build());
                    activity.inAppBrowser(loc.getWebsite_url(),
                            "Website", getColor(), v);
                    break;
                // Opens the ticket URL in the in-app browser, titled with the location name.
                case R.id.touracti_layout:
                    //noinspection ConstantConditions
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("locationdetail_buttonpress")
                            .setAction(title + "_tickets_clicked")
                            .setLabel(null).build());
                    activity.inAppBrowser(loc.getTouracti_url(), loc.getTitle(), color, v);
                    break;
                case R.id.dinner:
                    //noinspection ConstantConditions
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("locationdetail_buttonpress")
                            .setAction(title + "_dinner_icon_pressed")
                            .setLabel(null).build());
                    // The dinner value is used as the rid parameter of the dinner page on the
                    // configured web URL, opened in an external browser.
                    String dinner = loc.getDinner_url();

                    Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Values
                                    .getInstance().getWebUrl() + "/dinner/index.php?rid=" + dinner));
                    startActivity(viewIntent);
                    break;

                case R.id.facebook:
                    //noinspection ConstantConditions
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("locationdetail_buttonpress")
                            .setAction(title + "_facebook_icon_pressed")
                            .setLabel(null).build());

                    // The stored profile name is appended to the profile base URL and opened in
                    // the in-app browser.
                    String facebookProfileUri = "https://www.facebook.com/" + facebook;

                    activity.inAppBrowser(facebookProfileUri,
                            "Facebook", getColor(), v);
                    break;

                case R.id.twitter:

                    //noinspection ConstantConditions
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("locationdetail_buttonpress")
                            .setAction(title + "_twitter_icon_pressed")
                            .setLabel(null).build());

                    // The stored profile name is appended to the profile base URL and opened in
                    // the in-app browser.
                    String twitterURL = "https://twitter.com/#!/" + twitter;
                    activity.inAppBrowser(twitterURL,
                            "Twitter", getColor(), v);

                    break;
                // The icon and the navigation text line both start navigation to the same
                // coordinates.
                case R.id.waze:
                    openWaze(loc.getLat(), loc.getLng());
                    break;
                case R.id.contact_navigation:
                    openWaze(loc.getLat(), loc.getLng());
                    break;
                // Shows a dialog of opening times per weekday in the current language; the title,
                // day names and button text come from the language switch below.
                case R.id.contact_times:
                    String alertTitle = null;
                    String[] weekdays = null;
                    String close = null;

                    switch (MainActivity.getLanguage()) {
                        case "1":
                            alertTitle = getResources().getString(R.string.business_hours_en);
                            // Weekday names come from one resource string split on "/", in the
                            // same order as the business-hours list.
                            weekdays = getResources().getString(R.string.weekdays_en).split("\\/");
                            close = getResources().getString(R.string.close_en);
                            break;
                        case "2":
                            alertTitle = getResources().getString(R.string.business_hours_nl);
                            weekdays = getResources().getString(R.string.weekdays_nl).split("\\/");
                            close = getResources().getString(R.string.close_nl);
                            break;
                        case "3":
                            alertTitle = getResources().getString(R.string.business_hours_de);
                            weekdays = getResources().getString(R.string.weekdays_de).split("\\/");
                            close = getResources().getString(R.string.close_de);
                            break;
                        case "4":
                            alertTitle = getResources().getString(R.string.business_hours_es);
                            weekdays = getResources().getString(R.string.weekdays_es).split("\\/");
                            close = getResources().getString(R.string.close_es);
                            break;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(alertTitle);
                    List<Locations.Location.Business_Hours> hours = loc.getBusiness_hours();
                    // Requires at least seven weekday names and seven business-hours entries. The
                    // last three characters of each open and close string are dropped: a value of
                    // length 8 keeps its first 5.
                    builder.setMessage(weekdays[0] + "\t\t" +
                            hours.get(0).getOpen().substring(0, hours.get(0).getOpen().length() - 3) + " - " +
                            hours.get(0).getClose().substring(0, hours.get(0).getClose().length() - 3) + "\n\n" +
                            weekdays[1] + "\t\t" +
                            hours.get(1).getOpen().substring(0, hours.get(1).getOpen().length() - 3) + " - " +
                            hours.get(1).getClose().substring(0, hours.get(1).getClose().length() - 3) + "\n\n" +
                            weekdays[2] + "\t\t" +
                            hours.get(2).getOpen().substring(0, hours.get(2).getOpen().length() - 3) + " - " +
                            hours.get(2).getClose().substring(0, hours.get(2).getClose().length() - 3) + "\n\n" +
                            weekdays[3] + "\t\t" +
                            hours.get(3).getOpen().substring(0, hours.get(3).getOpen().length() - 3) + " - " +
                            hours.get(3).getClose().substring(0, hours.get(3).getClose().length() - 3) + "\n\n" +
                            weekdays[4] + "\t\t" +
                            hours.get(4).getOpen().substring(0, hours.get(4).getOpen().length() - 3) + " - " +
                            hours.get(4).getClose().substring(0, hours.get(4).getClose().length() - 3) + "\n\n" +
                            weekdays[5] + "\t\t" +
                            hours.get(5).getOpen().substring(0, hours.get(5).getOpen().length() - 3) + " - " +
                            hours.get(5).getClose().substring(0, hours.get(5).getClose().length() - 3) + "\n\n" +
                            weekdays[6] + "\t\t" +
                            hours.get(6).getOpen().substring(0, hours.get(6).getOpen().length() - 3) + " - " +
                            hours.get(6).getClose().substring(0, hours.get(6).getClose().length() - 3) + "\n\n");
                    builder.setPositiveButton(close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The close button just dismisses the dialog.
                            dialogInterface.cancel();
                        }
                    });
                    builder.show();
                    break;
                // Starts a plain-text mail reporting a correction for this location; the body
                // combines the localized report text with app, device, OS, location and time data.
                case R.id.correction_text_location:
                    //noinspection ConstantConditions
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("locationdetail_buttonpress")
                            .setAction(title + "_correction_pressed")
                            .setLabel(null).build());
                    String body = getInputText(body_text);
                    Intent reportIntent = new Intent(Intent.ACTION_SEND);
                    // The app name comes from the application label resource, so the report names
                    // the installed app.
                    int stringId = MainActivity.getContext().getApplicationInfo().labelRes;
                    // The time is stamped in the device's time zone as day-month-year with
                    // seconds.
                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    String currentDateandTime = sdf.format(new Date());
                    reportIntent.setType("text/plain");
                    reportIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@company.example"});
                    reportIntent.putExtra(Intent.EXTRA_SUBJECT, Values.getInstance().getLocationNameSpecialUpper() +" App correction");
                    //noinspection deprecation
                    reportIntent.putExtra(Intent.EXTRA_TEXT, Html
                            .fromHtml("<p>Bon bini! </p><p>" + body + "</p>" + "<p><h2>Data</h2>"
                                    + "App: " + MainActivity.getContext().getString(stringId) + "<br/>" + "Device: " + android.os.Build.MODEL + "<br/>" + "OS Version: " + android.os.Build.VERSION.RELEASE + "<br/>"
                                    + "Location: " + mTitle + "<br/>" + "Location ID: " + locID + "<br/>" + "Date: " + currentDateandTime + "</p>"));
                    ((MainActivity) MainActivity.getContext()).startActivity(reportIntent);
                    break;

            }
        }
    }

    /**
     * Adds five star images tagged "starIV1" to "starIV5" to the rating box, each shifted further
     * right and sized for the screen density.
     */
    public void addStars(LinearLayout layout){
        for(int i = 1; i < 6; i++){
            ImageView star = new ImageView(getActivity());
            star.setTag("starIV" + i);
            star.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border_white_24dp));
            RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

            final int margin = 20;
            int marginPx = ((MainActivity)getActivity()).getDPInPixels(margin);

            // The left margin grows with the star number: with 20 dp converted to 40 px, star 3
            // gets a 120 px margin.
            starParams.setMargins(marginPx * i,0,0,0);

            int starWidth = 0,starHeight = 0;

            // Density classes 0 to 3 give 10, 20, 60 or 80 px square stars; any other value leaves
            // the size 0.
            switch(((MainActivity)getActivity()).getDensity()){
                case 0:
                    starHeight = 10;
                    starWidth = 10;
                    break;
                case 1:
                    starHeight = 20;
                    starWidth = 20;
                    break;
                case 2:
                    starHeight = 60;
                    starWidth = 60;
                    break;
                case 3:
                    starHeight = 80;
                    starWidth = 80;
                    break;

            }
            starParams.height = starHeight;
            starParams.width = starWidth;
            ratingBox.addView(star, starParams);
            ratingBox.invalidate();

        }
    }

    /**
     * Opens the add-review screen above this one, with color, title and id taken from the static
     * loc, which onClick has just set from this instance.
     */
    public void goToAddReview() {
        Bundle bundle = new Bundle();
        bundle.putString("color", color);
        bundle.putString("title", loc.getTitle());
        bundle.putInt("locID", loc.getId());
        BaseFragment newFragment = new ViewAddReviewFragment();
        newFragment.setArguments(bundle);
        MainActivity activity = (MainActivity) getActivity();
        activity.setCurrentFragment(newFragment);
        FragmentTransaction trans = ((MainActivity) MainActivity
                .getContext()).getSupportFragmentManager()
                .beginTransaction();

        // Hides instead of replacing, and the back-stack entry tagged with the location id brings
        // this screen back on back.
        trans.hide(this);

        trans.add(R.id.fragmentContainer, newFragment,
                "loc_Addreview" + loc.getId());
        trans.addToBackStack("loc_Addreview" + loc.getId());

        trans.commit();
    }

    /**
     * With the navigation app installed, opens its navigate URI for the coordinates; otherwise
     * opens its store page, falling back to the web store page when no market handler exists.
     */
    public void openWaze(double lat, double lon) {

        if (isPackageExisted("com.waze")) {

            // Coordinates go into the ll parameter as latitude, then longitude, and navigate=yes
            // asks for a route.
            String uri = "waze://?ll=" + lat + ", " + lon + "&navigate=yes";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));

        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
            } catch (android.content.ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze")));
            }
        }
    }

    /**
     * Linear scan of all installed applications for an exact package-name match; returns false
     * when none matches.
     */
    public boolean isPackageExisted(String targetPackage) {
        boolean found = false;
        PackageManager pm = getActivity().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /*
     * method for sending the email
     */
    public void sendMail() {

        // Here I create the .png file of my application
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // Writes the launcher icon as a PNG at quality 100 to the external storage root so the
        // mail can attach it; a write failure is only printed, and the mail is still built with
        // the attachment URI.
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        try {
            File file = new File(extStorageDirectory, "curacao_app.png");
            try (FileOutputStream outStream = new FileOutputStream(file)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);

                outStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The email event is logged before the mail intent is built.
        Tracker t = ((MainApplication) getActivity().getApplication())
                .getTracker(MainApplication.TrackerName.APP_TRACKER);
        //noinspection ConstantConditions
        t.send(new HitBuilders.EventBuilder()
                .setCategory("locationdetail_buttonpress")
                .setAction(title + "_email_link_pressed")
                .setLabel(null).build());
        // Creating an intent to send Email and adding a text and an image
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        String mailAddress = cMail.getText().toString().replace("E-Mail:", "").replace("Email:", "");

        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File
                (Environment.getExternalStorageDirectory(), "curacao_app.png")));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailAddress});
        emailIntent.putExtra(Intent.EXTRA_TEXT, "sent with Curaçao App");
        
        // Only text that is exactly one space after removing the label counts as no address; that
        // case shows the localized toast instead of starting the mail.
        if (!mailAddress.equals(" ")) {
            ((MainActivity)MainActivity.getContext()).startActivity(emailIntent);
        } else {
            MainActivity activity = (MainActivity) getActivity();
            String error = "";
            // Picks the no-mail message for the current language; an unknown code shows an empty
            // toast.
            switch (MainActivity.getLanguage()) {
                case "1":
                    error = getResources().getString(R.string.no_mail_en);
                    break;
                case "2":
                    error = getResources().getString(R.string.no_mail_nl);
                    break;
                case "3":
                    error = getResources().getString(R.string.no_mail_de);
                    break;
                case "4":
                    error = getResources().getString(R.string.no_mail_es);
                    break;
            }
            Toast.makeText(MainActivity.getContext(), error, Toast.LENGTH_SHORT).show();
        }

    }


    // Returns the localized text for the given input key.

    public String getInputText(String variabel) {
        // Empty unless a branch below fills it, so an unknown key or language code returns "".
        String message = "";

        // The mail_text key delegates to mailLAN; close_button_txt and body_text are resolved here
        // per language.
        if (!variabel.equals(mail_text)) {
            // Set language
            switch (MainActivity.getLanguage()) {
                case "1":
                    if (variabel.equals(close_button_txt)) {
                        message = getResources().getString(R.string.close_en);
                    } else if (variabel.equals(body_text)) {
                        message = getResources().getString(R.string.email_report_en);
                        // Every "location" in the report text becomes the location title; with
                        // title "Beach Bar", "Report on location" turns into "Report on Beach
                        // Bar".
                        message = message.replace("location", mTitle);
                    }
                    break;
                case "2":
                    if (variabel.equals(close_button_txt)) {
                        message = getResources().getString(R.string.close_nl);
                    } else if (variabel.equals(body_text)) {
                        message = getResources().getString(R.string.email_report_nl);
                        message = message.replace("location", mTitle);
                    }
                    break;
                case "3":
                    if (variabel.equals(close_button_txt)) {
                        message = getResources().getString(R.string.close_de);
                    } else if (variabel.equals(body_text)) {
                        message = getResources().getString(R.string.email_report_de);
                        message = message.replace("location", mTitle);
                    }
                    break;
                case "4":
                    if (variabel.equals(close_button_txt)) {
                        message = getResources().getString(R.string.close_es);
                    } else if (variabel.equals(body_text)) {
                        message = getResources().getString(R.string.email_report_es);
                        message = message.replace("location", mTitle);
                    }
                    break;
            }

        } else
            message = mailLAN(MainActivity.getLanguage());
        return message;
    }

    /**
     * Opens a share chooser for the mail-style share text, adding tailored entries for apps whose
     * package names match the filters below.
     */
    @SuppressLint("NewApi")
    public void onShareClick() {
        // Builds the HTML share message from the loaded location, so location must be set.
        String message = getInputText(mail_text);

        getResources();
        // create share intent
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        emailIntent.setType("message/rfc822");
        PackageManager pm = getActivity().getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        Intent openInChooser = Intent.createChooser(emailIntent, "Share with...");
        // Lists every activity that handles a plain-text send; the loop picks out which of them
        // get their own entries.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;


            // A package containing android.email is set as the package of the base mail intent
            // rather than getting its own entry.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm")) {
                // Each matching app gets an explicit send intent to that exact activity, so the
                // chooser opens it directly with its own text.
                Intent targetIntent = new Intent();
                targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                targetIntent.setAction(Intent.ACTION_SEND);
                targetIntent.setType("text/html");
                if (packageName.contains("twitter")) {
                    // Short text with store links and a mention of the stored profile name,
                    // converted from HTML.
                    targetIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("Ik heb " + mTitle + " gevonden in de #"+Values.getInstance().getLocationNameUpper()+"App. Download de app in iTunes:\nhttps://itunes.apple.com/us/app/"+Values.getInstance().getLocationName()+"-app/id474505830?mt=8" +
                            "\nOf in de Play Store: \nhttps://play.google.com/store/apps/details?id=com.crapps."+Values.getInstance().getPlayStoreName()+"app&hl=en" +
                            " \n@"+ twitter));
                } else if (packageName.contains("facebook")) {
                    // Gets the full share message as raw text, without HTML conversion.
                    targetIntent.putExtra(Intent.EXTRA_TEXT, message);
                } else if (packageName.contains("mms")) {
                    // The messaging variant gets the same short text as plain text, without the
                    // profile mention.
                    targetIntent.putExtra(Intent.EXTRA_TEXT, "Ik heb " + mTitle + " gevonden in de #"+Values.getInstance().getLocationNameUpper()+"App. Download de app in iTunes: \nhttps://itunes.apple.com/us/app/"+Values.getInstance().getLocationName()+"-app/id474505830?mt=8" +
                            " \nOf in de Play Store: https://play.google.com/store/apps/details?id=com.crapps."+Values.getInstance().getPlayStoreName()+"app&hl=en ");
                } else if (packageName.contains("android.gm")) {
                    // The mail client gets the message converted from HTML, the title as subject
                    // and a mail type.
                    targetIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
                    targetIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
                    targetIntent.setType("message/rfc822");
                }

                // Each entry shows the app's own label and icon in the chooser.
                intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

        // The tailored intents are added as extra chooser entries next to the targets of the base
        // intent.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(openInChooser);
    }


    /**
     * Builds the HTML share message in language Lan: greeting, title, oneliner, contact block and
     * description, plus e-mail and website for paid locations, then store links. Needs a loaded
     * location.
     */
    public String mailLAN(String Lan) {
        // Reassigns the static loc from this instance before reading its fields.
        loc = location.getLocation();
        String message;
        String email = loc.getEmail();
        String address = loc.getAddress();
        String phone_number = loc.getPhone_number();

        // A present e-mail gets a localized label and a line break; a missing one becomes empty so
        // the text does not show "null".
        if (email != null) {
            if (Lan.equals("1"))
                email = getResources().getString(R.string.contact_email_en) + ": " + email + "<br/>";
            else if (Lan.equals("2"))
                email = getResources().getString(R.string.contact_email_nl) + ": " + email + "<br/>";
            else if (Lan.equals("3"))
                email = getResources().getString(R.string.contact_email_de) + ": " + email + "<br/>";
            else if (Lan.equals("4"))
                email = getResources().getString(R.string.contact_email_es) + ": " + email + "<br/>";
        } else
            email = "";

        // Address and phone get the same empty-string treatment as e-mail.
        if (address == null) address = "";
        if (phone_number != null) {
            if (Lan.equals("1"))
                phone_number = getResources().getString(R.string.contact_phone_en) + ": " + phone_number + "<br/>";
            else if (Lan.equals("2"))
                phone_number = getResources().getString(R.string.contact_phone_nl) + ": " + phone_number + "<br/>";
            else if (Lan.equals("3"))
                phone_number = getResources().getString(R.string.contact_phone_de) + ": " + phone_number + "<br/>";
            else if (Lan.equals("4"))
                phone_number = getResources().getString(R.string.contact_phone_es) + ": " + phone_number + "<br/>";
        } else
            phone_number = "";

        // All parts stay empty for a code outside 1 to 4, leaving only the location data and
        // links.
        String mainText="", mainTextAddOn="", mainTextAddOn2="", contactHeader="", descriptionHeader="";

        if (Lan.equals("1")) {
            mainText = "I'd like to draw your attention to ";
            mainTextAddOn = " in ";
            mainTextAddOn2 = " App.\n";
            contactHeader = "<h2>Contact</h2>\n";
            descriptionHeader = "<h2>Description</h2>\n";
        } else if (Lan.equals("2")) {
            mainText = "Ik wil je graag attenderen op ";
            mainTextAddOn = " in de ";
            mainTextAddOn2 = " App.\n";
            contactHeader = "<h2>Contact</h2>\n";
            descriptionHeader = "<h2>Omschrijving</h2>\n";
        } else if (Lan.equals("3")) {
            mainText = "Ich möchte Ihre Aufmerksamkeit auf ";
            mainTextAddOn = " in ";
            mainTextAddOn2 = " App zu ziehen.\n";
            contactHeader = "<h2>Kontakt</h2>\n";
            descriptionHeader = "<h2>Beschreibung</h2>\n";
        } else if (Lan.equals("4")) {
            mainText = "Me gustaría llamar su atención a ";
            // This language has no middle part; the place name is written into the closing part
            // instead.
            mainTextAddOn = "";
            mainTextAddOn2 = " en Curazao App.\n";
            contactHeader = "<h2>Contacto</h2>\n";
            descriptionHeader = "<h2>Descripión</h2>\n";
        }


        // A "free" location's message leaves out e-mail and website; a paid one adds both before
        // the description.
        if (loc.getType().equalsIgnoreCase("free")) {
            // Free object: Name, Slogan, Address, Phone Number
            message = "Bon bini!\n\n" + mainText + (mTitle + mainTextAddOn + Values.getInstance().getLocationNameSpecialUpper() + mainTextAddOn2) + "\n" +
                    "<h2>"+mTitle+"</h2>\n"+
                    loc.getOneliner() + "\n\n" +
                    contactHeader +
                    address + "<br/>" +
                    phone_number + "\n" +
                    descriptionHeader + loc.getDescription();
        } else {
            // Paid object: Name, Slogan, Address, Phone Number, Email, Website, Short description, big description
            message = "Bon bini!\n\n" + mainText + (mTitle + mainTextAddOn + Values.getInstance().getLocationNameSpecialUpper() + mainTextAddOn2) + "\n" +
                    "<h2>"+mTitle+"</h2>\n"+
                    loc.getOneliner() + "\n\n" +
                    contactHeader +
                    address + "<br/>" +
                    phone_number +
                    email +
                    "Website: " + loc.getWebsite_url() + "\n\n" +
                    descriptionHeader +
                    loc.getDescription();
        }

        // The store links are added to every message, whatever the type or language.
        message += "<p>Download the App in <a href='https://itunes.apple.com/us/app/"+Values.getInstance().getPlayStoreName()+"-app/id474505830?mt=8'>iTunes</a> or in the <a href='https://play.google.com/store/apps/details?id=com.crapps."+Values.getInstance().getPlayStoreName()+"app&hl=en'>Play Store</a> </p>";

        return message;
    }


}
