/*
 * Samples the process's total PSS at a fixed interval, logs each change, and can show the latest
 * reading on screen. startTracking starts a daemon thread that calls print in a loop. print
 * compares each sample with the previous one, skips readings that are unchanged, and hands the
 * message to a Handler that updates the optional TextView. stopTracking interrupts that thread and
 * detaches the view. Because startTracking calls stopTracking first, setMemDispView has to be
 * called after startTracking or the view is cleared.
 */
package kr.co.galdera.ddm.log;

import android.app.Activity;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Memory {

    private static final String TAG = "Memory Tracking";

    private static Thread mThread = null;

    private static float mLastPss = 0;

    private static TextView mView = null;

    /**
     * Built with no Looper argument, so it belongs to the Looper of the thread that first loads
     * this class. mView is then written on that thread and not on the sampling thread.
     */
    static private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (mView != null) { // null인 상황에서도 thread 관리 하고 있으므로 가끔 들어옴.
                mView.setText((String) msg.obj);
            }
        };
    };

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException. The
     * view is a 30-pixel-high strip added over the top of the existing content.
     */
    public static void setMemDispView(Context context) {

        TextView memTxt = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 30);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        memTxt.setLayoutParams(lp);
        ((Activity) context).addContentView(memTxt, lp);

        mView = memTxt;

    }

    public static void print() {

        Debug.MemoryInfo mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(mi);

        // getTotalPss reports kilobytes, so dividing by 1024 gives megabytes; for example, 51200
        // kB becomes 50.00MB.
        float newPss = mi.getTotalPss() / 1024.0f;

        // mLastPss is reset to 0 on each start, so the first sample always counts as an increase
        // and is logged.
        float gap = newPss - mLastPss;
        String mark;
        if (gap > 0) {
            mark = "\u2191";
        } else if (gap < 0) {
            mark = "\u2193";
        } else {
            // A reading equal to the last one is neither logged nor shown.
            return;
        }

        String msg = String.format("[PSS] Memory use %.2fMB (%f %s)", newPss,
                gap, mark);

        Logger.Warn(TAG, msg);
        mLastPss = newPss;

        Message m = new Message();
        m.obj = msg;
        mHandler.sendMessage(m);
    }

    public static void startTracking() {
        Memory.startTracking(5000);
    }

    public static void startTracking(final long interval) {
        // Interrupts any running loop so that only one sampling thread remains active.
        Memory.stopTracking();

        mLastPss = 0;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    Memory.print();
                    try {
                        // An interrupt that lands during print leaves the interrupted flag set,
                        // and the while condition then ends the loop.
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        // 의도적으로 interrupt 시킨경우 무시하고 루프 break;
                        break;
                    }
                }
            }
        });
        // As a daemon thread it does not keep the process alive on its own.
        mThread.setDaemon(true);
        mThread.start();

    }

    public static void stopTracking() {

        if (mThread != null) {
            mThread.interrupt();
        }
        mView = null;
    }
}
