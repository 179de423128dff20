/*
 * Offline-only wholesale tab whose no-arg constructor fixes the list id and filter, so the
 * framework can recreate it.
 */
package kr.co.galdera.ddm.bizcustomerlist;

import kr.co.galdera.ddm.common.list.CommonListView;

/**
 * Wholesale customer tab that shows only offline customers.
 */
public class TabCustomerOfflineFragment extends TabCustomerFragment {

	public TabCustomerOfflineFragment() {
		super(CommonListView.LIST_ID_CUSTOMER_LIST, CHECK_OFFLINE);
	}

}
