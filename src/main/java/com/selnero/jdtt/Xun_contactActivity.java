/*
 * Shows a contact page as HTML inside a WebView and lets that page's script call back into the
 * activity. On start, initView reads the stored profile JSON. If there is none and the user id is
 * not "0", getHead fetches it, stores it and then calls loadHead. loadHead takes the Fcontact URL
 * from the profile and serves the page from ACache, or downloads it and caches it for seven days;
 * loadwebview then renders it. Script on the page reaches the methods exposed under "ajax" to copy
 * an id and launch another app, save a QR image, open links, and get a height scaled to its own
 * width.
 */
package com.selnero.jdtt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Xun_contactActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private Dialog dialog;
	private LinearLayout back;
	private ScrollWebview mWebView;
	private ACache mCache;
	/**
	 * Page HTML, written by loadHead from the cache or by the download callback, and read by
	 * loadwebview.
	 */
	private String html;
	private String head_json;
	/**
	 * The Fcontact address, used both as the download URL and as the ACache key.
	 */
	private String url = "";
	private RelativeLayout head;
	private ScrollBottomScrollView scrollview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xun_contact);
		context = this;
		
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		
		mWebView = findViewById(R.id.webview);
		scrollview = findViewById(R.id.scrollview);
		
		head = findViewById(R.id.head);
		
		mCache = ACache.get(context);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		head_json = PreferenceUtils.getPrefString(context, "head_json", "");
		// An empty string means no profile has been stored yet; getHead then fetches one and calls
		// loadHead itself once it has saved it.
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
		// This is read again from preferences because getHead's callback calls this method right
		// after storing new JSON.
		head_json = PreferenceUtils.getPrefString(context, "head_json", "");
		if (head_json.equals("")) {
			return;
		} else {
			try {
				JSONObject obj = new JSONObject(head_json);
				// A missing key throws JSONException, which is caught below. The literal "null" is
				// also rejected because getString turns a JSON null into the text "null".
				String Fcontact = obj.getString("Fcontact");
				if (!Fcontact.equals("null") && !Fcontact.equals("")) {
					url = Fcontact;
					// A null result means there is no cached copy, so the page is downloaded,
					// cached and then rendered.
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
	}
	
	/**
	 * 下载html
	 */
	private void downloadpage(){
		// The dialog stays open until onPageFinished or the download's onError closes it.
		dialog = ProgressUtils.createLoadingDialog(context, "加载中...");
		OkHttpUtils.get().url(url).addHeader("Accept-Encoding", "utf-8").build()
		.execute(new com.zhy.http.okhttp.callback.StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						ProgressUtils.closeDialog(dialog);
						Toast.makeText(context, "数据异常",
								Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onResponse(String response, int id) {
						html = response;						
						// 缓存七天
						mCache.put(url, response, 604800);
						loadwebview();
					}
				});
	}
	
	/**
	 * 加载网页
	 */
	@SuppressLint("JavascriptInterface")
	private void loadwebview(){
		// The HTML is loaded as data with no base URL, so the page is not tied to the Fcontact
		// address.
		mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		// The WebView and scroll view are made visible only when a page has finished loading, and
		// the loading dialog is closed at the same point.
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ProgressUtils.closeDialog(dialog);
				mWebView.setVisibility(View.VISIBLE);
				scrollview.setVisibility(View.VISIBLE);
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page script sees this activity as "ajax". Only methods marked @JavascriptInterface are
		// callable from it.
		mWebView.addJavascriptInterface(this, "ajax");
	}
	
	
	/**
	 * 获取用户信息
	 */
	private void getHead() {
		// 用户已登录时向服务器获取用户信息
		if (!LocalUserData.get(MyApp.getInstance().getSQLHelper())
				.getUser().getId().equals("0")) {
			// The same user id is sent as the userId form field. The reply is used only when
			// status is 1 and data is a JSON object.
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
										// The whole data object is stored so that loadHead can
										// later read Fcontact from it.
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
	 * 微信
	 */
	@JavascriptInterface
	public void weixin(final String wechatId) {
		// An empty id skips the clipboard copy and the toast, but the app is still launched.
		if(!wechatId.equals("")){
			 ClipboardManager cm = (ClipboardManager) context
					 .getSystemService(Context.CLIPBOARD_SERVICE);
					 // 将文本内容放到系统剪贴板里。
					 cm.setPrimaryClip(ClipData.newPlainText("Label", wechatId));
		}
		// An explicit launcher intent aimed at the hard-coded package and activity; NEW_TASK
		// starts it in its own task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName cn = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(cn);
		startActivity(intent);
		if(!wechatId.equals("")){
			Toast.makeText(context, "已复制微信号到剪贴板", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 微信群
	 */
	@JavascriptInterface
	public void weixingroup(final String qrUrl) {
		// A URL that isOwn rejects is ignored silently, with no request and no toast.
		if (!XunUrl.isOwn(qrUrl)) return;
		OkHttpUtils
		.get()
		.url(qrUrl)
		.addHeader("Accept-Encoding", "utf-8").build()
		.execute(new BitmapCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Toast.makeText(Xun_contactActivity.this,"二维码获取失败", Toast.LENGTH_SHORT).show();
						
					}
					@Override
					public void onResponse(Bitmap response, int id) {
						// The image is written to DCIM/Camera before the other app is opened, so
						// the toast's instruction refers to a saved file. A failed write is only
						// logged.
						saveCroppedImage(response);
						Intent intent = new Intent(Intent.ACTION_MAIN);
						ComponentName cn = new ComponentName("com.tencent.mm",
								"com.tencent.mm.ui.LauncherUI");
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setComponent(cn);
						startActivity(intent);
						Toast.makeText(context, "已保存二维码，请使用微信扫一扫功能",
								Toast.LENGTH_SHORT).show();
					}
				});
		

	}
	
	/**
	 * qq群
	 */
	@JavascriptInterface
	public void qqgroup(final String url) {
		// The intent carries only the data URI, so the system resolves it from the URI alone. Any
		// exception from startActivity, such as no matching activity, becomes a toast.
		Intent intent = new Intent();  
		intent.setData(Uri.parse(url));  
	    try {  
	        startActivity(intent);  
	    } catch (Exception e) {  
	        Toast.makeText(context, "未安装手机QQ或安装的版本不支持", Toast.LENGTH_SHORT).show();  
	    }   
	}

	
	/**
	 * 打开位置链接
	 */
	@JavascriptInterface
	public void location(final String url) {
		// Only URLs accepted by isOwn are opened with ACTION_VIEW.
		if (!XunUrl.isOwn(url)) return;
		Uri uri = Uri.parse(url);  
		Intent it = new Intent(Intent.ACTION_VIEW, uri);  
        startActivity(it);  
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
				// This is the screen height minus the header and the status bar, converted into
				// the page's width units. For example, on a 1080×1920 screen with a 150 px header,
				// a 72 px status bar and pageWidth "750": (1920−150−72) × (750/1080) = 1698 ×
				// 0.694 ≈ 1179.2. A non-numeric pageWidth makes parseFloat throw.
				float height_set = (dm.heightPixels
						- headlp.height - resources
						.getDimensionPixelSize(resourceId))
						* (Float.parseFloat(pageWidth) / dm.widthPixels);
				// The value is passed as a quoted string to a page function named getheight.
				mWebView.loadUrl("javascript:getheight('"+height_set+"');");
			}});
	}
	
	/**
	 * 保存图片
	 */
	private void saveCroppedImage(Bitmap b) {
		// mkdir creates only the last directory, so Camera is created only if DCIM already exists.
		File file = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				.toString() + "/Camera");
		if (!file.exists())
			file.mkdir();

		// The file name is a 14-digit timestamp to the second.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyyMMddHHmmss"); // 获取当前时间，进一步转化为字符串
		Date date = new Date();
		String str = formatter.format(date);
		String filename = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				.toString() + "/Camera/IMG" + str + ".jpg"; // 照片命名
		file = new File(filename); // 该照片的绝对路径
		try {
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality is 50 on the 0–100 scale.
			b.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
