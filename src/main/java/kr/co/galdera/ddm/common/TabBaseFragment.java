package kr.co.galdera.ddm.common;

/**
 * Fragment shown in a tab of a FragmentTabHost; the host activity forwards Back and refresh
 * requests to the current tab.
 */
public abstract class TabBaseFragment extends BaseFragment {
    
    /**
     * @return true if the activity may close
     */
    public abstract boolean onBackPressed();
    
    /**
     * Reloads the tab's list; searchWord is the last search word and may be null.
     */
    public abstract void onRefresh(String searchWord);
}
