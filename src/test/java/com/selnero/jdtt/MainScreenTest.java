/*
 * Robolectric tests of TabMainActivity: the bottom bar, channel tabs, news, video and small-video
 * lists, update prompts and network changes. setUp resets the managers, starts the stub server,
 * grants every requested permission and stores six channels, so a launch behaves like a returning
 * user's. launch() waits until the tab count matches and the shown page has a loaded list. The
 * helpers page(), list() and grid() locate the shown channel page through the fragment managers
 * and return null until it is built, so waits can poll them. Expected titles come from the stub
 * server's seed JSON through seedTitles(). Tests that swap a static XunUrl field restore it in a
 * finally block so later tests reach the stub server again.
 */
package com.selnero.jdtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnero.adapter.MyListViewAdapter;
import com.selnero.application.MyApp;
import com.selnero.bean.ArticleManage;
import com.selnero.bean.ChannelItem;
import com.selnero.bean.ChannelManage;
import com.selnero.bean.KeywordManage;
import com.selnero.bean.LocalUserData;
import com.selnero.dialog.UpDateDialog;
import com.selnero.fragment.FirstLayerFragment;
import com.selnero.fragment.NewsLayerFragment;
import com.selnero.receiver.NetBroadcastReceiver;
import com.selnero.service.UpdateService;
import com.selnero.stubserver.StubServer;
import com.selnero.testutil.TestEnv;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.XunUrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The main screen: bottom bar, channel tabs and the news, video and small-video lists. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Tab index i carries CHANNELS.get(i). The tests use index 1 for the hot-news articles, 3 for
	 * the video list and 5 for the small-video grid.
	 */
	private static final List<String> CHANNELS = Arrays.asList("推荐", "热点", "科技", "视频", "搞笑", "小视频");
	private StubServer server;
	private Application app;
	private ActivityController<TabMainActivity> controller;
	private TabMainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestEnv.resetManagers();
		server = TestEnv.server();
		app = RuntimeEnvironment.getApplication();
		// Grants every permission the manifest requests, so no runtime prompt interrupts the
		// start.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// a returning user: the channels of an earlier start are stored
		List<ChannelItem> saved = new ArrayList<>();
		// Ids run 0 to 5 and orderId 1 to 6. Each channel is saved as selected, so getUserChannel
		// returns all six in this order.
		for (int i = 0; i < CHANNELS.size(); i++) {
			ChannelItem c = new ChannelItem();
			c.setId(i);
			c.setName(CHANNELS.get(i));
			c.setOrderId(i + 1);
			c.setSelected(1);
			saved.add(c);
		}
		channels().saveUserChannel(saved);
	}

	// ---- the jobs

	@Test
	public void theFirstStartStoresTheServersChannelsAndShowsTheFirstChannelsNews() throws Exception {
		// With the store emptied the activity has to fetch the channels. The wait then requires
		// the stored names to match CHANNELS again.
		channels().deleteAllChannel();
		controller = Robolectric.buildActivity(TabMainActivity.class).setup();
		activity = controller.get();
		TestEnv.await(() -> list() != null && list().getCount() > 0 && names(channels().getUserChannel()).equals(CHANNELS));
		// Only as many titles as are shown are compared, as a prefix of every seed article across
		// all channels.
		assertEquals(seedTitles("articles", null).subList(0, list().getCount()), titles(list()));
	}


	@Test
	public void theStoredChannelsAreTabsThatSwitchByTapAndThroughTheAllChannelsPopup() throws Exception {
		launch();
		List<String> tabs = new ArrayList<>();
		for (int i = 0; i < tabs().getChildCount(); i++) tabs.add(((TextView) tabs().getItemView(i)).getText().toString());
		assertEquals(CHANNELS, tabs);
		tabs().getItemView(1).performClick();
		TestEnv.await(() -> list() != null && list().getCount() > 0);
		assertEquals(seedTitles("articles", "1"), titles(list()));
		// 热点 holds one article of each Ftype, each in its own row layout
		ListAdapter rows = list().getAdapter();
		// One row per Ftype: a horizontal root, a row with a third image view, a vertical root,
		// and a text row without an image.
		assertEquals(LinearLayout.HORIZONTAL, orientation(rows.getView(0, null, list())));
		assertTrue(rows.getView(1, null, list()).findViewById(R.id.img3) != null);
		assertEquals(LinearLayout.VERTICAL, orientation(rows.getView(2, null, list())));
		assertNull(rows.getView(3, null, list()).findViewById(R.id.img));

		activity.findViewById(R.id.xingqu).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		GridView grid = popup.findViewById(R.id.mygridview);
		assertEquals(6, grid.getAdapter().getCount());
		// Position 2 is passed as both position and id; the tap must move the channel pager to
		// page 2 and dismiss the popup.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		// Runs the posted main-looper tasks so the page switch and the popup dismissal take effect
		// before the assertions.
		idle();
		assertEquals(2, pages().getCurrentItem());
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		TestEnv.await(() -> list() != null && list().getCount() > 0);
		assertEquals(seedTitles("articles", "2"), titles(list()));
		activity.findViewById(R.id.xingqu).performClick();
		idle();
		int yellow = app.getResources().getColor(R.color.jidong_yellow);
		// The grid from the first opening is checked after reopening, so the popup's content view
		// is reused. The current channel is drawn in jidong_yellow and the others in 0xff333333.
		assertEquals(yellow, ((TextView) grid.getChildAt(2).findViewById(R.id.title)).getCurrentTextColor());
		assertEquals(0xff333333, ((TextView) grid.getChildAt(1).findViewById(R.id.title)).getCurrentTextColor());
	}

	@Test
	public void pullDownFetchesNewerNewsAndPullUpOlderWithoutRepeats() throws Exception {
		launch();
		int first = list().getCount();
		publish("新闻一则甲");
		publish("新闻一则乙");
		// A 400 px downward drag triggers a refresh. The two published items must come first, but
		// their order is not fixed, so they are compared as a set.
		drag(list(), 400);
		TestEnv.await(() -> list().getCount() == first + 2);
		assertEquals(new HashSet<>(Arrays.asList("新闻一则甲", "新闻一则乙")), new HashSet<>(titles(list()).subList(0, 2)));
		assertTrue(shows(list().getParent(), "又为您更新了2条信息"));

		// Jumping to the last row lets the upward drag reach the load-more end of the list.
		list().setSelection(list().getCount() - 1);
		idle();
		drag(list(), -400);
		TestEnv.await(() -> list().getCount() > first + 2);
		List<String> titles = titles(list());
		// After loading older items the list must hold every seed article plus the two published
		// ones, and the set check rules out any repeated title.
		assertEquals(seedTitles("articles", null).size() + 2, titles.size());
		assertEquals(titles.size(), new HashSet<>(titles).size());
	}

	@Test
	public void theVideoChannelListsVideosAndTheSmallVideoChannelAGrid() throws Exception {
		launch();
		tabs().getItemView(3).performClick();
		TestEnv.await(() -> list() != null && list().getCount() > 0);
		// The video channel lists all seed videos, with no channel filter.
		assertEquals(seedTitles("videos", null), titles(list()));
		tabs().getItemView(5).performClick();
		TestEnv.await(() -> grid() != null && grid().getCount() > 0);
		assertEquals(seedTitles("smallVideos", null), titles(grid()));
	}

	@Test
	public void rowsOpenTheArticleTheVideoAndTheSmallVideoScreens() throws Exception {
		launch();
		tabs().getItemView(1).performClick();
		TestEnv.await(() -> list() != null && list().getCount() > 0);
		Intent opened = click(list(), 0);
		assertEquals(Xun_webviewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(seedTitles("articles", "1").get(0), data(opened).get("Ftitle"));
		// Without a pause and resume in between, a second tap starts nothing.
		assertNull("a second tap waits for the return", click(list(), 0));

		controller.pause().resume();
		// Row 2 of this channel is the Ftype 3 article, which opens the video screen instead of
		// the web view.
		opened = click(list(), 2);
		assertEquals(Xun_shipinviewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("3", data(opened).get("Ftype"));

		controller.pause().resume();
		tabs().getItemView(5).performClick();
		TestEnv.await(() -> grid() != null && grid().getCount() > 0);
		opened = click(grid(), 1);
		assertEquals(Xun_shipinview2Activity.class.getName(), opened.getComponent().getClassName());
		assertEquals(seedTitles("smallVideos", null).get(1), data(opened).get("Ftitle"));
		// The small-video screen receives the whole grid as a serializable list plus the tapped
		// position, here 1.
		assertEquals(grid().getCount(), ((List<?>) opened.getSerializableExtra("list")).size());
		assertEquals(1, opened.getIntExtra("position", -1));
	}

	@Test
	public void theBottomBarSwitchesNewsVideoModeInviteAndMine() throws Exception {
		launch();
		// main is the outer pager behind the bottom bar; pages() is the inner channel pager inside
		// the news page.
		ViewPager main = activity.findViewById(R.id.tabmain_viewPager);
		// The video button of the bottom bar selects inner page 3 and hides the channel button;
		// the news button goes back to page 0 and shows it again.
		activity.findViewById(R.id.tabbar2).performClick();
		idle();
		assertEquals(3, pages().getCurrentItem());
		assertEquals(View.GONE, activity.findViewById(R.id.xingqu).getVisibility());
		activity.findViewById(R.id.tabbar1).performClick();
		idle();
		assertEquals(0, pages().getCurrentItem());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.xingqu).getVisibility());

		activity.findViewById(R.id.tabbar3).performClick();
		assertEquals(1, main.getCurrentItem());
		activity.findViewById(R.id.tabbar4).performClick();
		// With no user logged in, the mine button starts the login screen and leaves the outer
		// pager on the invite page, 1. After logIn() it moves to page 2.
		assertEquals(Xun_LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, main.getCurrentItem());
		logIn();
		activity.findViewById(R.id.tabbar4).performClick();
		assertEquals(2, main.getCurrentItem());
	}

	@Test
	public void aNewerStoredVersionOffersTheUpdateAndYesStartsTheDownload() throws Exception {
		PreferenceUtils.setPrefFloat(app, "version", 2);
		PreferenceUtils.setPrefString(app, "url", server.base() + "files/update.apk");
		// With storage mounted, tapping yes starts UpdateService with the stored URL as apkUrl and
		// closes the dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof UpDateDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(server.base() + "files/update.apk", service.getStringExtra("apkUrl"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anUpdateIsNotOfferedOnAMainScreenTheUserHasLeft() throws Exception {
		PreferenceUtils.setPrefFloat(app, "version", 2);
		// Only onCreate runs before the activity is finished. The sleep and the trivial wait give
		// a delayed update check time to run, and no dialog may appear.
		controller = Robolectric.buildActivity(TabMainActivity.class).create();
		controller.get().finish();
		Thread.sleep(200);
		TestEnv.await(() -> true);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theRedPacketBadgeAndTheSearchBarOpenTheirScreens() throws Exception {
		// The user must exist before the launch for the red-packet badge to turn visible.
		logIn();
		launch();
		View badge = activity.findViewById(R.id.newhongbao);
		TestEnv.await(() -> badge.getVisibility() == View.VISIBLE);
		badge.performClick();
		assertEquals(Xun_hongbaoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		controller.pause().resume();
		activity.findViewById(R.id.activity_main_input).performClick();
		assertEquals(Xun_searchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keywordsFetchRecommendedIdsAndASharePendingOnReturnIsLogged() throws Exception {
		String user = logIn();
		// Stored keywords lead the start to fetch recommended article ids. The ids are stored
		// comma-joined and compared as a set, since their order is free.
		KeywordManage.get(MyApp.getInstance().getSQLHelper()).saveKeyword("地铁,手机");
		launch();
		ArticleManage articles = ArticleManage.get(MyApp.getInstance().getSQLHelper());
		TestEnv.await(() -> !articles.getArticle().isEmpty());
		assertEquals(new HashSet<>(Arrays.asList("1", "2")), new HashSet<>(Arrays.asList(articles.getArticle().split(","))));

		assertEquals("0.00", profile(user).getString("Fprofit"));
		// A share flag of 0 with newsid 1 is found on resume. The resume sets the flag to -1, and
		// the server then credits the user, raising Fprofit from 0.00 to 0.10.
		PreferenceUtils.setPrefFloat(activity, "shareflag", 0);
		PreferenceUtils.setPrefString(activity, "newsid", "1");
		controller.pause().resume();
		assertEquals(-1, (int) PreferenceUtils.getPrefFloat(activity, "shareflag", 0));
		TestEnv.await(() -> !profile(user).optString("Fprofit").equals("0.00"));
		assertEquals("0.10", profile(user).getString("Fprofit"));
	}

	@Test
	public void offlineTheStartShowsTheNoNetworkDialog() {
		// A null active network makes the device offline, and setup alone must show the alert
		// dialog.
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(TabMainActivity.class).setup();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aChangeOfConnectionReloadsTheChannelsFromTheStoreOrTheServer() {
		// The listener list is static, so it is cleared to keep listeners of earlier tests from
		// reacting to these broadcasts.
		NetBroadcastReceiver.mListeners.clear();
		PreferenceUtils.setPrefString(app, "verify", "1"); // two tabs, and no channel fetch at the start
		launch(2);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// The online network info is kept so it can be restored after the offline broadcast.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		shadowOf(cm).setActiveNetworkInfo(online);
		tabs().getItemView(1).performClick();
		idle();
		assertEquals(1, pages().getCurrentItem());
		// Switching tabs after going back online leaves typeupdate at 0. Only the next
		// connectivity broadcast sets it to 1.
		assertEquals(0, (int) PreferenceUtils.getPrefFloat(app, "typeupdate", 0));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestEnv.await(() -> PreferenceUtils.getPrefFloat(app, "typeupdate", 0) == 1);
	}

	@Test
	public void channelsReloadedFromTheStoreRedrawTheTabs() {
		NetBroadcastReceiver.mListeners.clear();
		PreferenceUtils.setPrefString(app, "verify", "1"); // 推荐 and 视频, and no channel fetch at the start
		launch(2);
		List<ChannelItem> stored = channels().getUserChannel();
		channels().deleteAllChannel();
		// The stored list from setUp has six entries, so subList(0, 3) keeps the first three and
		// review mode finds only one of its two tabs. subList(3, 4) later adds the video channel
		// back.
		channels().saveUserChannel(stored.subList(0, 3)); // 视频 is gone
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(1, tabs().getChildCount());
		channels().saveUserChannel(stored.subList(3, 4));
		// Calling onActivityResult on the hosting fragment with these codes rebuilds the tabs from
		// the store, as the tab count of 2 shows.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof FirstLayerFragment) f.onActivityResult(1, 2, null);
		idle();
		assertEquals(2, tabs().getChildCount());
	}

	@Test
	public void aPullDownAnsweredWithoutAListStopsRefreshing() throws Exception {
		launch();
		tabs().getItemView(5).performClick();
		TestEnv.await(() -> grid() != null && grid().getCount() > 0);
		String url = XunUrl.appSmallVideo;
		// Swaps in the URL that EarnEnv.answer gives for a status-1 body with null data. The
		// refresh must then end with the no-news tip.
		XunUrl.appSmallVideo = EarnEnv.answer("{\"status\":1,\"msg\":\"\",\"data\":null}");
		try {
			drag(grid(), 400);
			TestEnv.await(() -> shows(grid().getParent(), "还没有新的资讯，请稍候再试"));
		} finally {
			XunUrl.appSmallVideo = url;
		}
	}

	@Test
	public void closingTheMainScreenDropsTheReceiversOfItsPages() throws Exception {
		NetBroadcastReceiver.mListeners.clear();
		launch();
		tabs().getItemView(3).performClick();
		TestEnv.await(() -> list() != null && list().getCount() > 0);
		tabs().getItemView(5).performClick();
		TestEnv.await(() -> grid() != null && grid().getCount() > 0);
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("refresh_shipin")));
		// Destroying the activity must unregister the broadcast receivers its pages registered and
		// empty the static listener list.
		controller.pause().stop().destroy();
		for (String action : Arrays.asList("refresh", "refresh_shipin", "refresh_xiaoshipin"))
			assertFalse(action, shadowOf(app).hasReceiverForIntent(new Intent(action)));
		assertTrue(NetBroadcastReceiver.mListeners.isEmpty());
	}

	// ---- the rules these rest on

	@Test
	public void onAFreshInstallRecommendIsANewsListNotTheSmallVideoGrid() throws Exception {
		// no menu ids are stored yet: the page is built as FirstLayerFragment's pager builds it
		NewsLayerFragment recommend = new NewsLayerFragment();
		// id and pid "0" are set here by hand, standing for the first channel.
		Bundle bundle = new Bundle();
		bundle.putString("id", "0");
		recommend.setPId("0");
		recommend.setArguments(bundle);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so its view exists on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, recommend).commitNow();
		ListView list = recommend.getView().findViewById(R.id.mylistview);
		TestEnv.await(() -> list.getAdapter() != null && list.getCount() > 0);
		assertEquals(seedTitles("articles", null).subList(0, list.getCount()), titles(list));
	}

	@Test
	public void inReviewModeOnlyRecommendAndVideoAreTabsAndTheBarStillFindsVideo() throws Exception {
		// With verify set to 1 only two tabs exist, so the video button selects inner page 1
		// instead of 3.
		PreferenceUtils.setPrefString(app, "verify", "1");
		launch(2);
		assertEquals("首页", ((TextView) activity.findViewById(R.id.tabtext1)).getText().toString());
		activity.findViewById(R.id.tabbar2).performClick();
		idle();
		assertEquals(1, pages().getCurrentItem());
		activity.findViewById(R.id.tabbar1).performClick();
		idle();
		assertEquals(0, pages().getCurrentItem());
	}

	@Test
	public void listErrorsShowTheToastAndStopTheSpinner() throws Exception {
		String url = XunUrl.getList;
		// The list URL points at port 1 on loopback, so the request fails. The error toast must
		// show and the waiting frame must be hidden.
		XunUrl.getList = "http://127.0.0.1:1/index.php?appkey=";
		try {
			controller = Robolectric.buildActivity(TabMainActivity.class).setup();
			activity = controller.get();
			TestEnv.await(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.GONE, page().findViewById(R.id.frame_waiting).getVisibility());
		} finally {
			XunUrl.getList = url;
		}
	}

	@Test
	public void newsRowsFallBackToTextWithoutAnImageOrAKnownType() {
		// Ftype 1 with an empty Fimage must produce a row without an image view.
		HashMap<String, String> noImage = new HashMap<>();
		noImage.put("Ftype", "1");
		noImage.put("Fimage", "");
		HashMap<String, String> unknown = new HashMap<>();
		unknown.put("Ftype", "9");
		HashMap<String, String> videoNoImage = new HashMap<>();
		videoNoImage.put("Ftype", "3");
		MyListViewAdapter rows = new MyListViewAdapter(Robolectric.setupActivity(android.app.Activity.class), Arrays.asList(noImage, unknown, videoNoImage));
		View row = rows.getView(0, null, null);
		assertNull(row.findViewById(R.id.img));
		// The row has no price key, so the price text shows the string null before the unit.
		assertEquals("null元/次", ((TextView) row.findViewById(R.id.price)).getText().toString());
		assertNull(rows.getView(1, null, null).findViewById(R.id.img));
		// Ftype 9 is not a known type and Ftype 3 has no Fimage key; both must fall back to the
		// text row.
		assertNull(rows.getView(2, null, null).findViewById(R.id.img));
	}

	@Test
	public void updateWithoutStorageOnlyWarnsAndNoDismisses() throws Exception {
		PreferenceUtils.setPrefFloat(app, "version", 2);
		// With storage removed, tapping yes only shows the toast, and no service may be started.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof UpDateDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertEquals("SD卡不可用，请插入SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void mineLoggedOutWhileAwaySendsToLoginAndBackToNews() throws Exception {
		logIn();
		launch();
		activity.findViewById(R.id.tabbar4).performClick();
		// Saving user id "0" while the mine page is open logs the user out. On resume the activity
		// must start the login screen and return the outer pager to page 0.
		LocalUserData.get(MyApp.getInstance().getSQLHelper()).saveUser("0", "");
		controller.pause().resume();
		assertEquals(Xun_LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.tabmain_viewPager)).getCurrentItem());
		// The back key is consumed, and the first press only shows the exit toast.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers

	private void launch() {
		// By default the wait expects all six stored channels as tabs.
		launch(CHANNELS.size());
	}

	/** Opens the main screen as the launcher does and waits for its tabs and the first news. */
	private void launch(int tabs) {
		// setup runs create, start and resume. The wait then needs the tab count and a non-empty
		// list on the first page.
		controller = Robolectric.buildActivity(TabMainActivity.class).setup();
		activity = controller.get();
		TestEnv.await(() -> tabs().getChildCount() == tabs && list() != null && list().getCount() > 0);
	}

	private static ChannelManage channels() {
		// The same SQL helper the app uses, so changes made here are what the activity reads.
		return ChannelManage.getManage(MyApp.getInstance().getSQLHelper());
	}

	private static List<String> names(List<ChannelItem> channels) {
		List<String> names = new ArrayList<>();
		for (ChannelItem c : channels) names.add(c.getName());
		return names;
	}

	private String logIn() throws Exception {
		// Creates a server user with a fresh phone number and password. Storing its id locally
		// makes the app treat it as logged in.
		String id = server.newUser(server.newPhone(), "123456");
		LocalUserData.get(MyApp.getInstance().getSQLHelper()).saveUser(id, "");
		return id;
	}

	private static void idle() {
		// Runs every task queued on the main looper so far, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private com.shizhefei.view.indicator.ScrollIndicatorView tabs() {
		return activity.findViewById(R.id.fragment_tabmain_indicator);
	}

	private ViewPager pages() {
		return activity.findViewById(R.id.fragment_tabmain_viewPager);
	}

	/** The view of the channel page that is shown. */
	private View page() {
		// Every child of FirstLayerFragment is treated as a NewsLayerFragment. The one whose
		// position equals the inner pager's current item is the shown page.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof FirstLayerFragment)
				for (Fragment p : f.getChildFragmentManager().getFragments())
					if (((NewsLayerFragment) p).getPosition() == pages().getCurrentItem()) return p.getView();
		return null;
	}

	private ListView list() {
		// Returns null until the page and its list exist and the list has an adapter, so waits can
		// poll it before loading finishes.
		ListView list = page() == null ? null : page().findViewById(R.id.mylistview);
		return list == null || list.getAdapter() == null ? null : list;
	}

	private GridView grid() {
		GridView grid = page() == null ? null : page().findViewById(R.id.mygridview);
		return grid == null || grid.getAdapter() == null ? null : grid;
	}

	private static List<String> titles(AbsListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
		return titles;
	}

	/** The titles of the server's seed items of a kind, of one channel or of all. */
	private static List<String> seedTitles(String kind, String cate) throws Exception {
		// The seed file is read from the classpath. A null cate selects every item of the kind;
		// otherwise items match on their cate string, so "1" selects the channel at tab 1.
		JSONArray items = new JSONObject(new String(
				MainScreenTest.class.getResourceAsStream("/com/selnero/stubserver/data.json").readAllBytes(), "UTF-8"))
				.getJSONArray(kind);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < items.length(); i++)
			if (cate == null || cate.equals(items.getJSONObject(i).optString("cate")))
				titles.add(items.getJSONObject(i).getString("Ftitle"));
		return titles;
	}

	private static int orientation(View row) {
		return ((LinearLayout) row).getOrientation();
	}

	/** Taps a row as the user does; gives the screen it opened, if any. */
	private Intent click(AbsListView list, int position) {
		// The position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> data(Intent intent) {
		return (Map<String, String>) intent.getSerializableExtra("data");
	}

	/** Drags a finger down (dy > 0) or up over the refresh view around a list. */
	private static void drag(View list, int dy) {
		// The preceding two-second idle lets an earlier tip slide away so it cannot cover the
		// refresh view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the last tip has slid away
		View v = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		for (int i = 1; i <= 20; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 300 + dy * i / 20f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
		idle();
	}

	private static boolean shows(Object view, String text) {
		// Searches the view tree recursively and reports true only for a TextView with exactly
		// this text that is currently shown.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return ((View) view).isShown();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	/** Puts a news article on the stand-in server, newer than every other, as if just published. */
	@SuppressWarnings("unchecked")
	private void publish(String title) throws Exception {
		// The server's private backend and its items map are reached by reflection, and changed
		// under the backend's lock.
		Object backend = field(server, "backend");
		synchronized (backend) {
			Map<String, JSONObject> items = (Map<String, JSONObject>) field(backend, "items");
			// Article "1" is copied as a template. The new id is 9000 plus the map size, so each
			// call makes a new key, and the size offset keeps successive FaddTime values apart.
			JSONObject item = new JSONObject(items.get("1").toString());
			String id = String.valueOf(9000 + items.size());
			item.put("Fid", id).put("Ftitle", title).put("FchineseWord", title)
					.put("FaddTime", System.currentTimeMillis() / 1000 + items.size());
			items.put(id, item);
		}
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The user's profile as the server keeps it. */
	private JSONObject profile(String user) {
		try {
			// Posts the userId form to the getUserInfo endpoint of the stub server and returns its
			// data object.
			return new JSONObject(new OkHttpClient().newCall(new Request.Builder()
					.url(server.base() + "index.php?M=User&C=UserApp&A=getUserInfo&appkey=")
					.post(new FormBody.Builder().add("userId", user).build()).build()).execute().body().string())
					.getJSONObject("data");
		} catch (Exception e) {
			// Checked exceptions are wrapped so profile() can be called inside wait lambdas.
			throw new RuntimeException(e);
		}
	}
}
