package com.garvedor.crapps.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;

import com.garvedor.crapps.R;

/**
 * Subclasses fill mCursor in loadCursor and redraw in updateUI.
 */
public abstract class BaseCursorFragment extends BaseFragment {
    protected Cursor mCursor;
    protected ProgressBar mLoadingView;

    /**
     * Allows easy toggling between loading spinner and content
     *
     * @param loadingView view to show when loading
     * @param dataView    view to show when not loading or null
     * @param placeholder view holding the loading and data views
     * @param showLoading Set to true if you want to show the loading view,
     *                    or false to show the data view.
     */
    public static void toggleLoadingView(View loadingView, View dataView,
                                         ViewGroup placeholder, boolean showLoading) {
        // Parent is read before any change, so the remove branch sees the state on entry.
        ViewParent currentLoadingViewParent = loadingView.getParent();

        // dataView may be null; only the loading view is then moved.
        if (showLoading) {
            if (dataView != null) dataView.setVisibility(View.GONE);
            // Added only when detached, since adding a view that already has a parent throws.
            if (loadingView.getParent() == null) {
                placeholder.addView(loadingView);
            }
        } else {
            // Only remove the loading view if it is attached to the placeholder
            if (currentLoadingViewParent != null && currentLoadingViewParent
                    .equals(placeholder)) {
                placeholder.removeView(loadingView);
            }
            if (dataView != null) dataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent so toggleLoadingView can attach it to any placeholder.
        mLoadingView = (ProgressBar) inflater.inflate(R.layout.loading_spinner,
            null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public abstract void loadCursor();

    @Override
    public abstract void updateUI();
}
