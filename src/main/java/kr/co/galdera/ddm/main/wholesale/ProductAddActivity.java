/*
 * Runs the screen for registering a new wholesale product or editing an existing one. It collects
 * a name, prices, option chips plus free text, a category chosen on another screen, and images
 * held in slots keyed 0 to 4, then posts them as one multipart request. mImgList maps each slot to
 * a file path. mKeyArray is the list of keys the image switcher pages through with mImgPos.
 * Camera, album, category and photo-select screens all report back through onActivityResult. In
 * edit mode the existing images are fetched with Picasso and saved to local files first, with
 * mDownloadcount deciding when the loading dialog closes. mImageStatus tells the server which
 * slots changed.
 */
package kr.co.galdera.ddm.main.wholesale;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.CommonDialogLoadingType;
import kr.co.galdera.ddm.common.dialog.CommonDialogRadioType;
import kr.co.galdera.ddm.dataset.ProductDetailDataSet;
import kr.co.galdera.ddm.dataset.ProductOptionDataSet;
import kr.co.galdera.ddm.dataset.ProductRegDataSet;
import kr.co.galdera.ddm.dataset.ShopCategoryDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.log.Logger;
import kr.co.galdera.ddm.main.PhotoSelectedActivity;
import kr.co.galdera.ddm.mybasket.ImageSwitcher;
import kr.co.galdera.ddm.mypage.CategorySelectActivity;
import kr.co.galdera.ddm.network.Ddm24RestClient;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.utils.PicassoLoader;
import kr.co.galdera.ddm.utils.Utils;
import kr.co.galdera.ddm.view.ExpandableHeightGridView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 상품 추가
 * 
 */
