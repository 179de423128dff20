/*
 * An activity that shows a text dialog from intent extras, even over the lock screen. The first
 * time it shows in an instance, it plays the notification sound and vibrates. OK launches
 * SplashActivity when no task of the app is running. When the dialog is dismissed, the result is
 * broadcast to an optional action. onNewIntent re-reads the extras and replaces the dialog on
 * screen.
 */
package kr.co.galdera.ddm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.List;

import kr.co.galdera.ddm.common.dialog.BaseVariableDialog;
import kr.co.galdera.ddm.common.dialog.CommonDialogTextType;

public class GlobalDialogActivity extends Activity {

    public static final int OVER_WRITE_SINGLE = 0;
    public static final int OVER_WRITE_MULTI = 1;

    public static final int CANCEL = 2;

    public static final int COMMON_DIALOG_OK         = 0;
    public static final int COMMON_DIALOG_CANCEL     = 1;

    public static final String KEY_DIALOG_TYPE = "dialog_type";
    public static final String KEY_DIALOG_TITLE = "dialog_title_string";
    public static final String KEY_DIALOG_BODY = "dialog_body_string";

    public static final String KEY_BROADCAST_ACITON = "broadcast_action";

    public static final String KEY_DIALOG_CHECKED = "dialog_isChecked";

    public static final String KEY_DIALOG_RESULT = "dialog_result";
    public static final String KEY_DATA_LIST = "data_list";

    public static final String KEY_NEVER_OPEN = "never_open";

    public static final String KEY_CLOSE_TEXT = "close_text";

    private GlobalDialogActivity mDialogActivity;

    private CommonDialogTextType mDialog;

    private boolean mIsBackClose;

    private int mCloseButtonTextId;

    public enum DialogType
    {
        DIALOG_CHECKBOX,
        DIALOG_INPUT,
        DIALOG_LIST,
        DIALOG_RADIO,
        DIALOG_TABLE,
        DIALOG_TEXT,
    }

    private int mType = 0;
    /**
     * Starts at CANCEL (2), so a dismissal without a button press, or through a button matched by
     * neither case below, broadcasts 2. Button presses set COMMON_DIALOG_OK (0) or
     * COMMON_DIALOG_CANCEL (1).
     */
    private int mResult = CANCEL;
    private String mAction = new String();
    private String mResultKey = new String();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsBackClose = false;

