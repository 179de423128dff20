/*
 * Text message dialog: the constructors set the title and buttons through the base class, and each
 * addTextView call appends a centred TextView to the body.
 */
package kr.co.galdera.ddm.common.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import kr.co.galdera.ddm.R;

/**
 * Message dialog: one text line per addTextView call above the buttons.
 */
public class CommonDialogTextType extends BaseVariableDialog {
    
    public CommonDialogTextType(Context context, String title, int[] buttonStringIds) {
        super(context, title);
        setButtons(buttonStringIds);
    }
    
    public CommonDialogTextType(Context context, String title, String[] buttonLabels) {
        super(context, title);
        setButtons(buttonLabels);
    }
    
    public CommonDialogTextType(Context context, int[] buttonStringIds) {
        // Builds the untitled version; the cast marks the null as the String title.
        this(context, (String)null, buttonStringIds);
    }
    
    /**
     * @param colorResId color resource of the text
     * @param textSize size in sp
     */
    public void addTextView(String text, int colorResId, int textSize) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        // colorResId is looked up as a colour resource, not used as a colour value.
        textView.setTextColor(getContext().getResources().getColor(colorResId));
        textView.setTextSize(textSize);
        textView.setGravity(Gravity.CENTER);
        addBodyView(textView);
    }
    
    public void addTextView(int stringResId) {
        // Default style: white text at 15 sp.
        addTextView(getContext().getString(stringResId), R.color.white, 15);
    }
}
