/*
 * Binds a list of string maps to list rows, picking one of four layouts for each row from its
 * "Ftype" value and whether it has an image. getView settles the type, inflates the matching
 * layout and wraps its widgets in an ItemViewTag. It then hands that tag to one of three setstyle
 * methods, which copy the title, reward, time text and image URLs into it. Type 3 rows also go
 * through cacheimg, which downloads the image into ACache when it is not stored there yet.
 */
package com.selnero.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnero.jdtt.R;
import com.selnero.utils.ACache;
import com.selnero.utils.PreferenceUtils;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

@SuppressLint("InflateParams")
public class MyListViewAdapter extends BaseAdapter {
	
	/**
	 * Static, so every instance shares it, and each constructor overwrites it with the inflater of
	 * its own activity.
	 */
	private static LayoutInflater inflater;
	/**
	 * Held as given; each getView call reads the row map again by position.
	 */
	private List<HashMap<String, String>> data;
	private Activity activity;
	
	public MyListViewAdapter(Activity activity,List<HashMap<String, String>> data) {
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
		View view = null;
		// Every row map must hold "Ftype", because equals is called on it and a missing key throws
		// here.
		String ftype = data.get(position).get("Ftype");
		// A type 1 or 3 row whose "Fimage" is absent, empty or the literal text "null" is drawn as
		// a text-only type 4 row instead.
		if (ftype.equals("1") || ftype.equals("3")) {
			if (data.get(position).get("Fimage") != null) {
				if (data.get(position).get("Fimage").equals("null")||data.get(position).get("Fimage").equals("")) {
					ftype = "4";
				}
			}else {
				ftype = "4";
			}
		}
		// Every row inflates a new view; a type other than 1 to 3 is drawn as a text-only type 4 row.
		if (ftype.equals("1")) {
			view = inflater.inflate(R.layout.xun_list1,null);
			// A type 1 tag fills img, title, share, price and times, while img1 to img3 stay null.
			ItemViewTag tag = new ItemViewTag(position,view.findViewById(R.id.img),view.findViewById(R.id.title),view.findViewById(R.id.share),view.findViewById(R.id.price),view.findViewById(R.id.times));
			view.setTag(tag);
			setstyle1(tag, position);
		}else if (ftype.equals("2")) {
			view = inflater.inflate(R.layout.xun_list2,null);
			// The type 2 layout has three images, which setstyle2 fills from the "img1", "img2"
			// and "img3" keys.
			ItemViewTag tag = new ItemViewTag(position,view.findViewById(R.id.img1),view.findViewById(R.id.img2),view.findViewById(R.id.img3),view.findViewById(R.id.title),view.findViewById(R.id.share),view.findViewById(R.id.price),view.findViewById(R.id.times));
			view.setTag(tag);
			setstyle2(tag, position);
		}else if (ftype.equals("3")) {
			view = inflater.inflate(R.layout.xun_list3,null);
			ItemViewTag tag = new ItemViewTag(position,view.findViewById(R.id.img),view.findViewById(R.id.title),view.findViewById(R.id.share),view.findViewById(R.id.price),view.findViewById(R.id.times));
			view.setTag(tag);
			// Starts a background download of the same URL into ACache before setstyle1 loads it
			// through Picasso; the row does not wait for it.
			cacheimg(data.get(position).get("Fimage"));
			setstyle1(tag, position);
		}else {
			view = inflater.inflate(R.layout.xun_list4,null);
			// Text-only tag: both image fields stay null, so only setstyle3 may be used with it.
			ItemViewTag tag = new ItemViewTag(position,view.findViewById(R.id.title),view.findViewById(R.id.share),view.findViewById(R.id.price),view.findViewById(R.id.times));
			view.setTag(tag);
			setstyle3(tag, position);
		}
		return view;
	}
	
	/**
	 * Holds a row's widgets. Which fields are set depends on the constructor used, and the rest
	 * stay null.
	 */
	public class ItemViewTag{
		protected int position;
		protected ImageView img,img1,img2,img3;
		protected TextView title,share,price,times;
		
