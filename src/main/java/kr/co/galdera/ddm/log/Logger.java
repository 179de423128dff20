/*
 * Thin static wrappers over android.util.Log that put every message under the single tag "DDM" and
 * prefix it with the caller's own tag. Each two-argument level method passes a null Context to its
 * Context overload, and that overload never reads the Context. popupShow is the only member that
 * shows anything on screen, as a long Toast.
 */
package kr.co.galdera.ddm.log;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Logger {
    public final static boolean LOG = true;

    public final static boolean MEMORY_LOG = false;

    public final static boolean FILE_LOG = false;

    public final static boolean LOG_EXCEPTION = true;

    public final static boolean EMULATOR = true;

    /**
     * Each level method has a parameter also named TAG that hides this field, so the field has to
     * be written as Logger.TAG to reach it.
     */
    private static String TAG = "DDM";

    public static void Err(String TAG, String logString) {
            Err(null, TAG, logString);

    }

    public static void Err(Context mContext, String TAG, String logString) {
            // Example: Err("Net", "timeout") writes "Net timeout" at error level under the tag
            // DDM.
            Log.e(Logger.TAG, TAG + " " + logString);

    }

    public static void Warn(String TAG, String logString) {
            Warn(null, TAG, logString);
    }

    public static void Warn(Context mContext, String TAG, String logString) {
            Log.w(Logger.TAG, TAG + " " + logString);
    }

    public static void Debug(String TAG, String logString) {
            Debug(null, TAG, logString);
    }

    public static void Debug(Context mContext, String TAG, String logString) {
            Log.d(Logger.TAG, TAG + " " + logString);
    }

    public static void Verbose(String TAG, String logString) {
            Verbose(null, TAG, logString);
    }

    public static void Verbose(Context mContext, String TAG, String logString) {
            Log.v(Logger.TAG, TAG + " " + logString);
    }

    public static void Info(String TAG, String logString) {
            Info(null, TAG, logString);
    }

    public static void Info(Context mContext, String TAG, String logString) {
            Log.i(Logger.TAG, TAG + " " + logString);
    }

    public static void sendLogMessage(Context context, String title) {
    }


    /**
     * The Context must be able to show a Toast, and Toast calls need a thread with a Looper,
     * normally the main thread.
     */
    public static void popupShow(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG)
                .show();
    }

}
