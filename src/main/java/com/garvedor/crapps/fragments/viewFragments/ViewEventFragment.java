/*
 * Shows the details of one event: title, description, contact lines, an image and action icons.
 * onCreate reads the colour, event id and title from the arguments. Each onResume reports the
 * screen name to analytics and fetches the events, taking the offline collection first and a
 * Volley GsonRequest otherwise. getEvent then picks the event whose id matches, and updateUI fills
 * and hides the views. A tap on a contact line or icon logs an analytics event and opens the map
 * fragment, the dialer, the in-app browser or a mail app.
 */
package com.garvedor.crapps.fragments.viewFragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvedor.crapps.GSON.GsonRequest;
import com.garvedor.crapps.GSON.Objects.Events;
import com.garvedor.crapps.GSON.VolleyHelper;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.customViews.DrawerSafeViewPager;
import com.garvedor.crapps.fragments.BaseImageSliderFragment;
import com.garvedor.crapps.fragments.MapFragment;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.webservice.ApiController;

public class ViewEventFragment extends BaseImageSliderFragment implements View.OnClickListener{
    private Events events;
    private View v;
    private TextView address;
    private TextView cPhone;
    private TextView cMail;
    private TextView website;
    private ImageView img;
    private TextView title;
    private TextView description;
    private ImageView map;
    private ImageView phone;
    private ImageView browser;
    private ImageView mail;
    private TextView contact;
    private Events.Event event;
    private DrawerSafeViewPager viewPager;
    private ApiController api = new ApiController(getActivity());
    private int eventID;
    private String eventTitle;
    private String color;
    private TextView name;

