/*
 * Checks the rules behind the local-data managers on the app's SQLHelper: size caps and samples,
 * ordering, age-based pruning and empty tables. Each test first resets the managers through
 * TestEnv so no singleton carries rows or state over. Rows are inserted directly through the DAOs
 * where a test needs a chosen age or count.
 */
package com.selnero.bean;

import static com.selnero.bean.LocalDataTest.channel;
import static com.selnero.bean.LocalDataTest.history;
import static com.selnero.bean.LocalDataTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnero.application.MyApp;
import com.selnero.dao.ArticleDao;
import com.selnero.dao.KeywordDao;
import com.selnero.db.SQLHelper;
import com.selnero.testutil.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The rules the local-data jobs rest on: limits, ordering, pruning and missing rows. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataRulesTest {
	/**
	 * Seconds, matching now, which is also in seconds, as are the stored addtime values.
	 */
	private static final long DAY = 24 * 60 * 60;
	private SQLHelper helper;
	private long now;

	@Before
	public void setUp() {
		TestEnv.resetManagers();
		helper = MyApp.getInstance().getSQLHelper();
		now = System.currentTimeMillis() / 1000;
	}

	/**
	 * e.g. ids(1, 3) gives "1,2,3".
	 */
	private static String ids(int from, int to) {
		StringBuilder s = new StringBuilder();
		for (int i = from; i <= to; i++) s.append(i == from ? "" : ",").append(i);
		return s.toString();
	}

	@Test
	public void limits() {
		ArticleManage articles = ArticleManage.get(helper);
		// Of 100 saved ids, getArticle returns a sample of 10, and isArticle turns false once
		// "101" has been saved as well.
		articles.save(ids(1, 100));
		assertTrue(articles.isArticle());
		assertEquals(10, articles.getArticle().split(",").length);
		articles.save("101");
		assertFalse(articles.isArticle());

		HistoryManage history = HistoryManage.get(helper);
		// Addtime equals the index, so keeping 100 newest-first drops h1 and leaves h2 last.
		for (int i = 1; i <= 101; i++) history.saveHistory(history("h" + i, i));
		List<HistoryItem> kept = history.getHistory();
		assertEquals(100, kept.size());
		assertEquals("h2", kept.get(99).getTitle());

		KeywordManage keywords = KeywordManage.get(helper);
		// k0 is saved once, while k1..k30 each appear twice in their own call. The 30 rows that
		// list returns leave k0 out.
		keywords.saveKeyword("k0");
		for (int i = 1; i <= 30; i++) keywords.saveKeyword("k" + i + ",k" + i);
		List<Map<String, String>> top = new KeywordDao(helper.getContext()).list();
		assertEquals(30, top.size());
		for (Map<String, String> row : top) assertFalse("k0".equals(row.get("title")));
		String[] sample = keywords.getKeyword().split(",");
		// The sample holds between 5 and 10 keywords, with no repeats.
		assertTrue(sample.length >= 5 && sample.length <= 10);
		assertEquals(sample.length, new HashSet<String>(Arrays.asList(sample)).size());
	}

	@Test
	public void ordering() {
		HistoryManage history = HistoryManage.get(helper);
		history.saveHistory(history("a", 30));
		history.saveHistory(history("b", 10));
		history.saveHistory(history("c", 20));
		// History comes newest first by addtime: a (30), c (20), b (10).
		assertEquals("a", history.getHistory().get(0).getTitle());
		assertEquals("b", history.getHistory().get(2).getTitle());

		// Channels with the same orderId keep the order they were saved in.
		ChannelManage channels = ChannelManage.getManage(helper);
		channels.saveUserChannel(Arrays.asList(channel(0, "推荐", 1), channel(8, "体育", 4),
				channel(3, "视频", 4), channel(5, "搞笑", 4)));
		assertEquals(Arrays.asList("0:推荐", "8:体育", "3:视频", "5:搞笑"), names(channels.getUserChannel()));
	}

	@Test
	public void oldRowsArePrunedOnTheNextInsert() {
		ArticleDao articleDao = new ArticleDao(helper.getContext());
		// Of the rows older than 60 days, only the one with flag 1 is pruned, and only when the
		// next save happens. The unused one and the 59-day-old one stay.
		articleDao.add(article("used", 1, now - 61 * DAY));
		articleDao.add(article("unused", 0, now - 61 * DAY));
		articleDao.add(article("recent", 1, now - 59 * DAY));
		ArticleManage articles = ArticleManage.get(helper);
		articles.save("new");
		assertFalse(articles.isId("used"));
		assertTrue(articles.isId("unused"));
		assertTrue(articles.isId("recent"));

		KeywordDao keywordDao = new KeywordDao(helper.getContext());
		keywordDao.add(keyword("rare", 9, now - 31 * DAY));
		keywordDao.add(keyword("popular", 10, now - 31 * DAY));
		KeywordManage.get(helper).saveKeyword("fresh");
		// An _id of 0 means the row is gone: the rule prunes the old keyword with 9 clicks but
		// keeps the one with 10.
		assertEquals(0, keywordDao.queryId("rare").get_id());
		assertEquals(10, keywordDao.queryId("popular").getClick());
	}

	@Test
	public void missingRows() {
		// With no rows at all, both samples are empty strings rather than null.
		assertEquals("", KeywordManage.get(helper).getKeyword());
		assertEquals("", ArticleManage.get(helper).getArticle());
		// Before the server's list is stored, the tabs start from 推荐 alone.
		assertEquals(Arrays.asList("0:推荐"), names(ChannelManage.getManage(helper).getUserChannel()));
	}

	/**
	 * Builds an article row with a chosen flag and age, so the pruning cases can be set up
	 * directly.
	 */
	private static ArticleItem article(String id, long flag, long addtime) {
		ArticleItem item = new ArticleItem();
		item.setId(id);
		item.setFlag(flag);
		item.setAddtime(addtime);
		return item;
	}

	private static KeywordItem keyword(String title, long click, long addtime) {
		KeywordItem item = new KeywordItem();
		item.setTitle(title);
		item.setClick(click);
		item.setAddtime(addtime);
		return item;
	}
}
