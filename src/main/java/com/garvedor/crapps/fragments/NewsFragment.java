/*
 * Shows the news list. Each time the view is created it takes news from the activity's offline
 * collection, or else requests it from the API and stores the answer there. loadCursor binds that
 * news to the list through NewsAdapter. On a tap it adds a detail fragment over the hidden list,
 * with a back stack entry. allNews holds the result and is indexed by row position from both the
 * adapter and the click handler.
 */
package com.garvedor.crapps.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvedor.crapps.GSON.GsonRequest;
import com.garvedor.crapps.GSON.Objects.AllNews;
import com.garvedor.crapps.GSON.VolleyHelper;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.fragments.viewFragments.ViewNewsFragment;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.webservice.ApiController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the news items. Tapping an item opens ViewNewsFragment on top of this list.
 */
public class NewsFragment extends BaseFragment
{
    private ListView newsList;
    /**
     * Both come from the arguments in onCreate; title is sent as the screen name and returned by
     * getName, and color is returned by getColor and handed to the detail fragment.
     */
    private String title, color;
    /**
     * Set from the cache or the network answer; its news list is the same one the adapter shows,
     * so row positions index it directly.
     */
    private AllNews allNews;
    private View v;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        color = getArguments().getString("color");
        title = getArguments().getString("title");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        v = inflater.inflate(R.layout.fragment_news, container, false);
        newsList = (ListView) v.findViewById(R.id.listview_news);
        // Runs every time the view is created, so a recreated view is refilled, from the cache
        // when it holds news.
        RequestNews();
        return v;
    }

    @Override
    public void onResume()
    {
        MainApplication application = (MainApplication) getActivity().getApplication();
        application.sendScreenName(title);

        super.onResume();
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
     * Prefers the news kept in the offline collection and falls back to the network, caching the
     * answer there.
     */
    private void RequestNews()
    {
        //checken of nieuws lokaal wordt gecached:
        try
        {
            // When the collection holds news, the list is filled at once and no request is sent.
            allNews = ((MainActivity) getActivity()).getOfflineCollection().getAllNews();
            if(allNews != null)
            {
                loadCursor();
            }
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }

        // Reached with null when the cache is empty or reading it threw.
        if(allNews == null)
        {
            // The query carries the current language and object id; the request goes on the shared
            // queue and a successful answer arrives on the listener below.
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(
                    new GsonRequest<AllNews>(
                            ApiController.BASE_API + "?action=getNews&android=1&lang=" + MainActivity.getLanguage() + "&object_id=" + Values.getInstance().getObjectId(),
                            AllNews.class,
                            null,
                            new Response.Listener<AllNews>()
                            {
                                @Override
                                public void onResponse(AllNews list)
                                {
                                    // The answer can arrive after the fragment has left its
                                    // activity; it is then dropped, since the activity is needed
                                    // below.
                                    if (getActivity() == null) return;
                                    // Stored both here, for the click handler, and in the offline
                                    // collection, so the next RequestNews finds it there.
                                    allNews = list;
                                    ((MainActivity) getActivity()).getOfflineCollection().setAllNews(list);
                                    loadCursor();
                                }
                            }
                    )
            );
        }
    }

    protected void loadCursor()
    {
        newsList.setAdapter(new NewsFragment.NewsAdapter(MainActivity.getContext(), allNews));

        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // Position indexes the same list the adapter shows; tapping the third row gives
                // position 2 and the news at index 2.
                AllNews.News news = allNews.getNews().get(position);
                final int newsID = news.getId();

                Bundle bundle = new Bundle();
                bundle.putInt("newsID", newsID);
                bundle.putString("color", color);
                bundle.putString("title", news.getTitle());

                BaseFragment newFragment = new ViewNewsFragment();
                newFragment.setArguments(bundle);
                FragmentTransaction trans = ((MainActivity) MainActivity.getContext()).getSupportFragmentManager().beginTransaction();

                // Hiding keeps this list alive underneath; popping "news"+id shows it again.
                trans.hide(NewsFragment.this);
                // Tag and back stack name are both news plus the id, so a news with id 7 is added
                // as news7 and popped by that name.
                trans.add(R.id.fragmentContainer, newFragment, "news" + newsID);
                trans.addToBackStack("news" + newsID);
                trans.commit();
            }
        });
    }

    // Adapter for the news list
    private class NewsAdapter extends BaseAdapter
    {
        private Context context;

        private List<AllNews.News> lst;

        NewsAdapter(Context ctx, AllNews list)
        {
            this.context = ctx;
            // An answer without a news list shows an empty list.
            this.lst = list.getNews() != null ? list.getNews() : new ArrayList<AllNews.News>();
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
            // The row position stands as the id; the click handler reads the news id from the item
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            AllNews.News news = this.lst.get(position);
            // Each row is inflated fresh, so a view hidden below for one item is never reused for
            // another.
            View v = LayoutInflater.from(context).inflate(R.layout.news_list_item, parent, false);

            TextView title = (TextView) v.findViewById(R.id.news_title);
            TextView date = (TextView) v.findViewById(R.id.news_date);
            TextView summary = (TextView) v.findViewById(R.id.news_summary);
            ImageView img = (ImageView) v.findViewById(R.id.news_image);

            // The server's yyyy-MM-dd date is shown as dd-MM-yyyy, as on the detail screen.
            String created = "";
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
            try
            {
                // Text that does not match yyyy-MM-dd throws ParseException and leaves the date
                // empty; a missing date makes parse throw the NullPointerException caught below,
                // with the same result.
                created = displayFormat.format(format.parse(news.getDate()));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                // no date
            }

            title.setText(news.getTitle());
            date.setText(created);
            // Only null hides the summary; an empty string keeps an empty view.
            if (news.getSummary() == null)
            {
                summary.setVisibility(View.GONE);
            }
            else
            {
                summary.setText(news.getSummary());
            }

            if (news.getImgUrl() == null)
            {
                img.setVisibility(View.GONE);
            }
            else
            {
                // The image path is appended to the file base URL; the shared loader must already
                // be initialised, as initImageLoader does, or displayImage throws.
                ImageLoader.getInstance().displayImage(ApiController.BASE_FILE_URL + news.getImgUrl(), img);
            }
            return v;
        }
    }
}
