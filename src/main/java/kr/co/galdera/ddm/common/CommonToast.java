/*
 * Builds the app's toasts with the platform Toast; the string-id overload resolves the text
 * through the given context and then delegates to the text overload.
 */
package kr.co.galdera.ddm.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast used across the app; the caller shows the returned toast.
 */
public class CommonToast {
    
    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getString(resId), duration);
    }
    
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
