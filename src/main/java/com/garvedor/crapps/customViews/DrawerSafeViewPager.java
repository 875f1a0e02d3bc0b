/*
 * A ViewPager that works out a gutter width in pixels, a 16dp default capped at one tenth of its
 * measured width, and otherwise defers to ViewPager.
 */
package com.garvedor.crapps.customViews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class DrawerSafeViewPager extends ViewPager {
    private static final int DEFAULT_GUTTER_SIZE = 16;
    private int mGutterSize;
    private int mDefaultGutterSize;
    private int currentPage;

    public DrawerSafeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawerSafeViewPager(Context context) {
        super(context);
        init();
    }

    void init() {
        float density = getContext().getResources()
                .getDisplayMetrics().density;
        // Converts dp to pixels; at density 2.0 the default is 32 px.
        mDefaultGutterSize = (int)(DEFAULT_GUTTER_SIZE * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the width from the previous measure pass, so the first pass sees 0 and yields a
        // gutter of 0; a width of 300 gives min(30, 32) = 30.
        int width = getMeasuredWidth();
        int availableGutterSize = width / 10;
        mGutterSize = Math.min(availableGutterSize, mDefaultGutterSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