public class ProductAddActivity extends TitleBarActivity implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Request codes that tell the four child screens apart when their results come back through
	 * onActivityResult.
	 */
	private final int		ACTIVITY_REQUEST_CAPTURE_IMAGE	= 1;
	private final int		ACTIVITY_REQUEST_ALBUM_IMAGE	= 2;
	public final static int	REQ_CODE_SELECT_CATEGORY		= 3;
	private final int		ACTIVITY_REQUEST_SELECT_PHOTO	= 4;

	/**
	 * Bounds the slot indices to 0..4, used when merging photo-select results, when filling
	 * mImageStatus and when attaching img1 to img5.
	 */
	private static final int MAX_COUNT = 5;

	/**
	 * Prefix of the camera output file name, giving e.g. "product" + current millis + ".jpg".
	 */
	private static final String PRODUCT = "product";

	// UI
	private ImageSwitcher mImgSwitcher = null;
	private GestureDetector mGestureDetector = null;
	/**
	 * Slot index to image path; a missing key is an empty slot. In edit mode it holds remote paths
	 * until SaveImageTask swaps in local files.
	 */
	private HashMap<Integer, String> mImgList = new HashMap<Integer, String>();
	/**
	 * Position in mKeyArray of the image on screen, clamped by prevImage and nextImage.
	 */
	private int mImgPos = 0;

	private TextView mCategory;
	private EditText mName, mPrice, mConPrice, mColor, mSize, mMaterial, mDesc;
	private ExpandableHeightGridView seller_add_product_color_group, seller_add_product_size_group, seller_add_product_material_group;

	SelectOptionListAdapter mColorAdapter, mSizeAdapter, mMaterialAdapter;

	// Result
	private Uri mImageCaptureUri = null;
	/**
	 * Name of the pending camera file, set by getAuthImgUri.
	 */
	private String mFilename = null;

	// Data
	private boolean mEditMode = false;
	/**
	 * 0 means no category chosen, and requestRegistration then refuses to send and opens the
	 * category screen.
	 */
	private int mCategoryIdx = 0;
	private ProductRegDataSet mDataSet;
	/**
	 * One flag per slot sent as image_status when editing: five zeros from onCreate, set to 1 by
	 * the photo-select merge when a slot's path changed or is empty on either side.
	 */
	private JSONArray mImageStatus = new JSONArray();

	private CommonDialogLoadingType mLoading;

	/**
	 * Snapshot of mImgList's keys used for paging and downloads; mKeyArray[0] is the image shown
	 * after every change.
	 */
	private Integer[] mKeyArray = new Integer[]{};

	/**
	 * Downloads still pending in edit mode; whichever callback brings it to 0 finishes the loading
	 * step.
	 */
	private int mDownloadcount = 0;

	/**
	 * Keeps each download Target strongly reachable until all saves are done, since only a local
	 * variable refers to it otherwise.
	 */
	private ArrayList<Target> mTargetList = new ArrayList<Target>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_add_product);
		setTitleBarTitleName(getString(R.string.seller_add_product_title));

		// Taps and flings on the image switcher are read through this detector (see onTouch).
		mGestureDetector = new GestureDetector(this, mGestureListener);

		mImgSwitcher = (ImageSwitcher)findViewById(R.id.img_switcher);
		mImgSwitcher.setOnTouchListener(this);
		mImgSwitcher.requestFocus();

		Button btn = (Button)findViewById(R.id.seller_add_product_guide);
		btn.setOnClickListener(this);

		mName = (EditText)findViewById(R.id.seller_add_product_name);
		mPrice = (EditText)findViewById(R.id.seller_add_product_price);
		mConPrice = (EditText)findViewById(R.id.seller_add_product_international_price);
		mColor = (EditText)findViewById(R.id.seller_add_product_color);
		mSize = (EditText)findViewById(R.id.seller_add_product_size);
		mMaterial = (EditText)findViewById(R.id.seller_add_product_material);
		mDesc = (EditText)findViewById(R.id.seller_add_product_detail_description);

		//색상
		seller_add_product_color_group = (ExpandableHeightGridView)findViewById(R.id.seller_add_product_color_group);

		// Each option group is built from a string array with every entry unchecked;
		// requestRegistration later joins the checked entries.
		ArrayList<ProductOptionDataSet> colorList = new ArrayList<ProductOptionDataSet>();
		final String[] colors = getResources().getStringArray(R.array.color_list);
		for (int i = 0; i < colors.length; i++) {
			ProductOptionDataSet dataSet = new ProductOptionDataSet(colors[i], false);
			colorList.add(dataSet);
		}

		mColorAdapter = new SelectOptionListAdapter(this, colorList);
		seller_add_product_color_group.setAdapter(mColorAdapter);

		//사이즈
		seller_add_product_size_group = (ExpandableHeightGridView)findViewById(R.id.seller_add_product_size_group);

		ArrayList<ProductOptionDataSet> sizeList = new ArrayList<ProductOptionDataSet>();
		final String[] sizes = getResources().getStringArray(R.array.size_list);
		for (int i = 0; i < sizes.length; i++) {
			ProductOptionDataSet dataSet = new ProductOptionDataSet(sizes[i], false);
			sizeList.add(dataSet);
		}

		mSizeAdapter = new SelectOptionListAdapter(this, sizeList);
		seller_add_product_size_group.setAdapter(mSizeAdapter);

		//소재
		seller_add_product_material_group = (ExpandableHeightGridView)findViewById(R.id.seller_add_product_material_group);

		ArrayList<ProductOptionDataSet> materialList = new ArrayList<ProductOptionDataSet>();
		final String[] materials = getResources().getStringArray(R.array.meterial_list);
		for (int i = 0; i < materials.length; i++) {
			ProductOptionDataSet dataSet = new ProductOptionDataSet(materials[i], false);
			materialList.add(dataSet);
		}

		mMaterialAdapter = new SelectOptionListAdapter(this, materialList);
		seller_add_product_material_group.setAdapter(mMaterialAdapter);

		ImageView prev = (ImageView)findViewById(R.id.left_arrow);
		prev.setOnClickListener(this);

		ImageView next = (ImageView)findViewById(R.id.right_arrow);
		next.setOnClickListener(this);

		mCategory = (TextView)findViewById(R.id.category_select);
		mCategory.setOnClickListener(this);

		mDataSet = new ProductRegDataSet();
		// 사업자 인덱스
		int bzidx = DbManager.getInstance().getUserBusinessIdx(this);
		mDataSet.addValue(ProductRegDataSet.Element.business_idx, bzidx);

		mLoading = new CommonDialogLoadingType(this);

		Button confirm = (Button)findViewById(R.id.confirm);
		confirm.setOnClickListener(this);

		Intent intent = getIntent();
		// Edit mode depends only on the extra being present, not on its value.
		if (intent.hasExtra("KEY_EDIT_MODE")) {
			mEditMode = true;
			confirm.setText(R.string.save);

			DDMApplication pool = (DDMApplication)getApplicationContext();
			// The product to edit is passed through the application object, looked up with this
			// key and the intent, rather than inside the intent.
			ProductDetailDataSet data = (ProductDetailDataSet)pool.getExtra("KEY_DATA_LIST", intent);
			mName.setText(data.getName());
			// If the formatted price contains commas, requestRegistration strips them again before
			// parsing.
			mPrice.setText(Utils.getDecimalFormat(data.getPrice()));
			mColor.setText(data.getColor());
			mSize.setText(data.getSize());
			mMaterial.setText(data.getMaterial());
			mDesc.setText(data.getDesc());
			// Carrying the existing category index lets an edit pass the category check without
			// choosing one again.
			mCategoryIdx = data.getCategoryIdx();

			mDataSet.setValue("idx", Integer.valueOf(data.getIdx()));
			mDataSet.addValue(ProductRegDataSet.Element.category_idx, mCategoryIdx);

			mImgList.clear();

			ArrayList<String> imgList = data.getImageList();

			// The product's image list order becomes slots 0, 1, 2 and so on.
			for (int i = 0; i < imgList.size(); i++) {
				String imgPath = imgList.get(i);
				mImgList.put(i, imgPath);
			}

			// Downloads start only when there are images.
			if (mImgList.size() > 0) {
				mKeyArray = mImgList.keySet().toArray(mKeyArray);
				downloadThumbnail(mImgList);
			}

			// response img status
			for (int i = 0; i < MAX_COUNT; i++) {
				mImageStatus.put(0);
			}

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {

		// Releases the switcher and closes the dialog before the activity goes away.
		if (mImgSwitcher != null) {
			mImgSwitcher.release();
		}
		if (mLoading != null) {
			mLoading.dismiss();
			mLoading = null;
		}
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.left_arrow:
				prevImage();
				break;

			case R.id.right_arrow:
				nextImage();
				break;

			case R.id.category_select:
				selectCategory();
				break;

			case R.id.seller_add_product_guide:
				showAddGuide();
				break;

			case R.id.confirm:
				requestRegistration();
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bConsume = false;
		int id = v.getId();

		// Every touch on the switcher goes to the detector and is consumed. Returning true keeps
		// the move and up events coming, which the detector needs to see a tap or a fling.
		if (id == R.id.img_switcher) {
			if (mGestureDetector != null) {
				mGestureDetector.onTouchEvent(event);
			}
			bConsume = true;
		}
		return bConsume;
	}

	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A single tap opens the photo chooser or the photo management screen.
			showChoosePhoto();
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// A finger moving right pages back and a finger moving left pages forward.
			if (e1.getX() < e2.getX()) { // right
				prevImage();
			} else { // left
				nextImage();
			}
			return false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ACTIVITY_REQUEST_CAPTURE_IMAGE) {
			if (resultCode == RESULT_OK) {
				// The camera writes to mImageCaptureUri and returns no data. That file is scaled
				// and rotated into a new temp file. The camera and album are offered only while
				// mImgList is empty, so the result becomes slot 0 and the only key.
				mImageCaptureUri = takedPhoto(mImageCaptureUri);
				mKeyArray = new Integer[]{0};
				mImgList.put(0, mImageCaptureUri.getPath());
				if (mKeyArray.length > 0) {
					setImage(mImgList.get(mKeyArray[0]), 1);
				}
			}

		} else if (requestCode == ACTIVITY_REQUEST_ALBUM_IMAGE) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					// The album returns a content URI, which is resolved to a file path before
					// conversion.
					String path = Utils.getPath(this, uri);
					mKeyArray = new Integer[]{0};
					mImgList.put(0, convertImage(path).getPath());
				}

				// With no data, mKeyArray is unchanged and the current first image is shown again.
				if (mKeyArray.length > 0) {
					setImage(mImgList.get(mKeyArray[0]), 1);
				}
			}
		} else if (requestCode == REQ_CODE_SELECT_CATEGORY) {
			if (resultCode == RESULT_OK) {
				// The category comes back as a string that ShopCategoryDataSet.setData parses.
				String categoryResult = data.getStringExtra("category_result");
				ShopCategoryDataSet category = new ShopCategoryDataSet();
				category.setData(categoryResult);

				mCategoryIdx = category.getCategoryID();
				mDataSet.addValue(ProductRegDataSet.Element.category_idx, category.getCategoryID());
				mCategory.setText(category.getName());
			}
		} else if (requestCode == ACTIVITY_REQUEST_SELECT_PHOTO) {
			if (resultCode == RESULT_OK) {
				// The photo screen returns the whole slot map. Each slot 0..4 is compared with the
				// current map, flagged, then replaced or removed. For example, if slot 2 held
				// "a.jpg" and comes back null, flag 2 becomes 1 and slot 2 is dropped.
				if (data.hasExtra("KEY_DATA_LIST")) {
					HashMap<Integer, String> imgList = (HashMap<Integer, String>)data.getSerializableExtra("KEY_DATA_LIST");

					for (int i = 0; i < MAX_COUNT; i++) {
						String current = imgList.get(i);
						String origin = mImgList.get(i);
						if (current != null && origin != null) {
							if (!current.equals(origin)) {
								try {
									mImageStatus.put(i, 1);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else if (current != null && origin != null) {
							if (!current.equals(origin)) {
								try {
									mImageStatus.put(i, 1);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							try {
								mImageStatus.put(i, 1);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						if (current == null) {
							mImgList.remove(i);
						} else {
							mImgList.put(i, current);
						}
					}

					// The keys are rebuilt after the merge and the first remaining image is shown.
					mKeyArray = mImgList.keySet().toArray(mKeyArray);

					if (mKeyArray.length > 0) {
						setImage(mImgList.get(mKeyArray[0]), 1);
					}
				}
			}
		}
	}

	/**
	 * Converts the file at filepath and stores the copy in slot idx, then refreshes the keys.
	 */
	private void getAlbumImage(int idx, String filepath) {
		mImgList.put(idx, convertImage(filepath).getPath());
		mKeyArray = mImgList.keySet().toArray(mKeyArray);
	}

	/**
	 * 수정 모드일 때 이미지 다운로드
	 */
	private void downloadThumbnail(HashMap<Integer, String> imgList) {

		// Builds the key list from mImgList itself.
		mKeyArray = mImgList.keySet().toArray(mKeyArray);

		mDownloadcount = 0;
		// The dialog is shown before any download starts and stays up until the counter drops to
		// 0.
		mLoading.show();
		for (int i = 0; i < mKeyArray.length; i++) {
			String imgPath = mImgList.get(mKeyArray[i]);

			if (imgPath != null) {
				// mDownloadcount ends as the number of non-null paths. Save and failure callbacks
				// count it down, and the one that reaches 0 hides the loading dialog, whatever order
				// the downloads finish in. For example, three non-null slots give 3.
				mDownloadcount++;
			}
		}
		System.gc();

		// Downloads start only after the full count is known, so an early callback cannot reach 0
		// too soon. The index passed is the position in mKeyArray, not the key.
		for (int i = 0; i < mKeyArray.length; i++) {
			String imgPath = mImgList.get(mKeyArray[i]);
			if (imgPath != null) {
				download(i, imgPath);
			}

		}

	}

	private void download (final int targetIndex, String imgPath) {


		// Each image gets its own Target. A loaded bitmap is saved by SaveImageTask as
		// TEMP<millis>_index<i>.jpg, and the index keeps names apart when two finish in the same
		// millisecond.
		Target target = new Target() {
			@Override
			public void onBitmapLoaded (Bitmap bitmap, Picasso.LoadedFrom from) {

				Logger.Debug("addActivity", "target = " + targetIndex +" count = " + mDownloadcount);
				String filename = "TEMP" + String.valueOf(System.currentTimeMillis()) + "_index" + targetIndex + ".jpg";

				SaveImageTask task = new SaveImageTask(targetIndex, bitmap, filename);

				task.execute(new Object());
			}

			@Override
			public void onBitmapFailed(Drawable drawable) {
				Logger.Debug("addActivity", "fail target = " + targetIndex +" count = " + mDownloadcount);
				// A failed download that is the last to finish still hides the dialog and shows the
				// first image, so the loading screen does not stay open.
				if (--mDownloadcount == 0) {
					mLoading.dismiss();
					setImage(mImgList.get(mKeyArray[0]), 1);
				}
			}

			@Override
			public void onPrepareLoad(Drawable drawable) {
				Logger.Debug("addActivity", "start");
			}
		};

		mTargetList.add(target);

		PicassoLoader.getInstance(getApplicationContext()).getBitmap(imgPath, target);
	}

	/**
	 * Saves a downloaded bitmap to a file away from the main thread. It then replaces the remote
	 * path in mImgList with the local file path, so the later upload sends local files.
	 */
	private class SaveImageTask extends AsyncTask {

		private int mIndex;
		private Bitmap mBitmap;
		private String mFilename;

		public SaveImageTask (int index, Bitmap bitmap, String filename) {
			mIndex = index;
			mBitmap = bitmap;
			mFilename = filename;
		}
		@Override
		protected Object doInBackground(Object[] objects) {

			Uri uri = Utils.saveImage(ProductAddActivity.this, mBitmap, mFilename);
			Logger.Debug("addActivity", "doinBackground = " + mIndex + " path = " + uri.getPath());
			// mIndex is a position in mKeyArray, so the slot key is mKeyArray[mIndex].
			mImgList.put(mKeyArray[mIndex], uri.getPath());

			return true;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			// Only the last download to finish hides the dialog, shows the first image and drops
			// the kept Targets.
			if (--mDownloadcount == 0) {
				mLoading.dismiss();
				setImage(mImgList.get(mKeyArray[0]), 1);
				mTargetList.clear();
			}
		}
	}

	/**
	 * Converts every path in the given map into a scaled, rotated local copy under the same key,
	 * then shows the first image.
	 */
	private void convertImageList(HashMap<Integer, String> imgList) {
		if (imgList != null) {
			Iterator<Integer> iter = imgList.keySet().iterator();
			while (iter.hasNext()) {
				Integer key = iter.next();
				String imgPath = imgList.get(key);
				mImgList.put(key, convertImage(imgPath).getPath());

			}
			mKeyArray = mImgList.keySet().toArray(mKeyArray);
			setImage(mImgList.get(mKeyArray[0]), 1);
		}
	}

	/**
	 * Decodes in two passes. The first pass reads only the bounds, and the sample size computed
	 * from them targets about 800x800. The full decode follows, then rotation by the EXIF angle
	 * and a save to a new TEMP<millis>.jpg, whose URI is returned.
	 */
	private Uri convertImage(String filepath) {
		int degree = Utils.getExifOrientation(filepath);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, opt);
		opt.inSampleSize = Utils.calculateInSampleSize(opt, 800, 800);
		opt.inJustDecodeBounds = false;

		Bitmap orgImage = BitmapFactory.decodeFile(filepath, opt);
		orgImage = Utils.GetRotatedBitmap(orgImage, degree);

		String temp = "TEMP" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		return Utils.saveImage(this, orgImage, temp);
	}

	/**
	 * Looks up the file path in the media store's DATA column and returns the text after the last
	 * "/", e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
	 */
	public String getImageNameToUri(Uri data) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(data, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		String imgPath = cursor.getString(column_index);
		return imgPath.substring(imgPath.lastIndexOf("/") + 1);

	}

	private void showChoosePhoto() {
		// Once any image exists, taps go to the photo management screen. Otherwise the user picks
		// camera (position 0) or album (position 1).
		if(mImgList.size() > 0){
			selectPhoto();
		} else {
			ArrayList<String> photoSources = new ArrayList<String>();
			photoSources.add("사진찍기");
			photoSources.add("앨범");
			CommonDialogRadioType listDialog = new CommonDialogRadioType(this, "사진", photoSources);
			listDialog.setDialogListener(new CommonDialogRadioType.DialogRadioTypeListener() {
				@Override
				public void onClick(DialogInterface dialog, int checkedresid, int position, Object select) {

					switch (position) {
						case 0:
							takePhoto();
							break;
						case 1:
							pickPhoto();
						default:
							break;
					}

				}
			});
			listDialog.show();
		}
	}

	private void selectPhoto(){
		Intent intent = new Intent(this, PhotoSelectedActivity.class);
		// The slot map travels as a Serializable extra and comes back under the same key.
		intent.putExtra("KEY_DATA_LIST", mImgList);
		startActivityForResult(intent, ACTIVITY_REQUEST_SELECT_PHOTO);
	}

	private void takePhoto() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// The output URI is kept in a field because onActivityResult needs it to find the captured
		// file.
		mImageCaptureUri = getAuthImgUri();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, ACTIVITY_REQUEST_CAPTURE_IMAGE);
	}

	private Uri getAuthImgUri() {
		mFilename = PRODUCT + String.valueOf(System.currentTimeMillis()) + ".jpg";
		// The camera file goes in the root of external storage.
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), mFilename));
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, ACTIVITY_REQUEST_ALBUM_IMAGE);
	}

    /**
     * Turns the captured file into a scaled, rotated temp copy.
     */
    private Uri takedPhoto(Uri fImgUri){
        String filePath = fImgUri.getPath();
        return convertImage(filePath);
    }

	private void showAddGuide() {
		Intent i = new Intent(this, ProductAddGuideActivity.class);
		startActivity(i);
	}

	private void requestRegistration() {
		// The category check runs before anything else and sends the user to pick one.
		if (mCategoryIdx == 0) {
			CommonToast.makeText(this, R.string.seller_add_warning_empty_category, Toast.LENGTH_LONG).show();
			selectCategory();
			return;
		}

		String api;
		if (mEditMode) {
			api = ServerAPI.updateProductInfo();
		} else {
			api = ServerAPI.insertProductInfo();
		}

		String name = mName.getText().toString();
		String price = mPrice.getText().toString();
		String conprice = mConPrice.getText().toString();
		// Checked chips are joined with spaces, then any typed text is added. For example, checked
		// "Red" and "Blue" plus typed " navy " give "Red Blue navy". With nothing typed, "Red Blue
		// " is trimmed to "Red Blue". Size and material follow the same rule.
		String color = "";
		for (ProductOptionDataSet dataset : mColorAdapter.getList()) {
			if (dataset.isChecked()) {
				color += dataset.getContent() + " ";
			}
		}

		if (mColor.getText().length() > 0) {
			color += mColor.getText().toString().trim();
		} else {
			color = color.trim();
		}

		String size = "";
		for (ProductOptionDataSet dataset : mSizeAdapter.getList()) {
			if (dataset.isChecked()) {
				size += dataset.getContent() + " ";
			}
		}
		if (mSize.getText().length() > 0) {
			size += mSize.getText().toString().trim();
		} else {
			size = size.trim();
		}

		String material = "";
		for (ProductOptionDataSet dataset : mMaterialAdapter.getList()) {
			if (dataset.isChecked()) {
				material += dataset.getContent() + " ";
			}
		}
		if (mMaterial.getText().length() > 0) {
			material += mMaterial.getText().toString().trim();
		} else {
			material = material.trim();
		}

		String desc = mDesc.getText().toString();

		// Name, price, color and size are required; material and description may be empty.
		if (name.isEmpty() || price.isEmpty() || color.isEmpty() || size.isEmpty()) {
			CommonToast.makeText(this, R.string.seller_add_warning_empty_text, Toast.LENGTH_SHORT).show();
			return;
		}

		// At least one image is required.
		if (mImgList == null || mImgList.isEmpty()) {
			CommonToast.makeText(this, R.string.seller_add_warning_empty_image, Toast.LENGTH_SHORT).show();
			return;
		}

		DecimalFormat decimalFormat = new DecimalFormat("######");

        mDataSet.addValue(ProductRegDataSet.Element.name, name);
        // Commas are removed before parsing, so "12,000" becomes 12000. Any other non-digit
        // character makes parseLong throw.
        mDataSet.addValue(ProductRegDataSet.Element.price, Long.parseLong(price.replaceAll(",", "")));
        // The consumer price goes in as the raw text.
        mDataSet.addValue(ProductRegDataSet.Element.consumer_price, conprice);
        mDataSet.addValue(ProductRegDataSet.Element.color, color);
        mDataSet.addValue(ProductRegDataSet.Element.size, size);
        mDataSet.addValue(ProductRegDataSet.Element.material, material);
        mDataSet.addValue(ProductRegDataSet.Element.detail, desc);

		RequestParams params = new RequestParams();
		// All fields go to the server as one payload string built by ProductRegDataSet.toString.
		params.put("payload", mDataSet.toString());

		if (mEditMode) {
			// Only edits send the per-slot change flags.
			params.put("image_status", mImageStatus);
		}

		try {
			// Slot i is sent as field img(i+1), and empty slots are left out.
			for (int i = 0; i < MAX_COUNT; i++) {
				String path = null;
				switch (i) {
					case 0:
						path = mImgList.get(i);
						if (path != null) {
							params.put("img1", new File(path));
						}
						break;
					case 1:
						path = mImgList.get(i);
						if (path != null) {
							params.put("img2", new File(path));
						}
						break;
					case 2:
						path = mImgList.get(i);
						if (path != null) {
							params.put("img3", new File(path));
						}
						break;
					case 3:
						path = mImgList.get(i);
						if (path != null) {
							params.put("img4", new File(path));
						}
						break;
					case 4:
						path = mImgList.get(i);
						if (path != null) {
							params.put("img5", new File(path));
						}
						break;
					default:
						break;
				}
			}
		} catch (FileNotFoundException e) {
			// A slot's file is gone, so nothing is sent; the product is not posted without it.
			e.printStackTrace();
			CommonToast.makeText(this, R.string.seller_add_warning_empty_image, Toast.LENGTH_SHORT).show();
			return;
		}

		// onStart shows the dialog and onFinish closes it after success or failure. Any success
		// form closes the screen, while a failure leaves it open for another try.
		Ddm24RestClient.post(api, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				mLoading.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				showCompleteToast();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				showCompleteToast();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				showCompleteToast();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// 등록 실패
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mLoading.dismiss();
			}

		});
	}

	private void showCompleteToast() {
		CommonToast.makeText(ProductAddActivity.this, R.string.seller_add_product_complete, Toast.LENGTH_LONG).show();
		// Tells the calling screen that the product was saved.
		setResult(RESULT_OK);
		finish();
	}

	private void selectCategory() {
		Intent i = new Intent(this, CategorySelectActivity.class);
		startActivityForResult(i, REQ_CODE_SELECT_CATEGORY);
	}

	/**
	 * Moving before the first image clamps to 0 without redrawing. Backward moves pass animation
	 * type 2.
	 */
	private void prevImage() {

		--mImgPos;

		if (mImgPos < 0) {
			mImgPos = 0;
		} else {
			if (mKeyArray.length > 0) {
				setImage(mImgList.get(mKeyArray[mImgPos]), 2);
			}
		}

	}

	/**
	 * Moving past the last image clamps to the last index. With no keys this sets mImgPos to -1,
	 * and the next prevImage resets it to 0.
	 */
	private void nextImage() {
		++mImgPos;

		if (mImgPos >= mKeyArray.length) {
			mImgPos = mKeyArray.length - 1;
		} else {
			if (mKeyArray.length > 0) {
				setImage(mImgList.get(mKeyArray[mImgPos]), 1);
			}
		}
	}

	/**
	 * One shared Target draws every image the switcher shows, using animation type 1. It is kept
	 * as a field and as the view's tag so it stays reachable while loading.
	 */
	final Target target = new Target() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			Log.d("test", "bitmaploaded");
			mImgSwitcher.setImage(bitmap, 1);

		}

		@Override
		public void onBitmapFailed(Drawable drawable) {
			Log.d("test", "bitmap fail");
		}

		@Override
		public void onPrepareLoad(Drawable drawable) {
			Log.d("test", "bitmap prepair");
		}
	};

	/**
	 * Does nothing once the activity is finishing or when the slot has no path. Otherwise it loads
	 * the local file into the shared target.
	 */
	private void setImage(String imgPath, int anitype){

		if(!isFinishing() && imgPath != null){
			PicassoLoader.getInstance(getApplicationContext()).getBitmap(new File(imgPath), target);
			mImgSwitcher.setTag(target);
		}

	}

	/**
	 * Decodes a resource on the calling thread and shows it at once with the given animation type.
	 */
	private void setImage(int resId, int anitype) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
		mImgSwitcher.setImage(bmp, anitype);
	}

}
