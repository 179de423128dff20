/*
 * Shows two version strings on a titled screen: the installed app's version name and the latest
 * version kept in preferences, read from the "aos" key of a stored JSON string. All of the work
 * happens once in onCreate. The check button is wired to this activity, and its click handler
 * matches the button id and takes no action. The helper that builds styled text views is not
 * called from onCreate.
 */
package kr.co.galdera.ddm.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.preferences.Preference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVerInfoActivity extends TitleBarActivity implements View.OnClickListener {

    private String TAG = "["+getClass().getSimpleName()+"]";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_app_ver_info_activity);
        setTitleBarTitleName(getString(R.string.appverinfo_title));
        PackageInfo pi = null;
        try {
            // Flag 0 requests the basic package info only; versionName is the only field read from
            // it below.
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String server = Preference.getVersionInfo(this);
        String serverversion = null;
        try {
            // The stored preference is parsed as a JSON object; if parsing fails, the exception is
            // printed and serverversion stays null.
            serverversion = new JSONObject(server).getString("aos");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String currentver = pi.versionName;

        TextView recentVer = (TextView)findViewById(R.id.recent_ver);
        // The label is the resource string, then " V.", then the version; for example, a stored
        // version of 1.2 gives "<label> V.1.2".
        recentVer.setText(getString(R.string.appverinfo_recent_ver)+" V."+serverversion);
        TextView currVer = (TextView)findViewById(R.id.current_ver);
        currVer.setText(getString(R.string.appverinfo_current_ver)+" V."+currentver);
        Button btn = (Button)findViewById(R.id.ver_check);
        btn.setOnClickListener(this);

        LinearLayout layout = (LinearLayout)findViewById(R.id.update_info);
    }

    /**
     * Builds a full-width, wrap-height gray TextView whose size of 31 is given in raw pixels, so
     * it does not scale with screen density.
     */
    private TextView makeTextView(String txt){
        TextView tv = new TextView(this);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setText(txt);
        tv.setTextColor(getResources().getColor(R.color.gray_color_level5));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 31.f);
        return tv;
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ver_check:
                break;
        }
    }


}
