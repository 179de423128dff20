/*
 * Base fragment that holds a tag name for subclasses to set and read, plus a helper that swaps
 * fragments inside a container through the activity's support fragment manager.
 */
package kr.co.galdera.ddm.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * Base of the app's fragments: each carries a tag name, and a fragment can put the next one in
 * its place while keeping itself on the back stack.
 */
public class BaseFragment extends Fragment {
    
    /**
     * Reports an item picked in a list fragment with its position and data.
     */
    public interface ListFragmentClickListener {
        public void OnClickedItem(int position, Object data);
    }
    
    /**
     * Null until a subclass calls setTagName.
     */
    private String mTagName = null;
    
    public BaseFragment() {
        super();
    }
    
    protected void setTagName(String tag) {
        mTagName = tag;
    }
    
    public String getTagName() {
        return mTagName;
    }
    
    /**
     * Replaces the container's fragment with the given one under the tag. The step is added to
     * the back stack, so Back returns to the fragment shown before.
     */
    protected void setCurrentFragment(int containerViewId, Fragment fragment, String tag) {
        // Needs the fragment to be attached, since getActivity() supplies the manager.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(containerViewId, fragment, tag);
        // The tag is also the back stack entry name, so the same string identifies both the
        // fragment and this step.
        ft.addToBackStack(tag);
        ft.commit();
    }
}
