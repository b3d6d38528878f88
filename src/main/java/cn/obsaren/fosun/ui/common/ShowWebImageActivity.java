/*
 * Shows the image at the address passed in the imageUrl extra in a zoomable view, with the address
 * as a caption, and closes when the image is touched. ImageManager loads the image in
 * afterViewInit and shows a loading placeholder until then. handleAction can also set the image
 * from raw bytes delivered with the WHAT_GET_PHOTO tag.
 */
package cn.obsaren.fosun.ui.common;

import android.graphics.Bitmap;
import android.os.Message;
import android.widget.TextView;

import cn.obsaren.fosun.utils.OnImageTouchedListener;
import cn.obsaren.fosun.utils.ZoomableImageView;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.ImageManager;
import com.melsanor.lib.util.ImageUtils;

public class ShowWebImageActivity extends BaseActivity {
	public static final String INTENT_IMAGE_PATH = "imageUrl";
	public static int WHAT_GET_PHOTO;
	private TextView imageTextView = null;
	private String imagePath = null;
	private ZoomableImageView imageView = null;
	private Bitmap bitmap;

	@Override
	protected void initWhat() {
		// The tag is static, so each new screen overwrites it with a fresh value from nextWhat.
		WHAT_GET_PHOTO = baseBehavior.nextWhat();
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
		imagePath = getIntent().getStringExtra(INTENT_IMAGE_PATH);

	}

	@Override
	protected void initView() {
		imageTextView = (TextView) findViewById(R.id.show_webimage_imagepath_textview);
		// The caption is the raw address from the intent, or empty text when the extra is missing.
		imageTextView.setText(imagePath);
		imageView = (ZoomableImageView) findViewById(R.id.show_webimage_imageview);
		imageView.setOnImageTouchedListener(new OnImageTouchedListener() {

			@Override
			public void onImageTouched() {
				ShowWebImageActivity.this.finish();
			}
		});
	}

	@Override
	protected void afterViewInit() {
		ImageManager.from(this).displayImage(imageView, imagePath,
				 R.drawable.defaultloadingimage_2x);
	}

	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		if (what == WHAT_GET_PHOTO) {
			byte[] data = (byte[]) msg.obj;
			// The previous bitmap is dropped on each such message. Null data or a decode exception
			// leaves it null, and the view then keeps whatever it was already showing.
			bitmap = null;
			if (data != null) {
				try {
					// 将byte[]解码成Bitmap对象
					bitmap = ImageUtils.makeImage().decodeBitmap(data, 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bitmap != null) {
				// 填充到UI
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
