/*
 * A title bar view that, once inflated, finds its child views by id and gives the menu, alarm,
 * job, plus and comment buttons one shared click listener, which turns each click into starting an
 * activity from the view's context. setMode stores the current mode and shows or hides the title,
 * back, menu and option areas, then calls setCompanyType to adjust the comment, alarm and plus
 * icons. showMenu later reads the stored mode to choose which menu list the popup offers. The plus
 * button, the main and my-mall entries and settings read the member type from DbManager and branch
 * on its first character, "0" for seller and "1" for biz. setMode, setMenuTitle and the click
 * handling depend on init having found the child views, so they should only be used after
 * inflation.
 */
package kr.co.galdera.ddm.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.bizcustomerlist.BizCustomerListActivity;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.job.JobOfferActivity;
import kr.co.galdera.ddm.main.AlarmActivity;
import kr.co.galdera.ddm.main.CommonMenuPopup;
import kr.co.galdera.ddm.main.retail.BizCustomerActivity;
import kr.co.galdera.ddm.main.retail.BuyerMainActivity;
import kr.co.galdera.ddm.main.wholesale.ProductAddActivity;
import kr.co.galdera.ddm.main.wholesale.SellerMainActivity;
import kr.co.galdera.ddm.mybasket.MyBasketActivity;
import kr.co.galdera.ddm.mypage.MyPageActivity;
import kr.co.galdera.ddm.mypage.MyWroteOrderCommentActivity;
import kr.co.galdera.ddm.mypage.MyWroteProductCommentActivity;
import kr.co.galdera.ddm.notice.WholesaleNoticeActivity;
import kr.co.galdera.ddm.orderlist.WholeSaleOrderListActivity;
import kr.co.galdera.ddm.search.SearchActivity;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.setting.SettingActivity;

public class TitlebarLayout extends RelativeLayout {
    
    private TextView mTitle;
    private LinearLayout mBackBtn;
    private LinearLayout mMenuBtn;
    private TextView mMenuTitle;
    private LinearLayout mOptionBtn;        
    private ImageView mOrderBtn;
    private ImageView mProductBtn;
    private ImageView mAlarmBtn;
    private ImageView mJobBtn;
    private ImageView mPlusBtn;            
    
    /**
     * Modes accepted by setMode; setMode also passes the same value to setCompanyType, which
     * reacts only to MODE_BUYER_BTN and MODE_SELLER_BTN.
     */
    public final static int MODE_NONE = 0;
    public final static int MODE_BACK_BTN = 1;
    public final static int MODE_BUYER_BTN = 2;
    public final static int MODE_SELLER_BTN = 3;
    public final static int WHOLESALE_BACK_BTN = 4;
    
    /**
     * Starts as MODE_BACK_BTN, so before any setMode call showMenu takes its last branch and
     * offers the retail menu.
     */
    private int mCurrentMode = MODE_BACK_BTN;
    /**
     * Written by isStartFromMain with the top activity class name of the last matching task in the
     * running-task list.
     */
    private String mTopActivity;
    
    
    // Widget 생성자
    public TitlebarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TitlebarLayout(Context context) {
        super(context);
    }

