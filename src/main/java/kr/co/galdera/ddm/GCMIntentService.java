/*
 * A GCM push service with two jobs. When registration succeeds, it saves the registration id to
 * preferences and posts it to the server with the member index, OS and language. When a push
 * message arrives, it reads the "msg" extra and, if the alarm preference is on, launches
 * GlobalDialogActivity as a text dialog through a PendingIntent.
 */
package kr.co.galdera.ddm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.log.Logger;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.preferences.Preference;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Passes a fixed sender id to the superclass.
     */
    public GCMIntentService() {
        this("000000000000");
    }

    public GCMIntentService(String senderId) {
        super(senderId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onError(Context context, String errorId) {

    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        // A null intent or a missing "msg" extra is ignored. Exceptions are printed and not
        // rethrown, so a malformed message does not stop the service.
        if( intent != null )
        {
            try
            {
                String msg = intent.getStringExtra("msg");

                if( msg != null )
                {
                    showGlobalDialog(msg);
                }
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    private void showGlobalDialog( String message )
    {
        // When the alarm checkbox preference is off, the message is dropped without any notice.
        if( Preference.getAlarmCheckBox(this) )
        {
            Intent intent = new Intent(this, GlobalDialogActivity.class);

            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
            // context, not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(GlobalDialogActivity.KEY_DIALOG_TYPE,
                    GlobalDialogActivity.DialogType.DIALOG_TEXT.ordinal());

            // The title is empty, so the dialog shows only the body.
            intent.putExtra(GlobalDialogActivity.KEY_DIALOG_TITLE,
                    "");

            // The body is sent as a String array because GlobalDialogActivity reads it with
            // getStringArrayExtra and adds one text view per element.
            String[] storageBody = { message };

            intent.putExtra(GlobalDialogActivity.KEY_DIALOG_BODY,
                    storageBody);

            // FLAG_ONE_SHOT makes the PendingIntent usable only once, and it is sent right away.
            PendingIntent localPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            try {
                localPendingIntent.send();
            } catch (PendingIntent.CanceledException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onRegistered(Context context, String regId) {

        // The id is saved before the server call, so it is kept even if that request fails.
        Preference.setPushRegistrationId(context, regId);

        sendPushRegisterId(context, regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {

    }

    private ServerUtils.OnQueryProcessListener mListener = new ServerUtils.OnQueryProcessListener() {
        @Override
        public void onServerLoadingStart(int queryid) {

        }

        @Override
        public void onServerLoadingEnd(int queryid) {

        }

        @Override
        public void onServerResultComplete(HttpRequestAsyncTask task,
                                           int queryid, int result, Object data) {
            // Only a 200 response with valid JSON is logged. Every other result, and every error,
            // is ignored.
            switch (result) {
                case HttpURLConnection.HTTP_OK: {
                    String json = data.toString();
                    if (Utils.isVaildJson(json)) {
                        Logger.Info(getClass().getSimpleName(), "push id update complete");
                    }
                }
                break;
            }
        }

        @Override
        public void onErrorMessage(HttpRequestAsyncTask task, int queryid,
                                   int result, String errormsg) {
        }
    };

    private void sendPushRegisterId( Context context, String push_id )
    {
        ArrayList<NameValuePair> postParamList = new ArrayList<NameValuePair>();

        // The member index comes from the local database and is sent as a decimal string.
        int nMemberIdx = DbManager.getInstance().getUserMemberIdx(context);
        postParamList.add(new BasicNameValuePair("member_idx", Integer.toString(nMemberIdx)));
        postParamList.add(new BasicNameValuePair("device_id", push_id));

        postParamList.add(new BasicNameValuePair("os", "aos"));
        postParamList.add(new BasicNameValuePair("lang", "ko"));

        // Request id 0, with the post parameters built above.
        HttpRequestAsyncTask task = ServerUtils.getRequester(context, mListener, ServerAPI.insertPushDevice(), postParamList, 0);
        task.execute(new Object());
    }
}
