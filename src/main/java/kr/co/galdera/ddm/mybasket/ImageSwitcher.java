package kr.co.galdera.ddm.mybasket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import kr.co.galdera.ddm.R;

/**
 * 좌=>우, 우=>좌 스크롤 동작에 맞게 동작하는 viewSwitchr 모듈 생성   
 * 
 */
public class ImageSwitcher extends ViewSwitcher{
	//디버깅
	private String TAG = "[" + getClass().getSimpleName() + "]";
	
	/** 애니메이션 타입이 어떤 방식인지 저장하는 변수 */
	private int mLastAnimType = 0;
	
	/** 첫번째 뷰가 생성되었는지 여부 값*/
	private boolean isEnable_FirstView = false;
	
	/** 두번째 뷰가 생성되었는지 여부 값*/
	private boolean isEnable_SecondView = false;
	
	/** 왼쪽으로 이동하는 애니메이션 */
	public static final int ANIM_DIRECTION_LEFT = 1;
	
	/** 오른쪽으로 이동하는 애니메이션 */
	public static final int ANIM_DIRECTION_RIGHT = 2;

	public ImageSwitcher(Context cxt) {
		super(cxt);
	}

	public ImageSwitcher(Context cxt, AttributeSet attrset) {
		super(cxt, attrset);
	}

	/**
	 * 현재 이펙트와 적용하려는 이펙트가 서로 다를 경우에만 적용함
	 * @param animType
	 */
	public void setAnimation(int animType) {
		// mLastAnimType starts at 0, which matches neither direction, so the first valid call
		// always loads animations; repeated calls with the same type skip reloading.
		if(animType != mLastAnimType) {
			Animation in = null;
			Animation out = null;
			
			switch (animType) {
				case ANIM_DIRECTION_LEFT:
					in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_leftmove_in);
					out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_leftmove_out);
					break;
					
				case ANIM_DIRECTION_RIGHT:
					in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_rightmove_in);
					out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_rightmove_out);
					break;
					
				// An unknown type returns before mLastAnimType is updated, so the previous
				// animations stay in place.
				default:
					return;	
			}

			// 300 ms overrides whatever duration the anim resources declare.
			in.setDuration(300);
			out.setDuration(300);
			
			this.setInAnimation(in);
			this.setOutAnimation(out); 
			
			mLastAnimType = animType;
		}
		
	}
	
	/**
	 * null 체크, 이미지 설정 , 애니메이션 설정  
	 * @param bmp
	 * @param animation
	 */
	public void setImage(Bitmap bmp, int animation) {
		
		// The next view is the hidden child that showNext() brings in, so the new bitmap goes
		// there.
		View v = getNextView();
		if(v != null && v instanceof ImageView) {
			ImageView imgView = (ImageView)v;
			
			int resID = imgView.getId();
			
			if(bmp != null && !bmp.isRecycled()) {
				if(R.id.image1 == resID ) {
					// The first bitmap placed in each child has no old drawable to release; from
					// the second on, the old drawable's callback is detached before it is
					// replaced.
					if(!isEnable_FirstView) {
						isEnable_FirstView=true;
					}else {
						//이미지가 있다면 삭제
						releaseView(imgView);
					}
				}else if(R.id.image2 == resID ) {
					if(!isEnable_SecondView) {
						isEnable_SecondView=true;
					}else {
						//이미지가 있다면 삭제
						releaseView(imgView);
					}
				}
				
			}else {
				imgView.setImageBitmap(null);
			}
			
			Log.d("test", "bitmap set");
			imgView.setImageBitmap(bmp);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		setAnimation(animation);
		// Runs even if the next view is not an ImageView, so the switch still animates.
		showNext();
	}
	
	/**
	 *  ImageView의 drawable 콜백을 해제한다.
	 * @param view
	 */
	private void releaseView(View view){
		try {
			if (view != null && view instanceof ImageView) {
				Drawable d = ((ImageView) view).getDrawable();
				if (d != null && d instanceof BitmapDrawable) {
					Bitmap bmp = ((BitmapDrawable) d).getBitmap();
					if (bmp != null && !bmp.isRecycled()) {
						// Only the callback is cleared; the bitmap itself is not recycled here.
						d.setCallback(null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 현재 뷰와 다음 뷰의 이미지 리소스를 release한다.
	 */
	public void release() {
		releaseView(getCurrentView());
		releaseView(getNextView());
	}
}
