/*
 * Shows every MediaStore image in a grid and lets the user tick up to mMaxCount of them. Each pick
 * is labelled with a slot number from the caller's KEY_LEFT_COUNT array, which defaults to 1 to 5.
 * thumbnailsselection records which grid positions are ticked, and mCheckedMap records which
 * position holds each slot. The checkbox and thumbnail handlers share the same toggle logic
 * through checkMaxCount, onNextCheckItem and onRemoveCheckItem. When the user confirms, onSelected
 * returns a map from slot number to file path under KEY_DATA_LIST and finishes with RESULT_OK.
 */
package kr.co.galdera.ddm.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.utils.PicassoLoader;
import kr.co.galdera.ddm.utils.Utils;

public class PhotoPickerActivity extends TitleBarActivity {

    /**
     * Each grid cell is a quarter of the screen's y size; for example, 1920 gives a height of 480.
     */
    public final static float ITEM_HEIGHT_RATIO_COLUMN_NUM_3 = 0.25f;
    private static final int MAX_COUNT = 5;

    private GridView mGridView;

    private Cursor mImageCursor;
    /**
     * Number of images the query found; the adapter reports it as its item count.
     */
    private int count;

    private int mItemHeight = 0;
    private int mMaxCount = MAX_COUNT;

    /**
     * arrPath and thumbnailsselection are parallel arrays indexed by cursor position, which is
     * also the grid position.
     */
    private String[] arrPath;

    private boolean[] thumbnailsselection;

