/*
 * Base for the app's screens: it retains each instance across configuration changes and requires
 * the hosting activity to implement FragmentCallbacks. Once the activity exists, it reports a
 * screen name to MainApplication and hides the soft keyboard. Subclasses supply a color, a name
 * and whether to show a title.
 */
package com.garvedor.crapps.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.helpers.Values;

public abstract class BaseFragment extends Fragment {
    protected FragmentCallbacks mFragmentCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time with a message naming the activity, instead of failing
            // later at the first callback.
            mFragmentCallbacks = (FragmentCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement " + FragmentCallbacks.class.getSimpleName());
        }
    }

    /** Enable another fragment to update this one.
     */
    public void updateUI() {}

    public abstract String getColor();
    public abstract String getName();
    public abstract boolean needShowTitle();

    public interface FragmentCallbacks {
        public void onNewFragment(BaseFragment newFragment);
        public void onBackNavigated();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainApplication app = (MainApplication) getActivity().getApplication();
        // The reported name is Values.getLocationNameUpper followed by " App", the same for every
        // subclass.
        app.sendScreenName(Values.getInstance().getLocationNameUpper() + " App");
        MainActivity.hideSoftKeyboard(getActivity());
    }

    public String getTitle(Context context) {
        // Defaults to the R.string.empty resource; getGAScreenContent falls back to this title
        // unless overridden.
        return context.getString(R.string.empty);
    }

    protected String getGAScreenContent(Context context) {
        return getTitle(context);
    }
}
