/*
 * Drives the app one screen at a time in a single Robolectric test. Each step takes the Intent the
 * last screen started, builds that activity through setup, idles the main looper and records the
 * result. show prints the visible texts and saves a numbered PNG; collect walks the view tree for
 * it. The steps must run in this order, since each one reads what the previous screen started.
 */
package cn.obsaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsaren.zanduoduo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the app from its launcher Intent, against the stand-in server,
 * through the guide and the login screen to the main screen; each screen's activity and visible
 * texts are printed and its picture saved in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	/**
	 * Counts saved pictures, so file names begin 01-, 02- and so on, in order.
	 */
	private int shown;

	@Test
	public void run() throws Exception {
		Screens.startServer();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.obsaren.zanduoduo");
		// The launcher activity's class is loaded by name from the launch Intent's component.
		Activity screen = show(Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get());
		// Advances the main looper's clock by 3 seconds, so messages delayed up to then run before
		// the next Intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		screen = show(open(screen));
		ViewPager guide = (ViewPager) screen.findViewById(R.id.viewPager);
		// Switches to page two without smooth scrolling; the idle that follows lets it settle
		// before the picture.
		guide.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		show(screen);
		guide.getChildAt(1).findViewById(R.id.line_start_login).performClick();

		screen = show(open(screen));
		((EditText) screen.findViewById(R.id.user_name)).setText("wangxiao");
		((EditText) screen.findViewById(R.id.user_password)).setText("sale123");
		System.out.println("typed wangxiao / sale123, pressed 登录");
		screen.findViewById(R.id.activity_login_bt_login).performClick();
		// screen is reassigned later, so the lambda needs this copy, which is effectively final.
		Activity login = screen;
		// Waits until the login activity is finishing before its started Intent is taken.
		Screens.waitFor(() -> login.isFinishing());
		show(open(screen));
	}

	private static Activity open(Activity from) {
		// Takes the oldest Intent that the activity started off the shadow's queue, so each Intent
		// is opened once.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private Activity show(Activity activity) throws Exception {
		// Runs pending main-thread work first, so the texts and picture show the settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + activity.getClass().getName() + ":" + texts);
		File dir = new File("target/screens");
		dir.mkdirs();
		// Sized to the laid-out decor view, which the w360dp-h640dp-xhdpi qualifiers make 720 by
		// 1280 pixels.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File(dir, String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   saved " + file);
		return activity;
	}

	private static void collect(View view, StringBuilder texts) {
		// isShown also checks the ancestors, so a hidden view's whole subtree is skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
