/*
 * Shows a web page whose address is the "Ftort" field of the stored user-profile JSON. initView
 * takes the profile from the "head_json" preference, or fetches it with getHead, which stores it
 * and then calls loadHead. loadHead looks the page up in ACache; on a miss downloadpage fetches
 * the HTML and caches it for 604800 seconds. loadwebview renders the HTML string itself, and once
 * the page finishes loading it closes the loading dialog and makes the WebView and scroll view
 * visible.
 */
package com.selnero.jdtt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.tools.encode;
import com.selnero.utils.ACache;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.ScrollBottomScrollView;
import com.selnero.view.ScrollWebview;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Xun_qqsmActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	private ScrollWebview mWebView;
	private Dialog dialog;
	private Context context;
	private ScrollBottomScrollView scrollview;
	private ACache mCache;
	/**
	 * Page address taken from "Ftort", also used as the ACache key.
	 */
	private String url = "";
	/**
	 * Page HTML from the cache or the download; loadwebview renders this string directly.
	 */
	private String html;
	private String head_json;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xun_qqsm);
		// 获取Context对象
		context = this;
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		mWebView = findViewById(R.id.webview);
		scrollview = findViewById(R.id.scrollview);
		// 获取ACache对象
		mCache = ACache.get(context);
		initView();
	}

	private void initView() {
		head_json = PreferenceUtils.getPrefString(context, "head_json", "");
		if (head_json.equals("")) {
			getHead();
		} else {
			loadHead();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 结束当前Activity对象，返回前一个Activity
			finish();
			break;
		}
	}

	/**
	 * 动态加载头部数据
	 */
	private void loadHead() {
		head_json = PreferenceUtils.getPrefString(context, "head_json", "");
		if (head_json.equals("")) {
			return;
		}
		try {
			JSONObject json = new JSONObject(head_json);
			String Ftort = json.getString("Ftort");
			// getString yields "null" for a JSON null, so a null or empty field loads nothing.
			if (Ftort.equals("null") || Ftort.equals("")) {

			} else {
				url = Ftort;
				html = mCache.getAsString(url);
				// A null result means a cache miss or an expired entry, so the page is downloaded.
				if (html == null) {
					downloadpage();
				} else {
					loadwebview();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载网页
	 */
	private void downloadpage() {
		dialog = ProgressUtils.createLoadingDialog(context, "加载中...");
		// 使用okhttp3获取响应结果
		OkHttpUtils.get().url(url).addHeader("Accept-Encoding", "utf-8").build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// 关闭加载对话框
						ProgressUtils.closeDialog(dialog);
						// 弹出Toast
						Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onResponse(String response, int id) {
						// The loading dialog stays open here; the onPageFinished handler set in
						// loadwebview closes it.
						html = response;
						// 缓存网页至本地，保存7天
						mCache.put(url, response, 604800);
						loadwebview();
					}
				});
	}

	// 加载WebView控件
	@SuppressLint("JavascriptInterface")
	private void loadwebview() {
		// The null base URL makes the cached or downloaded string the content, with no request
		// made to url.
		mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		// The client is attached after the load call; its onPageFinished closes the dialog and
		// shows both views.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ProgressUtils.closeDialog(dialog);
				mWebView.setVisibility(View.VISIBLE);
				scrollview.setVisibility(View.VISIBLE);
			}
		});
	}

	private void getHead() {
		if (!LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser()
				.getId().equals("0")) {
			OkHttpUtils
					.post()
					.url(encode.encode(XunUrl.getUserInfo))
					.addHeader("Accept-Encoding", "utf-8")
					.addParams("userId",
							LocalUserData
									.get(MyApp.getInstance().getSQLHelper())
									.getUser().getId()).build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(String response, int id) {
							try {
								JSONObject json = new JSONObject(response);
								// Only status 1 with an object in "data" is saved; other responses
								// and parse errors change nothing.
								if (json.getInt("status") == 1) {
									if (JSONObject.class.isInstance(json
											.get("data"))) {
										JSONObject d = json
												.getJSONObject("data");
										PreferenceUtils.setPrefString(context,
												"Favatar",
												d.getString("Favatar"));
										// Storing the data object as head_json is what lets the
										// following loadHead find "Ftort".
										PreferenceUtils.setPrefString(context,
												"head_json", d.toString());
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
}
