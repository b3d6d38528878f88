/*
 * Checks start-up from the launcher Intent: the welcome screen finishes within 3 s of looper time,
 * shows the guide on a first run, and goes straight to login on later runs.
 */
package cn.obsaren.customer.ui;

import static cn.obsaren.Screens.next;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import cn.obsaren.zanduoduo.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.obsaren.zanduoduo");
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		// The welcome screen moves on only after a delay, so looper time is advanced before
		// checking that it finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());
		return welcome;
	}

	@Test
	public void theFirstRunShowsTheGuideThenLoginAndLaterRunsGoStraightToLogin() {
		FirstStartActivity guide = next(launch(), FirstStartActivity.class);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewPager);
		pages.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The login button sits on the guide's second page, so the pager is moved there first.
		pages.getChildAt(1).findViewById(R.id.line_start_login).performClick();
		next(guide, LoginActivity.class);

		// This second launch in the same test sees the first run already recorded and skips the
		// guide.
		next(launch(), LoginActivity.class);
	}
}
