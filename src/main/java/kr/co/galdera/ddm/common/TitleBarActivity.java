/*
 * Activity base that finds the shared title bar once the layout is set and sends its back button
 * to onBackPressed. Mode, title and menu label calls all go through mTitleBar and do nothing while
 * it is null.
 */
package kr.co.galdera.ddm.common;

import android.view.View;

import kr.co.galdera.ddm.R;

/**
 * Base activity for screens whose layout includes the common TitlebarLayout. The bar is looked up
 * in setContentView, starts in BACK_BTN mode and its back button calls onBackPressed. Screens
 * without the bar may still extend this; every title method then does nothing.
 */
public class TitleBarActivity extends LoadingProgressActivity {
    
    /**
     * The order matches the TitlebarLayout mode constants, so ordinal() is passed to setMode.
     */
    public enum TitleBarMode {
        NONE,
        BACK_BTN,
        RETAIL,
        WHOLESALE,
        WHOLESALE_BACK_BTN
    }
    
    /**
     * Null until setContentView(int) finds the bar, and it stays null for layouts without one;
     * only this overload of setContentView looks it up.
     */
    private TitlebarLayout mTitleBar = null;
    
    /**
     * The back listener is set here, so a subclass may replace it after setContentView.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        
        mTitleBar = (TitlebarLayout)findViewById(R.id.common_titlebar);
        if( mTitleBar != null ) {
            mTitleBar.setMode(TitlebarLayout.MODE_BACK_BTN);
            mTitleBar.findViewById(R.id.common_titlebar_back_btn).setOnClickListener(mBackClickListener);
        }
    }
    
    /**
     * Being a field initializer, it exists before any constructor body or setContentView runs.
     */
    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    
    protected void setTitleBarMode(TitleBarMode mode) {
        if( mTitleBar != null ) {
            // Example: WHOLESALE has ordinal 3, so setMode(3) is called.
            mTitleBar.setMode(mode.ordinal());
        }
    }
    
    protected void setTitleBarTitleName(String title) {
        if( mTitleBar != null ) {
            mTitleBar.setTitle(title);
        }
    }
    
    /**
     * Label of the menu button shown in RETAIL and WHOLESALE modes.
     */
    protected void setTitlebarMenutitle(String text) {
        if( mTitleBar != null ) {
            mTitleBar.setMenuTitle(text);
        }
    }
}
