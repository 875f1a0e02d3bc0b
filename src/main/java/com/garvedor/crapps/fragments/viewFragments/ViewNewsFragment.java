/*
 * Shows one news item chosen by the newsID argument. onCreate reads newsID, title and color from
 * the arguments, and onCreateView binds the text and image views. Every onResume reports the
 * screen title and runs RequestNews. RequestNews tries the activity's offline collection first and
 * queues a network request only when allNews is still null; both paths end in getCurrentNews,
 * which scans the list for the matching id and calls updateUI. updateUI fills the views bound in
 * onCreateView and sizes the image from the screen width.
 */
package com.garvedor.crapps.fragments.viewFragments;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvedor.crapps.GSON.GsonRequest;
import com.garvedor.crapps.GSON.Objects.AllNews;
import com.garvedor.crapps.GSON.VolleyHelper;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.fragments.BaseFragment;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.webservice.ApiController;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ViewNewsFragment extends BaseFragment {

    private String TAG = "ViewNewsItem";

    private AllNews allNews;
    private AllNews.News news;

    private TextView name, summary, description;
    private ImageView img;
    private String color;
    private String title;
    private int newsID;

    private ApiController api = new ApiController(getActivity());


    /**
     * Here you can get your arguments from view
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a missing newsID reads as 0 and a missing title or
        // color reads as null.
        newsID = getArguments().getInt("newsID");
        title = getArguments().getString("title");
        color = getArguments().getString("color");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_news_fragment, container, false);

        name = (TextView) v.findViewById(R.id.title_news);
        summary = (TextView) v.findViewById(R.id.summary_news);
        description = (TextView) v.findViewById(R.id.description_news);
        img = (ImageView) v.findViewById(R.id.newsImage);

        // Keeps the image at a 6:4 width-to-height ratio whenever its layout changes; for example,
        // a width of 600 gives a height of 400.
        img.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                double height = (((double)right - (double)left)/6.0)*4.0;
                // Only the layout params are changed, so the new height is used by the next layout
                // pass.
                v.getLayoutParams().height = (int)height;
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        // This runs on every resume, so coming back to this screen reports the title again and
        // loads the news again.
        MainApplication application = (MainApplication) getActivity().getApplication();
        application.sendScreenName(title);
        RequestNews();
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
     * Request news items or take them from offline collection
     */
    private void RequestNews() {
        // A NullPointerException from a missing activity or offline collection is caught and
        // printed, and allNews keeps its previous value; when that value is null, the network
        // branch below runs.
        try
        {
            MainActivity activity = (MainActivity) getActivity();
            allNews = activity.getOfflineCollection().getAllNews();
            if(allNews!=null){
                getCurrentNews();
            }
        } catch (NullPointerException error) {
            error.printStackTrace();
        }

        if(allNews == null) {
            // The query carries the app language and the object id from Values, and GsonRequest
            // parses the reply into AllNews.
            VolleyHelper.getInstance(MainActivity.getContext())
                    .addToRequestQueue(new GsonRequest(ApiController.BASE_API + "?action=getNews&android=1&lang=" + MainActivity.getLanguage() + "&object_id=" + Values.getInstance().getObjectId(),
                            AllNews.class, null,
                            new Response.Listener<AllNews>() {
                                @Override
                                public void onResponse(AllNews list) {
                                    // The reply can arrive after the fragment is detached;
                                    // returning early keeps updateUI from using a null activity.
                                    if (getActivity() == null) return;
                                    allNews = list;
                                    getCurrentNews();
                                }
                            }));
        }
    }

    /**
     * Find the news item with newsID in allNews and show it
     */
    private void getCurrentNews(){
        // Every item whose id equals newsID calls updateUI, so with duplicate ids the last match
        // stays on screen; with no match, news and the views stay unchanged.
        for(int i=0; i<allNews.getNews().size(); i++)
        {
            AllNews.News curNews = allNews.getNews().get(i);
            if(curNews.getId() == newsID)
            {
                news = curNews;
                updateUI();
            }
        }
    }

    /**
     * Update the UI with the current news item
     */
    @Override
    public void updateUI(){
        String mTitle, mSummary, mDescription;
        mTitle = news.getTitle();
        mSummary = news.getSummary();
        mDescription = news.getDescription();

        String created = "";
        // Dates arrive as year-month-day and are shown as day-month-year; if parsing fails,
        // created stays empty and the summary starts with ": ".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
        try{
            created = displayFormat.format(format.parse(news.getDate()));
        }catch(ParseException e){
            e.printStackTrace();
        }


        // A null field hides its view, and nothing here makes a view visible again, so a hidden
        // view stays hidden even if a later item has that field.
        if (mTitle == null) {
            name.setVisibility(View.GONE);
        } else {
            name.setText(mTitle);
        }
        if(mSummary == null){
            summary.setVisibility(View.GONE);
        } else {
            summary.setText(created + ": " + mSummary);
        }
        if(mDescription == null){
            description.setVisibility(View.GONE);
        } else {
            description.setText(mDescription);
        }

        // The placeholder shows until ImageLoader has loaded BASE_FILE_URL plus the item's image
        // path.
        img.setImageResource(R.drawable.placeholder16x9);
        ImageLoader.getInstance().displayImage(ApiController.BASE_FILE_URL + news.getImgUrl(), img);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Scales a 408-wide image on a 480-wide screen to the current screen width and sets the
        // height to 4/6 of that; for a 1080-wide screen, imageWidth = 408 / (480 / 1080) = 918,
        // 918 / 6 = 153, and the height becomes 612.
        double width = (double)size.x;
        double initialWidth = 408.0;
        double initialScreenWidth = 480.0;
        double imageWidth = initialWidth/(initialScreenWidth/width);
        double height = imageWidth/6d;

        try {
            img.getLayoutParams().height = ((int)height)*4;
        } catch ( java.lang.ArithmeticException error) {
            //ignore
        }
    }




}
