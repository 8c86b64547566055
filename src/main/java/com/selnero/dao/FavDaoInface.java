/*
 * Contract for the favourites store: insert an item, and delete, update or list rows chosen by a
 * where clause and ? arguments.
 */
package com.selnero.dao;

import android.content.ContentValues;

import com.selnero.bean.FavItem;

import java.util.List;
import java.util.Map;

public interface FavDaoInface {
	
    public boolean add(FavItem item);
    
    public boolean delete(String where,String[] args);
    
    public boolean update(ContentValues item,String where,String[] args);
    
    public List<Map<String,String>> list(String where,String[] args);
}
