/*
 * Runs many list screens through one ArrayAdapter. initAdapter stores a list id, and getView
 * switches on it to pick one binder for the row. Each binder inflates or reuses a row layout,
 * keeps a row holder in the view's tag and fills it from the item at that position. Binders for
 * items with an image URL also load a thumbnail through PicassoLoader. Clickable children get a
 * fresh inner OnClickListener carrying the item, position and an optional tag. On click it may
 * first copy checkbox state into the item, then forwards to the single OnItemViewClickListener set
 * on the adapter.
 */
package kr.co.galdera.ddm.common.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.ADRequestListDataSet;
import kr.co.galdera.ddm.dataset.AccountDataSet;
import kr.co.galdera.ddm.dataset.BasketListDataSet;
import kr.co.galdera.ddm.dataset.BizCustomerDataSet;
import kr.co.galdera.ddm.dataset.CommentInterface;
import kr.co.galdera.ddm.dataset.FavoriteProductDataSet;
import kr.co.galdera.ddm.dataset.OrderDetailDataSet;
import kr.co.galdera.ddm.dataset.OrderListDataSet;
import kr.co.galdera.ddm.dataset.OrderWholeCommentDataSet;
import kr.co.galdera.ddm.dataset.PointListDataSet;
import kr.co.galdera.ddm.dataset.ProductListDataSet;
import kr.co.galdera.ddm.dataset.ProductWholeCommentDataSet;
import kr.co.galdera.ddm.dataset.PushInfoDataSet;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.utils.PicassoLoader;

public class CommonListViewAdapter <T> extends ArrayAdapter<T>  {
	private String TAG = "[" + this.getClass().getSimpleName() + "]";
	/**
	 * Kept for PicassoLoader.getInstance, which every thumbnail-loading binder calls with it.
	 */
	private Context mContext = null;
	/**
	 * Fetched once in the constructor and shared by every binder that inflates a fresh row.
	 */
	private LayoutInflater mInflater = null;
	
	/**
	 * Only one listener is held; setting another replaces it, and while it is null clicks still
	 * run the checkbox sync in onClick but go no further.
	 */
	private OnItemViewClickListener mClickListener = null;
	/**
	 * Stays -1 until initAdapter runs. With -1, getView matches no case and returns convertView
	 * exactly as it was passed in.
	 */
	private int mListId = -1;

	/**
	 * Callback for clicks inside a row. item is the row's data set and position its position at
	 * bind time. tag is the author's name on comment reply clicks and null otherwise.
	 */
	public interface OnItemViewClickListener {
		public void OnItemViewClick(View view, Object item, int position, String tag);
	}
	
