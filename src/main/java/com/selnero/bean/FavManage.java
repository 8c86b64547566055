/*
 * Wraps a FavDao behind one lazily created shared instance and stores favourite entries keyed by
 * id. getFav reads the rows that match an id and copies their id and json columns into FavItem
 * objects. It returns an empty list rather than null when nothing matches. saveFav inserts the
 * item as given, and delFav removes every row with that id.
 */
package com.selnero.bean;

import android.database.SQLException;

import com.selnero.dao.FavDao;
import com.selnero.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavManage {
	public static FavManage favManage;
	private FavDao favDao;
	public static List<FavItem> list;
	private boolean userExist = false;

	private FavManage(SQLHelper dbHelper) throws SQLException {
		if (favDao == null) {
			favDao = new FavDao(dbHelper.getContext());
		}
	}

	/**
	 * 取得FavManage对象
	 * 
	 * @param dbHelper
	 * @return favManage
	 * @throws SQLException
	 */
	public static FavManage get(SQLHelper dbHelper) throws SQLException {
		if (favManage == null) {
			favManage = new FavManage(dbHelper);
		}
		return favManage;
	}

	/* 取得收藏新闻 */
	public List<FavItem> getFav(String id) {
		// The id is bound as a selection argument, not concatenated into the clause.
		List<Map<String, String>> list = favDao.list("id= ?", new String[] { id });
		if (list != null && !list.isEmpty()) {
			userExist = true;
			int size = list.size();
			List<FavItem> favs = new ArrayList<FavItem>();
			for (int i = 0; i < size; i++) {
				FavItem fav = new FavItem();
				fav.setId(list.get(i).get("id"));
				fav.setJson(list.get(i).get("json"));
				favs.add(fav);
			}
			return favs;
		} else {
			return new ArrayList<FavItem>();
		}
	}

	/* 保存到SQLITE数据库 */
	public void saveFav(FavItem fav) {
		
		// No existing-id check is made here, unlike the other managers' save methods.
		favDao.add(fav);
		
	}

	/*
	 * 删除保存数据
	 */
	public void delFav(String id) {
		
		favDao.delete("id= ?", new String[] { id });
	}
}
