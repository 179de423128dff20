/*
 * Builds a list of typed JSONDataSet items from a JSON array of objects, asking the
 * DataSetClassInterface caster for a new item per element and filling it with that element's
 * object. The list can be filtered, listed by major-key names or turned back into a JSONArray of
 * the items' own JSONObjects. Nothing is parsed while the caster is null.
 */
package kr.co.galdera.ddm.dataset;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONArrayDataSet implements Cloneable{

	public interface DataSetClassInterface {
		public JSONDataSet getDataSetType();
	}

	private ArrayList<JSONDataSet> mListMemberDataSet = new ArrayList<JSONDataSet>();
	private DataSetClassInterface mCaster = null;


	public JSONArrayDataSet(String json_array_str, DataSetClassInterface caster) {
		mCaster = caster;
		setDataSet(json_array_str);
	}

	public JSONArrayDataSet(JSONArray jArray, DataSetClassInterface caster) {
		mCaster = caster;
		setDataSet(jArray);
	}

	/**
	 * Existing entries are kept; element i is inserted at position i, so a second call puts the
	 * new items ahead of the old ones unless clear() runs first.
	 */
	public void setDataSet(JSONArray jArray) {
		if(jArray != null && mCaster != null) {
			for(int i = 0; i < jArray.length(); i++) {
				JSONObject object;
				try {
					object = (JSONObject)jArray.get(i);
					JSONDataSet data = mCaster.getDataSetType();
					data.setData(object);
					mListMemberDataSet.add(i, data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setDataSet(String json_array_str) {
		if(json_array_str != null && mCaster != null) {
			try {
				JSONArray jArray;
				jArray = new JSONArray(json_array_str);
				setDataSet(jArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void addDataSet(JSONDataSet data) {
		mListMemberDataSet.add(data);
	}

	public int getSize() {
		return mListMemberDataSet.size();
	}

	public JSONDataSet getJSONDataSet(int index) {
		return mListMemberDataSet.get(index);
	}

	/**
	 * Hands out the internal list itself through an unchecked cast, so edits by the caller change
	 * this set.
	 */
	public <T> ArrayList<T>  getArrayList() {
		return (ArrayList<T>)mListMemberDataSet;
	}

	public void clear() {
		if(mListMemberDataSet != null)
			mListMemberDataSet.clear();
	}

	public ArrayList<String> getTitleArrayList() {
		ArrayList<String> titlelist = new ArrayList<String>();

		for(int i = 0; i < mListMemberDataSet.size(); i++) {
			titlelist.add(mListMemberDataSet.get(i).getMajorKeyName());
		}
		return titlelist;
	}

	/**
	 * Keeps every item whose Integer value under keyname differs from skipindex; items lacking the
	 * key or holding a non-Integer are dropped. Example: values 0, 3 and 5 with skipindex 0 give a
	 * set holding the 3 and 5 items, the same instances rather than copies.
	 */
	public JSONArrayDataSet getMainItem(String keyname, int skipindex) {
		JSONArrayDataSet dataset = new JSONArrayDataSet((String) null, mCaster);
		for(int i = 0; i < mListMemberDataSet.size(); i++) {
			int index;

			JSONDataSet data = mListMemberDataSet.get(i);

			try {
				index = data.getIntegerValue(keyname);
				if(index != skipindex) {
					dataset.addDataSet(data);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return dataset;
	}

	public JSONArray getJSONArray() {
		JSONArray array = new JSONArray();

		for(int i = 0; i < mListMemberDataSet.size(); i++) {
			JSONDataSet data = mListMemberDataSet.get(i);
			array.put(data.getOriginalJSONObject());
		}

		return array;
	}

}
