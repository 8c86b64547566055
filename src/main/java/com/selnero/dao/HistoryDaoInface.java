/*
 * Contract for the history store: insert, delete by selection or all rows, update by selection,
 * list recent rows, and find a row id by title.
 */
package com.selnero.dao;

import android.content.ContentValues;

import com.selnero.bean.HistoryItem;

import java.util.List;
import java.util.Map;

public interface HistoryDaoInface {
	
    public boolean add(HistoryItem item);
    
    public boolean delete(String where,String[] args);
    
    public boolean deleteAll();
    
    public boolean update(ContentValues item,String where,String[] args);
    
    public List<Map<String,String>> list();
    
    public long queryId(String title);
}
