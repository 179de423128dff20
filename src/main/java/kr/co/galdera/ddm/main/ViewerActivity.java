/*
 * Opens a viewer that loads a local image file into one ImageView through PicassoLoader. The file
 * path comes from the KEY_DATA_EXTRA intent extra, and the title bar shows only a back button with
 * an empty title.
 */
package kr.co.galdera.ddm.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.utils.PicassoLoader;

public class ViewerActivity extends TitleBarActivity {
	
	private ImageView viewer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewer);
		init();
	}

	void init() {
		setTitleBarTitleName("");
		setTitleBarMode(TitleBarMode.BACK_BTN);
		
		viewer = (ImageView)findViewById(R.id.viewer);
		
		Intent intent = getIntent();
		
		// Without the extra, the image view stays empty.
		if (intent.hasExtra("KEY_DATA_EXTRA")) {
			String path = intent.getStringExtra("KEY_DATA_EXTRA");
			
			PicassoLoader.getInstance(this).loadBitmapToImageView(new File(path), viewer);
		}
	}
}
