/*
 * Takes a company name or business id from two text fields and, after an empty check, opens
 * BizCustomerListActivity with that value as an intent extra. It also acts as the server listener
 * for an ID_COMPANY_SEARCH reply. On a 200 reply with valid JSON, it parses the "data" array into
 * CompanyDataSet rows and shows their titles in a radio dialog. Picking a row copies the company
 * name into the name field and into mSelectedCorporateName, which confirm() checks. The result
 * path and getData read mRequestDialog and mBuildInfoDataSet, which this class never assigns, so
 * both stay null unless set elsewhere.
 */
package kr.co.galdera.ddm.main.retail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.CommonDialogRadioType;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.BuildingInfoDataSet;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.response.CompanyDataSet;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen for business customers. It takes a corporate name or business id and opens
 * BizCustomerListActivity with it. It also handles an ID_COMPANY_SEARCH response by offering
 * the results in a radio dialog.
 */
public class BizCustomerActivity extends TitleBarActivity implements View.OnClickListener, ServerUtils.OnQueryProcessListener{

    public static final String TAG = BizCustomerActivity.class.getSimpleName();

    private BuildingInfoDataSet mBuildInfoDataSet;

    private EditText mCorporateName,mBusinessId;

    private Button mCorporateNameBtn,mBusinessIdBtn;

    private RequestDialog mRequestDialog;

