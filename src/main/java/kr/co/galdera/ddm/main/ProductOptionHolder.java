/*
 * Binds one order-option row, a label and a count field, to a shared SelectedOption and reports
 * every count edit to an OptionInputListener together with the row index. The constructor adds the
 * text watcher before it sets the initial count, so that first setText already sends one report.
 */
package kr.co.galdera.ddm.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.ProductDetailDataSet;
import kr.co.galdera.ddm.utils.Utils;

public class ProductOptionHolder {

	private TextView mOption;
	private TextView mCount;
	
	private int mOrderCount = 0;
	private int mIndex = 0;
	
	private ProductDetailDataSet mData;
	
	private static final String SEPERATE = " / ";
	
	private ProductOrderActivity.OptionInputListener mListener;
	public ProductOrderActivity.SelectedOption mSelectedOption;
	
	public ProductOptionHolder(LinearLayout view, int index, String option, ProductOrderActivity.SelectedOption soption, ProductDetailDataSet data, ProductOrderActivity.OptionInputListener listener) {
		mOption = (TextView)view.findViewById(R.id.option);
		mCount = (TextView)view.findViewById(R.id.count);
		mIndex = index;
		mData = data;
		mListener = listener;
		
		mSelectedOption = soption;
		
		setOption(option);
		
		mCount.addTextChangedListener(new TextWatcher() {
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                   
            }  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
                   
            }  
            @Override  
            public void afterTextChanged(Editable s) {
                   sendMessage(s);  
            }  
        });  		
		
		// Because the watcher is already attached, this setText runs sendMessage once and reports
		// the stored count immediately.
		mCount.setText(Integer.toString(mSelectedOption.count));
	}
	
	/**
	 * The count is kept as an int and widened to double on return.
	 */
	public double getCount() {
		return mOrderCount;
	}
	
	public void setOption(String text) {
		mOption.setText(text);
	}
	
	public String getOption() {
		return mOption.getText().toString();
	}
	
	private void sendMessage(Editable s) {
		String count = s.toString();
		
		if (count == null) {
			mOrderCount = 0;
		}
		else {
			// An empty or non-numeric entry counts as 0; "12" parses to 12.
			if (count.isEmpty() || !Utils.isNumber(count)) {
				mOrderCount = 0;
			}
			else {
				mOrderCount = Integer.parseInt(count);
			}
		}
		
		// Writing into the shared SelectedOption updates the caller's object before the listener
		// is notified.
		mSelectedOption.count = mOrderCount; 
		mListener.optionResult(mIndex, getOption(), mSelectedOption, mOrderCount);
	}
}
