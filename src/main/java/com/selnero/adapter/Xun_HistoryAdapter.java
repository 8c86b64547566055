/*
 * Shows the "Ftitle" of each row map in a single TextView. A row view is inflated only when the
 * list offers none to reuse; otherwise its widgets are taken from the ItemViewTag stored on it.
 */
package com.selnero.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnero.jdtt.R;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class Xun_HistoryAdapter extends BaseAdapter {
	
	private static LayoutInflater inflater;
	private List<HashMap<String, String>> data;
	private Activity activity;
	
	public Xun_HistoryAdapter(Activity activity,List<HashMap<String, String>> data) {
		super();
		this.activity = activity;
		this.data = data;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag tag = null;
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.xun_historylist, null);
        	tag = new ItemViewTag(position,convertView.findViewById(R.id.title));
        	convertView.setTag(tag);
        } else {
        	// Reused views come from this adapter's own inflation above, so their tag is an
        	// ItemViewTag holding the title view.
        	tag = (ItemViewTag)convertView.getTag();
        }
        
        // Reset on every call, so a recycled row never keeps the previous title.
        tag.title.setText(data.get(position).get("Ftitle"));
		return convertView;
	}
	
	public class ItemViewTag{
		/**
		 * Recorded when the holder is created; reuse does not change it, only setId does.
		 */
		protected int position;
		protected TextView title;
		
		public ItemViewTag(int position,TextView title){
			this.position = position;
			this.title = title;
		}

		public int getid(){
			return position;
		}
		public void setId(int position){
			this.position = position;
		}
	}
	
	
}
