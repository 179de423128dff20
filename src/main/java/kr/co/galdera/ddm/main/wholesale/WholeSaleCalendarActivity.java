/*
 * Lets the user pick an ad date from a two-month calendar and returns it to the caller. On every
 * resume it posts the user's business index to one of five endpoints, chosen by the "KEY_TITLE"
 * type, through a RequestDialog. A 200 response with valid JSON is wrapped in a CalendarDataSet,
 * and only then is a fresh pager adapter installed, so pages never read mDataSet before it is set.
 * Page 0 shows the month of the data set's reveal date and page 1 the following month. Tapping an
 * enabled day cell returns its string as "KEY_SELECT_DAY" with RESULT_OK and finishes.
 */
package kr.co.galdera.ddm.main.wholesale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.CalendarDataSet;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 도매 광고 신청하기 달력 보기
 */
public class WholeSaleCalendarActivity extends TitleBarActivity implements AdapterView.OnItemClickListener,
        ServerUtils.OnQueryProcessListener {

    private ViewPager mPager;
    /**
     * Replaced on each successful response; pages read it when they are instantiated.
     */
    private CalendarDataSet mDataSet;
    /**
     * Ad type, 0 to 4, that picks the endpoint and request id in requestDataList.
     */
    private int mType = 0;

    /**
     * Page 0 uses month and page 1 uses nextMonth; showCalendar resets their time before each use,
     * so the values set in onCreate are only a starting point.
     */
    private GregorianCalendar month, nextMonth;/* calendar instances. */

    /**
     * Fixed two-page adapter; it also listens for taps on each page's grid.
     */
    private class PagerAdapterClass extends PagerAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Moves targetMonth to date and gives the grid adapter a clone of it. The label adds 1
         * because Calendar.MONTH counts from zero, so a MONTH value of 2 shows as "YYYY.3".
         */
        private void showCalendar(GregorianCalendar targetMonth, Date date, CalendarDataSet dataSet, TextView tvMonth, GridView gridview){
            targetMonth.setTime(date);
            GregorianCalendar item = getMonth(0, targetMonth);
            tvMonth.setText(Integer.toString(targetMonth.get(Calendar.YEAR)) + "."
                    + Integer.toString(targetMonth.get(Calendar.MONTH) + 1));

            // All registered dates and the user's own registered dates go to the adapter as two
            // separate lists, so the cells can tell them apart.
            JSONArrayDataSet dataArray = dataSet.getAllRegDate();
            CalendarAdapter adapter= new CalendarAdapter(WholeSaleCalendarActivity.this, item);
            adapter.setItems(dataArray.getArrayList());
            JSONArrayDataSet personalArray = dataSet.getPersonalRegDate();
            adapter.setPersonalItems(personalArray.getArrayList());
            gridview.setAdapter(adapter);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // A new page view is inflated each time; it is returned as the page key, which
            // isViewFromObject compares by identity.
            View v = View.inflate(WholeSaleCalendarActivity.this, R.layout.calendar_item, null);
            GridView gridView = (GridView)v.findViewById(R.id.wholesale_calendar);
            gridView.setOnItemClickListener(this);

            TextView tvMonth = (TextView)v.findViewById(R.id.wholesale_calendar_target_month);

            // Page 0 starts from the reveal date as given.
            if(position == 0){
                showCalendar(month, mDataSet.getRevealDate(), mDataSet, tvMonth, gridView);
            } else {
                // 다음 달 1일부터 표시
                Date date = mDataSet.getRevealDate();
                // For example, a reveal date of the 31st of a month becomes the last day of the
                // next month after add, and set(DATE, 1) then moves it to the 1st.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.MONTH, 1);
                calendar.set(Calendar.DATE, 1);

                showCalendar(nextMonth, calendar.getTime(), mDataSet, tvMonth, gridView);
            }

            ((ViewPager)container).addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View container, Object obj) {
            // True only when the view is the object that instantiateItem returned.
            return container == obj;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so a restore rebuilds the pages from mDataSet.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Disabled cells are ignored; the adapter item is cast to String and sent back to the
            // caller as the chosen day.
            if (view.isEnabled()) {
                String day = (String) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra("KEY_SELECT_DAY", day);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        Intent intent = getIntent();

        // With no extra, mType stays 0.
        if (intent.hasExtra("KEY_TITLE")) {
            mType = intent.getIntExtra("KEY_TITLE", 0);
        }

        mPager = (ViewPager)findViewById(R.id.pager);

        setTitleBarTitleName(getString(R.string.advertise_calendar_title));

        // Both calendars start at the current time.
        month = (GregorianCalendar) GregorianCalendar.getInstance();
        nextMonth = (GregorianCalendar) GregorianCalendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is requested on every resume, so the calendar is rebuilt with fresh registrations
        // after returning to this screen.
        requestDataList();
    }

    private void requestDataList() {
        String url = null;
        // The business index comes from the local database and is the only POST field.
        int idx = DbManager.getInstance().getUserBusinessIdx(this);
        ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new BasicNameValuePair("business_idx", Integer.toString(idx)));
        int id = 0;

        // Each type maps to its own endpoint and request id: 0 top, 1 plus1, 2 plus2, 3 style, 4
        // stock.
        switch (mType) {
            case 0:
                url = ServerAPI.requestBmTopInfo();
                id = RequestID.ID_ADVERTISE_REQ_TOP_INFO;
                break;
            case 1:
                url = ServerAPI.requestBmPlus1Info();
                id = RequestID.ID_ADVERTISE_REQ_PLUS1_INFO;
                break;
            case 2:
                url = ServerAPI.requestBmPlus2Info();
                id = RequestID.ID_ADVERTISE_REQ_PLUS2_INFO;
                break;
            case 3:
                url = ServerAPI.requestBmStyleInfo();
                id = RequestID.ID_ADVERTISE_REQ_STYLE_INFO;
                break;
            case 4:
                url = ServerAPI.requestBmStockInfo();
                id = RequestID.ID_ADVERTISE_REQ_STOCK_INFO;
                break;
        }

        // This activity is also passed as the listener, so the response arrives in
        // onServerResultComplete.
        RequestDialog dialog = new RequestDialog(this, WholeSaleCalendarActivity.this, url, post, id);
        dialog.show();
    }

    private GregorianCalendar getMonth(int position, GregorianCalendar month) {
        // Returns a copy, so the adapter can change its calendar without moving month or
        // nextMonth.
        return (GregorianCalendar) month.clone();
    }

    /**
     * Sends the same result as a day tap: the date under "KEY_SELECT_DAY" with RESULT_OK, then
     * closes.
     */
    private void setCalendarDate(String date) {
        Intent intent = new Intent();
        intent.putExtra("KEY_SELECT_DAY", date);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onServerLoadingStart(int reqId) {

    }

    @Override
    public void onServerLoadingEnd(int reqid) {

    }

    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int reqid, int code, Object result) {
        // Only a 200 response with valid JSON changes the screen; anything else leaves the current
        // pager as it is.
        if (code == HttpURLConnection.HTTP_OK) {
            String resultStr = result.toString();
            if (Utils.isVaildJson(resultStr)) {
                JSONObject data = null;
                try {
                    data = new JSONObject(resultStr);
                    CalendarDataSet dataSet = new CalendarDataSet();
                    // The calendar data sits under the "data" object of the response; if that key
                    // is missing, getJSONObject throws and the catch skips the update.
                    dataSet.setData(data.getJSONObject("data"));
                    mDataSet = dataSet;
                    // A new adapter on each response makes the pager rebuild both pages from the
                    // new data set.
                    mPager.setAdapter(new PagerAdapterClass());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int code, String resultMsg) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same result as the pager's grid listener: the enabled cell's day string is returned and
        // the screen closes.
        if (view.isEnabled()) {
            String day = (String) parent.getAdapter().getItem(position);
            Intent intent = new Intent();
            intent.putExtra("KEY_SELECT_DAY", day);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
