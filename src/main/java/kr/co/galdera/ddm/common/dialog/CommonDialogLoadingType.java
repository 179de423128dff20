/*
 * Loading spinner dialog built on the base frame, with no title and no buttons.
 */
package kr.co.galdera.ddm.common.dialog;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Spinner that covers the screen while work runs. It cannot be cancelled by the user; the owner
 * closes it, and it can be shown again afterwards.
 */
public class CommonDialogLoadingType extends BaseVariableDialog {
    
    public CommonDialogLoadingType(Context context) {
        super(context, null);
        // Back and outside touches no longer close it, so only dismiss() from code does.
        setCancelable(false);
        addBodyView(new ProgressBar(getContext()));
    }
}
