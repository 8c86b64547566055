/*
 * Loads the page at the stored profile's Fprize address straight into a WebView and sends the
 * local user id in a "ucoo" cookie header. The start-up flow matches the contact page: initView
 * calls getHead when no profile is stored, and the stored profile leads through loadHead and
 * downloadpage to loadwebview. Script on the page reaches "ajax" methods to run HTTP GET and POST
 * with the same cookie. It passes a URL plus the names of JS success and error functions. Once
 * isOwn approves the call, the response or error text is escaped and handed back by calling the
 * named function through a javascript: URL.
 */
package com.selnero.jdtt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.tools.encode;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.ScrollBottomScrollView;
import com.selnero.view.ScrollWebview;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Xun_hongbaoActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private Dialog dialog;
	private LinearLayout back;
	private ScrollWebview mWebView;

	private String html;
	private String head_json;
	/**
	 * The Fprize address that the WebView loads directly.
	 */
	private String url = "";
	private RelativeLayout head;
	private ScrollBottomScrollView scrollview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xun_hongbao);
		context = this;
		
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		
		mWebView = findViewById(R.id.webview);
		scrollview = findViewById(R.id.scrollview);
		
		head = findViewById(R.id.head);
		
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		head_json = PreferenceUtils.getPrefString(context, "head_json", "");
		if (head_json.equals("")) {
			getHead();
		} else {
			loadHead();
		}
	}
	
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// 判断v根据不同的id号响应
		switch (v.getId()) {
		case R.id.back:// 返回
			finish();
			break;
		
		}
	}
	
	/**
	 * 加载定义头部
	 */
	private void loadHead() {
		// This is read again because getHead's callback calls this method right after storing new
		// JSON.
		head_json = PreferenceUtils.getPrefString(context, "head_json", "");
		if (head_json.equals("")) {
			return;
		} else {
			try {
				JSONObject obj = new JSONObject(head_json);
				// A missing key throws JSONException, which is caught below. A JSON null arrives
				// as the text "null" and is skipped.
				String Fprize = obj.getString("Fprize");
				if (!Fprize.equals("null") && !Fprize.equals("")) {
					url = Fprize;
					downloadpage();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 显示加载框并加载网页
	 */
	private void downloadpage(){
		// The dialog is closed only by onPageFinished; there is no download step that could fail
		// first.
		dialog = ProgressUtils.createLoadingDialog(context, "加载中...");
		loadwebview();
	}
	
	/**
	 * 加载网页
	 */
	@SuppressLint("JavascriptInterface")
	private void loadwebview(){		
		// These headers go with this first page request only, not with the resources the page
		// loads later.
		HashMap<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Accept-Encoding", "utf-8");
		// The cookie value is the local user id, the same value that ajaxokhttp and ajaxposthttp
		// send.
		extraHeaders.put("Cookie", "ucoo="+LocalUserData.get(MyApp.getInstance()
				.getSQLHelper()).getUser().getId());
		mWebView.loadUrl(url, extraHeaders);
		// The WebView and scroll view are made visible only when a page has finished loading.
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ProgressUtils.closeDialog(dialog);
				mWebView.setVisibility(View.VISIBLE);
				scrollview.setVisibility(View.VISIBLE);
			}
			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			    // 证书无效时拒绝加载
			    handler.cancel();
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(this, "ajax");
	}
	
	
	/**
	 * 获取用户信息
	 */
	private void getHead() {
		// 用户已登录时向服务器获取用户信息
		if (!LocalUserData.get(MyApp.getInstance().getSQLHelper())
				.getUser().getId().equals("0")) {
			// The same user id is sent as userId. The reply is used only when status is 1 and data
			// is a JSON object, and the data object is then stored whole for loadHead.
			OkHttpUtils
					.post()
					.url(encode.encode(XunUrl.getUserInfo))
					.addHeader("Accept-Encoding", "utf-8")
					.addParams("userId",
							LocalUserData
									.get(MyApp.getInstance()
											.getSQLHelper())
									.getUser().getId()).build()
					.execute(new StringCallback() {

						@Override
						public void onResponse(String response, int id) {
							try {
								JSONObject obj = new JSONObject(response);
								if (obj.getInt("status") == 1) {
									if (JSONObject.class.isInstance(obj
											.get("data"))) {
										JSONObject obj_data= obj.getJSONObject("data");
										PreferenceUtils.setPrefString(context, "Favatar", obj_data.getString("Favatar"));
										PreferenceUtils.setPrefString(context, "head_json", obj_data.toString());
										loadHead();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}							
						}

						@Override
						public void onError(Call call, Exception e,
								int id) {
							Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * 调整比例
	 */
	@JavascriptInterface
	public void getheight(final String pageWidth) {
		// Methods called from script run off the UI thread, so the layout reads and loadUrl are
		// posted to the UI thread.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				ViewGroup.MarginLayoutParams headlp =(ViewGroup.MarginLayoutParams)head.getLayoutParams();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				Resources resources = context.getResources();
				int resourceId = resources.getIdentifier("status_bar_height", "dimen", 
						 "android");
				// This is the screen height minus the header and the status bar, scaled to the
				// page's width. For example, a 720×1280 screen with a 100 px header, a 50 px
				// status bar and pageWidth "375" gives (1280−150) × (375/720) = 1130 × 0.521 ≈
				// 588.5.
				float height_set = (dm.heightPixels
						- headlp.height - resources
						.getDimensionPixelSize(resourceId))
						* (Float.parseFloat(pageWidth) / dm.widthPixels);
				mWebView.loadUrl("javascript:getheight('"+height_set+"');");
			}});
	}
	
	/**
	 * Ajax GET请求
	 * 
	 * @param http
	 *            请求地址
	 * @param success
	 *            成功回调函数名
	 * @param error
	 *            失败回调函数名
	 */
	private void ajaxokhttp(String http, final String success,
			final String error) {
		// The GET carries the same "ucoo" cookie as the page load, so the server sees the same
		// user id.
		com.zhy.http.okhttp.builder.GetBuilder builder = OkHttpUtils.get().url(http)
				.addHeader("Accept-Encoding", "utf-8");
			builder.addHeader("Cookie", "ucoo="+LocalUserData.get(MyApp.getInstance()
					.getSQLHelper()).getUser().getId());
			builder.build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					// The error text is the exception's toString. It is passed through
					// encode.escape before being placed inside the single-quoted argument.
					String errStr = e.toString();
					// The error name is placed in the URL as the function to call, with the
					// escaped text as its one argument.
					mWebView.loadUrl("javascript:" + error + "('"
							+ encode.escape(errStr) + "');");
				}

				@Override
				public void onResponse(String response, int id) {
					mWebView.loadUrl("javascript:" + success + "('"
							+ encode.escape(response) + "');");
				}
			});
	}

	@JavascriptInterface
	public void get(final String http, final String success,
			final String error) {
		// When isOwn rejects the URL or either function name, nothing runs and no callback is
		// called.
		if (!XunUrl.isOwn(http, success, error)) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ajaxokhttp(http, success, error);
			}
		});
	}

	/**
	 * Ajax POST请求
	 * 
	 * @param http
	 *            请求地址
	 * @param posted
	 *            post参数（JSON）
	 * @param success
	 *            成功回调函数名
	 * @param error
	 *            失败回调函数名
	 */
	private void ajaxposthttp(String http, String posted, final String success,
			final String error) {
		JSONObject obj;
		try {
			// posted must be a JSON object. If parsing fails, the catch below reports the
			// exception text to the error function.
			obj = new JSONObject(posted);
			PostFormBuilder builder = OkHttpUtils.post().url(http)
					.addHeader("Accept-Encoding", "utf-8");
			builder.addHeader("Cookie", "ucoo="+LocalUserData.get(MyApp.getInstance()
					.getSQLHelper()).getUser().getId());
			@SuppressWarnings("unchecked")
			Iterator<String> propertySet = obj.keys();
			String propertyName;
			while (propertySet.hasNext()) {
				propertyName = propertySet.next();
				String condition = obj.getString(propertyName);
				builder.addParams(propertyName, condition);
			}
			
			builder.build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					String errStr = e.toString();
					mWebView.loadUrl("javascript:" + error + "('"
							+ encode.escape(errStr) + "');");
				}

				@Override
				public void onResponse(String response, int id) {
					mWebView.loadUrl("javascript:" + success + "('"
							+ encode.escape(response) + "');");
				}
			});
		} catch (JSONException e) {
			// A parse failure sends no request; only the error callback is called.
			String errStr = e.toString();
			mWebView.loadUrl("javascript:" + error + "('"
					+ encode.escape(errStr) + "');");
		}

	}

	@JavascriptInterface
	public void post(final String http, final String posted,
			final String success, final String error) {
		// Only the URL and the two function names are checked here; posted is parsed later in
		// ajaxposthttp.
		if (!XunUrl.isOwn(http, success, error)) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ajaxposthttp(http, posted, success, error);
			}
		});

	}
}
