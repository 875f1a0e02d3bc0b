/*
 * Shows a list of intro entries for one menu item and opens a detail fragment when an entry is
 * tapped. onCreate reads the colour, title and menu id from the arguments, and onCreateView
 * inflates the list and calls requestIntros. requestIntros first takes intros from the activity's
 * offline collection; if there are none, it shows a loading toast in the current language and
 * fetches them over Volley. Either path ends in loadCursor, which binds an IntroAdapter and
 * installs a click handler that hides this fragment and adds an IntroFragment on the back stack.
 * Results that came from the network are also written as JSON under "Intros" to the activity's
 * shared-preferences editor.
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
import com.garvedor.crapps.GSON.Objects.Intros.Intro;
import com.garvedor.crapps.GSON.Objects.Intros.Intros;
import com.garvedor.crapps.GSON.VolleyHelper;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.fragments.viewFragments.IntroFragment;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.webservice.ApiController;

import java.util.List;

public class IntrosFragment extends BaseFragment {

    /**
     * Found in onCreateView before requestIntros runs, because both paths of requestIntros end in
     * loadCursor, which sets this view's adapter.
     */
    private ListView introsList;
    private String color;
    private String title;

    private int appMenuId;
    /**
     * Data shown in the list; the click handler indexes into this field rather than into the
     * adapter, and each call path passes this same object to loadCursor.
     */
    private Intros intros;
    /**
     * Becomes true only when no offline copy exists, so loadCursor persists network results and
     * not data that was already cached.
     */
    private boolean needToBeStored = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; the creator is expected to supply "color", "title"
        // and "AppMenuID".
        color = getArguments().getString("color");
        title = getArguments().getString("title");
        appMenuId = getArguments().getInt("AppMenuID");

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_intros, container, false);
        introsList = ( ListView) v.findViewById(R.id.intros_list);
        requestIntros();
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
        // Reports the title as the screen name to the application each time the fragment resumes.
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
        return title;
    }

    @Override
    public String getColor() {
        return color;
    }

    @Override
    public boolean needShowTitle() {
        return true;
    }
    /**
     * Maps the language code to a localized loading text: "1" gives English, "2" Dutch, "3" German
     * and "4" Spanish; any other code gives an empty string, and a null code throws.
     */
    private String loadingInTxt(String language){
        if(language.equals("1")){
            return getResources().getString(R.string.intro_loading_en);
        }else if(language.equals("2")){
            return getResources().getString(R.string.intro_loading_nl);
        }else if(language.equals("3")){
            return getResources().getString(R.string.intro_loading_de);
        }else if(language.equals("4")){
            return getResources().getString(R.string.intro_loading_es);
        }else{
            return "";
        }
    }

    private void requestIntros() {
        try {
            // The catch below covers a null activity or offline collection; intros then stays null
            // and the network request runs instead.
            intros = ((MainActivity) getActivity()).getOfflineCollection().getIntros();
            if (intros != null)
                loadCursor(intros);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (intros == null) {
            needToBeStored = true;
            Toast.makeText(MainApplication.getAppContext(), loadingInTxt(MainActivity.getLanguage()), Toast.LENGTH_SHORT).show();
            // With language "2" and object id 7 the URL becomes BASE_API +
            // "?action=getIntro&android=1&lang=2&object_id=7".
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(new GsonRequest<>(ApiController.BASE_API + "?action=getIntro&" +
                    "android=1&" +
                    "lang="+ MainActivity.getLanguage()+"&"+
                    "object_id="+ Values.getInstance().getObjectId() ,
                    Intros.class, null, new Response.Listener<Intros>() {
                @Override
                public void onResponse(Intros list) {
                    // The response can arrive after the fragment has detached; the result is then
                    // dropped and is neither cached nor shown.
                    if (getActivity() == null) return;
                    intros= list;
                    ((MainActivity) getActivity()).getOfflineCollection().setIntros(list);
                    loadCursor(intros);
                }
            }));
        }
    }
    public void loadCursor(Intros list) {
        // Serializes the field, which holds the same object as the parameter on both call paths.
        if (needToBeStored) {
            Gson gson = new Gson();
            ((MainActivity)getActivity()).getSharedPrefsEditor().putString("Intros", gson.toJson(intros));
        }
        introsList.setAdapter(new IntroAdapter(MainActivity.getContext(),list));
        introsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes directly into the intro list, matching the adapter,
                // whose order follows the same list.
                Intro intro = intros.getIntro().get(position);
                Bundle bundle = new Bundle();
                // Intro ids are strings; a non-numeric id throws NumberFormatException here.
                bundle.putInt("introID", Integer.parseInt(intro.getId()));
                bundle.putString("color", color);
                bundle.putString("title", title);
                BaseFragment newFragment = new IntroFragment();
                newFragment.setArguments(bundle);
                MainActivity.setCurrentFragment(newFragment);
                FragmentTransaction trans = MainActivity.getManager().beginTransaction();
                // Hiding instead of replacing keeps this list alive; popping the "intro<id>"
                // back-stack entry removes the detail and shows the list again.
                trans.hide(IntrosFragment.this);
                trans.add(R.id.fragmentContainer,newFragment, "intro" + intro.getId());
                trans.addToBackStack("intro"+intro.getId());
                trans.commit();
            }
        });

    }

    /**
     * Adapter over the intro list, showing each entry's title and image from the web base URL.
     */
    private class IntroAdapter extends BaseAdapter{
        private Context context;
        private List<Intro> lst;
        private View v;

        IntroAdapter(Context ctx, Intros list){
            context = ctx;
            lst = list.getIntro();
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
            return position;
        }
        public List<Intro> getList(){
            return lst;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Intro intro = lst.get(position);
            // A new row is inflated on each call; convertView is not reused.
            v = LayoutInflater.from(context).inflate(R.layout.intro_list_item, parent, false);
            TextView name = (TextView) v.findViewById(R.id.intro_name);
            ImageView img = (ImageView) v.findViewById(R.id.intro_image);
            // The image URL is the configured web base URL followed by the intro's relative path,
            // and ImageLoader fills the view asynchronously.
            ImageLoader.getInstance().displayImage(Values.getInstance().getWebUrl()+intro.getUrl(), img);
            name.setText(intro.getTitle());
            return v;
        }
    }
}
