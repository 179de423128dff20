/*
 * Builds every common dialog on one layout. The constructor wires the title, body and button
 * views, then subclasses add body views and buttons. Clicks go through onButtonClick, which a
 * subclass may override to change when the dialog closes. Key events reach an optional key
 * listener before the default Dialog handling.
 */
package kr.co.galdera.ddm.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdera.ddm.R;

/**
 * Frame shared by the common dialogs: an optional title, a body that each dialog type fills and a
 * row of buttons. A button click is reported to the listener first and closes the dialog after.
 */
public class BaseVariableDialog extends Dialog {
    
    /**
     * stringresid is the button's string resource id when the buttons were given as ids, or the
     * button's index when they were given as labels.
     */
    public interface DialogButtonOnClickListener {
        public void onClick(DialogInterface dialog, int stringresid);
    }
    
    /**
     * A true return consumes the key; false leaves it to the dialog, where Back cancels.
     */
    public interface DialogKeyListener {
        public boolean onKeyUp(DialogInterface dialog, int keyCode, KeyEvent event);
        public boolean onKeyDown(DialogInterface dialog, int keyCode, KeyEvent event);
    }
    
    private TextView mTitle;
    private LinearLayout mBody;
    private LinearLayout mButtonLayout;
    /**
     * Both listeners are optional; with none set, a button still closes the dialog and keys get
     * the default handling.
     */
    private DialogButtonOnClickListener mButtonListener = null;
    private DialogKeyListener mKeyListener = null;
    
    /**
     * A null or empty title hides the title line.
     */
    public BaseVariableDialog(Context context, String title) {
        // The device default dialog theme without an action bar gives the window its base style.
        super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        // The no-title feature must be requested before setContentView, because Android refuses
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dialog_base);
        // The layout draws its own background, so the theme's frame is removed.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        mTitle = (TextView)findViewById(R.id.common_dialog_title);
        mBody = (LinearLayout)findViewById(R.id.common_dialog_body);
        mButtonLayout = (LinearLayout)findViewById(R.id.common_dialog_button_layout);
        
        // With no title, the title view keeps the visibility the layout gives it.
        if( title != null && !title.isEmpty() ) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
        }
    }
    
    protected void addBodyView(View view) {
        // Views are appended after any added earlier, so subclasses add them in display order.
        mBody.addView(view);
    }
    
    /**
     * One button per string id, in order; a click reports the id.
     */
    protected void setButtons(int[] stringResIds) {
        // A null array adds no buttons and leaves the button row as the layout sets it.
        if( stringResIds != null ) {
            for( int resId : stringResIds ) {
                addButton(getContext().getString(resId), resId);
            }
        }
    }
    
    /**
     * One button per label, in order; a click reports the label's index.
     */
    protected void setButtons(String[] labels) {
        if( labels != null ) {
            for( int i = 0; i < labels.length; i++ ) {
                // Example: labels {"Yes", "No"} make two buttons that report 0 and 1.
                addButton(labels[i], i);
            }
        }
    }
    
    /**
     * value is captured per button, so each click reports its own id or index.
     */
    private void addButton(String label, final int value) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onButtonClick(value);
            }
        });
        // Zero width with weight 1 splits the row equally, so three buttons each get a third.
        mButtonLayout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        // The row is shown as soon as the first button is added.
        mButtonLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * The listener runs before the dismiss, so its result is set when the dismiss listener fires.
     */
    protected void onButtonClick(int value) {
        if( mButtonListener != null ) {
            mButtonListener.onClick(this, value);
        }
        dismiss();
    }
    
    public void setDialogButtonOnClickListener(DialogButtonOnClickListener l) {
        mButtonListener = l;
    }
    
    public void setDialogKeyListener(DialogKeyListener l) {
        mKeyListener = l;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key listener sees the key before the Dialog does.
        if( mKeyListener != null && mKeyListener.onKeyDown(this, keyCode, event) ) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if( mKeyListener != null && mKeyListener.onKeyUp(this, keyCode, event) ) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
