/*
 * Shows notices in an expandable list filled from the server. onCreate binds the list and gives
 * its adapter mDataList. onResume sends the ID_NOTICE_INFO request through RequestDialog.
 * onServerResultComplete parses the reply's data array into NoticeDataSet items, which showList
 * copies into mDataList and hands back to the list. The click, expand and collapse callbacks are
 * registered but leave the list's default behavior in place.
 */
package kr.co.galdera.ddm.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.common.list.CommonExpListView;
import kr.co.galdera.ddm.common.list.CommonExpListViewAdapter;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.NoticeDataSet;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notice list in an expandable view. It is fetched from the server as request ID_NOTICE_INFO
 * every time the screen resumes.
 */
public class NoticeActivity 
    extends TitleBarActivity 
    implements View.OnClickListener, ExpandableListView.OnChildClickListener,
    ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener,
    ExpandableListView.OnGroupExpandListener, CommonExpListViewAdapter.OnChildItemClickListener, 
    ServerUtils.OnQueryProcessListener
{
    private String TAG ="[" +  getClass().getSimpleName() + "]";
    private CommonExpListView<NoticeDataSet> mListView = null;
    /**
     * Shared with the adapter from createList and refilled in place by showList.
     */
    private ArrayList<NoticeDataSet> mDataList = new ArrayList<NoticeDataSet>(); 
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)     
    {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.setting_notice_activity);
        setTitleBarTitleName(getString(R.string.notice_title));

        createList();
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the list is fetched
        // again each time the screen comes back.
        requestNoticeData();
    }

    @Override
    public void onClick(View v) 
    {
        int id = v.getId();
        switch (id)
        {
        }
        
    }

    public void requestNoticeData()
    {
        // No parameters are sent. The id ID_NOTICE_INFO is what onServerResultComplete matches on.
        RequestDialog requestDialog = new RequestDialog(this, this, ServerAPI.getCommonNotice(),null , RequestID.ID_NOTICE_INFO);
        requestDialog.show();
    }
    
    private void showList(JSONArrayDataSet arraylist)
    {
        // A null set leaves the current entries untouched.
        if (arraylist != null)
        {
            // The notice list is reloaded on every resume, so drop the previous entries
            mDataList.clear();
            for (int i = 0 ; i < arraylist.getSize(); i++)
            {
                NoticeDataSet data = (NoticeDataSet)arraylist.getJSONDataSet(i);
                mDataList.add(data);
            }
            // Passes the same list instance back so the view picks up the new contents.
            mListView.setDataSet(mDataList);
        }
    }

    private void createList()
    {
        mListView = (CommonExpListView)findViewById(R.id.list_view);
        // The adapter receives mDataList while it is still empty; entries arrive once the first
        // reply is parsed.
        mListView.setAdapter(CommonExpListView.LIST_ID_NOTICE, mDataList);
        mListView.setOnGroupExpandListener(this);
        mListView.setOnGroupCollapseListener(this);
        mListView.setOnChildClickListener(this);
        mListView.setOnChildItemClickListener(this);
        mListView.setOnGroupClickListener(this);
    }
    
    @Override
    public void onGroupExpand(int groupPosition) 
    {
        
    }

    @Override
    public void onGroupCollapse(int groupPosition) 
    {
        
    }

    
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) 
    {
        // Returning false lets the list expand or collapse the group itself.
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
    {
        // Returning false leaves child clicks to the list's default handling.
        return false;
    }

    @Override
    public void onChildItemClick(int groupPosition, int childPosition, Object data) 
    {
        
    }

    @Override
    public void onServerLoadingStart(int id) 
    {
        
    }

    @Override
    public void onServerLoadingEnd(int id) 
    {
        
    }

    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int id, int result, Object resultData) 
    {
        if (result == HttpStatus.SC_OK)
        {
            String raw = resultData.toString();
            if (Utils.isVaildJson(raw))
            {
                if (id == RequestID.ID_NOTICE_INFO)
                {
                    try 
                    {
                        // Any JSONException, including a missing data key, leaves both the list
                        // and its refresh state unchanged.
                        JSONObject object = new JSONObject(raw);
                        JSONArray notice = object.getJSONArray("data");
                        JSONArrayDataSet noticeArray = new JSONArrayDataSet(notice, new JSONArrayDataSet.DataSetClassInterface() {
                            
                            @Override
                            public JSONDataSet getDataSetType() {
                                return new NoticeDataSet();
                            }
                        });
                        // The refresh state is ended before the list is refilled.
                        mListView.onRefreshComplete();
                        showList(noticeArray);
                    }
                    catch (JSONException e) 
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                // A reply that is not valid JSON still ends the refresh state.
                mListView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) 
    {
        // Any request error ends the refresh state without changing the list.
        mListView.onRefreshComplete();
    }
}