    public TitlebarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation has finished, so the lookups in init have to run
        // here rather than in a constructor.
        init();
    }
    
    void init() {
        
        // In the layout editor the lookups and listeners are skipped, leaving every view field
        // null.
        if( !isInEditMode() ) {
            mTitle = (TextView)findViewById(R.id.common_titlebar_titletext);
            mBackBtn = (LinearLayout)findViewById(R.id.common_titlebar_back_btn);
            mMenuBtn = (LinearLayout)findViewById(R.id.common_titlebar_menu_btn);
            mMenuTitle = (TextView)findViewById(R.id.common_titlebar_menu_text);
            mOptionBtn = (LinearLayout)findViewById(R.id.common_titlebar_option_btn);        
            mOrderBtn = (ImageView)findViewById(R.id.common_titlebar_order_comment_btn);
            // The order comment icon starts hidden, and neither setMode nor setCompanyType makes
            // it visible again.
            mOrderBtn.setVisibility(View.GONE);
            mProductBtn = (ImageView)findViewById(R.id.common_titlebar_product_comment_btn);
            mAlarmBtn = (ImageView)findViewById(R.id.common_titlebar_alarm_btn);
            mPlusBtn = (ImageView)findViewById(R.id.common_titlebar_plus_btn);
            mJobBtn = (ImageView)findViewById(R.id.common_titlebar_job_btn);
            
            mBackBtn.setOnClickListener(mClickListener);
            mMenuBtn.setOnClickListener(mClickListener);
            mAlarmBtn.setOnClickListener(mClickListener);
            mJobBtn.setOnClickListener(mClickListener);
            mPlusBtn.setOnClickListener(mClickListener);
            mOrderBtn.setOnClickListener(mClickListener);
            mProductBtn.setOnClickListener(mClickListener);
        }
    }
    
    /**
     * Dispatches on the clicked view's id; the product comment id is routed to showOrderList, and
     * ids with no case fall to the empty default.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch(id) {
            case R.id.common_titlebar_menu_btn:
                showMenu(view);
                break;
            case R.id.common_titlebar_job_btn:
                showJob();
                break;
            case R.id.common_titlebar_order_comment_btn:
                showOrderComment();
                break;
            case R.id.common_titlebar_product_comment_btn:
                showOrderList();
                break;
            case R.id.common_titlebar_alarm_btn:
                showAlarm();
                break;
            case R.id.common_titlebar_plus_btn:
                processPlusBtn();
                break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Branches on the first character of the stored member type. "0" (seller) opens the
     * product-add screen only when Session reports an authorised member, and otherwise shows a
     * short warning toast. "1" opens BizCustomerActivity. A null or empty type, or any other first
     * character, does nothing; for example "01" yields "0" and takes the seller branch.
     */
    private void processPlusBtn() {
        String memberType = DbManager.getInstance().getMemberType(getContext());
        if( memberType != null && !memberType.isEmpty() ) {
            // The isEmpty check above guarantees at least one character, so substring(0, 1) cannot
            // throw.
            String type = memberType.substring(0, 1);
            if( type.equals("0") ) {
                // SELLER
                if( !Session.getInstance().isAuthMember() ) {
                    CommonToast.makeText(getContext(), R.string.common_warning_not_auth, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getContext(), ProductAddActivity.class);
                    getContext().startActivity(intent);
                }
            } else if( type.equals("1") ) {
                // BIZ
                Intent intent = new Intent(getContext(), BizCustomerActivity.class);
                getContext().startActivity(intent);
            }
        }
        
    }
    
    
    /**
     * The extra tells the opened screen it was reached from the wholesale side;
     * showProductComment, showBizRequest and showSetting send the same key.
     */
    public void showOrderComment() {
        Intent intent = new Intent(getContext(), MyWroteOrderCommentActivity.class);
        intent.putExtra("KEY_FROM_WHOLESALE", true);
        getContext().startActivity(intent);
    }
    
    public void showProductComment() {
        Intent intent = new Intent(getContext(), MyWroteProductCommentActivity.class);
        intent.putExtra("KEY_FROM_WHOLESALE", true);
        getContext().startActivity(intent);
    }
    
    public void showAlarm() {
        Intent intent = new Intent(getContext(), AlarmActivity.class);
        getContext().startActivity(intent);
    }
    
    public void showJob() {
        
        Intent intent = new Intent(getContext(), JobOfferActivity.class);
        getContext().startActivity(intent);
    }
    
    /**
     * Builds a CommonMenuPopup anchored to the clicked view, using the wholesale list only in
     * MODE_SELLER_BTN and the retail list in every other mode. Each selected MainMenu entry is
     * then mapped to one of the show methods in this class.
     */
    public void showMenu(View view) {
        
        CommonMenuPopup.MainMenu[] menus = null;
        if( mCurrentMode == MODE_BUYER_BTN ) {
            menus = CommonMenuPopup.RETAIL_VALUE;
        } else if( mCurrentMode == MODE_SELLER_BTN ) {
            menus = CommonMenuPopup.WHOLESALE_VALUE;
        } else {
            menus = CommonMenuPopup.RETAIL_VALUE;
        }
        CommonMenuPopup popup  = new CommonMenuPopup(getContext(), menus, view);
        popup.setMenuPopupClickListener(new CommonMenuPopup.MenuPopupClickListener() {
            
            @Override
            public void onClick(CommonMenuPopup.MainMenu menu) {
                // There is no default branch, so any menu entry not listed here does nothing when
                // chosen.
                switch(menu) {
                case DDM24:
                    showMain();
                    break;
                case BASKET:
                    showMyBasket();
                    break;
                case BIZLIST:
                    showCustomerList();
                    break;
                case SEARCH:
                    showSearch();
                    break;
                case MYPAGE:
                    showMyPage();
                    break;
                case SETTING:
                    showSetting();
                    break;
                case MYMALL:
                    showMyMall();
                    break;
                case MALLNOTICE:
                    showMyMallNotice();
                    break;
                case BIZREQUEST:
                    showBizRequest();
                    break;
                case ORDERLIST:
                    showOrderList();
                    break;
                case JOBOFFER:
                    showJobOffer();
                    break;
                case ITEM_QNA:
                    showProductComment();
                    break;
                case ORDER_QNA:
                    showOrderComment();
                    break;
                }
            }
        });
        popup.show();
    }
    
    
    /**
     * Asks ActivityManager for up to 100 running tasks and returns true if any task whose base
     * activity's package name matches the app package has a top activity matching one of the two
     * main-screen names. Each matching task also overwrites mTopActivity, whether or not it
     * counts.
     */
    private boolean isStartFromMain() {
        boolean ret = false;
        ActivityManager am = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List <ActivityManager.RunningTaskInfo> tasklist = am.getRunningTasks(100);
        for(int i=0; i<tasklist.size(); i++) {
            if( tasklist.get(i).baseActivity.getPackageName().matches("kr.co.galdera.ddm")) {
                mTopActivity = tasklist.get(i).topActivity.getClassName();
                if( mTopActivity.matches("kr.co.galdera.ddm.main.retail.BuyerMainActivity") || mTopActivity.matches("kr.co.galdera.ddm.main.wholesale.SellerMainActivity.java") ) {
                    ret = true;
                }
            }
        }
        return ret;
    }
    
    // 메인 화면으로 이동한다.
    private void showMain() {
        // Member type "0" goes to the seller main screen and "1" to the buyer main screen; a null
        // or empty type, or any other first character, leaves without navigating.
        String memberType = DbManager.getInstance().getMemberType(getContext());
        Intent intent = null;
        if( memberType != null && !memberType.isEmpty() ) {
            String type = memberType.substring(0, 1);
            if( type.equals("0") ) {
                // SELLER
                intent = new Intent(getContext(), SellerMainActivity.class);
            } else if( type.equals("1") ) {
                // BIZ
                intent = new Intent(getContext(), BuyerMainActivity.class);
                
            }
            if( intent != null )
                getContext().startActivity(intent);
        }        
    }
    
    // 비지니스 고객 리스트로 이동한다.
    private void showCustomerList() {
        Intent intent = new Intent(getContext(), BizCustomerListActivity.class);
        getContext().startActivity(intent);
    }
    
    // 검색창으로 이동한다.
    private void showSearch() {
        Intent intent = new Intent(getContext(), SearchActivity.class);
        getContext().startActivity(intent);        
    }
    
    // 마이 페이지로 이동한다.
    private void showMyPage() {
        Intent intent = new Intent(getContext(), MyPageActivity.class);
        getContext().startActivity(intent);        
    }
    
    // 쇼핑카트로 이동한다.
    private void showMyBasket() {
        Intent intent = new Intent(getContext(), MyBasketActivity.class);
        getContext().startActivity(intent);        
    }
    
    // 회원 유형에 맞는 내쇼핑몰 메인 화면으로 이동한다.
    private void showMyMall() {
        // Same mapping as showMain: "0" opens the seller main screen and "1" the buyer main
        // screen; any other type leaves without navigating.
        String memberType = DbManager.getInstance().getMemberType(getContext());
        Intent intent = null;
        if( memberType != null && !memberType.isEmpty() ) {
            String type = memberType.substring(0, 1);
            if( type.equals("0") ) {
                // SELLER
                intent = new Intent(getContext(), SellerMainActivity.class);
            } else if( type.equals("1") ) {
                // BIZ
                intent = new Intent(getContext(), BuyerMainActivity.class);
            }
            if( intent != null )
                getContext().startActivity(intent);
        }        
    }
    
    // 내쇼핑몰에서 공지사항 입력으로 이동한다.
    private void showMyMallNotice() {
        Intent intent = new Intent(getContext(), WholesaleNoticeActivity.class);
        getContext().startActivity(intent);        
    }
    
    // 내쇼핑몰에서 비지니스 협력 요청으로 이동한다.
    private void showBizRequest() {
        // Opens the same customer list as showCustomerList, but with KEY_FROM_WHOLESALE set to
        // true.
        Intent intent = new Intent(getContext(), BizCustomerListActivity.class);
        intent.putExtra("KEY_FROM_WHOLESALE", true);
        getContext().startActivity(intent);        
    }
    
    // 주문리스트로 이동한다.
    private void showOrderList() {
        Intent intent = new Intent(getContext(), WholeSaleOrderListActivity.class);
        getContext().startActivity(intent);        
    }
    
    // 구인구직 목록으로 이동한다.
    private void showJobOffer() {
        Intent intent = new Intent(getContext(), JobOfferActivity.class);
        getContext().startActivity(intent);        
    }
    
    // 환경설정 히면으로 이동한다.
    private void showSetting() {
        // Unlike showMain, the settings screen always opens. Only the seller type "0" adds
        // KEY_FROM_WHOLESALE, so "1", null or empty open it without the extra.
        String memberType = DbManager.getInstance().getMemberType(getContext());
        Intent intent = new Intent(getContext(), SettingActivity.class);
        if( memberType != null && !memberType.isEmpty() ) {
            String type = memberType.substring(0, 1);
            if( type.equals("0") ) {
                // SELLER
                intent.putExtra("KEY_FROM_WHOLESALE", true);
            }
        }
        getContext().startActivity(intent);
    }
    
    
    /**
     * Only the buyer and seller modes change icons: both show alarm and plus, and only seller
     * shows the product comment icon. MODE_NONE, MODE_BACK_BTN and WHOLESALE_BACK_BTN leave all
     * three icons as they were.
     */
    private void setCompanyType(int companyType) {
        switch(companyType) {
        case MODE_BUYER_BTN: // RETAIL
            mProductBtn.setVisibility(View.GONE);
            mAlarmBtn.setVisibility(View.VISIBLE);
            mPlusBtn.setVisibility(View.VISIBLE);
            break;
        case MODE_SELLER_BTN: // WHOLESALE
            mProductBtn.setVisibility(View.VISIBLE);
            mAlarmBtn.setVisibility(View.VISIBLE);
            mPlusBtn.setVisibility(View.VISIBLE);
            break;
        }
    }        
    
    /**
     * Stores the mode first so showMenu can read it later, then sets the title, back, menu and
     * option areas for the chosen mode. WHOLESALE_BACK_BTN also hides the job icon, which no mode
     * here makes visible again. An unknown value is still stored but changes no visibility.
     */
    public void setMode(int mode) {
        mCurrentMode = mode;
        switch(mode) {
        case MODE_NONE:
            mTitle.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.GONE);
            mMenuBtn.setVisibility(View.GONE);
            mOptionBtn.setVisibility(View.GONE);
            break;
        case MODE_BACK_BTN:
            mTitle.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.VISIBLE);
            mMenuBtn.setVisibility(View.GONE);
            mOptionBtn.setVisibility(View.GONE);
            break;
        case MODE_BUYER_BTN:
            mTitle.setVisibility(View.GONE);
            mMenuBtn.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.GONE);
            mOptionBtn.setVisibility(View.VISIBLE);
            break;
        case MODE_SELLER_BTN:
            mTitle.setVisibility(View.GONE);
            mMenuBtn.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.GONE);
            mOptionBtn.setVisibility(View.VISIBLE);
            break;
        case WHOLESALE_BACK_BTN:
            mOptionBtn.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mJobBtn.setVisibility(View.GONE);
            mMenuBtn.setVisibility(View.GONE);
            break;
            
        }
        
        // The same int is passed on as a company type, so the buyer and seller mode constants
        // double as company types.
        setCompanyType(mode);
    }
    
    
    public void setTitle(String text) {
        // The null check lets this run in edit mode, when init left mTitle unset; setMenuTitle has
        // no such check.
        if( mTitle != null ) {
            mTitle.setText(text);
        }
    }
    
    public void setMenuTitle(String text) {
        mMenuTitle.setText(text);
    }
    
    

}
