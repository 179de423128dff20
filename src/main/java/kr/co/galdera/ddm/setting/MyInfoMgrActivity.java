/*
 * Lets the signed-in user edit account and business details and replace the business background
 * image. onCreate restores the camera target, binds the views and calls updateLayout, which fills
 * the fields from the session and the local DB. Saving runs changeInfo, which validates the fields
 * and sends a RequestDialog request. Its reply comes back through onServerResultComplete, which
 * calls updateDb to copy the current field values into the DB and refresh the layout. A new
 * background goes from showChoosePhoto to the camera or gallery, then onActivityResult, then an
 * image scaled and rotated through Utils; it is shown in mBizBackground and posted by
 * uploadBizBackground, whose callbacks show and hide mLoading.
 */
package kr.co.galdera.ddm.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.CommonDialogLoadingType;
import kr.co.galdera.ddm.common.dialog.CommonDialogRadioType;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.response.BizDataSet;
import kr.co.galdera.ddm.dataset.response.UserDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.network.Ddm24RestClient;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.session.UserInfo;
import kr.co.galdera.ddm.utils.PicassoLoader;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for editing the signed-in account: password, business phone, mobile number, address and,
 * for non-retail users, the business background image. Text changes go out as request
 * ID_UPDATE_USER_INFO and are written to the local DB only after a 200 reply.
 */
