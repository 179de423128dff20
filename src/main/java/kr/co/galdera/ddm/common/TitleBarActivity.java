package kr.co.galdera.ddm.common;

import android.view.View;
import android.view.ViewParent;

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
    
    private TitlebarLayout mTitleBar = null;
    
    /**
     * The back listener is set here, so a subclass may replace it after setContentView.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        
        mTitleBar = null;
        // The bar is found through its title text, walking up to the enclosing TitlebarLayout.
        View view = findViewById(R.id.common_titlebar_titletext);
        while( view != null && !(view instanceof TitlebarLayout) ) {
            ViewParent parent = view.getParent();
            view = (parent instanceof View) ? (View)parent : null;
        }
        if( view != null ) {
            mTitleBar = (TitlebarLayout)view;
            mTitleBar.setMode(TitlebarLayout.MODE_BACK_BTN);
            mTitleBar.findViewById(R.id.common_titlebar_back_btn).setOnClickListener(mBackClickListener);
        }
    }
    
    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    
    protected void setTitleBarMode(TitleBarMode mode) {
        if( mTitleBar != null ) {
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
