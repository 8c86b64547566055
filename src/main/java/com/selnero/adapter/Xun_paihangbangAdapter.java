/*
 * Shows a ranking list whose rows carry a name, two identifiers, an amount and an avatar,
 * recycling views through a holder. The avatar placeholder is chosen from the row's "sex" value:
 * "2" selects one default image and any other value selects the other. The chosen image is used
 * while loading, on failure and when the URL is missing.
 */
package com.selnero.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnero.jdtt.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class Xun_paihangbangAdapter extends BaseAdapter {
	
	private static LayoutInflater inflater;
	private List<HashMap<String, String>> data;
	private Activity activity;
	
	public Xun_paihangbangAdapter(Activity activity,List<HashMap<String, String>> data) {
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
        	convertView = inflater.inflate(R.layout.xun_paihangbangitem, null);
        	tag = new ItemViewTag(convertView.findViewById(R.id.img),convertView.findViewById(R.id.name),convertView.findViewById(R.id.id),convertView.findViewById(R.id.userid),convertView.findViewById(R.id.money));
        	convertView.setTag(tag);
        } else {
        	tag = (ItemViewTag)convertView.getTag();
        }
        // All four text fields are reset on each call, so recycled views carry no stale text.
        tag.name.setText(data.get(position).get("name"));
        tag.id.setText(data.get(position).get("id"));
        tag.userid.setText(data.get(position).get("userid"));
        tag.money.setText(data.get(position).get("money"));
        // Every row map must hold "sex" and "img", because equals is called on both and a missing
        // key throws.
        if (data.get(position).get("sex").equals("2")) {
        	// An empty or literal "null" img skips loading and shows the placeholder, cancelling a
        	// load still pending for the row this view showed before.
        	if (data.get(position).get("img").equals("") || data.get(position).get("img").equals("null")) {
				Picasso.with(activity.getApplicationContext()).cancelRequest(tag.img);
				tag.img.setImageResource(R.mipmap.xun_girl);
			}else {
				// Placeholder and error image match the fallback in the branch above, so a failed
				// load looks the same as a missing avatar.
				Picasso.with(activity.getApplicationContext()).load(data.get(position).get("img")).placeholder(R.mipmap.xun_girl).error(R.mipmap.xun_girl).into(tag.img);
			}
		}else {
			// Same fallback test as the branch above, using the other default avatar.
			if (data.get(position).get("img").equals("") || data.get(position).get("img").equals("null")) {
				Picasso.with(activity.getApplicationContext()).cancelRequest(tag.img);
				tag.img.setImageResource(R.mipmap.xun_boy);
			}else {
				Picasso.with(activity.getApplicationContext()).load(data.get(position).get("img")).placeholder(R.mipmap.xun_boy).error(R.mipmap.xun_boy).into(tag.img);
			}
		}
		return convertView;
	}
	
	/**
	 * Unlike the other holders in these adapters, it keeps no position.
	 */
	class ItemViewTag{
		protected ImageView img;
		protected TextView name,id,userid,money;
		
		public ItemViewTag(ImageView img,TextView name,TextView id,TextView userid,TextView money){
			this.img = img;
			this.name = name;
			this.id = id;
			this.userid = userid;
			this.money = money;
		}
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
