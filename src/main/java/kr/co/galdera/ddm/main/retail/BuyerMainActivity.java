/*
 * Runs the retail buyer's main screen. On creation it sets up the tab strip and view pager, shows
 * the first-run guide, notice and auth prompts, then asks the server for the main structure. The
 * reply builds one tab button per tab name and selects the first. Tab taps, page swipes and
 * returns from the detail screen all go through onTabClick, which keeps the button selection,
 * pager page and strip scroll in step. The category button fetches a category list, and a pick
 * from its radio dialog changes the adapter's category. Both server replies land in
 * onServerResultComplete and are told apart by request id.
 */
package kr.co.galdera.ddm.main.retail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.BaseFragment;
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
import kr.co.galdera.ddm.dataset.response.StructDataSet;
import kr.co.galdera.ddm.main.GuideActivity;
import kr.co.galdera.ddm.main.ProductDetailActivity;
import kr.co.galdera.ddm.main.ServiceNoticeActivity;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.preferences.Preference;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.setting.ServiceProviderAuthActivity;
import kr.co.galdera.ddm.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyerMainActivity extends TitleBarActivity implements View.OnClickListener, ServerUtils.OnQueryProcessListener
{
	public static final int LIST_ENTIRE_PRODUCT		= 0;
	public static final int LIST_STYLIST_PRODUCT	= 1;
	public static final int LIST_STOCK				= 2;
	public static final int LIST_NEW_PRODUCT		= 3;
	
	/**
	 * Request code given to startActivityForResult in showDetailView and checked in
	 * onActivityResult to refresh the current tab.
	 */
	public static final int REQUEST_DETAIL		= 1;
	
	private CustomViewPager mViewPager;
	private RetailFragmentAdapter mAdapter;
	
	private HorizontalScrollView mTabScrollView;
	private LinearLayout mTabLayout;
	private StructDataSet mStructDataSet;

	private LayoutInflater mInflater;
	
	private TextView mCategoryTitle;
	/**
	 * Category handed to the adapter: 0 at start and after onNewIntent, then the id of whatever
	 * showCategory picks.
	 */
	private int mCategoryId = 0;
	/**
	 * Index last passed to onTabClick, reused to reload that same tab after a detail change or a
	 * new intent.
	 */
	private int mCurrentTab = 0;
	
	/**
	 * True only during the 2-second window after a first back press.
	 */
	private boolean mIsExit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_buyer_main);

		// init must run first: requestDataSet calls mAdapter.setCategory, and mAdapter is created
		// in init.
		init();
		
		requestDataSet();
	}

	void init()
	{
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setTitleBarMode(TitleBarActivity.TitleBarMode.RETAIL);
		
        findViewById(R.id.buy_category_btn).setOnClickListener(this);
        findViewById(R.id.common_titlebar_plus_btn).setOnClickListener(this);
        
		mTabScrollView = (HorizontalScrollView)findViewById(R.id.buy_tab_scrollview);
		mTabLayout = (LinearLayout)findViewById(R.id.buy_tab_buttons);

        mViewPager = (CustomViewPager)findViewById(R.id.retail_tab_viewpager);
        
        // Swipes go through onTabClick with reload false, so the tab strip follows the pager
        // without refreshing the adapter.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position)
			{
				onTabClick(position, false, false);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
				
			}
		});
        
        // The adapter is built here with category 0 but is only attached to the pager in
        // updateMainList; item clicks in its fragments open the detail screen.
        mAdapter = new RetailFragmentAdapter(getSupportFragmentManager(), mCategoryId, new BaseFragment.ListFragmentClickListener()
		{
			
			@Override
			public void OnClickedItem(int index, Object data)
			{
				showDetailView((ProductListDataSet)data);
			}
		});
        
        // The guide is launched on every start until the preference says it was shown; nothing
        // here sets that flag.
        if(Preference.getShowedGuideDialog(this) != true)
		{
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
		}
		
		String rawnoti = Preference.getNotice(this);

		// A stored notice is parsed, and its content is shown only when the notice reports itself
		// open.
		if(rawnoti != null && !rawnoti.isEmpty())
		{
			ServiceNoticeDataSet notice = new ServiceNoticeDataSet();
			notice.setData(rawnoti);

			if(notice.isOpen())
			{
				Intent intent = new Intent(this, ServiceNoticeActivity.class);
				intent.putExtra("KEY_DATA_EXTRA", notice.getContent());
				startActivity(intent);
			}

		}
		
		if(Session.getInstance().isAuthMember())
		{
			//인증된사용자
		}
		else
		{
			//리테일모드로 시작시 유도 dialog 팝업
			if(Preference.getShowedAuthGuideDialog(this) != true)
			{
				CommonDialogTextType textDialog = new CommonDialogTextType(this, 
						new int[]
						{
							R.string.common_confirm
						});
					
					textDialog.addTextView(R.string.common_guide_auth);
					textDialog.setDialogButtonOnClickListener(new BaseVariableDialog.DialogButtonOnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int stringresid)
						{
							// The flag is saved only on confirm, so closing the dialog any other
							// way brings it back on the next launch.
							if(stringresid == R.string.common_confirm)
							{
								//이동
								Preference.setShowedAuthGuideDialog(BuyerMainActivity.this, true);
								Intent intent = new Intent(BuyerMainActivity.this, ServiceProviderAuthActivity.class);
								startActivity(intent);
							}
						}
					});
					textDialog.show();
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	private void requestDataSet()
	{
		mAdapter.setCategory(mCategoryId);
		// mCategoryTitle is first looked up here, and showCategory relies on it being set.
		mCategoryTitle = (TextView)findViewById(R.id.buy_category_btn_title);
		
    	// ID_STRUCT_INFO routes the reply to the main-structure branch of onServerResultComplete.
    	RequestDialog requestDialog = new RequestDialog(this, this, ServerAPI.getMainStructInfo(), null, RequestID.ID_STRUCT_INFO);
    	requestDialog.show();
	}
	
    private void updateMainList(StructDataSet data)
    {
    	// The adapter is attached even when data is null, so the pager gets pages even if no tabs
    	// were built.
    	mViewPager.setAdapter(mAdapter);
    	
    	if(data != null)
		{
    		try
			{
    			// Old buttons are cleared so that a repeated structure reply does not duplicate
    			// tabs.
    			mTabLayout.removeAllViews();
    			
    			JSONArray array = data.getJSONArray(StructDataSet.Element.tab_name);
    			for(int pos=0; pos<array.length(); ++pos)
    			{
    				JSONObject object = (JSONObject)array.get(pos);
    				String tabname = object.getString("name");
    				
    				// The loop index becomes the button id, which the click listener reads back as
    				// the tab index.
    				addTab(tabname.toString(), null, pos, array.length());
    			}
    			// Reload true selects tab 0, moves the pager there and refreshes the adapter.
    			onTabClick(0, false, true);
			}
    		catch (Exception e)
			{
				e.printStackTrace();
			}
		}
    }
	
    private void addTab(String title, String extra, int index, int size)
    {
		LinearLayout button = createTabButton(this, title);
		// The id doubles as the tab index for mOnCategoryClickListener.
		button.setId(index);
		button.setOnClickListener(mOnCategoryClickListener);
		
		mTabLayout.addView(button);
		
		int margin = (int)getResources().getDimension(R.dimen.buyer_category_item_horizontal_margin);
		int totalMargin = 0;
		if(size > 1)
		{
			// Only gaps between buttons count, matching the left margin given to every button but
			// the first.
			totalMargin = margin * (size - 1);
		}
		
		//width 설정
		HorizontalScrollView view = (HorizontalScrollView)mTabLayout.getParent();
		float width = 0;
		if(size <= 5)
		{
			// Up to five tabs share the visible width; beyond five each gets a fifth and the strip
			// scrolls. For example, with width 1000 and margin 10: 3 tabs give (1000-20)/3 = 326
			// by integer division, and 8 tabs give (1000-70)/5 = 186.
			width = ((view.getWidth() - (totalMargin)) / size);
		}
		else
		{
			width = ((view.getWidth() - (totalMargin)) / 5);
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if(index > 0)
		{
			params.leftMargin = margin;
		}
		// This is only a minimum: WRAP_CONTENT lets a long title widen the button.
		button.setMinimumWidth((int)width);
		button.setLayoutParams(params);
	}
	
    private LinearLayout createTabButton(Context context, String name)
    {
    	// Inflated without a parent; addTab supplies the layout params afterwards.
    	LinearLayout button = (LinearLayout)mInflater.inflate(R.layout.buyer_category_item, null);
    	TextView titleview = (TextView)button.findViewById(R.id.buyer_category_name);
    	titleview.setText(name);
    	return button;
    }

    private View.OnClickListener mOnCategoryClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			onTabClick(v.getId(), false, false);
		}
    };
    
    /**
     * Selects the button whose position equals index and deselects the rest. If no button has that
     * index, all are deselected and only the reload branch moves the pager.
     */
    public void onTabClick(int index, boolean datasetOnly, boolean reload)
	{
    	int pos = 0;
		// pos sums the widths of the buttons before the selected one, without margins, so it is
		// the scroll offset that brings that button to the left edge. For example, three 200-wide
		// buttons before index 3 give pos 600.
		for(int i=0; i<mTabLayout.getChildCount(); ++i)
		{
			View scrollBtn = mTabLayout.getChildAt(i);
			if(i == index)
			{
				scrollBtn.setSelected(true);
				mViewPager.setCurrentItem(i);
				
				Rect scrollBounds = new Rect();
				mTabLayout.getGlobalVisibleRect(scrollBounds);
				
				Rect scrollTab = new Rect();
				scrollBtn.getGlobalVisibleRect(scrollTab);
				// The strip scrolls only when the button sits within one button-width of the start
				// or its right edge passes the visible right bound; otherwise the scroll position
				// is kept.
				if(scrollBtn.getX() - scrollBtn.getWidth() <= 0)
				{
					mTabScrollView.smoothScrollTo(pos, 0);
				}
				else if(scrollTab.left + scrollBtn.getWidth() > scrollBounds.right)
				{
					mTabScrollView.smoothScrollTo(pos, 0);
				}
			}
			else
			{
				pos += scrollBtn.getWidth();
				scrollBtn.setSelected(false);
			}
		}
		mCurrentTab = index;
		
		if(reload)
		{
			// Reload also animates to the page and calls notifyDataSetChanged so the pages rebuild
			// their lists.
			mViewPager.setCurrentItem(index, true);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setTitle(int titleId)
	{
		setTitleBarTitleName(getResources().getString(titleId));
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		//category
		case R.id.buy_category_btn:
			requestCategory();
		break;
		
		//business
		case R.id.common_titlebar_plus_btn:
			showBusinessCustomer();
		break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// A second back press within 2 seconds finishes the activity; the first only shows a
		// toast.
		if(mIsExit)
		{
			finish();
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.common_app_exit), Toast.LENGTH_SHORT).show();
			mIsExit = true;
			// The delayed empty message clears mIsExit after 2000 ms through mExitHandler.
			mExitHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}
	
	private Handler mExitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			mIsExit = false;
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_DETAIL)
		{
			// Only RESULT_OK from the detail screen triggers a reload of the current tab.
			if(resultCode == RESULT_OK)
			{
				//리스트업데이트필요
				onTabClick(mCurrentTab, false, true);
			}
		}
	}
	
	public void showDetailView(ProductListDataSet data)
	{
		Intent intent = new Intent(BuyerMainActivity.this, ProductDetailActivity.class);
		intent.putExtra("KEY_IDX", data.getIndex());
		startActivityForResult(intent, REQUEST_DETAIL);
	}

	@Override
	public void onServerLoadingStart(int reqid) {	}

	@Override
	public void onServerLoadingEnd(int reqid) { }
	
	/**
	 * 서버에 분류 목록 요청
	 */
	public void requestCategory()
	{
		RequestDialog requestDialog =
				new RequestDialog(this, this, ServerAPI.getCategoryList(), null, RequestID.ID_CATEGORY_LIST);
		requestDialog.show();
	}
	
	//분류변경 dialog 표기
	public void showCategoryDialog(JSONArrayDataSet arraylist)
	{
		// A null list shows no dialog.
		if(arraylist != null)
		{
			final ArrayList<ShopCategoryDataSet> datalist = arraylist.getArrayList();
			ShopCategoryDataSet alldata = new ShopCategoryDataSet();
			alldata.addValue(ShopCategoryDataSet.Element.idx, -1);
			alldata.addValue(ShopCategoryDataSet.Element.name, "전체보기");
			
			//제일  위에 전체보기하나 추가
			datalist.add(0, alldata);
			
			ArrayList<String> list = new ArrayList<String>();
			String header = null;
			
			// Each entry yields exactly one label in order, so a dialog position indexes datalist
			// directly. Roots set the header. Position 0 shows the header alone, a later root
			// shows "header > ALL", and a sub-category shows "header > name". For example,
			// [view-all, Tops(root), Shirts(sub)] gives the view-all label, "Tops > ALL" and "Tops
			// > Shirts".
			for(int pos=0; pos<datalist.size(); ++pos)
			{
				ShopCategoryDataSet category = datalist.get(pos); 
				if(category.getSubCategoryType() != ShopCategoryDataSet.ROOT_CATEGORY)
				{
					list.add(header + " > " + category.getName());
				}
				else
				{
					header = category.getName();
					if(pos == 0)
					{
						list.add(header);
					}
					else
					{
						list.add(header + " > ALL");
					}
				}
			}

			CommonDialogRadioType radio = new CommonDialogRadioType
											<String>(BuyerMainActivity.this, getString(R.string.shop_main_category_title), list);
			radio.setDialogListener(new CommonDialogRadioType.DialogRadioTypeListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int checkedresid, int position, Object select)
				{
					ShopCategoryDataSet data = datalist.get(position);
					showCategory(data);
				}
			});
			radio.show();
		}
	}
	
	/**
	 * Updates the title text and the adapter category, then rebuilds the pages; the selected tab
	 * stays as it is.
	 */
	public void showCategory(ShopCategoryDataSet data)
	{
		String title = data.getName();
		mCategoryTitle.setText(title);
		int categoryid = data.getCategoryID();
		mCategoryId = categoryid;
		if(mAdapter != null)
		{
			mAdapter.setCategory(categoryid);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void showBusinessCustomer()
	{
		Intent intent = new Intent(BuyerMainActivity.this, BizCustomerActivity.class);
		startActivity(intent);
	}

	//통신 결과
	@SuppressWarnings("unchecked")
	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int reqid, int result, Object resultData)
	{
		// Non-200 results and bodies that fail the JSON check are dropped without notice, and
		// onErrorMessage is empty too.
		if(result == HttpURLConnection.HTTP_OK)
		{ 			
			final String raw = resultData.toString();
			if(Utils.isVaildJson(raw))
			{
				// ID_CATEGORY_LIST is the request id passed in requestCategory(); the body must look
				// like {"data":{"category":[...]}}.
				if(reqid == RequestID.ID_CATEGORY_LIST)
				{
					JSONObject jObject;
					try
					{
						jObject = new JSONObject(raw);
						JSONObject category = jObject.getJSONObject("data");
						JSONArrayDataSet array = new JSONArrayDataSet(category.getJSONArray("category"),
								new JSONArrayDataSet.DataSetClassInterface()
								{
							
									@Override
									public JSONDataSet getDataSetType()
									{
										return new ShopCategoryDataSet();
									}
								});
						showCategoryDialog(array);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					
				}
				else if(reqid == RequestID.ID_STRUCT_INFO)
				{
					try
					{
						// Only the "data" object of the reply is stored; a missing key throws
						// JSONException, which is printed and leaves the tabs unchanged.
						JSONObject data = new JSONObject(raw);
						mStructDataSet = new StructDataSet();
						mStructDataSet.setData(data.getJSONObject("data"));
						
						updateMainList(mStructDataSet);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) { }

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// A new intent resets the category to 0 and reloads the current tab; the category title
		// text is not changed here.
		mCategoryId = 0;
		onTabClick(mCurrentTab, false, true);
	}
}
