/*
 * Unfiltered wholesale tab whose no-arg constructor fixes the list id and filter for recreation.
 */
package kr.co.galdera.ddm.bizcustomerlist;

import kr.co.galdera.ddm.common.list.CommonListView;

/**
 * Wholesale customer tab that shows every customer link.
 */
public class TabCustomerTotalFragment extends TabCustomerFragment {

	public TabCustomerTotalFragment() {
		super(CommonListView.LIST_ID_CUSTOMER_LIST, CHECK_NONE);
	}

}
