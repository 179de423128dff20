/*
 * Adapter for a checklist of product options. Each row is a checkbox showing one option's content
 * and checked state, and a click writes the new state straight back into that
 * ProductOptionDataSet, so getList returns the user's selections. The adapter holds the list it is
 * given without copying it, and setContent swaps the list without calling notifyDataSetChanged.
 */
package kr.co.galdera.ddm.main.wholesale;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.ProductOptionDataSet;

public class SelectOptionListAdapter extends BaseAdapter{
	
	ArrayList<ProductOptionDataSet> mVoList;

	Context m_context;
	
	public SelectOptionListAdapter(Context c, ArrayList<ProductOptionDataSet> voList){
		m_context=c;
		mVoList = voList;
	}
	
	public void setContent(ArrayList<ProductOptionDataSet> ContentsListItem){
		mVoList = ContentsListItem;
	}
	
	public ArrayList<ProductOptionDataSet> getList(){
		return mVoList;
	}
	
	@Override
	public int getCount() {
		return mVoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are read through getList, since getItem always gives null and getItemId always
		// gives 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		// The context must be an Activity, otherwise this cast throws.
		LayoutInflater inflater = ((Activity)m_context).getLayoutInflater();
		final ViewHolder holder;
		if(v==null){
			v = inflater.inflate(R.layout.listitem_alram,null);
		}
	
		// Every call inflates and binds a fresh row, so the checked state lives only in the option
		// objects.
		holder=new ViewHolder();
		holder.cb_check = (CheckBox) v.findViewById(R.id.cb_check);
		holder.cb_check.setText(mVoList.get(position).getContent());
		holder.cb_check.setChecked(mVoList.get(position).isChecked());
		holder.cb_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is captured as final, so the click updates the option this row was
				// built for.
				mVoList.get(position).setChecked(holder.cb_check.isChecked());
			}
		});
		
		
		return v;
	}
	
	class ViewHolder{
		CheckBox cb_check;
	}
}
