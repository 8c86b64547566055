/*
 * Contract for the article store: insert, purge old used rows, update by selection, count and list
 * unused rows, and fetch one by id.
 */
package com.selnero.dao;

import android.content.ContentValues;

import com.selnero.bean.ArticleItem;

import java.util.List;
import java.util.Map;

public interface ArticleDaoInface{
	
    public boolean add(ArticleItem item);
    
    public boolean deleteOld();
    
    public boolean update(ContentValues item,String where,String[] args);
    
    public int count();
    
    public List<Map<String,String>> list();
    
    public ArticleItem queryId(String id);
}
