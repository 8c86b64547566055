/*
 * Declares the keyword operations that KeywordDao implements: add, purge old low-click rows,
 * update, list the top keywords, and look up by title.
 */
package com.selnero.dao;

import android.content.ContentValues;

import com.selnero.bean.KeywordItem;

import java.util.List;
import java.util.Map;

public interface KeywordDaoInface {

	boolean add(KeywordItem keyword);
	boolean deleteOld();
	boolean update(ContentValues values, String where, String[] args);
	List<Map<String, String>> list();
	KeywordItem queryId(String title);

}