    private ImageAdapter mImageAdapter;
    /**
     * Slot numbers handed out to picks in array order; their count is the selection limit.
     */
    private int[] mLeftIndex = null;
    /**
     * Keys run from 0 to size-1 in slot order, which is why the lookup loops call get(i) for i
     * below size().
     */
    private HashMap<Integer, CheckRecord> mCheckedMap = new HashMap<>();
    private HashMap<Integer, CheckRecord> mSelectedMap = new HashMap<>();
    private HashMap<Integer, String> mImageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);

        mGridView = (GridView) findViewById(R.id.photo_picker_gridview);

        Intent intent = getIntent();
        // The limit becomes the array length. For example, {2, 4} allows two picks, labelled 2 and
        // then 4.
        if (intent.hasExtra("KEY_LEFT_COUNT")) {
            mLeftIndex = intent.getIntArrayExtra("KEY_LEFT_COUNT");
            mMaxCount = mLeftIndex.length;
            for (int i = 0; i < mLeftIndex.length; i++) {
                mCheckedMap.put(i, new CheckRecord(mLeftIndex[i]));
            }
        } else {
            mLeftIndex = new int[]{1, 2, 3, 4, 5};
            for (int i = 0; i < mLeftIndex.length; i++) {
                mCheckedMap.put(i, new CheckRecord(mLeftIndex[i]));
            }
        }

        // mItemHeight starts at 0, so the height is always computed here.
        if (mItemHeight == 0) {
            mItemHeight = (int) (Utils.getScreenSize(this).y * ITEM_HEIGHT_RATIO_COLUMN_NUM_3);
        }

        // The adapter is attached before the query; count is 0 until onRequestPhoto fills it and
        // calls notifyDataSetChanged.
        mImageAdapter = new ImageAdapter();
        mGridView.setAdapter(mImageAdapter);

        Button selectBtn = (Button) findViewById(R.id.photo_picker_btn);
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelected();
            }
        });

        onRequestPhoto();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mImageCursor != null) {
            mImageCursor.close();
        }
    }

    /*****************************************************
     * Photo
     *****************************************************/
    private void onRequestPhoto() {
        // Rows come back in ascending _ID order. Each DATA path is copied into arrPath, so the
        // grid reads paths from the array rather than from the cursor.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        mImageCursor = this.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Images.Media._ID);

        int image_column_index = mImageCursor.getColumnIndex(MediaStore.Images.Media._ID);
        this.count = mImageCursor.getCount();

        arrPath = new String[this.count];
        thumbnailsselection = new boolean[this.count];

        for (int i = 0; i < this.count; i++) {
            mImageCursor.moveToPosition(i);
            int id = mImageCursor.getInt(image_column_index);
            int dataColumnIndex = mImageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            arrPath[i] = mImageCursor.getString(dataColumnIndex);
        }

        mImageAdapter.notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView imageview;
        CheckBox checkbox;
        TextView textview;
        int id;
    }

    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ImageAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new cell gets a hidden badge and the fixed height. A recycled cell has its
            // checkbox and badge restored from thumbnailsselection and getCheckItem for its new
            // position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.galleryitem, null);
                holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
                holder.textview = (TextView) convertView.findViewById(R.id.itemcount);
                holder.textview.setVisibility(View.GONE);

                convertView.setTag(holder);

                android.widget.AbsListView.LayoutParams lParams = (android.widget.AbsListView.LayoutParams) convertView
                        .getLayoutParams();
                if (lParams == null) {
                    lParams = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
                } else {
                    lParams.height = mItemHeight;
                }
                convertView.setLayoutParams(lParams);
            } else {
                holder = (ViewHolder) convertView.getTag();
                if (thumbnailsselection[position] == false) {
                    holder.checkbox.setChecked(false);
                    holder.textview.setVisibility(View.GONE);
                } else {
                    holder.checkbox.setChecked(true);
                    holder.textview.setText(Integer.toString(getCheckItem(position)));
                    holder.textview.setVisibility(View.VISIBLE);
                }
            }
            // Listeners are attached again on every bind so they capture this cell's holder. The
            // handler reads the grid position from the view id, which is set below.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CheckBox has already toggled itself before onClick runs, so each branch
                    // sets the state explicitly. The over-limit branch reverts the tick.
                    CheckBox cb = (CheckBox) v;
                    int id = cb.getId();
                    if (thumbnailsselection[id]) {
                        cb.setChecked(false);
                        thumbnailsselection[id] = false;
                        holder.textview.setVisibility(View.GONE);
                        onRemoveCheckItem(id);
                    } else if (checkMaxCount()) {
                        cb.setChecked(true);
                        thumbnailsselection[id] = true;
                        int next = onNextCheckItem(id);
                        holder.textview.setText(Integer.toString(next));
                        holder.textview.setVisibility(View.VISIBLE);
                    } else {
                        cb.setChecked(false);
                        Toast.makeText(PhotoPickerActivity.this, "사진은 " + mMaxCount + "개까지 선택가능합니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (thumbnailsselection[id]) {
                        holder.checkbox.setChecked(false);
                        thumbnailsselection[id] = false;
                        holder.textview.setVisibility(View.GONE);
                        onRemoveCheckItem(id);
                    } else if (checkMaxCount()) {
                        holder.checkbox.setChecked(true);
                        thumbnailsselection[id] = true;
                        int next = onNextCheckItem(id);
                        holder.textview.setText(Integer.toString(next));
                        holder.textview.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(PhotoPickerActivity.this, "사진은 " + mMaxCount + "개까지 선택가능합니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The view ids carry the position to the click handlers, which index
            // thumbnailsselection with them.
            holder.checkbox.setId(position);
            holder.imageview.setId(position);
            PicassoLoader.getInstance(getApplicationContext()).loadBitmapToImageView(new File(arrPath[position]), holder.imageview);
            holder.checkbox.setChecked(thumbnailsselection[position]);
            holder.id = position;
            return convertView;
        }
    }

    /**
     * Counts ticked positions and returns true only while that count is below mMaxCount, so one
     * more pick is allowed.
     */
    private boolean checkMaxCount() {
        int cnt = 0;
        int len = thumbnailsselection.length;
        for (int i = 0; i < len; i++) {
            if (thumbnailsselection[i]) {
                cnt++;
            }
        }
        if (cnt < mMaxCount) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the first free slot in key order. Example with slots 1 to 5: picking position 7 gives
     * 1 and position 3 gives 2. Unticking 7 frees 1, so the next pick gets 1 again.
     */
    private int onNextCheckItem(int selectIndex) {
        int next = 0;
        for (int i = 0; i < mCheckedMap.size(); i++) {
            CheckRecord record = mCheckedMap.get(i);

            if (!record.isChecked) {
                next = record.mId;
                record.isChecked = true;
                record.mSelectIndex = selectIndex;
                break;
            }
        }

        // Callers check checkMaxCount first, and mMaxCount equals the number of slots, so a free
        // slot exists on that path.
        return next;
    }

    /**
     * Frees the first slot whose recorded position matches, making it available to onNextCheckItem
     * again.
     */
    private void onRemoveCheckItem(int selectIndex) {
        for (int i = 0; i < mCheckedMap.size(); i++) {
            CheckRecord record = mCheckedMap.get(i);
            if (record.mSelectIndex == selectIndex) {
                record.isChecked = false;
                record.mSelectIndex = -1;
                break;
            }
        }
    }

    /**
     * Returns the slot number held by a ticked position, or 0 if no checked slot records that
     * position.
     */
    private int getCheckItem(int selectIndex) {
        int item = 0;
        for (int i = 0; i < mCheckedMap.size(); i++) {
            CheckRecord record = mCheckedMap.get(i);
            if (record.mSelectIndex == selectIndex && record.isChecked) {
                item = record.mId;
                break;
            }
        }
        return item;
    }

    /**
     * Builds a slot-to-path map. For example, positions 7 and 3 picked in that order give {1:
     * path7, 2: path3}.
     */
    private void onSelected() {
        mImageUrls = new HashMap<>();

        String selectImages = "";
        int cnt = 0;
        int len = thumbnailsselection.length;
        for (int i = 0; i < len; i++) {
            if (thumbnailsselection[i]) {
                cnt++;
                int index = getCheckItem(i);
                mImageUrls.put(index, arrPath[i]);
            }
        }
        // With nothing ticked the activity stays open and only shows a toast.
        if (cnt == 0) {
            Toast.makeText(getApplicationContext(), "Please select at least one image", Toast.LENGTH_LONG).show();
        } else {
            Log.d("SelectedImages", selectImages);

            Intent intent = new Intent();
            intent.putExtra("KEY_DATA_LIST", mImageUrls);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * One numbered slot: mId is the label shown and returned, and mSelectIndex is the grid
     * position holding it while isChecked is true.
     */
    private class CheckRecord {
        int mId = 0;
        boolean isChecked = false;
        int mSelectIndex = 0;

        public CheckRecord(int id) {
            this.mId = id;
        }
    }
}
