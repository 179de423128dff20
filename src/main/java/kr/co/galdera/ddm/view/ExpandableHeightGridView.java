/*
 * Makes a GridView measure to the full height of its content by replacing whatever height
 * constraint its parent passes with a very large AT_MOST spec; the width spec passes through
 * unchanged.
 */
package kr.co.galdera.ddm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that is always as tall as all its rows, so it can sit inside a ScrollView without a
 * scroll of its own.
 */
public class ExpandableHeightGridView extends GridView {
    
    public ExpandableHeightGridView(Context context) {
        super(context);
    }
    
    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * The largest height a measure spec can carry, as AT_MOST, makes GridView measure every row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by two keeps the size inside the bits a measure spec has for its size,
        // since the top two bits of the int hold the mode.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
