/*
 * Turns a list of string maps into list rows, one map per row, picking one of four row layouts
 * from the row's Ftype value. getView inflates a new row on every call and wraps its child views
 * in an ItemViewTag. It then hands that tag to one of three setstyle methods, which fill the text
 * and start Picasso image loads. Type-3 rows also call cacheimg, which downloads the image and
 * stores the bitmap in ACache under its URL. The inflater is a static field that every constructor
 * call overwrites, so all instances share the one built last.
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
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

@SuppressLint("InflateParams")
public class Xun_searchAdapter extends BaseAdapter {
	
	/**
	 * Each map is one row. Keys read here are Ftype, Fimage, Ftitle, Fcome, FcommentNum,
	 * FtimeFormat, img1, img2 and img3. The list is held by reference, so changes made to it show
	 * up on the next getCount or getView.
	 */
	private List<HashMap<String, String>> data;
	private Activity activity;
	private static LayoutInflater inflater = null;
	
	public Xun_searchAdapter(Activity activity,List<HashMap<String, String>> data){
		this.activity = activity;
		this.data=data;
		inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * An empty list gives zero rows, so getView is never called.
	 */
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns only the index, not the row map, so a caller gets no row data from it.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The convertView argument is never read, so no row view is reused.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		// vi is always a newly inflated view; an Ftype other than 1 to 3 uses the type-4 layout.
		View vi;
		
		// Every row must have Ftype, because equals is called on it. A type-1 or type-3 row whose
		// Fimage is missing, empty or the text "null" uses the imageless type-4 layout, so the image
		// layout never gets a blank URL.
		String ftype = data.get(position).get("Ftype");
		// Example: Ftype "3" with Fimage "" becomes "4", which gives xun_searchlist4, setstyle3
		// and no image load. Ftype "2" rows are not checked here for img1 to img3.
		if(ftype.equals("1") || ftype.equals("3")){
			if(data.get(position).get("Fimage")!=null){
				if(data.get(position).get("Fimage").equals("null") || data.get(position).get("Fimage").equals("")){
					ftype="4";
				}
			}else{
				ftype="4";
			}
		}
		if (ftype.equals("1")){ // 有且1张图片
			vi = inflater.inflate(R.layout.xun_searchlist1, null);
			ItemViewTag viewTag = new ItemViewTag(position,vi.findViewById(R.id.img),
					vi.findViewById(R.id.title), vi.findViewById(R.id.come),
					vi.findViewById(R.id.commentNum), vi.findViewById(R.id.times));
			vi.setTag(viewTag);
			setstyle1(viewTag, position);
		} else if (ftype.equals("2")){ // 3张图片
			vi = inflater.inflate(R.layout.xun_searchlist2, null);
			ItemViewTag viewTag = new ItemViewTag(position, 
					vi.findViewById(R.id.img1),
					vi.findViewById(R.id.img2), 
					vi.findViewById(R.id.img3),
					vi.findViewById(R.id.title), 
					vi.findViewById(R.id.come),
					vi.findViewById(R.id.commentNum), 
					vi.findViewById(R.id.times));
			vi.setTag(viewTag);
			setstyle2(viewTag,position);
		} else if (ftype.equals("3")){ // 有图片，并预先缓存
			vi = inflater.inflate(R.layout.xun_searchlist3, null);
			ItemViewTag viewTag = new ItemViewTag(position, vi.findViewById(R.id.img),
					vi.findViewById(R.id.title), vi.findViewById(R.id.come),
					vi.findViewById(R.id.commentNum), vi.findViewById(R.id.times));
			vi.setTag(viewTag);
			// cacheimg runs before setstyle1 and its download is asynchronous. The Picasso load in
			// setstyle1 fetches the same URL separately and does not wait for the cache.
			cacheimg(data.get(position).get("Fimage"));
			setstyle1(viewTag, position);
		}else { // 无图片
			vi = inflater.inflate(R.layout.xun_searchlist4, null);
			// The four-view constructor leaves every image field null, which is why only setstyle3
			// may follow it.
			ItemViewTag viewTag = new ItemViewTag(position,vi.findViewById(R.id.title),
					vi.findViewById(R.id.come), 
					vi.findViewById(R.id.commentNum), 
					vi.findViewById(R.id.times));
			vi.setTag(viewTag);
			setstyle3(viewTag, position);
		}
		return vi;
	}
	
	/**
	 * Holds the child views of one row. Which fields are set depends on the constructor: text
	 * only, one image, or three images. Fields the chosen constructor does not set stay null, so
	 * the setstyle method called must match the layout inflated.
	 */
	public class ItemViewTag {
        protected int position;
        protected ImageView img;
        protected ImageView img1,img2,img3;
        protected TextView title;
        protected TextView come;
        protected TextView commentNum;
        protected TextView times;
        
        public ItemViewTag(int position,TextView title,TextView come,TextView commentNum,TextView times){
        	this.position = position;
        	this.title = title;
        	this.come = come;
        	this.commentNum = commentNum;
        	this.times = times;
        	this.position=position;
        }
        
        public ItemViewTag(int position,ImageView img,TextView title, 
                TextView come,TextView commentNum, TextView times){
        	this.position = position;
        	this.img = img;
        	this.title = title;
        	this.come = come;
        	this.commentNum = commentNum;
        	this.times = times;
        }
        
        public ItemViewTag(int position, ImageView img1, ImageView img2,
				ImageView img3, TextView title, TextView come,TextView commentNum, TextView times) {
			this.position = position;
			this.img1 = img1;
			this.img2 = img2;
			this.img3 = img3;
			this.title = title;
			this.come = come;
			this.commentNum = commentNum;
			this.times = times;
		}

		public int getid(){
        	return position;
        }

	}
	
	/**
	 * On a cache miss it issues a GET and stores a non-null bitmap under the URL. Errors are
	 * ignored, so a failed download leaves nothing cached and the next type-3 getView tries again.
	 * The check and the store are split by the network call, so two rows with the same URL shown
	 * before the first reply both download.
	 */
	public void cacheimg(final String url){
    	if (ACache.get(activity.getApplicationContext()).getAsBitmap(url)==null) {
       OkHttpUtils.get().url(url).addHeader("Accept-Encoding", "utf-8").build().execute(new BitmapCallback() {
       		
       		public void onError(Call call, Exception e, int id) {
             }

             public void onResponse(Bitmap bitmap, int id) {
             if(bitmap!=null){
              	ACache.get(activity.getApplicationContext()).put(url, bitmap);
             }
             }
         });
    }
    }
	
	/**
	 * Needs viewTag.img, which only the one-image constructor sets. The comment count is the value
	 * with "评" appended: "12" shows "12评", and a missing key shows "null评" through string
	 * concatenation. The same drawable serves as placeholder and as error image.
	 */
	public void setstyle1(ItemViewTag viewTag,final int position){
		viewTag.title.setText(data.get(position).get("Ftitle"));
		viewTag.come.setText(data.get(position).get("Fcome"));
		viewTag.commentNum.setText(data.get(position).get("FcommentNum")+"评");
		viewTag.times.setText(data.get(position).get("FtimeFormat"));
		Picasso.with(activity.getApplicationContext()).load(data.get(position).get("Fimage"))
		    .placeholder(R.mipmap.xun_touming1).error(R.mipmap.xun_touming1).into(viewTag.img);
		
	}
	
	/**
	 * Needs img1 to img3, which only the eight-argument constructor sets. Each view loads its own
	 * key, and a missing key goes to Picasso as null.
	 */
	public void setstyle2(ItemViewTag viewTag,final int position){
		viewTag.title.setText(data.get(position).get("Ftitle"));
		viewTag.come.setText(data.get(position).get("Fcome"));
		viewTag.commentNum.setText(data.get(position).get("FcommentNum")+"评");
		viewTag.times.setText(data.get(position).get("FtimeFormat"));
		Picasso.with(activity.getApplicationContext()).load(data.get(position).get("img1"))
		   .placeholder(R.mipmap.xun_touming1).error(R.mipmap.xun_touming1).into(viewTag.img1);
		Picasso.with(activity.getApplicationContext()).load(data.get(position).get("img2"))
		   .placeholder(R.mipmap.xun_touming1).error(R.mipmap.xun_touming1).into(viewTag.img2);
		Picasso.with(activity.getApplicationContext()).load(data.get(position).get("img3"))
		   .placeholder(R.mipmap.xun_touming1).error(R.mipmap.xun_touming1).into(viewTag.img3);
	}
	
	/**
	 * Text only, which suits the layout without images, since no image field is set there.
	 */
	public void setstyle3(ItemViewTag viewTag,final int position){
		viewTag.title.setText(data.get(position).get("Ftitle"));
		viewTag.come.setText(data.get(position).get("Fcome"));
		viewTag.commentNum.setText(data.get(position).get("FcommentNum")+"评");
		viewTag.times.setText(data.get(position).get("FtimeFormat"));
	}
}
