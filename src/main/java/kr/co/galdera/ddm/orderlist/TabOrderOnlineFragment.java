/*
 * Order tab that keeps only orders whose isOnline is true.
 */
package kr.co.galdera.ddm.orderlist;

import kr.co.galdera.ddm.common.list.CommonListView;

public class TabOrderOnlineFragment extends TabOrderBaseFragment {

	public TabOrderOnlineFragment() {
		super(CommonListView.LIST_ID_CUSTOMER_ORDER, CHECK_ONLINE);
	}

}
