/*
 * Shows the history of ad requests of one type for the current business. KEY_TITLE picks the title
 * from the ad title array and is sent as the type; every resume and every pull, up or down,
 * requests the whole history again. The reply's data rows are parsed into ADRequestListDataSet
 * objects, each given the server's current_day, and replace the list contents.
 */
package kr.co.galdera.ddm.main.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.common.list.CommonListView;
import kr.co.galdera.ddm.common.list.CommonListViewAdapter;
import kr.co.galdera.ddm.dataset.ADRequestListDataSet;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WholeSaleADRequestList extends TitleBarActivity implements ServerUtils.OnQueryProcessListener,
        CommonListViewAdapter.OnItemViewClickListener, AdapterView.OnItemClickListener {

    private CommonListView<ADRequestListDataSet> mListView = null;
    private ArrayList<ADRequestListDataSet> mDataList = new ArrayList<ADRequestListDataSet>();
    /**
     * Ad type index from KEY_TITLE; it indexes the title array and is sent as type, so it must lie
     * within that array.
     */
    private int mType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise_list);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("KEY_TITLE")) {
                mType = intent.getIntExtra("KEY_TITLE", 0);
            }
        }
        TextView title = (TextView) findViewById(R.id.advertise_title);
        String[] array = getResources().getStringArray(R.array.wholesale_ad_title);
        title.setText(array[mType]);
        // The same title is shown both in the layout and in the title bar.
        setTitleBarTitleName(array[mType]);

        createList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestDataSet();
    }

    /**
     * Posts business_idx and type; the reply comes back in onServerResultComplete under
     * ID_ADVERTISE_REQ_LIST.
     */
    private void requestDataSet() {
        int businessidx = DbManager.getInstance().getUserBusinessIdx(this);
        ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new BasicNameValuePair("business_idx", Integer.toString(businessidx)));
        post.add(new BasicNameValuePair("type", Integer.toString(mType)));

        RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestBmHistory(), post, RequestID.ID_ADVERTISE_REQ_LIST);
        dialog.show();
    }

    /**
     * Replaces the list with the new rows, giving each the current day sent by the server. With a
     * null dataset the list is still cleared but the view is not notified.
     */
    private void addDataSet(JSONArrayDataSet dataset, String date) {
        mDataList.clear();
        if (dataset != null) {
            ArrayList<ADRequestListDataSet> list = dataset.getArrayList();
            for (int i = 0; i < list.size(); i++) {
                ADRequestListDataSet data = list.get(i);
                data.setCurrentDate(date);
                mDataList.add(list.get(i));
            }
            mListView.setListData(mDataList);
            mListView.notifyDataSetChanged();
        }
    }

    private void createList() {
        mListView = (CommonListView<ADRequestListDataSet>) findViewById(R.id.list_view);
        mListView.initList(CommonListView.LIST_ID_BM_HISTORY);
        mListView.setAdapter();
        mListView.setListData(mDataList);
        mListView.setOnItemViewClickListener(this);
        mListView.setOnItemClickListener(this);
        // Both pull directions reload the full history, since this request carries no paging
        // index.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                requestDataSet();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                requestDataSet();
            }
        });
    }

    @Override
    public void onServerLoadingStart(int id) {

    }

    @Override
    public void onServerLoadingEnd(int id) {

    }

    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int id, int result, Object resultData) {
        // Non-200 replies and invalid JSON are dropped; a reply without data or current_day throws
        // before onRefreshComplete and is only logged.
        if (result == HttpURLConnection.HTTP_OK) {
            String readstring = resultData.toString();
            if (Utils.isVaildJson(readstring) == false) {
                return;
            }
            if (id == RequestID.ID_ADVERTISE_REQ_LIST) {
                try {
                    JSONObject jobject = new JSONObject(readstring);
                    JSONArray array = jobject.getJSONArray("data");
                    String date = jobject.getString("current_day");
                    JSONArrayDataSet arraydataset = new JSONArrayDataSet(array,
                            new JSONArrayDataSet.DataSetClassInterface() {

                                @Override
                                public JSONDataSet getDataSetType() {
                                    return new ADRequestListDataSet();
                                }
                            });
                    mListView.onRefreshComplete();
                    addDataSet(arraydataset, date);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * Row and item clicks have no action on this screen.
     */
    @Override
    public void OnItemViewClick(View v, Object dataSet, int position, String extra) {

    }
}
