/*
 * Lets the user fill up to five numbered photo slots shown in a grid, each from the camera or the
 * album, and hands the filled slots back to the caller. The slot map of index to file path may
 * arrive in the launching intent, is restored from saved state, and is returned under the same key
 * when the user saves. Tapping an empty slot records its index in mTakePhotoIndex and opens a
 * chooser, and the camera or album result is then downscaled, turned upright by its EXIF
 * orientation and saved as a new JPEG whose path goes under that index. The adapter redraws every
 * cell from the map after each change.
 */
package kr.co.galdera.ddm.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.CommonDialogRadioType;
import kr.co.galdera.ddm.common.dialog.CommonDialogRadioType.DialogRadioTypeListener;
import kr.co.galdera.ddm.utils.Constant;
import kr.co.galdera.ddm.utils.PicassoLoader;
import kr.co.galdera.ddm.utils.Utils;

public class PhotoSelectedActivity extends TitleBarActivity {

    private final int            ACTIVITY_REQUEST_CAPTURE_IMAGE = 1;
    private final int            ACTIVITY_REQUEST_ALBUM_IMAGE   = 2;
    private Button               mSaveBtn;
    /**
     * Keys are slot positions 0 to MAX_COUNT-1 and values are file paths of the converted copies;
     * an absent key is an empty slot.
     */
    private HashMap<Integer, String> mSelectedMap                  = new HashMap<Integer, String>();
    private GridView             mGridView;
    private ImageAdapter         mAdapter;
    /**
     * Cell height in pixels; zero means it has not been computed yet, and onCreate fills it from
     * the screen size.
     */
    private int                  mItemHeight                    = 0;
    
    /**
     * File the camera is told to write into; kept in saved state so the capture can still be found
     * if the activity is recreated while the camera is open.
     */
    private Uri                  mImageCaptureUri               = null;
    /**
     * Slot that the pending camera or album request will fill.
     */
    private int                  mTakePhotoIndex                = 0;

    private int mLeftImage[] = null;
    
    private int mExistCount = 0;
    
    /**
     * Number of slots, of grid cells and the limit that addPhoto enforces.
     */
    private static final int MAX_COUNT       = 5;
    
    /**
     * Each cell is a quarter of the screen height, e.g. a 1920 px tall screen gives 480 px cells.
     */
    public static final float    ITEM_HEIGHT_RATIO_COLUMN_NUM_3 = (float) 1 / 4;
    
    /**
     * Per-cell view cache kept as the row view's tag, so recycled cells skip the findViewById
     * lookups.
     */
    class ViewHolder
    {
        int         id;
        ImageView   imageview;
        ImageButton deleteBtn;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_photo_selected);

        Intent intent      = getIntent();

        if( intent.hasExtra("KEY_DATA_LIST")){
        
        
        	// The extra is cast unchecked; a missing or null value falls back to an empty map so
        	// later lookups never see null.
        	mSelectedMap  = (HashMap<Integer, String>) intent.getSerializableExtra("KEY_DATA_LIST");
        	if( mSelectedMap == null ){
        		
        		mSelectedMap = new HashMap<Integer, String>();
        	}
           
        }
        // Recreated while the camera or the album is open: the pending slot, the camera's target
        // and the slots filled so far come back from the saved state.
        if (savedInstanceState != null) {
            // Saved state is read after the intent, so slots filled before recreation win over the
            // caller's original list.
            mSelectedMap = (HashMap<Integer, String>) savedInstanceState.getSerializable("KEY_DATA_LIST");
            mImageCaptureUri = savedInstanceState.getParcelable("KEY_CAPTURE_URI");
            mTakePhotoIndex = savedInstanceState.getInt("KEY_TAKE_PHOTO_INDEX");
        }
        if (mItemHeight == 0) {

            Point sizes = Utils.getScreenSize(this);
            // Uses the screen height, e.g. 1280 px tall gives cells of (int)(1280 * 0.25) = 320
            // px.
            mItemHeight = (int) (sizes.y * ITEM_HEIGHT_RATIO_COLUMN_NUM_3);
        }
        mGridView = (GridView) findViewById(R.id.photo_picker_gridview);
        mAdapter = new ImageAdapter();
        mGridView.setAdapter(mAdapter);

