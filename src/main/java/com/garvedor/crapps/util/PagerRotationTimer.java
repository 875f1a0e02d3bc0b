/*
 * Auto-advances a ViewPager one page per interval and wraps back to the first page after the last.
 * lazyTimer starts a java.util.Timer at a fixed rate, with the first step one interval after the
 * call. The caller owns the returned Timer and must cancel it to stop rotation.
 */
package com.garvedor.crapps.util;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import java.util.Timer;
import java.util.TimerTask;

public class PagerRotationTimer {

    /**
     * The default interval is in milliseconds, so pages turn every five seconds.
     */
    public static final long DELAY = 5000;

    private static class RotationTask extends TimerTask {




        private ViewPager mViewPager;
        private Activity mActivity;

        public RotationTask(Activity context, ViewPager pager) {
            mViewPager = pager;
            mActivity = context;
        }

        /**
         * The task to run
         */
        @Override
        public void run() {
            // The step is skipped entirely when either reference is null.
            if(mActivity != null && mViewPager != null) {
                // Timer tasks run on the Timer's background thread, so the page change is posted
                // to the activity's UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int current = mViewPager.getCurrentItem();
                        // With 3 pages the order is 0, 1, 2, 0. The wrap jumps without the smooth
                        // scroll, and a null adapter always resets to page 0.
                        if (mViewPager.getAdapter() != null
                                && current < mViewPager.getAdapter().getCount() - 1)
                            mViewPager.setCurrentItem(current + 1, true);
                        else {
                            mViewPager.setCurrentItem(0);
                        }
                    }

                });
            }
        }

    }

    public static Timer lazyTimer(Activity context, ViewPager pager, long delayBetweenRotation) {
        Timer t = new Timer();
        t.scheduleAtFixedRate(new RotationTask(context, pager), delayBetweenRotation, delayBetweenRotation);

        return t;
    }


    public static Timer lazyTimer(Activity context, ViewPager pager) {
        return lazyTimer(context, pager, DELAY);
    }
}
