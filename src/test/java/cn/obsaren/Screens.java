package cn.obsaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TabHost;

import cn.obsaren.customer.ui.LoginActivity;
import cn.obsaren.customer.ui.MainHomeActivity;
import cn.obsaren.stub.StubServer;
import cn.obsaren.zanduoduo.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/** What the screen tests share: the stand-in server, logging in and waiting for replies. */
public class Screens {

	/** Starts the stand-in server with its seed data. */
	public static void startServer() {
		StubServer.start();
		StubServer.reset();
	}

	/** Starts the server and logs in through the login screen; wangxiao has every role. */
	public static MainHomeActivity logIn(String name, String password) {
		startServer();
		return logInAgain(name, password);
	}

	/** Logs in through the login screen, keeping the server's data as it is. */
	public static MainHomeActivity logInAgain(String name, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_name)).setText(name);
		((EditText) login.findViewById(R.id.user_password)).setText(password);
		login.findViewById(R.id.activity_login_bt_login).performClick();
		waitFor(() -> login.isFinishing());
		return next(login, MainHomeActivity.class);
	}

	public static MainHomeActivity logIn() {
		return logIn("wangxiao", "sale123");
	}

	/** Logs in and shows the me tab. */
	public static MainHomeActivity meTab() {
		MainHomeActivity home = logIn();
		home.findViewById(R.id.me_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** A picture as the camera or crop app returns it in "data". */
	public static Intent picture(int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return new Intent().putExtra("data", bitmap);
	}

	/** Answers the request the screen made last for a result, as the other app would. */
	public static Intent answer(Activity from, int resultCode, Intent data) {
		Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(asked, resultCode, data);
		return asked;
	}

	/** An Intent that names the screen, for screens the app starts nowhere yet. */
	public static Intent named(Class<?> screen) {
		return new Intent().setClassName(RuntimeEnvironment.getApplication(), screen.getName());
	}

	/** Opens the screen that from started last, checking that it is of the expected class. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Runs the main looper, letting its clock pass NetBehavior's 10 s post time, until done. */
	public static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out waiting for the screen");
	}

	/** Drags a finger over view by dy pixels (positive: down) and lifts it. */
	public static void drag(View view, int dy) {
		drag(view, dy > 0 ? 5 : view.getHeight() - 5, dy);
	}

	/** Drags a finger from height y of view by dy pixels and lifts it. */
	public static void drag(View view, float y, int dy) {
		float x = 20;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Draws a pattern through the nodes (0–8, row by row) of a 3×3 gesture lock view. */
	public static void draw(View lock, int... nodes) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < nodes.length; i++) {
			float x = lock.getWidth() * (2 * (nodes[i] % 3) + 1) / 6f;
			float y = lock.getHeight() * (2 * (nodes[i] / 3) + 1) / 6f;
			lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == nodes.length - 1) {
				lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	/** Chooses the tab and opens the screen it holds (Robolectric's TabHost only keeps the tab's Intent). */
	public static Activity tab(TabActivity host, int index) throws ClassNotFoundException {
		host.getTabHost().setCurrentTab(index);
		TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(host.getTabHost())).getCurrentTabSpec();
		Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		return Robolectric.buildActivity(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class),
				content).setup().get();
	}

	/** The x offset the bar under a tab host's tabs (activity_tab_iv_bar) slides to. */
	public static float barX(Activity host) {
		Animation slide = host.findViewById(R.id.activity_tab_iv_bar).getAnimation();
		Transformation end = new Transformation();
		slide.initialize(64, 3, 320, 3);
		slide.getTransformation(slide.getStartTime() + slide.getDuration(), end);
		float[] values = new float[9];
		end.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}
}
