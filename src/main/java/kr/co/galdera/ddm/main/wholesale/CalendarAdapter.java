/*
 * Builds and shows a Sunday-first month grid for an AbsListView. Each cell is a "yyyy-MM-dd"
 * string in dayString, and the grid covers every whole week the shown month touches, padded with
 * previous-month days before it and next-month days after it. refreshDays rebuilds the grid and
 * clears the usage maps, so setItems and setPersonalItems must be called after it. getView greys
 * out and disables days outside the month, days before today in today's month number, and days
 * whose usage reaches a limit. It colours Sunday text red and Saturday text blue.
 */
package kr.co.galdera.ddm.main.wholesale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.CalendarUsageDataSet;

public class CalendarAdapter extends BaseAdapter {
	
	
	private View previousView;
	/**
	 * Day of week of the 1st of the shown month, 1 for Sunday to 7 for Saturday; the 1st sits at
	 * position firstDay - 1 and earlier positions hold previous-month days.
	 */
	int firstDay;
	/**
	 * Number of week rows in the shown month, used both for the grid length and to split the
	 * parent's height per cell.
	 */
	int maxWeeknumber;
	int mnthlength;
	String itemvalue, currentDateString;
	DateFormat df;
	int mUsageMax = 0;
	/**
	 * Total usage per day of the shown month, keyed by day of month; a count of 30 or more
	 * disables that day in getView.
	 */
	private HashMap<Integer, CalendarUsageDataSet> mDataSet = new HashMap<Integer, CalendarUsageDataSet>();
	/**
	 * Personal usage keyed the same way; any count of 1 or more disables the day.
	 */
	private HashMap<Integer, CalendarUsageDataSet> mPersonalDataSet = new HashMap<Integer, CalendarUsageDataSet>();
	private HashMap<Integer, CalendarUsageDataSet> mSecondDataSet = new HashMap<Integer, CalendarUsageDataSet>();
	private HashMap<Integer, CalendarUsageDataSet> mSecondPersonalDataSet = new HashMap<Integer, CalendarUsageDataSet>();
	
	public List<String> dayString;
	private Context mContext;

	/**
	 * The caller's own calendar object; the constructor moves it to the 1st, which the
	 * previous-month arithmetic in getMaxP relies on.
	 */
	private java.util.Calendar month;

	public GregorianCalendar pmonthmaxset;
	int maxP;
	public GregorianCalendar pmonth;

	
	private int mItemHeight = 0;
	/**
	 * Today's day of month and 1-based month, captured once at construction.
	 */
	private int mCurrentDay = 0, mCurrentMonth = 0;
	private Calendar mCalendar = null;
	
	/**
	 * Views inflated while the parent still had zero height, keyed by position, waiting for
	 * refresh to apply mItemHeight.
	 */
	private HashMap<Integer, View> mNeedPatchView = new HashMap<Integer, View>();
	
	/**
	 * Captures today's date, pins month to its 1st day and builds the grid; Locale.setDefault
	 * changes the default locale for the whole process.
	 */
	public CalendarAdapter(Context c, GregorianCalendar monthCalendar) {
		Locale.setDefault(Locale.KOREA);
		dayString = new ArrayList<String>();

		month = monthCalendar;

		df = new SimpleDateFormat("yyyy-MM-dd",Locale.KOREA);


		currentDateString = df.format(java.util.Calendar.getInstance().getTime());
		GregorianCalendar current = (GregorianCalendar) GregorianCalendar.getInstance();
		mCurrentDay = current.get(Calendar.DAY_OF_MONTH);
		mCurrentMonth = current.get(Calendar.MONTH) + 1;
		mContext = c;
		month.set(java.util.Calendar.DAY_OF_MONTH, 1);
		refreshDays();
	}
	
	/**
	 * Keeps only entries whose month equals the shown month (years are not compared) and stores
	 * each under its day of month, so a later entry for the same day replaces an earlier one; null
	 * input is ignored.
	 */
	public void setItems(ArrayList<CalendarUsageDataSet> items){
		if(items != null){
			int n = items.size();
			for(int i = 0; i < n; i++){
				CalendarUsageDataSet dataSet = items.get(i);
				String date = dataSet.getDate();
				int[] temp = getYearMonthAndDay(date);
				if(temp[1] == month.get(java.util.Calendar.MONTH)){
					mDataSet.put(temp[2], dataSet);
				}
				
			}
		}
	}
	
