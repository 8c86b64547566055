/*
 * Declares the user operations UserDao implements: insert, update by condition and list by
 * condition.
 */
package com.selnero.dao;

import android.content.ContentValues;

import com.selnero.bean.UserItem;

import java.util.List;
import java.util.Map;

public interface UserDaoInface {

	boolean add(UserItem userItem);

	boolean update(ContentValues values, String where, String[] args);

	List<Map<String, String>> list(String where, String[] args);

}
