/*
 * Fills a row for an order comment written by the user. It shows the author name, product, comment
 * text, a payment-type label, the price followed by a currency string, and a days-ago text. The
 * thumbnail view is exposed so the caller can give it a drawable.
 */
package kr.co.galdera.ddm.common.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.OrderWholeCommentDataSet;
import kr.co.galdera.ddm.utils.Utils;

public class ItemViewMyWroteOrderComment {

	private ImageView mThumbnail;
	private TextView mLoginId;
	private TextView mName;
	private TextView mComment;
	private TextView mStatus;
	private TextView mPrice;
	private TextView mDaysAgo;
	
	public ItemViewMyWroteOrderComment(View view) {
		if(view != null) {
			mThumbnail = (ImageView)view.findViewById(R.id.thumbnail);
			mLoginId = (TextView)view.findViewById(R.id.login_id);
			mName = (TextView)view.findViewById(R.id.name);
			mComment = (TextView)view.findViewById(R.id.comment);
			mStatus = (TextView)view.findViewById(R.id.status);
			mPrice = (TextView)view.findViewById(R.id.price);
			mDaysAgo = (TextView)view.findViewById(R.id.days_ago);
		}
	}
	
	public void update(OrderWholeCommentDataSet dataset){
		mLoginId.setText(dataset.getName());
		mName.setText(dataset.getProduct());
		mComment.setText(dataset.getContent());
		
		// Payment types 0, 1 and 2 select the visit, indirect and transfer labels. Any other value
		// leaves the status text unchanged, which on a reused row is the previous item's label.
		int paymentType = dataset.getPaymentType();
		switch (paymentType) {
		case 0:
			mStatus.setText(R.string.mypage_my_order_list_visit);
			break;
		case 1:
			mStatus.setText(R.string.mypage_my_order_list_indirect);
			break;
		case 2:
			mStatus.setText(R.string.mypage_my_order_list_transfer);
			break;
		}
		// Here the formatted number comes first and the common_price string follows it.
		mPrice.setText(Utils.getDecimalFormat(dataset.getPrice()) + mPrice.getResources().getString(R.string.common_price));
		// getDayAgo is given the view's own Context to build its text.
		mDaysAgo.setText(dataset.getDayAgo(mDaysAgo.getContext()));
	}
	
	public ImageView getThumbnailView(){
		return mThumbnail;
	}
	
	public void setThumbnailView(Drawable img){
		mThumbnail.setImageDrawable(img);
	}

}
