/*
 * A DrawerLayout that keeps a NullPointerException from its parent's touch interception from
 * escaping, and always measures itself with exact sizes.
 */
package com.garvedor.crapps.customViews;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

public class InterceptingDrawerLayout extends DrawerLayout {
    public static final String TAG = InterceptingDrawerLayout.class.getSimpleName();

    public InterceptingDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InterceptingDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptingDrawerLayout(Context context) {
        super(context);
    }


    /**
     * Intercepts touches like DrawerLayout, but ignores NullPointerExceptions
     * thrown by the parent implementation.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {    	
        if(isDrawerOpen(Gravity.LEFT)){
            float y = e.getY();
            float x = e.getX();
        }

        // Starts false, so when the parent throws, the layout reports no interception and the
        // touch goes on to the child views.
        boolean wantTouchEvents = false;
        try
        {
             wantTouchEvents = super.onInterceptTouchEvent(e);
        }
        catch (NullPointerException ex)
        {}
        
        return wantTouchEvents;
      
    }


    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  {
    	// Both specs are rebuilt in EXACTLY mode with their given sizes, since DrawerLayout throws
    	// IllegalArgumentException when measured in any other mode; an AT_MOST 800 width, for
    	// example, becomes EXACTLY 800.
    	super.onMeasure(
    	        View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY),
    	        View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.EXACTLY));

    }
    
}
