/*
 * Contract for a channel cache store: insert an item, clear a feed table, and delete, update, read
 * one or list rows chosen by a where clause with ? arguments.
 */
package com.selnero.dao;

import android.content.ContentValues;

import com.selnero.bean.ChannelItem;

import java.util.List;
import java.util.Map;

public interface ChannelDaoInface {
	
    public boolean addCache(ChannelItem item);
    
    public void clearFeedTable();
    
    public boolean deleteCache(String where,String[] args);
    
    public boolean updateCache(ContentValues item,String where,String[] args);
    
    public Map<String,String> viewCache(String where,String[] args);
    
    public List<Map<String,String>> listCache(String where,String[] args);
}
