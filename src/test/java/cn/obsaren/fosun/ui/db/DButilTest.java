/*
 * Robolectric test of two counter screens that are started and stopped by the same add button and
 * show their count in the tv_show view. The first screen ticks on the main looper, so moving its
 * virtual clock moves the count. The copy advances in real time, so the test sleeps and then
 * drains the main looper to apply what was posted.
 */
package cn.obsaren.fosun.ui.db;

import static cn.obsaren.Screens.named;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.zanduoduo.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DButilTest {

	static String count(Activity tools) {
		return ((TextView) tools.findViewById(R.id.tv_show)).getText().toString();
	}

	@Test
	public void theCounterStartsAndStops() throws InterruptedException {
		Screens.logIn();
		DButilActivity tools = Robolectric.buildActivity(DButilActivity.class, named(DButilActivity.class)).setup().get();
		tools.findViewById(R.id.add).performClick();
		// idleFor moves the paused main looper's clock three seconds ahead and runs everything due
		// by then, after which the count reads "3".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("3", count(tools));
		// The second click stops the counter, so three more seconds leave it at "3".
		tools.findViewById(R.id.add).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("3", count(tools));

		CopyOfDButilActivity copy = Robolectric.buildActivity(CopyOfDButilActivity.class, named(CopyOfDButilActivity.class))
				.setup().get();
		copy.findViewById(R.id.add).performClick();
		// The copy's text has a "count:" prefix, and its first tick comes in real time, hence the
		// poll.
		waitFor(() -> count(copy).equals("count:1"));
		copy.findViewById(R.id.add).performClick();
		// After the stopping click, two snapshots taken 1.5 s apart, each after draining the
		// looper, must match. A counter still running would change the second one.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		String stopped = count(copy);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(stopped, count(copy));
	}
}
