/*
 * Supplies a ViewPager with a fixed number of pages, each a freshly inflated copy of one item
 * layout added straight to the pager. instantiateItem returns the page view itself, which is why
 * isViewFromObject compares by identity. destroyItem leaves pages in the container. The page list
 * passed in is only stored and handed back by getPageview, and showview starts empty.
 */
package com.selnero.adapter;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selnero.jdtt.R;
import com.selnero.jdtt.Xun_shipinview3Activity;
import com.quataro.base.widget.xrefreshview.XRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class Xun_MyPagerAdapter2 extends PagerAdapter {
	
	private Xun_shipinview3Activity activity;
    public ArrayList<View> pageview;
    public ArrayList<View> showview;
    private LayoutInflater layoutInflater;
    private ListView listview;
    private int mChildCount = 0;
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();  
    public ArrayList<View> getShowview() {
		return showview;
	}
	private XRefreshView xRefreshView;
	private Xun_xiaoshipinpopAdapter adapter;
	private String CommentId = "";
	private int page = 1;
    
    public Xun_MyPagerAdapter2(Xun_shipinview3Activity activity,ArrayList<View> pageview){
        this.activity = activity;
        this.pageview = pageview;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        showview = new ArrayList<View>();
    }
    
	public ArrayList<View> getPageview() {
		return pageview;
	}

	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {  
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Prints each page position to standard output as the page is created.
		System.out.println("添加ID："+position);
		View view = layoutInflater.inflate(R.layout.xun_shipinview3item, null);  
		if(view.getParent() == null){
			((ViewPager)container).addView(view);
		}
		return view;
	}
	
	@Override
	public int getCount() {
		// The page count is fixed at ten, whatever the page lists hold.
		return 10;
	}
	

	
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}
	


}
