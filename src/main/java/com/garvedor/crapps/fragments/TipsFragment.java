/*
 * Shows a list of tips, taken first from the activity's offline collection and otherwise fetched
 * through a Volley request whose GSON-parsed result is written back to that collection.
 * requestTips runs each time the view is created and hands the list to loadCursor. loadCursor
 * binds TipAdapter, which builds one row per tip with its name and image, and wires row clicks to
 * open a TipFragment for the tapped tip. The color and title arguments pass on to that detail
 * fragment, and the title also names the screen each time the fragment resumes.
 */
package com.garvedor.crapps.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvedor.crapps.GSON.GsonRequest;
import com.garvedor.crapps.GSON.Objects.Tips;
import com.garvedor.crapps.GSON.VolleyHelper;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.fragments.viewFragments.TipFragment;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.webservice.ApiController;

import java.util.List;

public class TipsFragment extends BaseFragment {

    private ListView tipsList;
    private String title;
    private String color;
    private int appMenuId;
    /**
     * Set to true only when no offline copy exists and a network fetch starts, so loadCursor
     * serializes tips into shared preferences only for fetched data, never for the offline copy.
     */
    private boolean needToBeStored = false;
    private Tips tips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must carry "color", "title" and "AppMenuID"; if no arguments were
        // set, getArguments() returns null and these lines throw.
        this.color = getArguments().getString("color");
        this.title = getArguments().getString("title");
        this.appMenuId = getArguments().getInt("AppMenuID");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tips, container, false);

        this.tipsList = (ListView)v.findViewById(R.id.tips_list);

        // Because this runs on every view creation, a recreated view loads again, first from the
        // offline collection.
        requestTips();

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
        // Reports the screen title on every resume, not just the first display.
        MainApplication application = (MainApplication) getActivity().getApplication();
        application.sendScreenName(title);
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
        return this.title;
    }

    @Override
    public String getColor() {
        return this.color;
    }

    @Override
    public boolean needShowTitle() {
        return false;
    }

    private String loadingInTxt(String language) {

        // Maps the language code to a loading message: "1" gives local_loading_en, "2"
        // local_loading_nl, "3" local_loading_de, "4" local_loading_es, and any other code an
        // empty string.
        return language.equals("1") ? getResources().getString(R.string.local_loading_en) : language.equals("2") ? getResources().getString(R.string.local_loading_nl) : language.equals("3") ? getResources().getString(R.string.local_loading_de) : language.equals("4") ? getResources().getString(R.string.local_loading_es) : "";
    }

    private void requestTips() {
        try {
            // A null activity or offline collection throws here; the catch below swallows it and
            // leaves tips null, so control falls through to the network fetch.
            tips = ((MainActivity)getActivity()).getOfflineCollection().getTips();

            if (tips != null) {
                loadCursor(tips);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Reached with tips null either when no offline copy exists or when the lookup above
        // threw.
        if (tips == null) {

            needToBeStored = true;

            Toast.makeText(MainApplication.getAppContext(), loadingInTxt(MainActivity.getLanguage()), Toast.LENGTH_SHORT).show();

            // The request URL carries the language and the object id as query parameters, and
            // GsonRequest parses the body into a Tips object.
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(
                    new GsonRequest<>(ApiController.BASE_API + "?action=getTips&android=1&lang=" + MainActivity.getLanguage()+"&object_id="+Values.getInstance().getObjectId() , Tips.class, null,
                            new Response.Listener<Tips>() {
                                @Override
                                public void onResponse(Tips list) {
                                    // The response can arrive after the fragment has detached;
                                    // getActivity() is then null and the casts below would throw,
                                    // so the result is dropped.
                                    if (getActivity() == null) return;

                                    tips = list;

                                    ((MainActivity)getActivity()).getOfflineCollection().setTips(list);

                                    loadCursor(tips);
                                }
                            }
                    ));
        }
    }

    public void loadCursor(Tips list) {

        // Serializes the field tips rather than the parameter; both callers pass that same object,
        // so they match.
        if (needToBeStored) {
            Gson gson = new Gson();
            ((MainActivity)getActivity()).getSharedPrefsEditor().putString("Tips", gson.toJson(tips));
        }

        // A new adapter replaces any earlier one on each call, so a second load shows only the new
        // list.
        tipsList.setAdapter(new TipAdapter(MainActivity.getContext(), list));

        tipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Indexes the field tips by the clicked position; this lines up with the rows
                // because the adapter was built from the same list.
                Tips.Tip tip = tips.getTip().get(position);

                Bundle bundle = new Bundle();
                bundle.putInt("tipID", tip.getId());
                bundle.putString("color", color);
                bundle.putString("title", title);

                BaseFragment newFragment = new TipFragment();

                newFragment.setArguments(bundle);
                MainActivity.setCurrentFragment(newFragment);
                FragmentTransaction trans = MainActivity.getManager().beginTransaction();

                // Hiding instead of replacing keeps this fragment's view and list alive
                // underneath, so going back shows it without a reload.
                trans.hide(TipsFragment.this);
                // The tag is built from the tip id, e.g. id 7 gives "tip7", and the back stack
                // entry uses the same name.
                trans.add(R.id.fragmentContainer, newFragment, "tip"+tip.getId());
                /*
                * IMPORTANT: The following lines allow us to add the fragment
                * to the stack and return to it later by pressing back
                */
                trans.addToBackStack("tip"+tip.getId());
                trans.commit();
            }
        });
    }

    private class TipAdapter extends BaseAdapter {

        /**
         * Holds only the most recently built row; getView ignores convertView and inflates a fresh
         * row for every position.
         */
        private View v;
        private Context context;
        private List<Tips.Tip> lst;

        TipAdapter(Context ctx, Tips list) {
            this.context = ctx;
            this.lst = list.getTip();
        }

        @Override
        public int getCount() {
            return lst.size();
        }

        @Override
        public Object getItem(int position) {
            return lst.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, not tip ids.
            return position;
        }

        public List<Tips.Tip> getList() {
            return lst;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Tips.Tip tip = lst.get(position);
            v = LayoutInflater.from(this.context)
                    .inflate(R.layout.tip_list_item, parent, false);

            TextView name = (TextView)v.findViewById(R.id.tip_name);
            TextView tipFunction = (TextView)v.findViewById(R.id.tip_function);
            TextView tipWork = (TextView)v.findViewById(R.id.tip_work);
            ImageView img = (ImageView)v.findViewById(R.id.tip_image);
            // The image URL is the configured web base URL with the tip's image2x path appended
            // directly.
            ImageLoader.getInstance().displayImage(Values.getInstance().getWebUrl()+tip.getImage2x(), img);
            name.setText(tip.getName());
            return v;
        }

    }
}
