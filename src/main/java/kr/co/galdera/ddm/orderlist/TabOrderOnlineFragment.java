package kr.co.galdera.ddm.orderlist;

/**
 * Tab that keeps only online orders from the shared list reply.
 */
public class TabOrderOnlineFragment extends TabOrderBaseFragment {

	public TabOrderOnlineFragment() {
		super(18, CHECK_ONLINE);
	}

}
