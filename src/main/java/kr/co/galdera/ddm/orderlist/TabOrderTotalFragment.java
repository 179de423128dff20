/*
 * Order tab that shows every order, with no online or offline filter.
 */
package kr.co.galdera.ddm.orderlist;

import kr.co.galdera.ddm.common.list.CommonListView;

public class TabOrderTotalFragment extends TabOrderBaseFragment {

	public TabOrderTotalFragment() {
		super(CommonListView.LIST_ID_CUSTOMER_ORDER, CHECK_NONE);
	}

	
}
