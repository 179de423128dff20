/*
 * Holds one ad-request record read through JSONDataSet, lowercasing keys on write and on
 * enum-keyed read so both sides use the same name. Its main logic is getTimeStatus, which compares
 * a day given by the caller against the record's start_dt and returns OVER, TODAY, PREORDER or the
 * private ERROR code. mCurrentDate is only stored and returned here.
 */
package kr.co.galdera.ddm.dataset;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.galdera.ddm.network.ServerAPI;

public class ADRequestListDataSet extends JSONDataSet {
	public static final int				OVER				= 1;
	public static final int				TODAY				= 0;
	public static final int				PREORDER			= -1;

	public enum Element {
		img_thumb_path, idx, product_name, product_idx, start_dt
	};

	private String						mCurrentDate		= null;
	/**
	 * -2 is kept apart from the three public codes (1, 0, -1) and is returned only by
	 * getTimeStatus when start_dt's year part is "0000".
	 */
	private int							ERROR				= -2;

	@Override
	public Enum[] getElementList() {
		return Element.values();
	}

	@Override
	public String getDataSetCode() {
		return getClass().getName();
	}

	@Override
	public void setValue(String name, Object value) {
		if (name == null)
			return;

		super.setValue(name.toLowerCase(), value);
	}

	@Override
	public void setValue(String name, String value) {
		if (name == null)
			return;

		super.setValue(name.toLowerCase(), value);
	}

	@Override
	public String getMajorKeyName() {
		return null;
	}

	/**
	 * Lowercases the enum name so it matches keys written by setValue; if the read throws, the
	 * exception is printed and null is returned.
	 */
	public Object getValue(Element value) {
		Object ret = null;

		try {
			String ElName = value.name();
			ElName = ElName.toLowerCase();

			ret = super.getValue(ElName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public int getIdx() {
		return getIntegerValue(Element.idx);
	}

	public int getProductIdx() {
		return getIntegerValue(Element.product_idx);
	}

	public String getProductName() {
		return getStringValue(Element.product_name);
	}

	public String getItemThumbnail() {
		String str = "http://" + ServerAPI.getServerDomain() + "/";
		try {
			String path = getStringValue(Element.img_thumb_path.name());
			if (path == null || path.isEmpty())
				str = null;
			else
				str += path;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public int getTimeStatus(String current) {
		// Starts as OVER, so if either date fails to parse the caller gets OVER, not an error
		// code.
		int status = OVER;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

			String start = getStringValue(Element.start_dt);
			String end = current;

			// parse(String) reads only the leading yyyy-MM-dd part and ignores any trailing time
			// text, so only whole days are compared.
			Date date = df.parse(end);
			Date startdate = df.parse(start);

			// a start year of "0000" marks an invalid date
			String temp[] = start.split("-");
			if (temp != null && temp.length > 0 && temp[0].equals("0000"))
				status = ERROR;

			if (status == ERROR)
				return status;

			// If current is one day after start, result is positive and gives OVER. The same day
			// gives TODAY, and a current day before start gives PREORDER.
			int result = date.compareTo(startdate);
			if (result > 0)
				status = OVER;
			else if (result == 0)
				status = TODAY;
			else if (result < 0)
				status = PREORDER;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	public void setCurrentDate(String date) {
		mCurrentDate = date;
	}

	public String getCurrentDate() {
		return mCurrentDate;
	}

	public String getCreated() {
		return getStringValue(Element.start_dt);
	}
}
