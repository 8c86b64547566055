/*
 * Drives the small-video pager screen under Robolectric against the test server. Each test fetches
 * the list through smallVideos, opens the screen at a position with watch, moves with swipe, and
 * inspects the page in front through pager and page. playsFromTheCache ties caching to playback:
 * it waits for the file that cached names to reach full size, gives the shadowed VideoView a
 * duration, then checks that the view plays that file's path. The later tests point video
 * addresses at local sockets to see which address is requested and how downloads cut short by
 * playback errors are handled. The last test checks the separate placeholder pager screen.
 */
package com.selnero.jdtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.selnero.adapter.Xun_MyPagerAdapter;
import com.selnero.application.MyApp;
import com.selnero.testutil.TestEnv;
import com.selnero.utils.AppMD5Util;
import com.selnero.utils.XunUrl;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

/** The small-video pager: swiping, caching and playing, likes, comments and sharing; the placeholder pager. */
@RunWith(RobolectricTestRunner.class)
public class SmallVideoTest extends ScreenTest {

	/** The small videos as the list hands them over. */
	static ArrayList<HashMap<String, String>> smallVideos() throws Exception {
		// Asks the small-video endpoint with id 0 for its data array, then builds each map with
		// item from the entry's Fid alone. Each map therefore carries the fields item gives, not
		// the raw list JSON.
		JSONArray data = api(XunUrl.appSmallVideo, "form[id]", "0").getJSONArray("data");
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) list.add(item(data.getJSONObject(i).getString("Fid")));
		return list;
	}

	/**
	 * Opens the pager the way the list does: the chosen map goes under "data", the whole list
	 * under "list" and its index under "position". setup runs the screen through create, start and
	 * resume, and idle lets posted work run before the controller is returned. The position must
	 * be a valid index of the list, or list.get throws.
	 */
	static ActivityController<Xun_shipinview2Activity> watch(ArrayList<HashMap<String, String>> list, int position) {
		Intent intent = new Intent(MyApp.getInstance(), Xun_shipinview2Activity.class);
		intent.putExtra("data", list.get(position));
		intent.putExtra("list", list);
		intent.putExtra("position", position);
		ActivityController<Xun_shipinview2Activity> c = Robolectric.buildActivity(Xun_shipinview2Activity.class, intent).setup();
		idle();
		return c;
	}

	/** The pager in front. */
	static ViewPager pager(Xun_shipinview2Activity screen) {
		ViewPager a = screen.findViewById(R.id.viewPager);
		// Two pagers share the screen and only one is visible at a time. When viewPager is hidden,
		// viewPager2 is taken; the tests expect to land there after swiping to item 0.
		return a.getVisibility() == View.VISIBLE ? a : (ViewPager) screen.findViewById(R.id.viewPager2);
	}

	/** The page on screen. */
	static View page(Xun_shipinview2Activity screen) {
		ViewPager p = pager(screen);
		// Asks the adapter's getView for the current index instead of reading a pager child, so
		// the view matches the item number and not a child position.
		return ((Xun_MyPagerAdapter) p.getAdapter()).getView(p.getCurrentItem());
	}

	/** A swipe to the item: the pager settles there, with the scroll events a finger makes. */
	static void swipe(Xun_shipinview2Activity screen, int item) {
		ViewPager p = pager(screen);
		// Jumps without smooth scrolling, then nudges the scroll one pixel right and back so the
		// scroll callbacks fire as if a finger had moved the pager. The net offset stays
		// unchanged.
		p.setCurrentItem(item, false);
		p.scrollBy(1, 0);
		p.scrollBy(-1, 0);
		idle();
	}

	/**
	 * The cache file is named by the MD5 of the video's FvedioUrl inside the "video" folder of the
	 * cache directory. Two entries with the same URL therefore share one file.
	 */
	static File cached(Xun_shipinview2Activity screen, HashMap<String, String> v) {
		return new File(screen.getCacheDir() + "/video/", AppMD5Util.getMD5(v.get("FvedioUrl")));
	}

	/** Once the cached file can be played (its length is known), the page plays it. */
	static void playsFromTheCache(Xun_shipinview2Activity screen, HashMap<String, String> v) {
		File file = cached(screen, v);
		// The file counts as complete at 600 * 1024 = 614400 bytes, and the test waits until it
		// reaches that length.
		TestEnv.await(() -> file.length() == 600 * 1024);
		VideoView video = page(screen).findViewById(R.id.video);
		// Setting a 10000 ms duration on the shadow makes the length known. later(1000) then lets
		// the page's timed work run before the path and the playing state are checked.
		shadowOf(video).setDuration(10000);
		later(1000);
		assertEquals(file.getPath(), shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
	}

	@Test
	public void swipesThroughTheSmallVideosLoadingMoreCachingAndPlaying() throws Exception {
		ArrayList<HashMap<String, String>> list = smallVideos();
		// Starts at index 1 so that there is an item on each side of the first page.
		ActivityController<Xun_shipinview2Activity> c = watch(list, 1);
		Xun_shipinview2Activity screen = c.get();
		assertEquals(1, pager(screen).getCurrentItem());
		assertEquals(list.get(1).get("Ftitle"), text(page(screen).findViewById(R.id.title)));
		playsFromTheCache(screen, list.get(1));

		swipe(screen, 2);
		assertEquals(list.get(2).get("Ftitle"), text(page(screen).findViewById(R.id.title)));
		playsFromTheCache(screen, list.get(2));
		// Swiping out to item 3 and back to 1 makes the screen load more. The adapter ends up
		// holding 6 pages more than the list, e.g. 10 for a list of 4.
		swipe(screen, 3);
		swipe(screen, 1);
		TestEnv.await(() -> pager(screen).getAdapter().getCount() == 6 + list.size());

		// After swiping to 0 the second pager is in front and shows the first fetched video at an
		// index above 0. Something now sits before that video in the second pager.
		swipe(screen, 0);
		assertEquals(R.id.viewPager2, pager(screen).getId());
		assertEquals(list.get(0).get("Ftitle"), text(page(screen).findViewById(R.id.title)));
		assertTrue(pager(screen).getCurrentItem() > 0);
		// Reads the third video's play count before closing, to compare with the count afterwards.
		long views = Long.parseLong(item(list.get(2).get("Fid")).get("FviewTimes"));
		c.pause().stop().destroy();
		// the plays are reported after closing, with no errors to report
		later(10000);
		// The count only has to exceed the reading taken before closing, not reach a fixed value.
		TestEnv.await(() -> Long.parseLong(item(list.get(2).get("Fid")).get("FviewTimes")) > views);
	}

	@Test
	public void aSmallVideoIsLikedOnce() throws Exception {
		ArrayList<HashMap<String, String>> list = smallVideos();
		Xun_shipinview2Activity screen = watch(list, 2).get();
		String fid = list.get(2).get("Fid");
		// Likes are read from the server's record at the start, so the expected number is relative
		// to whatever the item already had.
		int likes = Integer.parseInt(item(fid).get("FpraiseNum"));
		View page = page(screen);
		tap(page.findViewById(R.id.bottom_dianzan));
		TestEnv.await(() -> text(page.findViewById(R.id.bottom_dianzanNum)).equals(String.valueOf(likes + 1)));
		// Tapping the count itself is a second like attempt. After 500 ms both the shown count and
		// the server's count must still be likes + 1, e.g. 5 becomes 6 and goes no further.
		tap(page.findViewById(R.id.bottom_dianzanNum));
		later(500);
		assertEquals(String.valueOf(likes + 1), text(page.findViewById(R.id.bottom_dianzanNum)));
		assertEquals(String.valueOf(likes + 1), item(fid).get("FpraiseNum"));
		// The screen must also have broadcast refresh_xiaoshipin with the item's JSON, whose
		// FpraiseNum already carries the new count.
		assertTrue(shadowOf(MyApp.getInstance()).getBroadcastIntents().stream().anyMatch(
				i -> "refresh_xiaoshipin".equals(i.getAction()) && i.getStringExtra("json").contains("\"FpraiseNum\":\"" + (likes + 1))));
	}

	/** Pulls the comment list up, past its end. */
	static void pullUp(View refresh) {
		// Down at y=300, a move to y=0 and up, all within 20 ms, make a 300-pixel upward drag on
		// the refresh layout. This is the gesture that asks for the next page of comments.
		long t = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 0, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 0, 0));
		idle();
	}

	@Test
	public void commentPopupListsPagesLikesAndSendsComments() throws Exception {
		ArrayList<HashMap<String, String>> list = smallVideos();
		String fid = list.get(3).get("Fid");
		String uid = login(true);
		int had = Integer.parseInt(item(fid).get("FcommentNum"));
		// Tops the video up to 12 comments through the add endpoint, so total is 12 unless the
		// video already had more. With 3 already there, 9 are added.
		for (int i = had; i < 12; i++) api(XunUrl.Commentadd, "form[newsId]", fid, "form[content]", "第" + i + "条评论", "userId", uid);
		int total = Math.max(had, 12);
		Xun_shipinview2Activity screen = watch(list, 3).get();

		tap(page(screen).findViewById(R.id.commentNum));
		View pop = popup();
		ListView comments = pop.findViewById(R.id.mylistview);
		// The popup first shows a page of 10 rows, while its header shows the full total.
		TestEnv.await(() -> comments.getAdapter().getCount() == 10);
		TestEnv.await(() -> text(pop.findViewById(R.id.popCommentNum)).equals(total + "条评论"));
		// Selecting the tenth row puts the list at its end, so the pull-up loads the second page
		// and the list holds min(total, 20) rows, e.g. 12.
		comments.setSelection(9);
		later(100);
		pullUp(pop.findViewById(R.id.refresh));
		TestEnv.await(() -> comments.getAdapter().getCount() == Math.min(total, 20));

		View first = comments.getAdapter().getView(0, null, comments);
		int praise = Integer.parseInt(text(first.findViewById(R.id.zanNum)));
		// A comment is liked only once: the second tap must leave zanNum at praise + 1.
		tap(first.findViewById(R.id.pop_zan));
		TestEnv.await(() -> text(first.findViewById(R.id.zanNum)).equals(String.valueOf(praise + 1)));
		tap(first.findViewById(R.id.pop_zan));
		later(500);
		assertEquals(String.valueOf(praise + 1), text(first.findViewById(R.id.zanNum)));

		((EditText) pop.findViewById(R.id.popinput)).setText("小视频的新评论");
		tap(pop.findViewById(R.id.popsend));
		// Sending from the popup raises the header to total + 1. The list then holds 10 rows with
		// the new comment in the first row.
		TestEnv.await(() -> text(pop.findViewById(R.id.popCommentNum)).equals((total + 1) + "条评论"));
		TestEnv.await(() -> comments.getAdapter().getCount() == 10 && text(comments.getAdapter().getView(0, null, comments)
				.findViewById(R.id.content)).equals("小视频的新评论"));

		tap(pop.findViewById(R.id.cha));
		View page = page(screen);
		// The input row on the page opens the write area. A one-character comment is rejected with
		// a toast, and a successful send brings layout1 back.
		tap(page.findViewById(R.id.layout_input));
		assertEquals(View.VISIBLE, page.findViewById(R.id.write_pinglun).getVisibility());
		((EditText) page.findViewById(R.id.input2)).setText("短");
		tap(page.findViewById(R.id.send));
		awaitToast("评论内容字数过少");
		((EditText) page.findViewById(R.id.input2)).setText("页面上写的评论");
		tap(page.findViewById(R.id.send));
		awaitToast("评论成功");
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout1).getVisibility());
		// The page's count reaches total + 2, counting both the popup comment and this one.
		TestEnv.await(() -> text(page.findViewById(R.id.commentNum)).equals(String.valueOf(total + 2)));
	}

	@Test
	public void qqShareFromThePagerIsLoggedOnReturnForTheSharedVideo() throws Exception {
		String uid = login(true);
		ArrayList<HashMap<String, String>> list = smallVideos();
		ActivityController<Xun_shipinview2Activity> c = watch(list, 1);
		// Opens on item 1 and swipes to 2, so the share must use the page in front, not the one
		// the screen was opened with.
		swipe(c.get(), 2);
		int before = shares(uid);
		tap(page(c.get()).findViewById(R.id.share));
		tap(popup().findViewById(R.id.popqq));
		TestEnv.await(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		// The QQ share text is the title and the jump URL on two lines.
		assertEquals(list.get(2).get("Ftitle") + "\n" + list.get(2).get("FjumpUrl"),
				sharedText(shadowOf(c.get()).getNextStartedActivity()));
		// Pausing and resuming acts as the return from the QQ activity. That return is when the
		// share gets logged, adding one for this user.
		c.pause().resume();
		TestEnv.await(() -> shares(uid) == before + 1);
		// the server credits a video once a user: the shared one is credited already, the first is not
		api(XunUrl.addShareLog, "form[fromid]", list.get(2).get("Fid"), "form[type]", "1", "userId", uid);
		assertEquals(before + 1, shares(uid));
		// A direct log for video 1 still counts, which shows the pager logged video 2 and not
		// video 1.
		api(XunUrl.addShareLog, "form[fromid]", list.get(1).get("Fid"), "form[type]", "1", "userId", uid);
		assertEquals(before + 2, shares(uid));
	}

	@Test
	public void opensWithoutAListOnTheGivenVideoAfterTheFetchedOnes() throws Exception {
		HashMap<String, String> v = smallVideos().get(2);
		Xun_shipinview2Activity screen = open(Xun_shipinview2Activity.class, v).get();
		// Opened with only one video's map and no list, the screen has no adapter until its own
		// fetch is done, so the test waits for that before reading the page.
		TestEnv.await(() -> pager(screen).getAdapter() != null);
		assertEquals(v.get("Ftitle"), text(page(screen).findViewById(R.id.title)));
		playsFromTheCache(screen, v);
	}

	@Test
	public void aSmallVideoMovedToASecureAddressIsFetchedFromThatAddress() throws Exception {
		ArrayList<HashMap<String, String>> list = smallVideos();
		// Binds a socket on loopback at a free port. setSoTimeout makes accept fail after 10 s if
		// nothing connects.
		try (ServerSocket secure = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
			secure.setSoTimeout(10000);
			// the address the video's own one sends to, as the pages keep it
			list.get(1).put("FvedioUrl2", "https://127.0.0.1:" + secure.getLocalPort() + "/files/video/1.mp4");
			watch(list, 1);
			// accept returns only when a connection arrives, so a request to FvedioUrl2 is what
			// lets this test pass. The connection is closed without any answer.
			secure.accept().close();
		}
	}

	@Test
	public void downloadsDroppedByPlaybackErrorsLeaveRoomForTheNextVideo() throws Exception {
		ArrayList<HashMap<String, String>> list = smallVideos();
		// Adds a copy of the first entry at the end; its URL is not one of the held socket's.
		list.add(new HashMap<>(list.get(0)));
		try (ServerSocket held = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
			held.setSoTimeout(10000);
			// Items 1 to 3 point at the held socket with paths /1, /2 and /3, so each download
			// blocks until the test answers it.
			for (int i = 1; i <= 3; i++) list.get(i).put("FvedioUrl", "http://127.0.0.1:" + held.getLocalPort() + "/" + i);
			Xun_shipinview2Activity screen = watch(list, 1).get();
			for (int i = 1; i <= 3; i++) {
				if (i > 1) swipe(screen, i);
				// Each accept waits for the download of the page in front. The playback error is
				// raised while that request is still unanswered.
				try (Socket asked = held.accept()) {
					// the video fails to play while its download waits for the answer
					shadowOf((VideoView) page(screen).findViewById(R.id.video)).getOnErrorListener().onError(new MediaPlayer(), 1, 0);
					// Only then are a 2048-byte body sent and the socket closed, letting the
					// dropped download end.
					asked.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2048\r\n\r\n".getBytes());
					asked.getOutputStream().write(new byte[2048]);
				}
			}
			// After three downloads dropped this way, the video at index 4 must still download to
			// full size and play.
			swipe(screen, 4);
			playsFromTheCache(screen, list.get(4));
		}
	}

	@Test
	public void thePlaceholderPagerShowsItsPages() {
		Xun_shipinview3Activity screen = open(Xun_shipinview3Activity.class, null).get();
		ViewPager pager = screen.findViewById(R.id.viewPager);
		// Opened with no extras, the placeholder pager holds 10 pages, at least one of them laid
		// out as a child.
		assertEquals(10, pager.getAdapter().getCount());
		assertTrue(pager.getChildCount() > 0);
	}
}
