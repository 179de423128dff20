/*
 * Binds a list of CompanyDataSet rows to item views, each showing the company name and one button.
 * The button's label depends on whether the row is requested. The button sends its own position
 * and that row's item back through the OnAddClickListener set by BizCustomerListActivity, which
 * decides between insert and cancel.
 */
package kr.co.galdera.ddm.main.retail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.response.CompanyDataSet;

public class BizCustomerListAdapter extends BaseAdapter {

    private ArrayList<Object> mList = new ArrayList<>();
    private LayoutInflater mInflater;

    private BizCustomerListActivity.OnAddClickListener mListener;

    public BizCustomerListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public BizCustomerListAdapter(Context context, ArrayList<Object> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * The previous list is emptied in place before being replaced, so any other holder of that old
     * list sees it cleared.
     */
    public void setDataSet(ArrayList<Object> list){
        if(mList != null){
            mList.clear();
        }
        mList = list;
    }

    public void setListener(BizCustomerListActivity.OnAddClickListener listener){
            mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the row position is the only way to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        if(convertView != null)
            itemView = convertView;
        else
            itemView = mInflater.inflate(R.layout.itemview_bizcustomer, null);

        update(position,itemView);

        return itemView;
    }

    private void update(final int position,View itemView) {
        // Each item is cast to CompanyDataSet, and a null item leaves the reused view showing its
        // old content.
        CompanyDataSet data = (CompanyDataSet) mList.get(position);

        if(data != null) {
            String name = (String) data.getValue(CompanyDataSet.Element.name);
            TextView text = (TextView)itemView.findViewById(R.id.bizcustomer_text);
            text.setText(name);
            Button addBtn = (Button)itemView.findViewById(R.id.bizcustomer_button);
            // The tag is reset on every bind, so a recycled view's button reports the position it
            // is currently showing.
            addBtn.setTag(position);
            addBtn.setOnClickListener(onClickListener);
            if(data.isRequested()){
                addBtn.setText(R.string.biz_customer_list_delete_btn);
            }else{
                addBtn.setText(R.string.biz_customer_list_add_btn);
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer)v.getTag();
            // With no listener set, button clicks are ignored.
            if(mListener != null) {
                mListener.OnAdd(position, mList.get(position));
            }
        }
    };
}
