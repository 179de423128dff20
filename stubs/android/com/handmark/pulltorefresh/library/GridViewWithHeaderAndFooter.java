// Stand-in: the app imports this grid under the pull-to-refresh package; the served grid-view-with-header-footer library does the work.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
