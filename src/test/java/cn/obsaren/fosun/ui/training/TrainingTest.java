/*
 * Tests the training section. It covers the home grid of categories and its banner, course lists
 * online and saved, course detail with chapter downloads, packaged html chapters and the
 * recommended-reading screen, the download manager's pause, resume, open and delete, and a saved
 * chapter the server has no file for. The helpers chain: training opens the home from the main
 * screen, courses taps a category, course taps a list row and waits for its chapters, and
 * downloaded confirms a chapter and waits for its done icon. The local database keeps courses
 * between tests, so rows are found by id through position, and tests delete saved records that
 * later tests would trip over.
 */
package cn.obsaren.fosun.ui.training;

import static cn.obsaren.Screens.drag;
import static cn.obsaren.Screens.named;
import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.customer.entity.CourseBean;
import cn.obsaren.customer.entity.LessonBean;
import cn.obsaren.customer.entity.TrainingBean;
import cn.obsaren.customer.ui.MainHomeActivity;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.service.download.DownloadInstance;
import cn.obsaren.fosun.ui.common.LogicWebViewActivity;
import cn.obsaren.fosun.ui.common.PackagedPagesTest;
import cn.obsaren.fosun.ui.more.DownManagerActivity;
import cn.obsaren.fosun.ui.tabhome.TabTrainingActivity;
import cn.obsaren.zanduoduo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

	/** The training home, opened from the study tab, once its categories and banner show. */
	static TabTrainingActivity training() {
		MainHomeActivity home = Screens.logIn();
		home.findViewById(R.id.study_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.study_training).performClick();
		TabTrainingActivity training = next(home, TabTrainingActivity.class);
		ViewPager banner = (ViewPager) training.findViewById(R.id.activity_tab_info_viewpager);
		// The banner adapter is set only once the home's data has arrived, so this wait also
		// covers the grid's contents.
		waitFor(() -> banner.getAdapter() != null);
		return training;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Taps a grid cell and returns the intent of the screen it started, or null when the tap opens
	 * none.
	 */
	static Intent tapped(TabTrainingActivity training, GridView grid, int position) {
		shadowOf(grid).performItemClick(position);
		return shadowOf(training).getNextStartedActivity();
	}

	@Test
	public void theTrainingHomeListsCategoriesOpensTheBannerReloadsAndAsksBeforeQuitting() {
		TabTrainingActivity training = training();
		GridView grid = (GridView) training.findViewById(R.id.activity_tab_training_gd_moudle);
		// There are three categories. Cell 0 reports 2 courses and starts the list with category
		// id "1", while cell 2 has no courses and shows a dialog instead of opening a list.
		assertEquals(3, grid.getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("产品知识", text(first, R.id.view_train_item_module_name));
		assertEquals("2", text(first, R.id.view_train_item_module_num));

		Intent list = tapped(training, grid, 0);
		assertEquals(TrainingListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1", ((TrainingBean) list.getSerializableExtra("TrainingBean")).TrainingCategoryID);
		shadowOf(grid).performItemClick(2);
		assertEquals("暂无课程", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ViewPager banner = (ViewPager) training.findViewById(R.id.activity_tab_info_viewpager);
		assertEquals("本周推荐：零售的本质", text(training.getWindow().getDecorView(), R.id.activity_tab_info_tv_pagerText));
		banner.findViewById(R.id.view_newhome_video_layout).performClick();
		Intent recommended = shadowOf(training).getNextStartedActivity();
		assertEquals(TrainingRecommendActivity.class.getName(), recommended.getComponent().getClassName());
		assertEquals("411", recommended.getStringExtra("ID"));
		// The second banner page opens a course detail online with trainDetail "1". A saved
		// course, further on, opens with "0".
		banner.setCurrentItem(1);
		banner.getChildAt(0).performClick();
		Intent course = shadowOf(training).getNextStartedActivity();
		assertEquals(TrainingDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("701", course.getStringExtra("Info_Id"));
		assertEquals("1", course.getStringExtra("trainDetail"));

		View elastic = training.findViewById(R.id.activity_tab_training_EE_elastic);
		TextView note = (TextView) ((ViewGroup) ((ViewGroup) elastic).getChildAt(0)).getChildAt(0);
		// A downward drag of 400 shows the refreshing note straight away. The note hides once the
		// reload ends.
		drag(elastic, 400);
		assertEquals("正在刷新...", note.getText().toString());
		waitFor(() -> note.getVisibility() == View.GONE);

		training.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(training.isFinishing());
	}

	/** A category's online courses, opened from the training home. */
	static TrainingListActivity courses(int category) {
		TabTrainingActivity training = training();
		GridView grid = (GridView) training.findViewById(R.id.activity_tab_training_gd_moudle);
		shadowOf(grid).performItemClick(category);
		return next(training, TrainingListActivity.class);
	}

	/** A course of the list, once its chapters show. */
	static TrainingDetailActivity course(TrainingListActivity courses, int position, int chapterCount) {
		shadowOf((ListView) courses.findViewById(R.id.view_listview_lv_listview)).performItemClick(position);
		TrainingDetailActivity course = next(courses, TrainingDetailActivity.class);
		ViewGroup chapters = (ViewGroup) course.findViewById(R.id.activity_info_layout);
		waitFor(() -> chapters.getChildCount() == chapterCount);
		return course;
	}

	/** The course 春季新品面料, opened from its category's online list. */
	static TrainingDetailActivity course() {
		return course(courses(0), 0, 3);
	}

	/** The row of the course or chapter with that id, or -1; the local database outlives a test. */
	static int position(ListView rows, String id) {
		// A chapter row matches on ChapterID. A course row has no ChapterID and matches on
		// CourseID instead. For example, "702" finds a saved course row and "7031" finds a chapter
		// row.
		for (int i = 0; i < rows.getCount(); i++) {
			CourseBean bean = (CourseBean) rows.getItemAtPosition(i);
			if (id.equals(bean.ChapterID) || bean.ChapterID == null && id.equals(bean.CourseID)) {
				return i;
			}
		}
		return -1;
	}

	static boolean finished(String chapterId) {
		// A chapter counts as finished when it is among the database's downloaded chapters for
		// "1", the same key used for the download file paths below.
		return DataService.getInstance().getDownloadTrainingChapter("1").stream().anyMatch(c -> chapterId.equals(c.ChapterID));
	}

	/** Taps the chapter, confirms the download and waits for it to finish. */
	static View downloaded(TrainingDetailActivity course, int position) {
		ViewGroup chapters = (ViewGroup) course.findViewById(R.id.activity_info_layout);
		chapters.getChildAt(position).performClick();
		// Tapping a chapter that is not downloaded first shows the confirm panel.
		assertEquals(View.VISIBLE, course.findViewById(R.id.activity_training_rl_download_sure).getVisibility());
		course.findViewById(R.id.view_trainingchapt_bt_confirm).performClick();
		assertEquals("已添加进我的课程", ShadowToast.getTextOfLatestToast());
		// The complete icon gets a drawable only when the download ends, so waiting on it marks
		// the end of the download.
		waitFor(() -> ((ImageView) chapters.getChildAt(position).findViewById(R.id.item_iv_complete_icon)).getDrawable() != null);
		return chapters.getChildAt(position);
	}

	@Test
	public void aCourseShowsItsChaptersDownloadsOneWithProgressAndPlaysIt() {
		TrainingDetailActivity course = course();
		assertEquals("春季新品面料", text(course.getWindow().getDecorView(), R.id.activity_lesson_title_tv));
		assertEquals("3", text(course.getWindow().getDecorView(), R.id.activity_lesson_chapter_num_tv));
		assertEquals("已学习：1", text(course.getWindow().getDecorView(), R.id.activity_lesson_learn_tv));
		assertEquals("认识本季新品的面料与洗护。", text(course.getWindow().getDecorView(), R.id.activity_lesson_desc_tv));
		ViewGroup chapters = (ViewGroup) course.findViewById(R.id.activity_info_layout);
		assertEquals("2.面料图文讲解", text(chapters.getChildAt(1), R.id.item_tv_title));

		chapters.getChildAt(0).performClick();
		course.findViewById(R.id.view_trainingchapt_bt_confirm).performClick();
		// Each poll records the progress text, so the assertion can check that at least one value
		// from 1% to 99% appeared while downloading.
		List<String> shown = new ArrayList<String>();
		waitFor(() -> {
			View row = ((ViewGroup) course.findViewById(R.id.activity_info_layout)).getChildAt(0);
			shown.add(text(row, R.id.item_tv_number));
			return ((ImageView) row.findViewById(R.id.item_iv_complete_icon)).getDrawable() != null;
		});
		assertTrue(shown.toString(), shown.stream().anyMatch(percent -> percent.matches("[1-9][0-9]?%")));

		((ViewGroup) course.findViewById(R.id.activity_info_layout)).getChildAt(0).performClick();
		Intent play = shadowOf(course).getNextStartedActivity();
		assertEquals(PlayerVideoActivity.class.getName(), play.getComponent().getClassName());
		// The path handed to the player is the whole download, 300000 bytes long.
		assertEquals(300000, new File(play.getStringExtra("videoPath")).length());
	}

	@Test
	public void aPackagedChapterOpensItsPageAndASavedUnfinishedOneOpensTheDownloads() {
		TrainingDetailActivity course = course();
		// Chapter 2 is a packaged page. Once downloaded, a tap opens the web screen on its
		// unpacked html file.
		downloaded(course, 1).performClick();
		TrainingWebviewActivity page = next(course, TrainingWebviewActivity.class);
		assertEquals("面料图文讲解", text(page.getWindow().getDecorView(), R.id.activity_header_tv_center));
		assertTrue(shadowOf(PackagedPagesTest.page(page, R.id.activity_infowebview_ll_webview)).getLastLoadedUrl()
				.endsWith("/html/7012.html"));

		ViewGroup chapters = (ViewGroup) course.findViewById(R.id.activity_info_layout);
		// Chapter 3 is confirmed and tapped again before it finishes. A saved but unfinished
		// chapter opens the download manager and finishes the detail screen. The wait then lets
		// the download complete.
		chapters.getChildAt(2).performClick();
		course.findViewById(R.id.view_trainingchapt_bt_confirm).performClick();
		chapters.getChildAt(2).performClick();
		assertEquals(DownManagerActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
		assertTrue(course.isFinishing());
		waitFor(() -> finished("7013"));
	}

	@Test
	public void theCourseListShowsOnlineAndSavedCoursesOpensAndDeletesOne() {
		TrainingListActivity courses = courses(0);
		ListView rows = (ListView) courses.findViewById(R.id.view_listview_lv_listview);
		// Online, category 0 lists two courses with 3 chapters in the first. Downloading course
		// 702's one chapter saves it, so it shows in the saved list reached from the left header
		// button.
		assertEquals(2, rows.getCount());
		assertEquals("章节:3", text(rows.getAdapter().getView(0, null, rows), R.id.item_tv_number));
		downloaded(course(courses, 1, 1), 0);

		courses.findViewById(R.id.activity_header_bt_left).performClick();
		// Older saved courses may share the list, so 702 is located by id rather than by a fixed
		// position.
		int saved702 = position(rows, "702");
		assertEquals("配色基础", text(rows.getAdapter().getView(saved702, null, rows), R.id.item_tv_title));
		shadowOf(rows).performItemClick(saved702);
		Intent saved = shadowOf(courses).getNextStartedActivity();
		assertEquals("702", saved.getStringExtra("Info_Id"));
		assertEquals("0", saved.getStringExtra("trainDetail"));
		TrainingDetailActivity offline = Robolectric.buildActivity(TrainingDetailActivity.class, saved).setup().get();
		assertEquals("1.配色原理", text(((ViewGroup) offline.findViewById(R.id.activity_info_layout)).getChildAt(0), R.id.item_tv_title));

		// Measuring and laying out the list by hand creates its child views, which getChildAt
		// needs. The long click then reveals the row's delete control.
		rows.measure(0, 0);
		rows.layout(0, 0, 320, 2000);
		View row = rows.getChildAt(saved702);
		rows.getOnItemLongClickListener().onItemLongClick(rows, row, saved702, 0);
		row.findViewById(R.id.listview_item_training_del).performClick();
		assertEquals(-1, position(rows, "702"));
		assertFalse(DataService.getInstance().existsCourseById("702"));
	}

	@Test
	public void theRecommendedItemShowsItsPageAndTheBooksPageAndOpen() {
		TabTrainingActivity training = training();
		training.findViewById(R.id.activity_tab_info_viewpager).findViewById(R.id.view_newhome_video_layout).performClick();
		TrainingRecommendActivity reading = next(training, TrainingRecommendActivity.class);
		assertTrue(shadowOf(PackagedPagesTest.page(reading, R.id.activity_training_recommand_webview)).getLastLoadedUrl()
				.endsWith("/html/411.html"));

		reading.findViewById(R.id.activity_more).performClick();
		ListView books = (ListView) reading.findViewById(R.id.view_listview_lv_listview);
		// The first page holds five books. An upward drag of 400 loads two more, for seven, and
		// the last one opens in the generic web screen.
		waitFor(() -> books.getCount() == 5);
		assertEquals("零售的本质", text(books.getAdapter().getView(0, null, books), R.id.item_tv_title));
		books.measure(0, 0);
		books.layout(0, 0, 320, 2000);
		drag(reading.findViewById(R.id.view_listview_pulltorefreshview), -400);
		waitFor(() -> books.getCount() == 7);
		shadowOf(books).performItemClick(6);
		Intent book = shadowOf(reading).getNextStartedActivity();
		assertEquals(LogicWebViewActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("销售话术大全", book.getStringExtra("TITLE"));
		assertTrue(book.getStringExtra("URL").endsWith("\\info\\417.zip"));

		// Offline the screen has no page to show, and says so when its tab is tapped.
		ConnectivityManager net = (ConnectivityManager) reading.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// The network is off only while the new screen is set up and is restored right after. The
		// error dialog can appear later than that, hence the wait.
		shadowOf(net).setActiveNetworkInfo(null);
		TrainingRecommendActivity offline = Robolectric.buildActivity(TrainingRecommendActivity.class, reading.getIntent()).setup().get();
		offline.findViewById(R.id.activity_news).performClick();
		shadowOf(net).setActiveNetworkInfo(online);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && offline.getString(R.string.website_error)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	/** 开场白 downloads while 春季新品面料 opens and its 面料介绍视频 downloads too; one of the two pauses and goes on. */
	@Test
	public void theDownloadsPauseGoOnOpenAndDelete() throws InterruptedException {
		TabTrainingActivity training = training();
		GridView grid = (GridView) training.findViewById(R.id.activity_tab_training_gd_moudle);
		shadowOf(grid).performItemClick(1);
		// Category 1's course has one chapter. Its download starts here and keeps running while
		// category 0's course is opened.
		TrainingDetailActivity course = course(next(training, TrainingListActivity.class), 0, 1);
		((ViewGroup) course.findViewById(R.id.activity_info_layout)).getChildAt(0).performClick();
		course.findViewById(R.id.view_trainingchapt_bt_confirm).performClick();
		shadowOf(grid).performItemClick(0);
		TrainingDetailActivity fabrics = course(next(training, TrainingListActivity.class), 0, 3);
		View chapter = ((ViewGroup) fabrics.findViewById(R.id.activity_info_layout)).getChildAt(0);
		chapter.performClick();
		fabrics.findViewById(R.id.view_trainingchapt_bt_confirm).performClick();
		// Once confirmed, a second tap on the running chapter opens the download manager.
		chapter.performClick();
		DownManagerActivity downloads = next(fabrics, DownManagerActivity.class);
		ListView rows = (ListView) downloads.findViewById(R.id.view_listview_lv_listview);
		CourseBean download = (CourseBean) rows.getItemAtPosition(position(rows, "7031"));
		// The row object is kept, since its fields change in place as the download runs.
		waitFor(() -> download.IsDownloading && download.percentage != null);

		File file = new File(DownloadInstance.getMoudlePath("1") + "7031.mp4");
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping a running row pauses it. The file length must then stay the same across half a
		// second and be below the full 300000 bytes. Real sleeps are used because the download
		// runs off the main looper.
		shadowOf(rows).performItemClick(position(rows, "7031"));
		Thread.sleep(500);
		long paused = file.length();
		Thread.sleep(500);
		assertEquals(paused, file.length());
		assertTrue(paused < 300000);
		shadowOf(Looper.getMainLooper()).idle();
		// Idling lets the pause reach the row before IsDownloading is read.
		assertFalse(download.IsDownloading);
		// A second tap resumes the download. Both 7031 and 7011 then leave the in-progress list
		// once they complete.
		shadowOf(rows).performItemClick(position(rows, "7031"));
		waitFor(() -> position(rows, "7031") == -1 && position(rows, "7011") == -1);

		// activity_more switches to the finished downloads, where 7031 opens the player on the
		// full file.
		downloads.findViewById(R.id.activity_more).performClick();
		shadowOf(rows).performItemClick(position(rows, "7031"));
		Intent play = shadowOf(downloads).getNextStartedActivity();
		assertEquals(PlayerVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(300000, new File(play.getStringExtra("videoPath")).length());

		// The right button shows check boxes. Ticking both rows and confirming deletes their
		// records and the 7031 file.
		downloads.findViewById(R.id.image_right_button1).performClick();
		for (String id : new String[] { "7031", "7011" }) {
			rows.getAdapter().getView(position(rows, id), null, rows).findViewById(R.id.listview_downmanage_check).performClick();
		}
		downloads.findViewById(R.id.activity_down_manager_bt_confirm).performClick();
		assertEquals(-1, position(rows, "7031"));
		assertFalse(finished("7031") || finished("7011"));
		assertFalse(new File(DownloadInstance.getMoudlePath("1") + "7031.mp4").exists());
		// Later tests open 春季新品面料 online and download 7011 afresh: its saved course goes.
		DataService.getInstance().deleteCourse("701");
	}

	/** A saved chapter whose file the server does not have: tapped in the downloads, it stops instead of downloading on. */
	@Test
	public void aChapterMissingOnTheServerStopsDownloading() {
		Screens.logIn();
		CourseBean missing = new CourseBean();
		missing.ChapterID = "7099";
		missing.ChapterFileURL = "ftp://127.0.0.1:18081\\train\\7099.mp4";
		LessonBean lesson = new LessonBean();
		lesson.ChapterNumber = "1";
		lesson.CompletedChapterNumber = "0";
		lesson.ChapterList = Arrays.asList(missing);
		// Saving the lesson under course 709 puts its one chapter into the download manager's
		// list.
		DataService.getInstance().insertCourseInfo(lesson, "709");
		DownManagerActivity downloads = Robolectric.buildActivity(DownManagerActivity.class, named(DownManagerActivity.class)).setup().get();
		ListView rows = (ListView) downloads.findViewById(R.id.view_listview_lv_listview);
		CourseBean row = (CourseBean) rows.getItemAtPosition(position(rows, "7099"));
		shadowOf(rows).performItemClick(position(rows, "7099"));
		// The tap starts the download at once. The flag drops again when the fetch ends without
		// the file.
		assertTrue(row.IsDownloading);
		waitFor(() -> !row.IsDownloading);
		// Both the chapter's download record and course 709 are removed, so the database holds
		// neither for later tests.
		DataService.getInstance().deleteCourseDownload(Arrays.asList(row));
		DataService.getInstance().deleteCourse("709");
	}
}
