/*
 * Wraps an ArticleDao behind one lazily created shared instance and works on stored article ids.
 * getArticle reads every row and joins the ids into one comma-separated string. save and
 * saveArticle take such a string, split it, and insert each id not yet stored with flag 0 or 1,
 * calling deleteOld after each insert. saveArticle also sets flag 1 on ids that are already
 * stored. Callers reach the instance only through get.
 */
package com.selnero.bean;

import android.content.ContentValues;
import android.database.SQLException;

import com.selnero.dao.ArticleDao;
import com.selnero.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArticleManage {
	public static ArticleManage articleManage;
	private ArticleDao articleDao;
	public static List<KeywordItem> list;
	private boolean userExist = false;

	/**
	 * The dao is built from the helper's context rather than from the helper itself.
	 */
	private ArticleManage(SQLHelper dbHelper) throws SQLException {
		if (articleDao == null) {
			articleDao = new ArticleDao(dbHelper.getContext());
		}
	}

	/**
	 * 取得ArticleManage对象
	 * 
	 * @param dbHelper
	 * @return articleManage
	 * @throws SQLException
	 */
	public static ArticleManage get(SQLHelper dbHelper) throws SQLException {
		// The check is not synchronized, and only the first dbHelper passed is used; later
		// arguments are ignored once the instance exists.
		if (articleManage == null) {
			articleManage = new ArticleManage(dbHelper);
		}
		return articleManage;
	}

	/*
	 * 查询是否符合存储条件
	 */
	public boolean isArticle() {
		// The limit is strict: a count of exactly 100 still returns true, and 101 returns false.
		if (articleDao.count() > 100) {
			return false;
		} else {
			return true;
		}
	}

	/*
	 * 判断是否存在文章编号
	 */
	public boolean isId(String id) {
		ArticleItem items = articleDao.queryId(id);
		// The result of queryId is dereferenced directly, so it must be non-null; a _id of 0 is
		// read as "not stored".
		if (items.get_id() != 0)
			return true;
		else
			return false;
	}

	/*
	 * 取得离线数据
	 */
	public String getArticle() {
		List<Map<String, String>> list = articleDao.list();
		if (list != null && !list.isEmpty()) {
			userExist = true;
			int size = list.size();
			List<ArticleItem> arts = new ArrayList<ArticleItem>();
			for (int i = 0; i < size; i++) {
				ArticleItem art = new ArticleItem();
				art.setId(list.get(i).get("id"));
				arts.add(art);

			}
			String temp = "";
			for (int i = 0; i < arts.size(); i++) {
				if (arts.size() > 0) {
					ArticleItem art = arts.get(i);
					// A comma goes only before the second and later ids: rows "7" and "9" give
					// "7,9", and no rows give "".
					if (!temp.equals("")) {
						temp += ",";
					}
					temp += art.getId();
				}
			}
			return temp;
		} else {
			return "";
		}
	}

	/**
	 * 保存到SQLITE数据库
	 */
	public void save(String id) {
		// Splitting "3,5" gives "3" and "5"; an empty input gives one empty element, which is
		// queried like any other id.
		String[] arr = id.split(",");
		for (int i = 0; i < arr.length; i++) {
			ArticleItem article = articleDao.queryId(arr[i]);
			// Only ids not yet stored are inserted; unlike saveArticle, existing rows are left
			// unchanged here.
			if (article.get_id() == 0) {
				article.setAddtime(System.currentTimeMillis() / 1000);
				article.setId(arr[i]);
				article.setFlag(0);
				articleDao.add(article);
				articleDao.deleteOld();
			}

		}
	}
	public void saveArticle(String id) {
		String[] arr = id.split(",");
		for (int i = 0; i < arr.length; i++) {
			ArticleItem article = articleDao.queryId(arr[i]);
			if (article.get_id() == 0) {
				article.setAddtime(System.currentTimeMillis() / 1000);
				article.setId(arr[i]);
				article.setFlag(1);
				articleDao.add(article);
				articleDao.deleteOld();
			}else{
				ContentValues values = new ContentValues();
				values.put("flag", 1);
				articleDao.update(values, "_id = ?", new String[] { String.valueOf(article.get_id()) });
			}

		}
	}
}
