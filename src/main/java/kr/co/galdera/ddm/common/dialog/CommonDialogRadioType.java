/*
 * Single-choice dialog over any item type. The items are copied into mItems and shown through an
 * ArrayAdapter; a tapped row reports its position and the matching item, then the dialog closes.
 * setCheck marks the starting choice on the same ListView.
 */
package kr.co.galdera.ddm.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.galdera.ddm.R;

/**
 * Single choice list. Picking a row reports its position and item to the listener and closes the
 * dialog.
 */
public class CommonDialogRadioType<T> extends BaseVariableDialog {
    
    /**
     * position indexes the items the dialog was built with, and select is the item there.
     * checkedresid is the id of the picked row view.
     */
    public interface DialogRadioTypeListener<T> {
        public void onClick(DialogInterface dialog, int checkedresid, int position, T select);
    }
    
    /**
     * A copy of the caller's items, so later changes to their list do not shift positions here.
     */
    private ArrayList<T> mItems;
    private ListView mListView;
    private DialogRadioTypeListener<T> mListener = null;
    
    public CommonDialogRadioType(Context context, String title, List<? extends T> items) {
        super(context, title);
        mItems = new ArrayList<T>(items);
        
        mListView = new ListView(getContext());
        // Single choice mode keeps at most one row checked, so setCheck(2, true) unmarks any
        // earlier row.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // ArrayAdapter shows each item's toString() in the row layout's TextView.
        mListView.setAdapter(new ArrayAdapter<T>(getContext(), R.layout.common_dialog_radio_item, mItems));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if( mListener != null ) {
                    // position indexes mItems, the same list the adapter shows, so the reported
                    // item matches the tapped row.
                    mListener.onClick(CommonDialogRadioType.this, view.getId(), position, mItems.get(position));
                }
                dismiss();
            }
        });
        addBodyView(mListView);
    }
    
    public CommonDialogRadioType(Context context, String title, T[] items) {
        // Arrays.asList wraps the array and the other constructor copies it, so the dialog does
        // not keep the caller's array.
        this(context, title, Arrays.asList(items));
    }
    
    /**
     * Marks the row at position as the current choice before the dialog shows.
     */
    public void setCheck(int position, boolean checked) {
        // Works at any time after construction, since the list view is made in the constructor.
        mListView.setItemChecked(position, checked);
    }
    
    public void setDialogListener(DialogRadioTypeListener<T> l) {
        mListener = l;
    }
}
