/*
 * Lists rows from the xun_shouyilist layout through Xun_shouyiAdapter and switches to the nopage
 * view when there are none. The adapter is built on the field list, so adddata rewrites that same
 * list in place and then notifies the adapter. isload is set at the end of onCreateView and tells
 * adddata whether the views exist yet.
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

import com.selnero.adapter.Xun_shouyiAdapter;
import com.selnero.jdtt.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Xun_shouyiFragment extends Fragment{
	
	private Context context;
	private ListView listview;
	private LinearLayout nopage;
	private Xun_shouyiAdapter adapter;
	/**
	 * The adapter holds this instance, so it is cleared and refilled but never reassigned.
	 */
	private ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	private boolean isload = false;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xun_shouyilist, container, false);
		context = getActivity();
		listview = view.findViewById(R.id.listview);
		nopage = view.findViewById(R.id.nopage);
		adapter = new Xun_shouyiAdapter(getActivity(),list);
		listview.setAdapter(adapter);
		// Set last, once listview, nopage and adapter are all assigned, so that adddata can use
		// them.
		isload = true;
		return view;
	}



	/**
	 * Replaces the shown rows with newlist. Before onCreateView it retries every 500 ms on the
	 * main thread, while attached, until isload is true. Only yejiid, title, time and price are
	 * copied from each entry.
	 */
	public void adddata(final ArrayList<HashMap<String, String>> newlist) {
		if (!isload) {
			// 视图尚未创建，稍后在主线程重试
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
							// Runs adddata again on the main thread, the only place the list and
							// views are changed; if isload is still false, it starts another wait.
							adddata(newlist);
						}
					});
				}
			}).start();
		}
		else {
			// Each entry is copied into a new map, so the caller's maps are not shared with the
			// adapter; a key missing from an entry is stored as null.
			list.clear();
			for (int i = 0; i < newlist.size(); i++) {
				HashMap<String, String> data = newlist.get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("yejiid", data.get("yejiid"));
				map.put("title", data.get("title"));
				map.put("time", data.get("time"));
				map.put("price", data.get("price"));
				list.add(map);
			}
			// An empty newlist hides the list and shows nopage instead.
			if (newlist.size() == 0) {
				nopage.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}
			else {
				nopage.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetInvalidated();
		}
	}
}
