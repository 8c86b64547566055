/*
 * Shows two lists of people linked to the signed-in user, one per ViewPager page, along with two
 * totals and the user's avatar and nickname. onCreate wires the refresh view and buttons, then
 * initView builds the pager and starts the first list request through loaddata. initView also
 * paints any cached profile before getHead refetches it. okhttp posts the user id, fills the
 * totals and hands row maps to the two fragments by list index, so mFragments must keep its order.
 * Pull refresh stays off until the first request ends, and both button taps and page swipes keep
 * exactly one button highlighted.
 */
package com.selnero.jdtt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.adapter.TabAdapter;
import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.fragment.Xun_tudiFragment;
import com.selnero.fragment.Xun_tudiFragment2;
import com.selnero.tools.encode;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
import com.squareup.picasso.Picasso;
import com.quataro.base.widget.xrefreshview.XRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Xun_TudiActivity extends BaseActivity2 implements View.OnClickListener{
	private LinearLayout back,button1, button2;
	private Context context;
	/**
	 * Pages in pager order; okhttp casts index 0 to Xun_tudiFragment and index 1 to
	 * Xun_tudiFragment2, so adding or reordering pages must keep these positions.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private ViewPager mViewPager;
	private TabAdapter mAdapter;
	private TextView xun_usernick,tudiall,shouyiall;
	/**
	 * Cached profile JSON read from preferences; an empty string means nothing has been cached
	 * yet.
	 */
	private String head_json;
	private XRefreshView xRefreshView;              //刷新控件
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xun_tudi);
		MyApp.getInstance().addActivity(this);
		context=this;
		
		xRefreshView = findViewById(R.id.refresh);
		xRefreshView.setPullLoadEnable(false);
		// Pull refresh starts off and is only switched on by okhttp once the first load ends,
		// whether it failed or succeeded, so a refresh cannot overlap the initial request.
		xRefreshView.setPullRefreshEnable(false);
		xRefreshView.setAutoRefresh(false);
		xRefreshView.setAutoLoadMore(false);
		xRefreshView.setTopdp(304);
		xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				// A pull refresh reruns the list request in refresh mode, which stops the header
				// instead of closing the progress dialog.
				okhttp(true);
			}
			@Override
			public void onLoadMore(boolean isSilence) {
				
			}
		});
		back=findViewById(R.id.back);
		back.setOnClickListener(this);
		
		button1=findViewById(R.id.button1);
		button1.setOnClickListener(this);
		
		button2=findViewById(R.id.button2);
		button2.setOnClickListener(this);
		
		xun_usernick=findViewById(R.id.xun_usernick);
		
       initView();
	}

	private void initView() {
		tudiall=findViewById(R.id.tudiall);
		shouyiall=findViewById(R.id.shouyiall);
		
		mViewPager = findViewById(R.id.id_viewpager);
		Xun_tudiFragment  mTab01 = new Xun_tudiFragment();
		Xun_tudiFragment2 mTab02 = new Xun_tudiFragment2();
		mFragments.add(mTab01);
		mFragments.add(mTab02);
	
		mAdapter = new TabAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mAdapter);
        // Scroll changes on the pager's view tree fire while the user swipes, so reading the
        // current item here keeps the highlighted button in step with swiped pages, which onClick
        // alone would not cover.
        mViewPager.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					public void onScrollChanged() {
						int i = mViewPager.getCurrentItem();
						if (i == 0) {
							button1.setBackgroundResource(R.drawable.xun_tudi_jianbian);
							button2.setBackground(null);
						} else  if(i == 1){
							button2.setBackgroundResource(R.drawable.xun_tudi_jianbian2);
							button1.setBackground(null);
						} 
					}
				});
        loaddata();
        // Shows the avatar URL cached from an earlier getHead call, so the header image is not
        // blank while the network calls run.
        setloadimg(PreferenceUtils.getPrefString(context, "Favatar", ""), R.id.oneface);
        head_json=PreferenceUtils.getPrefString(context, "head_json", "");
		// Both branches call getHead; with a cached profile, loadHead first paints the stored
		// avatar and nickname so they show before the fresh copy arrives.
		if (head_json.equals("")) {
			getHead();
		} else {
			loadHead();
			getHead();
		}
	}
	
	private void loaddata() {
		// The dialog is closed in whichever okhttp callback runs, error or response.
		ProgressUtils.showProgressDialog(context, "正在获取数据...");
		okhttp(false);
	}

	/**
	 * isrefresh is false for the first load, which shows a progress dialog, and true for a pull refresh,
	 * which uses the refresh header.
	 */
	private void okhttp(boolean isrefresh) {
		OkHttpUtils.post().url(encode.encode(XunUrl.getMyStudent))
		.addHeader("Accept-Encoding", "utf-8")
		.addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
		.build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				// On the first load the dialog is closed and pull refresh is turned on for the
				// first time; on a refresh only the header is stopped, here at once.
				if (!isrefresh) {
					ProgressUtils.cancelProgressDialog();
					xRefreshView.setPullRefreshEnable(true);
				} else {
					xRefreshView.stopRefresh();
				}
				Toast.makeText(Xun_TudiActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response, int id) {
				if (!isrefresh) {
					ProgressUtils.cancelProgressDialog();
					xRefreshView.setPullRefreshEnable(true);
				} else {
					// On success the refresh header is held for 500 ms before it stops.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							xRefreshView.stopRefresh();
						}
					}, 500);
				}
				JSONObject json;
				int status;
				// Whatever happens in this parse, both lists are scrolled back to the top
				// afterwards, when both fragments' views exist: not before they are created, nor
				// after the user has left the screen.
				try {
					json = new JSONObject(response);
					status = json.getInt("status");
					if(status==0){
						 // A status of 0 whose message contains this text is handled as a session
						 // problem: the message is shown, XunUrl.quit runs, the login screen opens
						 // and this screen finishes; any other status-0 message gets the generic
						 // error toast.
						 if (json.getString("msg").contains("用户")) {
							Toast.makeText(Xun_TudiActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							XunUrl.quit(context);
							Intent intent = new Intent();
							intent.setComponent(new ComponentName(context,Xun_LoginActivity.class));
							context.startActivity(intent);
							finish();
						}else{
							Toast.makeText(Xun_TudiActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
						}
					}else if (status==1) {
						 // Only an object under data is read; any other value leaves totals and
						 // lists as they were. A missing total, totalOffer or notActiveInvite key
						 // throws into the catch, so neither list is filled.
						 if (JSONObject.class.isInstance(json.get("data"))) {
							JSONObject data = json.getJSONObject("data");			
							String total=data.getString("total");
							 String totalOffer=data.getString("totalOffer");
							 tudiall.setText(total);
							 shouyiall.setText(totalOffer);
							 
							 String notActiveInvite=data.getString("notActiveInvite");
							 // If allList is not an array the first page keeps its old rows; a
							 // missing key in any element aborts the loop, and the partly built
							 // list is dropped.
							 if(JSONArray.class.isInstance(data.get("allList"))){
										JSONArray jsonArray = data.getJSONArray("allList");	
										ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
										for (int i = 0; i < jsonArray.length(); i++) {
											HashMap<String, String> alter = new HashMap<String, String>();
											// Rows get a 1-based position and a price built from a
											// plus sign, Foffer and the currency unit, so Foffer
											// 12.5 becomes +12.5元.
											alter.put("tudiid", String.valueOf(i + 1));
											alter.put("cname",jsonArray.getJSONObject(i).getString("Fnick"));
											alter.put("uid", jsonArray.getJSONObject(i).getString("Fid"));
											alter.put("price", "+"+jsonArray.getJSONObject(i).getString("Foffer")+"元");
											alter.put("img", jsonArray.getJSONObject(i).getString("Favatar"));
											alter.put("sex", jsonArray.getJSONObject(i).getString("Fsex"));
											items.add(alter);
									   }
									((Xun_tudiFragment) mFragments.get(0)).adddata(items);
								  }
							 if(JSONArray.class.isInstance(data.get("notActive"))){
								    JSONArray jsonArray = data.getJSONArray("notActive");
									ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
									for (int i = 0; i < jsonArray.length(); i++) {
										HashMap<String, String> alter = new HashMap<String, String>();
										alter.put("tudiid", String.valueOf(i + 1));
										alter.put("cname",jsonArray.getJSONObject(i).getString("Fnick"));
										alter.put("tel", jsonArray.getJSONObject(i).getString("Fmobile"));
										alter.put("img", jsonArray.getJSONObject(i).getString("Favatar"));
										alter.put("sex", jsonArray.getJSONObject(i).getString("Fsex"));
										// The one notActiveInvite value from data is copied into
										// every row, so each row of the second page carries it.
										alter.put("notActiveInvite", notActiveInvite);
										items.add(alter);
								   }
							       ((Xun_tudiFragment2) mFragments.get(1)).adddata(items);
								}
						}		  				
					}
				} catch (JSONException e) {
					// A parse error only shows a toast; totals already set before the failing key
					// stay on screen.
					Toast.makeText(Xun_TudiActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
				}
				
				if (mFragments.get(0).getView() != null && mFragments.get(1).getView() != null) {
					((ListView)mFragments.get(0).getView().findViewById(R.id.listview)).setSelection(0);
		    	    ((ListView)mFragments.get(1).getView().findViewById(R.id.listview)).setSelection(0);
				}
			}

		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.button1:
			// The highlight is set here as well as in the scroll listener, so a tap updates the
			// buttons even if no scroll change is reported.
			mViewPager.setCurrentItem(0);
			button1.setBackgroundResource(R.drawable.xun_tudi_jianbian);
			button2.setBackground(null);
			break;
		case R.id.button2:
			mViewPager.setCurrentItem(1);
			button2.setBackgroundResource(R.drawable.xun_tudi_jianbian2);
			button1.setBackground(null);
			break;
		}
	}
	private void loadHead() {
		// Reads the profile from preferences instead of taking a parameter, so getHead must store
		// head_json before calling this.
		head_json=PreferenceUtils.getPrefString(context, "head_json", "");
		if (head_json.equals("")) {
		
		} else {
			try {
				JSONObject obj = new JSONObject(head_json);
				setloadimg(obj.getString("Favatar"), R.id.oneface);
				// The nickname view is left unchanged when the value is empty or the literal text
				// null.
				if (!obj.getString("Fnick").equals("")&&!obj.getString("Fnick").equals("null")) {
					xun_usernick.setText(obj.getString("Fnick"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void getHead() {
		// No request is sent while the stored user id is 0.
		if(!LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId().equals("0")){
		OkHttpUtils.post().url(encode.encode(XunUrl.getUserInfo))
				.addHeader("Accept-Encoding", "utf-8")
				.addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
				.build().execute(new StringCallback() {
					// Network errors are ignored, so any cached profile stays shown.
					@Override
					public void onError(Call call, Exception e, int id) {

					}

					@Override
					public void onResponse(String response, int id) {
						System.out.println("取得头像："+response);
						JSONObject json;
						int status;
						try {
							json = new JSONObject(response);
							status = json.getInt("status");
							if (status == 1) {
								if (JSONObject.class.isInstance(json.get("data"))) {
									JSONObject data = json.getJSONObject("data");
								    // Both the avatar URL and the whole data object are cached;
								    // initView reads them on the next visit before this request
								    // returns.
								    PreferenceUtils.setPrefString(context, "Favatar", data.getString("Favatar"));						
									PreferenceUtils.setPrefString(context, "head_json", data.toString());
									loadHead();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	    	}
	    }
	private void setloadimg(String head, int id) {
		// Empty URLs and the literal text null are skipped, keeping the view's current image;
		// otherwise Picasso shows xun_boy while loading and again if loading fails.
		if (!head.equals("")&&!head.equals("null")) {
			ImageView img = findViewById(id);
			Picasso.with(context).load(head)
					.placeholder(R.mipmap.xun_boy)
					.error(R.mipmap.xun_boy).into(img);
		}
	}
	}
