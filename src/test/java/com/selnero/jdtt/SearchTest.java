package com.selnero.jdtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quataro.base.widget.xrefreshview.XRefreshView2;
import com.selnero.application.MyApp;
import com.selnero.bean.HistoryItem;
import com.selnero.bean.HistoryManage;
import com.selnero.fragment.SearchFragment;
import com.selnero.fragment.Xun_testFragment;
import com.selnero.testutil.TestEnv;
import com.selnero.adapter.Xun_searchAdapter;
import com.selnero.utils.ACache;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.MyGridView;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** The search jobs, through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Handle on the history table, opened over the app's SQL helper and emptied before each test.
	 */
	private HistoryManage history;

	@Before
	public void setUp() {
		// The returned server is not kept; tests that need its base address call TestEnv.server()
		// again.
		TestEnv.server();
		TestEnv.resetManagers();
		history = HistoryManage.get(MyApp.getInstance().getSQLHelper());
		history.delHistoryAll();
		// Without this, hot words cached by an earlier test would be shown instead of being
		// fetched.
		ACache.get(MyApp.getInstance()).clear();
	}

	/**
	 * Stores a history entry with a chosen addtime. The list shows higher times first: 天气 at 200
	 * lists above 足球 at 100.
	 */
	private void keep(String title, long addtime) {
		HistoryItem item = new HistoryItem();
		item.setTitle(title);
		item.setAddtime(addtime);
		history.saveHistory(item);
	}

	private List<String> historyTitles() {
		List<String> titles = new ArrayList<String>();
		for (HistoryItem item : history.getHistory()) titles.add(item.getTitle());
		return titles;
	}

	/**
	 * Builds every row afresh through getView, so all items are listed and not only the visible
	 * ones. A list with no adapter gives an empty list.
	 */
	private static List<String> shown(AdapterView<?> view) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = (ListAdapter) view.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			titles.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.title)).getText().toString());
		return titles;
	}

	/** Taps row i as the user does: the row view that the list shows. */
	private static void tap(AdapterView<?> view, int i) {
		// Pending layout has to run first, or the visible positions read below are stale.
		shadowOf(Looper.getMainLooper()).idle();
		if (i > view.getLastVisiblePosition()) {
			view.setSelection(i);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Child views are indexed from the first visible row. With rows 3 onward on screen, row 5
		// is child 2.
		View row = view.getChildAt(i - view.getFirstVisiblePosition());
		view.performItemClick(row, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void searchKey(EditText input, String text) {
		input.setText(text);
		// Fires the editor action the keyboard's search key would send, which runs the screen's
		// search handler.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Xun_searchActivity openSearch() {
		final Xun_searchActivity activity = Robolectric.buildActivity(Xun_searchActivity.class).setup().get();
		final MyGridView grid = activity.findViewById(R.id.mygridview);
		// Hot words arrive asynchronously, so the screen is only returned once the grid has an
		// adapter.
		TestEnv.await(() -> grid.getAdapter() != null);
		return activity;
	}

	/**
	 * Checks which screen was started next and, unless keyword is null, the keyword it carries;
	 * returns the intent for further checks.
	 */
	private static Intent nextStarted(Activity activity, Class<?> target, String keyword) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(target.getName(), next.getComponent().getClassName());
		if (keyword != null) assertEquals(keyword, next.getStringExtra("keyword"));
		return next;
	}

	@Test
	public void openingSearchShowsHotWordsAndHistory() {
		keep("足球", 100);
		keep("天气", 200);
		Xun_searchActivity activity = openSearch();
		List<String> hot = shown((AdapterView<?>) activity.findViewById(R.id.mygridview));
		String cached = ACache.get(activity).getAsString("hotsearchlist");
		// Each shown word appears quoted in the cached answer, so the grid was filled from what
		// was fetched and kept.
		assertTrue(hot.size() >= 6);
		for (String word : hot) assertTrue(word, cached.contains("\"" + word + "\""));
		assertEquals(Arrays.asList("天气", "足球"), shown((AdapterView<?>) activity.findViewById(R.id.mylistview)));
	}

	@Test
	public void hotWordsComeFromTheCacheWhileItHoldsThem() {
		// A cached answer with status 1, kept for 3600 seconds, is shown without asking the
		// server.
		ACache.get(MyApp.getInstance()).put("hotsearchlist", "{\"status\":1,\"data\":[\"缓存词\"]}", 3600);
		Xun_searchActivity activity = openSearch();
		assertEquals(Arrays.asList("缓存词"), shown((AdapterView<?>) activity.findViewById(R.id.mygridview)));

		ACache.get(MyApp.getInstance()).put("hotsearchlist", "{\"status\":0,\"data\":[\"失败\"]}", 3600);
		activity = Robolectric.buildActivity(Xun_searchActivity.class).setup().get();
		// openSearch is not used here, because it waits for an adapter that a status-0 answer
		// never sets.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("a failed answer shows no words", ((AdapterView<?>) activity.findViewById(R.id.mygridview)).getAdapter());
	}

	@Test
	public void searchingByKeyHotWordOrHistoryKeepsTheWordAndOpensResults() {
		keep("天气", 100);
		keep("足球", 200);
		Xun_searchActivity activity = openSearch();
		// The padded input is trimmed to 天气 before it is searched.
		searchKey((EditText) activity.findViewById(R.id.input), "  天气 ");
		nextStarted(activity, Xun_searchreturnActivity.class, "天气");
		assertTrue(activity.isFinishing());
		// 天气 was already stored at 100; searching it again leaves one entry and puts it above 足球
		// at 200.
		assertEquals("kept once, moved to the top", Arrays.asList("天气", "足球"), historyTitles());
		keep("天气", 300); // times are in seconds: age it, so the next search sorts above it

		activity = openSearch();
		AdapterView<?> grid = activity.findViewById(R.id.mygridview);
		List<String> hot = shown(grid);
		// Tapping hot word 0 or 1, whichever is not 天气, makes sure the history entry that comes
		// first afterwards is new.
		int w = hot.get(0).equals("天气") ? 1 : 0;
		tap(grid, w);
		nextStarted(activity, Xun_searchreturnActivity.class, hot.get(w));
		assertEquals(hot.get(w), historyTitles().get(0));
		// Aged to 400 so that the next search, 足球, has to rise above it to come first.
		keep(hot.get(w), 400);

		activity = openSearch();
		AdapterView<?> rows = activity.findViewById(R.id.mylistview);
		tap(rows, shown(rows).indexOf("足球"));
		nextStarted(activity, Xun_searchreturnActivity.class, "足球");
		assertEquals("足球", historyTitles().get(0));
	}

	@Test
	public void anEmptyWordIsRefused() {
		Xun_searchActivity activity = openSearch();
		EditText input = activity.findViewById(R.id.input);
		// Whitespace alone is refused: a toast, no screen started, nothing stored.
		searchKey(input, "   ");
		assertEquals("关键字不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(historyTitles().isEmpty());
		searchKey(input, "猫");
		nextStarted(activity, Xun_searchreturnActivity.class, "猫");
	}

	@Test
	public void clearingHistoryAsksFirst() {
		keep("天气", 100);
		Xun_searchActivity activity = openSearch();
		activity.findViewById(R.id.clearHistory).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要清除历史搜索记录吗？", shadowOf(dialog).getMessage().toString());
		// Cancelling must leave the history as it was; only the positive button clears it and
		// empties the list.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, historyTitles().size());

		activity.findViewById(R.id.clearHistory).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(historyTitles().isEmpty());
		assertEquals(0, ((AdapterView<?>) activity.findViewById(R.id.mylistview)).getCount());
	}

	// ---- the result screen

	private ActivityController<Xun_searchreturnActivity> results(String keyword) {
		Intent intent = new Intent(MyApp.getInstance(), Xun_searchreturnActivity.class).putExtra("keyword", keyword);
		return Robolectric.buildActivity(Xun_searchreturnActivity.class, intent).setup();
	}

	/**
	 * Switches the pager to this tab and finds its fragment by position. It then waits for the
	 * list adapter, which is set once the first page has loaded, and fails if no fragment has that
	 * position.
	 */
	private static SearchFragment page(FragmentActivity activity, int position) {
		((ViewPager) activity.findViewById(R.id.search_tabmain_viewPager)).setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof SearchFragment && ((SearchFragment) f).getPosition() == position) {
				final ListView list = f.getView().findViewById(R.id.mylistview);
				TestEnv.await(() -> list.getAdapter() != null);
				return (SearchFragment) f;
			}
		throw new AssertionError("no page " + position);
	}

	private static ListView listOf(SearchFragment page) {
		return page.getView().findViewById(R.id.mylistview);
	}

	/**
	 * Scrolls to the last row, then fakes a drag with the finger going down at y 600, ten moves 40
	 * pixels up each to y 200, and up. The idle after each move lets the refresh view follow the
	 * drag and start loading more.
	 */
	private static void pullUp(SearchFragment page) {
		XRefreshView2 refresh = page.getView().findViewById(R.id.shuaxin);
		ListView list = listOf(page);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		for (int i = 1; i <= 10; i++) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 600 - 40 * i, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void resultsListTwoTabsOfMatchesAndPullUpBringsMoreWithoutRepeats() {
		Xun_searchreturnActivity activity = results(",").get();
		ScrollIndicatorView tabs = activity.findViewById(R.id.search_tabmain_indicator);
		assertEquals("推荐", ((TextView) tabs.getItemView(0)).getText().toString());
		assertEquals("视频", ((TextView) tabs.getItemView(1)).getText().toString());

		SearchFragment all = page(activity, 0);
		final ListView list = listOf(all);
		assertEquals(10, list.getCount());
		pullUp(all);
		TestEnv.await(() -> list.getCount() > 10);
		// 16 distinct titles for 16 rows means the second page added no repeats.
		assertEquals("16 distinct matches", 16, new HashSet<String>(shown(list)).size());
		assertEquals(16, list.getCount());

		// The current tab is marked by a background, which moves to the video tab once that tab is
		// selected.
		assertNotNull("the current tab is marked", tabs.getItemView(0).getBackground());
		ListView videos = listOf(page(activity, 1));
		assertNull(tabs.getItemView(0).getBackground());
		assertNotNull(tabs.getItemView(1).getBackground());
		assertEquals(7, videos.getCount());
		for (int i = 0; i < videos.getCount(); i++)
			assertNotNull("video rows", videos.getAdapter().getView(i, null, videos).findViewById(R.id.img));
	}

	@Test
	public void noMatchShowsTheEmptyView() {
		SearchFragment page = page(results("没有这样的词").get(), 0);
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.nopage).getVisibility());
		assertEquals(View.GONE, listOf(page).getVisibility());
	}

	@Test
	public void aVideoRowOpensTheVideoScreenAndOthersTheArticle() {
		ActivityController<Xun_searchreturnActivity> controller = results("手机");
		Xun_searchreturnActivity activity = controller.get();
		ListView list = listOf(page(activity, 0));
		// Rows are found by title, so the test does not depend on the order the server returns.
		int video = shown(list).indexOf("手机拍照的五个小技巧"), article = shown(list).indexOf("新款手机电池续航实测");
		tap(list, video);
		Intent next = nextStarted(activity, Xun_shipinviewActivity.class, null);
		@SuppressWarnings("unchecked")
		HashMap<String, String> data = (HashMap<String, String>) next.getSerializableExtra("data");
		assertEquals("3", data.get("Ftype"));
		assertEquals("手机拍照的五个小技巧", data.get("Ftitle"));
		tap(list, article);
		// After one start the list takes no further taps until the screen resumes.
		assertNull("one tap per resume", shadowOf(activity).getNextStartedActivity());

		// Pausing and resuming lets the list take a tap again, so the article row now opens the
		// web screen.
		controller.pause().resume();
		tap(list, article);
		data = (HashMap<String, String>) nextStarted(activity, Xun_webviewActivity.class, null).getSerializableExtra("data");
		assertEquals("新款手机电池续航实测", data.get("Ftitle"));
		assertNotNull(data.get("FnewsUrl"));
	}

	@Test
	public void searchingAgainFromResultsAndClearingTheKeyword() {
		Xun_searchreturnActivity activity = results("天气").get();
		EditText input = activity.findViewById(R.id.input);
		assertEquals("天气", input.getText().toString());
		// The clear button empties the input, and an empty search is then refused.
		activity.findViewById(R.id.clearkey).performClick();
		assertEquals("", input.getText().toString());
		searchKey(input, "");
		assertEquals("关键字不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		searchKey(input, " 宠物 ");
		// A search from the results screen starts a new results screen with the trimmed word and
		// finishes this one.
		nextStarted(activity, Xun_searchreturnActivity.class, "宠物");
		assertTrue(activity.isFinishing());
		assertEquals("宠物", historyTitles().get(0));
	}

	// ---- rules the result pages rest on

	private static HashMap<String, String> row(String type, String image) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("Ftype", type);
		row.put("Ftitle", "标题" + type);
		row.put("Fcome", "来源");
		row.put("FcommentNum", "12");
		row.put("FtimeFormat", "刚刚");
		row.put("Fimage", image);
		row.put("img1", image);
		return row;
	}

	@Test
	public void eachRowTypeHasItsLayoutAndVideoCoversAreCached() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final String cover = TestEnv.server().base() + "files/img/search-cover.png";
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// Types and images chosen to hit each layout: type 1 with and without a picture (the text
		// null counts as none), type 2, type 3 with and without a picture, type 4 with none, and
		// the unknown type 9.
		for (String[] r : new String[][] { { "1", cover }, { "1", "null" }, { "2", cover }, { "3", cover }, { "4", "" },
				{ "9", cover }, { "3", "" } })
			rows.add(row(r[0], r[1]));
		Xun_searchAdapter adapter = new Xun_searchAdapter(activity, rows);
		View one = adapter.getView(0, null, null);
		assertNotNull(one.findViewById(R.id.img));
		assertEquals("12评", ((TextView) one.findViewById(R.id.commentNum)).getText().toString());
		assertNull("a type-1 row without image shows as text", adapter.getView(1, null, null).findViewById(R.id.img));
		assertNotNull(adapter.getView(2, null, null).findViewById(R.id.img3));
		assertNull(adapter.getView(4, null, null).findViewById(R.id.img));
		assertNull("an unknown type shows as text", adapter.getView(5, null, null).findViewById(R.id.img));
		assertNull("so does a video row without image", adapter.getView(6, null, null).findViewById(R.id.img));

		// No cover is cached until the video row is built. Building it fetches the cover in the
		// background and stores it in ACache under its address.
		final ACache cache = ACache.get(activity.getApplicationContext());
		assertNull(cache.getAsBitmap(cover));
		assertNotNull(adapter.getView(3, null, null).findViewById(R.id.img));
		TestEnv.await(() -> cache.getAsBitmap(cover) != null);
	}

	@Test
	public void aFailedFirstPageToastsAndPullUpStillLoads() {
		String url = XunUrl.searchList;
		// The static search address is pointed at a path the server does not have, so the first
		// page fails. finally restores it even if the wait below throws, so later tests get the
		// real address.
		XunUrl.searchList = TestEnv.server().base() + "nowhere?";
		Xun_searchreturnActivity activity;
		try {
			activity = results("手机").get();
			((ViewPager) activity.findViewById(R.id.search_tabmain_viewPager)).setCurrentItem(0);
			TestEnv.await(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			XunUrl.searchList = url;
		}
		SearchFragment page = null;
		// The fragment is looked up by hand because page() would wait for an adapter that a failed
		// load never sets.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof SearchFragment && ((SearchFragment) f).getPosition() == 0) page = (SearchFragment) f;
		final ListView list = listOf(page);
		pullUp(page);
		// The pull-up runs after the address is restored, so it loads, here two rows.
		TestEnv.await(() -> list.getAdapter() != null && list.getCount() == 2);
	}

	@Test
	public void aStoredVerifyShowsTheEmptyPageWithoutAsking() {
		// With verify stored as 1, the page shows its empty view and its list stays empty.
		PreferenceUtils.setPrefString(MyApp.getInstance(), "verify", "1");
		SearchFragment page = page(results("手机").get(), 0);
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.nopage).getVisibility());
		assertEquals(0, listOf(page).getCount());
	}

	@Test
	public void testFragmentShowsItsPageWhenCreated() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Xun_testFragment fragment = new Xun_testFragment();
		// commitNow attaches the fragment at once, so its view exists for the checks below.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		assertTrue(fragment.getView().isShown());
		ArrayList<View> found = new ArrayList<View>();
		fragment.getView().findViewsWithText(found, "测试页", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}
}
