package cn.obsaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.stub.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the screen tests share: the stand-in server, the session and waiting for replies. */
public class Screens {

	/** Starts the stand-in server with its seed data and signs in user u001 of store c001. */
	public static SessionApp startWithUser(String... roles) {
		StubServer.start();
		StubServer.reset();
		SessionApp app = (SessionApp) RuntimeEnvironment.getApplication();
		app.setUserId("u001");
		app.setCustomerId("c001");
		SessionApp.roleCodeList.clear();
		for (String role : roles) {
			UserBean.RoleCodeEntity entity = new UserBean.RoleCodeEntity();
			entity.roleCode = role;
			SessionApp.roleCodeList.add(entity);
		}
		return app;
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
		float x = 10, y = dy > 0 ? 5 : view.getHeight() - 5;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