    /**
     * Only mSelectedCorporateName is written, by the radio dialog selection, and only confirm()
     * reads it.
     */
    private String mSelectedBizId,mSelectedCorporateName;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bizcustomer_search);
        init();
    }

    /**
     * Called once from onCreate after setContentView, because each findViewById lookup needs the
     * inflated layout.
     */
    void init(){

        setTitleBarMode(TitleBarActivity.TitleBarMode.BACK_BTN);
        setTitleBarTitleName(getString(R.string.bizcustomer_title));
        mCorporateName = (EditText) findViewById(R.id.bizcustomer_corporate_name);
        mBusinessId = (EditText) findViewById(R.id.bizcustomer_id_edittext);
        mCorporateNameBtn =  (Button) findViewById(R.id.bizcustomer_corporate_search_btn);
        // This activity is the click listener for both search buttons, and onClick tells them
        // apart by view id.
        mCorporateNameBtn.setOnClickListener(this);
        mBusinessIdBtn = (Button) findViewById(R.id.bizcustomer_id_search_btn);
        mBusinessIdBtn.setOnClickListener(this);
        // The confirm button is hidden and is not given this listener, so the confirm case in
        // onClick only runs if some other code wires it.
        findViewById(R.id.bizcustomer_confirm_btn).setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    /**
     * The text comes from getText().toString(), so in practice only the empty check matters.
     * Whitespace passes: an input of " " is not empty and is sent to the list screen as is.
     */
    private void showCompanyListById(String idx){
        if(idx==null || idx.isEmpty()){
            CommonToast.makeText(this, R.string.bizcustomer_list_warning_empty, Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(this,BizCustomerListActivity.class);
            // Only the id key is set, so the list screen's requestDataSet takes its id branch.
            i.putExtra(BizCustomerListActivity.KEY_SEARCH_BY_ID, idx);
            startActivity(i);
        }
    }

    private void showCompanyListByName(String name){
        if(name==null || name.isEmpty()){
            CommonToast.makeText(this, R.string.bizcustomer_list_warning_empty, Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(this,BizCustomerListActivity.class);
            // Only the name key is set, and the list screen falls back to it when no id extra is
            // present.
            i.putExtra(BizCustomerListActivity.KEY_SEARCH_BY_NAME, name);
            startActivity(i);

        }
    }



    @Override
    public void onClick(View v){
        int resID = v.getId();
        switch (resID) {
            case R.id.bizcustomer_corporate_search_btn:{
                // Each case's block is followed by a break, so one click runs exactly one action.
                showCompanyListByName(mCorporateName.getText().toString());

            }
            break;
            case R.id.bizcustomer_id_search_btn:{

                showCompanyListById(mBusinessId.getText().toString());
            }
            break;
            case R.id.bizcustomer_confirm_btn:{
                confirm();
            }
            break;
            default:
                break;
        }
    }

    /**
     * With a titleKey, the method narrows the building-info array to its main item for that key;
     * without one, it returns the whole array. It returns null when mBuildInfoDataSet is null.
     */
    private JSONArrayDataSet getData(String dataKey, String titleKey, int titleKeyRes){
        JSONArrayDataSet retDataSet = null;
        if(mBuildInfoDataSet != null){
            if(titleKey != null){
                JSONArrayDataSet arrayDataSet = mBuildInfoDataSet.getBuildingInfo(dataKey);
                retDataSet = arrayDataSet.getMainItem(titleKey, titleKeyRes);
            }else{
                retDataSet = mBuildInfoDataSet.getBuildingInfo(dataKey);
            }
        }
        return retDataSet;
    }

    /**
     * The dialog's position "which" indexes the same arraySet whose titles were listed, so the
     * order of the titles and the order of the items must match.
     */
    private void showBusinessCompanyList(final JSONArrayDataSet arraySet){
        ArrayList<String> dataSet = arraySet.getTitleArrayList();
        CommonDialogRadioType<String> corpnameList = new CommonDialogRadioType<String>(this, getString(R.string.join_dialog_title_find_corporate_name), dataSet);
        corpnameList.setDialogListener(new CommonDialogRadioType.DialogRadioTypeListener() {

            @Override
            public void onClick(DialogInterface dialog, int checkedresid, int which, Object object){
                // A null object skips the selection entirely, leaving the field and
                // mSelectedCorporateName unchanged.
                if(object != null){
                    try {
                        // A failed cast or lookup is caught below and only printed, so that
                        // selection has no effect.
                        CompanyDataSet data = (CompanyDataSet) arraySet.getJSONDataSet(which);
                        if(data != null){
                            String corpName  = (String) data.getValue(CompanyDataSet.Element.name);
                            mCorporateName.setText(corpName);
                            mSelectedCorporateName =  corpName;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        corpnameList.show();
    }

    /**
     * Only warns when nothing has been selected and does nothing otherwise.
     */
    private void confirm(){
        if(mSelectedCorporateName == null || mSelectedCorporateName.isEmpty()){
            CommonToast.makeText(this, R.string.join_warning_empty_text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onServerLoadingStart(int reqid) {

    }

    @Override
    public void onServerLoadingEnd(int reqid) {

    }

    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int reqID, int resultCode, Object resultObject) {
        // Any non-200 code or invalid JSON is ignored silently, and onErrorMessage is also empty.
        if(resultCode == HttpStatus.SC_OK){
            String json = resultObject.toString();
            if(Utils.isVaildJson(json)){

                // The progress dialog is closed for every valid reply, before the request id is
                // checked.
                if(mRequestDialog !=null && mRequestDialog.isShowing()){
                    mRequestDialog.dismiss();
                }

                if(reqID == RequestID.ID_COMPANY_SEARCH ){
                    //json회신 값 CompanyDataSet으로 생성 의뢰
                    try{
                    JSONObject jsonParser = new JSONObject(json);
                            JSONArray arrayData = jsonParser.getJSONArray("data");
                            // The factory gives each array element its own new CompanyDataSet,
                            // which is why showBusinessCompanyList can cast items to that type.
                            JSONArrayDataSet JsonArray = new JSONArrayDataSet(arrayData, new JSONArrayDataSet.DataSetClassInterface() {

                                @Override
                                public JSONDataSet getDataSetType() {

                                    return new CompanyDataSet();
                                }
                            });

                            showBusinessCompanyList(JsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onErrorMessage(HttpRequestAsyncTask task,int reqid, int resultCode, String resultMsg) {

    }
}
