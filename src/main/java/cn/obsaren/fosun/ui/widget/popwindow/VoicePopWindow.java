/*
 * A popup that animates a speaking icon by cycling four bitmaps every 500 ms while it is shown.
 * The constructor inflates the layout, decodes all frames once and builds a Runnable that shows
 * the next frame and reposts itself. showViewCenter resets to the first frame and starts the loop,
 * and dismiss removes the pending Runnable to stop it.
 */
package cn.obsaren.fosun.ui.widget.popwindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import cn.obsaren.fosun.ui.widget.BasePopupWindow;
import cn.obsaren.zanduoduo.R;

/**
 * 语音动画的Pop
 * */
public class VoicePopWindow extends BasePopupWindow {

    private ImageView mivVoice;
    Bitmap[] speakBmpArray;
    /**
     * Index into speakBmpArray of the frame on screen.
     */
    int currIndex = 0;

    private Handler handler;
    private Runnable runnable;

    public VoicePopWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.view_chat_speak, null), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.Popup_Animation_PushDownUp);

        mivVoice = (ImageView) findViewById(R.id.view_chat_speak_iv_image);

        // Frame order; its length is the modulus used to wrap the index.
        final int speakBitmapId[] = { R.drawable.chat_icon_speak_1, R.drawable.chat_icon_speak_2, R.drawable.chat_icon_speak_3, R.drawable.chat_icon_speak_4 };

        speakBmpArray = new Bitmap[speakBitmapId.length];

        Resources res = context.getResources();

        for (int i = 0; i < speakBitmapId.length; i++) {
            speakBmpArray[i] = BitmapFactory.decodeResource(res, speakBitmapId[i]);
        }

        // A Handler built with no Looper uses the constructing thread's Looper, so the Runnable
        // runs on that thread and must be the UI thread.
        handler = new Handler();
        runnable = new Runnable() {

            @Override
            public void run() {
                // Wraps after the last frame: from 3, (3 + 1) % 4 gives 0.
                currIndex = (currIndex + 1) % speakBitmapId.length;
                mivVoice.setImageBitmap(speakBmpArray[currIndex]);
                // Reposting itself keeps the cycle going until removeCallbacks stops it.
                handler.postDelayed(runnable, 500);
            }
        };
    }

    @Override
    public void init() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initEvents() {

    }

    /**
     * 手动居中显示
     * */
    @Override
    public void showViewCenter(View v) {
        super.showViewCenter(v);
        currIndex = 0;
        // Shows the first frame directly to match index 0, so the first tick 500 ms later shows
        // index 1.
        mivVoice.setImageResource(R.drawable.chat_icon_speak_1);
        handler.postDelayed(runnable, 500);
    }

    /**
     * 说明 ：退出
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // Each run posts the next run, so removing the pending one ends the animation.
        handler.removeCallbacks(runnable);
    }

}
