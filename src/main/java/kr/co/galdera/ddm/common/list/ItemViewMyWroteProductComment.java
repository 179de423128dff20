/*
 * Fills a row for a product comment written by the user with the author name, product, comment
 * text and a days-ago text from a ProductWholeCommentDataSet. It exposes the thumbnail so the
 * caller can load an image into it.
 */
package kr.co.galdera.ddm.common.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.ProductWholeCommentDataSet;

public class ItemViewMyWroteProductComment {

	private ImageView mThumbnail;
	private TextView mLoginId;
	private TextView mName;
	private TextView mComment;
	private TextView mDaysAgo;
	
	public ItemViewMyWroteProductComment(View view) {
		if(view != null) {
			mThumbnail = (ImageView)view.findViewById(R.id.thumbnail);
			mLoginId = (TextView)view.findViewById(R.id.login_id);
			mName = (TextView)view.findViewById(R.id.name);
			mComment = (TextView)view.findViewById(R.id.comment);
			mDaysAgo = (TextView)view.findViewById(R.id.days_ago);
		}
	}
	
	public void update(ProductWholeCommentDataSet dataset){
		mLoginId.setText(dataset.getName());
		mName.setText(dataset.getProduct());
		mComment.setText(dataset.getContent());
		// The view's own Context is passed so getDayAgo can resolve its text.
		mDaysAgo.setText(dataset.getDayAgo(mDaysAgo.getContext()));
	}
	
	public ImageView getThumbnailView(){
		return mThumbnail;
	}
	
	public void setThumbnailView(Drawable img){
		mThumbnail.setImageDrawable(img);
	}
}
