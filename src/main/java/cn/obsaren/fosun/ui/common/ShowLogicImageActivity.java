/*
 * Shows a full-screen zoomable image taken from static fields of SessionApp rather than from the
 * intent, and closes when the image is touched. An imageCacheType of 0 displays the cached bitmap,
 * 1 decodes the file at imageCachePath, and any other value leaves the view without an image.
 */
package cn.obsaren.fosun.ui.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.widget.TextView;

import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.utils.OnImageTouchedListener;
import cn.obsaren.fosun.utils.ZoomableImageView;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;

public class ShowLogicImageActivity extends BaseActivity {

	private TextView imageTextView=null;
	private String imagePath=null;
	private ZoomableImageView imageView=null;
	private Bitmap bitmap;
	private int imageType;
	
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.show_webimage;
	}

	@Override
	protected int getTitleType() {
		return 0;
	}

	@Override
	protected int getTitleLayout() {
		return 0;
	}

	@Override
	protected void initData() {
		// The statics are read once here, so changing them later does not affect a screen that is
		// already open.
		bitmap=SessionApp.imageCache;
		imageType=SessionApp.imageCacheType;
	}

	@Override
	protected void initView() {
		imageTextView=(TextView) findViewById(R.id.show_webimage_imagepath_textview);
		imageTextView.setText(imagePath);
		imageView=(ZoomableImageView) findViewById(R.id.show_webimage_imageview);
		imageView.setOnImageTouchedListener(new OnImageTouchedListener() {
			
			@Override
			public void onImageTouched() {
				ShowLogicImageActivity.this.finish();
			}
		});
	}

	@Override
	protected void afterViewInit() {
		if(imageType==0)
		imageView.setImageBitmap(bitmap);
		if(imageType==1)
			imageView.setImageBitmap(BitmapFactory.decodeFile(SessionApp.imageCachePath));
	}

	@Override
	public void handleAction(Message msg) {
		
	}


}