		public ItemViewTag(int position,ImageView img,TextView title,TextView share,TextView price,TextView times){
			this.position = position;
			this.img = img;
			this.title = title;
			this.share = share;
			this.price = price;
			this.times = times;
		}
		public ItemViewTag(int position,ImageView img1,ImageView img2,ImageView img3,TextView title,TextView share,TextView price,TextView times){
			this.position = position;
			this.img1 = img1;
			this.img2 = img2;
			this.img3 = img3;
			this.title = title;
			this.share = share;
			this.price = price;
			this.times = times;
		}
		public ItemViewTag(int position,TextView title,TextView share,TextView price,TextView times){
			this.position = position;
			this.title = title;
			this.share = share;
			this.price = price;
			this.times = times;
			this.position = position;
		}
		public int getid(){
			return position;
		}
	}
	
	/**
	 * Looks up a bitmap keyed by the URL and requests it only when absent. A non-null response is
	 * stored under the same key, and a failed request leaves the cache unchanged.
	 */
	public void cacheimg(final String url){
    	if (ACache.get(activity.getApplicationContext()).getAsBitmap(url)==null) {
    		// The request is asynchronous, so cacheimg returns before the bitmap is stored.
    		OkHttpUtils.get().url(url).addHeader("Accept-Encoding", "utf-8").build().execute(new BitmapCallback() {
    			@Override
    			public void onResponse(final Bitmap bitmap,int id) {
    				if(bitmap != null){
    					ACache.get(activity.getApplicationContext()).put(url, bitmap);
    				}
    			}
    			
    			@Override
    			public void onError(Call call, Exception e,int id) {
    			}
    		});
		}
    }
	 
	public void setstyle1(ItemViewTag tag,int position){
		// Hides the price only when the stored "channel" preference equals one fixed value and
		// "verify" is non-empty. Each row is freshly inflated, so otherwise the price starts
		// visible.
		if (PreferenceUtils.getPrefString(activity.getApplicationContext(), "channel", "").equals("oppo") && !PreferenceUtils.getPrefString(activity.getApplicationContext(), "verify", "").equals("")) {
			tag.price.setVisibility(View.GONE);
		}
		tag.title.setText(data.get(position).get("Ftitle"));
		tag.share.setText("分享");
		// The reward gets a per-time unit suffix, so "5" shows as "5元/次", and a missing key shows
		// as "null元/次".
		tag.price.setText(data.get(position).get("Freward")+"元/次");
		tag.times.setText(data.get(position).get("FtimeFormat"));
        // Picasso shows the transparent placeholder while loading and on error.
        Picasso.with(activity.getApplicationContext()).load(data.get(position).get("Fimage")).placeholder(R.mipmap.xun_touming1).error(R.mipmap.xun_touming1).into(tag.img);
	}
	
	public void setstyle2(ItemViewTag tag,int position){
		tag.title.setText(data.get(position).get("Ftitle"));
		tag.share.setText("分享");
		tag.price.setText(data.get(position).get("Freward")+"元/次");
		tag.times.setText(data.get(position).get("FtimeFormat"));
        // Each of the three images loads on its own, with the same placeholder and error image.
        Picasso.with(activity.getApplicationContext()).load(data.get(position).get("img1")).placeholder(R.mipmap.xun_touming1).error(R.mipmap.xun_touming1).into(tag.img1);
        Picasso.with(activity.getApplicationContext()).load(data.get(position).get("img2")).placeholder(R.mipmap.xun_touming1).error(R.mipmap.xun_touming1).into(tag.img2);
        Picasso.with(activity.getApplicationContext()).load(data.get(position).get("img3")).placeholder(R.mipmap.xun_touming1).error(R.mipmap.xun_touming1).into(tag.img3);
	}
	
	public void setstyle3(ItemViewTag tag,int position){
		// Same text binding as setstyle1 and setstyle2, without any image load or price hiding.
		tag.title.setText(data.get(position).get("Ftitle"));
		tag.share.setText("分享");
		tag.price.setText(data.get(position).get("Freward")+"元/次");
		tag.times.setText(data.get(position).get("FtimeFormat"));
	}
}