    //getting the params in the onCreate of the fragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //getting the arguments passed to this fragment
        color = getArguments().getString("color");
        eventID = getArguments().getInt("eventID");
        eventTitle = getArguments().getString("title");
    }

    //requesting the events
    public void RequestEvents() {
        //requesting offline events
        try {
            // A NullPointerException from a missing activity or offline collection is caught,
            // which leaves events null so the online request below runs.
            MainActivity activity = ((MainActivity) getActivity());
            events = activity.getOfflineCollection().getEvents();
            if(events != null)
                getEvent();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The online request runs only when no offline events were obtained; a non-null offline
        // list is used even when it lacks eventID, and the view then stays unfilled.
        if(events == null) {
            //requesting online events
            VolleyHelper.getInstance(MainActivity.getContext())
                    .addToRequestQueue(new GsonRequest<Events>(ApiController.BASE_API + "?action=getEvent&android=1&lang=" + MainActivity.getLanguage() + "&object_id=" + Values.getInstance().getObjectId(), Events.class, null, new Response.Listener<Events>() {
                        //getting the events
                        @Override
                        public void onResponse(Events list) {
                            // The reply can arrive after the fragment is detached; returning early
                            // keeps updateUI from touching resources without an activity.
                            if (getActivity() == null) return;
                            events = list;
                            getEvent();
                        }
                    }));
        }
    }

    //getting the current event
    public void getEvent() {
        //cycling through the events
        for (int i = 0; i < events.getEvent().size(); i++) {
            //getting the current event
            if (events.getEvent().get(i).getId() == eventID) {
                event = events.getEvent().get(i);
                updateUI();
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.view_event_fragment, container, false);

        address = (TextView) v.findViewById(R.id.contact_adress);
        cPhone = (TextView) v.findViewById(R.id.contact_phone);
        cMail = (TextView) v.findViewById(R.id.contact_mail);
        website = (TextView) v.findViewById(R.id.contact_website);
        img = (ImageView) v.findViewById(R.id.image_slider_menu);
        title = (TextView) v.findViewById(R.id.title_event);
        description = (TextView) v.findViewById(R.id.description_text_event);
        map = (ImageView) v.findViewById(R.id.map);
        phone = (ImageView) v.findViewById(R.id.phone);
        browser = (ImageView) v.findViewById(R.id.browser);
        mail = (ImageView) v.findViewById(R.id.mail);
        img.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // Keeps the image at 4:3 using integer division first, for example width 1081
                // gives 1081 / 4 = 270 and a height of 810 pixels.
                int width = right - left;
                double height = (width / 4) * 3;
                v.getLayoutParams().height = (int) height;
            }
        });

        setListeners();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public String getName() {
        return eventTitle;
    }

    @Override
    public String getColor() {
        return color;
    }

    @Override
    public boolean needShowTitle() {
        return false;
    }

    @Override
    public void loadCursor() {}

    @Override
    public void updateUI() {
        // Requires event and the bound views to be non-null, so it runs only from getEvent after
        // onCreateView.
        title.setText(event.getTitle());
        String descript = event.getDescription();
        descript = descript.replace("\u0091", "'").replace("\u0092","'");
        description.setText(descript);
        // For codes "1" to "4", each contact field that is present is shown as a localized label,
        // ": " and the value, and a field that is absent is hidden; any other code sets no contact
        // text and hides nothing here.
        switch (MainActivity.getLanguage())
        {
            //english
            case "1":
                if(event.getPhone_number() != null){
                    cPhone.setText(getResources().getString(R.string.contact_phone_en) + ": " +  event.getPhone_number());
                } else {
                    cPhone.setVisibility(View.GONE);
                }
                if(event.getEmail() != null){
                    cMail.setText(getResources().getString(R.string.contact_email_en) + ": " + event.getEmail());
                } else {
                    cMail.setVisibility(View.GONE);
                }
                if(event.getWebsite_url() != null){
                    //remove the http part
                    String web = event.getWebsite_url().replace("http://","");
                    website.setText(getResources().getString(R.string.contact_website_en) + ": " +  web);
                } else {
                    website.setVisibility(View.GONE);
                }
                break;
            //dutch
            case "2":
                if(event.getPhone_number() != null) {
                    cPhone.setText(getResources().getString(R.string.contact_phone_nl) + ": " + event.getPhone_number());
                } else {
                    cPhone.setVisibility(View.GONE);
                }
                if(event.getEmail() != null){
                    cMail.setText(getResources().getString(R.string.contact_email_nl) + ": " + event.getEmail());
                } else {
                    cMail.setVisibility(View.GONE);
                }
                if(event.getWebsite_url() != null){
                    String web = event.getWebsite_url().replace("http://","");
                    website.setText(getResources().getString(R.string.contact_website_nl) + ": " + web);
                } else {
                    website.setVisibility(View.GONE);
                }
                break;
            //german
            case "3":
                if(event.getPhone_number() != null) {
                    cPhone.setText(getResources().getString(R.string.contact_phone_de) + ": " + event.getPhone_number());
                } else {
                    cPhone.setVisibility(View.GONE);
                }
                if(event.getEmail() != null){
                    cMail.setText(getResources().getString(R.string.contact_email_de) + ": " + event.getEmail());
                } else {
                    cMail.setVisibility(View.GONE);
                }
                if(event.getWebsite_url() != null){
                    String web = event.getWebsite_url().replace("http://","");
                    website.setText(getResources().getString(R.string.contact_website_de) + ": " + web);
                } else {
                    website.setVisibility(View.GONE);
                }
                break;
            //spanish
            case "4":
                if(event.getPhone_number() != null) {
                    cPhone.setText(getResources().getString(R.string.contact_phone_es) + ": " + event.getPhone_number());
                } else {
                    cPhone.setVisibility(View.GONE);
                }
                if(event.getEmail() != null){
                    cMail.setText(getResources().getString(R.string.contact_email_es) + ": " + event.getEmail());
                } else {
                    cMail.setVisibility(View.GONE);
                }
                if(event.getWebsite_url() != null){
                    String web = event.getWebsite_url().replace("http://","");
                    website.setText(getResources().getString(R.string.contact_website_es) + ": " + web);
                } else {
                    website.setVisibility(View.GONE);
                }
                break;
        }
        // remove the buttons of missing contact fields
        if(event.getPhone_number() == null) phone.setVisibility(View.GONE);
        if(event.getEmail() == null) mail.setVisibility(View.GONE);
        if(event.getWebsite_url() == null) browser.setVisibility(View.GONE);
        if(event.getAddress() != null) {
            address.setText(event.getAddress());
        } else {
            address.setVisibility(View.GONE);
        }
        // The whole contact block is hidden only when all four fields are null.
        if(event.getWebsite_url() == null && event.getEmail() == null && event.getPhone_number() == null && event.getAddress() == null) {
            v.findViewById(R.id.contact_container).setVisibility(View.GONE);
        }
        // Coordinates of exactly 0.0 and 0.0 count as no position, so the map icon is hidden; any
        // other pair keeps it.
        if(event.getLat() == 0.0 && event.getLng() == 0.0 ) {
            map.setVisibility(View.GONE);
        }
        // The image path from the event is appended to the file base URL and loaded asynchronously
        // into img.
        ImageLoader.getInstance().displayImage (ApiController.BASE_FILE_URL + event.getThumb_url3x(), img);
        img.invalidate();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //func: Setting the name of the fragment to track in google analytics
    @Override
    public void onResume() {
        // Each resume sends the screen name and fetches the events again, so the view is refilled
        // with current data every time the fragment resumes.
        MainApplication application = (MainApplication) getActivity().getApplication();
        application.sendScreenName(eventTitle);

        RequestEvents();
        super.onResume();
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
    public void onDetach() {
        super.onDetach();
    }

    private void setListeners() {
        // The address line is not made clickable; each contact line shares its action with the
        // matching icon, except the website line, which opens the same browser view as the browser
        // icon.
        website.setOnClickListener(this);
        browser.setOnClickListener(this);
        phone.setOnClickListener(this);
        cPhone.setOnClickListener(this);
        map.setOnClickListener(this);
        mail.setOnClickListener(this);
        cMail.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        //func: Set google analytics to track the tab that is in current View getting pressed by an user
        MainApplication application = (MainApplication) getActivity().getApplication();
        // Get tracker.
        Tracker t = application.getTracker(
                MainApplication.TrackerName.APP_TRACKER);
        // The v parameter shadows the root-view field, so the browser calls below receive the
        // tapped view and not the fragment layout.
        MainActivity activity = (MainActivity)getActivity();

        switch (v.getId()) {
            //if you want to open the map of the location
            case R.id.map:
                //func: Set google analytics to track the tab that is in current View getting pressed by an user
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("eventdetail_buttonpress")
                        .setAction( eventTitle + "_map_icon_pressed")
                        .setLabel(null)
                        .build());

                FragmentManager manager = MainActivity.getManager();
                manager.beginTransaction();

                // The map gets this event as its marker and this fragment's colour; this fragment
                // is hidden rather than removed, so popping the "mapMapFragment" back-stack entry
                // shows it again with its views intact.
                MapFragment newFragment = new MapFragment();
                newFragment.setEventMarker(event);
                String tag = "MapFragment";
                FragmentTransaction trans = manager.beginTransaction();
                Bundle args = new Bundle();
                args.putString("color", getColor());
                newFragment.setArguments(args);
                trans.add(R.id.fragmentContainer, newFragment, "map" + tag);
                trans.hide(this);
                trans.addToBackStack("map" + tag);
                trans.commit();
                break;
            //if you want to make a call to the phonenumber shown in the view
            case R.id.phone:
                //func: Set google analytics to track the tab that is in current View getting pressed by an user
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("event_detail_buttonpress")
                        .setAction( eventTitle + "_phone_icon_pressed")
                        .setLabel(null)
                        .build());
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + event.getPhone_number())));
                break;
            //if you want to see the webpage of the location
            case R.id.browser:
                //func: Set google analytics to track the tab that is in current View getting pressed by an user
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("event_detail_buttonpress")
                        .setAction( eventTitle + "_website_icon_pressed")
                        .setLabel(null)
                        .build());
                activity.inAppBrowser(event.getWebsite_url(), "Website", getColor(), v);
                break;
            //if you want to send an email to the listed email adres
            case R.id.mail:
                //func: Set google analytics to track the tab that is in current View getting pressed by an user
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("eventdetail_buttonpress")
                        .setAction( eventTitle + "_contact_mail_pressed")
                        .setLabel(null)
                        .build());
                sendMail();
                break;
            //if you want to make a call to the listed phonenumber
            case R.id.contact_phone:
                //func: Set google analytics to track the tab that is in current View getting pressed by an user
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("event_detail_buttonpress")
                        .setAction( eventTitle + "_contact_phonenumber_pressed")
                        .setLabel(null)
                        .build());
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + event.getPhone_number())));
                break;
            //if you want to send an mail to the listed adres
            case R.id.contact_mail:
                //func: Set google analytics to track the tab that is in current View getting pressed by an user
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("eventdetail_buttonpress")
                        .setAction( eventTitle + "_mail_icon_pressed")
                        .setLabel(null)
                        .build());
                sendMail();
                break;
            //If you want to see the listed webpage
            case R.id.contact_website:
                //func: Set google analytics to track the tab that is in current View getting pressed by an user
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("event_detail_buttonpress")
                        .setAction( eventTitle + "_contact_website_pressed")
                        .setLabel(null)
                        .build());
                activity.inAppBrowser(event.getWebsite_url(), "Website", getColor(), v);
                break;
        }
    }

    //func: to send an user an mail ( based on the shown contact mail ) to the user chosen mail app
    public void sendMail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The address is taken from the shown text by removing the literal "E-Mail:" or "Email:";
        // "Email: x" becomes " x", leading space kept, and a label in any other wording stays in
        // the address.
        String mailAddress = cMail.getText().toString().replace("E-Mail:", "").replace("Email:","");
        emailIntent.setType("text/plain");
        String[] sendAdress = {mailAddress};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, sendAdress);
        // A single space is what is left of a label followed by ": " and no value, and only that
        // exact string counts as no address.
        if(!mailAddress.equals(" ")) {
            MainActivity activity = (MainActivity) MainActivity.getContext();
            activity.startActivity(emailIntent);
        } else {
            MainActivity activity = (MainActivity)getActivity();
            //show a failure message when the mail adres wasn't able to be found
            String error = "";
            // Picks the localized missing-address message; an unknown language code leaves error
            // empty.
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
}