	/**
	 * The resource id is handed to ArrayAdapter, but this class overrides getView without calling
	 * super, so rows come from each binder's own layout.
	 */
	public CommonListViewAdapter(Context context, int resource) {
		super(context, resource);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Sets the id read by getView, bizCustomerListView and the click handler. Set it before rows
	 * are shown, because a recycled row's tag holds the holder type of the id it was bound under,
	 * and each binder casts the tag to its own type.
	 */
	public void initAdapter(int id) {
		mListId = id;
	}
	
	public void setOnItemViewClickListener(OnItemViewClickListener l) {
		mClickListener = l;
	}
	
	public int getListId() {
		return mListId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// LIST_ID_MY_CUSTOMER, LIST_ID_CUSTOMER_APPROVAL and LIST_ID_CUSTOMER_LIST share one
		// binder, which switches on mListId again to set button visibility.
		switch (mListId) {
		case CommonListView.LIST_ID_COMMENT :
			convertView = commentView(convertView, position);
			break;

		case CommonListView.LIST_ID_FAVORITE_PRODUCT :
			convertView = favoriteProductView(convertView, position);
			break;
			
		case CommonListView.LIST_ID_ORDER_LIST :
			convertView = orderListView(convertView, position);
			break;
			
		case CommonListView.LIST_ID_MY_WROTE_PRODUCT_COMMENT :
			convertView = myWroteProductCommentView(convertView, position);
			break;
			
		case CommonListView.LIST_ID_MY_WROTE_ORDER_COMMENT :
			convertView = myWroteOrderCommentView(convertView, position);
			break;
			
		case CommonListView.LIST_ID_MY_BASKET :
			convertView = myBasketView(convertView, position);
			break;				

		case CommonListView.LIST_ID_MY_CUSTOMER :
		case CommonListView.LIST_ID_CUSTOMER_APPROVAL :
		case CommonListView.LIST_ID_CUSTOMER_LIST :
			convertView = bizCustomerListView(convertView, position);
			break;
			
		case CommonListView.LIST_ID_BM_HISTORY :
			convertView = bmHistoryView(convertView, position);
			break;
			
		case CommonListView.LIST_ID_AD_REQUEST :
			convertView = productPickview(convertView, position);
			break;
			
		case CommonListView.LIST_ID_REQUEST_POINT :
			convertView = pointHistoryView(convertView, position);
			break;

		case CommonListView.LIST_ID_CUSTOMER_ORDER :
			convertView = wholesaleOrderListView(convertView, position);
			break;
			
		case CommonListView.LIST_ID_ACCOUNT_LIST :
			convertView = accountListView(convertView, position);
			break;
			
		case CommonListView.LIST_ID_PUSH_LIST :
			convertView = alarmListView(convertView, position);
			break;
			
		case CommonListView.LIST_ID_DEAL_LIST :
			convertView = dealListView(convertView, position);
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Binds a comment row and wires its reply and delete areas. The reply listener carries the
	 * author's name as its tag, which CommonListViewComment passes on to reply(). The delete
	 * listener carries null.
	 */
	private View commentView(View convertView, int position) {
		CommentInterface dataSet = (CommentInterface)getItem(position);
		ItemViewComment itemView = null;
		
		// A null convertView means there is no recycled row, so a new row and holder are built and
		// the holder is stored in the tag. On a recycled row the holder is read back from the tag
		// instead, and update runs on both paths.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.itemview_comment, null);
			itemView = new ItemViewComment(convertView);
			itemView.update(dataSet);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewComment)convertView.getTag();
			itemView.update(dataSet);
		}
		
		String name = dataSet.getName();
		
		// reply
		LinearLayout reply = itemView.getReplyView();
		// Attached on every bind, even when the reply area is hidden below.
		reply.setOnClickListener(new OnClickListener(dataSet, position, name));
		
		// delete
		LinearLayout delete = itemView.getDeleteView();
		// Own comment when the comment's member index equals the session's, e.g. both 7: delete is
		// shown and reply is hidden. For another member's comment, reply shows unless it is an
		// order comment, and delete is hidden.
		if (dataSet.getMemberIdx() == Session.getInstance().getMemberIdx()) {
			delete.setVisibility(View.VISIBLE);
			reply.setVisibility(View.GONE);
			
			delete.setOnClickListener(new OnClickListener(dataSet, position, null));
		} else {
			if (dataSet.isOrderComment()) {
				reply.setVisibility(View.GONE);
			} else {
				reply.setVisibility(View.VISIBLE);
			}
			delete.setVisibility(View.GONE);
			// Drops a delete listener that a recycled row may still hold from an earlier
			// own-comment item.
			delete.setOnClickListener(null);
		}
		
		return convertView;
	}
	
	/**
	 * Binds a favourite product row. Its delete button reports clicks with the item and position,
	 * and the thumbnail loads only when the item has a URL.
	 */
	private View favoriteProductView(View convertView, int position) {
		FavoriteProductDataSet dataSet = (FavoriteProductDataSet)getItem(position);
		ItemViewFavoriteProduct itemView = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.itemview_favorite_product, null);
			itemView = new ItemViewFavoriteProduct(convertView);
			itemView.update(dataSet);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewFavoriteProduct)convertView.getTag();
			itemView.update(dataSet);
		}
		
		Button delBtn = itemView.getDelBtnView();
		delBtn.setOnClickListener(new OnClickListener(dataSet, position, null));
		
		String url = dataSet.getImageUrl();
		if (url != null) {
			PicassoLoader.getInstance(mContext).loadBitmapToImageView(url, itemView.getThumbnailView(), null);
		}
		
		return convertView;
	}
	
	/**
	 * Binds an order row and then hides the new icon.
	 */
	private View orderListView(View convertView, int position) {
		OrderListDataSet dataSet = (OrderListDataSet)getItem(position);
		ItemViewOrderList itemView = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.itemview_order_list, null);
			itemView = new ItemViewOrderList(convertView);
			itemView.update(dataSet);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewOrderList)convertView.getTag();
			itemView.update(dataSet);
		}
		
		// Runs after update, so the icon is hidden on this list whatever update set.
		itemView.getNewIconView().setVisibility(View.GONE);
		
		return convertView;
	}
	
	/**
	 * Binds a row for a product comment the user wrote, adding a thumbnail when the item has an
	 * image URL.
	 */
	private View myWroteProductCommentView(View convertView, int position) {
		ProductWholeCommentDataSet dataSet = (ProductWholeCommentDataSet)getItem(position);
		ItemViewMyWroteProductComment itemView = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.itemview_my_wrote_product_comment, null);
			itemView = new ItemViewMyWroteProductComment(convertView);
			itemView.update(dataSet);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewMyWroteProductComment)convertView.getTag();
			itemView.update(dataSet);
		}
		String url = dataSet.getImageUrl();
		if (url != null) {
			PicassoLoader.getInstance(mContext).loadBitmapToImageView(url, itemView.getThumbnailView(), null);
		}
		
		return convertView;
	}
	
	/**
	 * Binds a row for an order comment the user wrote, adding a thumbnail when the item has an
	 * image URL.
	 */
	private View myWroteOrderCommentView(View convertView, int position) {
		OrderWholeCommentDataSet dataSet = (OrderWholeCommentDataSet)getItem(position);
		ItemViewMyWroteOrderComment itemView = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.itemview_my_wrote_order_comment, null);
			itemView = new ItemViewMyWroteOrderComment(convertView);
			itemView.update(dataSet);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewMyWroteOrderComment)convertView.getTag();
			itemView.update(dataSet);
		}
		
		String url = dataSet.getImageUrl();
		if (url != null) {
			PicassoLoader.getInstance(mContext).loadBitmapToImageView(url, itemView.getThumbnailView(), null);
		}
		return convertView;
	}
	
	/**
	 * Binds a basket row. The checkbox, modify and delete buttons all report through the same
	 * listener class. A checkbox click first stores the checked state in the item, as handled in
	 * onClick.
	 */
	private View myBasketView(View convertView, int position) {
		BasketListDataSet dataSet = (BasketListDataSet)getItem(position);
		ItemViewBasket itemView = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.itemview_basket, null);
			itemView = new ItemViewBasket(convertView);
			itemView.update(dataSet);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewBasket)convertView.getTag();
			itemView.update(dataSet);
		}
		
		String url = dataSet.getImageUrl();
		if (url != null) {
			PicassoLoader.getInstance(mContext).loadBitmapToImageView(url, itemView.getThumbnailView(), null);
		}
		
		//체크박스
		CheckBox checkBox = itemView.getCheckBox();
		checkBox.setOnClickListener(new OnClickListener(dataSet, position, null));
		
		// 수정버튼
		Button modifyBtn = itemView.getModifyBtn();
		modifyBtn.setOnClickListener(new OnClickListener(dataSet, position, null));
		
		// 삭제버튼
		Button deleteBtn = itemView.getDeleteBtn();
		deleteBtn.setOnClickListener(new OnClickListener(dataSet, position, null));
		
		return convertView;
	}
	
	/**
	 * Binds a business customer row, then sets which of the favourite icon, type label,
	 * transaction layout and action buttons show, depending on the list id and the row's status.
	 */
	private View bizCustomerListView(View convertView, int position) {
		BizCustomerDataSet dataSet = (BizCustomerDataSet)getItem(position);
		ItemViewBizCustomerList itemView = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.itemview_biz_customer_list, null);
			itemView = new ItemViewBizCustomerList(convertView);
			itemView.update(dataSet);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewBizCustomerList)convertView.getTag();
			itemView.update(dataSet);
		}
		
		// LIST_ID_MY_CUSTOMER treats status "n" as stopped trading, showing cancel in place of
		// favourite and stop, and "y" as normal.
		switch (mListId) {
		case CommonListView.LIST_ID_MY_CUSTOMER :
			if ("n".equals(dataSet.getStatus())) {
				// 거래중지
				itemView.getFavoriteImg().setVisibility(View.GONE);
				itemView.getStopTransactionsBtn().setVisibility(View.GONE);
				itemView.getCancelBtn().setVisibility(View.VISIBLE);
			} else if ("y".equals(dataSet.getStatus())) {
				// 정상
				itemView.getFavoriteImg().setVisibility(View.VISIBLE);
				itemView.getStopTransactionsBtn().setVisibility(View.VISIBLE);
				itemView.getCancelBtn().setVisibility(View.GONE);
			}
			
			// On the my-customer list the type label, start and refuse buttons are always hidden,
			// and the transaction layout is always shown.
			itemView.getTypeTextView().setVisibility(View.GONE);
			itemView.getStartTransactionsBtn().setVisibility(View.GONE);
			itemView.getRefuseBtn().setVisibility(View.GONE);
			itemView.getTransactionLayout().setVisibility(View.VISIBLE);
			
			// Favourite, stop and cancel get listeners whichever of them is visible.
			itemView.getFavoriteImg().setOnClickListener(new OnClickListener(dataSet, position, null));
			itemView.getStopTransactionsBtn().setOnClickListener(new OnClickListener(dataSet, position, null));
			itemView.getCancelBtn().setOnClickListener(new OnClickListener(dataSet, position, null));
			
			break;

		// On the approval list only cancel gets a listener. The favourite icon and the whole
		// transaction layout are hidden.
		case CommonListView.LIST_ID_CUSTOMER_APPROVAL :
			itemView.getFavoriteImg().setVisibility(View.GONE);
			itemView.getCancelBtn().setVisibility(View.VISIBLE);
			
			itemView.getTypeTextView().setVisibility(View.GONE);
			itemView.getTransactionLayout().setVisibility(View.GONE);

			itemView.getCancelBtn().setOnClickListener(new OnClickListener(dataSet, position, null));
			break;
			
		// On LIST_ID_CUSTOMER_LIST, status "y" offers stop, "n" offers start and refuse, and any
		// other status offers only start.
		case CommonListView.LIST_ID_CUSTOMER_LIST :
			// On the customer list the favourite icon and type label always show and cancel is
			// always hidden. The status then picks the transaction buttons.
			itemView.getFavoriteImg().setVisibility(View.VISIBLE);
			itemView.getCancelBtn().setVisibility(View.GONE);
			itemView.getTypeTextView().setVisibility(View.VISIBLE);
			
			if ("y".equals(dataSet.getStatus())) {
				itemView.getStopTransactionsBtn().setVisibility(View.VISIBLE);
				itemView.getStartTransactionsBtn().setVisibility(View.GONE);
				itemView.getRefuseBtn().setVisibility(View.GONE);
			} else if ("n".equals(dataSet.getStatus())) {
				itemView.getStopTransactionsBtn().setVisibility(View.GONE);
				itemView.getStartTransactionsBtn().setVisibility(View.VISIBLE);
				itemView.getRefuseBtn().setVisibility(View.VISIBLE);
			} else {
				itemView.getStopTransactionsBtn().setVisibility(View.GONE);
				itemView.getStartTransactionsBtn().setVisibility(View.VISIBLE);
				itemView.getRefuseBtn().setVisibility(View.GONE);
			}
			
			itemView.getTransactionLayout().setVisibility(View.VISIBLE);
			
			// All four get listeners on every bind, hidden or not, so the caller tells them apart
			// by view id.
			itemView.getFavoriteImg().setOnClickListener(new OnClickListener(dataSet, position, null));
			itemView.getStartTransactionsBtn().setOnClickListener(new OnClickListener(dataSet, position, null));
			itemView.getStopTransactionsBtn().setOnClickListener(new OnClickListener(dataSet, position, null));
			itemView.getRefuseBtn().setOnClickListener(new OnClickListener(dataSet, position, null));
			
			break;
		}
		return convertView;
	}
	
	/**
	 * Binds a history row from an ADRequestListDataSet item, with the thumbnail taken from
	 * getItemThumbnail rather than getImageUrl.
	 */
	private View bmHistoryView(View convertView, int position) {
		ADRequestListDataSet dataSet = (ADRequestListDataSet)getItem(position);
		ItemViewBmHistory itemView = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.itemview_bm_history, null);
			itemView = new ItemViewBmHistory(convertView);
			itemView.update(dataSet);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewBmHistory)convertView.getTag();
			itemView.update(dataSet);
		}
		
		String url = dataSet.getItemThumbnail();
		if (url != null) {
			PicassoLoader.getInstance(mContext).loadBitmapToImageView(url, itemView.getThumbnailView(), null);
		}
		
		return convertView;
	}
	
	/**
	 * Serves LIST_ID_AD_REQUEST with product rows. The checkbox and the request button both report
	 * clicks, and a checkbox click first stores the checked state in the item, as handled in
	 * onClick.
	 */
	private View productPickview(View convertView, int position) {
		ProductListDataSet dataSet = (ProductListDataSet)getItem(position);
		
		ItemViewProduct itemView = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.itemview_product_list, null);
			itemView = new ItemViewProduct(convertView);
			itemView.update(dataSet);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewProduct)convertView.getTag();
			itemView.update(dataSet);
		}
		
		// 선택
		CheckBox checkBox = itemView.getCheckBtn();
		checkBox.setOnClickListener(new OnClickListener(dataSet, position, null));
		
		Button requestBtn = itemView.getReqBtnView();
		requestBtn.setOnClickListener(new OnClickListener(dataSet, position, null));
		
		String url = dataSet.getItemThumbnail();
		if (url != null) {
			PicassoLoader.getInstance(mContext).loadBitmapToImageView(url, itemView.getThumbnailView(), null);
		}
		return convertView;
	}
	
	/**
	 * Binds a point history row. It is display only, with no listeners.
	 */
	private View pointHistoryView(View convertView, int position) {
		PointListDataSet dataSet = (PointListDataSet)getItem(position);
		ItemViewPointHistory itemView = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.itemview_request_point_list, null);
			itemView = new ItemViewPointHistory(convertView);
			itemView.update(dataSet);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewPointHistory)convertView.getTag();
			itemView.update(dataSet);
		}
		
		return convertView;
	}
	
	/**
	 * Binds a wholesale order row. The new icon is always hidden, and only the status button
	 * reports clicks.
	 */
	private View wholesaleOrderListView(View convertView, int position) {
		OrderListDataSet dataSet = (OrderListDataSet)getItem(position);
		ItemViewWholesaleOrderList itemView = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.itemview_wholesale_order_list, null);
			itemView = new ItemViewWholesaleOrderList(convertView);
			itemView.update(dataSet);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewWholesaleOrderList)convertView.getTag();
			itemView.update(dataSet);
		}
		
		itemView.getNewIconView().setVisibility(View.GONE);
		
		Button btn = itemView.getStatusBtn();
		btn.setOnClickListener(new OnClickListener(dataSet, position, null));
		
		return convertView;
	}
	
	/**
	 * Binds a bank account row whose delete button reports clicks with the item and position.
	 */
	private View accountListView(View convertView, int position) {
		AccountDataSet dataSet = (AccountDataSet)getItem(position);
		ItemViewAccount itemView = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.itemview_account_list, null);
			itemView = new ItemViewAccount(convertView);
			itemView.update(dataSet);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewAccount)convertView.getTag();
			itemView.update(dataSet);
		}
		
		// 삭제버튼
		Button deleteBtn = itemView.getDeleteBtn();
		deleteBtn.setOnClickListener(new OnClickListener(dataSet, position, null));
		
		return convertView;
	}
	
	/**
	 * Binds a push alarm row. It is display only, with no listeners.
	 */
	private View alarmListView(View convertView, int position) {
		PushInfoDataSet dataset = (PushInfoDataSet)getItem(position);
		ItemViewPush itemView = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.itemview_alarm, null);
			itemView = new ItemViewPush(convertView);
			itemView.update(dataset);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewPush)convertView.getTag();
			itemView.update(dataset);
		}
		
		return convertView;
	}
	
	/**
	 * Reuses the wholesale order row layout and holder for OrderDetailDataSet items. It hides the
	 * new icon and wires the status button, as in wholesaleOrderListView.
	 */
	private View dealListView(View convertView, int position) {
		OrderDetailDataSet dataSet = (OrderDetailDataSet)getItem(position);
		ItemViewWholesaleOrderList itemView = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.itemview_wholesale_order_list, null);
			itemView = new ItemViewWholesaleOrderList(convertView);
			itemView.update(dataSet);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewWholesaleOrderList)convertView.getTag();
			itemView.update(dataSet);
		}
		
		itemView.getNewIconView().setVisibility(View.GONE);
		
		Button btn = itemView.getStatusBtn();
		btn.setOnClickListener(new OnClickListener(dataSet, position, null));
		
		return convertView;
	}

	/**
	 * A new instance is made for each clickable child on each bind, freezing the item, position
	 * and tag from that bind. The no-argument constructor leaves the item and tag null and the
	 * position 0.
	 */
	class OnClickListener implements View.OnClickListener {
		private Object mItem = null;
		private int mPosition;
		private String mTag = null;
		
		public OnClickListener() {}
		public OnClickListener(Object item, int position, String tag) {
			mItem = item;
			mPosition = position;
			mTag = tag;
		}
		
		@Override
		public void onClick(View v) {
			// On LIST_ID_MY_BASKET and LIST_ID_AD_REQUEST the checkbox state is copied into the item
			// at the stored position. This reads getItem again instead of using mItem, so both
			// name the same item only while the list is unchanged since the bind.
			switch (mListId) {
			case CommonListView.LIST_ID_MY_BASKET :
				// Only the checkbox id is synced, so modify and delete clicks on a basket row skip
				// this. The cast to CheckBox relies on that id check.
				if (v.getId() == R.id.checkbox) {
					BasketListDataSet dataSet = (BasketListDataSet)getItem(mPosition);
					dataSet.setChecked(((CheckBox)v).isChecked());
				}
				break;
				
			case CommonListView.LIST_ID_AD_REQUEST :
				// Same sync as the basket case, for product rows on the ad request list.
				if (v.getId() == R.id.checkbox) {
					ProductListDataSet dataSet = (ProductListDataSet)getItem(mPosition);
					dataSet.setChecked(((CheckBox)v).isChecked());
				}
				break;
			}
			
			// Forwarding comes after the sync, so the caller already sees the updated checked
			// state on the item.
			if (mClickListener != null) {
				mClickListener.OnItemViewClick(v, mItem, mPosition, mTag);
			}
		}
	}
}
