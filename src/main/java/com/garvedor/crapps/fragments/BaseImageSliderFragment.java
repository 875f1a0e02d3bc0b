/*
 * Adds an auto-rotating image slider to a cursor-backed fragment. The subclass must hand in its
 * pager through setViewPager before setPagerAdapter, or the adapter is dropped without notice. A
 * timer from PagerRotationTimer is started in onStart and cancelled in onStop, but only when
 * auto-start is on and a cursor is already loaded. The auto-start flag survives recreation through
 * the saved instance state.
 */
package com.garvedor.crapps.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.garvedor.crapps.customViews.DrawerSafeViewPager;
import com.garvedor.crapps.util.PagerRotationTimer;

import java.util.Timer;

public abstract class BaseImageSliderFragment extends BaseCursorFragment {
    private DrawerSafeViewPager mViewPager;
    private boolean mAutoStart = true;
    private Timer mTimer;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under auto_start_timer and read back in onActivityCreated, so a slider stopped by
        // setAutoStart(false) stays stopped after recreation.
        outState.putBoolean("auto_start_timer", mAutoStart);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mAutoStart = savedInstanceState.getBoolean("auto_start_timer");
        }
    }

    public int getCurrentPagerItem() {
        return mViewPager.getCurrentItem();
    }

    public PagerAdapter getPagerAdapter() {
        return mViewPager != null ? mViewPager.getAdapter() : null;
    }

    public void setPagerAdapter(PagerAdapter pagerAdapter) {
        setPagerAdapter(pagerAdapter, null);
    }

    public void setAutoStart(boolean autoStart) {
        if (autoStart) {
            mAutoStart = true;
            // Takes effect at once instead of waiting for the next onStart or onStop.
            startTimer();
        } else {
            mAutoStart = false;
            stopTimer();
        }
    }

    public void setPagerAdapter(PagerAdapter pagerAdapter,
                                ViewPager.OnPageChangeListener listener) {
        if (mViewPager != null) {
            mViewPager.setAdapter(pagerAdapter);
            if (listener != null) {
                mViewPager.setOnPageChangeListener(listener);
            }
        }
    }

    public DrawerSafeViewPager getViewPager() {
        return mViewPager;
    }
    public void setViewPager(DrawerSafeViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mAutoStart) {
            startTimer();
        }
    }

    @Override
    public void onStop() {
        stopTimer();
        super.onStop();
    }

    private void startTimer() {
        // With no cursor loaded no timer is created, so auto-start has no effect until the next
        // onStart after mCursor is set, or a call to setAutoStart(true).
        if (mCursor != null) {
            mTimer = PagerRotationTimer.lazyTimer(getActivity(), mViewPager);
        }
    }
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