        mSaveBtn = (Button) findViewById(R.id.photo_picker_btn);
        mSaveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhoto();
            }

        });
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("KEY_DATA_LIST", mSelectedMap);
        outState.putParcelable("KEY_CAPTURE_URI", mImageCaptureUri);
        outState.putInt("KEY_TAKE_PHOTO_INDEX", mTakePhotoIndex);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // On success the raw capture is replaced by a converted copy and the slot gets that copy's
        // path; a cancel leaves the map unchanged but still refreshes the grid.
        if( requestCode == ACTIVITY_REQUEST_CAPTURE_IMAGE) {
        	if(resultCode == RESULT_OK){
        	    mImageCaptureUri = takedPhoto(mImageCaptureUri);
                mSelectedMap.put( mTakePhotoIndex, mImageCaptureUri.getPath());
        	}
            mAdapter.notifyDataSetChanged();
        	 
        } else if( requestCode == ACTIVITY_REQUEST_ALBUM_IMAGE ) {
            
        	if(resultCode == RESULT_OK && data != null){
        		// The picker returns a content URI, which Utils.getPath turns into a file path so
        		// it can be decoded the same way as a camera file.
        		Uri selectedImageUri = data.getData();
    			String selectedImagePath = Utils.getPath(this, selectedImageUri);
    			
        		getAlbumImage(mTakePhotoIndex, selectedImagePath);
        	}
            mAdapter.notifyDataSetChanged();
        	
        }
        
        // Cleared after every result so the next request starts from a fresh chooser call, which
        // sets it again.
        mTakePhotoIndex = 0;
    }
    
    /**
	 * 적용된 이미지 개수 체크
	 */
	private int checkPhotoCount(){
		
		// Counts only keys 0 to MAX_COUNT-1 with a non-null path; any other keys in the map are
		// not counted.
		int count = 0;
		
		for(int i=0; i<MAX_COUNT; i++){
			
			String imgName = mSelectedMap.get(i);
			if( imgName != null ){
				count ++;
			}
		}
		
		return count;
	}
    
    private void savePhoto( )
    {
    	// Saving is refused with a toast while every slot is empty; otherwise the whole map goes
    	// back to the caller and the activity closes.
    	if( checkPhotoCount() == 0 ){
    		
    		CommonToast.makeText(this, R.string.seller_add_image_warning, Toast.LENGTH_SHORT).show();
    		
    	} else {
    		
    		Intent selectedintent = new Intent();
    		selectedintent.putExtra( "KEY_DATA_LIST", mSelectedMap);
    		setResult(RESULT_OK, selectedintent); 
    		finish();
    	}
    	
    }
    
    /**
     * Returns the URI of the converted copy, not the camera's own file.
     */
    private Uri takedPhoto(Uri imgUri)
	{
		String filename = imgUri.getPath();
		return convertImage(filename);
	}
	
    
    
    private void convertImageList(HashMap<Integer, String> list){
    	
    	if( list != null ){
    		
    		Integer[] intImgList = new Integer[list.size()];
    		intImgList = list.keySet().toArray(intImgList);
    		
    		for( int i =0; i<intImgList.length; i++ ){
    			
    			String selectedImagePath = list.get( intImgList[i]);
    			
    			Uri uri = convertImage( selectedImagePath );
    			
    			mSelectedMap.put( intImgList[i] - 1, uri.getPath() );
    		}
    	}
    }
    
    public String getImageNameToUri(Uri data)
    {
    	String[] proj = { MediaStore.Images.Media.DATA };
    	Cursor cursor = managedQuery( data, proj, null, null, null);
    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    	cursor.moveToFirst();
    	
    	String imgPath = cursor.getString(column_index);
    	return imgPath.substring(imgPath.lastIndexOf("/")+1);
    }
    
    private void getAlbumImage(int key, String selectedImagePath){

    	mSelectedMap.put(key, convertImage(selectedImagePath).getPath());
    }
    

    /**
     * Decodes in two passes: the first reads only the dimensions, then inSampleSize is chosen
     * against Constant.DEFAULT_IMAGE_SIZE so the full decode is already shrunk, e.g. a sample size
     * of 4 turns a 4000x3000 photo into 1000x750 before rotation and saving.
     */
    private Uri convertImage(String filename){
    	
    	// Orientation must come from the source file, because a decoded Bitmap carries no EXIF
    	// data.
    	int degree = Utils.getExifOrientation(filename);
    	
        BitmapFactory.Options opt = new BitmapFactory.Options();   
		opt.inJustDecodeBounds = true; 
        BitmapFactory.decodeFile(filename, opt);
        opt.inSampleSize = Utils.calculateInSampleSize(opt, Constant.DEFAULT_IMAGE_SIZE, Constant.DEFAULT_IMAGE_SIZE);
        opt.inJustDecodeBounds = false;
        Bitmap orgImage = BitmapFactory.decodeFile(filename, opt);
        
        orgImage = Utils.GetRotatedBitmap(orgImage, degree);
        
        // The current time in milliseconds keeps each saved copy's name apart from earlier ones.
        String imgName = "AUTH" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        
        return Utils.saveImage(this, orgImage, imgName );
    }

    /**
     * Always shows MAX_COUNT cells and reads each cell's state from mSelectedMap at bind time, so
     * notifyDataSetChanged is enough to reflect any map change.
     */
    public class ImageAdapter extends BaseAdapter
    {

        private LayoutInflater mInflater;

        public ImageAdapter()
        {
        	
        	mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return MAX_COUNT;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
        	
        	ViewHolder holder;
        	
            if (convertView == null)
            {
            	holder = new ViewHolder();
            	convertView = mInflater.inflate(R.layout.galleryadditem, null);
            	holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
            	holder.deleteBtn = (ImageButton) convertView.findViewById(R.id.delete_btn);
            	convertView.setTag(holder);
            	
                // Forces the computed cell height on the inflated view, creating params when the
                // inflated view has none.
                AbsListView.LayoutParams lParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                if (lParams == null) {
                    lParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
                } else {
                    lParams.height = mItemHeight;
                }
                convertView.setLayoutParams(lParams);
                
            }
            else
            {
            	holder = (ViewHolder) convertView.getTag();
            }
            
            // Cells are recycled across positions, so the ids and every listener are reset on each
            // bind; the click handlers then recover the slot from v.getId().
            holder.imageview.setId(position);
            holder.deleteBtn.setId(position);
            holder.id = position;
            holder.deleteBtn.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                	ImageButton deleteBtn = (ImageButton)v;
                	
                	final int id = deleteBtn.getId();
                	
                            deletePhoto(id);
                }
            });
            
            
            // An empty slot shows the upload icon, opens the chooser and hides delete; a filled
            // slot shows the cropped image, opens the viewer and shows delete.
            String path = mSelectedMap.get(position);
            if( path == null || path.isEmpty() ){
            	holder.imageview.setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View v)
                    {
                        int id = v.getId();
                        addPhoto(id);
                    }
                    
                });
            	holder.imageview.setScaleType(ScaleType.CENTER);
            	holder.imageview.setImageResource(R.drawable.icon_img_upload);
            	
            	holder.deleteBtn.setVisibility(View.GONE);
        	} else {
        		
        		holder.imageview.setScaleType(ScaleType.CENTER_CROP);
        		holder.imageview.setOnClickListener(new OnClickListener(){

        			@Override
        			public void onClick(View v)
        			{
        				int id = v.getId();
            			
        				Intent intent = new Intent(PhotoSelectedActivity.this, ViewerActivity.class);
        				// The viewer receives the stored path as a URI string for the tapped slot.
        				intent.putExtra("KEY_DATA_EXTRA",	Uri.parse(mSelectedMap.get(id)).toString());
        				
        				startActivity(intent);
        			}
        			
        		});
            	
        		// Picasso loads the thumbnail from the saved file asynchronously into the recycled
        		// view.
        		PicassoLoader.getInstance(getApplicationContext()).loadBitmapToImageView(new File(mSelectedMap.get(position)), holder.imageview);
            	
            	holder.deleteBtn.setVisibility(View.VISIBLE);
        	}

            
            return convertView;
        }
    }
    
    /**
     * 이미지 추가
     */
    private void addPhoto(int index){
    	
    	// Blocks adding once every slot is filled; the check counts slots, not the tapped index.
    	if( checkPhotoCount() >= MAX_COUNT ){
			CommonToast.makeText(this, "상품 이미지는 5개만 선택가능합니다.", Toast.LENGTH_SHORT).show();
		} else {
			showChoosePhoto( index );
		}
    }
    
    /**
     * 사진 찍기를 통한 이미지 변경
     */
    private void takePhoto()
	{
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE );
		// A new file under external storage is stored in the field before launch, so
		// onActivityResult knows where the camera wrote.
		mImageCaptureUri = getAuthImgUri();
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, ACTIVITY_REQUEST_CAPTURE_IMAGE );
	}
	
    /**
     * 이미지 Uri 가져오기
     */
	private Uri getAuthImgUri()
	{
		String fileName = "PRODUCT" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		return Uri.fromFile(new File( Environment.getExternalStorageDirectory(), fileName));
	}
    
    /**
     * 앨범에서 이미지 선택
     */
	private void pickPhoto()
	{
		Intent intent = new Intent (Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(intent, ACTIVITY_REQUEST_ALBUM_IMAGE);
	}
	
	/**
	 * 이미지 등록방법 다이얼로그
	 */
	private void showChoosePhoto(int index)
	{
		// Recorded before the dialog so either result later lands in this slot.
		mTakePhotoIndex = index;
		
		ArrayList<String> buttons = new ArrayList<String>();
		buttons.add("사진찍기");
		buttons.add("앨범");
		
		CommonDialogRadioType listDialog = new CommonDialogRadioType<String>(this, "사진", buttons );
		listDialog.setDialogListener( new DialogRadioTypeListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int checkedresid, int position, Object select)
			{
				// Positions follow the order of the buttons list: 0 opens the camera, 1 opens the
				// album.
				switch( position )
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
    
    private void deletePhoto(int targetid)
    {
        // Removing the key empties the slot, and the refresh turns the cell back into an upload
        // button.
        if( mSelectedMap.containsKey(targetid) ){
        	 mSelectedMap.remove(Integer.valueOf(targetid));
        }
        
		mAdapter.notifyDataSetChanged();
    }
    
    
}
