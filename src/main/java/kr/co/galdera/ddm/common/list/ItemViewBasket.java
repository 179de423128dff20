/*
 * Holds the widgets of one basket row and fills them from a BasketListDataSet. The constructor
 * looks the widgets up once by id, and update then writes the date, address, business name,
 * product, a one-line option summary and the formatted price. The thumbnail, checkbox and modify
 * and delete buttons are only handed out through getters, so the caller binds their images and
 * clicks. The constructor must get a non-null view before update is called, because update writes
 * to every text field found here.
 */
package kr.co.galdera.ddm.common.list;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.BasketListDataSet;
import kr.co.galdera.ddm.dataset.OptionDataSet;
import kr.co.galdera.ddm.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemViewBasket {

	private ImageView mThumbnail;
	private CheckBox mCheckBox;
	private TextView mDate;
	private TextView mAddress;
	private TextView mLoginId;
	private TextView mName;
	private TextView mColorSize;
	private TextView mTotalPrice;
	private Button mModifyBtn;
	private Button mDeleteBtn;

	/**
	 * Constructor
	 * @param convertview
	 */
	public ItemViewBasket(View convertview) {
		// With a null view no field is set, so update and the getters only work on holders built
		// from a real row view.
		if (convertview != null) {
			mThumbnail = (ImageView)convertview.findViewById(R.id.thumbnail);
			mCheckBox = (CheckBox)convertview.findViewById(R.id.checkbox);
			mDate = (TextView)convertview.findViewById(R.id.date);
			mAddress = (TextView)convertview.findViewById(R.id.address);
			mLoginId = (TextView)convertview.findViewById(R.id.login_id);
			mName = (TextView)convertview.findViewById(R.id.name);
			mColorSize = (TextView)convertview.findViewById(R.id.color_size);
			mTotalPrice = (TextView)convertview.findViewById(R.id.total_price);
			mModifyBtn = (Button) convertview.findViewById(R.id.modify_btn);
			mDeleteBtn = (Button) convertview.findViewById(R.id.delete_btn);
		}
	}
	
	public void update(BasketListDataSet dataset){

		mDate.setText(Utils.getSimpleDate(dataset.getDate()));
		mAddress.setText(dataset.getAddress());
		mLoginId.setText(dataset.getBusinessName());
		mName.setText(dataset.getProduct());
		
		// Each option becomes "color size[count]", and every entry after the first is preceded by
		// " | ". For example, two entries give "Red M[2] | Blue L[1]". A null array leaves the
		// text empty.
		String option = new String();
		JSONArray optionarray = dataset.getOption();
		if(optionarray != null) {
			for(int i=0; i<optionarray.length(); i++) {
				OptionDataSet obj = new OptionDataSet();
				// If an element cannot be read as a JSONObject, the stack trace is printed and the
				// loop still appends that position, using whatever the fresh OptionDataSet's
				// getters return.
				try {
					JSONObject model = (JSONObject) optionarray.get(i);
					obj.setData(model);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if( i != 0 ) {
					option += " | ";
				}
				option += obj.getColor();
				option += " " + obj.getSize();
				option += "[" + obj.getCount() + "]";
			}
		}
		
		mColorSize.setText(option);
		
		mTotalPrice.setText(Utils.getDecimalFormat(dataset.getPrice()));
	}
	
	public CheckBox getCheckBox() {
		return mCheckBox;
	}
	
	public ImageView getThumbnailView() {
		return mThumbnail;
	}
	
	public Button getModifyBtn() {
		return mModifyBtn;
	}
	
	public Button getDeleteBtn() {
		return mDeleteBtn;
	}
}
