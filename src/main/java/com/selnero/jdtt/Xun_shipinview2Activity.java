/*
 * Plays a swipeable feed of short videos with two ViewPagers and two pager adapters, one of which
 * is normally hidden as a standby. thisview decides which pair the accessor methods treat as
 * active, and changeViewPager hands playback to the standby, rebuilds the other adapter and swaps
 * the roles when the user reaches page 0. Item data travels as string maps stored in page view
 * tags; it comes from the launching intent or from the server through download_new_data and
 * savedata. Each page's video is fetched by loadVideo into a cache file in ranged chunks, with
 * per-URL progress kept in video_map. The repeating updatesb poll starts playback once a file
 * reports a duration, and per-video play and error counts are kept as JSON in preferences and
 * posted to the server.
 */
package com.selnero.jdtt;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnero.adapter.Xun_MyPagerAdapter;
import com.selnero.application.MyApp;
import com.selnero.bean.ArticleManage;
import com.selnero.bean.KeywordManage;
import com.selnero.bean.LocalUserData;
import com.selnero.tools.encode;
import com.selnero.utils.AppMD5Util;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.FullScreenVideoView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小视频观看页面
*/
public class Xun_shipinview2Activity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The two physical pagers. The accessors viewPager() and viewPager2() map them to the active
	 * and standby roles according to thisview, while the two scroll listener classes always use
	 * these fields directly.
	 */
	private ViewPager viewPager,viewPager2;
	
	/**
	 * Adapters for viewPager and viewPager2 respectively. Each keeps every page view in
	 * getPageview(), plus a group of views in getShowview() that this class addresses by page
	 * index modulo 10 once the group holds 10 entries.
	 */
	private Xun_MyPagerAdapter mPagerAdapter,mPagerAdapter2;
	
	/**
	 * Screen width in pixels, read in inititem. The scroll listeners treat scrollX % width < 20 as
	 * the pager having settled on a page.
	 */
	private int width;
	
	private Context context;
	
	/**
	 * Main-thread handler that reschedules updatesb every second.
	 */
	private Handler handler;
	/**
	 * updatesb is the playback poll built in inititem. download_new_data is the server fetch built
	 * in onCreate, and savedata applies its result according to mode.
	 */
	private Runnable updatesb,download_new_data;

	private LayoutInflater Vinflater;
	
    /**
     * Mode of the latest fetch: 0 builds the initial list, 1 stores a batch for the next adapter
     * switch, and 2 appends pages to both adapters.
     */
    private int mode = 0;
    
    /**
     * Replaced by the current page's Fid in sendsharelog before each share record is posted.
     */
    private String news_id;//当前视频ID
    
    /**
     * Number of chunk downloads in flight. loadVideo defers new downloads while it is 3 or more,
     * and the download paths decrement it, or reset it to 0 once isend is set.
     */
    private AtomicInteger downtask=new AtomicInteger(0);
    
    /**
     * Set false when loadVideo gets past its early returns, and set true again when a download
     * attempt finishes, fails or is abandoned. updatesb only queues further videos while it is
     * true.
     */
    private boolean iskongxian =false;
    
    /**
     * Download state per video URL, written from download threads, hence the synchronized map. No
     * entry means unknown, "0" in progress, "1" complete, "-1" requested (or too short to use on a
     * fresh fetch), "-2" failed. Any other number is the total byte length of a partly cached
     * file.
     */
    private Map<String,String> video_map = Collections.synchronizedMap(new HashMap<String,String>());
    
    /**
     * Play count per Fid, raised by updatesb when a page first reports a positive duration.
     */
    private HashMap<String,String> play_map = new HashMap<>();
    
    /**
     * JSON form of play_map, mirrored to the play_mapstr preference so that unsent counts stay
     * stored until a videoPlaySet post succeeds and clears them.
     */
    private String play_mapstr = "";
    
    /**
     * Failure count per Fid, raised by the playback error listeners and by loadVideo's failure
     * paths.
     */
    private HashMap<String,String> error_map = new HashMap<>();
    
    /**
     * JSON form of error_map, kept in the error_mapstr preference until a videoPlaySet post
     * succeeds.
     */
    private String error_mapstr = "";
    
    /**
     * Fids already liked on this screen, so addzan sends each like request at most once per
     * activity instance.
     */
    private HashMap<String,String> zan_map = new HashMap<>();
    
    /**
     * Counts the polls in which the current video reported a duration of -1.
     */
    private long errornum = 0;
    
    private int data_mode = 0;
    
    private Dialog dialog;//动态加载等待窗口
    
    /**
     * Batch fetched in mode 1, waiting for changeViewPager to splice it into the rebuilt adapter;
     * changeViewPager clears it afterwards. While it is non-empty, okhttp(1) returns without
     * fetching.
     */
    private ArrayList<HashMap<String,String>> data_list = new ArrayList<>();
    
    /**
     * Holds "true" when the intent's data map marks the screen as opened from a push. onDestroy
     * then opens the main tab screen if no running task has it.
     */
    private String ispush = "";
    
    public int getDevwidth() {
		return devwidth;
	}

	public void setDevwidth(int devwidth) {
		this.devwidth = devwidth;
	}

	public int getDevheight() {
		return devheight;
	}

	public void setDevheight(int devheight) {
		this.devheight = devheight;
	}

	/**
	 * Display size in pixels, used by the prepared listeners to size and centre the video view.
	 */
	private int devwidth = 0,devheight=0;
    
	/**
	 * position is the page shown first: taken from the intent, or the last index after a mode 0
	 * fetch. itemnum is the page of viewPager that OnScrollChangeListener1 handled last.
	 */
	private int position = 0,itemnum = 0;
	
	/**
	 * Armed by a scroll event that does not settle on a new page. OnScrollChangeListener1 only
	 * handles a page change while it is armed, and disarms it when it does.
	 */
	private boolean qiehuan = false;
	
	/**
	 * Counterparts of itemnum and qiehuan for viewPager2 and OnScrollChangeListener2.
	 */
	private int itemnum2 = 0;
	
	private boolean qiehuan2 = false;
	
	/**
	 * 0 makes viewPager/mPagerAdapter active and viewPager2/mPagerAdapter2 standby; 1 is the
	 * reverse. changeViewPager toggles it on each switch.
	 */
	private int thisview = 0;//当前正在显示的物理适配器
	
	/**
	 * Creation time. sendsharelog reports the milliseconds elapsed since then as the read time.
	 */
	private long inittime = System.currentTimeMillis();
	
    /**
     * Reads the intent extras and builds download_new_data. It defers loadpage to the message
     * queue, then posts any play or error counts left in preferences by an earlier session.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while videos play.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.xun_shipinview2);
		
		context = this;
		
		MyApp.getInstance().addActivity(this);
		
		viewPager = findViewById(R.id.viewPager);
		
		viewPager2 = findViewById(R.id.viewPager2);
	    
		Intent intent = getIntent();
		
		// Precondition: the intent must carry a "data" extra holding the starting video's map,
		// because it is dereferenced right away.
		datamap = (HashMap<String, String>) intent.getSerializableExtra("data");
	
		if(datamap.get("ispush")!=null){
			ispush = datamap.get("ispush");
		}
		
		// When the data map has a keyword, the keyword is saved locally. If
		// ArticleManage.isArticle() is also true, a "user_huaxiang" broadcast is sent.
		if(datamap.get("FchineseWord")!=null){
			KeywordManage keywordManage = KeywordManage.get(MyApp.getInstance().getSQLHelper());
			keywordManage.saveKeyword(datamap.get("FchineseWord"));
			
			ArticleManage articleManage = ArticleManage.get(MyApp.getInstance().getSQLHelper());
			if(articleManage.isArticle()){
				Intent mintent = new Intent("user_huaxiang");
				mintent.putExtra("key", "发送广播，我需要用户画像");
				context.sendBroadcast(mintent);
			}
		}
		
		news_id = datamap.get("Fid");
		
		// A null list makes loadpage fetch the feed from the server instead of building pages from
		// the intent.
		list = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("list");
		
		// Starting page index, also recorded as the page OnScrollChangeListener1 has already
		// handled.
		if(intent.getSerializableExtra("position")!=null){
			position = (Integer) intent.getSerializableExtra("position");
			itemnum = position;
		}
		
		//先初始化视图适配器
	    mPagerAdapter = new Xun_MyPagerAdapter(this,new ArrayList<View>());
	    
	    // Both adapters start with no pages; inititem or savedata adds them.
	    mPagerAdapter2 = new Xun_MyPagerAdapter(this,new ArrayList<View>());
	    
        // Fetches one batch of feed items and hands it to savedata with the current mode. Every
        // outcome, including network errors and malformed JSON, reaches savedata, and savedata is
        // what clears the suo lock.
        download_new_data = new Runnable() {  
      	  
            @Override  
            public void run() { 
            	
            	// suo blocks the scroll listeners from starting another fetch until savedata runs.
            	suo = true;
            	
            	System.out.println("开始加载新的数据");
            	
    		    // Each call posts form[id]=0 to the small-video endpoint and reads the "data"
    		    // array of the reply.
    		    OkHttpUtils.post()
    			.url(encode.encode(XunUrl.appSmallVideo))
    			.addHeader("Accept-Encoding", "utf-8")
    			.addParams("form[id]", "0")
    			.build()
    			.execute(new StringCallback() {
					
					@Override
					public void onError(Call call, Exception e, int id) {
						// On failure only the starting video is passed on, so mode 0 still gets a
						// list; savedata pads it to three copies.
						ArrayList<HashMap<String, String>> savelist = new ArrayList<HashMap<String,String>>();
    	        		savelist.add(datamap);
    					
    					savedata(mode,savelist);
					}
					
					@Override
					public void onResponse(String response, int id) {
						System.out.println("返回新的数据："+response);
						ArrayList<HashMap<String, String>> savelist = new ArrayList<HashMap<String,String>>();
						try {
							JSONObject obj = new JSONObject(response);
							// A "data" value that is not an array falls through to the else
							// branch, which again passes only the starting video.
							if(JSONArray.class.isInstance(obj.get("data"))){
								JSONArray json = obj.getJSONArray("data");
    	        	    	    for (int i = 0; i < json.length(); i++) {
				                    // 循环遍历生成一个新的map对象放入
				                    HashMap<String, String> map = new HashMap<String, String>();
				                    // A missing field in any item throws JSONException, and the
				                    // whole batch is then replaced by the starting video alone.
				                    map.put("Fid", json.getJSONObject(i).getString("Fid"));
				                    map.put("Ftitle", json.getJSONObject(i).getString("Ftitle"));
				                    map.put("Fimage", json.getJSONObject(i).getString("Fimage"));
				             	    map.put("FcommentNum", json.getJSONObject(i).getString("FcommentNum"));
				             	    map.put("FvedioUrl", json.getJSONObject(i).getString("FvedioUrl"));
				             	    map.put("FviewTimes", json.getJSONObject(i).getString("FviewTimes"));
				             	    map.put("Fcome", json.getJSONObject(i).getString("Fcome"));
				             	    map.put("FpraiseNum", json.getJSONObject(i).getString("FpraiseNum"));
				             	    savelist.add(map);
				                }
    	        	    	    
    	        	    	    // In mode 0 the starting video is appended last and becomes the
    	        	    	    // first page shown. For example, 4 items from the server give a
    	        	    	    // list of 5 and position 4.
    	        	    	    if(mode==0){
    	        	    	    	//savelist添加传入的视频
        	        	    	    savelist.add(datamap);
        	        	    	    
        	        	    	    position = savelist.size()-1;
    	        	    	    }
    	        	    	    
    	        	    	    savedata(mode,savelist);
				    	    }else{
								savelist.add(datamap);
								
								savedata(mode,savelist);
				    	    }
						} catch (JSONException e) {
							savelist.add(datamap);
							
							savedata(mode,savelist);
							
			        	}
					}
				});
           }
        }; 
        
        // Posting with zero delay runs loadpage after onCreate returns, so the display size and
        // preference reads below are done before any page is built.
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadpage();
			}
		}, 0);
        
        //获取屏幕的分辨率
        DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// devwidth and devheight are set here, before the deferred loadpage and the prepared
		// listeners use them.
		devwidth = dm.widthPixels;//宽度

		devheight = dm.heightPixels;//高度
		
	    // Keeps the keyboard hidden on entry and lets the window resize when the comment box's
	    // keyboard opens.
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    
	    // Counts left in preferences by an earlier session are posted first.
	    play_mapstr = PreferenceUtils.getPrefString(context, "play_mapstr", "");
		error_mapstr = PreferenceUtils.getPrefString(context, "error_mapstr", "");
		
	    if(!play_mapstr.equals("")||!error_mapstr.equals("")){
	    	// The payload wraps both JSON maps, e.g. {"ok":{"101":"2"},"no":{}}; an empty string
	    	// is sent as {}.
	    	OkHttpUtils.post()
    		.url(encode.encode(XunUrl.videoPlaySet))
    		.addHeader("Accept-Encoding", "utf-8")
    		.addParams("form[ids]", "{\"ok\":"+(play_mapstr.equals("")?"{}":play_mapstr)+",\"no\":"+(error_mapstr.equals("")?"{}":error_mapstr)+"}")
    		.build()
    	    .execute(new StringCallback() {
			
					@Override
					public void onError(Call call, Exception e, int id) {
						System.out.println("出错了："+e.toString());
					}
					
					@Override
					public void onResponse(String response, int id) {
						System.out.println(response);
						// Both strings and both preferences are cleared only after a successful
						// response; on error they stay for the next attempt.
						play_mapstr = "";
						error_mapstr = "";
						PreferenceUtils.setPrefString(context, "play_mapstr", play_mapstr);
						PreferenceUtils.setPrefString(context, "error_mapstr", error_mapstr);
					}
				});
	    }
	}
    
    //加载页面数据
    private void loadpage(){
    	//从list视频列表获取相关数据
    	if(list==null){
    		//没有获取到列表，从服务器下载
    		list = new ArrayList<>();
    		// Mode 0: download_new_data fills list, and savedata then calls inititem.
    		okhttp(0);
    	}else{
    		//已知视频列表，直接初始化
            inititem();
    	}
    }
    
    /**
     * Starts a fetch for the given mode. Mode 1 is skipped when a mode 1 batch is already waiting
     * in data_list; in that case suo is released at once.
     */
    private void okhttp(int data_mode){
    	mode = data_mode;
    	if(data_list.size()>0){
    		if(mode==1){
        		suo = false;
        		return;
        	}
    	}
    	// All three modes send the same request, and savedata decides from mode what to do with
    	// the result. Any other value does nothing and leaves suo as it was.
    	switch (mode) {
		case 0:
			download_new_data.run();
			break;
		case 1:
			download_new_data.run();
			break;
		case 2:
			download_new_data.run();
			break;
		default:
			break;
		}
    }
    
    /**
     * Clears the fullscreen and no-limits window flags so the status bar shows again;
     * setfullscreen sets both back.
     */
    public void setnofullscreen(){
    	WindowManager.LayoutParams attrs = getWindow().getAttributes();   
    	attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);   
    	getWindow().setAttributes(attrs);   
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
    }
    
    public void setfullscreen(){
    	WindowManager.LayoutParams attrs = getWindow().getAttributes();   
    	attrs.flags |=WindowManager.LayoutParams.FLAG_FULLSCREEN;   
    	getWindow().setAttributes(attrs);   
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
    }
    
    //下载数据结束，按模式处理数据
    private void savedata(int thismode,ArrayList<HashMap<String, String>> savelist){
    	// Applies a fetched batch according to thismode, then releases suo and redraws both
    	// pagers.
    	mode = thismode;
    	switch (mode) {
		// Mode 0 copies the batch into list and builds the pagers.
		case 0:
			//首次下载数据成功，开始初始化页面
			for (int i = 0; i < savelist.size(); i++) {
				list.add(savelist.get(i));
			}
			// The pagers need at least three items. With a one-item batch, such as the error
			// fallback, list becomes three copies of that item.
			while(list.size()<3){
				//填充至3项
				list.add(savelist.get(savelist.size()-1));
			}
			inititem();
			
			break;
		// Mode 1 keeps the batch for changeViewPager and replaces any earlier one.
		case 1:
			//给下方预留位置，记住下载文章
			data_mode = mode;
			data_list = savelist;
			break;
		// Mode 2 appends a page per item to both adapters. Each adapter gets its own inflated
		// view, because an Android view can have only one parent.
		case 2:
			//更新文章列表,直接插入适配器
			for (int i = 0; i < savelist.size(); i++) {
				Vinflater = getLayoutInflater();  
		        View view = Vinflater.inflate(R.layout.xun_shipinview2item,null);
	            mPagerAdapter.addViewmode(view, savelist.get(i),"right");
	            
	            Vinflater = getLayoutInflater();
		        view = Vinflater.inflate(R.layout.xun_shipinview2item,null);
	            mPagerAdapter2.addViewmode(view, savelist.get(i),"right");
			}
			mPagerAdapter.notifyDataSetChanged();//文章列表载入完毕
		    
			mPagerAdapter2.notifyDataSetChanged();
			break;
		default:
			break;
		}
    	// Released for every mode, including unknown ones that do nothing.
    	suo = false;
    	viewPager().invalidate();
    	viewPager2().invalidate();
    }
    
	/**
	 * Item maps for the initial pages. onCreate replaces it with the intent's list, which can make
	 * it null.
	 */
	private ArrayList<HashMap<String,String>> list = new ArrayList<>();
	
	/**
	 * The starting video's map from the intent, which is also the fallback content when a fetch
	 * fails.
	 */
	private HashMap<String, String> datamap;//传入的视频数据
	
	/**
	 * Playback position saved by onPause and restored by onResume.
	 */
	private int currentPosition = 0;
	
	/**
	 * isstart: the current page's start-up has been handled, or a switch is in progress, so
	 * updatesb skips it. isend: the screen is finishing, which stops the poll and the downloads.
	 * ismove: the activity is paused, so seek completion pauses instead of playing. isplay:
	 * playback is wanted. isbigimg: the cover image has already been hidden for the current page.
	 */
	private boolean isstart = false,isend=false,ismove=false,isplay=false,isbigimg=false;
	
	/**
	 * suo guards server fetches and suo2 guards the page-change handling in the scroll listeners.
	 * When suo3 is set, OnScrollChangeListener2 aligns viewPager with viewPager2.
	 */
	private boolean suo=false,suo2=false,suo3=false;
	
	/**
	 * Keeps changeViewPager from re-entering while it rebuilds.
	 */
	private boolean ischange = false;
    
    /**
     * Builds both adapters from list and starts playback at position. The standby adapter gets two
     * extra pages inserted with "left" that carry its rightmost item, and its pager is placed on
     * page 2. Both scroll listeners are attached here, and the updatesb poll starts.
     */
    private void inititem(){
    	//初始化适配器
    	for (int i = 0; i < list.size(); i++) {
			// Each item gets a separately inflated view in each adapter.
			Vinflater = getLayoutInflater();  
	        View view = Vinflater.inflate(R.layout.xun_shipinview2item,null);
            mPagerAdapter.addViewmode(view, list.get(i),"right");
            
            Vinflater = getLayoutInflater();
	        view = Vinflater.inflate(R.layout.xun_shipinview2item,null);
            mPagerAdapter2.addViewmode(view, list.get(i),"right");
		}
    	viewPager.setAdapter(mPagerAdapter);
    	// leftposition marks the page that is copied to the end when the user nears the right
    	// edge. rightposition marks the last real item.
    	mPagerAdapter.setLeftposition(0);
    	mPagerAdapter.setRightposition(list.size()-1);
    	
    	mPagerAdapter2.setLeftposition(1);//适配器2的左侧position
    	mPagerAdapter2.setRightposition(list.size()-1);//适配器2的最右侧position
    	
    	for (int i = 0; i < 2; i++) {
    		Vinflater = getLayoutInflater();  
	        View view = Vinflater.inflate(R.layout.xun_shipinview2item,null);
            mPagerAdapter2.addViewmode(
            		view, 
            		(HashMap<String, String>)mPagerAdapter2.getPageview().get(
            				mPagerAdapter2.getRightposition()).getTag(),"left");//插入左侧
		}
    	mPagerAdapter2.setThisposition(2);
    	viewPager2.setAdapter(mPagerAdapter2);
		viewPager2.setCurrentItem(2);//定位到中间位置
		
		//获取屏幕的分辨率
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        width = dm.widthPixels;
        
        // Only viewPager gets its listener here; viewPager2's listener is attached further down.
        viewPager.setOnScrollChangeListener(new OnScrollChangeListener1());//适配器1
        
		// Starting at page 0 leaves nothing to the left, so the view switches straight to the
		// standby pager.
		if(position==0){
			//定为到适配器2
			changeViewPager();//自动切换适配器
		}else{
			viewPager.setCurrentItem(position);//适配器1直滑动
		}
		mPagerAdapter.destroyItem(viewPager, 0, null);//移除最左侧备用位置
		mPagerAdapter2.destroyItem(viewPager2, 0, null);//移除最左侧备用位置
		// If the shown page is already the last one, the page at leftposition is copied to the end
		// and leftposition advances. Swiping right then keeps cycling through the list.
		if (viewPager.getCurrentItem() == mPagerAdapter.getCount()-1) {
			Vinflater = getLayoutInflater();  
	        View view = Vinflater.inflate(R.layout.xun_shipinview2item,null);
	        mPagerAdapter.addViewmode(
	        		view, 
	        		(HashMap<String, String>)mPagerAdapter.getPageview().get(mPagerAdapter.getLeftposition()).getTag(),"right");//插入左侧
	        
	        mPagerAdapter.setLeftposition(mPagerAdapter.getLeftposition()+1);
	        mPagerAdapter.notifyDataSetChanged();
		}
		
		// Video and map of the starting page. The listeners below read the field position when
		// they run, not a copy of it.
		final FullScreenVideoView mVideo = mPagerAdapter.getView(position).findViewById(R.id.video);
		final HashMap<String, String> videoMap = (HashMap<String, String>)mPagerAdapter.getPageview().get(
				position).getTag();
		
		// The showview slots are only refreshed once the adapter holds 10 of them. Page n uses
		// slot n % 10, so page 13 and its neighbours use slots 3, 2 and 4.
		if(mPagerAdapter.getShowview().size()==10){
			if(position>0){
				//目标图位于第二项，而非第一项
				final ImageView video_background = mPagerAdapter.getView(position).findViewById(R.id.bigimg);
				video_background.setVisibility(View.VISIBLE);
				Picasso.with(context)
			      .load(videoMap.get("Fimage"))
			      .placeholder(R.mipmap.xun_touming1)
			      .error(R.mipmap.xun_touming1)
			      .into(video_background);
				mPagerAdapter.getShowview().get(position%10).setTag(videoMap);
	        	mPagerAdapter.setdata(mPagerAdapter.getShowview().get(position%10));
	        	if(position-1>=0){
	        		//当前不是第一项
	        		mPagerAdapter.getShowview().get((position-1)%10).setTag(
	            			mPagerAdapter.getPageview().get(position-1).getTag());
	            	mPagerAdapter.setdata(mPagerAdapter.getShowview().get((position-1)%10));
	        	}
	        	if(position+1<mPagerAdapter.getCount()){
	        		//当前不是最后一项
	        		mPagerAdapter.getShowview().get((position+1)%10).setTag(
	        				mPagerAdapter.getPageview().get(position+1).getTag());
	            	mPagerAdapter.setdata(mPagerAdapter.getShowview().get((position+1)%10));
	        	}
	        	
			}
		}
		
		// A non-empty FvedioUrl2 is the address actually downloaded; FvedioUrl stays the cache key
		// in every case.
		String rawurl = videoMap.get("FvedioUrl");
		String rawurl2 = "";
		if(videoMap.get("FvedioUrl2")!=null){
			rawurl2 = videoMap.get("FvedioUrl2");
		}
		loadVideo(videoMap.get("Fid"),rawurl,rawurl2,position);
		mPagerAdapter.downloadimg(videoMap.get("Fimage"));
		
		// Only a fully cached file ("1") is played now. Otherwise updatesb starts playback once
		// the download makes the file playable.
		if(video_map.get(videoMap.get("FvedioUrl"))!=null){
			if(video_map.get(videoMap.get("FvedioUrl")).equals("1")){
				Uri myUri = Uri.parse(context.getCacheDir().toString()+"/video/"+AppMD5Util.getMD5(videoMap.get("FvedioUrl")));
				if(mVideo.isPlaying()){
					mVideo.stopPlayback();
				}
				mVideo.setVideoURI(myUri);//设置本地视频资源路径
				mVideo.start();//开始播放视频
				for (int i = 0; i < mPagerAdapter.getCount(); i++) {
					if(i==position-1||i==position+1){
						//前后各加载一个视频，有利于提高播放速度
						HashMap<String, String> videoMap1 = (HashMap<String, String>)mPagerAdapter.getPageview().get(
								i).getTag();
						String rawurl1 = videoMap1.get("FvedioUrl");
						String rawurl21 = "";
						if(videoMap1.get("FvedioUrl2")!=null){
							rawurl21 = videoMap1.get("FvedioUrl2");
						}
						loadVideo(videoMap1.get("Fid"),rawurl1,rawurl21,viewPager.getCurrentItem());
						mPagerAdapter.downloadimg(videoMap1.get("Fimage"));
					}
				}
			}
		}
		
		// Resets the per-page flags so that updatesb handles the new page; the cover stays visible
		// until playback moves.
		isstart = false;
		isplay = true;
		isbigimg = false;
		
		mPagerAdapter.getView(position).findViewById(R.id.bigimg).setVisibility(View.VISIBLE);
		mPagerAdapter.getView(position).findViewById(R.id.videoplay).setVisibility(View.GONE);
		
		// On a playback error the video's failure count is raised and persisted, for example "2"
		// becomes "3". The player is reset, and the cached file and its video_map entry are
		// dropped, so the next loadVideo call fetches the video from scratch. Returning true marks
		// the error as handled, so MediaPlayer does not also call the completion listener.
		mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            public boolean onError(MediaPlayer mp, int what, int extra) {
            	System.out.println("播放不了视频");
            	
        		final HashMap<String, String> videoMap = (HashMap<String, String>)mPagerAdapter.getPageview().get(
        				position).getTag();
        	  	
	      	    if(error_map.get(videoMap.get("Fid"))==null){
	      	    	error_map.put(videoMap.get("Fid"), "1");
	      	    }else{
	      	    	long count = Integer.parseInt(error_map.get(videoMap.get("Fid")));
	      	    	count = count+1;
	      	    	error_map.put(videoMap.get("Fid"), String.valueOf(count));
	      	    }
	      	    
	      	    JSONObject jsonobj = new JSONObject(error_map);
	      		
		        error_mapstr = jsonobj.toString();
		      		
		        PreferenceUtils.setPrefString(context, "error_mapstr", error_mapstr);
      		    
            	mp.stop();//停止播放视频
            	
            	mp.reset();//注意这里需要先reset播放器	
            	
            	mVideo.stopPlayback();
            	
		    	File video = new File(context.getCacheDir().toString()+"/video/",AppMD5Util.getMD5(videoMap.get("FvedioUrl")));
		    	
		 	    if(video.exists()){
		 	    	video.delete();
		 	    }
		 	    
		 	    video_map.remove(videoMap.get("FvedioUrl"));
            	
            	String rawurl = videoMap.get("FvedioUrl");
        		String rawurl2 = "";
        		if(videoMap.get("FvedioUrl2")!=null){
        			rawurl2 = videoMap.get("FvedioUrl2");
        		}
            	
                return true;
            }
        });
		
        // Sizes the video view once the media's dimensions are known, then pauses the videos in
        // the other slots.
        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
            //通过这个你可以得到影片的一些信息，比如，大小等……  
            public void onPrepared(final MediaPlayer mp) {  
                
                int videoWidth = mp.getVideoWidth();

                int videoHeight = mp.getVideoHeight();

                if(videoWidth>videoHeight){//横屏视频

				    ViewGroup.MarginLayoutParams linearParams =(ViewGroup.MarginLayoutParams) mVideo.getLayoutParams(); //取视频控件当前的布局参数 
				    	
					// Landscape video is fitted to the screen width and centred vertically. On a
					// 1080x1920 screen, a 1280x720 video gets height 1080/(1280/720) = 607 and top
					// margin (1920-607)/2 = 656.
					linearParams.height = (int) (devwidth/((double)mp.getVideoWidth()/(double)mp.getVideoHeight()));
					
					linearParams.topMargin = (int) (((double)devheight-(double)linearParams.height)/(double)2);
				
				    mVideo.setLayoutParams(linearParams); //把设置好的布局参数应用到视频控件上   
					
                }else{//非横屏视频
					   
					ViewGroup.MarginLayoutParams linearParams =(ViewGroup.MarginLayoutParams) mVideo.getLayoutParams(); //取视频控件当前的布局参数 
					
					// Portrait or square video fills the whole screen height.
					linearParams.height = devheight;

					linearParams.topMargin = 0;

					mVideo.setLayoutParams(linearParams); //把设置好的布局参数应用到视频控件上   
                }
                
                // Pauses the video in every other showview slot, so only this page plays.
                for (int i = 0; i < mPagerAdapter.getShowview().size(); i++) {
					if(i!=position%10){
						if(mPagerAdapter.getView(i)!=null){
							FullScreenVideoView svideo = mPagerAdapter.getView(i).findViewById(R.id.video);
			  			    svideo.pause();
						}
					}
				}
                
                // After a seek, such as the one onResume makes, playback resumes only if play is
                // wanted, the activity is not paused and the pager still shows this page.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						if(isplay&&!ismove&&viewPager.getCurrentItem()==position){
							mVideo.start();
						}else{
							mVideo.pause();
						}
					}
				});
                
            }  
        }); 
		
        // Restarting at the end makes the video loop.
        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
            //通过这个您可以得到影片播放完的通知。  
					
        	   public void onCompletion(MediaPlayer mp) {  
			    mVideo.start();//播放完毕后继续播放
        	      }			
        	    }); 
        
        viewPager2.setOnScrollChangeListener(new OnScrollChangeListener2());//适配器2

        handler = new Handler();

        // Runs every second on the main thread until isend is set. The first poll after a page
        // change that finds a positive duration starts playback and hides the standby pager. A
        // duration of -1 makes it retry the download.
        updatesb = new Runnable() {  
        	  
            @Override  
            public void run() { 
      		
      		// Uses the accessors, so it follows whichever pager is active.
      		int nownum = viewPager().getCurrentItem();

            final FullScreenVideoView svideo = mPagerAdapter().getView(nownum).findViewById(R.id.video);
      		
      		// A page change clears isstart, and successful start-up sets it. Until then this block
      		// repeats on every poll, so a duration of 0 or -1 is checked again a second later.
      		if(isstart==false&&svideo!= null){
      				System.out.println("取得播放时长："+svideo.getDuration());
				    // Pauses neighbouring videos that are still playing.
				    if(nownum-1>=0){
				    	FullScreenVideoView svideo2 = mPagerAdapter().getView(nownum-1).findViewById(R.id.video);
						if(svideo2.isPlaying()){
		 	      			svideo2.pause();
		 	      		}
				    }
		 	      	if(nownum+1<mPagerAdapter().getCount()){
				        FullScreenVideoView svideo2 = mPagerAdapter().getView(nownum+1).findViewById(R.id.video);
				        if(svideo2.isPlaying()){
		 	      			svideo2.pause();
		 	      		}
				    }
					if(svideo.getDuration()>0){
						//能获取到视频的播放时长，说明视频文件已经可以加载正常
						//可能性1：刚下载完毕，并没有播放过的  
 	            		//可能性2：之前播放过的,会自动播放
						
 	            		if(mPagerAdapter().getisfullscreen(nownum)){
 	            			// The adapter's per-page flag decides which of the two window modes is
 	            			// used.
 	            			setfullscreen();
 	            		}else{
 	            			setnofullscreen();
 	            		}
 	            		
		    			mPagerAdapter().getView(nownum).findViewById(R.id.videoplay).setVisibility(View.GONE);//自动播放，暂停按钮消失
		    			
		    			isstart = true;
		    			
		    			//播放时长大于0，说明视频文件已经可以加载正常
            			HashMap<String, String> mmap = (HashMap<String, String>)mPagerAdapter().getPageview().get(
        						nownum).getTag();
            			// Writes the duration into the page's map and tag.
            			mmap.put("duration", String.valueOf(svideo.getDuration()));
            			mPagerAdapter().getView(nownum).setTag(mmap);
	 	           		
 	           		    // A player that is not running yet is pointed at the cached file, whose
 	           		    // name is the MD5 of FvedioUrl.
 	           		    if(!svideo.isPlaying()){
 	           		    	svideo.setVideoURI(Uri.parse(context.getCacheDir().toString()+"/video/"+AppMD5Util.getMD5(mmap.get("FvedioUrl"))));
	 		                svideo.start();	
 	           		    }
	 	                new Handler().postDelayed(new Runnable() {
	 						@Override
	 						public void run() {
	 							svideo.setBackground(null);
	 						}
	 					}, 10);
	 	            
		                // Once the active page plays, the standby pager's cover is hidden, its
		                // video stopped and the whole pager hidden.
		                final ImageView video_background = mPagerAdapter2().getView(viewPager2().getCurrentItem()).findViewById(R.id.bigimg);
						video_background.setVisibility(View.GONE);
		    			
						FullScreenVideoView myvideo = mPagerAdapter2().getView(viewPager2().getCurrentItem()).findViewById(R.id.video);
		    			
						myvideo.stopPlayback();
						
						viewPager2().setVisibility(View.GONE);//视频开始播放后，立即隐藏右侧图层
						
						//记录播放次数play_map
		                if(play_map.get(mmap.get("Fid"))==null){
		                	play_map.put(mmap.get("Fid"), "1");
		                }else{
		                	long count = Integer.parseInt(play_map.get(mmap.get("Fid")));
		                	count = count+1;
		                	play_map.put(mmap.get("Fid"), String.valueOf(count));
		                }
		                
		                // The whole play_map is re-serialised and persisted on every count, e.g.
		                // {"101":"2"}.
		                JSONObject jsonobj = new JSONObject(play_map);
 	            		
		                play_mapstr = jsonobj.toString();
 	            		
		                PreferenceUtils.setPrefString(context, "play_mapstr", play_mapstr);
 	           		    
 	            		// Warms the cache. Every page's cover is requested, and while the
 	            		// downloader is idle, videos that are not yet complete are queued, at most
 	            		// two per poll.
 	            		int vnum = 0;
 		      			for (int i = 0; i < mPagerAdapter().getCount(); i++) {
 		      				HashMap<String, String> videoMap = (HashMap<String, String>)mPagerAdapter().getPageview().get(
 		      				i).getTag();
 	            			mPagerAdapter().downloadimg(videoMap.get("Fimage"));
 		      				if(vnum<2){
 		      				  if(iskongxian){
 		      					 String rawurl = videoMap.get("FvedioUrl");
 	 			      			 String rawurl2 = "";
 	 			      			 if(videoMap.get("FvedioUrl2")!=null){
 	 			      				rawurl2 = videoMap.get("FvedioUrl2");
 	 			      			 }
 	 			      			 if(video_map.get(rawurl)==null){
 	 			      				loadVideo(videoMap.get("Fid"),rawurl,rawurl2,viewPager().getCurrentItem());
 	 			      				vnum++;
 	 			      			 }else{
 	 			      				if(!video_map.get(rawurl).equals("1")){
 	 			      					loadVideo(videoMap.get("Fid"),rawurl,rawurl2,viewPager().getCurrentItem());
 	 			      					vnum++;
 	 			      				}
 	 			      			 }  
 		      				  }
     		      			}
 		      			}
 					}else if(svideo.getDuration()==-1){
 						
 						//播放时长为-1，说明无法播放
 						//可能性1：本地文件下载错误，需要直接删除，且立刻重新下载
 	            		//可能性2：服务器文件错误，无法播放，记录，暂时跳过，下滑下一个
 						
 						errornum++;
 						
 						// Duration -1: the download is retried for the current page. If video_map
 						// already says complete, the cached file is played directly and the
 						// standby pager is hidden.
 						HashMap<String, String> videoMap = (HashMap<String, String>)mPagerAdapter().getPageview().get(
	      				nownum).getTag();
	      				
	      				String rawurl = videoMap.get("FvedioUrl");
	      				
	      				String rawurl2 = "";
	      				
	      				if(videoMap.get("FvedioUrl2")!=null){
	      					rawurl2 = videoMap.get("FvedioUrl2");
	      				}
	      				
	      				loadVideo(videoMap.get("Fid"),rawurl,rawurl2,viewPager().getCurrentItem());
			            //先预览图，等待下载视频完成
				        mPagerAdapter().downloadimg(videoMap.get("Fimage"));
				            
				        if(video_map.get(videoMap.get("FvedioUrl"))!=null){
				        	if(video_map.get(videoMap.get("FvedioUrl")).equals("1")){
							    Uri myUri = Uri.parse(context.getCacheDir().toString()+"/video/"+AppMD5Util.getMD5(videoMap.get("FvedioUrl")));
							    if(svideo.isPlaying()){
							    	svideo.stopPlayback();
							    }
							    // An IllegalStateException from the player is ignored here, and
							    // the next poll tries again because isstart is still false.
							    try{
							    	svideo.setVideoURI(myUri);//设置本地视频资源路径
							        svideo.start();//开始播放视频
							    }catch(IllegalStateException e){
							    	
							    }
							    
							    final ImageView video_background = mPagerAdapter2().getView(viewPager2().getCurrentItem()).findViewById(R.id.bigimg);
								video_background.setVisibility(View.GONE);
				    			
								FullScreenVideoView myvideo = mPagerAdapter2().getView(viewPager2().getCurrentItem()).findViewById(R.id.video);
				    			
								myvideo.stopPlayback();
								
								viewPager2().setVisibility(View.GONE);//视频开始播放后，立即隐藏右侧图层
								
								new Handler().postDelayed(new Runnable() {
				 					@Override
				 					public void run() {
				 						svideo.setBackground(null);
				 					}
				 				}, 20);
							    
							    for (int i = 0; i < mPagerAdapter().getCount(); i++) {
							    	if(i==nownum-1||i==nownum+1){
							    		//预加载前后视频
							    		HashMap<String, String> videoMap1 = (HashMap<String, String>)mPagerAdapter().getPageview().get(
							    		i).getTag();
							  	        String rawurl1 = videoMap1.get("FvedioUrl");
							            String rawurl21 = "";
							            if(videoMap1.get("FvedioUrl2")!=null){
							      			rawurl21 = videoMap1.get("FvedioUrl2");
							      		}
							            loadVideo(videoMap1.get("Fid"),rawurl1,rawurl21,viewPager().getCurrentItem());
							            mPagerAdapter().downloadimg(videoMap1.get("Fimage"));
							    	}	
							    }
				                
				        	}
				        }
 					}
 				}
               
                // Hides the cover once the player's position has moved past 0, and only once per
                // page.
                if(isbigimg==false&&svideo.getCurrentPosition()>0){
                    final ImageView video_background = mPagerAdapter().getView(nownum).findViewById(R.id.bigimg);
                    video_background.setVisibility(View.GONE);
                    isbigimg = true;
                }
                // Stops rescheduling once onDestroy sets isend.
                if(isend==false){
                	 handler.postDelayed(updatesb, 1000);
                }             
            }  
        }; 
        // The first poll runs synchronously at the end of inititem.
        updatesb.run();
	}
    
  //开始切换视图适配器
    private void changeViewPager(){
    	// Switches playback to the standby pager at its thisposition. It then rebuilds the
    	// previously active adapter as the new standby from three sources: its own items, the
    	// standby's pages before thisposition, and a few following items. Last it toggles
    	// thisview, so the accessor calls after the toggle refer to the swapped pair.
    	if(!ischange){
    		ischange = true;
    		// isstart keeps updatesb from acting on either pager during the switch; it is cleared
    		// at the end.
    		isstart = true;
		    viewPager2().setCurrentItem(mPagerAdapter2().getThisposition());
    		//View2不会同时操作，不需要suo2
    		viewPager2().setVisibility(View.VISIBLE);
    		// As in inititem, the slots for thisposition and its neighbours are refreshed only
    		// when there are 10 slots.
    		if(mPagerAdapter2().getShowview().size()==10){
    			//同一视图适配器前后不交叉使用
    			mPagerAdapter2().getShowview().get((mPagerAdapter2().getThisposition())%10).setTag(
    					mPagerAdapter2().getPageview().get(mPagerAdapter2().getThisposition()).getTag());
    			mPagerAdapter2().setdata(mPagerAdapter2().getShowview().get((mPagerAdapter2().getThisposition())%10));
    			final ImageView video_background = mPagerAdapter2().getView(mPagerAdapter2().getThisposition()).findViewById(R.id.bigimg);
            	video_background.setVisibility(View.VISIBLE);
            	
            	HashMap<String, String> videoMap = (HashMap<String, String>)mPagerAdapter2().getPageview().get(
        			mPagerAdapter2().getThisposition()).getTag();
				
		        Picasso.with(context)
			    .load(videoMap.get("Fimage"))
			    .placeholder(R.mipmap.xun_touming1)
			    .error(R.mipmap.xun_touming1)
			    .into(video_background);
		    	if(mPagerAdapter2().getThisposition()-1>=0){
		    		//当前不是第一项
		    		mPagerAdapter2().getShowview().get((mPagerAdapter2().getThisposition()-1)%10).setTag(
		            mPagerAdapter2().getPageview().get(mPagerAdapter2().getThisposition()-1).getTag());
		            mPagerAdapter2().setdata(mPagerAdapter2().getShowview().get((mPagerAdapter2().getThisposition()-1)%10));
		    	}
		    	if(mPagerAdapter2().getThisposition()+1<mPagerAdapter2().getCount()){
		    		//当前不是最后一项
		    		mPagerAdapter2().getShowview().get((mPagerAdapter2().getThisposition()+1)%10).setTag(
		    		mPagerAdapter2().getPageview().get(mPagerAdapter2().getThisposition()+1).getTag());
		    		mPagerAdapter2().setdata(mPagerAdapter2().getShowview().get((mPagerAdapter2().getThisposition()+1)%10));
		    	}
    		}
    		// Attaches the same error, prepared, seek and completion handling as in inititem,
    		// bound to the standby's thisposition.
    		final FullScreenVideoView mVideo = mPagerAdapter2().getView(mPagerAdapter2().getThisposition()).findViewById(R.id.video);
    		mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

	            public boolean onError(MediaPlayer mp, int what, int extra) {
	            	System.out.println("播放不了视频");
	            	
	            	final HashMap<String, String> videoMap = (HashMap<String, String>)mPagerAdapter2().getPageview().get(
	            			mPagerAdapter2().getThisposition()).getTag();
	        	  	
		      	    if(error_map.get(videoMap.get("Fid"))==null){
		      	    	error_map.put(videoMap.get("Fid"), "1");
		      	    }else{
		      	    	long count = Integer.parseInt(error_map.get(videoMap.get("Fid")));
		      	    	count = count+1;
		      	    	error_map.put(videoMap.get("Fid"), String.valueOf(count));
		      	    }
		      	    
		      	    JSONObject jsonobj = new JSONObject(error_map);
		      		
			        error_mapstr = jsonobj.toString();
			      		
			        PreferenceUtils.setPrefString(context, "error_mapstr", error_mapstr);
	      		    
	            	mp.stop();//停止播放视频
	            	
	            	mp.reset();//注意这里需要先reset播放器	
	            	
	            	mVideo.stopPlayback();
	            	
			    	File video = new File(context.getCacheDir().toString()+"/video/",AppMD5Util.getMD5(videoMap.get("FvedioUrl")));
			    	
			 	    if(video.exists()){
			 	    	video.delete();
			 	    }
			 	    
			 	    video_map.remove(videoMap.get("FvedioUrl"));
	            	
	            	String rawurl = videoMap.get("FvedioUrl");
	        		String rawurl2 = "";
	        		if(videoMap.get("FvedioUrl2")!=null){
	        			rawurl2 = videoMap.get("FvedioUrl2");
	        		}
	            	
	                return true;
	            }
	        });
    		
	        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
	            //通过这个你可以得到影片的一些信息，比如，大小等……  
	            public void onPrepared(final MediaPlayer mp) {  
	            	int videoWidth = mp.getVideoWidth();

	                int videoHeight = mp.getVideoHeight();

	                if(videoWidth>videoHeight){//横屏视频

					    ViewGroup.MarginLayoutParams linearParams =(ViewGroup.MarginLayoutParams) mVideo.getLayoutParams(); //取视频控件当前的布局参数 
					    	
						linearParams.height = (int) (devwidth/((double)mp.getVideoWidth()/(double)mp.getVideoHeight()));
						
						linearParams.topMargin = (int) (((double)devheight-(double)linearParams.height)/(double)2);
					
					    mVideo.setLayoutParams(linearParams); //把设置好的布局参数应用到视频控件上   
						
	                }else{//非横屏视频
					   
						ViewGroup.MarginLayoutParams linearParams =(ViewGroup.MarginLayoutParams) mVideo.getLayoutParams(); //取视频控件当前的布局参数 
						
						linearParams.height = devheight;

						linearParams.topMargin = 0;

						mVideo.setLayoutParams(linearParams); //把设置好的布局参数应用到视频控件上   
	                }
	                
	                for (int i = 0; i < mPagerAdapter2().getShowview().size(); i++) {
						if(i!=mPagerAdapter2().getThisposition()%10){
							if(mPagerAdapter2().getView(i)!=null){
							  FullScreenVideoView svideo = mPagerAdapter2().getView(i).findViewById(R.id.video);
			  			      svideo.pause();
							}
						}
					}
	                
	                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
						@Override
						public void onSeekComplete(MediaPlayer mp) {
							if(isplay&&!ismove&&viewPager2().getCurrentItem()==mPagerAdapter2().getThisposition()){
								mVideo.start();
							}else{
								mVideo.pause();
							}
						}
					});
	                
	            }  
	        }); 
			
	        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
	            //通过这个您可以得到影片播放完的通知。  
						
	        	   public void onCompletion(MediaPlayer mp) {
	        	      // Restarts only if viewPager, the field rather than the active accessor, is
	        	      // on the standby's thisposition.
	        	      if(viewPager.getCurrentItem()==mPagerAdapter2().getThisposition()){
	        	    	  mVideo.start();//播放完毕后继续播放
	        	      }
	        	   }			
	        	    }); 
	    
	        // Moves the old active pager to its last page and hides it.
	        viewPager().setCurrentItem(mPagerAdapter().getCount()-1);
	        viewPager().setVisibility(View.GONE);
	        
	        // Pauses every old active video. On the standby side, every slot except the one now
	        // playing is paused.
	        for (int i = 0; i < mPagerAdapter().getShowview().size(); i++) {
	        	if(mPagerAdapter().getShowview().get(i).getTag()!=null){
	        		FullScreenVideoView myvideo = mPagerAdapter().getShowview().get(i).findViewById(R.id.video);
	    	    	if(myvideo.isPlaying()){
				    	myvideo.pause();
		      	    }
	        	}
	      	}
	        
	        for (int i = 0; i < mPagerAdapter2().getShowview().size(); i++) {
	        	if(i!=mPagerAdapter2().getThisposition()%10){
		        	if(mPagerAdapter2().getShowview().get(i).getTag()!=null){
		        		FullScreenVideoView myvideo = mPagerAdapter2().getShowview().get(i).findViewById(R.id.video);
		    	    	if(myvideo.isPlaying()){
					    	myvideo.pause();
			      	    }
		        	}
	        	}
	      	}
	        
	        // mlist gathers the maps for the rebuilt adapter, beginning with the old active pages
	        // from last to first.
	        int size = mPagerAdapter().getCount();
	  	  	ArrayList<HashMap<String, String>> mlist = new ArrayList<HashMap<String, String>>();
	            
	         for (int i = size-1; i >=0; i--) {
	      		mlist.add((HashMap<String, String>)mPagerAdapter().getPageview().get(
	  	    				i).getTag());
	  	     }
	         
	         // Each old page is destroyed and the pager emptied; the adapter is then given a new
	         // empty page list before it is refilled.
	         ArrayList<View> pageview = mPagerAdapter().getPageview();
	         
	         for (int i = 0; i < pageview.size(); i++) {
	      			View view = mPagerAdapter().getView(i);
	  	        	mPagerAdapter().destroyItemvoid(viewPager(), i, view);
	  	        	view = pageview.get(i);
	  	     }
	             
	         viewPager().removeAllViews();
	             
	         System.gc();
	             
	         mPagerAdapter().setPageview(new ArrayList<View>());
	             
	         // Next come the standby's pages before thisposition, nearest first.
	         if(mPagerAdapter2().getThisposition()>0){
	     	    for (int i = mPagerAdapter2().getThisposition()-1; i >=0; i--) {
	           	  mlist.add((HashMap<String, String>)mPagerAdapter2().getPageview().get(
	    				 	i).getTag());
	     	    }
	         }
	         
	         // lastnum becomes the rebuilt pager's current page and the thisposition a later
	         // switch starts from. lastone and afterid identify the item where rightposition is
	         // placed.
	         int lastnum = 0;
	         
	         int lastone = -1;
	         //已插入的页面数量
	         int downnum = 0;
	         String afterid = "";
	         // A waiting mode 1 batch is appended whole and consumed, and lastnum equals its size.
	         if(data_list.size()>0){
	        	//直接调用现有的下载数据
	        	for (int i = 0; i < data_list.size(); i++) {
	        		mlist.add(data_list.get(i));
	        		lastnum ++;
	        	}
	        	 
	        	 data_list.clear();
	         }else{
	        	 // Without a batch, the standby's last item is appended when thisposition is 3 or
	        	 // less, and its second-to-last when 2 or less, giving lastnum 1 or 2. For
	        	 // example, thisposition 2 with rightposition 9 appends pages 9 and 8 and sets
	        	 // lastone to 7.
	        	 if(mPagerAdapter2().getThisposition()<=3){
	        		 mlist.add((HashMap<String, String>)mPagerAdapter2().getPageview().get(
		    				 mPagerAdapter2().getRightposition()).getTag());
	        		 lastone = mPagerAdapter2().getRightposition()-1;
	        		 lastnum ++;
	        	 }
	        	 
	        	 if(mPagerAdapter2().getThisposition()<=2){
	        		 mlist.add((HashMap<String, String>)mPagerAdapter2().getPageview().get(
		    				 mPagerAdapter2().getRightposition()-1).getTag());
	        		 lastone = mPagerAdapter2().getRightposition()-2;
	        	     lastnum ++;
	        	 }
	         }
	         
	         if(lastone>-1){
	        	 afterid = ((HashMap<String, String>)mPagerAdapter2().getPageview().get(
    			     lastone).getTag()).get("Fid");
	         }
	         
	         // Pages are added from the end of mlist down to index 1, so mlist[0], the old active
	         // adapter's last page, is left out. At most 19 pages are added: for a 30-entry mlist,
	         // indexes 29 down to 11.
	         for (int i = mlist.size()-1; i >0; i--) {
	        	Vinflater = getLayoutInflater();  
		        View view = Vinflater.inflate(R.layout.xun_shipinview2item,null);
		        mPagerAdapter().addViewmode(
		        		view, 
		        		mlist.get(i), "right");//插入左侧
		        if(downnum<18){
		        	downnum++;
		        }else{
		        	// When the cap is reached and the standby holds 19 pages or fewer, afterid
		        	// becomes the last item added.
		        	if(mPagerAdapter2().getCount()<=19){
		        		afterid = mlist.get(i).get("Fid");
		        	}
		        	break;
		        }
		     }
	             
	         // Before the toggle, the standby's thisposition is reset to 0 and the rebuilt
	         // adapter's is set to lastnum.
	         mPagerAdapter2().setThisposition(0);
	         mPagerAdapter().setThisposition(lastnum);
	             
	         viewPager().invalidate();
	         viewPager2().invalidate();
	         
	         // From here on the accessors return the swapped pair: mPagerAdapter() is the adapter
	         // now playing and mPagerAdapter2() is the rebuilt one.
	         if(thisview==0){
	    	    thisview = 1;
	         }else{
	    	    thisview = 0;
	         }
	         
	         mPagerAdapter2().notifyDataSetChanged();
	         // Positions the rebuilt pager at lastnum.
	         viewPager2().setCurrentItem(lastnum);
	         System.out.println("切换到适配器："+thisview);
	         ischange = false;
	         
	         // rightposition is clamped to the last page. It is then moved down to the highest
	         // page above index 0 whose Fid equals afterid; if none matches, the clamped value
	         // stays.
	         if(mPagerAdapter().getRightposition()>mPagerAdapter().getCount()-1){
				//到达最右侧
	        	mPagerAdapter().setRightposition(mPagerAdapter().getCount()-1);
		    }
	         
	         for (int i = mPagerAdapter().getRightposition(); i >0; i--) {
	        	 if(((HashMap<String, String>)mPagerAdapter().getPageview().get(
		    				i).getTag()).get("Fid").equals(afterid)){
	        		 mPagerAdapter().setRightposition(i);
	        		 break;
	        	 }
	        }
	         
	         //适配器2的右侧极限位置
	         if(mPagerAdapter2().getRightposition()>mPagerAdapter2().getCount()-1){
					//到达最右侧
		        mPagerAdapter2().setRightposition(mPagerAdapter2().getCount()-1);
			 }
	         
	         for (int i = mPagerAdapter2().getRightposition(); i >0; i--) {
	        	 if(((HashMap<String, String>)mPagerAdapter2().getPageview().get(
		    				i).getTag()).get("Fid").equals(afterid)){
	        		 mPagerAdapter2().setRightposition(i);
	        		 break;
	        	 }
	        }
    	}
    	// Cleared even when the guard skipped the switch.
    	isstart = false;
    }
    
    /**
     * Returns the pager currently shown, according to thisview.
     */
    private ViewPager viewPager(){
    	if(thisview==0){
    		return viewPager;
    	}else{
    		return viewPager2;
    	}
    }
    
    /**
     * Returns the hidden standby pager.
     */
    private ViewPager viewPager2(){
    	if(thisview==0){
    		return viewPager2;
    	}else{
    		return viewPager;
    	}
    }
    
    
    /**
     * Returns the adapter of the shown pager.
     */
    private Xun_MyPagerAdapter mPagerAdapter(){
    	if(thisview==0){
    		return mPagerAdapter;
    	}else{
    		return mPagerAdapter2;
    	}
    }
    
    /**
     * Returns the adapter of the standby pager.
     */
    private Xun_MyPagerAdapter mPagerAdapter2(){
    	if(thisview==0){
    		return mPagerAdapter2;
    	}else{
    		return mPagerAdapter;
    	}
    }
    
    /**
     * Handles page changes of the viewPager field. When the pager settles on a new page, it may
     * hand over to the standby pager or start a fetch, and while viewPager is active it binds and
     * plays the new page. Near the right end it appends a looping copy.
     */
    private class OnScrollChangeListener1 implements View.OnScrollChangeListener{

		@Override
		public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
				int oldScrollY) {
			    final int thisnum = viewPager.getCurrentItem();
			    System.out.println("适配器0切换到："+thisnum+"/"+mPagerAdapter.getCount());
	     		// A page change is handled once. qiehuan must be armed, the page must differ from
	     		// itemnum, and scrollX must be within 20 px past a page boundary; e.g. scrollX
	     		// 2170 with width 1080 gives 10.
	     		if(itemnum!=thisnum&&scrollX%width<20&&qiehuan){
	     			//页面切换完毕后，记录新页面的指针
	     			if(thisnum==0&&thisview==0){
	     				//跳当前适配器到适配器2
		      			viewPager.setVisibility(View.GONE);
		      			changeViewPager();//自动切换适配器
		      			return;
		      		}
	     			
	     			// Fetch triggers apply only while no fetch is running. Pages 2 and 3 prefetch
	     			// a mode 1 batch, and pages count-5 and count-3 append a mode 2 batch; with 20
	     			// pages, those are pages 15 and 17.
	     			if(!suo){
	     				System.out.println("没锁");
	     				if(thisnum==2||thisnum==3){
	     					//自动载入数据
	     					okhttp(1);
	     				}
	     				if(thisnum==mPagerAdapter.getCount()-5||thisnum==mPagerAdapter.getCount()-3){
	     					okhttp(2);
	     				}
	     			}
	     			
	     			// Binding and playback only happen while this pager is active and no other
	     			// page change is being handled.
	     			if(!suo2&&thisview==0){
	     				suo2 = true;
	     				int oldnum = itemnum;
	     				itemnum = thisnum;
	     				qiehuan = false;
	     				try{
	     					final FullScreenVideoView mVideo = mPagerAdapter.getView(thisnum).findViewById(R.id.video);
	     					final HashMap<String, String> videoMap = (HashMap<String, String>)mPagerAdapter.getPageview().get(
	     							thisnum).getTag();
	     					
	     					// The page's map goes into its slot (page % 10) before setdata
	     					// refreshes that slot.
	     					mPagerAdapter.getShowview().get((thisnum)%10).setTag(videoMap);
	     					mPagerAdapter.setdata(mPagerAdapter.getShowview().get((thisnum)%10));
	     					
	     					String rawurl = videoMap.get("FvedioUrl");
	     					
	     					String rawurl2 = "";
	     					
	     					if(videoMap.get("FvedioUrl2")!=null){
	     						rawurl2 = videoMap.get("FvedioUrl2");
	     					}
	     					
	     					loadVideo(videoMap.get("Fid"),rawurl,rawurl2,viewPager.getCurrentItem());
	     					
	     					mPagerAdapter.downloadimg(videoMap.get("Fimage"));
	     					
	     					// A fully cached video is played at once; otherwise updatesb starts it
	     					// later.
	     					if(video_map.get(videoMap.get("FvedioUrl"))!=null){
	     						if(video_map.get(videoMap.get("FvedioUrl")).equals("1")){
	     							//缓冲好的，直接使用缓冲
	     							Uri myUri = Uri.parse(context.getCacheDir().toString()+"/video/"+AppMD5Util.getMD5(videoMap.get("FvedioUrl")));
	     							if(mVideo.isPlaying()){
	     								mVideo.pause();
	     							}
	     							mVideo.setVideoURI(myUri);//设置本地视频资源路径
	     							mVideo.start();//开始播放视频
	     							
	     							for (int i = 0; i < mPagerAdapter.getCount(); i++) {
	     								if(i==thisnum-1||i==thisnum+1){
	     									//前后各加载一个视频，有利于提高播放速度
	     									HashMap<String, String> videoMap1 = (HashMap<String, String>)mPagerAdapter.getPageview().get(
	     											i).getTag();
	     									String rawurl1 = videoMap1.get("FvedioUrl");
	     									String rawurl21 = "";
	     									if(videoMap1.get("FvedioUrl2")!=null){
	     										rawurl21 = videoMap1.get("FvedioUrl2");
	     									}
	     									loadVideo(videoMap1.get("Fid"),rawurl1,rawurl21,viewPager.getCurrentItem());
	     									
	     									mPagerAdapter.downloadimg(videoMap1.get("Fimage"));
	     								}
	     							}
	     						}
	     					}
	     					
	     					if(mPagerAdapter.getShowview().size()==10){
	     						if(thisnum-1>=0){
	     							mPagerAdapter.getShowview().get((thisnum-1)%10).setTag(
	     									mPagerAdapter.getPageview().get(thisnum-1).getTag());
	     							mPagerAdapter.setdata(mPagerAdapter.getShowview().get((thisnum-1)%10));
	     						}
	     						if(thisnum+1<mPagerAdapter.getCount()){
	     							mPagerAdapter.getShowview().get((thisnum+1)%10).setTag(
	     									mPagerAdapter.getPageview().get(thisnum+1).getTag());
	     							mPagerAdapter.setdata(mPagerAdapter.getShowview().get((thisnum+1)%10));
	     						}
	     					}
	     					
	     					// Resets the flags so updatesb handles this page and keeps the cover
	     					// up until playback moves.
	     					isstart = false;
	     					isplay = true;
	     					isbigimg = false;
	     					
	     					mPagerAdapter.getView(thisnum).findViewById(R.id.bigimg).setVisibility(View.VISIBLE);
	     					mPagerAdapter().getView(thisnum).findViewById(R.id.videoplay).setVisibility(View.GONE);
	     					// Shows the normal bottom layout and hides the comment box on the new
	     					// page.
	     					mPagerAdapter.getView(thisnum).findViewById(R.id.layout1).setVisibility(View.VISIBLE);
	     					mPagerAdapter.getView(thisnum).findViewById(R.id.write_pinglun).setVisibility(View.GONE);
	     					
	     					// Same error handling as in inititem, tied to thisnum.
	     					mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

	     						public boolean onError(MediaPlayer mp, int what, int extra) {
	     							System.out.println("播放不了视频");
	     							
	     							final HashMap<String, String> videoMap = (HashMap<String, String>)mPagerAdapter.getPageview().get(
	     									thisnum).getTag();
	     							
	     							if(error_map.get(videoMap.get("Fid"))==null){
	     								error_map.put(videoMap.get("Fid"), "1");
	     							}else{
	     								long count = Integer.parseInt(error_map.get(videoMap.get("Fid")));
	     								count = count+1;
	     								error_map.put(videoMap.get("Fid"), String.valueOf(count));
	     							}
	     							
	     							JSONObject jsonobj = new JSONObject(error_map);
	     							
	     							error_mapstr = jsonobj.toString();
	     							
	     							PreferenceUtils.setPrefString(context, "error_mapstr", error_mapstr);
	     							
	     							mp.stop();//停止播放视频
	     							
	     							mp.reset();//注意这里需要先reset播放器	
	     							
	     							mVideo.stopPlayback();
	     							
	     							File video = new File(context.getCacheDir().toString()+"/video/",AppMD5Util.getMD5(videoMap.get("FvedioUrl")));
	     							
	     							if(video.exists()){
	     								video.delete();
	     							}
	     							
	     							video_map.remove(videoMap.get("FvedioUrl"));
	     							
	     							String rawurl = videoMap.get("FvedioUrl");
	     							String rawurl2 = "";
	     							if(videoMap.get("FvedioUrl2")!=null){
	     								rawurl2 = videoMap.get("FvedioUrl2");
	     							}
	     							
	     							return true;
	     						}
	     					});
	     					
	     					mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
	     						//通过这个你可以得到影片的一些信息，比如，大小等……  
	     						public void onPrepared(final MediaPlayer mp) {  
	     							int videoWidth = mp.getVideoWidth();
	     							
	     							int videoHeight = mp.getVideoHeight();
	     							
	     							if(videoWidth>videoHeight){//横屏视频
	     								
	     								ViewGroup.MarginLayoutParams linearParams =(ViewGroup.MarginLayoutParams) mVideo.getLayoutParams(); //取视频控件当前的布局参数 
	     								
	     								linearParams.height = (int) (devwidth/((double)mp.getVideoWidth()/(double)mp.getVideoHeight()));
	     								
	     								linearParams.topMargin = (int) (((double)devheight-(double)linearParams.height)/(double)2);
	     								
	     								mVideo.setLayoutParams(linearParams); //把设置好的布局参数应用到视频控件上   
	     								
	     							}else{//非横屏视频
	     								
	     								ViewGroup.MarginLayoutParams linearParams =(ViewGroup.MarginLayoutParams) mVideo.getLayoutParams(); //取视频控件当前的布局参数 
	     								
	     								linearParams.height = devheight;
	     								
	     								linearParams.topMargin = 0;
	     								
	     								mVideo.setLayoutParams(linearParams); //把设置好的布局参数应用到视频控件上 
	     							}
	     							
	     							for (int i = 0; i < mPagerAdapter.getShowview().size(); i++) {
	     								if(i!=thisnum%10){
	     									if(mPagerAdapter.getView(i)!=null){
	     										FullScreenVideoView svideo = mPagerAdapter.getView(i).findViewById(R.id.video);
	     										if(svideo.isPlaying()){
	     											svideo.pause();
	     										}
	     									}
	     								}
	     							}
	     							
	     							mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
	     								@Override
	     								public void onSeekComplete(MediaPlayer mp) {
	     									if(isplay&&!ismove&&viewPager.getCurrentItem()==thisnum){
	     										mVideo.start();
	     									}else{
	     										mVideo.pause();
	     									}
	     								}
	     							});
	     							
	     						}  
	     					}); 
	     					
	     					mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
	     						//通过这个您可以得到影片播放完的通知。  
	     						public void onCompletion(MediaPlayer mp) {
	     							if(viewPager.getCurrentItem()==thisnum){
	     								mVideo.start();//播放完毕后继续播放
	     							}
	     						}			
	     					}); 
	     					
	     					//暂停所有非中心视图
	     					for (int i = 0; i < mPagerAdapter().getShowview().size(); i++) {
	     						if(i!=thisnum%10){
	     							if(mPagerAdapter().getShowview().get(i).getTag()!=null){
	     								FullScreenVideoView svideo = mPagerAdapter().getShowview().get(i).findViewById(R.id.video);
	     								svideo.pause();
	     							}
	     						}
	     					}
	     				}catch(Exception e){
	     					// Any exception is logged, and finally releases suo2 so that later
	     					// page changes are not blocked.
	     					e.printStackTrace();
	     				}finally{
	     					suo2 = false;
	     				}
	     			}
	     			
	     			// Within two pages of the end, the page at leftposition is appended and
	     			// leftposition advances, so the feed wraps round. This reuses the Vinflater
	     			// set when earlier pages were inflated.
	     			if (thisnum >= mPagerAdapter.getCount()-2) {
	     				View view = Vinflater.inflate(R.layout.xun_shipinview2item,null);
	     				mPagerAdapter.addViewmode(
	     						view, 
	     						(HashMap<String, String>)mPagerAdapter.getPageview().get(mPagerAdapter.getLeftposition()).getTag(),"right");//插入左侧
	     				mPagerAdapter.setLeftposition(mPagerAdapter.getLeftposition()+1);
	     				mPagerAdapter.notifyDataSetChanged();
	     			}
	     		}else{
	     			// Any other scroll event arms qiehuan, so the next settle on a new page is
	     			// handled.
	     			isstart = false;
	     			
	     			if(!qiehuan){
	     				qiehuan = true;
	     			}
	     		}
		}
    	
    }
    
    /**
     * Mirror of OnScrollChangeListener1 for viewPager2, acting when thisview is 1. It also fetches
     * at count-2, and with suo3 it keeps viewPager the same distance from its end.
     */
    private class OnScrollChangeListener2 implements View.OnScrollChangeListener{

		@Override
		public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
				int oldScrollY) {
			
			final int thisnum = viewPager2.getCurrentItem();
			System.out.println("适配器1切换到："+thisnum+"/"+mPagerAdapter2.getCount());
		    if(itemnum2!=thisnum&&scrollX%width<20&&qiehuan2){
	    		    if(thisnum==0&&thisview==1){
	    		    	//跳当前适配器到适配器2
		      			viewPager2.setVisibility(View.GONE);
		      			changeViewPager();//自动切换适配器
		      			return;
		      		}
	    		   
	    		   // viewPager is moved to the page as far from its end as viewPager2 is from its
	    		   // own. With counts 20 and 15 and viewPager2 on page 12, num is 3 and viewPager
	    		   // goes to page 17.
	    		   if(suo3){
	    			  int num = mPagerAdapter2.getCount()-viewPager2.getCurrentItem();
	    			  if(mPagerAdapter.getCount()-num>=0){
	    			  	viewPager.setCurrentItem(mPagerAdapter.getCount()-num);
	    			  }
	      		   }
	      			
	    		   if(!suo){
	    			   System.out.println("没锁");
	    			   if(thisnum==2||thisnum==3){
	    				   //自动载入数据
		      			   okhttp(1);
		               }
	    			   if(thisnum==mPagerAdapter2.getCount()-5||thisnum==mPagerAdapter2.getCount()-3||thisnum==mPagerAdapter2.getCount()-2){
	    				   //渐近方法，可以自动从服务器添加数据
		      		       okhttp(2);
	    		       }
	    		    }
			     
			    // Binding and playback run only while viewPager2 is the active pager.
			    if(!suo2){
			    	if(thisview==1){
			    	    suo2 = true;
			      		int oldnum = itemnum2;
			      		itemnum2 = thisnum;
			      		qiehuan2 = false;
			      		try{
			      			final FullScreenVideoView mVideo = mPagerAdapter2.getView(thisnum).findViewById(R.id.video);
			    		    final HashMap<String, String> videoMap = (HashMap<String, String>)mPagerAdapter2.getPageview().get(
			        				thisnum).getTag();
			    		    
			    		    mPagerAdapter2.getShowview().get((thisnum)%10).setTag(videoMap);
				     		mPagerAdapter2.setdata(mPagerAdapter2.getShowview().get((thisnum)%10));
			    		    
			    		    String rawurl = videoMap.get("FvedioUrl");
		      				
		      				String rawurl2 = "";
		      				
		      				if(videoMap.get("FvedioUrl2")!=null){
		      					rawurl2 = videoMap.get("FvedioUrl2");
		      				}
		      				
		      				loadVideo(videoMap.get("Fid"),rawurl,rawurl2,viewPager2.getCurrentItem());
		            	
				        	mPagerAdapter2.downloadimg(videoMap.get("Fimage"));
				            
				        	if(video_map.get(videoMap.get("FvedioUrl"))!=null){
				        		if(video_map.get(videoMap.get("FvedioUrl")).equals("1")){
				        			Uri myUri = Uri.parse(context.getCacheDir().toString()+"/video/"+AppMD5Util.getMD5(videoMap.get("FvedioUrl")));
			            		    if(mVideo.isPlaying()){
			            			   mVideo.stopPlayback();
			            		    }
			            			mVideo.setVideoURI(myUri);//设置本地视频资源路径
			                        mVideo.start();//开始播放视频
			            			
			                        for (int i = 0; i < mPagerAdapter2.getCount(); i++) {
			                    	    if(i==thisnum-1||i==thisnum+1){
			                    		   //前后各加载一个视频，有利于提高播放速度
			                    		   HashMap<String, String> videoMap1 = (HashMap<String, String>)mPagerAdapter2.getPageview().get(
			  				    				i).getTag();
			                    		   String rawurl1 = videoMap1.get("FvedioUrl");
			                    		   String rawurl21 = "";
			                    		   if(videoMap1.get("FvedioUrl2")!=null){
			                    			   rawurl21 = videoMap1.get("FvedioUrl2");
			                    		   }
			                    		   loadVideo(videoMap1.get("Fid"),rawurl1,rawurl21,viewPager2.getCurrentItem());
			                    		  
			                    		   mPagerAdapter2.downloadimg(videoMap1.get("Fimage"));
			                    	   }
			                        } 
					                    
			              		 }
				    		}
				        	
				        	if(mPagerAdapter2.getShowview().size()==10){
		    					//标准，用户出现瞬间，才会加载缩略图  
		    						if(thisnum-1>=0){
		    							mPagerAdapter2.getShowview().get((thisnum-1)%10).setTag(
		        					mPagerAdapter2.getPageview().get(thisnum-1).getTag());
		        			    mPagerAdapter2.setdata(mPagerAdapter2.getShowview().get((thisnum-1)%10));
		        		    }
		    					if(thisnum+1<mPagerAdapter2.getCount()){
		    						mPagerAdapter2.getShowview().get((thisnum+1)%10).setTag(
		        					mPagerAdapter2.getPageview().get(thisnum+1).getTag());
		        			    mPagerAdapter2.setdata(mPagerAdapter2.getShowview().get((thisnum+1)%10));
		        		    }
	        		      }
	            	
				        	isstart = false;
	    		      		
	    		      		isplay = true;
	    		      		
		    		      	isbigimg = false;
		    		      	
		    		      	mPagerAdapter2.getView(thisnum).findViewById(R.id.bigimg).setVisibility(View.VISIBLE);
		    		      	
		    		      	mPagerAdapter().getView(thisnum).findViewById(R.id.videoplay).setVisibility(View.GONE);
		    		      	
		    		      	mPagerAdapter2.getView(thisnum).findViewById(R.id.layout1).setVisibility(View.VISIBLE);
		    		      	
		    		      	mPagerAdapter2.getView(thisnum).findViewById(R.id.write_pinglun).setVisibility(View.GONE);
		    		      	
		    		      	mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			   	           	public boolean onError(MediaPlayer mp, int what, int extra) {
			   	           		System.out.println("播放不了视频");
			   	            	
			   	           		final HashMap<String, String> videoMap = (HashMap<String, String>)mPagerAdapter2.getPageview().get(
			        				thisnum).getTag();
				        	  	
			   	           		if(error_map.get(videoMap.get("Fid"))==null){
			   	            	    error_map.put(videoMap.get("Fid"), "1");
			   	           	    }else{
			   	           	    	long count = Integer.parseInt(error_map.get(videoMap.get("Fid")));
			   	           	    	count = count+1;
			   	           	    	error_map.put(videoMap.get("Fid"), String.valueOf(count));
			   	           	    }
			   	           	    
			   	                JSONObject jsonobj = new JSONObject(error_map);
			   	           		
			   		            error_mapstr = jsonobj.toString();
			   		      		
			   		            PreferenceUtils.setPrefString(context, "error_mapstr", error_mapstr);
			      		    
			   	            	mp.stop();//停止播放视频
			   	            	
			   	            	mp.reset();//注意这里需要先reset播放器	
			   	            	
			   	            	mVideo.stopPlayback();
			   	            	
							    File video = new File(context.getCacheDir().toString()+"/video/",AppMD5Util.getMD5(videoMap.get("FvedioUrl")));
							    	
							 	if(video.exists()){
							 	    video.delete();
							 	}
							 	    
							 	video_map.remove(videoMap.get("FvedioUrl"));
			   	            	
			   	            	String rawurl = videoMap.get("FvedioUrl");
			   	        		String rawurl2 = "";
			   	        		if(videoMap.get("FvedioUrl2")!=null){
			   	        			rawurl2 = videoMap.get("FvedioUrl2");
			   	        		}
			   	            	
			   	                return true;
			   	            }
			   	        });
			   	        
			   	        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
			   	            //通过这个你可以得到影片的一些信息，比如，大小等……  
			   	            public void onPrepared(final MediaPlayer mp) {  

			   	                int videoWidth = mp.getVideoWidth();
			   	                int videoHeight = mp.getVideoHeight();

			   	                if(videoWidth>videoHeight){//宽屏视频

			   		    	        ViewGroup.MarginLayoutParams linearParams =(ViewGroup.MarginLayoutParams) mVideo.getLayoutParams(); //取视频控件当前的布局参数 
			   		    	    
						    		linearParams.height = (int) (devwidth/((double)mp.getVideoWidth()/(double)mp.getVideoHeight()));
									
						    		linearParams.topMargin = (int) (((double)devheight-(double)linearParams.height)/(double)2);
									
						    		mVideo.setLayoutParams(linearParams); //把设置好的布局参数应用到视频控件上   
									
			   	                }else{//非宽屏视频
			   		    		   
								    ViewGroup.MarginLayoutParams linearParams =(ViewGroup.MarginLayoutParams) mVideo.getLayoutParams(); //取视频控件当前的布局参数 
								    	
							    	linearParams.height = devheight;
								    	
								    linearParams.topMargin = 0;
								    	
								    mVideo.setLayoutParams(linearParams); //把设置好的布局参数应用到视频控件上 
								    	
			   	                }
			   	                
			   	                for (int i = 0; i < mPagerAdapter2.getShowview().size(); i++) {
			   	          	  		if(i!=thisnum%10){
			   	          	  			if(mPagerAdapter2.getView(i)!=null){
			   	          	  				FullScreenVideoView svideo = mPagerAdapter2.getView(i).findViewById(R.id.video);
			   	          	  				svideo.pause();
			   	          	  			}
			   	          	  		}
				          	    }
			   	                
			   	                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			   	    				@Override
			   	    				public void onSeekComplete(MediaPlayer mp) {
			   	    					if(isplay&&!ismove&&viewPager2.getCurrentItem()==thisnum){
			   	    						mVideo.start();
			   	    					}else{
			   	    						mVideo.pause();
			   	    					}
			   	    				}
			   	    			});	
			   	                
			   	            }  
			   	        }); 
							
			   	        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
		              		    	    //通过这个您可以得到影片播放完的通知。  
		                                public void onCompletion(MediaPlayer mp) {
		                                	if(viewPager2.getCurrentItem()==thisnum){
		                                	    mVideo.start();//播放完毕后继续播放
		                                	}
		                                }			
		                                	        }); 
			   	     
			   	     
			   	     //标准，所有非中心视图都将暂停播放
					 for (int i = 0; i < mPagerAdapter2.getShowview().size(); i++) {
						if(i!=thisnum%10){
							if(mPagerAdapter2.getShowview().get(i).getTag()!=null){
								FullScreenVideoView svideo = mPagerAdapter2.getShowview().get(i).findViewById(R.id.video);
		   						svideo.pause();
							}
						}
					  }
			      		}catch(Exception e){
			      			e.printStackTrace();
			      	    }finally{
			      		    suo2 = false;
			      	    }
			    	}
			    }
		    	// Same wrap-round append as for viewPager.
		    	if (thisnum >= mPagerAdapter2.getCount()-2) {
				    Vinflater = getLayoutInflater();  
			        View view = Vinflater.inflate(R.layout.xun_shipinview2item,null);
		            mPagerAdapter2.addViewmode(
		            		view, 
		            		(HashMap<String, String>)mPagerAdapter2.getPageview().get(mPagerAdapter2.getLeftposition()).getTag(),"right");//插入左侧
		            mPagerAdapter2.setLeftposition(mPagerAdapter2.getLeftposition()+1);
		            mPagerAdapter2.notifyDataSetChanged();
		        }
		    	
	    	}else{
	    		isstart = false;
	    		
	    		if(!qiehuan2){
	    			qiehuan2 = true;
	    		}
	    	}
	   }	
    }
    
	/**
	 * Pauses the current video and saves its position for onResume, and reports the pause to the
	 * analytics agent.
	 */
	@Override
    protected void onPause() {  
        super.onPause();  
       MobclickAgent.onPageStart("小视频");
       MobclickAgent.onPause(this);
       
       // ismove makes seek completion pause rather than play while the screen is in the
       // background.
       ismove = true;
       
       //当前Activity推到后台时，视频应该暂停
	   if(mPagerAdapter().getCount()>0){
      		FullScreenVideoView mVideo = mPagerAdapter().getView(viewPager().getCurrentItem()).findViewById(R.id.video);
      		mVideo.pause();//暂停播放视频
      		currentPosition = mVideo.getCurrentPosition();
      	}
    } 
    
	/**
	 * Seeks the current video back to the saved position. The seek-complete listener then resumes
	 * it, because ismove is now false.
	 */
	@Override
    protected void onResume() {  
      super.onResume();  
      MobclickAgent.onPageStart("小视频");
      MobclickAgent.onResume(this);
      
      ismove = false;
      
      if(mPagerAdapter().getCount()>0&&mPagerAdapter().getisplay(viewPager().getCurrentItem())){
    	  FullScreenVideoView mVideo = mPagerAdapter().getView(viewPager().getCurrentItem()).findViewById(R.id.video);     	
    	  mVideo.seekTo(currentPosition);
      } 
      
	  // A pending share flag from the adapter is logged once: 0, 1 and 2 are sent as "1", "2" and
	  // "3", and the flag is reset to -1.
	  if(mPagerAdapter().getShareflag()!=-1){
		  if(mPagerAdapter().getShareflag()==0){
			  sendsharelog("1");
		  }else if(mPagerAdapter().getShareflag()==1){
			  sendsharelog("2");
		  }else if(mPagerAdapter().getShareflag()==2){
			  sendsharelog("3");
		  }
		  mPagerAdapter().setShareflag(-1);
	  }
    }

	@Override
	public void onClick(View v) {
		// Only the back button is handled; it closes the screen.
		switch (v.getId()) {
		    case R.id.back:
		        finish();
		                
		    break;	                
		}       
	}
	
	//设置返回键动作
    @Override
    public void onBackPressed(){
    	// Back first closes an open comment box by clearing focus, hiding the keyboard and
    	// restoring layout1. Only when no box is open does it finish the screen.
    	boolean no_layout = false;//输入框是否显示
    	View view = mPagerAdapter().getView(viewPager().getCurrentItem());
    	if(view!=null){
    		if(view.findViewById(R.id.write_pinglun)!=null){
	    		// Fullscreen is restored whenever the current page has a comment box view, whether
	    		// or not the box is open.
	    		setfullscreen();
	    		LinearLayout write_pinglun = view.findViewById(R.id.write_pinglun);
	    		if(write_pinglun.getVisibility()==View.VISIBLE){
	    			no_layout = true;
			    	EditText editText = view.findViewById(R.id.input2);
				    editText.clearFocus();
				    HideKeyboard(editText);
				    write_pinglun.setVisibility(View.GONE);
				    LinearLayout layout1 = view.findViewById(R.id.layout1);
				    layout1.setVisibility(View.VISIBLE);	
			    }
    		}
    	}	   		   
    	if(!no_layout){
    	    finish();
    	    super.onBackPressed();
    	}   
    }
    
  //强制显示键盘
    public static void showInputMethod(Context context,View view){
    	// Asks the input method to show the keyboard for view.
    	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.showSoftInput(view, 0);
    }
    
    //强制隐藏键盘
    public static void HideKeyboard(View v){
    	 InputMethodManager imm = ( InputMethodManager ) v.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
    		// Hides the keyboard only if an input method is active.
    		if ( imm.isActive( ) ) {
    		imm.hideSoftInputFromWindow( v.getApplicationWindowToken( ) , 0 );
    	}

    }

	@Override
	protected void onDestroy() {
		// isend stops the poll, aborts downloads mid-stream and makes loadVideo return early.
		isend = true;
		//从推送进入时，如主页面未打开则打开主页面
    	if(ispush.equals("true")){
    		// When opened from a push, the screen starts the main tab activity on the way out if
    		// no running task has it as its base.
    		if(!isExsitMianActivity(TabMainActivity.class)){
    			//当前未打开主页面
        		Intent intent = new Intent();
 				intent.setComponent(new ComponentName(this, TabMainActivity.class)); 
 				startActivity(intent);
    		}
    	}
    	
    	//暂停全部视频
    	int len = mPagerAdapter().getShowview().size();
		// Pauses every slot that holds a video.
		for (int i = 0; i < len; i++) {
	       if(mPagerAdapter().getShowview().get(i).getTag()!=null){
	    	   FullScreenVideoView myvideo = mPagerAdapter().getShowview().get(i).findViewById(R.id.video);
	    	   myvideo.pause();
	       }
	    }
    	
		//清空视频缓存文件
    	File dir = new File(context.getCacheDir().toString()+"/video/");
	    // Deletes every cached video file; listFiles returns null when the folder does not exist.
	    File[] childFile = dir.listFiles();
	    if(childFile!=null){
	    	for (int i = 0; i < childFile.length; i++) {
	    		File file = childFile[i];
	    		file.delete();
	    	}
	    }
	    
	    // The counts are posted 10 seconds later. Preferences are cleared only on success;
	    // otherwise the counts stay for the next onCreate.
	    new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//执行播放次数和失败接口
				System.out.println("播放次数或失败接口：{\"ok\":"+play_mapstr+",\"no\":"+error_mapstr+"}");
				OkHttpUtils.post()
        		.url(encode.encode(XunUrl.videoPlaySet))
        		.addHeader("Accept-Encoding", "utf-8")
        		.addParams("form[ids]", "{\"ok\":"+(play_mapstr.equals("")?"{}":play_mapstr)+",\"no\":"+(error_mapstr.equals("")?"{}":error_mapstr)+"}")
        		.build()
        	    .execute(new StringCallback() {
				
						@Override
						public void onError(Call call, Exception e, int id) {
							System.out.println("出错了："+e.toString());
						}
						
						@Override
						public void onResponse(String response, int id) {
							System.out.println(response);
							play_mapstr = "";
							error_mapstr = "";
							PreferenceUtils.setPrefString(context, "play_mapstr", play_mapstr);
							PreferenceUtils.setPrefString(context, "error_mapstr", error_mapstr);
						}
					});
			}
		}, 10000);
    	
		super.onDestroy();
		
	}
	
	/**判断当前主页面是否打开**/
    private boolean isExsitMianActivity(Class<?> cls) {
        // Returns true when cls resolves to an activity that is the base activity of one of up to
        // 10 running tasks.
        Intent intent = new Intent(this, cls);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); 
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { 
                    flag = true;
                    break;  //说明它已经启动了
                }
            }
        }
        return flag;
    }
    
    /**
     * Posts a share record for the current page. where is the target code chosen in onResume, and
     * readTime is the time since this screen was created.
     */
    private void sendsharelog(final String where){
    	// news_id is refreshed from the current page's tag before sending.
    	news_id = ((HashMap<String, String>)mPagerAdapter().getPageview().get(viewPager().getCurrentItem()).getTag()).get("Fid");
    	OkHttpUtils.post()
		.url(encode.encode(XunUrl.addShareLog))
		.addHeader("Accept-Encoding", "utf-8")
		.addParams("form[fromid]", news_id)
		.addParams("form[type]", "1")
		.addParams("form[where]", where)
		.addParams("form[readTime]", String.valueOf(System.currentTimeMillis()-inittime))
		.addParams("form[readHeight]", "0")
		.addParams("form[height]", "0")
		.addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
		.build()
	    .execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
				}
				@Override
				public void onResponse(String response, int id) {
				}
			});
    }
    
    //打开等待窗口
    public void opendialog(String prompt){
    	// Keeps the dialog so that closedialog can close it.
    	dialog = ProgressUtils.createLoadingDialog(context, prompt);
    }
    
  //关闭等待窗口
    public void closedialog(){
    	ProgressUtils.closeDialog(dialog);
    }
    
  //点赞
    public void addzan(String id){
    	// Each Fid is liked at most once per screen. The mark is set before the request, so a
    	// failed request is not sent again.
    	if(zan_map.get(id)==null){
    		zan_map.put(id, "true");
    		addzanokhttp(id);
    	}
    }
    
    /**
     * Sends the like and, on success, updates the first visible slot that shows that Fid.
     */
    private void addzanokhttp(final String id){
    	OkHttpUtils.post()
		.url(encode.encode(XunUrl.parise))
		.addHeader("Accept-Encoding", "utf-8")
		.addParams("form[id]", id)
		.build()
	    .execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int requestId) {
				}
				@Override
				public void onResponse(String response, int requestId) {
					ArrayList<View> showArr = mPagerAdapter().getShowview();
					for (int i = 0; i < showArr.size(); i++) {
						HashMap<String, String> videomap = (HashMap<String, String>)(showArr.get(i).getTag());
				    	if(videomap!=null){
				    		if(videomap.get("Fid").equals(id)){
				    			TextView dianzanNum = showArr.get(i).findViewById(R.id.bottom_dianzanNum);
				        	    // The count shown on screen plus one, e.g. "12" becomes 13; the
				        	    // same value is also written to FpraiseNum.
				        	    int newzan =Integer.parseInt(dianzanNum.getText().toString().trim())+1;
				        	    dianzanNum.setText(String.valueOf(newzan));
				    			
				    			videomap.put("FpraiseNum", String.valueOf(newzan));
					        JSONObject json = new JSONObject(videomap);
					        // The updated map is broadcast as JSON with the action
					        // "refresh_xiaoshipin".
					        Intent in = new Intent("refresh_xiaoshipin");
                            in.putExtra("json", json.toString());
                            getApplicationContext().sendBroadcast(in);
                            break;
				    		}
				    	}
					}
				}
			});
    }
    
    //按Fid更新两个适配器中对应视频的数据
    public void updateAllinfo(String jsonstr){
    	// Merges every key of the JSON into the map of each page whose Fid matches, in either
    	// adapter, then asks that adapter to refresh the page. JSON without Fid is logged and
    	// ignored.
    	try {
			JSONObject obj = new JSONObject(jsonstr);
			String fid = obj.getString("Fid");
			for (int i = 0; i < mPagerAdapter.getCount(); i++) {
				HashMap<String, String> videoMap = (HashMap<String, String>)mPagerAdapter.getPageview().get(i).getTag();
				if(fid.equals(videoMap.get("Fid"))){
					Iterator<String> keys = obj.keys();
					while(keys.hasNext()){
						String key = keys.next();
						videoMap.put(key, obj.getString(key));
					}
					mPagerAdapter.getView(i).setTag(videoMap);
					mPagerAdapter.updateData(i);
				}
			}
			for (int i = 0; i < mPagerAdapter2.getCount(); i++) {
				HashMap<String, String> videoMap = (HashMap<String, String>)mPagerAdapter2.getPageview().get(i).getTag();
				if(fid.equals(videoMap.get("Fid"))){
					Iterator<String> keys = obj.keys();
					while(keys.hasNext()){
						String key = keys.next();
						videoMap.put(key, obj.getString(key));
					}
					mPagerAdapter2.getView(i).setTag(videoMap);
					mPagerAdapter2.updateData(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Wraps the base context so that AUDIO_SERVICE requests are answered by the application
	 * context; other services still come from this activity. The AudioManager obtained through
	 * this context is therefore not tied to the activity.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
        //音频服务改由应用级Context提供
         Context myContext = new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                 return super.getSystemService(name);
            }
        };
         super.attachBaseContext(myContext);
	}
	
	/**
	 * Downloads one video into the cache file named by the MD5 of url, in steps. A fresh fetch
	 * takes just over 524,288 bytes and records the total length. Each later call asks for the
	 * next range of up to 524,288 bytes until the end is reached and the entry becomes "1". The
	 * method is synchronized, so its state checks do not interleave, while the network work runs
	 * on a new thread.
	 */
	private synchronized void loadVideo(final String fid,final String url, final String url2,final int position){
		// Callers pass "" when there is no FvedioUrl2, so only a null skips the call.
		if(url==null||url2==null){
			return;
		}
		// Requests for pages more than 3 away from the active pager's current page are dropped.
		if(Math.abs(viewPager().getCurrentItem()-position)>3){
			return;
		}
		final boolean isNew;
		// The first request for a URL claims it with "0"; isNew lets this call pass the
		// in-progress check below.
		if(video_map.get(url)==null){
			video_map.put(url, "0");
			isNew = true;
		}else{
			isNew = false;
		}
		// A non-empty url2 is the address fetched, but the cache file is always keyed by url.
		String trueurl;
		if(!url2.equals("")){
			trueurl = url2;
		}else{
			trueurl = url;
		}
	
		File video = new File(context.getCacheDir().toString()+"/video/",AppMD5Util.getMD5(url));
		
		// After onDestroy no download starts, and any partial file for this URL is deleted.
		if(isend){
			downtask.set(0);//下载任务结束，清空状态
			video.delete();
			System.out.println("下载任务终止");
			return;
		}
		
		final String finalTrueurl = trueurl;
		long thisfilelength = 0;
		final long countlength;
		//读取已经下载的文件长度。
	    if(video.exists()){
		      // With a file on disk, a missing entry marks it complete. A complete, in-progress or
		      // requested entry ends the call, unless this call just created that entry.
		      if(video_map.get(url)==null){
		    	  //文件下载完成
	    		  video_map.put(url, "1");
	    		  return;
	    	  }else if((video_map.get(url).equals("0")||video_map.get(url).equals("1")||video_map.get(url).equals("-1"))&&!isNew){
	    		  //该视频正在下载或已下载完成
	    		  return;
	    	  }
	    	  
	    	  // The file's length is where the next range starts.
	    	  thisfilelength = video.length();
	    	  
	    	  // A numeric entry is the known total length; it is parsed and the URL is marked in
	    	  // progress. After a failure ("-2") the total counts as unknown, so the file is
	    	  // rewritten rather than appended to.
	    	  if(!video_map.get(url).equals("-2")){
		    	  countlength = Long.parseLong(video_map.get(url));
		    	  video_map.put(url, "0");//标记该视频下载中
	    	  }else{
	    		  //文件下载失败
	    		  countlength = 0;
	    	  }
	   }else{
		   
		   // No file yet, so this is a full fetch.
		   countlength = 0;
	   }
	    
	    iskongxian = false;//标记线程下载繁忙
	    
	    // At most 3 downloads run at once. A fourth call stores the known total back and calls
	    // itself again from a Timer 50 ms later, repeating until a slot frees or an early return
	    // applies.
	    if(downtask.get()<3){
	    }else{
	    	   if(countlength>0){
	    		   video_map.put(url, String.valueOf(countlength));
	    	   }
	    	   Timer timer = new Timer();
			   timer.schedule(new TimerTask() {
				    @Override
				    public void run() {
					    loadVideo(fid,url,url2,position);
				    }
			    },50);//50毫秒之后，再触发该函数
			return;
	    }
	    
	    // Marks the request as issued; the response handler checks this before writing.
	    video_map.put(url, "-1");
	    
		final long finalThisfilelength = thisfilelength;
		
		final long finalCountlength = countlength;
		
		//开始下载
		downtask.incrementAndGet();
		
		//创建连接
		new Thread(new Runnable(){
			  public void  run(){
				  
				  
				  OkHttpClient client = new OkHttpClient();
				  
				  client.newBuilder().connectTimeout(10l, TimeUnit.SECONDS);
				  
				  client.newBuilder().readTimeout(10l, TimeUnit.SECONDS);
				  
				  client.newBuilder().writeTimeout(5l, TimeUnit.SECONDS);
				  
				  Log.e("小视频播放页面", "run: "+finalTrueurl );
				  Request.Builder builder;
				  if(!finalTrueurl.startsWith("http://")&&!finalTrueurl.startsWith("https://")){
				  builder  = new Request.Builder()
						       .url("http://"+finalTrueurl)
						       .addHeader("User-Agent","Mozilla/5.0 (Linux; Android 5.1.1; OPPO R7sm Build/LMY47V; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 MQQBrowser/6.2 TBS/044109 Mobile Safari/537.36 MicroMessenger/6.6.7.1320(0x26060739) NetType/WIFI Language/zh_CN")
						       ;
				  }else{
				  builder  = new Request.Builder()
				 	                .url(finalTrueurl)
				 	                .addHeader("User-Agent","Mozilla/5.0 (Linux; Android 5.1.1; OPPO R7sm Build/LMY47V; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 MQQBrowser/6.2 TBS/044109 Mobile Safari/537.36 MicroMessenger/6.6.7.1320(0x26060739) NetType/WIFI Language/zh_CN")
				 	                ;
				  }
		 	      long endlength = 0;
	              // A resumed download asks for a byte range from the current file length up to
	              // that plus 524,288, or up to the total if it is smaller. A 1,048,576-byte file
	              // of a 3,000,000-byte video requests 1048576-1572864; a 2,800,000-byte file
	              // requests 2800000-3000000.
	              if(finalThisfilelength!=0){
	            	  if((finalThisfilelength+524288)>countlength){
	            		  //剩余不足524288字节则直接下载剩余部分，否则每次下载524288字节
	            		  endlength = countlength;
	            	  }else{
	            		  endlength = (finalThisfilelength+524288);
	            	  }
				      
				      builder.addHeader("RANGE", "bytes="+String.valueOf(finalThisfilelength)+"-"+String.valueOf(endlength));
	              }
				      
				      // finalEndlength equal to the total marks the last range, and the completion
				      // test below relies on this.
				      final long finalEndlength = endlength;
				      
				      // The call is enqueued, so the callbacks run on OkHttp's worker threads, not
				      // the main thread.
				      client.newCall(builder.build()).enqueue(new okhttp3.Callback() {

							   @Override
							   public void onFailure(Call call, IOException e) {
								   // A network failure frees the slot, marks the URL "-2", raises
								   // the error count and marks the downloader idle; nothing
								   // retries from here.
								   downtask.decrementAndGet();
								   
								   video_map.put(url, "-2");
								   
								   System.out.println("播放不了视频");
								   
								   if(error_map.get(fid)==null){
								      	 error_map.put(fid, "1");
								      }else{
								      	 long count = Integer.parseInt(error_map.get(fid));
								      	 count = count+1;
								      	 error_map.put(fid, String.valueOf(count));
								      }
								      	    
								 JSONObject jsonobj = new JSONObject(error_map);
								      		
							 	 error_mapstr = jsonobj.toString();
								      		
							 	 PreferenceUtils.setPrefString(context, "error_mapstr", error_mapstr);
								 
								 iskongxian = true;
							}
			
						    @Override
							public void onResponse(Call call, Response response) throws IOException {
							   InputStream inputStream = null;
							   FileOutputStream fileOutputStream = null;
							   long contentLength = 0;
							   
							   try{
								if(url==null){
				                	//空白标签
				                	return;
				                }
								 
							   // A missing entry means an error handler dropped this URL, and "0"
							   // means another response is already writing the same file; either
							   // way this response leaves the file alone and gives up its place.
							   if(video_map.get(url)==null){
								   downtask.decrementAndGet();
								   return;
							   }else if(video_map.get(url).equals("0")){
								   downtask.decrementAndGet();
								   return;
							   }else{
								   // Claims the URL for this response.
								   video_map.put(url, "0");
							   }
								   
							   System.out.println("正在下载："+url);
							   	
							   // Start time for the 8-second limit on this response.
							   long thistimelength = System.currentTimeMillis();
							   
				               byte[] buf = new byte[2048];
				               int length = 0;
				               long currentThreadLoadFlow=0;
					               
				               final String CACHE_PATH = context.getCacheDir().toString()+"/video/";
				               
				   			   File dir = new File(CACHE_PATH);
				               if(!dir.exists()) {
				        		  dir.mkdir();
				               }
					               
				        	   inputStream = response.body().byteStream();
					               
				               // contentLength is the response body's length, or -1 when unknown.
				               // For a fresh fetch it is taken as the video's total size.
				               contentLength = response.body().contentLength();
					               
				               System.out.println("total:"+contentLength+"     check:"+String.valueOf(finalEndlength-finalThisfilelength));
				            			  
				            	   File infoFile = new File(CACHE_PATH,AppMD5Util.getMD5(url));
					               
				            	   //从头下载时覆写该文件，否则追加
				            	   if(finalCountlength==0){
				            		   fileOutputStream = new FileOutputStream(infoFile);
									   
				            	   }else{
				            		   fileOutputStream = new FileOutputStream(infoFile,true);
				            	   }
				            	   
				            	   // Copies 2048 bytes at a time and checks after each write
				            	   // whether to stop.
				            	   while((length = inputStream.read(buf)) != -1)  {  
									   fileOutputStream.write(buf,0,length);   
									   currentThreadLoadFlow += length;
					                   
					                   // After onDestroy, all slots are reset and the partial file
					                   // is deleted.
					                   if(isend){
					                	    downtask.set(0);//下载任务终止，清空状态
					                	    fileOutputStream.flush();
					                	    fileOutputStream.close();
					                	    fileOutputStream = null;
					                	    System.gc();
					                		inputStream.close();
					                		inputStream = null;
					                		infoFile.delete();
					                		infoFile = null;
					                		System.out.println("下载任务终止");
					                		iskongxian = true;
					                		return; 
					                   }else if(System.currentTimeMillis()-thistimelength>8000){
					            		   //下载超时判定
					            		   
					            		   downtask.decrementAndGet();
					            		   // After 8 seconds the response is abandoned and the
					            		   // data written so far is kept. The entry records the
					            		   // total, or "-1" when a fresh body is under 1024 bytes,
					            		   // so a later call resumes from the file length.
					            		   if(finalCountlength==0){
					            			   //新下载
					            			   if(contentLength<1024){
					            				   //服务器数据无效
					            				   video_map.put(url, "-1");
					            			   }else{
					            				   video_map.put(url, String.valueOf(contentLength));
					            			   }
					            		   }else{
					            			   //继续下载
					            			   video_map.put(url, String.valueOf(finalCountlength));
					            		   }
					            		   
					            		   inputStream.close();
						                   inputStream = null;
					            		   
					            		   fileOutputStream.flush();
					            		   fileOutputStream.close();
					            		   fileOutputStream = null;
					            		   System.gc();
					            		   iskongxian = true;
						                   return;
					            	   }else if((Math.abs(viewPager().getCurrentItem()-position)>10)){
					            		   //下载超出范围判定
					            		  
					            		   downtask.decrementAndGet();
					            		   // Same handling when the active pager has moved more
					            		   // than 10 pages from the requesting page.
					            		   if(finalCountlength==0){
					            			   //新下载
					            			   if(contentLength<1024){
					            				   //服务器数据无效
					            				   video_map.put(url, "-1");
					            			   }else{
					            				   video_map.put(url, String.valueOf(contentLength));
					            			   }
					            		   }else{
					            			   //继续下载
					            			   video_map.put(url, String.valueOf(finalCountlength));
					            		   }
					            		   
					            		   inputStream.close();
					            		   inputStream = null;
					            		   
						                   fileOutputStream.flush();
						                   fileOutputStream.close();
						                   fileOutputStream = null;
						                   System.gc();
						                   iskongxian = true;
					            		   return;
					            	   }else{
					            		   //未完成继续下载
					            		   if(finalCountlength==0){
					            			   // A fresh fetch stops after just over 524,288 bytes;
					            			   // the rest comes through ranged requests.
					            			   if(currentThreadLoadFlow>(524288)){
						                         fileOutputStream.flush();
						                		 break;
						                	  }
					            		   }
					            		  
					            	   }
			                        }
				            	   
				            	   System.gc();
					               inputStream.close();
					               inputStream = null;
					               infoFile = null;
					               fileOutputStream.flush();
					               System.out.println("下载进度，finalEndlength:"+finalEndlength+",finalCountlength:"+finalCountlength);
				            	   // The download is complete only when this was the last range,
				            	   // with the end equal to the known total. Otherwise the entry is
				            	   // set back to the total, or "-1" for a fresh body under 1024
				            	   // bytes, and the next chunk is requested 50 ms later.
				            	   if((finalEndlength==finalCountlength)&&(finalCountlength!=0)){
				            		  System.out.println("下载成功");
				            		  video_map.put(url, "1");
				            	   }else{
				            		  if(finalCountlength==0){
				            			  if(contentLength<1024){
				            				video_map.put(url, "-1");
				            			  }else{
				            			    video_map.put(url, String.valueOf(contentLength));
				            			  }
				            			  
				            		  }else{
				            			  video_map.put(url, String.valueOf(finalCountlength));
				            		  }	
				            	     
				            		  Timer timer = new Timer();
								      timer.schedule(new TimerTask() {
									        @Override
									        public void run() {
										        loadVideo(fid,url,url2,position);
									        }
									  },50);//50毫秒之后，再触发该函数
				            	   }
					               
					               // Marks the downloader idle and frees the slot.
					               iskongxian = true;
					               
								   downtask.decrementAndGet();
					               //回收内存
					               System.gc();
			    		   }catch (Exception e) {
					    	    // Any exception while reading or writing counts as an error for
					    	    // the Fid.
					    	    if(error_map.get(fid)==null){
					    	    	error_map.put(fid, "1");
					    	    }else{
					    	    	long count = Integer.parseInt(error_map.get(fid));
					    	    	count = count+1;
					    	    	error_map.put(fid, String.valueOf(count));
					    	    }
					    	    
					    	    JSONObject jsonobj = new JSONObject(error_map);
					    		
		                        error_mapstr = jsonobj.toString();
					    		
		                        PreferenceUtils.setPrefString(context, "error_mapstr", error_mapstr);
					    	            	
		                        // A fresh fetch records its length, or "-2" when none was read,
		                        // and is not retried from here. A resumed fetch keeps the total
		                        // and retries after 50 ms.
		                        if(finalCountlength==0){
		            			   if(contentLength!=0){
		            				   if(contentLength<1024){
		            					   video_map.put(url, "-1");
		            			       }else{
		            			    	   video_map.put(url, String.valueOf(contentLength));
		            			       }
		            		        }else{
		            		    	   video_map.put(url, "-2");
		            		        }
		            			   
		            		    }else{
		            		    	//下载错误，继续下载
		            		    	video_map.put(url, String.valueOf(finalCountlength));
		            		    	
		            		    	Timer timer = new Timer();
								    timer.schedule(new TimerTask() {
									    @Override
									    public void run() {
										   loadVideo(fid,url,url2,position);
									    }
								     },50);//50毫秒之后，再触发该函数
		            		    }
					    	    
					    	    iskongxian = true;
					    	    
					    	    downtask.decrementAndGet();
	                    }finally {
	                    	 //回收内存
	                         System.gc();
		                     // The streams are closed on every exit, including the early returns
		                     // above.
		                     try {
			                     if (inputStream != null) {
				                     inputStream.close();
				                     inputStream = null;
			                     }
		                     } catch (IOException e) {
		                     }
		                     try {
			                     if (fileOutputStream != null) {
				                 fileOutputStream.close();
				                 fileOutputStream = null;
			                     }
		                     } catch (IOException e) {
		                     }
	                    }
	               }
			});
			          
				  }
		}).start();
	}
    
}
