/*
 * Tests the single-video screen opened through open with an item map. play waits until the
 * VideoView has a URI, and video returns the view's shadow so playback state and duration can be
 * set and read. turn first asserts the orientation the screen requested, then applies a
 * configuration with that orientation to the controller. The tests cover playback controls and
 * full screen, the play count sent after closing, fetching a missing URL, comment checks,
 * favourite and share, and the bridge methods commentNum and id.
 */
package com.selnero.jdtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.selnero.adapter.Xun_shipinAdapter;
import com.selnero.application.MyApp;
import com.selnero.bean.FavManage;
import com.selnero.testutil.TestEnv;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.XunUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.HashMap;

/** The video screen: playback, full screen, counts, comments, favourite and share; the video list rows. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends ScreenTest {

	static ShadowVideoView video(Xun_shipinviewActivity screen) {
		return shadowOf((VideoView) screen.findViewById(R.id.videoView));
	}

	static ActivityController<Xun_shipinviewActivity> play(HashMap<String, String> v) {
		ActivityController<Xun_shipinviewActivity> c = open(Xun_shipinviewActivity.class, v);
		// Returns only once the screen has given the video a URI, so the steps that follow find it
		// loaded.
		TestEnv.await(() -> video(c.get()).getVideoURIString() != null);
		return c;
	}

	static void turn(ActivityController<Xun_shipinviewActivity> c, int requested, int orientation) {
		// Asserting the request first makes a missing orientation request fail before the change
		// is applied. The copied configuration keeps every field except orientation.
		assertEquals(requested, c.get().getRequestedOrientation());
		Configuration config = new Configuration(c.get().getResources().getConfiguration());
		config.orientation = orientation;
		c.configurationChange(config);
		idle();
	}

	@Test
	public void videoPlaysPausesSeeksGoesFullScreenAndCountsThePlay() throws Exception {
		HashMap<String, String> v = item("13");
		long views = Long.parseLong(v.get("FviewTimes"));
		ActivityController<Xun_shipinviewActivity> c = play(v);
		Xun_shipinviewActivity screen = c.get();
		assertEquals(v.get("FvedioUrl"), video(screen).getVideoURIString());
		assertTrue(((ImageView) screen.findViewById(R.id.bigimg)).getDrawable() instanceof BitmapDrawable);
		assertEquals(ShadowVideoView.START, video(screen).getCurrentVideoState());
		// A 30000 ms duration is shown as 0:00:30 in time2 after a second of timed updates.
		video(screen).setDuration(30000);
		later(1000);
		assertEquals("0:00:30", text(screen.findViewById(R.id.time2)));

		// play pauses and shows the layoutplay overlay. Tapping click inside the overlay resumes
		// and hides it.
		tap(screen.findViewById(R.id.play));
		assertEquals(ShadowVideoView.PAUSE, video(screen).getCurrentVideoState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutplay).getVisibility());
		tap(screen.findViewById(R.id.click));
		assertEquals(ShadowVideoView.START, video(screen).getCurrentVideoState());
		assertEquals(View.GONE, screen.findViewById(R.id.layoutplay).getVisibility());

		SeekBar bar = screen.findViewById(R.id.timeline);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// Starting a drag pauses playback, and stopping it seeks to the bar's progress in
		// milliseconds: 12000 lands at 12 s.
		drag.onStartTrackingTouch(bar);
		assertEquals(ShadowVideoView.PAUSE, video(screen).getCurrentVideoState());
		bar.setProgress(12000);
		drag.onStopTrackingTouch(bar);
		assertEquals(12000, ((VideoView) screen.findViewById(R.id.videoView)).getCurrentPosition());
		later(1000);
		// A second after the seek, the cover image bigimg is gone.
		assertEquals(View.GONE, screen.findViewById(R.id.bigimg).getVisibility());

		tap(screen.findViewById(R.id.full_screen));
		// Full screen requests landscape and hides the scrollview of details.
		turn(c, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_LANDSCAPE);
		assertEquals(View.GONE, screen.findViewById(R.id.scrollview).getVisibility());
		// The control bar is visible 100 ms and 3900 ms after the turn, and gone by 5100 ms.
		later(100);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bar).getVisibility());
		later(3800);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bar).getVisibility());
		later(1200);
		assertEquals(View.GONE, screen.findViewById(R.id.bar).getVisibility());
		// In full screen, back returns to portrait instead of finishing the screen.
		c.get().onBackPressed();
		turn(c, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Configuration.ORIENTATION_PORTRAIT);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollview).getVisibility());
		assertFalse(screen.isFinishing());

		tap(screen.findViewById(R.id.back));
		c.pause().stop().destroy();
		later(10000);
		// The play is counted once, after destroy and 10 s: exactly views + 1.
		TestEnv.await(() -> Long.parseLong(item("13").get("FviewTimes")) == views + 1);
	}

	@Test
	public void aVideoWithItsCommentsCachedStartsOnce() {
		// The second screen on video 13 must behave like the first: the bar is still shown 3.8 s
		// into full screen.
		play(item("13")).pause().stop().destroy();
		ActivityController<Xun_shipinviewActivity> c = play(item("13"));
		tap(c.get().findViewById(R.id.full_screen));
		turn(c, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_LANDSCAPE);
		later(3800);
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.bar).getVisibility());
	}

	@Test
	public void aVideoOpenedWithoutItsUrlAsksTheServerForIt() {
		HashMap<String, String> v = item("14");
		// Without FvedioUrl and Ftitle, the screen takes the URI and title from the server's
		// record for id 14.
		String url = v.remove("FvedioUrl");
		v.remove("Ftitle");
		Xun_shipinviewActivity screen = play(v).get();
		assertEquals(url, video(screen).getVideoURIString());
		assertEquals(item("14").get("Ftitle"), text(screen.findViewById(R.id.title)));
	}

	@Test
	public void aVideoTheServerDoesNotHaveIsNoLongerAskedForOnceLeft() {
		HashMap<String, String> v = item("14");
		v.remove("FvedioUrl");
		// An id the server lacks shows 数据异常. After closing, five more seconds and a quiet network
		// must bring no further toast.
		v.put("Fid", "999999");
		ActivityController<Xun_shipinviewActivity> c = open(Xun_shipinviewActivity.class, v);
		awaitToast("数据异常");
		c.pause().stop().destroy();
		int shown = ShadowToast.shownToastCount();
		later(5000);
		Steps.quiet();
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void commentIsCheckedSentAndPlaybackIsLeftAsItWas() throws Exception {
		Xun_shipinviewActivity screen = play(item("15")).get();
		// The input opens the click_blank2 layer without setting FLAG_FULLSCREEN on the window.
		tap(screen.findViewById(R.id.layout_input));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.click_blank2).getVisibility());
		assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The checks run in this order: not logged in, empty, too short, then over 200 characters,
		// with the count shown, e.g. 300.
		ArticleTest.send(screen, "好看的视频");
		awaitToast("您还未登录，不能发布评论");
		login(true);
		ArticleTest.send(screen, "");
		awaitToast("评论内容不能为空");
		ArticleTest.send(screen, "好看");
		awaitToast("评论内容字数过少");
		ArticleTest.send(screen, new String(new char[300]).replace('\0', 'a'));
		awaitToast("评论内容不能超过200个字，当前300个字");
		// Pausing before a successful send shows that the video stays paused afterwards.
		tap(screen.findViewById(R.id.play));
		ArticleTest.send(screen, "好看的视频");
		awaitToast("评论成功");
		assertEquals(View.GONE, screen.findViewById(R.id.click_blank2).getVisibility());
		// The server's comment list for item 15 must then hold exactly one entry.
		TestEnv.await(() -> api(XunUrl.CommentgetList, "form[newsId]", "15").optJSONArray("data").length() == 1);
		later(1000);
		assertEquals(ShadowVideoView.PAUSE, video(screen).getCurrentVideoState());
	}

	@Test
	public void favouriteAndQqShareFromTheScreenAndFromTheListRow() throws Exception {
		String uid = login(true);
		HashMap<String, String> v = item("16");
		ActivityController<Xun_shipinviewActivity> c = play(v);
		FavManage favs = FavManage.get(MyApp.getInstance().getSQLHelper());
		// Favouriting stores one entry for id 16 in FavManage and sets the button's text color to
		// 0xFFFF5722.
		tap(c.get().findViewById(R.id.shoucang));
		assertEquals(1, favs.getFav("16").size());
		assertEquals(0xFFFF5722, ((android.widget.TextView) c.get().findViewById(R.id.shoucang)).getCurrentTextColor());

		int before = shares(uid);
		tap(c.get().findViewById(R.id.share));
		tap(popup().findViewById(R.id.popqq));
		TestEnv.await(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		assertEquals(v.get("Ftitle") + "\n" + v.get("FjumpUrl"), sharedText(shadowOf(c.get()).getNextStartedActivity()));
		// Resuming after the QQ activity logs the share, adding one for the user.
		c.pause().resume();
		TestEnv.await(() -> shares(uid) == before + 1);

		ArrayList<HashMap<String, String>> rows = new ArrayList<>();
		rows.add(v);
		// A list row built from the same map shows the favourited label, and tapping it removes
		// the favourite.
		Xun_shipinAdapter adapter = new Xun_shipinAdapter(c.get(), rows);
		View row = adapter.getView(0, null, null);
		assertEquals(c.get().getString(R.string.xun_shoucang2), text(row.findViewById(R.id.sc)));
		tap(row.findViewById(R.id.sc));
		assertEquals(0, favs.getFav("16").size());
		tap(row.findViewById(R.id.fx));
		tap(popup().findViewById(R.id.popqq));
		TestEnv.await(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		// Sharing from the row stores newsid "16" and shareflag 2 in preferences.
		assertEquals("16", PreferenceUtils.getPrefString(c.get(), "newsid", ""));
		assertEquals(2, (int) PreferenceUtils.getPrefFloat(c.get(), "shareflag", -1));
	}

	@Test
	public void bridgeCountsCommentsAndTellsTheVideoList() throws Exception {
		Xun_shipinviewActivity screen = play(item("13")).get();
		// commentNum sets the shown count and broadcasts refresh_shipin with the item's JSON
		// carrying the new FcommentNum.
		screen.commentNum("7");
		idle();
		assertEquals("7", text(screen.findViewById(R.id.commentNum)));
		Intent told = shadowOf(MyApp.getInstance()).getBroadcastIntents().stream()
				.filter(i -> "refresh_shipin".equals(i.getAction())).findFirst().orElse(null);
		assertNotNull(told);
		JSONObject json = new JSONObject(told.getStringExtra("json"));
		assertEquals("13", json.getString("Fid"));
		assertEquals("7", json.getString("FcommentNum"));
		// id, given an item JSON, starts Xun_webviewActivity.
		screen.id("{\"Fid\":\"1\",\"Ftype\":\"1\"}");
		idle();
		assertEquals(Xun_webviewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
