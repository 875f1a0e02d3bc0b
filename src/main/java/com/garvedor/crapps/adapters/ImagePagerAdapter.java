/*
 * Supplies the pages of an image slider, one ImageView per image, taken from the single source the
 * adapter was built with: focus areas, an event, a location, a tip or an intro. getCount reports
 * the page count from that source, and instantiateItem builds the view for a position from the
 * same source. Each image path is prefixed with the API's base file URL and loaded in the
 * background through the shared ImageLoader. The view that instantiateItem returns is also the key
 * that ViewPager passes back to destroyItem and isViewFromObject.
 */
package com.garvedor.crapps.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvedor.crapps.GSON.Objects.Events;
import com.garvedor.crapps.GSON.Objects.FocusAreas;
import com.garvedor.crapps.GSON.Objects.Intros.Image;
import com.garvedor.crapps.GSON.Objects.Intros.Intro;
import com.garvedor.crapps.GSON.Objects.Locations;
import com.garvedor.crapps.GSON.Objects.Tips;
import com.garvedor.crapps.R;
import com.garvedor.crapps.webservice.ApiController;

public class ImagePagerAdapter extends PagerAdapter {
    public static final String TAG = ImagePagerAdapter.class.getSimpleName();
    private Context mContext;
    private Locations.Location mLoc;
    private Intro intro;
    private FocusAreas mFocus;
    private Tips.Tip tip;
    private Events.Event event;
    private View.OnClickListener mListener;
    private boolean enabled = true;

    /**
     * Each constructor sets exactly one of the five source fields and leaves the rest null, which
     * lets getCount and instantiateItem pick their branch by null checks alone.
     */
    public ImagePagerAdapter(Context context, Locations.Location loc) {
        mContext = context;
        mLoc = loc;
    }
    public ImagePagerAdapter(Context context, FocusAreas focus, View.OnClickListener listener) {
        mContext = context;
        mFocus = focus;
        mListener = listener;
    }

    public ImagePagerAdapter(Context context, Tips.Tip tip) {
        mContext = context;
        this.tip = tip;
    }
    public ImagePagerAdapter(Context context, Events.Event event) {
        mContext = context;
        this.event = event;
    }
    public ImagePagerAdapter(Context context, Intro intro) {
        mContext = context;
        this.intro = intro;
    }


    /**
     * Sizes come from the same lists that instantiateItem indexes, so positions 0 to count minus 1
     * are valid for each list-backed source.
     */
    @Override
    public int getCount() {
        // Checks focus areas, then event (its single thumbnail is one page), then tip, then intro,
        // and otherwise reads the location.
        return (mFocus != null) ? mFocus.getFocus_area().size() : (event != null) ? 1 : (tip != null) ? tip.getImages().size() : (intro != null) ? intro.getImages().size() : mLoc.getImages2x().size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Every branch builds the view the same way and differs only in where the image path comes
        // from. For the list-backed sources, position must be below getCount or the list lookup
        // throws IndexOutOfBoundsException.
        ImageView imageView;
        if (mFocus != null) {
            FocusAreas.FocusArea focusArea = mFocus.getFocus_area().get(position);
            String image = focusArea.getImage_url2x();
            String URL = ApiController.BASE_FILE_URL + image;
            imageView = new ImageView(mContext);
            imageView.setId(position);
            // The placeholder is set before the load starts so something is visible while
            // ImageLoader fetches the image.
            imageView.setImageResource(R.drawable.placeholder4x3);
            // A null path would otherwise be joined into the URL as the text null, so the loader
            // is called only for a real path; every branch below does the same.
            if (image != null)
                ImageLoader.getInstance().displayImage(URL, imageView);
            else
                imageView.setImageResource(R.drawable.placeholder4x3);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setClickable(false);
            // The page is attached to the container here at full size, because PagerAdapter
            // expects instantiateItem to add its view.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (event != null) {
            // An event contributes only its single 2x thumbnail, so this branch ignores position.
            String image = event.getThumb_url2x();
            String URL = ApiController.BASE_FILE_URL + image;
            imageView = new ImageView(mContext);
            imageView.setId(position);
            imageView.setImageResource(R.drawable.placeholder4x3);
            if (image != null)
                ImageLoader.getInstance().displayImage(URL, imageView);
            else
                imageView.setImageResource(R.drawable.placeholder4x3);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setClickable(false);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (mLoc != null) {
            String image = mLoc.getImages2x().get(position).getImage();
            String URL = ApiController.BASE_FILE_URL + image;
            imageView = new ImageView(mContext);
            imageView.setId(position);
            imageView.setImageResource(R.drawable.placeholder4x3);
            if (image != null)
                ImageLoader.getInstance().displayImage(URL, imageView);
            else
                imageView.setImageResource(R.drawable.placeholder4x3);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setClickable(false);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (tip != null) {
            String image = tip.getImages().get(position).getUrl();
            String URL = ApiController.BASE_FILE_URL + image;
            imageView = new ImageView(mContext);
            imageView.setId(position);
            imageView.setImageResource(R.drawable.placeholder4x3);
            if (image != null)
                ImageLoader.getInstance().displayImage(URL, imageView);
            else
                imageView.setImageResource(R.drawable.placeholder4x3);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setClickable(false);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            String image = intro.getImages().get(position).getUrl();
            String URL = ApiController.BASE_FILE_URL + image;
            imageView = new ImageView(mContext);
            imageView.setId(position);
            imageView.setImageResource(R.drawable.placeholder4x3);
            if (image != null)
                ImageLoader.getInstance().displayImage(URL, imageView);
            else
                imageView.setImageResource(R.drawable.placeholder4x3);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setClickable(false);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Receives the object that instantiateItem returned, which here is the ImageView itself,
        // so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because the key object and the page view are the same
        // instance.
        return view == object;
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
