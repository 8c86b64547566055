/*
 * Lists offers whose rows turn grey and unclickable once today's date is recorded for them.
 * getView compares sharestate's entry for the position with today's date, writes a "flag" of "1"
 * or "0" into that row's map, and restyles the row to match. It then fills the row's text and
 * image through setstyle1. isEnabled reads that flag back, so a row must be bound by getView
 * before its enabled state is asked for.
 */
package com.selnero.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnero.jdtt.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class Xun_gaojiaAdapter extends BaseAdapter {
	
	private static LayoutInflater inflater;
	private List<HashMap<String, String>> data;
	private Activity activity;
	/**
	 * Maps each position to a year-month-day date string or an empty string. Every shown position
	 * needs an entry, because getView calls equals on it.
	 */
	private HashMap<Integer, String> sharestate;
	
	public Xun_gaojiaAdapter(Activity activity,List<HashMap<String, String>> data,HashMap<Integer, String> sharestate) {
		super();
		this.activity = activity;
		this.data = data;
		this.sharestate = sharestate;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        	convertView = inflater.inflate(R.layout.xun_gaojialist, null);
        	tag = new ItemViewTag(position,convertView.findViewById(R.id.img),convertView.findViewById(R.id.title),convertView.findViewById(R.id.price),convertView.findViewById(R.id.shengyu));
        	convertView.setTag(tag);
        } else {
        	tag = (ItemViewTag)convertView.getTag();
        	// Updates the position kept by the holder, since a recycled view now shows another
        	// row.
        	tag.position = position;
        }
        // Looked up again on every call rather than kept in the holder.
        TextView share = convertView.findViewById(R.id.share);
        SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd");
		// A new formatter on each call gives today's date in the default time zone. A non-empty
		// entry equal to it marks the row as done for today.
		if (!sharestate.get(position).equals("") && sharestate.get(position).equals(sdf.format(new Date().getTime()))) {
			data.get(position).put("flag", "1");
			share.setBackgroundResource(R.drawable.xun_login_button_bg);
			tag.price.setTextColor(0xff999999);
			tag.shengyu.setTextColor(0xff999999);
			tag.title.setTextColor(0xffeeeeee);
			ColorMatrix cm = new ColorMatrix(); 
            // Saturation zero turns the image grey, and alpha 70 of 255 leaves it about a quarter
            // opaque.
            cm.setSaturation(0);
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);  
            tag.img.setColorFilter(cf);
            tag.img.setAlpha(70);
		}else {
			data.get(position).put("flag", "0");
			share.setBackgroundResource(R.drawable.xun_gaojia_bg);
			tag.price.setTextColor(0xffdd1d19);
			tag.shengyu.setTextColor(0xffdd1d19);
			tag.title.setTextColor(0xff333333);
			// a recycled row may still carry the greyed-out image state
			tag.img.clearColorFilter();
			tag.img.setAlpha(255);
		}
        setstyle1(tag, position);
		return convertView;
	}
	
	public class ItemViewTag{
		protected int position;
		protected ImageView img;
		protected TextView title,price,shengyu;
		
		public ItemViewTag(int position,ImageView img,TextView title,TextView price,TextView shengyu){
			this.position = position;
			this.img = img;
			this.title = title;
			this.price = price;
			this.shengyu = shengyu;
		}

		public int getid(){
			return position;
		}
	}
	
	public void setstyle1(ItemViewTag tag,int position){
		tag.title.setText(data.get(position).get("Ftitle"));
		// FbackPrice gets a per-time unit suffix, so "2" shows as "2元/次"; FsurplusNum below is
		// shown as stored.
		tag.price.setText(data.get(position).get("FbackPrice")+"元/次");
		tag.shengyu.setText(data.get(position).get("FsurplusNum"));
		String Fimage = data.get(position).get("Fimage");
		// A missing or empty "Fimage" skips loading and shows the placeholder, cancelling a load
		// still pending for the row this view showed before.
		if (Fimage != null && !Fimage.isEmpty()) {
			Picasso.with(activity.getApplicationContext()).load(Fimage).placeholder(R.mipmap.xun_touming1).error(R.mipmap.xun_touming1).into(tag.img);
		}else {
			Picasso.with(activity.getApplicationContext()).cancelRequest(tag.img);
			tag.img.setImageResource(R.mipmap.xun_touming1);
		}
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Only a flag of "0" enables a row, so the "1" written for rows marked today disables it.
		if(data.get(position).get("flag").equals("0")){
			return true;
		}else {
			return false;
		}
	}
}
