/*
 * A translucent, lightly dimmed dialog that shows a menu next to an anchor view. The button area
 * and menu area stay invisible until the dialog is attached. A call posted to the layout then runs
 * setPopupPosition, which copies the anchor's position and size onto the button area and reveals
 * both areas. A touch-down outside the menu body closes the dialog, and callers fill the menu
 * through getMenuBody.
 */
package kr.co.galdera.ddm.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import kr.co.galdera.ddm.R;

public class CommonDropDownPopup extends Dialog {

	protected RelativeLayout mLayout;	
	protected LayoutInflater mInflator;
	private LinearLayout mMenuBody;
	private FrameLayout mPopupButtonArea; // 팝업 버튼 영역
	private FrameLayout mPopupSubMenuArea; // 팝업 서브메뉴 영역
	private LinearLayout mSubMenuBody;
	private LinearLayout mSubMenuBackground; // 서브메뉴 리스트 영역
	private RelativeLayout mPopupMenuArea; // 팝업 전체 영역
	private LinearLayout mPopupMenuBackground; // 팝업 메뉴 리스트 영역
	private View mBaseView = null;
	
	public CommonDropDownPopup(Context context, View baseview){
		// Translucent theme without a title bar, so only the inflated layout appears over the
		// screen.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);		
		init(baseview);
	}
	
	private void init(View baseview){
		WindowManager.LayoutParams winLayoutParam = new WindowManager.LayoutParams();		
		// Dims what lies behind the dialog only slightly, with dimAmount 0.1 on a scale of 0 to 1.
		winLayoutParam.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		winLayoutParam.dimAmount = 0.1f;
		getWindow().setAttributes(winLayoutParam);
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mInflator = LayoutInflater.from(getContext());	
		mLayout = (RelativeLayout) mInflator.inflate(R.layout.common_popup_menupopup_layout, null);
		setContentView(mLayout);		
		mBaseView = baseview;
		setPopup();
	}
	
	private void setPopup(){
		mPopupButtonArea = (FrameLayout) mLayout.findViewById(R.id.menu_popup_button_area);
		mPopupMenuArea = (RelativeLayout) mLayout.findViewById(R.id.menu_popup_menu_area);		
		mMenuBody = (LinearLayout) mLayout.findViewById(R.id.menu_popup_menu_body);	
		mPopupMenuBackground = (LinearLayout) mLayout.findViewById(R.id.menu_popup_menu_body_background);
		ScrollView scroll = (ScrollView) mLayout.findViewById(R.id.menu_popup_menu_scroll);
		scroll.setVerticalScrollBarEnabled(false);
		// Hidden until setPopupPosition runs, so the menu never appears at its default layout
		// place.
		mPopupButtonArea.setVisibility(View.INVISIBLE);
		mPopupMenuArea.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// A touch-down outside the menu body's visible rectangle dismisses the dialog; the event
		// is still passed on to normal dispatch.
		final int action = ev.getAction();
		
		if(action == MotionEvent.ACTION_DOWN){
			int x = (int)ev.getX();
			int y = (int)ev.getY();			
			Rect menuBodyRect = getViewRect(mMenuBody);
			if(!menuBodyRect.contains(x, y))
				dismiss();
		}
		
	    return super.dispatchTouchEvent(ev);
	}
	
	private Rect getViewRect(View view){
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect; 
    }
	
    @Override
    public void onAttachedToWindow(){
    	// Hidden again on each attach, so the areas stay invisible until they have been
    	// repositioned.
    	mPopupButtonArea.setVisibility(View.INVISIBLE);
		mPopupMenuArea.setVisibility(View.INVISIBLE);        
        super.onAttachedToWindow();
        // Posted to the layout so positioning runs after the views are measured, when the menu
        // body's height and the window frame are set.
        mLayout.post(new Runnable(){
 	        @Override
 	        public void run(){
 	        	setPopupPosition(CommonDropDownPopup.this.mBaseView);
 	        }
 	    });
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
    }

    @Override
    public void hide() {
    	super.hide();
    }    
    
    @Override
    public void cancel() {
    	super.cancel();
    }
    
    @Override
    protected void onStop() {    	
    	super.onStop();
    }
    
    @Override
    public void show() {
    	super.show();
    }
    
    @Override
    public void dismiss() {   	
    	super.dismiss();
    }   
    
    /**
     * Overlays the button area on the anchor, using the anchor's window location minus the top of
     * the visible display frame as the margins. An anchor at y 300 in a window whose visible frame
     * starts at 75 gives a topMargin of 225. Width and height are copied from the anchor.
     */
    public void setPopupPosition(View baseView){
    	if(baseView != null){
			int[] location = {0, 0};
			baseView.getLocationInWindow(location);
			int top = baseView.getTop();
			int left = baseView.getLeft();
			Rect rectDisplay = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectDisplay);
			
			int nStatusBarTop = rectDisplay.top;
			
			int nTop = location[1] - nStatusBarTop; // 상태의 높이를 제서한다.
			int nLeft = location[0];	
			
			RelativeLayout.LayoutParams lParam = (android.widget.RelativeLayout.LayoutParams) mPopupButtonArea.getLayoutParams();
			if(lParam != null){
				lParam.leftMargin = nLeft;
				lParam.topMargin = nTop;
				lParam.width = baseView.getWidth();
				lParam.height = baseView.getHeight();
				mPopupButtonArea.setLayoutParams(lParam);
			}			
			
			mPopupButtonArea.setVisibility(View.VISIBLE);
			mPopupMenuArea.setVisibility(View.VISIBLE);			
			
			FrameLayout.LayoutParams bparam = (android.widget.FrameLayout.LayoutParams) mPopupMenuBackground.getLayoutParams();
			// The menu background takes the menu body's measured height so it covers exactly the
			// listed items.
			bparam.height = mMenuBody.getHeight();
			mPopupMenuBackground.setLayoutParams(bparam);
		}	
	}

	/**
	 * Container where callers add their menu entries.
	 */
	public LinearLayout getMenuBody() {
		return mMenuBody;
	}	

	public FrameLayout getPopupButtonArea() {
		return mPopupButtonArea;
	}
	public RelativeLayout getPopupMenuArea() {
		return mPopupMenuArea;
	}
	public FrameLayout getPopupSubMenuArea() {
		return mPopupSubMenuArea;
	}
	public LinearLayout getSubMenuBody() {
		return mSubMenuBody;
	}
	public LinearLayout getSubMenuBodyBackGround() {
		return mSubMenuBackground;
	}	
}
