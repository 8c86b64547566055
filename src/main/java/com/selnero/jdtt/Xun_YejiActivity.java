/*
 * Shows the signed-in user's money figures: today's and overall totals, plus a record list for
 * each on two ViewPager pages. onCreate wires the refresh view and buttons, then initView builds
 * the pager and starts the first request through loaddata. okhttp posts the user id, sets both
 * totals and passes row maps to the fragments by list index. Pull refresh stays off until that
 * first request ends, and button taps and page swipes keep exactly one button highlighted.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.adapter.TabAdapter;
import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.fragment.Xun_shouyiFragment;
import com.selnero.fragment.Xun_shouyiFragment2;
import com.selnero.tools.encode;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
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

public class Xun_YejiActivity extends BaseActivity2 implements View.OnClickListener {
	private LinearLayout back, button1, button2;
	private Context context;
	/**
	 * Pages in pager order; okhttp casts index 0 to Xun_shouyiFragment for today_list and index 1
	 * to Xun_shouyiFragment2 for all_list.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private ViewPager mViewPager;
	private TabAdapter mAdapter;
	private TextView today, all;
	private XRefreshView xRefreshView;              //刷新控件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xun_yeji);
		MyApp.getInstance().addActivity(this);
		context = this;
		xRefreshView = findViewById(R.id.refresh);
		xRefreshView.setPullLoadEnable(false);
		// Pull refresh starts off; okhttp turns it on after the first request ends, so a refresh
		// cannot overlap it.
		xRefreshView.setPullRefreshEnable(false);
		xRefreshView.setAutoRefresh(false);
		xRefreshView.setAutoLoadMore(false);
		xRefreshView.setTopdp(304);
		xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				// A pull refresh reruns the request in refresh mode, which stops the header rather
				// than closing a dialog.
				okhttp(true);
			}

			@Override
			public void onLoadMore(boolean isSilence) {

			}
		});
		back = findViewById(R.id.back);
		back.setOnClickListener(this);

		button1 = findViewById(R.id.button1);
		button1.setOnClickListener(this);

		button2 = findViewById(R.id.button2);
		button2.setOnClickListener(this);

		initView();
	}

	private void initView() {
		today = findViewById(R.id.today);
		all = findViewById(R.id.all);

		mViewPager = findViewById(R.id.id_viewpager);
		Xun_shouyiFragment mTab01 = new Xun_shouyiFragment();
		Xun_shouyiFragment2 mTab02 = new Xun_shouyiFragment2();
		mFragments.add(mTab01);
		mFragments.add(mTab02);

		mAdapter = new TabAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mAdapter);
		// Scroll changes on the pager's view tree fire during swipes, so the highlighted button
		// follows the page the user swiped to.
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
	}

	private void loaddata() {
		// The dialog is closed by whichever okhttp callback runs.
		ProgressUtils.showProgressDialog(this, "正在获取数据...");
		okhttp(false);
	}

	/**
	 * isrefresh is false for the first load, which shows a progress dialog, and true for a pull refresh,
	 * which uses the refresh header.
	 */
	private void okhttp(boolean isrefresh) {
		OkHttpUtils.post().url(encode.encode(XunUrl.getUserAchievement))
				.addHeader("Accept-Encoding", "utf-8")
				.addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// The first load closes the dialog and enables pull refresh; a refresh
						// stops its header at once on error.
						if (!isrefresh) {
							ProgressUtils.cancelProgressDialog();
							xRefreshView.setPullRefreshEnable(true);
						} else {
							xRefreshView.stopRefresh();
						}
						Toast.makeText(Xun_YejiActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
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
						try {
							json = new JSONObject(response);
							status = json.getInt("status");
							if (status == 0) {
								 // A status-0 message containing this text logs the user out
								 // through XunUrl.quit, opens the login screen and finishes this
								 // one; other status-0 messages get the generic toast.
								 if (json.getString("msg").contains("用户")) {
									Toast.makeText(Xun_YejiActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
									XunUrl.quit(context);
									Intent intent = new Intent();
									intent.setComponent(new ComponentName(context,Xun_LoginActivity.class));
									context.startActivity(intent);
									finish();
								}else{
									Toast.makeText(Xun_YejiActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
								}
							}else if (status == 1) {
								// Only an object under data is read; a missing today_money or
								// all_money key throws into the catch before either list is
								// filled.
								if (JSONObject.class.isInstance(json.get("data"))) {
									JSONObject data = json.getJSONObject("data");
									String today_money = data.getString("today_money");
									String all_money = data.getString("all_money");
									today.setText(today_money);
									all.setText(all_money);
									if(JSONArray.class.isInstance(data.get("today_list"))){
										JSONArray jsonArray = data.getJSONArray("today_list");
										ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
										for (int i = 0; i < jsonArray.length(); i++) {
											HashMap<String, String> alter = new HashMap<String, String>();
											// Each row keeps a 1-based position, the type name,
											// the formatted time and a price such as +3.00元 when
											// Fmoney is 3.00.
											alter.put("yejiid", String.valueOf(i + 1));
											alter.put("title",jsonArray.getJSONObject(i).getString("FtypeName"));
											alter.put("time", jsonArray.getJSONObject(i).getString("FTimeFormat"));
											alter.put("price", "+"+jsonArray.getJSONObject(i).getString("Fmoney")+"元");
											items.add(alter);
										}
										((Xun_shouyiFragment) mFragments.get(0)).adddata(items);
									}
									// Same row shape as today_list; an exception while reading
									// today_list skips this list too, since both share one try
									// block.
									if(JSONArray.class.isInstance(data.get("all_list"))){
										 JSONArray jsonArray = data.getJSONArray("all_list");
										 ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
										for (int i = 0; i < jsonArray.length(); i++) {
											HashMap<String, String> alter = new HashMap<String, String>();
											alter.put("yejiid", String.valueOf(i + 1));
											alter.put("title",jsonArray.getJSONObject(i).getString("FtypeName"));
											alter.put("time", jsonArray.getJSONObject(i).getString("FTimeFormat"));
											alter.put("price", "+"+jsonArray.getJSONObject(i).getString("Fmoney")+"元");
											items.add(alter);
										}
										((Xun_shouyiFragment2) mFragments.get(1)).adddata(items);

									 }
				 				   }
				 			   }
				 	      } catch (JSONException e) {
				 		    // A parse error only shows a toast; totals already set stay on screen.
				 		    Toast.makeText(Xun_YejiActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
				 	      }
							
							((ListView)mFragments.get(0).getView().findViewById(R.id.listview)).setSelection(0);
							((ListView)mFragments.get(1).getView().findViewById(R.id.listview)).setSelection(0);
							
						}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.button1:
			// The highlight is set directly as well, so a tap updates the buttons even if no
			// scroll change is reported.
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
}
