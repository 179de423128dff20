/*
 * A ScrollView whose interception of child touches can be switched by setTouchEnable. While
 * enabled, onInterceptTouchEvent always returns false, so child views keep every gesture, but down
 * and cancel events are also fed to the ScrollView's own onTouchEvent. While disabled, it defers
 * to the normal ScrollView interception.
 */
package kr.co.galdera.ddm.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

    
    /**
     * True by default, so the view starts on the path that never intercepts.
     */
    private boolean mEnabled = true;
    
    
    public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context) {
        super(context);
    }

    public void setTouchEnable( boolean isEnabled ) {
        mEnabled = isEnabled;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Stays false on the enabled path, so no event is taken from child views there.
        boolean ret = false;
        if( mEnabled ) {
            switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("VerticalScrollview","onInterceptTouchEvent: DOWN super false");
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                Log.i("VerticalScrollview","onInterceptTouchEvent: UP super false");
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.i("VerticalScrollview","onInterceptTouchEvent: CANCEL super false");
                super.onTouchEvent(ev);
                break;
            default:
                Log.i("VerticalScrollview","onInterceptTouchEvent: "+ev.getAction());
                break;
            }
        } else {
            ret = super.onInterceptTouchEvent(ev);
        }
        return ret;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
