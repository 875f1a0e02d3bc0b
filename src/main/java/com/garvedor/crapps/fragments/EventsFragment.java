/*
 * Lists events with their address, date range, distance from the last known location and a
 * thumbnail, and puts a random advert on every fourth row. Loading is a chain. RequestEvents gets
 * events from the activity's offline collection or the server, then RequestAllAds does the same
 * for adverts, and only then does loadCursor attach the adapter, so the list stays empty until
 * both are known. Network results are stored back into the offline collection. Tapping a row
 * stacks a ViewEventFragment over this one, and tapping a website advert opens a popup web view
 * through inAppBrowser.
 */
package com.garvedor.crapps.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvedor.crapps.GSON.GsonRequest;
import com.garvedor.crapps.GSON.Objects.AllAds;
import com.garvedor.crapps.GSON.Objects.Events;
import com.garvedor.crapps.GSON.VolleyHelper;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.adapters.WebViewClientAdapter;
import com.garvedor.crapps.fragments.viewFragments.ViewEventFragment;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.webservice.ApiController;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class EventsFragment extends BaseFragment
{
    private ListView eventList;
    private int fragID;
    private String title, color;
    private Events events;
    /**
     * Root view of the fragment, also used by inAppBrowser as the anchor for its popup.
     */
    private View v;
    private HashMap<Integer, Integer> locID = new HashMap<Integer, Integer>();
    private AllAds allAds;
    private String TAG = "EventsFragment";
    private ApiController api = new ApiController(this.getActivity());

    /**
     * Returns a value in [min, max] with both ends included; randInt(0, 3) calls nextInt(4) and
     * yields 0 to 3. max must be at least min, or nextInt receives a non-positive bound and
     * throws.
     */
    public static int randInt(int min, int max)
    {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The argument Bundle must be present; color must be a string Color.parseColor accepts,
        // because inAppBrowser tints its header with it.
        fragID = getArguments().getInt("AppMenuID");
        color = getArguments().getString("color");
        title = getArguments().getString("title");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        v = inflater.inflate(R.layout.fragment_events, container, false);
        eventList = (ListView) v.findViewById(R.id.listview_events);
        // The list view must be looked up before the request chain starts, because a cache hit
        // fills it within this call.
        RequestEvents();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        MainApplication application = (MainApplication) getActivity().getApplication();
        application.sendScreenName(title);

        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public String getName()
    {
        return title;
    }

    @Override
    public String getColor()
    {
        return color;
    }

    @Override
    public boolean needShowTitle()
    {
        return false;
    }

    public Boolean isStackEmpty()
    {
        return false;
    }

    public void goBack()
    {
    }

    /**
     * First step of the chain. A NullPointerException from a missing activity or offline
     * collection is printed and treated as a cache miss.
     */
    private void RequestEvents()
    {
        //checken of events lokaal worden gecached:
        try
        {
            events = ((MainActivity) getActivity()).getOfflineCollection().getEvents();
            if(events != null)
            {
                //Volley Request voor alle ads in aparte methode afhandelen
                RequestAllAds();
            }
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }

        if(events == null)
        {
            // The query carries the action, the android flag, the app language and the object id
            // from Values.
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(
                    new GsonRequest<Events>(
                            api.BASE_API + "?action=getEvent&android=1&lang=" + MainActivity.getLanguage() + "&object_id=" + Values.getInstance().getObjectId(),
                            Events.class,
                            null,
                            new Response.Listener<Events>()
                            {
                                @Override
                                public void onResponse(Events list)
                                {
                                    // A response after detachment is dropped; otherwise the events
                                    // are cached before the ads step runs.
                                    if (getActivity() == null) return;
                                    events = list;
                                    ((MainActivity) getActivity()).getOfflineCollection().setEvents(list);
                                    //Volley Request voor alle ads in aparte methode afhandelen
                                    RequestAllAds();
                                }
                            }
                    )
            );
        }
    }

    /**
     * Second step, with the same cache-then-network pattern as RequestEvents; both paths end in
     * loadCursor.
     */
    private void RequestAllAds()
    {
        //checken of ads lokaal worden gecached:
        try
        {
            allAds = ((MainActivity) getActivity()).getOfflineCollection().getAllAds();
            if(allAds != null)
            {
                loadCursor();
            }
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        if(allAds == null)
        {
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(
                    new GsonRequest<AllAds>(
                            api.BASE_API + "?action=getAds&android=1&lang=" + MainActivity.getLanguage() + "&object_id=" + Values.getInstance().getObjectId(),
                            AllAds.class,
                            null,
                            new Response.Listener<AllAds>()
                            {
                                @Override
                                public void onResponse(AllAds list)
                                {
                                    if (getActivity() == null) return;
                                    allAds = list;
                                    ((MainActivity) getActivity()).getOfflineCollection().setAllAds(list);
                                    loadCursor();
                                }
                            }
                    )
            );
        }
    }

    /**
     * Runs only after events and allAds are both known; the adapter reads the event list when it
     * is constructed.
     */
    protected void loadCursor()
    {
        eventList.setAdapter(new EventsFragment.EventsAdapter(MainActivity.getContext(), events));

        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // The clicked position indexes the same list the adapter shows, since the list has
                // no header rows.
                Events.Event event = events.getEvent().get(position);
                final int eventID = event.getId();

                Bundle bundle = new Bundle();
                bundle.putString("color", color);
                bundle.putString("title", event.getTitle());
                bundle.putInt("eventID", event.getId());

                BaseFragment newFragment = new ViewEventFragment();
                newFragment.setArguments(bundle);
                FragmentTransaction trans = ((MainActivity) MainActivity.getContext()).getSupportFragmentManager().beginTransaction();

                // Hides this fragment instead of replacing it and adds the detail under the tag
                // "event" plus the id, for example "event42". The back stack entry has the same
                // name, so Back removes the detail and shows the list again.
                trans.hide(EventsFragment.this);
                trans.add(R.id.fragmentContainer, newFragment, "event" + eventID);
                trans.addToBackStack("event" + eventID);
                trans.commit();
            }
        });
    }

    /**
     * Shows a full-size popup with a header in the fragment colour, a title bar and a WebView.
     * Both the popup and the WebView are registered through MainActivity's static setters while
     * the popup is open.
     */
    public void inAppBrowser(String url, String item)
    {
        LayoutInflater layoutInflater = (LayoutInflater) ((MainActivity)MainActivity.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View inflatedView = layoutInflater.inflate(R.layout.browser_window, null, false);
        RelativeLayout header = (RelativeLayout) inflatedView.findViewById(R.id.filter_header);
        header.setBackgroundColor(Color.parseColor(color));

        Button cancel = (Button) inflatedView.findViewById(R.id.cancel);
        Button done = (Button) inflatedView.findViewById(R.id.done);

        TextView title = (TextView) inflatedView.findViewById(R.id.filter_title);

        Display display = ((MainActivity)MainActivity.getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The popup is not focusable and accepts outside touches; it is shown at the bottom of the
        // root view with a 150 px vertical offset.
        final PopupWindow popWindow = new PopupWindow(inflatedView, ExpandableListView.LayoutParams.MATCH_PARENT, ExpandableListView.LayoutParams.MATCH_PARENT, false);
        popWindow.setAnimationStyle(R.style.PopupFade);
        popWindow.setOutsideTouchable(true);
        popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 150);

        MainActivity.setPopupWindow(popWindow);

        WebView myWebView = (WebView) inflatedView.findViewById(R.id.webview);

        myWebView.setWebViewClient(new WebViewClientAdapter());
        // Cache and history are cleared so each popup starts with an empty browsing state before
        // JavaScript is enabled.
        myWebView.clearCache(true);
        myWebView.clearHistory();
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        MainActivity.setWebView(myWebView);
        if (url != null)
        {
            if (!url.contains("http://") && !url.contains("https://"))
            {
                url = "http://" + url;
            }
            myWebView.loadUrl(url);
        }
        else
        {
            // With no URL, the popup that was just shown is dismissed at once and both static
            // references are cleared.
            popWindow.dismiss();
            MainActivity.setPopupWindow(null);
            MainActivity.setWebView(null);
        }
        title.setText(item);

        // Only the Close button is usable; it dismisses the popup and clears both references, the
        // same steps as the null-URL path.
        cancel.setVisibility(View.INVISIBLE);
        done.setText("Close");
        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popWindow.dismiss();
                MainActivity.setPopupWindow(null);
                MainActivity.setWebView(null);
            }
        });
    }

    // Adapter for the event list
    private class EventsAdapter extends BaseAdapter
    {
        private Context context;

        private List<Events.Event> lst;

        /**
         * These fields are shared by every getView call; each call overwrites them for the row it
         * builds.
         */
        private String adURL = "";
        private ImageView ads;
        private String currentDate = "";
        private String adres;
        private String imageURL;
        private Date data;
        private String datum;
        private Date dataEnd;
        private String datumEnd;
        EventsAdapter(Context ctx, Events list)
        {
            this.context = ctx;
            // Keeps the list from getEvent; getCount and getItem read it directly, so it must not
            // be null.
            this.lst = list.getEvent();
        }

        @Override
        public int getCount()
        {
            return lst.size();
        }

        @Override
        public Object getItem(int position)
        {
            return this.lst.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A fresh row is inflated on every call and convertView is never reused, so per-row
            // listeners and header visibility never carry over.
            View v = null;
            try
            {
                Events.Event event = this.lst.get(position);
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                v = layoutInflater.inflate(R.layout.event_list_item, parent, false);

                TextView title = (TextView) v.findViewById(R.id.event_title);
                TextView locTitle = (TextView) v.findViewById(R.id.loc_title);
                TextView kilometers = (TextView) v.findViewById(R.id.event_kilometers);
                TextView date = (TextView) v.findViewById(R.id.event_date);
                TextView section = ((TextView) v.findViewById(R.id.event_sections));
                ads = (ImageView) v.findViewById(R.id.event_ads);
                imageURL = event.getThumb_url2x();

                final ImageView img = (ImageView) v.findViewById(R.id.bars_image);

                // Advert rows are positions 4, 8, 12 and so on, never the first row, and only when
                // at least one ad exists.
                if (position%4==0 && position > 0 && allAds != null && allAds.getAds() != null && allAds.getAds().size() >= 1)
                {
                    int adSize = allAds.getAds().size();

                    // The upper bound becomes the last index: with 3 ads, randInt(0, 2) picks
                    // index 0, 1 or 2.
                    adSize--;
                    final AllAds.Ads randomAd = allAds.getAds().get(randInt(0, adSize));
                    adURL = api.BASE_FILE_URL + randomAd.getFile_url2x();
                    ImageLoader.getInstance().displayImage(adURL, ads);
                    // 45 dp, converted to pixels by the activity, becomes the advert height.
                    ads.getLayoutParams().height = ((MainActivity)getActivity()).getDPInPixels(45);
                    ads.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            String item = randomAd.getType();
                            // An ad of type "website", matched in any letter case, opens its URL
                            // in the popup browser; any other type is handed to the ad itself with
                            // this fragment and its colour.
                            if (item.equalsIgnoreCase("website"))
                            {
                                inAppBrowser(randomAd.getUrl(), item);
                            }
                            else
                            {
                                randomAd.openLinkedItem(EventsFragment.this, color);
                            }
                        }
                    });
                }
                // The first pattern parses server dates. "dd-MMM" gives the day and short month
                // name for the row, and "dd-MM-yy" gives the day, month and two-digit year for the
                // section header.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                DateFormat formatterResult = new SimpleDateFormat("dd-MMM");
                DateFormat formatterNew = new SimpleDateFormat("dd-MM-yy");
                try
                {
                    data = formatter.parse(event.getDate_start());
                    dataEnd = formatter.parse(event.getDate_end());
                    datum = formatterResult.format(data);
                    datumEnd = formatterResult.format(dataEnd);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                    // A date that does not parse leaves this row without dates and header, not
                    // with the previous row's.
                    data = null;
                    datum = datumEnd = "";
                }

                adres = event.getAddress();
                String url = api.BASE_FILE_URL + imageURL;

                title.setText(event.getTitle());

                locTitle.setText(adres);

                // Shows "start t/m end" in day-month form, or nothing when parsing failed.
                date.setText(datum.isEmpty() ? "" : datum + " t/m " + datumEnd);

                // A section header appears only when the start day-month differs from the previous
                // row's, whatever order rows are rendered in. The year is ignored in this comparison.
                currentDate = "";
                if (position > 0)
                {
                    try
                    {
                        // The previous row's start is parsed again here; if that parse fails,
                        // currentDate stays empty and this row gets a header.
                        currentDate = formatterResult.format(formatter.parse(this.lst.get(position - 1).getDate_start()));
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                }
                // A row whose start failed to parse (data null) never gets a header. Otherwise the
                // strings are compared ignoring case, and the header shows the full day, month and
                // year.
                if (data != null && !currentDate.equalsIgnoreCase(datum))
                {
                    section.setText(formatterNew.format(data));
                    section.setVisibility(View.VISIBLE);
                    currentDate = datum;
                }
                double lat = event.getLat();
                double lng = event.getLng();

                try
                {
                    // The provider string is only a label; this Location carries nothing but the
                    // event coordinates.
                    Location loc = new Location("Bar");
                    loc.setLatitude(lat);
                    loc.setLongitude(lng);

                    // distanceTo gives metres, divided here to kilometres with two decimals in the
                    // default locale. With comma decimals and dot grouping, 1234567 m formats as
                    // "1.234,57", and the next line drops the grouping separator: "1234,57 km".
                    String kms = round(MainActivity.getLastLocation().distanceTo(loc) / 1000.0, 2);
                    kms = kms.replace(String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator()), "");
                    kilometers.setText(kms + " km");
                }
                catch (NullPointerException npe)
                {
                    // no last known location
                }

                img.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
                {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                    {
                        // Keeps the thumbnail square: after every layout its height is set to its
                        // laid-out width, so 200 px wide gives 200 px high.
                        v.getLayoutParams().height = (right - left);
                    }
                });

                // The thumbnail loads asynchronously from BASE_FILE_URL plus the event's
                // thumb_url2x.
                ImageLoader.getInstance().displayImage(url, img);
                return v;
            }
            catch(NullPointerException e)
            {
                e.printStackTrace();
                // The row keeps what was filled in before the missing field.
                return v;
            }
        }

        /**
         * Formats with exactly places fraction digits in the default locale, with grouping and the
         * default half-even rounding: 3.14159 with 2 gives "3.14", and 2.5 gives "2.50".
         */
        public String round(double value, int places)
        {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMinimumFractionDigits(places);
            numberFormat.setMaximumFractionDigits(places);
            return numberFormat.format(value);
        }
    }
}
