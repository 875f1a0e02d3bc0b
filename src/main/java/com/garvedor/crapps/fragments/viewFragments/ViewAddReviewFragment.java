/*
 * Shows a form for writing a review of one location and posts it to the web API. Title, colour and
 * location id come from the fragment arguments in onCreate. onCreateView binds the fields, tints
 * the rating bar and asks MainActivity for the location. A click runs the input checks in a fixed
 * order, and only when every check passes does PostData send the form as a URL-encoded POST off
 * the main thread. When the reply is read, this fragment is replaced by ViewReviewFragment, which
 * receives the same arguments plus the outcome string.
 */
package com.garvedor.crapps.fragments.viewFragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.garvedor.crapps.GSON.Objects.Locations;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.R;
import com.garvedor.crapps.fragments.BaseFragment;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.webservice.ApiController;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ViewAddReviewFragment extends BaseFragment {
    private View v;

    private String title;
    private String color;
    private RatingBar stars;
    private EditText rName;
    private EditText rTitle;
    private EditText rEmail;
    private EditText rContent;
    private Locations location;
    private Locations.Location loc;
    private int locID;

    private Button rButton;
    //check if input field is correct formated as mail
    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments Bundle; a missing key yields null for the
        // strings and 0 for locID.
        color = getArguments().getString("color");
        title = getArguments().getString("title");
        locID = getArguments().getInt("locID");
    }

    @Override
    public String getName() {
        String stringToReturn = null;
        //get the current selected language
        MainActivity activity = ((MainActivity)getActivity());
        // Language codes "1" to "4" pick the English, Dutch, German or Spanish prefix; any other
        // code leaves stringToReturn null, and the concatenation then starts with the text "null".
        switch (MainActivity.getLanguage())
        {
            case "1":
                stringToReturn  = getResources().getString(R.string.review_for_en);
                break;
            //dutch
            case "2":
                stringToReturn  = getResources().getString(R.string.review_for_nl);
                break;
            //german
            case "3":
                stringToReturn  = getResources().getString(R.string.review_for_de);
                break;
            //spanish
            case "4":
                stringToReturn  = getResources().getString(R.string.review_for_es);
                break;
        }
        return stringToReturn + " " + title;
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.view_add_review, container, false);
        rName = (EditText) v.findViewById(R.id.add_review_name);
        rTitle = (EditText) v.findViewById(R.id.add_review_title);
        rEmail = (EditText) v.findViewById(R.id.add_review_email);
        rContent = (EditText) v.findViewById(R.id.add_review_content);
        rButton = (Button) v.findViewById(R.id.add_review_button);
        stars = (RatingBar) v.findViewById(R.id.add_review_stars);

        stars.setEnabled(true);
        // This local shadows the stars field, so the field is reached through this.stars; layers 2
        // and 1 (full and partial stars) get the yellow tint and layer 0 (empty stars) is tinted
        // black.
        LayerDrawable stars = (LayerDrawable) this.stars.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        rButton.setText(rButtonText());
        rButton.setOnClickListener(postReview);

        // Runs only after every view is bound, because a found location triggers the menu update
        // and updateUI on this fragment.
        requestLocation();

        return v;
    }

    /**
     * The form list is built before validation and is dropped unless every check passes; only the
     * first failing check turns its hint red, so an empty title hides any name or email problem
     * until the title is filled.
     */
    View.OnClickListener postReview = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //get the MainActivity
            MainActivity activity = ((MainActivity)getActivity());
            //make a list of nine NameValuePairs
            List<NameValuePair> dataToSend = new ArrayList<>(9);
            //add the pairs to the list nameValuePairs
            dataToSend.add(new BasicNameValuePair("title", rTitle.getText().toString()));
            dataToSend.add(new BasicNameValuePair("content", rContent.getText().toString()));
            dataToSend.add(new BasicNameValuePair("name", rName.getText().toString()));
            dataToSend.add(new BasicNameValuePair("email", rEmail.getText().toString()));
            // The star value is truncated, so 3.5 stars is sent as "3".
            dataToSend.add(new BasicNameValuePair("rating", String.valueOf((int)stars.getRating())));
            dataToSend.add(new BasicNameValuePair("language_id", MainActivity.getLanguage()));
            dataToSend.add(new BasicNameValuePair("device", Build.MODEL));
            dataToSend.add(new BasicNameValuePair("object_id", Integer.toString(Values.getInstance().getObjectId())));
            dataToSend.add(new BasicNameValuePair("location_id", Integer.toString(locID)));
            //no title filled in
            if(rTitle.getText().toString().isEmpty())
                rTitle.setHintTextColor(Color.RED);
            //No name filled in
            else if(rName.getText().toString().isEmpty())
                rName.setHintTextColor(Color.RED);
            //no email filled in
            else if(rEmail.getText().toString().isEmpty())
                rEmail.setHintTextColor(Color.RED);
            //The email is not in the correct format
            else if(!isEmailValid(rEmail.getText().toString())) {
                // Clearing the invalid address makes the red hint visible, and the toast gives the
                // localized reason.
                rEmail.setHintTextColor(Color.RED);
                Toast.makeText(activity.getApplicationContext(), getEmailError(), Toast.LENGTH_SHORT).show();
                rEmail.getText().clear();
            }
            else {
                //if correct: make AsyncTask & execute above query
                new PostData(ApiController.BASE_API + "?action=saveReview", dataToSend).execute();
            }
        }
    };

    public String rButtonText()
    {
        // Uses the same language switch as getName; an unknown code returns null, which leaves the
        // button with no label text.
        String stringToReturn = null;
        //get the current selected language
        MainActivity activity = ((MainActivity)getActivity());
        switch (MainActivity.getLanguage())
        {
            case "1":
                stringToReturn  = getResources().getString(R.string.add_review_en);
                break;
            //dutch
            case "2":
                stringToReturn  = getResources().getString(R.string.add_review_nl);
                break;
            //german
            case "3":
                stringToReturn  = getResources().getString(R.string.add_review_de);
                break;
            //spanish
            case "4":
                stringToReturn  = getResources().getString(R.string.add_review_es);
                break;
        }
        return stringToReturn;
    }

    //get the errorMailString
    public String getEmailError()
    {
        // Returns null for an unknown language code, so the toast then has no text.
        String stringToReturn = null;
        //get the current selected language
        MainActivity activity = ((MainActivity)getActivity());
        switch (MainActivity.getLanguage())
        {
            case "1":
                stringToReturn  = getResources().getString(R.string.incorrect_mail_en);
                break;
            //dutch
            case "2":
                stringToReturn  = getResources().getString(R.string.incorrect_mail_nl);
                break;
            //german
            case "3":
                stringToReturn  = getResources().getString(R.string.incorrect_mail_de);
                break;
            //spanish
            case "4":
                stringToReturn  = getResources().getString(R.string.incorrect_mail_es);
                break;
        }
        return stringToReturn;
    }

    public void requestLocation()
    {
        // When no location is found, loc stays null. backToReview takes the title and id from the
        // arguments, so it does not depend on it.
        location = ((MainActivity)getActivity()).requestLocation(locID);
        // Only a found location refreshes the menu and the view; otherwise the form stays as
        // inflated.
        if (location != null) {
            loc = location.getLocation();

            //update the menu
            MainActivity.getMenuAdapter().inflateMenu(this);

            updateUI();
        }
    }

    /**
     * doInBackground runs the POST on a worker thread and sets postResponse; onPostExecute then
     * runs on the main thread and navigates only if postResponse was set.
     */
    public class PostData extends AsyncTask<Void, Void, List<NameValuePair>> {
        private String URL;
        private String postResponse;
        private List<NameValuePair> data;

        public PostData(String URL, List<NameValuePair> data) {
            this.URL = URL;
            this.data = data;
        }

        /**
         * Called from onPostExecute on the main thread once the reply is read. postResponse is
         * "succes" or "failure" when the bundle is built.
         */
        public void backToReview(){
            // Carries the same keys this fragment reads in onCreate, so the review list opens for
            // the same location and colour.
            Bundle bundle = new Bundle();
            bundle.putString("color", color);
            bundle.putString("title", title);
            bundle.putInt("locID", locID);
            bundle.putString("postResponse",postResponse);

            BaseFragment newFragment = new ViewReviewFragment();
            newFragment.setArguments(bundle);

            //set new fragment
            MainActivity activity = ((MainActivity)getActivity());
            activity.setCurrentFragment(newFragment);

            //make transaction
            MainActivity mainActivity = (MainActivity)MainActivity.getContext();
            android.support.v4.app.FragmentManager manager = mainActivity.getSupportFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            // Removes this form and adds the list tagged "loc_review" plus the id, for example
            // "loc_review12" for locID 12; the back-stack entry lets Back reverse the transaction
            // and bring the form back.
            trans.remove(ViewAddReviewFragment.this);

            trans.add( R.id.fragmentContainer, newFragment, "loc_review" + locID);
            trans.addToBackStack("loc_review" + locID);
            trans.commit();
        }

        @Override
        protected List<NameValuePair> doInBackground(Void... aParams) {
            //Create new HTTPClient
            try {

                HttpClient httpClient = new DefaultHttpClient();
                //Create new HTTPost
                HttpPost httpPost = new HttpPost(URL);

                try{
                    //Add the data to the POST
                    httpPost.setEntity(new UrlEncodedFormEntity(data));

                    //Execute the HTTPrequest
                    HttpResponse response = httpClient.execute(httpPost);
                    //get the answer into a string to check (succes or failure)
                    String answer = EntityUtils.toString(response.getEntity());
                    // The whole body is compared as an exact string, so the same JSON with other
                    // spacing, another key order or another message counts as failure.
                    if(answer.equals("{\"status\":true,\"message\":\"Added to database\"}"))
                        postResponse = "succes";
                    else
                        postResponse = "failure";

                }catch (Exception e) {
                    // When the request or reading the reply throws, the review list tells the
                    // user that the review was not sent.
                    postResponse = "failure";
                    e.printStackTrace();
                }
                // The input list is handed back unchanged; onPostExecute does not read it.
                return data;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when the outer try throws, which leaves postResponse null, so
            // onPostExecute does not navigate.
            return null;
        }

        protected void onPostExecute(List<NameValuePair> result){
            // A detached fragment has no activity, and backToReview casts getActivity(), so it
            // returns before that step.
            if (getActivity() == null) return;
            //go back to the review fragment
            if (postResponse != null)
                backToReview();
        }
    }
}
