/*
 * Holds a list of ad entries and hands out only the published ones through getAds. Each Ads entry
 * can open the screen it links to. openLinkedItem picks a location, news or event view fragment
 * from the ad's type string and passes the linked id, title and color in a Bundle. It then shows
 * that fragment over the calling one through the activity's shared fragment manager and puts it on
 * the back stack, so Back returns to the caller.
 */
package com.garvedor.crapps.GSON.Objects;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.R;
import com.garvedor.crapps.fragments.BaseFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewEventFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewLocationFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewNewsFragment;

import java.util.ArrayList;
import java.util.List;

public class AllAds {

    List<Ads> ads;

    /**
     * Builds a new list on each call, keeping only entries whose published flag is true, in their
     * stored order. For example, [A published, B not, C published] gives [A, C]. Edits to the
     * result do not touch the stored list, which must have been set before this runs because the
     * loop reads it directly.
     */
    public List<Ads> getAds() {
        List<Ads> newAds = new ArrayList<>();
        for (Ads ad : ads) {
            if (ad.isPublished()) {
                newAds.add(ad);
            }
        }
        return newAds;
    }

    public void setAds(List<Ads> ads) {
        this.ads = ads;
    }

    /**
     * A non-static inner class, so each ad instance is tied to an AllAds instance.
     */
    public class Ads {

        private int id;
        private String title;
        private String url;
        private String file_url;
        private String file_url2x;

        /**
         * Decides which view fragment openLinkedItem opens; it is compared without regard to case.
         */
        private String type;
        private int typeId;
        private int typeOfAd;
        /**
         * Id of the linked item, placed in the Bundle under a key that depends on type.
         */
        private int app_link_id;

        private boolean published;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFile_url() {
            return file_url;
        }

        public void setFile_url(String file_url) {
            this.file_url = file_url;
        }

        public String getFile_url2x() {
            return file_url2x;
        }

        public void setFile_url2x(String file_url2x) {
            this.file_url2x = file_url2x;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getTypeId() {
            return typeId;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }

        public int getTypeOfAd() {
            return typeOfAd;
        }

        public void setTypeOfAd(int typeOfAd) {
            this.typeOfAd = typeOfAd;
        }

        public int getApp_link_id() {
            return app_link_id;
        }

        public void setApp_link_id(int app_link_id) {
            this.app_link_id = app_link_id;
        }

        public boolean isPublished() {
            return published;
        }

        public void setPublished(boolean published) {
            this.published = published;
        }

        /**
         * type must be non-null, since equalsIgnoreCase is called on it. The given fragment is
         * hidden, not removed, so its state survives while the new view is on top.
         */
        public void openLinkedItem(BaseFragment fragment, String color) {
            // Open Linked Item and fill with data
            int itemID = getApp_link_id();
            String tag;
            BaseFragment newFragment;
            Bundle bundle = new Bundle();

            if (getType().equalsIgnoreCase("location")) {
                bundle.putInt("locID", itemID);
                newFragment = new ViewLocationFragment();
                tag = "location";
            } else if (getType().equalsIgnoreCase("news")) {
                bundle.putInt("newsID", itemID);
                newFragment = new ViewNewsFragment();
                tag = "news";
            } else {
                bundle.putInt("eventID", itemID);
                newFragment = new ViewEventFragment();
                tag = "event";
            }
            bundle.putString("title", getTitle());
            bundle.putString("color", color);
            newFragment.setArguments(bundle);
            // The activity is told about the new fragment before the transaction is committed.
            MainActivity.setCurrentFragment(newFragment);
            FragmentTransaction trans = MainActivity.getManager().beginTransaction();
            trans.hide(fragment);
            // Tag plus id names both the fragment and its back-stack entry, so news item 42 gets
            // "news42" and two different items never share a name.
            trans.add(R.id.fragmentContainer, newFragment, tag + itemID);
            trans.addToBackStack(tag + itemID);
            trans.commit();
        }
    }
}
