/*
 * Binds one comment row: a relative time, the author name colored by whether the author is the
 * signed-in member, and the comment text. Automatic comments and replies get a prefix before the
 * text. update keeps the dataset it was given in mDataSet. The reply and delete containers are
 * exposed so the caller can attach actions to them.
 */
package kr.co.galdera.ddm.common.list;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.CommentInterface;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.utils.Utils;

public class ItemViewComment {
	
	private CommentInterface mDataSet;
	
	private TextView mTime;
	private TextView mLoginId;
	private ColorStateList mLoginIdColor;
	private TextView mContent;
	
	private LinearLayout mReply;
	private LinearLayout mDelete;
	
	/**
	 * Constructor
	 * @param convertview
	 */
	public ItemViewComment(View convertview) {
		if (convertview != null) {
			mTime = (TextView) convertview.findViewById(R.id.time);
			mLoginId = (TextView) convertview.findViewById(R.id.login_id);
			// The color is captured once, before any update changes it, so the branch for other
			// members can restore the layout's colors on a reused row.
			mLoginIdColor = mLoginId.getTextColors();
			mContent = (TextView) convertview.findViewById(R.id.content);
			mReply = (LinearLayout) convertview.findViewById(R.id.reply);
			mDelete = (LinearLayout) convertview.findViewById(R.id.delete);
		}
	}
	
	public void update(CommentInterface dataset) {
		
		mDataSet = dataset;
		
		String relativedate = Utils.getRelativeDate(mTime.getContext(), dataset.getDate());
		mTime.setText(relativedate);
		
		String name = dataset.getName();
		mLoginId.setText(name);
		
		// Comments by the signed-in member get their name colored dark red; others keep the
		// layout's color, also on a reused row.
		int myIdx = Session.getInstance().getMemberIdx();
		if(dataset.getMemberIdx() == myIdx) {
			mLoginId.setTextColor(mLoginId.getResources().getColor(R.color.darkred));
		} else {
			mLoginId.setTextColor(mLoginIdColor);
		}
		
		String toName = dataset.getToName();
		// Three cases are checked in order. Automatic comments get the comment_auto string and a
		// space before the text. Otherwise a non-null, non-empty toName puts the reply name from
		// Utils.createReplyname first. Any other comment shows its text alone.
		if(dataset.isAuto()) {
			String content = mContent.getResources().getText(R.string.comment_auto) + " " + dataset.getComment();
			mContent.setText(content);
		}else {
			if(toName != null && !toName.isEmpty()) {		// reply addressed to someone
				mContent.setText(Utils.createReplyname(mContent.getContext(), toName));
				// append adds after the reply name set just above, so the visible text is the
				// name, a space, then the comment.
				mContent.append(" " + dataset.getComment());
			}else {
				String content = dataset.getComment();
				mContent.setText(content);
			}
		}
	}
	
	public void setTime(String time) {
		mTime.setText(time);
	}
	
	public void setLoginId(String id) {
		mLoginId.setText(id);
	}
		
	public void setContent(String content) {
		mContent.setText(content);
	}
	
	public LinearLayout getReplyView() {
		return mReply;
	}
	
	public LinearLayout getDeleteView() {
		return mDelete;
	}
}
