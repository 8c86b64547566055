/*
 * Shows a web page whose address is the "FnoticeList" field of the stored user-profile JSON, and
 * lets that page's script call back into the activity. initView uses the "head_json" preference if
 * it is set; otherwise getHead fetches the profile, stores it and then calls loadHead. loadHead
 * looks the address up in ACache, and on a miss downloadpage fetches and caches the HTML before
 * loadwebview shows the page. The page script reaches get, post, url, title and down through the
 * "ajax" bridge, and request results come back as calls to JavaScript functions it names. isback
 * records whether url() has replaced the page, so that back restores defaulthtml instead of
 * closing the screen.
 */
package com.selnero.jdtt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Xun_nodifyActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	private ScrollWebview mWebView;
	private Dialog dialog;
	private Context context;
	private ScrollBottomScrollView scrollview;
	private ACache mCache;
	/**
	 * Page address taken from "FnoticeList"; it is also the ACache key for that page's HTML.
	 */
	private String url = "";
	private String html = "";
	/**
	 * HTML saved by loadwebview so that back can restore the first page after url() has swapped in
	 * other content.
	 */
	private String defaulthtml = "";
	private String head_json;
	/**
	 * Set to true by ajaxurl after it shows a fetched page, and cleared when back restores
	 * defaulthtml.
	 */
	private boolean isback = false;
	private TextView title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xun_nodify);
		// 获取Context对象
		context = this;
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		mWebView = findViewById(R.id.webview);
		scrollview = findViewById(R.id.scrollview);
		// 获取ACache对象
		mCache = ACache.get(context);
		title = findViewById(R.id.title);
		initView();
	}

	private void initView() {
		head_json = PreferenceUtils.getPrefString(context, "head_json", "");
		// An empty preference means no profile has been stored yet; getHead calls loadHead itself
		// once it has saved one.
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
			// Same branching as onBackPressed, so the toolbar button and the system back key
			// behave alike.
			if (!isback) {
				// 结束当前Activity对象，返回前一个Activity
				finish();
			} else {
				mWebView.loadDataWithBaseURL(null, defaulthtml, "text/html",
						"utf-8", null);
				isback = false;
			}
			break;
		}
	}

	public void onBackPressed() {
		if (!isback) {
			finish();
			super.onBackPressed();
		} else {
			// With a null base URL the saved HTML is rendered as a data string rather than fetched
			// again from url.
			mWebView.loadDataWithBaseURL(null, defaulthtml, "text/html",
					"utf-8", null);
			isback = false;
		}
	}

	/**
	 * 动态加载头部数据
	 */
	private void loadHead() {
		// Read again because this method is also reached from getHead's callback, after head_json
		// has been rewritten.
		head_json = PreferenceUtils.getPrefString(context, "head_json", "");
		if (head_json.equals("")) {
			return;
		}
		try {
			JSONObject json = new JSONObject(head_json);
			String FnoticeList = json.getString("FnoticeList");
			// org.json returns the text "null" from getString for a JSON null, so both that and an
			// empty field leave the WebView unloaded.
			if (FnoticeList.equals("null") || FnoticeList.equals("")) {

			} else {
				url = FnoticeList;
				// Returns null when nothing is cached under url or the entry has expired, which
				// sends control to the download.
				html = mCache.getAsString(url);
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
		// The dialog is closed in both callbacks, whether or not the request succeeds.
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
						ProgressUtils.closeDialog(dialog);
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
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setAllowFileAccess(false);
		mWebSettings.setBuiltInZoomControls(true);
		// Registers this activity under the name "ajax", so page script can call every method here
		// marked @JavascriptInterface.
		mWebView.addJavascriptInterface(this, "ajax");
		// 显示网页
		mWebView.loadUrl(url);
		defaulthtml = html;
	}

	/**
	 * Sets the cookie "user[id]=<local user id>" for url, then persists it using the call that
	 * matches the API level.
	 */
	public void synCookies(Context context, String url) {
		// Before Lollipop, CookieSyncManager has to be created before CookieManager is used and
		// synced.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			@SuppressWarnings("deprecation")
			CookieSyncManager cookieSyncManager = CookieSyncManager
					.createInstance(context);
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		Log.e("-----",
				"synCookies: user[id]="
						+ LocalUserData.get(MyApp.getInstance().getSQLHelper())
								.getUser().getId());
		Log.e("-----", url);
		cookieManager.setCookie(url,
				"user[id]="
						+ LocalUserData.get(MyApp.getInstance().getSQLHelper())
								.getUser().getId());

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		} else {
			cookieManager.flush();
		}

	}

	private void getHead() {
		// A user id of "0" is treated as no signed-in user: nothing is requested and the page
		// stays empty.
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
								// Only a response with status 1 whose "data" is a JSON object is
								// stored; anything else is dropped without a message.
								if (json.getInt("status") == 1) {
									if (JSONObject.class.isInstance(json
											.get("data"))) {
										JSONObject d = json
												.getJSONObject("data");
										PreferenceUtils.setPrefString(context,
												"Favatar",
												d.getString("Favatar"));
										// The whole data object becomes head_json, which loadHead
										// then parses for the page address.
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

	@JavascriptInterface
	public void down() {
		// Bridge methods run off the UI thread, so the scroll is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scrollview.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Runs a GET and then evaluates "resultok('<escaped body>')" or "resulterror('<escaped
	 * exception text>')" in the page; for example, resultok "onOk" produces
	 * "javascript:onOk('...');".
	 */
	private void ajaxokhttp(final String url, final String resultok,
			final String resulterror) {
		OkHttpUtils.get().url(url).addHeader("Accept-Encoding", "utf-8")
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						String error = e.toString();
						// The exception text goes through encode.escape before it is placed inside
						// the single quotes.
						mWebView.loadUrl("javascript:" + resulterror + "('"
								+ encode.escape(error) + "');");
					}

					@Override
					public void onResponse(String response, int id) {
						mWebView.loadUrl("javascript:" + resultok + "('"
								+ encode.escape(response) + "');");
					}
				});
	}

	@JavascriptInterface
	public void get(final String url, final String resultok,
			final String resulterror) {
		// Returns without sending a request when XunUrl.isOwn returns false for these arguments.
		if (!XunUrl.isOwn(url, resultok, resulterror)) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ajaxokhttp(url, resultok, resulterror);
			}
		});
	}

	/**
	 * data must be a JSON object, and each key becomes one form parameter whose value is read with
	 * getString; for example, {"a":1,"b":"x"} posts a=1 and b=x.
	 */
	private void ajaxposthttp(String url, String data, final String resultok,
			final String resulterror) {
		try {
			JSONObject json;
			json = new JSONObject(data);
			PostFormBuilder builder = OkHttpUtils.post().url(url)
					.addHeader("Accept-Encoding", "utf-8");
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = json.getString(key);
				builder.addParams(key, value);
			}
			builder.build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					String error = e.toString();
					mWebView.loadUrl("javascript:" + resulterror + "('"
							+ encode.escape(error) + "');");
				}

				@Override
				public void onResponse(String response, int id) {
					mWebView.loadUrl("javascript:" + resultok + "('"
							+ encode.escape(response) + "');");
				}
			});
		} catch (JSONException e) {
			// If data is not valid JSON, no request is sent and the parse error goes straight to
			// the page's error function.
			String error = e.toString();
			mWebView.loadUrl("javascript:" + resulterror + "('"
					+ encode.escape(error) + "');");
		}
	}

	@JavascriptInterface
	public void post(final String url, final String data,
			final String resultok, final String resulterror) {
		// Same XunUrl.isOwn check as get, applied before any request is started.
		if (!XunUrl.isOwn(url, resultok, resulterror)) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ajaxposthttp(url, data, resultok, resulterror);
			}
		});
	}

	@JavascriptInterface
	public void title(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The header TextView can only be changed on the UI thread, hence runOnUiThread.
				title.setText(text);
			}
		});
	}

	/**
	 * Fetches HTML and shows it in place of the current page; a failed request leaves both the
	 * page and isback unchanged.
	 */
	private void ajaxurl(final String url) {
		OkHttpUtils.get().url(url).addHeader("Accept-Encoding", "utf-8")
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
					}

					@Override
					public void onResponse(String response, int id) {
						mWebView.loadDataWithBaseURL(null, response,
								"text/html", "utf-8", null);
						isback = true;
					}
				});
	}

	@JavascriptInterface
	public void url(final String url) {
		// Uses the one-argument isOwn check, because this call has no callback names.
		if (!XunUrl.isOwn(url)) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ajaxurl(url);
			}
		});
	}
}
