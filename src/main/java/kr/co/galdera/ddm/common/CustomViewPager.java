/*
 * Claims horizontal drags away from scrolling parents: dispatchTouchEvent remembers where a touch
 * began and compares sideways with vertical travel on each move. Every event still goes on to the
 * normal pager handling.
 */
package kr.co.galdera.ddm.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that keeps a horizontal swipe when it sits inside a vertically scrolling parent,
 * such as the header of a pull-to-refresh grid.
 */
public class CustomViewPager extends ViewPager {
    
    /**
     * Point of the last ACTION_DOWN; every move check measures from it.
     */
    private float mDownX;
    private float mDownY;
    
    public CustomViewPager(Context context) {
        super(context);
    }
    
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Once a move goes more sideways than up or down, the parents are asked not to take the
     * gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch(ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Example: 30 px sideways and 10 px down gives 30 > 10, so parents are stopped; equal
            // travel leaves them free to intercept.
            if( Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY) && getParent() != null ) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
