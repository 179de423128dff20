/*
 * Reads a building response whose "data" object holds named arrays, and caches that object in
 * mData on first use. getBuildingInfo picks one array by name and wraps it in a JSONArrayDataSet.
 * That wrapper's factory yields BuildingIndexDataSet instances, which read idx, unit_id and
 * corperate_num as ints and name as a string.
 */
package kr.co.galdera.ddm.dataset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingInfoDataSet extends JSONDataSet {
	/**
	 * Cache of the "data" object; getData reloads it whenever it is null or empty.
	 */
	private JSONObject	mData;

	public enum Element {
		data, building, buildingFloor, buildingFloorUnit, buildingBusiness
	};

	public enum BuildingMemberDataSetElement {
		idx, corperate_num, name, unit_id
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

	public JSONObject getData() {
		// An empty object is also retried, so data filled in after the first call is still picked
		// up.
		if (mData == null || mData.length() < 1) {
			try {
				JSONObject json = getJSONObject(Element.data.name());

				mData = json;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mData;
	}

	public JSONArrayDataSet getBuildingInfo(String name) {
		// getData already handles a null cache, so this guard only skips that call when mData is
		// set. An empty cached object is not refreshed on this path.
		if (mData == null)
			mData = getData();

		JSONArrayDataSet dataset = null;
		if (mData != null) {
			JSONArray jsonarray = null;

			try {
				// A missing name makes getJSONArray throw; the exception is printed and the method
				// returns null.
				jsonarray = mData.getJSONArray(name);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (jsonarray != null) {
				// The factory builds an inner-class instance, so each BuildingIndexDataSet is tied
				// to this BuildingInfoDataSet.
				dataset = new JSONArrayDataSet(jsonarray, new JSONArrayDataSet.DataSetClassInterface() {

					@Override
					public JSONDataSet getDataSetType() {
						return new BuildingIndexDataSet();
					}
				});
			}
		}

		return dataset;
	}

	/**
	 * Non-static inner class, so creating one needs an enclosing BuildingInfoDataSet.
	 */
	public class BuildingIndexDataSet extends JSONDataSet {
		@Override
		public Enum[] getElementList() {
			return BuildingMemberDataSetElement.values();
		}

		@Override
		public String getDataSetCode() {
			return BuildingIndexDataSet.class.getName();
		}

		@Override
		public String getMajorKeyName() {
			// Returns the name value itself, not a key name.
			return getName();
		}

		public int getIndex() {
			int index = -1;

			try {
				index = getIntegerValue(BuildingMemberDataSetElement.idx.name());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return index;
		}

		public String getName() {
			String str = null;

			try {
				str = getStringValue(BuildingMemberDataSetElement.name.name());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return str;
		}

		public int getRoomIndex() {
			int index = -1;

			try {
				index = getIntegerValue(BuildingMemberDataSetElement.unit_id.name());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return index;
		}

		public int getCorporateNumber() {
			int number = -1;

			try {
				// corperate_num is read as an int; a read failure leaves -1.
				number = getIntegerValue(BuildingMemberDataSetElement.corperate_num.name());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return number;
		}
	}
}
