/*
 * Shows a list of string-keyed item maps through Xun_tudiAdapter2 and swaps in an empty-state view
 * when there are none. onCreateView builds the list view and adapter over the shared list and only
 * then sets isload. adddata rebuilds that same list in place and refreshes the adapter; if called
 * too early, it re-posts itself until the view exists.
 */
package com.selnero.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selnero.adapter.Xun_tudiAdapter2;
import com.selnero.jdtt.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Xun_tudiFragment2 extends Fragment {

	private Context context;
	/**
	 * Shared by reference with the adapter, so adddata must clear and refill this instance rather
	 * than assign a new list, or the adapter would keep showing the old one.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ListView listview;
	private Xun_tudiAdapter2 adapter;
	private LinearLayout nopage;
	/**
	 * Becomes true only after the view and adapter exist; until then adddata defers itself instead
	 * of touching null views.
	 */
	private boolean isload = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		 View view=inflater.inflate(R.layout.xun_tudilist2, container, false);
		 context=getActivity();
		 listview=view.findViewById(R.id.listview);
		 nopage=view.findViewById(R.id.nopage);
		 adapter=new Xun_tudiAdapter2(getActivity(), list);
		 listview.setAdapter(adapter);
		 isload=true;
		return view;
	}

	/**
	 * Replaces the list with copies holding only six keys of each item. If the view is not built
	 * yet, it retries on the UI thread every 500 ms, while attached, until onCreateView has run.
	 */
	public void adddata(final ArrayList<HashMap<String, String>> newlist) {
		if(isload){
			list.clear();
			for (int i = 0; i < newlist.size(); i++) {
				HashMap<String, String> map=newlist.get(i);
				HashMap<String, String> map_=new HashMap<String, String>();
				map_.put("tudiid", map.get("tudiid"));
				map_.put("cname",map.get("cname"));
				map_.put("tel",map.get("tel"));
				map_.put("img",map.get("img"));
				map_.put("sex",map.get("sex"));
				map_.put("notActiveInvite",map.get("notActiveInvite"));
				list.add(map_);
			}
			// An empty input shows the nopage view and hides the list; any other size shows the
			// list and hides nopage.
			if(newlist.size()==0){
				nopage.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}else{nopage.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
			}
			// Runs after the list is fully rebuilt, so the adapter redraws from the new contents
			// in one pass.
			adapter.notifyDataSetInvalidated();
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Detached, or not attached yet, after the wait: no screen to post to.
					Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
								adddata(newlist);
						}
					});
					}
			}).start();
		}
	}
}
