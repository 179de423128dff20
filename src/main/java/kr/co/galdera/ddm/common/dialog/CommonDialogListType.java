/*
 * Builds a ListView of the given strings into the base body and adds one button per string id
 * below it. onButtonClick is overridden, so buttons report to this class's listener instead of the
 * base one and skip the base dismiss.
 */
package kr.co.galdera.ddm.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;

/**
 * List of texts with buttons below. A row tap reports the position and closes the dialog; a
 * button tap only reports the button's string id, and the listener decides whether to close.
 */
public class CommonDialogListType extends BaseVariableDialog {
    
    public interface DialogListTypeListener {
        public void onButtonClick(DialogInterface dialog, int which);
        public void onItemClick(DialogInterface dialog, int position);
    }
    
    /**
     * Without a listener, row taps still close the dialog and button taps do nothing.
     */
    private DialogListTypeListener mListener = null;
    
    public CommonDialogListType(Context context, String title, int[] buttonStringIds, ArrayList<String> items) {
        super(context, title);
        
        ListView listView = new ListView(getContext());
        // Each row is drawn from common_dialog_list_item with the item's text.
        listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.common_dialog_list_item, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if( mListener != null ) {
                    mListener.onItemClick(CommonDialogListType.this, position);
                }
                dismiss();
            }
        });
        addBodyView(listView);
        setButtons(buttonStringIds);
    }
    
    public void setDialogListener(DialogListTypeListener l) {
        mListener = l;
    }
    
    @Override
    protected void onButtonClick(int value) {
        if( mListener != null ) {
            // which is the button's string resource id, since the buttons come from
            // setButtons(int[]).
            mListener.onButtonClick(this, value);
        }
    }
}