public class MyInfoMgrActivity 
    extends TitleBarActivity 
    implements View.OnClickListener, ServerUtils.OnQueryProcessListener
{
    private String TAG ="[" +  getClass().getSimpleName() + "]";
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell the
     * camera result (1) from the gallery result (2).
     */
    private final int ACTIVITY_REQUEST_CAPTURE_IMAGE = 1;
    private final int ACTIVITY_REQUEST_ALBUM_IMAGE = 2;
    private static final String DDM = "DDM";
    private static final String TEMP = "TEMP";
    /**
     * Name of the latest camera target file, set by getAuthImgUri; takedPhoto reuses it as the
     * name of the resized copy in the cache directory.
     */
    private String mFilename = null;
    private EditText mPassWd = null;
    private EditText mPassWdConfirm = null;
    private EditText mFirstTelNum = null;
    private TextView mPhoneNumber = null;
    private Button mPhoneNumberChg = null;
    private EditText mAddress = null;
    private Button mSave = null;
    /**
     * Mirror of the password field, kept current by the watcher set in onCreate; it stays null
     * until the field first changes, so isPasswordExist is false before any typing.
     */
    private String mPassword = null;
    private ImageView mBizBackground = null;
    /**
     * Holds the camera output target between takePhoto and its result; it and mFilename are kept in
     * the saved instance state, since the system may recreate this screen while the camera is open.
     * After an album pick it is replaced by the converted copy's URI.
     */
    private Uri mImageCaptureUri = null;
    /**
     * Payload of the latest update request, rebuilt from scratch on each save.
     */
    private JSONObject mRequestInfo = null;
    /**
     * Progress dialog for the background upload; it is created in onCreate and set to null in
     * onDestroy, and onFinish checks for that null.
     */
    private CommonDialogLoadingType mLoading = null;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)     
    {
        super.onCreate(savedInstanceState);        
        // Restored before any result can arrive: if the system recreated the screen while the
        // camera was open, onActivityResult needs mImageCaptureUri to find the photo.
        if (savedInstanceState != null)
        {
            mImageCaptureUri = savedInstanceState.getParcelable("capture_uri");
            mFilename = savedInstanceState.getString("filename");
        }
        setContentView(R.layout.setting_myinfomgr_activity);
        setTitleBarMode(TitleBarMode.BACK_BTN);
        setTitleBarTitleName(getString(R.string.myinfo_title));
        
        // The read-only id and store name come from the session's data, while the editable fields
        // are filled later by updateLayout, which reads the business record from the DB.
        Session session = DDMApplication.getInstance().getSession();
        UserInfo info = session.getUserInfo();
        UserDataSet userdata = info.getUserDataSet();
        BizDataSet bizdata = info.getBusinessDataSet();
        
        TextView userId = (TextView)findViewById(R.id.user_id);
        userId.setText(userdata.getUserId());
        
        TextView storeName = (TextView)findViewById(R.id.store_name);
        storeName.setText(bizdata.getCorporateName());
        
        mFirstTelNum = (EditText)findViewById(R.id.first_number);
        // Formats the business number while it is typed; changeInfo and updateDb strip the
        // formatting again before the number is used.
        mFirstTelNum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        
        mPassWd = (EditText)findViewById(R.id.password);
        mPassWdConfirm = (EditText)findViewById(R.id.re_password);
        mPassWd.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            { 
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) 
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Only this callback does work; the confirmation field has no watcher and is read
                // directly in isPasswordMatched.
                mPassword = s.toString();
            }
        });
        
        mPhoneNumber = (TextView)findViewById(R.id.phone_number);
        mPhoneNumberChg = (Button)findViewById(R.id.phone_number_chg);
        mPhoneNumberChg.setOnClickListener(this);
        
        mAddress = (EditText)findViewById(R.id.address);
        mSave = (Button)findViewById(R.id.save);
        mSave.setOnClickListener(this);
        
        mLoading = new CommonDialogLoadingType(this);
        // Every view must be bound before this call, because updateLayout writes into them.
        updateLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the camera target and file name so onCreate can restore them if the screen is
        // recreated.
        outState.putParcelable("capture_uri", mImageCaptureUri);
        outState.putString("filename", mFilename);
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // Dismisses and drops the dialog; an upload that finishes afterwards sees null in onFinish
        // and skips hiding it.
        if (mLoading != null)
        {
            mLoading.dismiss();
            mLoading = null;
        }
    }
    
    /**
     * Re-reads the business record from the DB on each call, so after updateDb the business number
     * and address show the stored values, and any unsaved edits in those fields are overwritten.
     */
    private void updateLayout()
    {
        Session session = DDMApplication.getInstance().getSession();
        UserInfo info = session.getUserInfo();
        BizDataSet bizdata = DbManager.getInstance().getBusinessDataSet(this);
        UserDataSet userdata = info.getUserDataSet();
        String corpnum = bizdata.getCorporateTelNum();
        mFirstTelNum.setText(corpnum);
        // The mobile number comes from the session's user data, not from the DB record.
        mPhoneNumber.setText(info.getUserDataSet().getPhoneNum());
        mAddress.setText(bizdata.getCorporateAddr());
        // Bound here rather than in onCreate, so the lookup and the listener are repeated on every
        // refresh.
        mBizBackground = (ImageView)findViewById(R.id.biz_background_btn);
        mBizBackground.setOnClickListener(this);
        // Retail users have no business background, so the image button is hidden and cannot be
        // clicked.
        if (userdata.isRetail())
        {
            mBizBackground.setVisibility(View.GONE);
        }
        else
        {
            String path = bizdata.getBgImgUrl();
            // With no stored URL, the view keeps the image from its layout.
            if (path != null)
            {
                PicassoLoader.getInstance(this).loadBitmapToImageView(bizdata.getBgImgUrl(), mBizBackground);
            }
        }
    }

    /**
     * True only when the watcher has seen a non-empty password; an empty field means the password
     * is left unchanged.
     */
    private boolean isPasswordExist()
    {
        boolean exist = false;
        if (mPassword != null && !mPassword.isEmpty())
        {
            exist = true;
        }
        return exist;
    }
    
    /**
     * Returns false with no toast when the password field is empty; otherwise it compares the two
     * fields exactly and warns on a mismatch, for example "abc" against "abc " fails because
     * nothing is trimmed.
     */
    private boolean isPasswordMatched()
    {
        boolean matched = false;
        String pass = mPassWd.getText().toString();
        String check = mPassWdConfirm.getText().toString();
        if (pass != null && !pass.isEmpty())
        {
            if (pass.equals(check))
            {
                matched = true;
            }
            else
            {
                CommonToast.makeText(this, R.string.setting_password_warning, Toast.LENGTH_SHORT).show();
            }
        }
        return matched;
    }
    
    /**
     * Checks run in this order: password (only if one was typed), address, business phone, mobile.
     * The first failure shows a toast and stops. Otherwise the update is sent as request
     * ID_UPDATE_USER_INFO.
     */
    private void changeInfo()
    {
        if (isPasswordExist())
        {
            if (isPasswordMatched())
            {
            }
            else
            {
                return;
            }
        }
        
        String address = mAddress.getText().toString();
        // Keeps only digits and dots, so "02-123-4567" becomes "021234567", and a value made only
        // of dashes or spaces counts as empty below.
        String telnum = mFirstTelNum.getText().toString().trim().replaceAll("[^\\d.]","");
        // The mobile number is a TextView filled from the session or by the change button, never
        // typed by the user.
        String phonenum = mPhoneNumber.getText().toString();
        
        if (address.isEmpty())
        {
            CommonToast.makeText(this, R.string.myinfo_warning_address, Toast.LENGTH_SHORT).show();
            return;
        }
        else if (telnum.isEmpty())
        {
            CommonToast.makeText(this, R.string.myinfo_warning_biz_tel, Toast.LENGTH_SHORT).show();
            return;
        }
        else if (phonenum.isEmpty())
        {
            CommonToast.makeText(this, R.string.myinfo_warning_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        
        mRequestInfo = null;
        // 1. Set Network Parameter
        String token = DbManager.getInstance().getAccessToken(MyInfoMgrActivity.this);
        int bizindex = DbManager.getInstance().getUserBusinessIdx(this);
        mRequestInfo = new JSONObject();
        try 
        {
            mRequestInfo.put("token", token);
            // The pwd key is added only when a new password was typed; otherwise it is left out of
            // the payload entirely.
            if (isPasswordExist())
            {
                mRequestInfo.put("pwd", mPassword);
            }
            mRequestInfo.put("phone_num", phonenum);
            mRequestInfo.put("sns_id", "");
            mRequestInfo.put("business_idx", bizindex);
            mRequestInfo.put("tel_num", telnum);
            // Only the address is URL-encoded inside the JSON; the other values are put in as they
            // are.
            mRequestInfo.put("addr", Utils.getUrlEncoded(address));
        }
        catch (JSONException e) 
        {
            // On a JSON error, the partly filled object is still sent.
            e.printStackTrace();
        }
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        // The whole JSON object travels as one form field named payload.
        data.add(new BasicNameValuePair("payload", mRequestInfo.toString()));     
        
        //2. Send update request
        RequestDialog dialog = new RequestDialog(this, this, ServerAPI.updateUserInfo(), data, RequestID.ID_UPDATE_USER_INFO);
        // The dialog closes itself when the request ends. The reply arrives in
        // onServerResultComplete with id ID_UPDATE_USER_INFO.
        dialog.setAutoClose(true);
        dialog.show();
    }
    
    /**
     * Posts the business index and the image file through Ddm24RestClient; unlike changeInfo it
     * does not use RequestDialog, so progress is shown with mLoading instead.
     */
    private void uploadBizBackground(String imagepath)
    {
        RequestParams params = new RequestParams();
        int idx = DbManager.getInstance().getUserBusinessIdx(this);
        params.put("business_idx", idx);
        try
        {
            // If the file cannot be opened, the request is still sent with only business_idx.
            params.put("img", new File(imagepath));
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
        
        Ddm24RestClient.post(ServerAPI.updateCorporateBg(), params, new JsonHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                mLoading.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                showCompleteToast();
                // Only a JSON-object reply stores the new image's path, from the business record
                // in its data. The preview already shows the image, and fields typed but not yet
                // saved stay as they are. Array and string replies store nothing.
                BizDataSet biz = DbManager.getInstance().getBusinessDataSet(MyInfoMgrActivity.this);
                biz.addValue(BizDataSet.Element.bg_img, response.optJSONObject("data").optString("bg_img"));
                DbManager.getInstance().setBusiness(MyInfoMgrActivity.this, biz);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response)
            {
                super.onSuccess(statusCode, headers, response);
                showCompleteToast();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                super.onSuccess(statusCode, headers, responseString);
                showCompleteToast();
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
            
            @Override
            public void onFinish() 
            {
                super.onFinish();
                // The screen may have been left while the upload ran; onDestroy then dropped it.
                if (mLoading != null)
                {
                    mLoading.hide();
                }
            }
        });

    }

    /**
     * Writes a background path into the stored business record, then redraws the screen from it.
     */
    private void updateBizBackgroundDb(String path)
    {
        BizDataSet biz = DbManager.getInstance().getBusinessDataSet(this);
        biz.addValue(BizDataSet.Element.bg_img, path);
        DbManager.getInstance().setBusiness(this, biz);
        updateLayout();
    }
    
    /**
     * Copies the values currently in the fields, not values from the reply, into the stored user
     * and business records, normalizing the business number the same way changeInfo does, then
     * refreshes the layout; it runs only after a successful update reply.
     */
    private void updateDb()
    {
        String address = mAddress.getText().toString();
        String tel = mFirstTelNum.getText().toString().trim().replaceAll("[^\\d.]","");
        String phone = mPhoneNumber.getText().toString();
        
        UserDataSet user = DbManager.getInstance().getUserDataSet(this);
        BizDataSet biz = DbManager.getInstance().getBusinessDataSet(this);
        user.setValue(UserDataSet.Element.phone_num, phone);
        biz.setValue(BizDataSet.Element.tel_num , tel);
        biz.setValue(BizDataSet.Element.addr, address);
        DbManager.getInstance().setUserInfo(this, user);
        DbManager.getInstance().setBusiness(this, biz);
        updateLayout();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery returns another result code and changes nothing.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == ACTIVITY_REQUEST_CAPTURE_IMAGE)
            {
                // The camera wrote to the URI chosen in takePhoto, which may have been restored in
                // onCreate.
                takedPhoto(mImageCaptureUri);
            }
            else if (requestCode == ACTIVITY_REQUEST_ALBUM_IMAGE)
            {
                if (resultCode == RESULT_OK && data != null)
                {
                    Uri uri = data.getData();
                    // Image Upload
                    String path = Utils.getPath(this, uri);
                    // The picked image is re-encoded into a new file, so the scaled, upright copy
                    // is what gets previewed and uploaded.
                    mImageCaptureUri = convertImage(path);
                    PicassoLoader.getInstance(this).loadBitmapToImageView(new File(mImageCaptureUri.getPath()), mBizBackground);
                    uploadBizBackground(mImageCaptureUri.getPath());
                }
            }
        }
    }
    
    private void showChoosePhoto() 
    {
        ArrayList<String> list = new ArrayList<String>();
        list.add("사진찍기");
        list.add("앨범");
        // Position 0 opens the camera and position 1 opens the gallery; any other position does
        // nothing.
        CommonDialogRadioType listDialog = new CommonDialogRadioType<String>(this, "사진", list);
        listDialog.setDialogListener(new CommonDialogRadioType.DialogRadioTypeListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int checkedresid, int position, Object select) 
            {
                switch(position)
                {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        pickPhoto();
                        break;
                }
            }
        });
        listDialog.show();
    }

    private void takePhoto()
    {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // A new timestamped target is made for every capture, and the camera writes its full-size
        // image there.
        mImageCaptureUri = getAuthImgUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(intent, ACTIVITY_REQUEST_CAPTURE_IMAGE);
    }
    
    private void pickPhoto()
    {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, ACTIVITY_REQUEST_ALBUM_IMAGE); 
    }
    
    /**
     * Decodes the captured file scaled toward 800x800 and turned upright by its EXIF angle, writes
     * that bitmap as PNG to the cache under mFilename, shows it as the background preview, then
     * uploads the file at mImageCaptureUri.
     */
    private void takedPhoto(Uri uri)
    {
        String path = uri.getPath();
        int degrees = Utils.getExifOrientation(path);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode only reads the image size, so the sample
        // size can be chosen before any pixels are loaded.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        opt.inSampleSize = Utils.calculateInSampleSize(opt, 800, 800);
        opt.inJustDecodeBounds = false;
        Bitmap bMap = BitmapFactory.decodeFile(path, opt);
        bMap = Utils.GetRotatedBitmap(bMap, degrees);
        
        File resizedFile = new File(getCacheDir(), mFilename);
        // Write failures are ignored, and the preview and upload still go ahead.
        try {
            OutputStream fOut = new BufferedOutputStream(new FileOutputStream(resizedFile));
            bMap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        }
        catch (Exception e) {
        } 

        Drawable drawable = new BitmapDrawable(getResources(), bMap);
        mBizBackground.setImageDrawable(drawable);
        uploadBizBackground(mImageCaptureUri.getPath());
    }

    private void convertImageList(HashMap<Integer, String> list) 
    {
        if (list != null)
        {
            Iterator<Integer> iter = list.keySet().iterator();
            while(iter.hasNext())
            {
                Integer key = iter.next();
                String path = list.get(key);
                mImageCaptureUri = convertImage(path);
            }
        }
    }
    
    /**
     * Uses the same scaling and rotation as takedPhoto, but saves the result through
     * Utils.saveImage under a fresh name such as AUTH12345.jpg and returns the URI it gives back.
     */
    private Uri convertImage(String path)
    {
        int degrees = Utils.getExifOrientation(path);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        opt.inSampleSize = Utils.calculateInSampleSize(opt, 800, 800);
        opt.inJustDecodeBounds = false;
        Bitmap orgImage = BitmapFactory.decodeFile(path, opt);
        orgImage = Utils.GetRotatedBitmap(orgImage, degrees);
        String filename = "AUTH" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        return Utils.saveImage(this, orgImage, filename);
    }

    private Uri getAuthImgUri()
    {
        // The name uses the current time in milliseconds, so a call at 12345 gives AUTH12345.jpg
        // in the external storage root.
        mFilename = "AUTH" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), mFilename));
    }
    
    private void showCompleteToast()
    {
    }
    
    @Override
    public void onClick(View v) 
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.save:
                changeInfo();
                break;
            case R.id.biz_background_btn:
                showChoosePhoto();
                break;
            case R.id.phone_number_chg:
                // Replaces the shown mobile number with whatever Utils.getCTNNumber returns; it is
                // stored only after the next successful save.
                mPhoneNumber.setText(Utils.getCTNNumber(this));
                break;
        }
        
    }

    @Override
    public void onServerLoadingStart(int id) 
    {
        
    }

    @Override
    public void onServerLoadingEnd(int id) 
    {
        
    }

    /**
     * Only a 200 reply that parses as JSON, for request ID_UPDATE_USER_INFO, updates the local DB.
     * The reply's contents are not inspected.
     */
    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int id, int result, Object resultData) 
    {
        if (result == HttpStatus.SC_OK)
        {
            String raw = resultData.toString();
            if (Utils.isVaildJson(raw))
            {
                if (id == RequestID.ID_UPDATE_USER_INFO)
                {
                    try 
                    {
                        updateDb();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Errors from the update request are not shown, and the fields keep the user's edits.
     */
    @Override
    public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) 
    {
        
    }
}
