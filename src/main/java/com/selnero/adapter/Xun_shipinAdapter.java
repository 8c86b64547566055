/*
 * Lays out video rows from a list of string maps. Each row has a thumbnail, text fields and taps
 * that open Xun_shipinviewActivity, toggle a favourite through FavManage, or share. Sharing runs
 * from the fx tap to showPopupWindow, then initPop, which wires the popup buttons. Those buttons
 * call requestsharelink, which posts the Fid. On status 1 it fills the global_* fields and calls
 * WXSession, WXTimeline or shareqq according to the where code. shareflag is shared state: getView
 * reloads it from preferences, share buttons act only while it is -1, each share method sets it
 * and saves it, and WeChat error callbacks reset it.
 */
package com.selnero.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.FavItem;
import com.selnero.bean.FavManage;
import com.selnero.bean.LocalUserData;
import com.selnero.interfaces.GetResultListener;
import com.selnero.jdtt.R;
import com.selnero.jdtt.Xun_shipinviewActivity;
import com.selnero.tools.encode;
import com.selnero.utils.FastClickUtil;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ShareUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.IconView;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class Xun_shipinAdapter extends BaseAdapter {

	private List<HashMap<String, String>> data;
	private Activity activity;
	private static LayoutInflater inflater = null;
	/**
	 * Overwritten by each getView, so it holds only the tag of the row built last. The listeners
	 * set up in getView use the captured position instead.
	 */
	private ItemViewTag viewTag;
	/**
	 * Set in getView and used by showPopupWindow. This works because the fx button that opens the
	 * popup exists only after getView has run.
	 */
	private LayoutInflater layoutInflater;
	private String url;
	
	public Xun_shipinAdapter(Activity activity, List<HashMap<String, String>> data) {
		this.activity = activity;
		this.data = data;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		// Stored as a float preference and cast to int, with -1 when absent. Rereading it on every
		// row picks up a value changed by other code.
		shareflag = (int)PreferenceUtils.getPrefFloat(activity.getApplicationContext(),"shareflag", -1);
		View vi = inflater.inflate(R.layout.xun_list5, null);
		viewTag = new ItemViewTag(position,vi.findViewById(R.id.img),
				vi.findViewById(R.id.title), vi.findViewById(R.id.come),
				vi.findViewById(R.id.commentNum), vi.findViewById(R.id.shijian),
				vi.findViewById(R.id.thishome),vi.findViewById(R.id.sc),vi.findViewById(R.id.fx));
		vi.setTag(viewTag);
		layoutInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		viewTag.title.setText(data.get(position).get("Ftitle"));
		// Fcome must be present because equals is called on it. A missing key throws
		// NullPointerException, and the literal text "null" is replaced by a fixed display name.
		if(data.get(position).get("Fcome").equals("null")){
			viewTag.come.setText("鸡冻头条");
		}else{
			viewTag.come.setText(data.get(position).get("Fcome"));
		}
		
		viewTag.commentNum.setText(data.get(position).get("FcommentNum"));
		
		// FvideoTime must be present. When it is empty or "null", shijian keeps whatever text the
		// layout gives it.
		if(!data.get(position).get("FvideoTime").equals("") && !data.get(position).get("FvideoTime").equals("null")){
			viewTag.shijian.setText(data.get(position).get("FvideoTime")); //播放时间
		}
		
		Picasso.with(activity.getApplicationContext()).load(data.get(position).get("Fimage"))
		    .placeholder(R.mipmap.xun_touming1).error(R.mipmap.xun_touming1).into(viewTag.img);
		
		viewTag.thishome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the row's own map. The pl and commentNum taps instead pass a copy
				// carrying iscomment=1.
				Intent it = new Intent(activity.getApplicationContext(), Xun_shipinviewActivity.class);
				it.putExtra("data",(Serializable) data.get(position));
				activity.startActivity(it);
			}
		});
		
		IconView pl = vi.findViewById(R.id.pl);
		pl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity.getApplicationContext(), Xun_shipinviewActivity.class);
				// The copy keeps iscomment out of the shared row map. Without it, later thishome
				// taps and saved favourites would carry the flag too.
				HashMap<String, String> datas = new HashMap<String, String>();
				for (Map.Entry<String, String> entry : data.get(position).entrySet()) {
					datas.put(entry.getKey(), entry.getValue());
				}
				datas.put("iscomment", "1");
				it.putExtra("data",(Serializable) datas);
				activity.startActivity(it);
			}
		});
		
		viewTag.commentNum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity.getApplicationContext(), Xun_shipinviewActivity.class);
				HashMap<String, String> datas = new HashMap<String, String>();
				for (Map.Entry<String, String> entry : data.get(position).entrySet()) {
					datas.put(entry.getKey(), entry.getValue());
				}
				datas.put("iscomment", "1");
				it.putExtra("data",(Serializable) datas);
				activity.startActivity(it);
			}
		});
		
		//是否收藏
		if(FavManage.get(MyApp.getInstance().getSQLHelper()).getFav(data.get(position).get("Fid")).size()>0){
			// Only the favourited state is applied here. Other rows keep the layout's default text
			// and color.
			viewTag.sc.setText(activity.getApplicationContext().getResources().getText(R.string.xun_shoucang2));
			viewTag.sc.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.jidong_yellow));
		}
		//收藏或取消收藏
		viewTag.sc.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (FastClickUtil.isFastClick()) {  //防止按钮连续点击
					return;
				}else{
					// Toggles the favourite. An existing favourite is deleted and the icon turns
					// opaque gray (0xff999999). Otherwise a FavItem keyed by Fid is saved with the
					// whole row map as JSON, and the icon turns yellow.
					if(FavManage.get(MyApp.getInstance().getSQLHelper()).getFav(data.get(position).get("Fid")).size()>0){
						FavManage.get(MyApp.getInstance().getSQLHelper()).delFav(data.get(position).get("Fid"));
						// v is the clicked sc view itself, and findViewById returns the view
						// itself when its id matches.
						IconView icon = v.findViewById(R.id.sc); 
						icon.setText(activity.getApplicationContext().getResources().getText(R.string.xun_shoucang1));
						icon.setTextColor(0xff999999);
						Toast.makeText(activity.getApplicationContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
					}else{
						FavItem item = new FavItem();
						item.setId(data.get(position).get("Fid"));
						JSONObject json = new JSONObject(data.get(position));
						item.setJson(json.toString());
						FavManage.get(MyApp.getInstance().getSQLHelper()).saveFav(item); //收藏
						IconView icon = v.findViewById(R.id.sc); 
						icon.setText(activity.getApplicationContext().getResources().getText(R.string.xun_shoucang2));
						icon.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.jidong_yellow));
						Toast.makeText(activity.getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		viewTag.fx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow(v, data.get(position).get("Fid"));
			}
		});
		return vi;
	}

    /**
     * The dismiss listeners refer to this field, and each showPopupWindow replaces it with a new
     * popup.
     */
    private PopupWindow popWindow;  
    private RelativeLayout select_home; 
    private LinearLayout popWXSceneTimeline;  
    private LinearLayout popWXSceneSession;  
    private LinearLayout popqq;  
    private TextView cancel;
    
    /**
     * select_home and cancel only dismiss the popup. Each of the three share buttons also
     * dismisses it, then, only while shareflag is -1, saves Fid under "newsid" and requests a
     * link. The where codes are 2 for the WeChat timeline, 1 for a WeChat session and 3 for QQ.
     */
    public void initPop(View view,final String Fid) {  
    	    select_home = view.findViewById(R.id.select_home);  
        select_home.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {
                popWindow.dismiss();
            }  
        });  
        cancel = view.findViewById(R.id.cancel);  
        cancel.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {
                popWindow.dismiss();
            }  
        }); 
        popWXSceneTimeline = view.findViewById(R.id.popWXSceneTimeline);  
        popWXSceneTimeline.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                popWindow.dismiss();
                if(shareflag==-1){
			    	 PreferenceUtils.setPrefString(activity.getApplicationContext(),"newsid", Fid);
			    	 requestsharelink("2",Fid);
			    }
            }  
        }); 
        popWXSceneSession = view.findViewById(R.id.popWXSceneSession);     
        popWXSceneSession.setOnClickListener(new OnClickListener() {  
            public void onClick(View v) {  
                popWindow.dismiss();  
                if(shareflag==-1){
			    	 PreferenceUtils.setPrefString(activity.getApplicationContext(),"newsid", Fid);
			    	 requestsharelink("1",Fid);
			    }
            }  
        });
        
        popqq = view.findViewById(R.id.popqq);     
        popqq.setOnClickListener(new OnClickListener() {  
            public void onClick(View v) {  
                popWindow.dismiss();  
                if(shareflag==-1){
			    	 PreferenceUtils.setPrefString(activity.getApplicationContext(),"newsid", Fid);
			    	 requestsharelink("3",Fid);
			    }
            }  
        });
    }
	    
    private void showPopupWindow(View view,String Fid) {  
    	    View popView = layoutInflater.inflate(R.layout.xun_pop_share, null);  
        // Fills the parent in both directions and is shown centered over the window of the tapped
        // view.
        popWindow = new PopupWindow(popView,android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT,true);
        initPop(popView,Fid);
        popWindow.setAnimationStyle(android.R.style.Animation_Dialog);  
        popWindow.setFocusable(true);  
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());  
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
    
    /**
     * Values set in this class are -1 idle, 0 WeChat session, 1 WeChat timeline and 2 QQ.
     */
    private int shareflag=-1;
    private String global_Ftitle = "";
  	private String global_Fdescribe = "";
  	private String global_Fimage = "";
  	private String global_FjumpUrl = "";  //分享链接
    //获取分享链接
  	private void requestsharelink(final String where,String Fid) {
  	    OkHttpUtils.post().url(encode.encode(XunUrl.appGetInfo))
  	    .addHeader("Accept-Encoding", "utf-8").addParams("form[id]",Fid)
  	    .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId()).build().execute(new StringCallback() {
  		       @Override
  			    public void onError(Call call, Exception e, int id) {
  			    	 Toast.makeText(activity.getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
  			     }
    			 @Override
    			 public void onResponse(String response, int id) {
    				try {
    				JSONObject jsonobject = new JSONObject(response);
    				int code = jsonobject.getInt("status");
    				if (code==0){
    					Toast.makeText(activity.getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show(); 
    				}else if(code == 1){
    					if(JSONObject.class.isInstance(jsonobject.get("data"))){
    						JSONObject data = jsonobject.getJSONObject("data");
    						global_Ftitle = data.getString("Ftitle");
    						global_Fdescribe = data.getString("Fdescribe");
    						// A literal "null" description falls back to the title, so the share
    						// card still has text.
    						if(global_Fdescribe.equals("null")){
    							global_Fdescribe = global_Ftitle;
    						}
    						global_Fimage = data.getString("Fimage");
    						global_FjumpUrl = data.getString("FjumpUrl");
    						if(where.equals("1")){
    							WXSession();
    						}else if(where.equals("2")){
    							WXTimeline();
    						}else if(where.equals("3")){
    							shareqq();
    						}
    					}
    				}
    				} catch (JSONException e) {
    				 	Toast.makeText(activity.getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show(); 
    				} 
    			} 
    		});
    }
    
    //这里分享到朋友圈
    private void WXTimeline(){
    	// Set and saved before the SDK call. onSuccess leaves it at 1, so share buttons stay
    	// inactive until something resets it to -1.
    	shareflag=1;
    	PreferenceUtils.setPrefFloat(activity.getApplicationContext(),"shareflag", shareflag);
    	// The scene argument is 1 here and 0 in WXSession. That value alone separates a timeline
    	// share from a session share.
    	ShareUtils.throughSdkShareWX(activity.getApplicationContext(), activity, global_Ftitle, global_Fdescribe, global_Fimage, 
    			global_FjumpUrl, 1, new GetResultListener() {
		    @Override  
            public void onSuccess(Object response) {  
		      
            }
		    @Override  
            public void onError() {  
            	shareflag=-1;
            	PreferenceUtils.setPrefFloat(activity.getApplicationContext(),"shareflag", shareflag);
            }});
    }
    
    //这里分享给微信朋友
    private void WXSession(){
    	shareflag=0;
    	PreferenceUtils.setPrefFloat(activity.getApplicationContext(),"shareflag", shareflag);
    	ShareUtils.throughSdkShareWX(activity.getApplicationContext(), activity, global_Ftitle, global_Fdescribe, global_Fimage,
    			global_FjumpUrl, 0, new GetResultListener() {
    		    @Override  
                public void onSuccess(Object response) {  
    		      
                }
    		    @Override  
                public void onError() {  
                	shareflag=-1;
                	PreferenceUtils.setPrefFloat(activity.getApplicationContext(),"shareflag", shareflag);
                }});
    }
    
    //分享到QQ
    private void shareqq() {
    	// No result callback exists here, so within this class the flag stays 2 after a QQ share.
    	shareflag=2;
    	PreferenceUtils.setPrefFloat(activity.getApplicationContext(),"shareflag", shareflag);
  		// Shares plain text: the title, a newline, then the jump URL.
  		ShareUtils.throughIntentShareQQDesc(activity, global_Ftitle+"\n"+global_FjumpUrl);
    }
	
    /**
     * Holds one row's child views, which getView fills in through the single constructor.
     */
    public class ItemViewTag {
		protected int position;
		protected ImageView img;
		protected TextView title, come, commentNum, shijian;
		protected LinearLayout thishome;
		protected IconView sc,fx;

		public ItemViewTag(int position,ImageView img, TextView title, TextView come, TextView commentNum, 
				TextView shijian, LinearLayout thishome, IconView sc, IconView fx) {
			this.position = position;
			this.img = img;
			this.title = title;
			this.come = come;
			this.commentNum = commentNum;
			this.shijian = shijian;
			this.thishome = thishome;
			this.sc = sc;
			this.fx = fx;
		}
		
		public int getid(){
        	return position;
        }
	}
    
}
