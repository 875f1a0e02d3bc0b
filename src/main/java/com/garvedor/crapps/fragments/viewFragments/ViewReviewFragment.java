/*
 * Shows the reviews of one location chosen by the locID argument: a header line with the review
 * count and rating, then a list of review rows. onCreate reads the arguments and onCreateView
 * binds the views. requestLocation then asks MainActivity for the location, stores it in loc and
 * calls updateUI to fill the header before the ReviewAdapter is attached. All visible text comes
 * from per-language string resources chosen by the MainActivity.getLanguage() codes "1" to "4". An
 * optional postResponse argument produces a toast, and goToAddReview stacks ViewAddReviewFragment
 * on top of this fragment.
 */
package com.garvedor.crapps.fragments.viewFragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvedor.crapps.GSON.Objects.Locations;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.R;
import com.garvedor.crapps.fragments.BaseFragment;

import java.util.List;

public class ViewReviewFragment extends BaseFragment {

    private String color;
    private String title;
    private int reviewAverage;
    private int locID;
    private String postResponse;

    private TextView viewReviewTitle;
    private ListView listView;
    private Locations.Location loc;
    private View v;

    private Locations location;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        color = getArguments().getString("color");
        title = getArguments().getString("title");
        locID = getArguments().getInt("locID");
        reviewAverage = getArguments().getInt("review_average");
        // postResponse is optional; when present, onCreateView turns it into a toast through
        // getResponse.
        postResponse = getArguments().getString("postResponse");
    }

    @Override
    public void updateUI() {
        // loc must be non-null here; requestLocation calls this only after assigning it.
        String titleAddOns = titleAdd(loc.getReviews().size());

        if(loc.getReviews().size() > 0) {
            // The title resource must hold two parts joined by " -- ". With 3 reviews, rating 4
            // and parts A and B, the header reads "3 A 4 B" followed by the location title; a
            // resource without the separator leaves no titleAdds[1].
            String[] titleAdds = titleAddOns.split(" -- ");
            viewReviewTitle.setText(loc.getReviews().size() + " " + titleAdds[0] + " " + loc.getRating() + " " + titleAdds[1] + " " + loc.getTitle());
        } else {
            // With no reviews, the whole no-review text is shown as it is.
            viewReviewTitle.setText(titleAddOns);
        }

    }

    /**
     * Returns the review-title template when size is positive and the no-review text otherwise, in
     * the language from MainActivity.getLanguage(); any code other than "1" to "4" returns null.
     */
    public String titleAdd(int size){
        String stringToReturn = null;
        if ( size > 0) {
            MainActivity activity = (MainActivity) getActivity();
            switch (MainActivity.getLanguage()) {
                case "1":
                    stringToReturn = getResources().getString(R.string.review_title_en);
                    break;
                case "2":
                    stringToReturn = getResources().getString(R.string.review_title_nl);
                    break;
                case "3":
                    stringToReturn = getResources().getString(R.string.review_title_de);
                    break;
                case "4":
                    stringToReturn = getResources().getString(R.string.review_title_es);
                    break;
                default:
                    break;
            }
        } else {
            MainActivity activity = (MainActivity) getActivity();
            switch (MainActivity.getLanguage()){
                case "1":
                    stringToReturn = getResources().getString(R.string.no_review_en);
                    break;
                case "2":
                    stringToReturn = getResources().getString(R.string.no_review_nl);
                    break;
                case "3":
                    stringToReturn = getResources().getString(R.string.no_review_de);
                    break;
                case "4":
                    stringToReturn = getResources().getString(R.string.no_review_es);
                    break;
                default:
                    break;
            }
        }
        return stringToReturn;
    }

    /**
     * Passes color, title and locID on, so the add-review screen works on the same location.
     */
    public void goToAddReview(){
        Bundle bundle = new Bundle();
        bundle.putString("color", color);
        bundle.putString("title", title);
        bundle.putInt("locID", locID);

        BaseFragment newFragment = new ViewAddReviewFragment();
        newFragment.setArguments(bundle);
        ((MainActivity) getActivity()).setCurrentFragment(newFragment);

        FragmentTransaction trans = ((MainActivity) MainActivity.getContext()).getSupportFragmentManager().beginTransaction();
        // Hiding instead of replacing keeps this fragment and its views alive, so popping the back
        // stack shows it again; the tag and the back-stack name both include locID.
        trans.hide(this);
        trans.add(R.id.fragmentContainer, newFragment, "loc_Addreview" + locID);
        trans.addToBackStack("loc_Addreview" + locID);
        trans.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.view_review, container, false);
        // viewReviewTitle must be bound before requestLocation runs, because updateUI writes to
        // it.
        viewReviewTitle = (TextView) v.findViewById(R.id.review_title);
        // color must be a string that Color.parseColor accepts, such as "#RRGGBB".
        viewReviewTitle.setBackgroundColor(Color.parseColor(color));
        listView = (ListView)v.findViewById(R.id.lv_review_list);
        // Must run before the adapter is built, because loc is assigned only when the activity
        // returns a location for locID. Without one the list stays empty.
        requestLocation();
        if (loc != null) {
            ReviewAdapter adapter = new ReviewAdapter(loc.getReviews());
            listView.setAdapter(adapter);
        }
        if(postResponse !=null) {
            Toast.makeText(getMainActivity(), getResponse(postResponse), Toast.LENGTH_SHORT).show();
        }

        return v;
    }

    /**
     * Maps the exact value "succes" to the posted message and "failure" to the not-sent message in
     * the current language; any other value or language code gives null.
     */
    public String getResponse(String response){
        String s = null;
        if(response.equals("succes")) {
            switch (getMainActivity().getLanguage()){
                case "1":
                    s = getResources().getString(R.string.posted_review_en);
                    break;
                case "2":
                    s = getResources().getString(R.string.posted_review_nl);
                    break;
                case "3":
                    s = getResources().getString(R.string.posted_review_de);
                    break;
                case "4":
                    s = getResources().getString(R.string.posted_review_es);
                    break;
                default:
                    break;
            }
        } else if(response.equals("failure")){
            switch (getMainActivity().getLanguage()){
                case "1":
                    s = getResources().getString(R.string.review_not_sent_en);
                    break;
                case "2":
                    s = getResources().getString(R.string.review_not_sent_nl);
                    break;
                case "3":
                    s = getResources().getString(R.string.review_not_sent_de);
                    break;
                case "4":
                    s = getResources().getString(R.string.review_not_sent_es);
                    break;
                default:
                    break;
            }
        }
        return s;
    }

    public void requestLocation(){
        // When MainActivity returns null, loc keeps its previous value and the header is not
        // updated.
        location = ((MainActivity)getActivity()).requestLocation(locID);
        if(location != null) {
            loc = location.getLocation();
            updateUI();
        }
    }

    public int getLocId(){
        return this.locID;
    }

    public MainActivity getMainActivity(){
        return (MainActivity) getActivity();
    }

    @Override
    public String getName(){
        // The localized review label is appended to the title after a space.
        String stringToReturn = null;
        MainActivity activity = (MainActivity) getActivity();
        switch (MainActivity.getLanguage()){
            case "1":
                stringToReturn = getResources().getString(R.string.review_en);
                break;
            case "2":
                stringToReturn = getResources().getString(R.string.review_nl);
                break;
            case "3":
                stringToReturn = getResources().getString(R.string.review_de);
                break;
            case "4":
                stringToReturn = getResources().getString(R.string.review_es);
                break;
            default:
                break;
        }
        return title + " " + stringToReturn;
    }

    @Override
    public boolean needShowTitle(){
        return false;
    }

    @Override
    public String getColor(){
        return color;
    }

    /**
     * Returns the "by" and "on" labels joined by "-", and the adapter splits them on "-" again, so
     * neither label may contain a hyphen itself; an unknown language code gives null.
     */
    public String getInfoText(){
        String infoText = null;
        String byLabel, onLabel;

        switch (getMainActivity().getLanguage()){
            case "1":
                byLabel = getResources().getString(R.string.review_by_en);
                onLabel = getResources().getString(R.string.review_on_en);
                infoText = byLabel + "-" + onLabel;
                break;
            case "2":
                byLabel = getResources().getString(R.string.review_by_nl);
                onLabel = getResources().getString(R.string.review_on_nl);
                infoText = byLabel + "-" + onLabel;
                break;
            case "3":
                byLabel = getResources().getString(R.string.review_by_de);
                onLabel = getResources().getString(R.string.review_on_de);
                infoText = byLabel + "-" + onLabel;
                break;
            case "4":
                byLabel = getResources().getString(R.string.review_by_es);
                onLabel = getResources().getString(R.string.review_on_es);
                infoText = byLabel + "-" + onLabel;
                break;
            default:
                break;
        }
        return infoText;
    }


    /**
     * Binds each Reviews element of the list passed in from loc.getReviews() to a review_item row.
     */
    private class ReviewAdapter extends ArrayAdapter<Locations.Location.Reviews> {

        public ReviewAdapter(List<Locations.Location.Reviews> reviews) {
            super(getActivity(), 0, reviews);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null) {
                // Rows are recycled, so the code below rewrites every part of a row, its
                // background included.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.review_item, null);
            }

            // Even positions use the menu color and odd positions use white, which gives
            // alternating stripes.
            if(position % 2 == 0) {
                convertView.setBackgroundColor(getResources().getColor(R.color.menu));
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }

            Locations.Location.Reviews review = getItem(position);

            TextView userInfoTextView = (TextView)convertView.findViewById(R.id.user_review_info);
            TextView userContent = (TextView)convertView.findViewById(R.id.review_text);
            // With labels "By" and "on", a review by user U reads "By U on " followed by its
            // created value.
            String[] userInfoExtra =  getInfoText().split("-");

            userInfoTextView.setText(userInfoExtra[0] + " " + review.getUser_name() + " " + userInfoExtra[1] + " " + review.getCreated());
            userContent.setText(review.getContent());
            
            RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBarItem);
            // The rating bar's progress drawable is a LayerDrawable. Layer 0, the empty-star
            // background, is tinted black; layers 1 and 2, the secondary and full progress, share
            // one tint.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.parseColor("#FFCC66"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            ratingBar.setRating(review.getRating());
            // Disabled so the bar only shows the stored rating and cannot be changed by touch.
            ratingBar.setEnabled(false);
            

            return convertView;
        }
    }

}
