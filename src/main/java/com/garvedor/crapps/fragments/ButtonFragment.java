/*
 * Shows a two-column grid of menu tiles for one parent menu id, plus an optional advert image, in
 * a fragment whose arguments carry the id, title, colour and advert fields. onCreateView inflates
 * the layout and calls RequestAppMenu, which either reuses menus cached in the activity's offline
 * collection under that id or fetches them with Volley, caches the result and calls updateUI.
 * updateUI builds one row per menu entry and alternates rows between the two tables. Each tile's
 * click hands its index and the whole menu list to the activity. loadAd fills the advert view from
 * the shared bitmap cache or through Picasso, and links it to the in-app browser.
 */
package com.garvedor.crapps.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.garvedor.crapps.GSON.GsonRequest;
import com.garvedor.crapps.GSON.Objects.AppMenus;
import com.garvedor.crapps.GSON.VolleyHelper;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.util.BitmapLruCache;
import com.garvedor.crapps.webservice.ApiController;

import java.util.Map;

public class ButtonFragment extends BaseFragment
{
    /**
     * Parent id sent to the server, and the key used in the offline menu map.
     */
    private int appMenuID;
    private String title, color, adImage, adLink;
    /**
     * Menu list on screen; null until it is found in the cache or returned by the server, and
     * updateUI requires it to be set.
     */
    private AppMenus appMenus;
    /**
     * Rows for even-indexed menu entries go to table and rows for odd-indexed ones go to table2.
     */
    private TableLayout table, table2;
    private TableRow row;
    /**
     * Loop counter of updateUI, kept as a field; each tile copies its current value into its
     * content description so that clicks do not depend on it later.
     */
    int i = 0;
    private String TAG = "ButtonFragment";
    private ApiController api = new ApiController(this.getActivity());
    private boolean newRow = true;
    private ImageView adView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reads every argument here, so the fragment must be created with a Bundle; a missing
        // string argument comes back null, and a null adImage means no advert is shown.
        appMenuID = getArguments().getInt("AppMenuID");
        title = getArguments().getString("title");
        color = getArguments().getString("color");
        adImage = getArguments().getString("adImage");
        adLink = getArguments().getString("adLink");
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.button_fragment, container, false);
        table = (TableLayout) v.findViewById(R.id.tableButton);
        table2 = (TableLayout) v.findViewById(R.id.tableButton2);
        adView = (ImageView) v.findViewById(R.id.buttonAd);
        // The menu request runs before the advert loads; on a cache hit the tiles are built
        // synchronously inside this call.
        RequestAppMenu();
        loadAd(v);

        return v;

    }

    /**
     * Does nothing when no advert image was passed. The web URL from Values plus adImage serves
     * both as the bitmap cache key and as the address Picasso loads.
     */
    private void loadAd(final View v)
    {
        if (adImage != null)
        {
            Bitmap adPoster;
            final MainActivity activity = (MainActivity) this.getActivity();
            BitmapLruCache bml = MainActivity.bml;

            //checken of de volley bitmap caching iets pakt
            adPoster = bml.getBitmap(Values.getInstance().getWebUrl() + adImage);

            if (adPoster != null)
            {
                bml.putBitmap(Values.getInstance().getWebUrl() + adImage, adPoster);
            }

            // A cached bitmap with real dimensions is shown at once; otherwise Picasso downloads
            // the same URL into the view asynchronously. Both branches attach the same click
            // handler.
            if ((adPoster != null) && adPoster.getWidth() > 0 && adPoster.getHeight() > 0)
            {
                adView.setImageBitmap(adPoster);
                adView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Opens adLink in the activity's in-app browser under the title "Website",
                        // tinted with this fragment's colour and anchored to the fragment's root
                        // view.
                        activity.inAppBrowser(adLink, "Website", getColor(), v);
                    }
                });
                adView.invalidate();
            }
            else
            {
                Picasso.with(this.getActivity())
                        .load(Values.getInstance().getWebUrl() + adImage)
                        .into(adView);
                adView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        activity.inAppBrowser(adLink, "Website", getColor(), v);
                    }
                });
                adView.invalidate();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        // Reports the fragment title as the screen name each time the fragment resumes.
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

    /**
     * Cache first: scans the offline map for the key equal to appMenuID and builds the UI from
     * that entry. A NullPointerException from a missing activity or offline collection is printed
     * and treated as a miss, which falls through to the network request.
     */
    private void RequestAppMenu()
    {
        //check voor lijst
        try
        {
            MainActivity activity = (MainActivity) getActivity();
            final Map<Integer, AppMenus> map = activity.getOfflineCollection().getAppMenus();
            if(map != null)
            {
                for(final Integer key : map.keySet())
                {
                    // The Integer key is unboxed for this comparison, so it compares by value.
                    if(key == appMenuID)
                    {
                        // cached menu found for this id
                        appMenus = map.get(key);
                        updateUI();
                        break;
                    }
                }
            }
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }

        // Reached with appMenus still null on a cache miss, when the map is absent, or after the
        // exception.
        if(appMenus == null)
        {
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(
                    new GsonRequest<>(
                            api.BASE_API + "?action=getAppMenu&parent_id=" + appMenuID + "&android=1&lang=" + MainActivity.getLanguage() + "&object_id=" + Values.getInstance().getObjectId(),
                            AppMenus.class,
                            null,
                            new Response.Listener<AppMenus>()
                            {
                                @Override
                                public void onResponse(AppMenus list)
                                {
                                    // A response that arrives after the fragment is detached is
                                    // dropped, since both the cache write and the tiles need the
                                    // activity.
                                    if (getActivity() == null) return;
                                    appMenus = list;
                                    Map<Integer, AppMenus> map = ((MainActivity) getActivity()).getOfflineCollection().getAppMenus();
                                    // Stores the list under this id and writes the map back, so a
                                    // later fragment for the same id finds it and skips the
                                    // request.
                                    map.put(appMenuID, list);
                                    ((MainActivity) getActivity()).getOfflineCollection().setAppMenus(map);
                                    updateUI();
                                }
                            }
                    )
            );
        }
    }

    @Override
    public void updateUI()
    {
        // Rows are appended without clearing the tables, so each call adds the whole list again.
        for (i=0; i<appMenus.getList().size(); i++)
        {
            AppMenus.AppMenu menu = appMenus.getList().get(i);
            row = new TableRow(MainActivity.getContext());//creating the new row

            // With attachToRoot true, inflate returns the row itself, so v is the row that holds
            // the tile layout.
            View v = LayoutInflater.from(MainActivity.getContext())
                    .inflate(R.layout.home_menu_items, row, true);

            ImageView img = (ImageView) v.findViewById(R.id.image);
            // The index is stored on the view because the field i has moved on by the time a click
            // arrives.
            img.setContentDescription("" + i);

            // Haal de hoogte op
            Display display = this.getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            double width = size.x;
            double initialWidth = 180;
            double initialScreenWidth = 480;
            // Height grows with the screen width. At 1080 px wide, the scale is 2.25, the width
            // is 180 * 2.25 = 405, and 405 / 16 = 25.3, so the height is 25 * 9 = 225.
            double widthScale = width / initialScreenWidth;
            double newWidth = initialWidth * widthScale;

            // Reken de afbeelding uit naar de breedte op het scherm
            double aspectUnit = newWidth / 16;
            // The cast applies to aspectUnit before multiplying. At 720 px, aspectUnit is 16.875,
            // which becomes 16, giving 144 rather than 151.
            int newHeight = (int) aspectUnit * 9;
            try
            {
                img.getLayoutParams().height = newHeight;
            }
            catch (ArithmeticException e)
            {

            }

            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(menu.getTitle());
            try
            {
                ImageLoader.getInstance().displayImage(api.BASE_FILE_URL + menu.getCat_image2x(), img);
            }
            catch (NullPointerException npe)
            {

            }

            img.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads the index back; content description "3" gives position 3, which goes
                    // with the whole menu list to the activity.
                    int position = Integer.parseInt(v.getContentDescription().toString());
                    ((MainActivity) MainActivity.getContext()).getAction(position, appMenus);
                }
            });

            // The low bit of i picks the table: entries 0, 2 and 4 go to table, and 1, 3 and 5 go
            // to table2.
            if ((i&1) == 0)
            {
                table.addView(row);
            }
            else
            {
                table2.addView(row);
            }
            row = null;
        }
    }

}
