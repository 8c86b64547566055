/*
 * Search entry screen that offers hot search words in a grid and past searches in a list, and
 * opens Xun_searchreturnActivity for the chosen keyword. A keyword can come from the keyboard's
 * search action, a grid cell or a history row, and each path goes through intentkey. intentkey
 * saves the keyword to history, starts the results screen and finishes this one. Hot words come
 * from the ACache entry "hotsearchlist", or are downloaded and cached for 3600 seconds once they
 * parse into a grid. The isLocation flag lets only one launch through; onResume resets it, and so
 * does an empty keyword.
 */
package com.selnero.jdtt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.adapter.Xun_HistoryAdapter;
import com.selnero.adapter.Xun_HotSearchAdapter;
import com.selnero.application.MyApp;
import com.selnero.bean.HistoryItem;
import com.selnero.bean.HistoryManage;
import com.selnero.tools.encode;
import com.selnero.utils.ACache;
import com.selnero.utils.XunUrl;
import com.selnero.view.MyGridView;
import com.selnero.view.MyListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 搜索
 */
public class Xun_searchActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private TextView back;
	private EditText input;
	private Xun_HotSearchAdapter adapter;
	private Xun_HistoryAdapter adapter2;
	private MyGridView mygridview;
	private MyListView mylistview;
	/**
	 * Hot words, one map per word, with the text under the key "Ftitle".
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Search history rows, using the same "Ftitle" key; the clear dialog empties this list.
	 */
	private ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
	private LinearLayout layout_input;
	private ACache mCache;
	private String hotsearchlist;
	private LinearLayout clearHistory;

	/**
	 * Set to true by the first keyword action so that repeated taps or key events do not start a
	 * second search.
	 */
	private boolean isLocation = false;

	protected void onResume() {
		super.onResume();
		// Reset when the screen returns to the foreground, so a new search can start.
		isLocation = false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xun_search);
		// 获取Context对象
		context = this;
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		input = findViewById(R.id.input);
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 指定软键盘的显示方式
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		input.setFocusable(true);
		input.setFocusableInTouchMode(true);
		// Requesting focus at start triggers the focus listener, which forces the soft keyboard to
		// stay visible.
		input.requestFocus();
		input.requestFocusFromTouch();
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is consumed; any other action returns false and gets
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!isLocation) {
						isLocation = true;
						// 跳转搜索
						intentkey(input.getText().toString().trim());
					}
					return true;
				}
				return false;
			}
		});
		layout_input = findViewById(R.id.layout_input);
		layout_input.setFocusable(true);
		layout_input.setFocusableInTouchMode(true);
		clearHistory = findViewById(R.id.clearHistory);
		clearHistory.setOnClickListener(this);
		mygridview = findViewById(R.id.mygridview);
		mygridview.setSelector(R.drawable.list_gird_click2);
		mygridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (!isLocation) {
					isLocation = true;
					// The clicked row is found through the adapter's view tag index rather than
					// the position argument; a view without a matching tag is ignored.
					if (v.getTag() != null) {
						if (Xun_HotSearchAdapter.ItemViewTag.class.isInstance(v
								.getTag())) {
							Xun_HotSearchAdapter.ItemViewTag tag = (Xun_HotSearchAdapter.ItemViewTag) v
									.getTag();
							HashMap<String, String> item = list
									.get(tag.getid());
							intentkey(item.get("Ftitle"));
						}
					}
				}
			}
		});
		mylistview = findViewById(R.id.mylistview);
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (!isLocation) {
					isLocation = true;
					if (v.getTag() != null) {
						if (Xun_HistoryAdapter.ItemViewTag.class
								.isInstance(v.getTag())) {
							Xun_HistoryAdapter.ItemViewTag tag = (Xun_HistoryAdapter.ItemViewTag) v
									.getTag();
							// The tag's id indexes into list2, the history rows shown in the list.
							HashMap<String, String> item = list2
									.get(tag.getid());
							intentkey(item.get("Ftitle"));
						}
					}
				}
			}
		});
		// 获取ACache对象
		mCache = ACache.get(context);
		hotsearchlist = mCache.getAsString("hotsearchlist");
		// A null result means a cache miss or an expired entry, so the words are fetched again.
		if (hotsearchlist != null) {
			loadhotsearch();
		} else {
			downloadhotsearch();
		}
		initView();
	}

	private void downloadhotsearch() {
		OkHttpUtils.get().url(encode.encode(XunUrl.hotSearchWord))
				.addHeader("Accept-Encoding", "utf-8").build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
					}

					@Override
					public void onResponse(String response, int id) {
						hotsearchlist = response;
						loadhotsearch();
						// 缓存1小时，只缓存能显示出热搜的回应
						if (adapter != null) {
							mCache.put("hotsearchlist", response, 3600);
						}
					}
				});
	}

	private void loadhotsearch() {
		// 解析hotsearchlist数据
		try {
			JSONObject json = new JSONObject(hotsearchlist);
			if (json.getInt("status") == 1) {
				// Each array element's toString becomes one title; for example, ["a","b"] yields
				// two maps, with Ftitle "a" and "b".
				if (JSONArray.class.isInstance(json.get("data"))) {
					JSONArray data = json.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Ftitle", data.get(i).toString());
						list.add(map);
					}
					// 设置GridView适配器
					adapter = new Xun_HotSearchAdapter(this, list);
					mygridview.setAdapter(adapter);
				}
			}
		} catch (JSONException e) {
		}
	}

	private void initView() {
		// History is read once, when the screen is created; each stored item adds one row.
		List<HistoryItem> array = HistoryManage.get(
				MyApp.getInstance().getSQLHelper()).getHistory();
		for (int i = 0; i < array.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Ftitle", array.get(i).getTitle());
			list2.add(map);
		}
		// 设置ListView适配器
		adapter2 = new Xun_HistoryAdapter(this, list2);
		mylistview.setAdapter(adapter2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.clearHistory:
			showMyDialog();
			break;
		}
	}

	private void intentkey(String keyword) {
		// An empty keyword resets isLocation so the user can try again; grid and history keywords
		// arrive untrimmed, while the search box trims its text.
		if (keyword.equals("")) {
			isLocation = false;
			Toast.makeText(context, "关键字不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			HistoryItem item = new HistoryItem();
			// History stores the trimmed title, but the intent extra carries the keyword exactly
			// as received.
			item.setTitle(keyword.trim());
			// Time added, in whole seconds since the epoch.
			item.setAddtime(System.currentTimeMillis() / 1000);
			HistoryManage.get(MyApp.getInstance().getSQLHelper())
					.saveHistory(item);
			Intent intent = new Intent(context, Xun_searchreturnActivity.class);
			intent.putExtra("keyword", keyword);
			startActivity(intent);
			// Finishing removes the search screen, so back from the results screen does not return
			// here.
			finish();
		}
	}

	/**
	 * Shared by both dialog buttons; only the positive button clears history, and the negative one
	 * just dismisses the dialog.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// "确定"按钮清除历史记录
				HistoryManage.get(MyApp.getInstance().getSQLHelper())
						.delHistoryAll();
				list2.clear();
				// Clears the stored history and the in-memory list, then tells the adapter its
				// data is no longer valid so the list redraws empty.
				adapter2.notifyDataSetInvalidated();
				break;
			}
		}
	};

	// 创建清除历史搜索记录对话框
	private void showMyDialog() {
		AlertDialog myDialog = new AlertDialog.Builder(this).create();
		myDialog.setTitle("提示");
		myDialog.setMessage("确定要清除历史搜索记录吗？");
		// setButton adds the positive button and setButton2 the negative one, which is how the
		// listener tells them apart.
		myDialog.setButton("确定", listener);
		myDialog.setButton2("取消", listener);
		myDialog.show();
	}
}
