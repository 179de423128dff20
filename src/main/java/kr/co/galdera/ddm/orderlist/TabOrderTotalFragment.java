package kr.co.galdera.ddm.orderlist;

/**
 * Tab that shows every order in the reply without filtering.
 */
public class TabOrderTotalFragment extends TabOrderBaseFragment {

	public TabOrderTotalFragment() {
		super(18, CHECK_NONE);
	}

	
}
