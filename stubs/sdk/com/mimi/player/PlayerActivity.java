package com.mimi.player;

import android.app.Activity;

/**
 * Stand-in for the video player SDK's screen, which can't be had: a plain Activity that
 * cn.obsaren.fosun.ui.training.PlayerActivity extends. The app plays its downloaded videos in
 * PlayerVideoActivity.
 */
public class PlayerActivity extends Activity {
}
