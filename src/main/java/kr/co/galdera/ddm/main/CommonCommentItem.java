/*
 * Binds one comment's data to a row view and routes the row's clicks to a CommonCommentInterface.
 * updateView fills in the time, name and text and decides which of the reply and delete buttons
 * show. The shared click listener then calls reply with the author's name and member idx, or
 * delete with the comment idx.
 */
package kr.co.galdera.ddm.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.CommentInterface;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.utils.Utils;

public class CommonCommentItem {	
	
	private CommentInterface mDataSet;	
	private CommonCommentInterface mListener;
	private LinearLayout mReply;
	private LinearLayout mDelete;
	/**
	 * The listener is stored after binding and is read only when a click arrives.
	 */
	public CommonCommentItem(LinearLayout view, CommentInterface dataset, CommonCommentInterface listener){
		if(view != null){
			updateView(view, dataset);
		}
		mListener = listener;		
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {			
			// Both the reply button and the author name start a reply; the name reacts only for
			// order comments, since its listener is set only then.
			switch(v.getId()){
				case R.id.reply :
				case R.id.login_id :
					if(mListener != null){
						mListener.reply(mDataSet.getName(), mDataSet.getMemberIdx());
					}
				break;
				case R.id.delete:
					if(mListener != null){
						mListener.delete(mDataSet.getIdx());
					}
			}
		}
	};
	
	private void updateView(LinearLayout view, CommentInterface dataset){
		LinearLayout line = (LinearLayout) view.findViewById(R.id.bottom_line);
		line.setVisibility(View.VISIBLE);
		mDataSet = dataset;
		TextView time = (TextView) view.findViewById(R.id.time);
		String relativedate = Utils.getRelativeDate(time.getContext(), dataset.getDate());		
		time.setText(relativedate);
		
		TextView loginId = (TextView) view.findViewById(R.id.login_id);
		if(dataset.isOrderComment()){
			loginId.setOnClickListener(onClickListener);
		}
		String id = dataset.getName();
		loginId.setText(id);		
		
		TextView content = (TextView) view.findViewById(R.id.content);
		content.setText(null);
		String toName = dataset.getToName();				
		// An auto comment gets a fixed prefix, a reply starts with the coloured recipient name and
		// a space, and any other comment is shown alone.
		if(dataset.isAuto()){
			String comment = content.getResources().getString(R.string.comment_auto);
			comment += " "+dataset.getComment();
			content.setText(comment);
		}else if(toName != null && !toName.isEmpty()){
			content.setText(Utils.createReplyname(content.getContext(), toName));
			String comment = " "+dataset.getComment();
			content.append(comment);			
		}else{
			String comment = dataset.getComment();
			content.setText(comment);
		}	
		
		mReply = (LinearLayout)view.findViewById(R.id.reply);
		mReply.setOnClickListener(onClickListener);
		
		mDelete = (LinearLayout) view.findViewById(R.id.delete);
		mDelete.setOnClickListener(onClickListener);
		
		// Other members' comments can be replied to; the viewer's own can be deleted and show the
		// name in dark red.
		if(dataset.getMemberIdx() != Session.getInstance().getMemberIdx()){
			mReply.setVisibility(View.VISIBLE);
			mDelete.setVisibility(View.GONE);
		}else{
			mReply.setVisibility(View.GONE);
			mDelete.setVisibility(View.VISIBLE);
			loginId.setTextColor(loginId.getResources().getColor(R.color.darkred));
		}

		// Order comments hide both buttons, whoever wrote them.
		if(dataset.isOrderComment()){
			mReply.setVisibility(View.GONE);
			mDelete.setVisibility(View.GONE);
		}
	}
}
