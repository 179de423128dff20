/*
 * Shows one product's order screen with an image pager, option rows for each color and size
 * combination, a running order summary and a payment type choice, and sends the chosen options to
 * the server as an order or as a basket entry. Product data comes either from the application's
 * extra store or, in order-only mode, from a product-detail request whose reply builds the layout.
 * Option rows report quantity changes through OptionInputListener into mSelectedOptionMap, which
 * drives both the summary and the request payload. Button and arrow listeners are attached only in
 * updateLayout, so ordering, basket inserts and arrow paging start only once product data is in
 * place. Server replies come back through onServerResultComplete, which shows a toast and finishes
 * the screen after an order or basket insert.
 */
package kr.co.galdera.ddm.main;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.CommonDialogListType;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.AccountDataSet;
import kr.co.galdera.ddm.dataset.BasketListDataSet;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.OptionDataSet;
import kr.co.galdera.ddm.dataset.ProductDetailDataSet;
import kr.co.galdera.ddm.dataset.ProductOrderDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.mybasket.ImageSwitcher;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.utils.PicassoLoader;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, touch and server-reply listener, so one onClick switch and one
 * onServerResultComplete switch handle every button and every request this screen sends.
 */
public class ProductOrderActivity extends TitleBarActivity implements View.OnClickListener, View.OnTouchListener,
                                                                        ServerUtils.OnQueryProcessListener{
    private String TAG = "["+getClass().getSimpleName()+"]";
	/**
	 * Stays null until onCreate, and onDestroy releases it only when set.
	 */
	private ImageSwitcher mImgSwitcher = null;
	private GestureDetector mGestureDetector = null;
	private ArrayList<String> mImgList = null;
	/**
	 * Index into mImgList of the image shown, kept between 0 and the last index by prevImage and
	 * nextImage.
	 */
	private int mImgPos = 0;
	private ProductDetailDataSet mDataSet = null;
	private TextView mPayPrice = null;
	private LinearLayout mOptionInfo = null;
	/**
	 * Keyed by option grid position (color index times size count plus size index), holding only
	 * options with a nonzero quantity; its size decides whether an order or basket request may be
	 * sent.
	 */
	private HashMap<Integer,SelectedOption> mSelectedOptionMap = new HashMap<Integer,SelectedOption>();
	/**
	 * Keyed by the same grid position, holding the label text of every row that has reported a
	 * change, including rows whose quantity later dropped to zero.
	 */
	private HashMap<Integer,String> mOptionLabelMap = new HashMap<Integer,String>();
	/**
	 * Number of option grid cells (colors times sizes), set in makeOptionLayout; the summary and
	 * payload loops scan positions 0 up to this value.
	 */
	private int mMaxSelectedSize= 1;
	private int mSelectedPayType = ProductOrderDataSet.PAYMENT_TYPE_DIRECT;
	/**
	 * Rebuilt from zero on every summary update, so it always matches the rows currently shown.
	 */
	private long mTotalPrice = 0;
	private LinearLayout mPaymentOptionLayout;
	/**
	 * One instance reused by every getOrderData call; each call overwrites the same fields before
	 * serializing it.
	 */
	private ProductOrderDataSet mOrderData = new ProductOrderDataSet();
    public static final String KEY_BAKSET_MODE      = "KEY_BAKSET_MODE";
    /**
     * Set when the intent carries ONLY_ORDER_MODE; hides the basket button, loads basket
     * quantities into the option rows and makes a successful order return RESULT_OK.
     */
    private boolean             isOrderOnlyMode    = false; 
    private BasketListDataSet   mBasketData;
    private RadioGroup          mRadioGroup;
    /**
     * The account chosen in the account dialog; cleared by the first two payment buttons and read
     * by getOrderData for the optional info.
     */
    private AccountDataSet      mAccountDataSet = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.mybasket_order_detail_activity);
        setTitleBarTitleName(getString(R.string.mybasket_order_title));
      
        //선택한 이미지 리스트 출력.
        mGestureDetector = new GestureDetector(this,mGestureListener);
        // The switcher consumes touches through onTouch, which hands them to mGestureDetector for
        // fling paging.
        mImgSwitcher =(ImageSwitcher)findViewById(R.id.img_switcher);
        mImgSwitcher.setOnTouchListener(this);
        mImgSwitcher.requestFocus();	
        
        mPayPrice = (TextView)findViewById(R.id.pay_state);

        // 상품 상세 정보 설정 
        Intent intent = getIntent();
        DDMApplication pool = (DDMApplication)getApplicationContext();
        // In this mode the product details are fetched from the server. The layout is built only
        // when the ID_PRODUCT_DETAIL reply arrives in onServerResultComplete.
        if ( intent.hasExtra("ONLY_ORDER_MODE") ) {
            isOrderOnlyMode = true;
            mBasketData = (BasketListDataSet)pool.getExtra("KEY_DATA_LIST", getIntent());
            int member_idx = Session.getInstance().getMemberIdx();
            int idx = mBasketData.getProductIdx();
            ArrayList<NameValuePair> postparam = new ArrayList<NameValuePair>();
            postparam.add(new BasicNameValuePair("idx",Integer.toString(idx)));
            postparam.add(new BasicNameValuePair("member_idx",Integer.toString(member_idx)));
            // The reply to this request carries ID_PRODUCT_DETAIL.
            RequestDialog mFindDataTask = new RequestDialog(this,this, ServerAPI.requestProductInfo(),postparam, RequestID.ID_PRODUCT_DETAIL);
            mFindDataTask.show();
        } else {
            // In the normal path the product data set is already held by the application, so the
            // layout is built at once without a request.
            mDataSet = (ProductDetailDataSet)pool.getExtra("KEY_DATA_LIST", getIntent());
            updateLayout(mDataSet);
        }       
	}
	
	/**
	 * Builds every view from the product data, and both creation paths reach it once. The account
	 * list and thumbnails are read from mDataSet, which in order-only mode is assigned just before
	 * this call.
	 */
	private void updateLayout(ProductDetailDataSet dataset) {
	    TextView name = (TextView)findViewById(R.id.name);
	    name.setText(dataset.getName());
	    
	    ImageView leftarrow = (ImageView)findViewById(R.id.left_arrow);
	    leftarrow.setOnClickListener(this);
	    ImageView rightarrow = (ImageView)findViewById(R.id.right_arrow);
	    rightarrow.setOnClickListener(this);
	    
	    //사업자정보 설정.
	    TextView companyname = (TextView)findViewById(R.id.address);
	    // Tapping the company name opens the business info screen for this product.
	    companyname.setOnClickListener(this);
	    companyname.setText(dataset.getCompanyName());
	    
	    //옵션 설정.
	    mOptionInfo = (LinearLayout)findViewById(R.id.productinfo);
	    
	    
	    mPaymentOptionLayout = (LinearLayout)findViewById(R.id.order_payment_layout);
	    RadioButton btn1 = (RadioButton)findViewById(R.id.radio_btn1);
	    btn1.setText(R.string.detail_order_type_1);
	    btn1.setOnClickListener(this);
	    RadioButton btn2 = (RadioButton)findViewById(R.id.radio_btn2);
	    btn2.setText(R.string.detail_order_type_2);
        btn2.setOnClickListener(this);
        RadioButton btn3 = (RadioButton)findViewById(R.id.radio_btn3);
        btn3.setText(R.string.detail_order_type_3);
        btn3.setOnClickListener(this);
        // 계좌정보가 없는경우, 계좌정보 입금 선택 제거.
        if ( mDataSet.getAccountList().getSize() == 0 ) {
            btn3.setVisibility(View.GONE);
        }
        // The account payment button is hidden above when the product has no accounts, so the
        // account dialog can only open when there is at least one entry to choose.
        mRadioGroup = (RadioGroup)findViewById(R.id.payment_radio);
        // check() does not go through the click listeners, so setPaymentType is not called here.
        // The selection matches mSelectedPayType's initial PAYMENT_TYPE_DIRECT.
        mRadioGroup.check(R.id.radio_btn1);
        // The depositor field is prefilled with the stored user name, and getOrderData reads it
        // back as the proxy name for non-direct payments.
        String depositorname = DbManager.getInstance().getUserName(this);
        
        EditText et = (EditText)findViewById(R.id.depositor_name);
        et.setText(depositorname);
	    
	    
	    Button basketBtn = (Button)findViewById(R.id.bakset_btn);
	    basketBtn.setOnClickListener(this);
	    if ( isOrderOnlyMode ) basketBtn.setVisibility(View.GONE);
	    
	    Button orderBtn = (Button)findViewById(R.id.order_btn);
	    orderBtn.setOnClickListener(this);
	    
	    //옵션 설정.
	    makeOptionLayout(dataset);
	    
	    //이미지 썸네일 설정.
	    mImgList = mDataSet.getThumbnailList();
	    // Indicators are created before the first image loads, because the load callback recolors
	    // them by index.
	    makeBottomSelect();
	    // With no thumbnails the switcher stays empty and paging has nothing to show.
	    if ( mImgList.size() > 0 ) {
	        setImage(mImgList.get(mImgPos), ImageSwitcher.ANIM_DIRECTION_LEFT);
	    }
	}
	
	private void showToastMessage(int resid) {
	    CommonToast.makeText(this, resid, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Inflates one option row per color and size pair. For example color "Red Blue" and size "S M
	 * L" give 2 by 3 rows, mMaxSelectedSize 6, and Blue with M sits at position 1*3+1 = 4 with
	 * label "Blue / M / ". A null color or size counts as one column with an empty value.
	 */
	private LinearLayout makeOptionLayout(ProductDetailDataSet dataset) {
	    LayoutInflater inflater = (LayoutInflater)getSystemService(Service.LAYOUT_INFLATER_SERVICE);
	    LinearLayout optionlayout = (LinearLayout)findViewById(R.id.option_layout);
	    
	    String color = dataset.getColor();
        String size = dataset.getSize();
        // Only size is trimmed, so surrounding spaces in size do not add empty tokens to the
        // split.
        if ( size != null ) size = size.trim();
        dataset.getMaterial();
        String[] colors = null;
        String[] sizes = null;
        int color_length = 1;
        int size_length = 1;
        if ( color != null ) {
            colors = color.split(" ");
            color_length= colors.length;
        }
        if ( size != null ) {
            sizes = size.split(" ");
            size_length = sizes.length;
        }
        // Grid size used by makeOrderInfoLayout and getOrderData to bound their position scans.
        mMaxSelectedSize = color_length*size_length;
        
        // 장바구니에서 왔을경우 기존 수량을 넣기위해서. 
        JSONArray mOptionArray = null;
        if ( isOrderOnlyMode && mBasketData != null ) {
            mOptionArray =  mBasketData.getOption();
        }
        
        for ( int i =0 ; i < color_length; i++ ) {
            for ( int j = 0 ; j < size_length ; j ++ ) {
                String option = "";
                String coloropt = "";
                String sizeopt = "";
                String materialopt = "";
                // The isEmpty check keeps an empty string from adding a " / " part, and together
                // with the null check it guards the array access, since colors is null when color
                // is.
                if ( color!=null && !color.isEmpty() ) {
                    coloropt = colors[i];
                    option+=coloropt+" / ";
                }
                if ( size!=null&& !size.isEmpty() ) {
                    sizeopt = sizes[j];
                    option+=sizeopt+" / ";
                }
                
                // 장바구니에 기존 수량을 넣기위해서.
                int count = 0;
                // Every stored basket entry is compared with this row's color and size, and the
                // last entry that matches sets the starting quantity; with no match the row starts
                // at zero.
                if ( mOptionArray != null ) {
                    for ( int index = 0 ; index < mOptionArray.length(); index++) {
                        try {
                            OptionDataSet optDataset = new OptionDataSet();
                            optDataset.setData(mOptionArray.getJSONObject(index));
                            if ( coloropt.equals(optDataset.getColor()) &&
                                 sizeopt.equals(optDataset.getSize()) ) {
                                count = optDataset.getCount();
                            }
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                // Material is passed as an empty string here, so every option sent to the server
                // has an empty material.
                SelectedOption soptions = new SelectedOption(dataset.getName(),coloropt,sizeopt,materialopt,dataset.getPrice(),count);
                LinearLayout itemlayout = (LinearLayout)inflater.inflate(R.layout.mybasket_order_option, null);
                // Row-major index shared with mSelectedOptionMap and mOptionLabelMap; the holder
                // reports it back through mOptionListener.
                int position = (i*(size_length))+j;
                ProductOptionHolder holder = new ProductOptionHolder(itemlayout,position,option,soptions,dataset, mOptionListener);
                itemlayout.setTag(holder);
                optionlayout.addView(itemlayout);
            }
        }
	    return optionlayout;
	}
	
	/**
	 * Called by each option row on a quantity change. It updates the selection map for one
	 * position and then redraws the whole summary in grid order, recomputing the total. For
	 * example a unit price of 12000 with quantity 2 at position 0 and 1 at position 4 shows two
	 * rows and a total of 36000.
	 */
	private void makeOrderInfoLayout(int position,String option,SelectedOption o,int value) {
	    LayoutInflater inflater = (LayoutInflater)getSystemService(Service.LAYOUT_INFLATER_SERVICE);
	    mTotalPrice = 0;
	    mOptionInfo.removeAllViews();
	    SelectedOption selecteditem = mSelectedOptionMap.get(position);
	    mOptionLabelMap.put(position, option);
	    // Every row is priced at the product price from mDataSet, not at the price stored in each
	    // SelectedOption.
	    long tempprice = mDataSet.getPrice();
	    // SelectedOption does not override equals, so this compares references. When the same
	    // object is already stored, a zero count or zero value removes it and any other count
	    // re-stores it. Otherwise only a nonzero count is stored, and a zero count leaves any
	    // existing entry at that position untouched.
	    if ( selecteditem != null && selecteditem.equals(o) ) {
	        if ( o.count == 0 || value == 0 ) {
	            mSelectedOptionMap.remove(position);
	        } else {
	            mSelectedOptionMap.put(position,o);
	        }
	    } else {
	        if ( o.count != 0 ) {
	            mSelectedOptionMap.put(position,o);
	        }
	    }
	    
	    //제목.
	    LinearLayout titlelayout = (LinearLayout)inflater.inflate(R.layout.mypage_order_detail_product_info, null);
	    mOptionInfo.addView(titlelayout);
	    // Scanning positions in order makes the summary follow grid order rather than the order in
	    // which options were picked.
	    for ( int i = 0 ; i < mMaxSelectedSize ; i++ ) {
	        SelectedOption so = mSelectedOptionMap.get(i);
	        if ( so != null ) {
	            LinearLayout itemlayout = (LinearLayout)inflater.inflate(R.layout.mypage_order_detail_product_info, null);
	            TextView item = (TextView)itemlayout.findViewById(R.id.item);
	            TextView optiontext = (TextView)itemlayout.findViewById(R.id.option);
	            TextView countview = (TextView)itemlayout.findViewById(R.id.count);
	            TextView price = (TextView)itemlayout.findViewById(R.id.unit_price);
	            TextView amount = (TextView)itemlayout.findViewById(R.id.amount);
	            mTotalPrice += (so.count*tempprice);
	            item.setText(mDataSet.getName());
	            optiontext.setText(mOptionLabelMap.get(i));
	            countview.setText(Integer.toString(so.count));
	            price.setText(Utils.getDecimalFormat(tempprice));
	            amount.setText(Utils.getDecimalFormat(so.count*tempprice));
	            mOptionInfo.addView(itemlayout);
	        }
	    }
	    
	    mPayPrice.setText(Utils.getDecimalFormat(mTotalPrice));
	}
	
	/**
	 * Only changes visibility: the direct type hides the whole payment detail section, proxy shows
	 * it without the account part and margin, and account shows everything. An unknown type
	 * updates mSelectedPayType and leaves the views as they were.
	 */
	private void setPaymentType(int type) {
	    mSelectedPayType = type;
	    LinearLayout paymentLayout = (LinearLayout)findViewById(R.id.order_pay_type_3);
	    View paymentMargin = findViewById(R.id.order_pay_margin_view);
	    switch(type) {
	        case ProductOrderDataSet.PAYMENT_TYPE_DIRECT:
	            mPaymentOptionLayout.setVisibility(View.GONE);
	            break;
	        case ProductOrderDataSet.PAYMENT_TYPE_PROXY:
	            mPaymentOptionLayout.setVisibility(View.VISIBLE);
	            paymentMargin.setVisibility(View.GONE);
	            paymentLayout.setVisibility(View.GONE);
	            break;
	        case ProductOrderDataSet.PAYMENT_TYPE_ACCOUNT: //계좌정보.
	            mPaymentOptionLayout.setVisibility(View.VISIBLE);
	            paymentMargin.setVisibility(View.VISIBLE);
	            paymentLayout.setVisibility(View.VISIBLE);
	            break;
	    }
	}
	
	/**
	 * Bridges the option row holders to makeOrderInfoLayout, passing the grid position, row label,
	 * option object and entered value unchanged.
	 */
	private OptionInputListener mOptionListener = new OptionInputListener(){
        @Override
        public void optionResult(int position,String option, SelectedOption o, int value) {
            makeOrderInfoLayout(position, option,o,value);
        }
	};
	
  /**
   * Adds one 15 by 15 pixel indicator per image, with the first one black to match the image shown
   * first. The cast is valid because addView without params gives the child
   * LinearLayout.LayoutParams.
   */
  private void makeBottomSelect() {
        
        LinearLayout layout = (LinearLayout)findViewById(R.id.img_position);
        
        for ( int i = 0 ; i < mImgList.size(); i++ ) {
            ImageView image = new ImageView(this);
            layout.addView(image);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)image.getLayoutParams();
            lp.leftMargin = 2;
            lp.rightMargin = 2;
            lp.width      = 15;
            lp.height     = 15;
            lp.gravity    = Gravity.CENTER;
            image.setLayoutParams(lp);
            if ( i== 0 ) {
                image.setBackgroundColor(Color.BLACK);
            } else {
                image.setBackgroundColor(Color.GRAY);
            }
            
        }        
        
    }
	
    /**
     * Relies on the i-th child of the indicator layout being the i-th indicator, as
     * makeBottomSelect adds them, and colors only the one at pos black.
     */
    private void bottomSelect(int pos) {
        LinearLayout layout = (LinearLayout)findViewById(R.id.img_position);
        for ( int i = 0 ; i < mImgList.size(); i++ ) {
            ImageView image = (ImageView)layout.getChildAt(i);
            if ( i == pos ) {
                image.setBackgroundColor(Color.BLACK);
            } else {
                image.setBackgroundColor(Color.GRAY);
            }
        }
    }

	@Override
	public void onServerLoadingStart(int reqid) {
        
    }

    @Override
    public void onServerLoadingEnd(int reqid) {
        
    }

    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int reqid, int result, Object resultData) {
        // 서버의 요청값이 200 이 아닐경우 
        if ( result != HttpURLConnection.HTTP_OK ) return;
        String data = resultData.toString();
        if (Utils.isVaildJson(data) ) { //정상적인 결과 값
            // Request ids: ID_ORDER_PRODUCT is the order, 49 the basket insert, ID_PRODUCT_DETAIL
            // the product info load from onCreate.
            if ( reqid == RequestID.ID_ORDER_PRODUCT ) {
                showToastMessage(R.string.detail_order_success);
                // Only the order-only caller receives RESULT_OK; the normal path finishes with the
                // default result.
                if ( isOrderOnlyMode ) {
                    setResult(RESULT_OK);
                }
                finish();
            } else if ( reqid == 49 ) {
                showToastMessage(R.string.detail_basket_success);
                finish();
            } else if ( reqid == RequestID.ID_PRODUCT_DETAIL ) {
                // The reply must hold a "data" object and an "account" array; if either is missing
                // the exception is printed and the layout stays unbuilt.
                try {
                    JSONObject json = new JSONObject(data);
                    JSONObject object = json.getJSONObject("data");
                    JSONArray array = json.getJSONArray("account");
                    mDataSet = new ProductDetailDataSet();
                    mDataSet.setData(object);
                    mDataSet.setAccount(array);
                    updateLayout(mDataSet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A reply that is not valid JSON finishes the screen for orders and basket inserts.
            // For ID_PRODUCT_DETAIL nothing happens and the layout stays unbuilt.
            if ( reqid == RequestID.ID_ORDER_PRODUCT ) {
                showToastMessage(R.string.detail_order_fail);
                finish();
            } else if ( reqid == 49 ) {
                showToastMessage(R.string.detail_basket_fail);
                finish();
            }
        }
    }

    @Override
    public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int errorcode, String errorMessage) {
        
    }
	
	/**
	 * Lists the account titles with a single cancel button. Picking an item stores that account,
	 * while cancelling by back press only shows the warning toast.
	 */
	private void showAccount(JSONArrayDataSet account) {
	    ArrayList<String> titles = account.getTitleArrayList();
	    CommonDialogListType dialog = new CommonDialogListType(this, getString(R.string.detail_order_account_list),
	                                                                new int[]{R.string.cancel} ,titles);
	    dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                
                showAccountSelectToast();
            }
	    });
	    dialog.setDialogListener(new CommonDialogListType.DialogListTypeListener(){
	        @Override
	        public void onButtonClick(DialogInterface dialog, int which) {
	            // The cancel button returns the choice to the first payment button and its payment
	            // type, and warns that an account must be chosen. A cancel by back press only shows
	            // the warning.
	            if ( which == R.string.cancel ) {
	                mRadioGroup.check(R.id.radio_btn1);
	                setPaymentType(ProductOrderDataSet.PAYMENT_TYPE_DIRECT);
	                showAccountSelectToast();
	                dialog.cancel();
	            }
	        }

            @Override
            public void onItemClick(DialogInterface dialog, int position) {
                selectAccount(position);
                
            }
	    });
	    dialog.show();
	}
	
	/**
	 * The position is an index into the product's account list, and the entry found there is cast
	 * to AccountDataSet. The third payment button then shows that account's getMajorKeyName text
	 * in place of its default label.
	 */
	private void selectAccount(int position) {
	    JSONArrayDataSet account = mDataSet.getAccountList();
	    mAccountDataSet = (AccountDataSet)account.getJSONDataSet(position);
	    RadioButton btn3 = (RadioButton)findViewById(R.id.radio_btn3);
	    btn3.setText(mAccountDataSet.getMajorKeyName());
	}
	
	private void showAccountSelectToast() {
	    CommonToast.makeText(this, getResources().getText(R.string.detail_order_must_select_account), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Collects the user ids, delivery comment, payment type, total, selected options and payment
	 * details into mOrderData and wraps it as a single URL-encoded "payload" parameter. With order
	 * true the data set is placed in a list, so the payload is the list's string form with the
	 * item inside brackets; with false it is the data set's own string form.
	 */
	private ArrayList<NameValuePair> getOrderData(boolean order) {
	    int member_idx = DbManager.getInstance().getUserMemberIdx(this);
	    int business_idx = DbManager.getInstance().getUserBusinessIdx(this);
	    
	    EditText commentview = (EditText)findViewById(R.id.delivery_comment);
        String msg = commentview.getText().toString();
        JSONArray orderinfo = new JSONArray();
        int count = 0;
        // Same grid-order scan as the summary, so order_info lists options in position order and
        // count equals the number of stored positions.
        for ( int i = 0 ; i < mMaxSelectedSize; i++ ) {
            SelectedOption option = mSelectedOptionMap.get(i);
            if ( option != null ) {
                orderinfo.put(option.getData());
                count++;
            }
        }
	    mOrderData.setValue(ProductOrderDataSet.Element.member_idx,    member_idx);
	    mOrderData.setValue(ProductOrderDataSet.Element.payment_type,  mSelectedPayType);
	    mOrderData.setValue(ProductOrderDataSet.Element.comment,       msg);
	    mOrderData.setValue(ProductOrderDataSet.Element.price,         mTotalPrice);
	    // The options array and the optional info below are both sent as strings with a "D" placed
	    // before the JSON text.
	    mOrderData.setValue(ProductOrderDataSet.Element.order_info,    "D"+orderinfo.toString());
	    mOrderData.setValue(ProductOrderDataSet.Element.order_business_idx,    business_idx);
	    mOrderData.setValue(ProductOrderDataSet.Element.product_count,    count);
	    
	    // Proxy and account payments both send name and number; the account keys are added only
	    // when an account was picked, and the proxy button clears mAccountDataSet, so proxy orders
	    // carry name and number only.
	    if ( mSelectedPayType != ProductOrderDataSet.PAYMENT_TYPE_DIRECT ) {
	        EditText pnumber = (EditText)findViewById(R.id.phone_number);
            String proxy_number = pnumber.getText().toString();
            EditText aname = (EditText)findViewById(R.id.depositor_name);
            String proxy_name = aname.getText().toString();
	        JSONObject addition = new JSONObject();
	        try {
                addition.put("name"           , proxy_name);
                addition.put("number"         , proxy_number);
                if ( mAccountDataSet != null ) {
                    addition.put("accouontIndex"  , mAccountDataSet.getIdx());
                    addition.put("bankName"       , mAccountDataSet.getBankName());
                    addition.put("accountName"    , mAccountDataSet.getName());
                    addition.put("account"        , mAccountDataSet.getAccount());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mOrderData.setValue(ProductOrderDataSet.Element.optional_info, "D"+addition.toString());
	    } else {
	        JSONObject addition = new JSONObject();
            try {
                addition.put("name"           , "");
                addition.put("number"         , "");
                addition.put("accouontIndex"  , "");
                addition.put("bankName"       , "");
                addition.put("accountName"    , "");
                addition.put("account"        , "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mOrderData.setValue(ProductOrderDataSet.Element.optional_info, "D"+addition.toString());
	    }
	    mOrderData.setProductInfo(mDataSet);
	    ProductOrderDataSet data = mOrderData;
	    ArrayList<NameValuePair> postparam = new ArrayList<NameValuePair>();
	    if ( order ) {
	        ArrayList<ProductOrderDataSet> array = new ArrayList<ProductOrderDataSet>();
	        array.add(data);
	        postparam.add(new BasicNameValuePair("payload",Utils.getUrlEncoded(array.toString())));
	    } else {
            postparam.add(new BasicNameValuePair("payload",Utils.getUrlEncoded(data.toString())));
	    }
	    return postparam;
	}
	
	/**
	 * Blocks an empty order with a warning; otherwise the reply comes back to
	 * onServerResultComplete with ID_ORDER_PRODUCT.
	 */
	private void orderRequest() {
	    if ( mSelectedOptionMap.size() == 0 ) {
	        showToastMessage(R.string.detail_warning_option_none);
	    } else {
	        ArrayList<NameValuePair> postparam = getOrderData(true);
            RequestDialog mFindDataTask = new RequestDialog(this,this, ServerAPI.insertUserOrder(),postparam, RequestID.ID_ORDER_PRODUCT);
            mFindDataTask.show();
	    }
	}
	
	/**
	 * Uses the same checks and payload builder as orderRequest but with the bare data set, and
	 * tags the request 49 so the reply takes the basket branch.
	 */
	private void sendBasketRequest() {
	    if ( mSelectedOptionMap.size() == 0 ) {
            showToastMessage(R.string.detail_warning_option_none);
        } else {
            ArrayList<NameValuePair> postparam = getOrderData(false);
            RequestDialog mFindDataTask = new RequestDialog(this,this, ServerAPI.insertUserBasket(),postparam, 49);
            mFindDataTask.show();
        }
	}
	
	private void showBusinessInfo(ProductDetailDataSet dataset) {
	    Intent intent = new Intent(this,BusinessInfoActivity.class);
        intent.putExtra("KEY_IDX", dataset.getBusinessIdx());
        startActivity(intent);
	}
	
	/**
	 * One chosen option row with its quantity; makeOptionLayout creates one object per row, and
	 * that same object is what the row reports back on each change.
	 */
	public class SelectedOption {
        public String name;
        public String color;
        public String size;
        public String material;
        public long price;
        public int count;
        
        public SelectedOption(String name,String color, String size, String material, long price, int count) {
            this.name = name;
            this.color = color;
            this.size = size;
            this.material = material;
            this.price = price;
            this.count = count;
        }
        
        /**
         * Serializes the six fields into the JSON object sent inside order_info.
         */
        public JSONObject getData() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("name",name);
                obj.put("color",color);
                obj.put("size",size);
                obj.put("material",material);
                obj.put("price",price);
                obj.put("count",count);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }
    }
	
	/**
	 * Implemented by mOptionListener; position is the grid index, option the row label and value
	 * the entered quantity.
	 */
	public interface OptionInputListener {
	    void optionResult(int position, String option, SelectedOption o, int value);
	}
	
	@Override
	protected void onDestroy() {
	    // Released before super.onDestroy so the switcher frees its images while the activity is
	    // still being torn down.
	    if ( mImgSwitcher != null  ) mImgSwitcher.release();
        super.onDestroy();
    }
	
	@Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.left_arrow:
            prevImage();
            break;
        case R.id.right_arrow:
            nextImage();
            break;
        case R.id.address:
            showBusinessInfo(mDataSet);
            break;
        case R.id.order_btn:
            // An analytics click event goes out before the order checks, so it is recorded even
            // when no option is chosen.
            DDMApplication.tracker.send(new HitBuilders.EventBuilder()
            .setCategory("구매")
            .setAction("click")
            .setLabel("주문하기").build());
            orderRequest();
            break;
        case R.id.radio_btn1:
            setPaymentType(ProductOrderDataSet.PAYMENT_TYPE_DIRECT);
            // Leaving the account payment drops the chosen account, so a later order carries no
            // account fields unless one is picked again.
            mAccountDataSet = null;
            break;
        case R.id.radio_btn2:
            setPaymentType(ProductOrderDataSet.PAYMENT_TYPE_PROXY);
            mAccountDataSet = null;
            break;
        case R.id.radio_btn3:
            setPaymentType(ProductOrderDataSet.PAYMENT_TYPE_ACCOUNT);
            // The account stays unchanged until the user picks an entry, so reopening the chooser
            // keeps any earlier choice if it is cancelled.
            showAccount(mDataSet.getAccountList());
            break;
        case R.id.bakset_btn:
            DDMApplication.tracker.send(new HitBuilders.EventBuilder()
            .setCategory("구매")
            .setAction("click")
            .setLabel("장바구니 담기").build());
            sendBasketRequest();
            break;
        }
        
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean re = false;
        switch(v.getId()) {
        case R.id.img_switcher:
            // Until the product has loaded there are no images to page through.
            if ( mGestureDetector != null && mImgList != null ) {
                re = mGestureDetector.onTouchEvent(event);
            }
            // The switcher always reports the touch as consumed, so it keeps receiving the rest of
            // each gesture whatever the detector returns.
            re = true;
            break;
        }
        return re;
    }

    /**
     * Decrements first and clamps at 0 without reloading, so pressing back on the first image does
     * nothing visible.
     */
    private void prevImage() {
        mImgPos--;
        if ( mImgPos < 0 ) {
            mImgPos = 0;
            return;
        } else {
            setImage(mImgList.get(mImgPos), ImageSwitcher.ANIM_DIRECTION_RIGHT);
        }
    }
    
    /**
     * For example with 3 images at position 2, the index becomes 3, is clamped back to 2, and no
     * image is reloaded.
     */
    private void nextImage() {
        mImgPos++;
        // Clamped at the last index. The animation type passed is ANIM_DIRECTION_LEFT
        // here and ANIM_DIRECTION_RIGHT in prevImage.
        if ( mImgPos >= mImgList.size() ) {
            mImgPos = mImgList.size()-1;
            return;
        } else {
            setImage(mImgList.get(mImgPos), ImageSwitcher.ANIM_DIRECTION_LEFT);
        }
    }
    
    /**
     * Loads the bitmap asynchronously; the switcher and indicators update only when the load
     * succeeds, using mImgPos as it stands at that moment. A failed load leaves the previous image
     * and indicator in place.
     */
    private void setImage(String thumbnail_path, final int aniType){
        PicassoLoader.getInstance(this).getBitmap(thumbnail_path,
            new Target(){
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {                    
                }
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if( bitmap.isRecycled() == false){
                        mImgSwitcher.setImage(bitmap, aniType);
                        bottomSelect(mImgPos);
                    }
                }
                
                @Override
                public void onBitmapFailed( Drawable errorDrawable) {
                    
                }
            }
        );
    }
	
	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener(){
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
        @Override
        public void onShowPress(MotionEvent e) {
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) {
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
          // A fling ending to the right of where it started pages back; any other fling, including
          // one with no horizontal movement, pages forward.
          if ( e1.getX() < e2.getX() ) {
              prevImage();
          } else {
              nextImage();
          }
          return false;
        }
	};
}