        init();
    }

    public void init()
    {
        mDialogActivity = this;
        // These flags let the dialog appear over the lock screen and turn the screen on.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        Intent i = getIntent();

        // The default 0 is the ordinal of DIALOG_CHECKBOX. Only the ordinal of DIALOG_TEXT (5)
        // produces a dialog in showDialog.
        mType = i.getIntExtra(GlobalDialogActivity.KEY_DIALOG_TYPE, 0);

        mAction = getIntent().getStringExtra(GlobalDialogActivity.KEY_BROADCAST_ACITON);

        mResultKey = getIntent().getStringExtra(GlobalDialogActivity.KEY_DIALOG_RESULT);

        // 0 means no custom close text, which selects the standard cancel button below.
        mCloseButtonTextId = getIntent().getIntExtra(GlobalDialogActivity.KEY_CLOSE_TEXT, 0);

        showDialog();
    }

    private void showDialog()
    {
        if( mType == DialogType.DIALOG_TEXT.ordinal() )
        {
            showTextDialog();
        }

        else if( mType == DialogType.DIALOG_TEXT.ordinal() )
        {
            showTextDialog();
        }
    }

    private void showTextDialog()
    {
        // A dialog already on screen is dismissed, which runs its dismiss listener, and the sound
        // and vibration are skipped. Only the first dialog in this instance rings.
        if(mDialog != null)
        {
            mDialog.dismiss();
        }

        else
        {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();

            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 500 ms. This needs the VIBRATE permission.
            v.vibrate(500);
        }

        String title = null;
        if( getIntent().hasExtra(KEY_DIALOG_TITLE) )
        {
            title = getIntent().getStringExtra(KEY_DIALOG_TITLE);
        }

        String[] storageBody = null;
        if( getIntent().hasExtra(KEY_DIALOG_BODY) )
        {
            storageBody = getIntent().getStringArrayExtra(KEY_DIALOG_BODY);
        }

        CommonDialogTextType textdialog = null;

        // Without a close text id, the second button is cancel and the key listener does not close
        // the activity. With one, the second button uses that text and any key release finishes
        // the activity.
        if(mCloseButtonTextId == 0)
        {
            mIsBackClose = false;

            textdialog = new CommonDialogTextType(mDialogActivity, title,
                    new int[] { R.string.common_confirm, R.string.cancel });
        }

        else
        {
            mIsBackClose = true;

            textdialog = new CommonDialogTextType(mDialogActivity, title,
                    new int[] { R.string.common_confirm, mCloseButtonTextId });
        }

        mDialog = textdialog;

        if( storageBody != null )
        {
            for( int i = 0; i < storageBody.length; i++ )
            {
                // Adds one text view per body string, in white at size 13.
                textdialog.addTextView(storageBody[i], R.color.white, 13);
            }
        }

        textdialog.setDialogButtonOnClickListener(new BaseVariableDialog.DialogButtonOnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int stringresid) {
                // Buttons are told apart by their string resource id. A custom close button
                // matches neither case unless its id is R.string.cancel, so only finish runs for
                // it.
                switch (stringresid) {
                    // Ok
                    case R.string.common_confirm: {
                        mResult = COMMON_DIALOG_OK;
                        startApp();
                    }
                    break;

                    // Cancel
                    case R.string.cancel:{
                        mResult = COMMON_DIALOG_CANCEL;
                    }
                    break;
                }

                // Every button press finishes the activity.
                mDialogActivity.finish();
            }
        });

        textdialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // The broadcast is sent only when an action was given, and the result extra is
                // added only when a result key was also given.
                if( mAction != null && !mAction.equals("") )
                {
                    Intent intent = new Intent(mAction);

                    if( mResultKey != null && !mResultKey.equals("") )
                    {
                        intent.putExtra(mResultKey, mResult);
                    }

                    sendBroadcast(intent);
                }
            }
        });

        textdialog.setDialogKeyListener(new BaseVariableDialog.DialogKeyListener() {
            @Override
            public boolean onKeyUp(DialogInterface dialog,
                                   int keyCode, KeyEvent event) {
                boolean retVal = false;
                // Only with a custom close text does any key release finish the activity and
                // consume the event. Otherwise false lets the dialog handle the key.
                if(mIsBackClose)
                {
                    finish();
                    retVal =  true;
                }
                return retVal;
            }

            @Override
            public boolean onKeyDown(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {
                return false;
            }
        });

        mDialog.show();
    }

    private void startApp()
    {
        // The app counts as running when some task has a base activity from this package other
        // than this dialog. Only when none is found is the splash screen started in a new task.
        if( !isRunningProcess(this, "kr.co.galdera.ddm") )
        {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    // 현재 실행중인 기기의 Activity 정보를 가져오기 위해 추가한 메소드
    public static boolean isRunningProcess(Context context, String packageName)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                ACTIVITY_SERVICE);

        // Inspects at most 100 running tasks. From Android 5.0 this call returns only the caller's
        // own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
        boolean isAlive = false;
        for( ActivityManager.RunningTaskInfo task:tasks )
        {
            // A task whose base is this dialog activity is not counted, so the dialog's own task
            // does not make the app look already running.
            if( task.baseActivity.getPackageName().equals(packageName) && !task.baseActivity.getClassName().
                    equals(GlobalDialogActivity.class.getName()) )
            {
                isAlive = true;

                break;
            }
        }
        return isAlive;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent calls below, and those in showTextDialog, read the new
        // extras.
        setIntent(intent);

        mType = getIntent().getIntExtra(GlobalDialogActivity.KEY_DIALOG_TYPE, 0);

        mAction = getIntent().getStringExtra(GlobalDialogActivity.KEY_BROADCAST_ACITON);

        mResultKey = getIntent().getStringExtra(GlobalDialogActivity.KEY_DIALOG_RESULT);

        mCloseButtonTextId = getIntent().getIntExtra(GlobalDialogActivity.KEY_CLOSE_TEXT, 0);

        // Shows the new dialog in place of the current one, without sound or vibration, because
        // mDialog is already set.
        showDialog();
    }
}
