/*
 * Runs each local-data job through its manager, the way the screens call it: search history,
 * keyword counts, article ids, favourites, the logged-in user and the channel list. The static
 * builders history, channel and names are also imported by LocalDataRulesTest. setUp resets the
 * managers before each test, so every test starts from empty tables.
 */
package com.selnero.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selnero.application.MyApp;
import com.selnero.dao.KeywordDao;
import com.selnero.db.SQLHelper;
import com.selnero.testutil.TestEnv;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.XunUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The local-data jobs, each through its manager as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
	private SQLHelper helper;

	@Before
	public void setUp() {
		TestEnv.resetManagers();
		helper = MyApp.getInstance().getSQLHelper();
	}

	static HistoryItem history(String title, long addtime) {
		HistoryItem item = new HistoryItem();
		item.setTitle(title);
		item.setAddtime(addtime);
		return item;
	}

	/**
	 * Every channel built here is marked selected, so only the id, name and orderId vary between
	 * cases.
	 */
	static ChannelItem channel(int id, String name, int orderId) {
		ChannelItem item = new ChannelItem();
		item.setId(id);
		item.setName(name);
		item.setOrderId(orderId);
		item.setSelected(1);
		return item;
	}

	static List<String> names(List<ChannelItem> channels) {
		List<String> names = new ArrayList<String>();
		// "id:name" pairs let one list comparison check both the content and the order.
		for (ChannelItem c : channels) names.add(c.getId() + ":" + c.getName());
		return names;
	}

	@Test
	public void searchHistoryIsKeptRefreshedAndCleared() {
		HistoryManage manage = HistoryManage.get(helper);
		manage.saveHistory(history("天气", 100));
		manage.saveHistory(history("足球", 200));
		// Saving a title again replaces its row: two rows remain, and 天气 moves first with the new
		// addtime 300.
		manage.saveHistory(history("天气", 300));
		List<HistoryItem> items = manage.getHistory();
		assertEquals(2, items.size());
		assertEquals("天气", items.get(0).getTitle());
		assertEquals(300, items.get(0).getAddtime());
		manage.delHistoryAll();
		assertTrue(manage.getHistory().isEmpty());
	}

	@Test
	public void keywordsOfOpenedArticlesAreCountedAndSampled() {
		KeywordManage manage = KeywordManage.get(helper);
		// A comma-separated string counts each keyword once, so 旅游 reaches 2 across the two calls.
		manage.saveKeyword("旅游,美食");
		manage.saveKeyword("旅游");
		assertEquals(2, new KeywordDao(helper.getContext()).queryId("旅游").getClick());
		assertEquals(1, new KeywordDao(helper.getContext()).queryId("美食").getClick());
		assertEquals(new HashSet<String>(Arrays.asList("旅游", "美食")),
				new HashSet<String>(Arrays.asList(manage.getKeyword().split(","))));
	}

	@Test
	public void articleIdsAreStoredFlaggedSampledAndLookedUp() {
		ArticleManage manage = ArticleManage.get(helper);
		manage.save("11,12");
		manage.saveArticle("12,13");
		assertTrue(manage.isId("13"));
		assertFalse(manage.isId("14"));
		// Of the ids 11, 12 and 13, only 11 comes back: 12 and 13 went through saveArticle, and
		// the sample leaves them out.
		assertEquals("11", manage.getArticle());
		assertTrue(manage.isArticle());
	}

	@Test
	public void favouritesAreSavedLookedUpAndRemoved() {
		FavManage manage = FavManage.get(helper);
		FavItem fav = new FavItem();
		fav.setId("7");
		fav.setJson("{\"Fid\":\"7\"}");
		manage.saveFav(fav);
		// getFav returns a list, which is empty when the id has no row.
		assertEquals("{\"Fid\":\"7\"}", manage.getFav("7").get(0).getJson());
		assertTrue(manage.getFav("8").isEmpty());
		manage.delFav("7");
		assertTrue(manage.getFav("7").isEmpty());
	}

	@Test
	public void loggedInUserIsSavedReadAndLoggedOut() {
		LocalUserData data = LocalUserData.get(helper);
		// With no user saved, the id is "0".
		assertEquals("0", data.getUser().getId());
		data.saveUser("42", "1700000000");
		assertEquals("42", data.getUser().getId());
		// A second saveUser replaces the first, even with an empty second argument.
		data.saveUser("43", "");
		assertEquals("43", data.getUser().getId());
		Context context = MyApp.getInstance();
		PreferenceUtils.setPrefString(context, "Favatar", "a.png");
		PreferenceUtils.setPrefString(context, "head_json", "{}");
		// Logging out resets the user id to "0" and sets both profile preferences to empty
		// strings.
		XunUrl.quit(context);
		assertEquals("0", data.getUser().getId());
		assertEquals("", PreferenceUtils.getPrefString(context, "Favatar", "x"));
		assertEquals("", PreferenceUtils.getPrefString(context, "head_json", "x"));
	}

	@Test
	public void channelListIsSavedReadInOrderAndReplaced() {
		ChannelManage manage = ChannelManage.getManage(helper);
		manage.saveUserChannel(Arrays.asList(channel(0, "推荐", 1), channel(5, "搞笑", 3), channel(3, "视频", 2)));
		// Channels come back sorted by orderId, not in the order they were saved.
		assertEquals(Arrays.asList("0:推荐", "3:视频", "5:搞笑"), names(manage.getUserChannel()));
		// Clearing first, then saving, replaces the whole list.
		manage.deleteAllChannel();
		manage.saveUserChannel(Arrays.asList(channel(0, "推荐", 1), channel(9, "小视频", 2)));
		assertEquals(Arrays.asList("0:推荐", "9:小视频"), names(manage.getUserChannel()));
		assertTrue(manage.getUserChannel() instanceof ArrayList);
	}
}
