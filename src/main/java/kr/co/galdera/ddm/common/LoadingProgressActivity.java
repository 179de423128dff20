/*
 * Activity base that pairs a reusable loading dialog with a touch lock. Showing sets the lock and
 * displays the dialog, hiding clears both, and dispatchTouchEvent drops events while the lock is
 * on.
 */
package kr.co.galdera.ddm.common;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import kr.co.galdera.ddm.common.dialog.CommonDialogLoadingType;

/**
 * Base activity that can cover itself with a loading spinner; while it shows, touches on the
 * screen are dropped.
 */
public class LoadingProgressActivity extends FragmentActivity {
    
    /**
     * Created on the first show and reused, so repeated show or hide calls act on one dialog.
     */
    private CommonDialogLoadingType mLoadingProgress = null;
    /**
     * Set even when the dialog is not shown, for example while the activity is finishing.
     */
    private boolean mTouchLock = false;
    
    public void showLoadingProgressWithTouchLock() {
        mTouchLock = true;
        if( mLoadingProgress == null ) {
            mLoadingProgress = new CommonDialogLoadingType(this);
        }
        // A finishing activity gets no dialog, but the touch lock stays on until
        // hideLoadingProgress.
        if( !mLoadingProgress.isShowing() && !isFinishing() ) {
            mLoadingProgress.show();
        }
    }
    
    public void hideLoadingProgress() {
        // Unlocks even when no dialog was ever created.
        mTouchLock = false;
        if( mLoadingProgress != null && mLoadingProgress.isShowing() ) {
            mLoadingProgress.dismiss();
        }
    }
    
    /**
     * While locked the event is consumed here and never reaches the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if( mTouchLock ) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
