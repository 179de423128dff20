package kr.co.galdera.ddm.orderlist;

/**
 * Tab that keeps only offline orders from the shared list reply.
 */
public class TabOrderOfflineFragment extends TabOrderBaseFragment {

	public TabOrderOfflineFragment() {
		super(18, CHECK_OFFLINE);
	}

}
