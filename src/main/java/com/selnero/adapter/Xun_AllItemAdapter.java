/*
 * Draws a list of names and recycles row views through an ItemViewTag holder. The row whose
 * position equals global_select is highlighted with a yellow text color and the first background;
 * all other rows get dark grey text and the second background.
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
public class Xun_AllItemAdapter extends BaseAdapter {
	
	private static LayoutInflater inflater;
	private List<HashMap<String, String>> data;
	private Activity activity;
	/**
	 * Position of the highlighted row; a value outside 0 to count minus one highlights nothing.
	 */
	private int global_select = 0;
	
	public Xun_AllItemAdapter(Activity activity,List<HashMap<String, String>> data,int global_select) {
		super();
		this.activity = activity;
		this.data = data;
		this.global_select = global_select;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Only stores the value, so the highlight moves once the caller refreshes the adapter.
	 */
	public void setGlobal_select(int global_select) {
		this.global_select = global_select;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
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
        	convertView = inflater.inflate(R.layout.xun_allitemlist, null);
        	tag = new ItemViewTag(position,convertView.findViewById(R.id.title));
        	convertView.setTag(tag);
        } else {
        	tag = (ItemViewTag)convertView.getTag();
        }
        
        tag.title.setText(data.get(position).get("name"));
        // Both branches set the text color and the background, so a recycled view never keeps the
        // previous row's highlight.
        if (global_select == position) {
        	tag.title.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.jidong_yellow));
        	tag.title.setBackgroundResource(R.drawable.xun_allitem_bg);
		}else {
			// Opaque dark grey, as an ARGB literal.
			tag.title.setTextColor(0xff333333);
			tag.title.setBackgroundResource(R.drawable.xun_allitem_bg2);
		}
		return convertView;
	}
	
	public class ItemViewTag{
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