	/**
	 * Same filtering and day-of-month keying as setItems, filling the personal map instead.
	 */
	public void setPersonalItems(ArrayList<CalendarUsageDataSet> items){
		if(items != null){
			int n = items.size();
			for(int i = 0; i < n; i++){
				CalendarUsageDataSet dataSet = items.get(i);
				String date = dataSet.getDate();
				int[] temp = getYearMonthAndDay(date);
				if(temp[1] == month.get(java.util.Calendar.MONTH)){
					mPersonalDataSet.put(temp[2], dataSet);
				}
				
			}
		}
	}
	
	/**
	 * Parses a yyyy-MM-dd string with df and returns year, 0-based month and day, so a March date
	 * gives month 2; on a parse failure it prints the trace and all three stay 0. One lazily
	 * created Calendar is reused across calls.
	 */
	private int[] getYearMonthAndDay(String day){
		int[] ret = new int[3];
		if(mCalendar == null){
			mCalendar = Calendar.getInstance();
		}
		try {
			mCalendar.setTime(df.parse(day));
			ret[0] = mCalendar.get(java.util.Calendar.YEAR);
			ret[1] = mCalendar.get(java.util.Calendar.MONTH); //MONTH가 0부터 시작
			ret[2] = mCalendar.get(java.util.Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public int getCount() {
		return dayString.size();
	}

	public Object getItem(int position) {
		return dayString.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	// applies the item height to views created before the parent had a height
	private void refresh(){
		// Acts only once a positive item height is known, then gives each waiting view a
		// full-width layout of that height and empties the map.
		if(mNeedPatchView.size() > 0 && mItemHeight > 0){
			Set<Integer> key = mNeedPatchView.keySet();
			Iterator<Integer> keys = key.iterator();
			while(keys.hasNext()){
				int position = keys.next();
				View view = mNeedPatchView.get(position);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
				view.setLayoutParams(params);
			}
			mNeedPatchView.clear();
		}
	}
	
	// create a new view for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Only newly inflated views are sized; a recycled view keeps the layout it already has.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_calendar, null);
			int pheight = parent.getHeight();
			if(pheight > 0){
				// E.g. a 600 px parent with 5 week rows gives 120 px cells.
				mItemHeight = pheight / maxWeeknumber;
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
				v.setLayoutParams(params);
				refresh();
			}else{				
				// The parent has no height yet, so this view is sized by refresh when a later
				// getView call sees a positive height.
				mNeedPatchView.put(position, v);
			}
			
		}

		TextView dayView = (TextView) v.findViewById(R.id.date);

		// separates daystring into parts.
		String[] separatedTime = dayString.get(position).split("-");
		// taking last part of date. ie; 2 from 2012-12-02

		String gridvalue = separatedTime[2].replaceFirst("^0*","");
		// checking whether the day is in current month or not.
		int displayDay = Integer.parseInt(gridvalue);
		// displayDay and displaymonth are the cell's own day and 1-based month, with leading zeros
		// stripped, e.g. 09 becomes 9.
		int displaymonth = Integer.parseInt(separatedTime[1].replaceFirst("^0*",""));
		// Leading previous-month days are all above 1 (29 to 31 when firstDay is 4), while the 1st
		// itself sits at position firstDay - 1, so displayDay > 1 keeps it selectable.
		if ((displayDay > 1) && (position < firstDay)) {
			// days of the previous month are disabled
			dayView.setTextColor(dayView.getResources().getColor(R.color.black));
			v.setBackgroundColor(v.getResources().getColor(R.color.gray_color_level3));
			dayView.setClickable(false);
			dayView.setFocusable(false);
			v.setEnabled(false);
		} else if ((displayDay < 7) && (position > 28)) {
			// Trailing next-month days are 1 to 6 in the last row; current-month days past
			// position 28 are at least 24, so they never match.
			dayView.setTextColor(dayView.getResources().getColor(R.color.black));
			v.setBackgroundColor(v.getResources().getColor(R.color.gray_color_level3));
			dayView.setClickable(false);
			dayView.setFocusable(false);
			v.setEnabled(false);
		}else if ((displayDay < mCurrentDay) && (mCurrentMonth == displaymonth)) {
			// Days before today are greyed when the cell's month number equals today's; the year
			// is not compared.
			dayView.setTextColor(dayView.getResources().getColor(R.color.black));
		    v.setBackgroundColor(v.getResources().getColor(R.color.gray_color_level3));
		    dayView.setClickable(false);
		    dayView.setFocusable(false);
		    v.setEnabled(false);
		} else {
			dayView.setTextColor(dayView.getResources().getColor(R.color.black));
			v.setBackgroundColor(v.getResources().getColor(R.color.white));
			v.setEnabled(true);
		}

		
		// Columns start on Sunday because firstDay counts Sunday as 1, so column 0 gets red and
		// column 6 blue text, overriding the black set above.
		if (position % 7 == 0) {
			dayView.setTextColor(dayView.getResources().getColor(R.color.red));
		}else if (position % 7 == 6) {
			dayView.setTextColor(dayView.getResources().getColor(R.color.blue));
		}
		dayView.setText(gridvalue);

		// create date string for comparison
		String date = dayString.get(position);

		if (date.length() == 1) {
			date = "0" + date;
		}
		String monthStr = ""
				+ (month.get(java.util.Calendar.MONTH) + 1);
		if (monthStr.length() == 1) {
			monthStr = "0" + monthStr;
		}

		// disable selectable days that are fully used or already used personally
		if ((displayDay > 1) && (position < firstDay)) {
			// The same three tests as above, so cells already greyed return before any usage
			// lookup.
			return v;
		} else if ((displayDay < 7) && (position > 28)) {
			return v;
		} else if ((displayDay < mCurrentDay) && (mCurrentMonth == displaymonth)) {
			return v;
		} else {
			int viewPosition = position - firstDay;
						
			// Usage maps are keyed only by day of month, which works here because only
			// current-month cells reach this branch.
			CalendarUsageDataSet dataSet = mDataSet.get(displayDay);
			// 30 or more total uses disables the day; otherwise it is re-enabled, since a recycled
			// view may carry an earlier disabled state.
			if (dataSet != null && dataSet.getUsageCount() >= 30) {
				v.setBackgroundColor(v.getResources().getColor(R.color.gray_color_level3));
				dayView.setTextColor(dayView.getResources().getColor(R.color.black));
				dayView.setClickable(false);
				dayView.setFocusable(false);
				v.setEnabled(false);
			} else {
				v.setEnabled(true);
			}
			
			// The personal check runs second, so one personal use disables the day even when the
			// total is below 30.
			dataSet = this.mPersonalDataSet.get(displayDay);
			if (dataSet != null && dataSet.getUsageCount() >= 1) {
				v.setBackgroundColor(v.getResources().getColor(R.color.gray_color_level3));
				dayView.setTextColor(dayView.getResources().getColor(R.color.black));
				dayView.setClickable(false);
				dayView.setFocusable(false);
				v.setEnabled(false);
			}
		}

		return v;
	}

	/**
	 * Example: a 1st falling on Wednesday (firstDay 4) after a 31-day month gives calMaxP 28, so
	 * the grid starts at day 29 and the 1st lands at position 3. When the 1st is a Sunday, calMaxP
	 * + 1 is one past the previous month's end, and the lenient calendar rolls it to the 1st of
	 * the shown month.
	 */
	public void refreshDays() {
		// clear items
		mPersonalDataSet.clear();
		mSecondPersonalDataSet.clear();
		mDataSet.clear();
		mSecondDataSet.clear();
		dayString.clear();
		Locale.setDefault(Locale.KOREA);
		// month start day. ie; sun, mon, tue ...
		pmonth = (GregorianCalendar) month.clone();

		firstDay = month.get(java.util.Calendar.DAY_OF_WEEK);

		// finding number of weeks in current month.
		maxWeeknumber = month.getActualMaximum(java.util.Calendar.WEEK_OF_MONTH);

		// Always whole weeks, e.g. 5 rows give 35 cells.
		mnthlength = maxWeeknumber * 7;
		maxP = getMaxP(); // previous month maximum day 31,30....
		int calMaxP = maxP - (firstDay - 1);// calendar offday starting 24,25 ...
		
		// getMaxP must run before this clone, because it moves pmonth to the previous month that
		// the start day is set in.
		pmonthmaxset = (GregorianCalendar) pmonth.clone();
		
		// setting offdays for current month
		pmonthmaxset.set(pmonth.DAY_OF_MONTH, calMaxP + 1);

		for (int n = 0; n < mnthlength; n++) {

			// Each cell is formatted before advancing one day, so the first cell is the computed
			// start day itself.
			itemvalue = df.format(pmonthmaxset.getTime());
			pmonthmaxset.add(pmonthmaxset.DATE, 1);
			dayString.add(itemvalue);

			notifyDataSetChanged();
		}

	}

	/**
	 * Moves pmonth to the previous month and returns that month's length. January wraps to
	 * December of the prior year; other months step back by one, and that step stays in range
	 * because pmonth was cloned from a month already on its 1st.
	 */
	private int getMaxP() {
		if (month.get(java.util.Calendar.MONTH) == month.getActualMinimum(java.util.Calendar.MONTH)) {

			pmonth.set((month.get(java.util.Calendar.YEAR) - 1), month.getActualMaximum(java.util.Calendar.MONTH), 1);

		} else {

			pmonth.set(java.util.Calendar.MONTH,month.get(java.util.Calendar.MONTH) - 1);
		}
		return pmonth.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
	}
}
