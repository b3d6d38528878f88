/*
 * Drives the business solution screens under Robolectric against stubbed data. solution() logs in
 * and builds the detail screen for solution 521. The tests then tap its summaries, its fold-out
 * "more" panel, its report list and its auto-scrolling banner. opened() is the shared check that a
 * tap started the web page screen, and it returns that Intent so a test can read its title or URL
 * extra. Each test begins with its own call to solution(), and so with its own login.
 */
package cn.obsaren.fosun.ui.business;

import static cn.obsaren.Screens.named;
import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.fosun.ui.common.LogicWebViewActivity;
import cn.obsaren.zanduoduo.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessTest {

	/** The solution 521, which the host starts by the manifest entry, once its banner shows. */
	static BusinessDetailActivity solution() {
		Screens.logIn();
		BusinessDetailActivity detail = Robolectric.buildActivity(BusinessDetailActivity.class,
				named(BusinessDetailActivity.class).putExtra(BusinessDetailActivity.BUSINESS_ID, "521")
						.putExtra(BusinessDetailActivity.BUSINESS_NAME, "门店收银方案")).setup().get();
		ViewPager banner = (ViewPager) detail.findViewById(R.id.activity_tab_info_viewpager);
		// The banner's adapter is only checked for being set, so the detail screen is returned
		// once its pictures are bound. Tests that read or scroll the banner therefore see a
		// populated pager.
		waitFor(() -> banner.getAdapter() != null);
		return detail;
	}

	static Intent opened(BusinessDetailActivity detail, int id) {
		detail.findViewById(id).performClick();
		// getNextStartedActivity takes the Intent off the queue, so two calls to opened in a row
		// each see the page from their own tap and not the earlier one.
		Intent page = shadowOf(detail).getNextStartedActivity();
		assertEquals(LogicWebViewActivity.class.getName(), page.getComponent().getClassName());
		return page;
	}

	@Test
	public void theSolutionShowsItsSummariesAndOpensItsPages() {
		BusinessDetailActivity detail = solution();
		assertEquals("门店收银方案", ((TextView) detail.findViewById(R.id.activity_header_tv_center)).getText().toString());
		assertEquals("扫码收银、会员返现一站完成", ((TextView) detail.findViewById(R.id.activity_info1_tv)).getText().toString());
		assertEquals("常见问题", opened(detail, R.id.activity_info4_layout).getStringExtra("TITLE"));
		// The zip path is matched with backslashes, as the URL carries them, and its file name
		// begins with the solution id 521.
		assertTrue(opened(detail, R.id.activity_info2_layout).getStringExtra("URL").endsWith("\\business\\5212.zip"));

		// Tapping the more toggle must both show the hidden layout and flip the arrow text. The
		// second page link sits inside that layout.
		detail.findViewById(R.id.activity_more_info).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_more_layout).getVisibility());
		assertEquals("∧", ((TextView) detail.findViewById(R.id.activity_more_tv)).getText().toString());
		assertEquals("更多方案", opened(detail, R.id.activity_more2_layout).getStringExtra("TITLE"));

		detail.findViewById(R.id.activity_more1_layout).performClick();
		BusinessReportActivity reports = next(detail, BusinessReportActivity.class);
		ListView rows = (ListView) reports.findViewById(R.id.view_listview_lv_listview);
		assertEquals(2, rows.getCount());
		assertEquals(View.GONE, reports.findViewById(R.id.view_textview_ll_prompt).getVisibility());
		// Row 1 is the second of the two reports. Its title and zip name are what the page Intent
		// must carry.
		shadowOf(rows).performItemClick(1);
		Intent page = shadowOf(reports).getNextStartedActivity();
		assertEquals("2024年四月报告", page.getStringExtra("TITLE"));
		assertTrue(page.getStringExtra("URL").endsWith("\\business\\52152.zip"));
	}

	@Test
	public void theBannerKeepsScrollingPastItsLastPictureAndOpensTheGallery() {
		BusinessDetailActivity detail = solution();
		ViewPager banner = (ViewPager) detail.findViewById(R.id.activity_tab_info_viewpager);
		int first = banner.getCurrentItem();
		// Sixteen seconds of main-looper time, with the pager expected four items further on,
		// fixes the auto-advance at one page per four seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4 * 4));
		assertEquals(first + 4, banner.getCurrentItem());

		banner.findViewById(R.id.view_newhome_video_layout).performClick();
		BusinessDetailGalleryActivity gallery = next(detail, BusinessDetailGalleryActivity.class);
		ViewPager pictures = (ViewPager) gallery.findViewById(R.id.common_image_viewpager);
		waitFor(() -> pictures.getAdapter() != null);
		// The gallery opened from the banner's video layout holds three pictures once its own
		// adapter is bound.
		assertEquals(3, pictures.getAdapter().getCount());
	}
}
