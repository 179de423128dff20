/*
 * Order tab that keeps only orders whose isOnline is false.
 */
package kr.co.galdera.ddm.orderlist;

import kr.co.galdera.ddm.common.list.CommonListView;

public class TabOrderOfflineFragment extends TabOrderBaseFragment {

	public TabOrderOfflineFragment() {
		super(CommonListView.LIST_ID_CUSTOMER_ORDER, CHECK_OFFLINE);
	}

}
