/*
 * Holds a calendar response made of current_dt, the totals all_max and personal_max, and two
 * arrays, all and personal. Each array is wrapped as a JSONArrayDataSet that yields
 * CalendarUsageDataSet rows. getRevealDate parses current_dt with a date-and-seconds pattern and
 * falls back to the device clock.
 */
package kr.co.galdera.ddm.dataset;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class CalendarDataSet extends JSONDataSet {
	public enum Element {
		all_max, personal_max, current_dt, all, personal
	};

	@Override
	public Enum[] getElementList() {
		return Element.values();
	}

	@Override
	public String getDataSetCode() {
		return getClass().getName();
	}

	@Override
	public String getMajorKeyName() {
		return null;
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

	public void addValue(Element key, Object value) {
		super.setValue(key.name(), value);
	}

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

	public String getDate() {
		String str = null;

		try {
			str = getStringValue(Element.current_dt);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public Date getRevealDate() {
		// Starts as the device's current time, which is returned if current_dt does not match the
		// pattern or is missing.
		Date d = new Date();

		// The pattern needs both date and time, so a date-only current_dt fails to parse and the
		// fallback time is kept.
		SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// parse(null) would throw NullPointerException, which the ParseException catch does
			// not handle, so this null check matters.
			if (getDate() != null)
				d = transFormat.parse(getDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return d;
	}

	public int getPersonalMax() {
		int count = 0;

		try {
			// Stays 0 if the read throws.
			count = getIntegerValue(Element.personal_max.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	public int getMaxRegCount() {
		int count = 0;

		try {
			count = getIntegerValue(Element.all_max.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	public JSONArrayDataSet getAllRegDate() {
		JSONArrayDataSet data = null;

		try {
			// If "all" is absent, the exception is caught and null is returned, so callers must
			// check for null.
			JSONArray jsonarray = getJSONArray(Element.all.name());

			data = new JSONArrayDataSet(jsonarray, new JSONArrayDataSet.DataSetClassInterface() {
				@Override
				public JSONDataSet getDataSetType() {
					return new CalendarUsageDataSet();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	public JSONArrayDataSet getPersonalRegDate() {
		JSONArrayDataSet data = null;

		try {
			JSONArray jsonarray = getJSONArray(Element.personal.name());

			// Same structure as getAllRegDate, applied to the personal array.
			data = new JSONArrayDataSet(jsonarray, new JSONArrayDataSet.DataSetClassInterface() {
				@Override
				public JSONDataSet getDataSetType() {
					return new CalendarUsageDataSet();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}
}
