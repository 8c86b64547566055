/*
 * Shows a list fetched for the current user, and a tap on an item shares it through ShareUtils
 * while recording a share date for that item. Dates live in globalshare (Fid to date text), which
 * onCreate loads from the "globalshare_json" preference and saveglobalshare writes back after
 * every change. okhttp fills list, plus sharemap (Fid to position) and sharestate (position to
 * date), which the adapter reads. A tap stores the item's details, then WXTimeline marks today and
 * starts the share. The next onResume posts a share log and clears the flag, and a share or log
 * error rolls the date back.
 */
package com.selnero.jdtt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnero.adapter.Xun_gaojiaAdapter;
import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.interfaces.GetResultListener;
import com.selnero.tools.encode;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.ShareUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.MyListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Xun_GaojiaActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private LinearLayout back;

	private LinearLayout nogaojia;
	private LinearLayout listgaojia;

	/**
	 * Each row map holds the server fields plus "flag": "0" when unmarked, "1" once marked as
	 * shared.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private Xun_gaojiaAdapter adapter;
	private MyListView mylistview;

	/**
	 * Fid to list position; if Fids repeat, the last position wins.
	 */
	private HashMap<String, Integer> sharemap = new HashMap<String, Integer>();
	/**
	 * Position to the date shown for that row, "" when none. The same map is handed to the
	 * adapter, so changes appear after notifyDataSetInvalidated.
	 */
	private HashMap<Integer, String> sharestate = new HashMap<Integer, String>();
	private String globalshare_json;
	private HashMap<String, String> globalshare = new HashMap<String, String>();

	/**
	 * -1 means no share is pending, and item taps are ignored until onResume resets it; WXTimeline
	 * sets it to 1.
	 */
	private int shareflag = -1;// 分享标记 1是微信朋友圈
	private String news_id, global_Ftitle = "", global_Fdescribe = "", global_Fimage = "";
	private String global_FjumpUrl = "";
	private Dialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xun_gaojia);
		MyApp.getInstance().addActivity(this);
		this.context = this;

		back = findViewById(R.id.back);
		back.setOnClickListener(this);

		nogaojia = findViewById(R.id.nogaojia);
		listgaojia = findViewById(R.id.listgaojia);
		mylistview = findViewById(R.id.mylistview);

		globalshare_json = PreferenceUtils.getPrefString(context,
				"globalshare_json", "");
		// A malformed stored value is only logged, which leaves globalshare empty.
		if (!globalshare_json.equals("")) {
			try {
				JSONObject cjsonobj = new JSONObject(globalshare_json);
				Iterator<String> iterator = cjsonobj.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = cjsonobj.getString(key);
					globalshare.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The request is asynchronous, so adapter stays null until its response arrives; initView
		// only installs the tap listener.
		okhttp();
		initView();
	}

	private void initView() {
		mylistview.setSelector(R.drawable.list_gird_click);
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps made while a share is pending do nothing.
				if (shareflag == -1) {
					if (view.getTag() != null
							&& Xun_gaojiaAdapter.ItemViewTag.class
									.isInstance(view.getTag())) {
						Xun_gaojiaAdapter.ItemViewTag tag = (Xun_gaojiaAdapter.ItemViewTag) view
								.getTag();
						// The list index comes from the row's tag, not from position.
						int index = tag.getid();
						HashMap<String, String> map = list.get(index);

						news_id = map.get("Fid");
						global_Ftitle = map.get("Ftitle");
						// Content that is empty or the text "null" falls back to the title as the
						// description.
						if (map.get("Fcontent").equals("")
								|| map.get("Fcontent").equals("null")) {
							global_Fdescribe = global_Ftitle;
						} else {
							global_Fdescribe = map.get("Fcontent");
						}
						global_Fimage = map.get("Fimage");
						global_FjumpUrl = map.get("FjumpUrl");

						WXTimeline();
					}
				}
			};
		});
	}

	private void okhttp() {
		dialog = ProgressUtils.createLoadingDialog(context, "加载中...");
		OkHttpUtils
				.post()
				.url(encode.encode(XunUrl.getHeightList))
				.addHeader("Accept-Encoding", "utf-8")
				.addParams(
						"userId",
						LocalUserData.get(
								MyApp.getInstance().getSQLHelper()).getUser()
								.getId()).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						ProgressUtils.closeDialog(dialog);
						Toast.makeText(Xun_GaojiaActivity.this, "数据异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int id) {
						ProgressUtils.closeDialog(dialog);
						try {
							JSONObject jobj = new JSONObject(response);
							int obj_status = jobj.getInt("status");
							// Status 0 shows msg; any status other than 0 or 1 is ignored.
							if (obj_status == 0) {
								Toast.makeText(Xun_GaojiaActivity.this, jobj.getString("msg"),
										Toast.LENGTH_SHORT).show();
							} else if (obj_status == 1) {
								if (JSONArray.class.isInstance(jobj
										.get("data"))) {
									JSONArray arr = jobj.getJSONArray("data");
									for (int i = 0; i < arr.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("Fid", arr.getJSONObject(i)
												.getString("Fid"));
										map.put("Ftitle", arr.getJSONObject(i)
												.getString("Ftitle"));
										map.put(
												"Fcontent",
												arr.getJSONObject(i).getString(
														"Fcontent"));
										map.put("Fimage", arr.getJSONObject(i)
												.getString("Fimage"));
										map.put("FbackPrice",
												arr.getJSONObject(i)
														.getString("FbackPrice"));
										map.put("FsurplusNum",
												arr.getJSONObject(i)
														.getString("FsurplusNum"));
										map.put("FjumpUrl",
												arr.getJSONObject(i)
														.getString("FjumpUrl"));
										map.put("flag", "0");
										list.add(map);
										
										sharemap.put(map.get("Fid"), i);
										// Known Fids keep their stored date, and new ones are
										// added with "" so saveglobalshare stores them. Entries
										// for Fids no longer in the list stay in the map.
										if (globalshare.get(map.get("Fid")) != null) {
											sharestate.put(i,
													globalshare.get(map.get("Fid")));
										} else {
											sharestate.put(i, "");
											globalshare.put(map.get("Fid"), "");
										}
									}
									saveglobalshare();
									adapter = new Xun_gaojiaAdapter(
											Xun_GaojiaActivity.this, list,
											sharestate);
									mylistview.setAdapter(adapter);
									// With an empty array the adapter is still set, but the list
									// area is hidden and the empty view is shown.
									if(arr.length() ==0)
									{
										nogaojia.setVisibility(View.VISIBLE);
										listgaojia.setVisibility(View.GONE);
									}
								}
							}
						} catch (JSONException e) {
							Toast.makeText(Xun_GaojiaActivity.this, "数据异常",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Flags map to where values 0→"1", 1→"2" and 2→"3"; because WXTimeline sets 1, "2" is sent.
	 * The reset to -1 stops a later resume from sending again and lets taps work again.
	 */
	protected void onResume() {
		super.onResume();
		if (shareflag != -1) {
			if (shareflag == 0) {
				sendsharelog("1");
			} else if (shareflag == 1) {
				sendsharelog("2");
			} else if (shareflag == 2) {
				sendsharelog("3");
			}
			shareflag = -1;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the share with type "2" and zeros for the read fields. Only failure changes anything:
	 * onError undoes the mark just as a failed share does, and the response body is ignored.
	 */
	private void sendsharelog(String share_where) {
		OkHttpUtils
				.post()
				.url(encode.encode(XunUrl.addShareLog))
				.addHeader("Accept-Encoding", "utf-8")
				.addParams("form[fromid]", news_id)
				// 来源id
				.addParams("form[type]", "2")
				.addParams("form[where]", share_where)
				.addParams("form[readTime]", "0")
				.addParams("form[readHeight]", "0")
				.addParams("form[height]", "0")
				.addParams(
						"userId",
						LocalUserData.get(
								MyApp.getInstance().getSQLHelper()).getUser()
								.getId()).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						sharestate.put(sharemap.get(news_id), "");
						adapter.notifyDataSetInvalidated();
						list.get(sharemap.get(news_id)).put("flag", "0");
						globalshare.put(news_id, "");
						saveglobalshare();
					}

					@Override
					public void onResponse(String response, int id) {
					}
				});
	}

	private void WXTimeline() {
		// The date is formatted as yyyy-MM-dd in the device's default locale and time zone.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()
				.getTime());
		// The mark is set before the share starts and is rolled back by onError here or in
		// sendsharelog.
		sharestate.put(sharemap.get(news_id), today);// 把时间写进去
		adapter.notifyDataSetInvalidated();
		list.get(sharemap.get(news_id)).put("flag", "1");
		globalshare.put(news_id, today);
		saveglobalshare();

		// Set before the share call so that the next onResume sends the log.
		shareflag = 1;
		ShareUtils.throughSdkShareWX(context,
				Xun_GaojiaActivity.this, global_Ftitle, global_Fdescribe,
				global_Fimage, global_FjumpUrl, 1, new GetResultListener() {
					@Override
					public void onSuccess(Object obj) {

					}

					@Override
					public void onError() {
						// Clearing the flag here keeps onResume from logging a failed share.
						shareflag = -1;
						sharestate.put(sharemap.get(news_id), "");
						adapter.notifyDataSetInvalidated();
						list.get(sharemap.get(news_id)).put("flag", "0");
						globalshare.put(news_id, "");
						saveglobalshare();
					}
				});
	}

	/**
	 * Serializes the whole globalshare map and overwrites the stored preference.
	 */
	private void saveglobalshare() {
		JSONObject userJsonObj = new JSONObject(globalshare);
		globalshare_json = userJsonObj.toString();
		PreferenceUtils.setPrefString(context, "globalshare_json",
				globalshare_json);
	}
}
