/*
 * Plays a local video file on a SurfaceView, with the file path passed in as the "videoPath"
 * extra. onCreate registers this activity as the surface callback. Once the surface exists,
 * surfaceCreated builds a MediaPlayer bound to it and prepares it asynchronously, and onPrepared
 * sizes the surface to the video and starts playback. The player lives only as long as the
 * surface: surfaceDestroyed releases it, so a surface created again later gets a new player that
 * starts from the beginning. A missing storage card only raises a toast, and setup continues
 * anyway.
 */
package cn.obsaren.fosun.ui.training;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.zanduoduo.R;

public class PlayerVideoActivity extends Activity implements
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener {
	private TextView mTextView01;
	private SurfaceView mSurfaceView01;
	private SurfaceHolder mSurfaceHolder01;
	private MediaPlayer mMediaPlayer01;
	private int mVideoWidth;
	private int mVideoHeight;
	private final static String TAG = "MediaPlayer";
	private String strVideoPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_video);

		// This is only a warning; the view and path setup below still runs.
		if (!this.checkSDCard()) {
			mMakeTextToast("未安装SD存储卡", true);
		}

		mTextView01 = (TextView) findViewById(R.id.myTextView1);
		mSurfaceView01 = (SurfaceView) findViewById(R.id.mSurfaceView1);
		mSurfaceHolder01 = mSurfaceView01.getHolder();
		mSurfaceHolder01.addCallback(this);
		// Push-buffer surfaces were required for video on older Android releases; newer releases
		// ignore this setting.
		mSurfaceHolder01.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		strVideoPath = (String) getIntent().getSerializableExtra("videoPath");

	}

	/**
	 * Returns true only when external storage reports MEDIA_MOUNTED; a read-only mount or a
	 * removed card gives false.
	 */
	private boolean checkSDCard() {
		boolean flag = false;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	public void mMakeTextToast(String str, boolean isLong) {
		if (isLong == true) {
			Toast.makeText(PlayerVideoActivity.this, str, Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(PlayerVideoActivity.this, str, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void playVideo() {
		mMediaPlayer01 = new MediaPlayer();
		try {
			mMediaPlayer01.setDataSource(strVideoPath);
		} catch (Exception e) {
			mTextView01.setText("setDataSource Exceeption:" + e.toString());
			e.printStackTrace();
		}

		mMediaPlayer01.setDisplay(mSurfaceHolder01);
		try {
			// Returns at once; start() is called in onPrepared, because a player cannot start
			// before it is prepared.
			mMediaPlayer01.prepareAsync();
		} catch (Exception e) {
			mTextView01.setText("prepare Exceeption:" + e.toString());

			e.printStackTrace();
		}
		mMediaPlayer01.setOnBufferingUpdateListener(this);
		mMediaPlayer01.setOnCompletionListener(this);
		mMediaPlayer01.setOnPreparedListener(this);
		mMediaPlayer01.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		Log.i(TAG, "Surface Changed");
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.i(TAG, "Surface Changed");
		playVideo();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.i(TAG, "Surface Destroyed");
		// Setting the field to null after release keeps later code from touching a released
		// player.
		if (mMediaPlayer01 != null) {
			mMediaPlayer01.release();
			mMediaPlayer01 = null;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaplayer, int i) {

	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {

	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		Log.v(TAG, "onPrepared called");
		mVideoWidth = mMediaPlayer01.getVideoWidth();
		mVideoHeight = mMediaPlayer01.getVideoHeight();

		// A zero width or height, as for a stream with no video track, leaves the player prepared
		// but not started. For a 640x360 video the surface buffer is fixed to 640x360 and playback
		// begins.
		if (mVideoWidth != 0 && mVideoHeight != 0) {
			mSurfaceHolder01.setFixedSize(mVideoWidth, mVideoHeight);
			mMediaPlayer01.start();

			mTextView01.setText("Play");
		}
	}
}
