/*
 * Lets a business user send a photo of a corporate document for approval, and shows the approval
 * state kept in the local database. onCreate restores the camera target, finds the views and calls
 * updateUI, which reads the stored business record to set the status text, make the image tappable
 * and show or hide the request button. Tapping the image offers camera or album; either path
 * leaves a scaled, rotated preview and sets mImageCaptureUri, which requestAuth then uploads.
 * After a successful upload the screen shows a toast, finishes, and asks for the business record
 * again; mListener stores the reply and redraws.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.CommonDialogLoadingType;
import kr.co.galdera.ddm.common.dialog.CommonDialogRadioType;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.response.BizDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.network.Ddm24RestClient;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.utils.PicassoLoader;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceProviderAuthActivity extends TitleBarActivity implements View.OnClickListener {
    private String TAG = "[" + getClass().getSimpleName() + "]";
    
    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a camera result
     * from an album result.
     */
    private final int ACTIVITY_REQUEST_CAPTURE_IMAGE = 1;
	private final int ACTIVITY_REQUEST_ALBUM_IMAGE = 2;
    /**
     * Upload source for requestAuth, null until a picture exists. For a camera shot it is the
     * full-size file in external storage; for an album pick it is the Uri returned by
     * Utils.saveImage.
     */
    private Uri mImageCaptureUri;
    
    /**
     * Name set by getAuthImgUri for the camera file; takedPhoto reuses it for the resized cache
     * copy, so it is saved and restored along with the Uri.
     */
    private String mFilename = null;
    
	private Session mSession;
	private ImageView mAuthImg;
	private TextView mStatus;
	private Button mReqBtn;
	
	/**
	 * Prefix for every image file name this screen generates.
	 */
	private final static String AUTH = "AUTH";
	private final static String DDM = "DDM";
	
	/**
	 * Shown while the upload runs; set to null in onDestroy so late network callbacks can tell the
	 * screen is gone.
	 */
	private CommonDialogLoadingType mLoading;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may outlive this screen; its output target comes back with the saved state.
        if(savedInstanceState != null){
            mImageCaptureUri = savedInstanceState.getParcelable("capture_uri");
            mFilename = savedInstanceState.getString("filename");
        }
        setContentView(R.layout.setting_svcprovider_auth_activity);
        setTitleBarMode(TitleBarActivity.TitleBarMode.BACK_BTN);
        setTitleBarTitleName(getString(R.string.svc_provider_auth_title));
        mReqBtn = (Button)findViewById(R.id.confirm_btn);
        mReqBtn.setOnClickListener(this);
        mSession =  DDMApplication.getInstance().getSession();
        mAuthImg = (ImageView)findViewById(R.id.auth_img);
        mStatus = (TextView)findViewById(R.id.auth_status);
        mLoading = new CommonDialogLoadingType(this);
        updateUI();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putParcelable("capture_uri", mImageCaptureUri);
        outState.putString("filename", mFilename);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // closed here.
        if(mLoading != null){
            mLoading.dismiss();
            mLoading = null;
        }
    }
    
    @SuppressWarnings("deprecation")
	private void updateUI(){
    	BizDataSet data = DbManager.getInstance().getBusinessDataSet(this);
    	String approval = data.getApproval();
    	
    	if(approval != null){
	    	if(approval.equals("n")){//미인증
	    		mAuthImg.setOnClickListener(this);
	    		mStatus.setText(R.string.svc_provider_auth_none);
	    	}else if(approval.equals("o")){//인증
		    	mStatus.setText(R.string.svc_provider_auth_ok);
	    	}else if(approval.equals("r")){//거절
	    		mAuthImg.setOnClickListener(this);
		    	mStatus.setText(R.string.svc_provider_auth_reject);
	    	}else if(approval.equals("i")){//요청
	    		mStatus.setText(R.string.svc_provider_auth_request);
	    	}
    	}
    	
    	// A null or empty image address leaves the current image as it is; the load callbacks do
    	// nothing.
    	String corpor_img = data.getCorporateImage();
    	if(corpor_img != null && !corpor_img.isEmpty()){
			PicassoLoader.getInstance(this).loadBitmapToImageView(corpor_img, mAuthImg, new Callback(){
				@Override public void onError() {}
				@Override
				public void onSuccess() { }
			});
    	}
    	
    	//완료O 요청중I 미완료R 
    	if(!"o".equals(approval) && !"i".equals(approval)){
    		mReqBtn.setVisibility(View.VISIBLE);
		}else{
			mReqBtn.setVisibility(View.GONE);
		}
    }
    
    private void requestAuth(){
    	// Does nothing until a picture has been taken or picked, because only takePhoto and the
    	// album result set mImageCaptureUri, and a cancelled camera clears it again.
    	if(mImageCaptureUri != null){
    		String approval = DbManager.getInstance().getBusinessDataSet(this).getApproval();
    		int idx = DDMApplication.getInstance().getSession().getUserInfo().getUserDataSet().getBusinessIdx();
    		
    		// Adding a File makes the post multipart, with the picture under img and the business
    		// index beside it.
    		RequestParams params = new RequestParams();
			params.put("business_idx", Integer.toString(idx));
    		String path = mImageCaptureUri.getPath();
    		try {
				params.put("img", new File(path));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
    		// The three onSuccess overloads cover the body shapes the library can parse (object,
    		// array, plain text) and take the same steps.
    		Ddm24RestClient.post(ServerAPI.requestRegCorporateNumberImg(), params, new JsonHttpResponseHandler(){           
    			@Override
    			public void onStart() {
    				super.onStart();
    				mLoading.show();
    			}
                   
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    showCompleteToast();
                    requestBusinessInfo();
                }
           
               @Override
               public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                   super.onSuccess(statusCode, headers, response);
                   showCompleteToast();
                   requestBusinessInfo();
               }

               @Override
               public void onSuccess(int statusCode, Header[] headers, String responseString) {
                   super.onSuccess(statusCode, headers, responseString);
                   showCompleteToast();
                   requestBusinessInfo();
               }
                   
               @Override
               public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                   super.onFailure(statusCode, headers, responseString, throwable);
               }
                   
               @Override
               public void onFinish() {
                   super.onFinish();
                   // The screen may have been left while the upload ran; onDestroy then dropped it.
                   if(mLoading != null){
                       mLoading.dismiss();
                   }
               }
           });
    	}
    }
    
    /**
     * Finishes the activity; requestBusinessInfo, called right after, still runs with this
     * activity as its context.
     */
    private void showCompleteToast(){
    	CommonToast.makeText(this, "요청이 완료되었습니다.", Toast.LENGTH_LONG).show();
    	finish();
    }
    
    private void requestBusinessInfo(){
    	// The index comes from the database here, while requestAuth reads it from the session.
    	int idx = DbManager.getInstance().getUserBusinessIdx(this);
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("idx", Integer.toString(idx)));
		// Request code ID_COMPANY_INFO is how mListener recognises this reply, so both places must
		// change together.
		RequestDialog dialog = new RequestDialog(this, mListener, ServerAPI.requestBusinessInfo(), data, RequestID.ID_COMPANY_INFO);
		dialog.setAutoClose(true);
		dialog.show();
    }
    
    /**
     * Only onServerResultComplete acts; the other callbacks are empty.
     */
    private ServerUtils.OnQueryProcessListener mListener = new ServerUtils.OnQueryProcessListener() {
		
		@Override
		public void onServerLoadingStart(int requestCode) {
			
		}
		
		@Override
		public void onServerLoadingEnd(int requestCode) {
			
		}
		
		@Override
		public void onServerResultComplete(HttpRequestAsyncTask task, int requestCode,
				int response, Object data) {
			// A status other than 200 or a body that is not valid JSON is ignored without a
			// message.
			if(response == HttpStatus.SC_OK){
				String json = data.toString();
				if(Utils.isVaildJson(json)){
					// Only request code ID_COMPANY_INFO is handled. A parse error is logged and leaves
					// the stored record and the screen unchanged.
					if(requestCode == RequestID.ID_COMPANY_INFO){
						try {
							JSONObject o = new JSONObject(json);
							// The record must sit under the data key; getJSONObject throws when it
							// is missing, and the catch below handles that.
							JSONObject sub_o = o.getJSONObject("data");
							BizDataSet bizSet = new BizDataSet();
							bizSet.setData(sub_o);
							// The database is written before updateUI, because updateUI reads the
							// record from the database, not from bizSet.
							updateDb(bizSet);
							updateUI();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		@Override
		public void onErrorMessage(HttpRequestAsyncTask task, int requestCode,
				int response, String message) {
			
		}
	};
	
	private void updateDb(BizDataSet data){
		DbManager.getInstance().setBusiness(this, data);
	}
    
	private Uri getAuthImgUri(){
		// The name is AUTH, then the current time in milliseconds, then .jpg, so two calls in the
		// same millisecond give the same file.
		mFilename = AUTH+String.valueOf(System.currentTimeMillis())+".jpg";
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), mFilename));
	}
	
    private void showChoosePhoto(){
		ArrayList<String> list = new ArrayList<String>();
	    list.add("사진찍기");
	    list.add("앨범");
	    
	    // Item positions follow list order: 0 is the camera and 1 the album; any other position
	    // does nothing.
	    CommonDialogRadioType listDialog = new CommonDialogRadioType<Object>(this, "사진", list);
	    listDialog.setDialogListener(new CommonDialogRadioType.DialogRadioTypeListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int checkedresid, int position, Object select) {
	            switch (position) {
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
    
    private void takePhoto() {
		Intent intent = new Intent();
		// This action string is MediaStore.ACTION_IMAGE_CAPTURE. With EXTRA_OUTPUT set, the camera
		// writes the full-size picture to that file instead of returning it in the result.
		intent.setAction("android.media.action.IMAGE_CAPTURE");
		mImageCaptureUri = getAuthImgUri();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, ACTIVITY_REQUEST_CAPTURE_IMAGE);
	}
	
	private void pickPhoto() {
		// The picker returns the chosen image as a content Uri in the result's data.
		Intent intent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, ACTIVITY_REQUEST_ALBUM_IMAGE);
	}
	
	/**
	 * Shows the bitmap at once and writes a JPEG copy through SaveBitmapToFileCache.
	 */
	private void receivedPhoto(Bitmap bitmap){		
		ImageView authImg = (ImageView) findViewById(R.id.auth_img);	
		//보여주기
		authImg.setImageBitmap(bitmap);
		//캐쉬로 저장.
		SaveBitmapToFileCache(bitmap);
	}
	
	@SuppressWarnings("deprecation")
	private void takedPhoto(Uri imageCaptureUri){
		String path = imageCaptureUri.getPath();
        // BitmapFactory ignores EXIF orientation, so the angle is read from the file and applied
        // after decoding.
        int degrees = Utils.getExifOrientation(path);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        opt.inSampleSize = Utils.calculateInSampleSize(opt, 800, 800);
        opt.inJustDecodeBounds = false;
        Bitmap bMap= BitmapFactory.decodeFile(path, opt);
        bMap = Utils.GetRotatedBitmap(bMap, degrees);
        
		// The copy is PNG data under the .jpg name from mFilename; requestAuth uploads
		// mImageCaptureUri, not this copy.
		File resizedFile = new File(getCacheDir(), mFilename);
		OutputStream fOut;

		try {
			fOut = new BufferedOutputStream(new FileOutputStream(resizedFile));
			bMap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
		}
		
		// The preview shows the scaled, rotated bitmap, not the full-size file.
		Drawable drawable = new BitmapDrawable(getResources(), bMap);
		mAuthImg.setImageDrawable(drawable);
	}
	
	/**
	 * Scales and rotates like takedPhoto, then saves through Utils.saveImage under a fresh AUTH
	 * name; the returned Uri becomes the upload source.
	 */
	private Uri convertImage(String path){
		int degrees = Utils.getExifOrientation(path);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        opt.inSampleSize = Utils.calculateInSampleSize(opt, 800, 800);
        opt.inJustDecodeBounds = false;
        Bitmap orgImage = BitmapFactory.decodeFile(path, opt);                
        orgImage = Utils.GetRotatedBitmap(orgImage, degrees);
        String filename = AUTH+String.valueOf(System.currentTimeMillis())+".jpg";
        return Utils.saveImage(this, orgImage, filename);
	}
	
	private void SaveBitmapToFileCache(Bitmap bitmap){
		File directory = Environment.getDataDirectory();
		File fileCacheItem = new File(directory, AUTH+String.valueOf(System.currentTimeMillis())+".jpg");
		
		OutputStream out = null;
		try{
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if(out != null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each entry overwrites mImageCaptureUri, so the entry iterated last, in HashMap order, is the
	 * one kept.
	 */
	private void convertImageList(HashMap<Integer, String> imgList){
		if(imgList != null){
			Set<Integer> keys = imgList.keySet();
			Iterator<Integer> iter = keys.iterator();
			while(iter.hasNext()){
				Integer key = iter.next();
				String path = imgList.get(key);
				mImageCaptureUri = convertImage(path);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// For the camera the result only signals success; the picture already sits at
		// mImageCaptureUri.
		if(resultCode == RESULT_OK) {
			if (requestCode == ACTIVITY_REQUEST_CAPTURE_IMAGE ) {
				takedPhoto(mImageCaptureUri);
			}else if (requestCode == ACTIVITY_REQUEST_ALBUM_IMAGE && resultCode == RESULT_OK) {
				// With no data the previous upload source and preview stay.
				if (data != null) {
					Uri photoUri = data.getData();

					String path = Utils.getPath(this, photoUri);
					mImageCaptureUri = convertImage(path);
					// The preview is loaded from the converted file, so it matches what will be
					// uploaded.
					PicassoLoader.getInstance(this).loadBitmapToImageView(new File(mImageCaptureUri.getPath()), mAuthImg);
				}
			}
		}else if (requestCode == ACTIVITY_REQUEST_CAPTURE_IMAGE) {
			// No photo was taken, so the output target holds no picture to request with.
			mImageCaptureUri = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The image and the confirm button share this listener; they are told apart by view id.
		int vid = v.getId();
		switch(vid){
		case R.id.confirm_btn: requestAuth(); break;
		case R.id.auth_img: showChoosePhoto(); break;
		}
	}
}
