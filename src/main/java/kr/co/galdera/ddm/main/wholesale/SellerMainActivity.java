/*
 * Runs the wholesale seller's home screen: an advertisement pager, a row of tab buttons, a
 * three-column product list, and bulk sold-out, restock and remove actions on checked products.
 * onCreate calls init to wire views and show any start-up prompts, and onResume, onNewIntent,
 * search and finished child screens all reload the list through showList, which swaps in a new
 * CommonListFragment. Check changes from that fragment arrive through OnCheckChanged and are kept
 * in mSelectedMap, which also decides whether the option bar shows. An option button sends one
 * request for every checked product through RequestDialog, and onServerResultComplete then clears
 * the checks, shows a toast and reloads the list. mType carries the chosen action from the request
 * to its response.
 */
package kr.co.galdera.ddm.main.wholesale;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.bizcustomerlist.BizCustomerListActivity;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.CustomViewPager;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.BaseVariableDialog;
import kr.co.galdera.ddm.common.dialog.CommonDialogRadioType;
import kr.co.galdera.ddm.common.dialog.CommonDialogTextType;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.ProductListDataSet;
import kr.co.galdera.ddm.dataset.ServiceNoticeDataSet;
import kr.co.galdera.ddm.dataset.ShopCategoryDataSet;
import kr.co.galdera.ddm.dataset.response.BizDataSet;
import kr.co.galdera.ddm.dataset.response.UserDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.main.AlarmActivity;
import kr.co.galdera.ddm.main.GuideActivity;
import kr.co.galdera.ddm.main.ServiceNoticeActivity;
import kr.co.galdera.ddm.main.retail.CommonListFragment;
import kr.co.galdera.ddm.mypage.MyWroteOrderCommentActivity;
import kr.co.galdera.ddm.mypage.MyWroteProductCommentActivity;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.orderlist.WholeSaleOrderListActivity;
import kr.co.galdera.ddm.preferences.Preference;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.session.UserInfo;
import kr.co.galdera.ddm.setting.ServiceProviderAuthActivity;
import kr.co.galdera.ddm.utils.PicassoLoader;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerMainActivity extends TitleBarActivity implements View.OnClickListener, ServerUtils.OnQueryProcessListener, CommonListFragment.OnCheckedChangeListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult reloads the list when either
	 * screen returns RESULT_OK.
	 */
	public final static int	REQUEST_PRODUCT_ADD               	= 1;
	public final static int	REQUEST_PRODUCT_MODIFY            	= 2;

	/**
	 * Action codes sent as the "type" field of the bulk update request.
	 */
	private final static int	PRODUCT_REMOVE                    	= 0;
	private final static int	PRODUCT_SOLD_OUT                  	= 1;
	private final static int	PRODUCT_RESTOCK                   	= 2;
	/**
	 * Means no bulk update is pending; mType returns to this after each result toast.
	 */
	private final static int	NONE                              	= -1;

	private CustomViewPager				mPager;
	private CustomViewPagerAdapter		mPagerAdapter;
	private LayoutInflater				mInflater;
	private LinearLayout				mTabLayout;
	private LinearLayout				mAdRegistrationLayout;
	private LinearLayout				mWholeSaleOption;
	private EditText					mSearchEditText;

	/**
	 * True only during the two seconds after a first back press; see onBackPressed.
	 */
	private boolean		mIsExit              		= false;

	private ArrayList<String>					mADList               	= null;
	/**
	 * Checked products, keyed by their position in the current list; putting a position that is
	 * already present replaces its entry.
	 */
	private HashMap<Integer, ProductListDataSet>			mSelectedMap          	= new HashMap<Integer, ProductListDataSet>();

	/**
	 * Forwards the id of the tapped advertisement view to showAdvertiseRegister, which passes it
	 * on as the "KEY_TITLE" extra.
	 */
	private View.OnClickListener      mOnAdRegisterClickListener    		= new View.OnClickListener() {

                                                                    		@Override
                                                                    		public void onClick(final View v) {
                                                                    			int id = v.getId();
                                                                    			showAdvertiseRegister(id);
                                                                    		}
                                                                    	};


	/**
	 * Each tab button's view id is its index in the tab array, so onTabClick can switch on it.
	 */
	private View.OnClickListener       mOnCategoryClickListener    		= new View.OnClickListener() {

	@Override
	public void onClick(final View v) {
		onTabClick(v.getId());
	}
};

	/**
	 * The list fragment passes each item as an Object; this cast depends on the list holding
	 * ProductListDataSet items.
	 */
	private BaseFragment.ListFragmentClickListener 	mListFragmentListener         	= new BaseFragment.ListFragmentClickListener() {

                                                                    		@Override
                                                                    		public void OnClickedItem(final int position, final Object dataset) {
                                                                    			ProductListDataSet data = (ProductListDataSet) dataset;
                                                                    			showDetailView(data);
                                                                    		}
                                                                    	};

	// Resets the "press back again to exit" state after the delay
	private Handler mExitHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			mIsExit = false;
		}
	};

	/**
	 * Holds the most recent category list parsed in onServerResultComplete.
	 */
	private JSONArrayDataSet			mCategoryArray;

	/**
	 * Set by updateProductState and read by showUpdateComplete once the server answers.
	 */
	private int				mType				= NONE;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_main);
		init();
	}

	/**
	 * Builds the screen once per creation; the product list itself is loaded later, in onResume.
	 */
	void init() {
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setTitleBarMode(TitleBarActivity.TitleBarMode.WHOLESALE);
		setTitlebarMenutitle(getString(R.string.shop_seller_menu_mall));

		mPager = (CustomViewPager) this.findViewById(R.id.wholesale_advertise_pager);
		String[] adlist = this.getResources().getStringArray(R.array.wholesale_ad_list);
		mADList = new ArrayList<String>();
		// Copies the advertisement strings into a list for the pager adapter; if the array is
		// null, the adapter gets an empty list.
		if (adlist != null) {
			for (int i = 0; i < adlist.length; i++) {
				mADList.add(adlist[i]);
			}
		}

		mPagerAdapter = new CustomViewPagerAdapter(mADList, mOnAdRegisterClickListener);

		// The gap between pages is 3% of the screen width, e.g. 32 px on a 1080 px wide screen.
		mPager.setPageMargin((int) (Utils.getScreenSize(this).x * 0.03F));
		// Keeps up to three pages on each side of the current one alive, so swiping does not
		// rebuild them.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(mPagerAdapter);

		// The order-comment button is hidden, and the product-comment button is wired to onClick,
		// which opens the wholesale order list.
		this.findViewById(R.id.common_titlebar_order_comment_btn).setVisibility(View.GONE);
		this.findViewById(R.id.common_titlebar_product_comment_btn).setOnClickListener(this);

		this.findViewById(R.id.common_titlebar_alarm_btn).setOnClickListener(this);
		this.findViewById(R.id.common_titlebar_plus_btn).setOnClickListener(this);

		mTabLayout = (LinearLayout) this.findViewById(R.id.seller_tab_buttons);
		// Tabs are sized from the parent's width, so build them after layout
		mTabLayout.post(new Runnable() {

			@Override
			public void run() {
				String[] tabs = getResources().getStringArray(R.array.main_seller_product_category);
				updateMainList(tabs);
			}
		});

		Session session = DDMApplication.getInstance().getSession();
		UserInfo info = session.getUserInfo();
		UserDataSet userdata = info.getUserDataSet();
		final BizDataSet bizdata = info.getBusinessDataSet();
		// The header falls back to the user's phone only when the company number is null; an empty
		// string is shown as it is. Example output: "Company (010-...)".
		String phone = bizdata.getCorporateTelNum();
		if (phone == null) {
			phone = userdata.getPhoneNum();
		}
		TextView textinfo = (TextView) this.findViewById(R.id.wholesale_info_view);
		textinfo.setText(bizdata.getCorporateName() + " (" + phone + ")");

		mAdRegistrationLayout = (LinearLayout) this.findViewById(R.id.wholesale_display_advertisement);
		String url = bizdata.getBgImgUrl();
		if(url != null) {
			// Only a successful load changes the advertisement area's background; a failed load
			// leaves it unchanged.
			PicassoLoader.getInstance(this).getBitmap(url, new Target() {
				
				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
					
				}
				
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					mAdRegistrationLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
				}
				
				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
					
				}
			});
		}
		
		mWholeSaleOption = (LinearLayout) this.findViewById(R.id.wholesale_option_layout);

		this.findViewById(R.id.wholesale_soldout_btn).setOnClickListener(this);
		this.findViewById(R.id.wholesale_restock_btn).setOnClickListener(this);
		this.findViewById(R.id.wholesale_product_remove_btn).setOnClickListener(this);

		mSearchEditText = (EditText) this.findViewById(R.id.seller_search);
		
		// Search runs on the key-up of Enter or the search key, so one press sends one request;
		// returning false leaves the key to the field's normal handling.
		mSearchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
				int keycode = keyEvent.getKeyCode();
				if (keycode == KeyEvent.KEYCODE_SEARCH || keycode == KeyEvent.KEYCODE_ENTER) {
					if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
						requestKeywordSearch(mSearchEditText.getText().toString());
					}
				}
				return false;
			}
		});
		
		
		
		// The guide screen opens on every launch until the stored flag is set.
		boolean showedGuidePopup = Preference.getShowedGuideDialog(this);
		if (!showedGuidePopup) {
			Intent intent = new Intent(this, GuideActivity.class);
			intent.putExtra("KEY_FROM_WHOLESALE", true);
			this.startActivity(intent);
		}
		// The stored notice is parsed and shown only when it is non-empty and marked open.
		String rawnoti = Preference.getNotice(this);
		if (rawnoti != null && !rawnoti.isEmpty()) {
			ServiceNoticeDataSet notice = new ServiceNoticeDataSet();
			notice.setData(rawnoti);
			if (notice.isOpen()) {
				Intent intent = new Intent(this, ServiceNoticeActivity.class);
				intent.putExtra("KEY_DATA_EXTRA", notice.getContent());
				this.startActivity(intent);
			}
		}
		// For members who are not yet authenticated, the auth guide appears on every launch until
		// its confirm button is pressed. Only that press stores the flag and opens the
		// authentication screen.
		if(!Session.getInstance().isAuthMember()) {
			boolean showGuidePopup = Preference.getShowedAuthGuideDialog(this);
			if(!showGuidePopup) {
				CommonDialogTextType textDialog = new CommonDialogTextType(this, new int[] {R.string.common_confirm});
				textDialog.addTextView(R.string.common_guide_auth);
				textDialog.setDialogButtonOnClickListener(new BaseVariableDialog.DialogButtonOnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int stringresid) {
						if(stringresid == R.string.common_confirm) {
							Preference.setShowedAuthGuideDialog(SellerMainActivity.this, true);
							Intent intent = new Intent(SellerMainActivity.this, ServiceProviderAuthActivity.class);
							startActivity(intent);
						}
					}
				});
				textDialog.show();
			}
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestDataSet();
		
	}

	private void updateMainList(final String[] tabs) {
		if (tabs != null) {

			for (int i = 0; i < tabs.length; i++) {
				addTab(tabs[i], null, i, tabs.length);
			}
		}
	}

	/**
	 * Adds one tab and, after every tab except the last, a 2 px divider. Widths depend on the
	 * parent scroll view's measured width, so this must run after layout, as the post in init
	 * arranges.
	 */
	private void addTab(final String title, final String extra, final int index, final int size) {
		LinearLayout button = createRadioButton(this, title);
		button.setId(index);
		button.setOnClickListener(mOnCategoryClickListener);
		mTabLayout.addView(button);
		int margin = (int) getResources().getDimension(R.dimen.buyer_category_item_horizontal_margin);
		// Margins fill the gaps between tabs, so there are size - 1 of them.
		int totalMargin = 0;
		if (size > 1) {
			totalMargin = margin * (size - 1);
		}
		HorizontalScrollView view = (HorizontalScrollView) mTabLayout.getParent();
		float width;
		// One or two tabs share the full width. With three or more, each tab gets a fifth of it,
		// so about five fit before the row scrolls. Example with a width of 1000 and a margin of
		// 10: two tabs give (1000 - 10) / 2 = 495 each; three tabs give (1000 - 20) / 5 = 196
		// each. The division is on ints, so any remainder is dropped.
		if (size <= 2) {
			width = (view.getWidth() - totalMargin) / size;
		} else {
			width = (view.getWidth() - totalMargin) / 5;
		}
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams((int) width, LinearLayout.LayoutParams.MATCH_PARENT);
		// The last tab gets no left margin and no trailing divider.
		if (index < size - 1) {
			params.leftMargin = margin;
			mTabLayout.addView(createLine(this));
		}
		button.setLayoutParams(params);
	}

	/**
	 * The context argument is not read; the button comes from the inflater set up in init.
	 */
	private LinearLayout createRadioButton(final Context context, final String name) {

		LinearLayout button = (LinearLayout) mInflater.inflate(R.layout.seller_category_item, null);
		TextView titleview = (TextView) button.findViewById(R.id.buyer_category_name);
		titleview.setText(name);
		button.setBackgroundResource(R.drawable.buyer_category_btn_selector);
		return button;
	}

	private LinearLayout createLine(final Context context) {
		LinearLayout line = new LinearLayout(context);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
		line.setLayoutParams(params);
		line.setBackgroundColor(getResources().getColor(R.color.darkgray));
		return line;
	}

	/**
	 * Tab 0 opens the business customer list in wholesale mode, and tab 1 opens the seller's own
	 * products. Any other index reaches startActivity with an intent that has no target.
	 */
	public void onTabClick(final int index) {
		Intent intent = new Intent();
		switch (index) {
			case 0:
				intent.setClassName(this, BizCustomerListActivity.class.getName());
				intent.putExtra("KEY_FROM_WHOLESALE", true);
				break;
			case 1:
				intent.setClassName(this, WholeSaleMyProductActivity.class.getName());
				break;
			default:
				break;
		}
		this.startActivity(intent);
	}

	/**
	 * Loads every category (category_idx 0) of the user's business from the start (last_idx 0), as
	 * three columns with checkboxes.
	 */
	private void requestDataSet() {
		int idx = DbManager.getInstance().getUserBusinessIdx(this);
		String cmd = ServerAPI.requestProductList();
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("category_idx", Integer.toString(0)));
		post.add(new BasicNameValuePair("business_idx", Integer.toString(idx)));
		post.add(new BasicNameValuePair("last_idx", Integer.toString(0)));
		showList(3, cmd, post, mListFragmentListener, true);
	}

	private void requestKeywordSearch(String keyword) {
		// An empty or null keyword falls back to the full product list rather than sending an
		// empty search.
		if(keyword != null && !keyword.isEmpty()) {
			int idx = DbManager.getInstance().getUserBusinessIdx(this);
			ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair("keyword", ServerUtils.getEncodedStr(keyword)));
			post.add(new BasicNameValuePair("business_idx", Integer.toString(idx)));
			post.add(new BasicNameValuePair("last_idx", Integer.toString(0)));
			showList(3, ServerAPI.searchProductListByKeyword(), post, mListFragmentListener, true);
		} else {
			requestDataSet();
		}
	}

	/**
	 * Every list load goes through here, so the fragment is replaced rather than refreshed in
	 * place.
	 */
	private void showList(final int column, final String url, final ArrayList<NameValuePair> post, final BaseFragment.ListFragmentClickListener listener,
						final boolean checkmode) {
		// The new list comes unchecked, so the checks on the old one and their option bar go.
		clearUpdateState();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.seller_fragment_area, new CommonListFragment(column, url, post, listener, checkmode));
		// Allowing state loss lets the swap go through even when it is called after the activity
		// state has been saved, for example from onActivityResult; the cost is that the
		// transaction may be lost if the activity is later restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Opened for a result with REQUEST_PRODUCT_MODIFY, so a RESULT_OK from the detail screen
	 * triggers a reload.
	 */
	public void showDetailView(final ProductListDataSet data) {
		Intent intent = new Intent(this, MyProductDetailActivity.class);
		intent.putExtra("KEY_IDX", data.getIndex());
		this.startActivityForResult(intent, REQUEST_PRODUCT_MODIFY);
	}

	/**
	 * The option bar follows the map's size. Checking position 2 gives size 1, so the bar shows;
	 * unchecking it gives size 0, so the bar hides. The action buttons can therefore only be
	 * pressed while at least one product is checked.
	 */
	public void showCheckedOption(final boolean checked, final int position, final ProductListDataSet data) {
		if (checked) {
			mSelectedMap.put(position, data);
		} else {
			mSelectedMap.remove(position);
		}

		if (mSelectedMap.size() > 0) {
			mWholeSaleOption.setVisibility(View.VISIBLE);
		} else {
			mWholeSaleOption.setVisibility(View.GONE);
		}
	}

	@Override
	public void setTitle(final int titleId) {
		this.setTitleBarTitleName(getResources().getString(titleId));
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		switch (id) {
			case R.id.wholesale_product_remove_btn:
				updateProductState(PRODUCT_REMOVE);
				break;
			case R.id.wholesale_soldout_btn:
				updateProductState(PRODUCT_SOLD_OUT);
				break;
			case R.id.wholesale_restock_btn:
				updateProductState(PRODUCT_RESTOCK);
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
				showAddProduct();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// A second press within two seconds of the first finishes the activity and ends the whole
		// process.
		if (mIsExit) {
			this.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			Toast.makeText(this, getResources().getString(R.string.common_app_exit), Toast.LENGTH_SHORT).show();
			mIsExit = true;
			// Message 0 is delivered after 2000 ms and resets mIsExit, so a later press starts
			// over with the toast.
			mExitHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PRODUCT_ADD) {
			if (resultCode == RESULT_OK) {
				requestDataSet();
			}
		} else if (requestCode == REQUEST_PRODUCT_MODIFY) {
			if (resultCode == RESULT_OK) {
				requestDataSet();
			}
		}
	}

	public void showAdvertiseRegister(final int id) {
		// Unauthenticated members get a warning toast instead of the registration screen.
		if(!Session.getInstance().isAuthMember()) {
			CommonToast.makeText(this, R.string.common_warning_not_auth, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, WholeSaleAdvertiseRegister.class);
			intent.putExtra("KEY_TITLE", id);
			this.startActivity(intent);
		}
		
	}

	private void showOrderList() {
		Intent intent = new Intent(this, WholeSaleOrderListActivity.class);
		this.startActivity(intent);
	}

	public void showOrderComment() {
		Intent intent = new Intent(this, MyWroteOrderCommentActivity.class);
		intent.putExtra("KEY_FROM_WHOLESALE", true);
		this.startActivity(intent);
	}

	public void showProductComment() {
		Intent intent = new Intent(this, MyWroteProductCommentActivity.class);
		intent.putExtra("KEY_FROM_WHOLESALE", true);
		this.startActivity(intent);
	}

	public void showAlarm() {
		Intent intent = new Intent(this, AlarmActivity.class);
		this.startActivity(intent);
	}

	public void showAddProduct() {
		// Only authenticated members reach the add screen; a RESULT_OK from it reloads the list.
		if(!Session.getInstance().isAuthMember()) {
			CommonToast.makeText(this, R.string.common_warning_not_auth, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, ProductAddActivity.class);
			this.startActivityForResult(intent, REQUEST_PRODUCT_ADD);
		}
		
	}

	/**
	 * The dialog's radio positions follow the title list's order, so the chosen position indexes
	 * the same entry in arraylist. The first entry starts checked, and a null array shows nothing.
	 */
	public void showCategoryDialog(final JSONArrayDataSet arraylist) {
		if (arraylist != null) {
			ArrayList<String> list = arraylist.getTitleArrayList();
			CommonDialogRadioType<String> radio = new CommonDialogRadioType<String>(this, "Category", list);
			radio.setCheck(0, true);
			radio.setDialogListener(new CommonDialogRadioType.DialogRadioTypeListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int checkedresid, final int position, final Object select) {
					ShopCategoryDataSet data = (ShopCategoryDataSet) arraylist.getJSONDataSet(position);
					showCategory(data);
				}
			});
			radio.show();
		}
	}

	public void showCategory(ShopCategoryDataSet data) {

	}

	/**
	 * Sends one request for every checked product. The indexes are joined with ArrayList.toString,
	 * e.g. "[12, 40]", in the HashMap's iteration order, which need not match the list order.
	 */
	private void updateProductState(int type) {
		mType = type;
		ArrayList<Integer> idxlist = new ArrayList<Integer>();

		Set<Integer> keySet = mSelectedMap.keySet();
		Iterator<Integer> keyIterator = keySet.iterator();
		while (keyIterator.hasNext()) {
			int idx = keyIterator.next();
			ProductListDataSet data = mSelectedMap.get(idx);

			idxlist.add(Integer.valueOf(data.getIndex()));
		}
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("idx", idxlist.toString()));
		post.add(new BasicNameValuePair("type", Integer.toString(type)));
		// The dialog runs the request and reports back to this activity as
		// ServerUtils.OnQueryProcessListener, tagged ID_UPDATE_PRODUCT_INFO.
		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.deleteProductInfo(), post, RequestID.ID_UPDATE_PRODUCT_INFO);
		dialog.show();

	}

	/**
	 * Shows the result toast and resets mType to NONE. On success after a removal it also reloads
	 * the list, and onServerResultComplete, its only caller, reloads again for every action type.
	 */
	private void showUpdateComplete(boolean success) {
		int res = 0;
		if (success) {
			res = R.string.shop_seller_update_success;
			if (mType == PRODUCT_REMOVE) {
				requestDataSet();
			}
		} else {
			res = R.string.shop_seller_update_fail;
		}
		CommonToast.makeText(this, res, Toast.LENGTH_SHORT).show();
		mType = NONE;
	}

	/**
	 * Drops all checks and hides the option bar; called before each list swap and after a finished
	 * update.
	 */
	private void clearUpdateState() {
		mSelectedMap.clear();
		mWholeSaleOption.setVisibility(View.GONE);
	}

	@Override
	public void onServerLoadingStart(final int id) {

	}

	@Override
	public void onServerLoadingEnd(final int id) {

	}

	@Override
	public void onServerResultComplete(final HttpRequestAsyncTask task, final int id, final int result, final Object resultData) {
		// Responses are handled only when the status is 200 and the body is valid JSON; anything
		// else is ignored here.
		if (result == HttpURLConnection.HTTP_OK) {
			String raw = resultData.toString();
			if (Utils.isVaildJson(raw)) {
				if (id == RequestID.ID_CATEGORY_LIST) {
					try {
						// Category replies are read from data.category, and each element becomes a
						// ShopCategoryDataSet before the picker dialog opens.
						JSONObject category = new JSONObject(raw).getJSONObject("data");
						mCategoryArray = new JSONArrayDataSet(category.getJSONArray("category"), new JSONArrayDataSet.DataSetClassInterface() {

							@Override
							public JSONDataSet getDataSetType() {
								return new ShopCategoryDataSet();
							}
						});
						showCategoryDialog(mCategoryArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (id == RequestID.ID_UPDATE_PRODUCT_INFO) {
					// The selection is cleared first, so the reload that follows starts with the
					// option bar hidden.
					clearUpdateState();
					showUpdateComplete(true);
					requestDataSet();
				}
			}
		}
	}

	@Override
	public void onErrorMessage(final HttpRequestAsyncTask task, final int reqid, final int result, final String errormsg) {

	}

	@Override
	public void OnCheckChanged(final boolean checked, final int position, final Object data) {
		showCheckedOption(checked, position, (ProductListDataSet) data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		requestDataSet();
	}
}
