/*
 * Shows the user's invite code and an HTML explanation, and builds and shares an invite poster.
 * Invite data lives in map: onCreateViewLazy fills it from JSON cached in preferences, then
 * requestInvite refetches it, rewrites the cache and reloads the views. A share click runs
 * requestInviteAndShare, whose success leads to request_bgimg, which takes the background from
 * ACache or the network, and then to sharePoster, which draws a QR code of Freg on it and hands it
 * to the WeChat or QQ path chosen by type. isdownload allows one request chain at a time,
 * shareflag blocks new shares and isLocation blocks repeat screen launches, mainly until
 * onResumeLazy clears them.
 */
package com.selnero.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.interfaces.GetResultListener;
import com.selnero.jdtt.R;
import com.selnero.jdtt.Xun_TudiActivity;
import com.selnero.jdtt.Xun_mianduimianActivity;
import com.selnero.jdtt.Xun_zmzqActivity;
import com.selnero.tools.QrcodeUtils;
import com.selnero.tools.encode;
import com.selnero.utils.ACache;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ShareUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.ScrollWebview;
import com.shizhefei.fragment.LazyFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All clicks come to onClick, which dispatches on the view id.
 */
public class Xun_shoutuFragment extends LazyFragment implements View.OnClickListener{

	/**
	 * Host activity, captured in onCreateViewLazy and used for toasts, preferences, the cache and
	 * intents.
	 */
	private Context context;
	
	/**
	 * The four click targets: the first three start a share with type 0, 1 and 2, and the last
	 * opens Xun_mianduimianActivity.
	 */
	private LinearLayout weixinhaoyou,pengyouquan,qqyaoqing,mianduimian;
	/**
	 * Also the share lock: onClick starts a share only at -1, and the share methods set it. Only
	 * onResumeLazy or a WeChat SDK error puts it back to -1.
	 */
	private int shareflag = -1;  //微信朋友圈，微信好友，QQ 的分享标识  默认-1 初始化，0：微信 1：朋友圈 2：QQ  
	 /**
	  * yqmid shows FinviteCode, while value7 and value8 open Xun_zmzqActivity and
	  * Xun_TudiActivity.
	  */
	 private TextView yqmid,value7,value8;
	/**
	 * Renders the Fexplain HTML, and loadui makes it visible once the page finishes loading.
	 */
	private ScrollWebview mWebView;
	 /**
	  * Last server data object as JSON text, read once in onCreateViewLazy; it is empty when
	  * nothing was stored.
	  */
	 private String yaoqing_json;
	 /**
	  * Set when a click starts another screen and cleared in onResumeLazy, so further taps before
	  * returning launch nothing more.
	  */
	 private boolean isLocation = false;
	 /**
	  * Shared guard for both invite requests: while it is true, no second request is sent. For a
	  * share it stays true until the poster is composed or the image fails.
	  */
	 private boolean isdownload = false;
	 /**
	  * Bitmap cache keyed by the Fimage URL, holding downloaded poster backgrounds.
	  */
	 private ACache mCache;
	 /**
	  * Invite fields by name. Both requests replace it with a new map of twelve keys, while the
	  * cache path copies every key of the stored object.
	  */
	 private HashMap<String, String> map = new HashMap<String, String>();
	 /**
	  * Tapping it copies FshortUrl to the clipboard.
	  */
	 private TextView copytext;
	 
	 
	 
	 /**
	  * Clears both click locks, so the buttons work again after the user comes back from a
	  * launched screen or a share.
	  */
	 @Override
	protected void onResumeLazy() {
		 isLocation = false;
		 if (shareflag != -1) {
			 shareflag = -1;
		}
	}

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		 super.onCreateViewLazy(savedInstanceState);
		 
		 // Every findViewById below depends on this layout being set first.
		 setContentView(R.layout.xun_fragment_shoutu);
		 context = getActivity();
		 weixinhaoyou = (LinearLayout) findViewById(R.id.weixinhaoyou);
		 weixinhaoyou.setOnClickListener(this);
		 pengyouquan = (LinearLayout) findViewById(R.id.pengyouquan);
		 pengyouquan.setOnClickListener(this);
		 qqyaoqing = (LinearLayout) findViewById(R.id.qqyaoqing);
		 qqyaoqing.setOnClickListener(this);
		 mianduimian = (LinearLayout) findViewById(R.id.mianduimian);
		 mianduimian.setOnClickListener(this);
		 value7 = (TextView) findViewById(R.id.value7);
		 value7.setOnClickListener(this);
		 value8 = (TextView) findViewById(R.id.value8);
		 value8.setOnClickListener(this);
		 copytext = (TextView) findViewById(R.id.copytext);
		 copytext.setOnClickListener(this);
		 
		 yqmid = (TextView) findViewById(R.id.yqmid);
		 
		 
		 mWebView = (ScrollWebview) findViewById(R.id.webview);
		 
			// Opened here so that request_bgimg can look up backgrounds later.
			mCache = ACache.get(context);
			 
			 yaoqing_json = PreferenceUtils.getPrefString(context,
					"yaoqing_json", "");
			// With cached data the screen fills at once, before the network answers; with none it
			// stays empty until requestInvite succeeds.
			if (!yaoqing_json.equals("")) {
				try {
					JSONObject jsonObj = new JSONObject(yaoqing_json);
					// Copies every key of the stored object, each value read with getString.
					Iterator<String> sIterator = jsonObj.keys();
					while (sIterator.hasNext()) {
						// 获得key
						String key = sIterator.next();
						// 根据key获得value
						String value = jsonObj.getString(key);
						map.put(key, value);
					}
					
					loadui();
					
				} catch (JSONException e) {
					// A corrupt cache skips loadui, but the request below still runs.
					e.printStackTrace();
				}
			}
		 // Runs even when the cache was used, so the stored copy is refreshed each time the view
		 // is built.
		 requestInvite();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.weixinhaoyou:	
				
				// Ignored while shareflag is not -1, that is, when a share was already started
				// since the last resume.
				if (shareflag == -1) {
					// The values 0, 1 and 2 pick WXSession, WXTimeline and shareqq in sharePoster.
					requestInviteAndShare(0);
				}
				break;
			case R.id.pengyouquan:	
				if (shareflag == -1) {
					requestInviteAndShare(1);
				}
				break;			
			case R.id.qqyaoqing:	
				if (shareflag == -1) {
					requestInviteAndShare(2);
				}
				break;
			case R.id.mianduimian:	
				// One isLocation flag guards all three screen launches, so one tap blocks the
				// other two as well until onResumeLazy.
				if (!isLocation) {
					isLocation = true;
					Intent intent = new Intent(context, Xun_mianduimianActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.value7:	
				if (!isLocation) {
					isLocation = true;
					Intent valueintent = new Intent(context, Xun_zmzqActivity.class);
					startActivity(valueintent);
				}
			break;
			case R.id.value8:
				if (!isLocation) {
				isLocation = true;
				Intent valueintent = new Intent(context,  Xun_TudiActivity.class);
				startActivity(valueintent);
			}
			break;
			case R.id.copytext:
	               // Copies FshortUrl as plain text, using whatever map holds at that moment,
	               // whether cached or fresh.
	               ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	             //将文本内容放到系统剪贴板里。
	               ClipData clip = ClipData.newPlainText("Label",map.get("FshortUrl"));  
	               cmb.setPrimaryClip(clip);  
                Toast.makeText(context, "已成功复制到剪贴板", Toast.LENGTH_SHORT).show();
			break;	
			default:
			break;
		}
	}
	/**
	 * Pushes map into the views: the invite code goes into yqmid and Fexplain goes into the web
	 * view as HTML. It is called from the cache path and from both requests after map is rebuilt.
	 */
	private void loadui() {
		 
		yqmid.setText(map.get("FinviteCode"));
		
		 // The inline style prefix sets 12px text and zero margin on every element of Fexplain,
		 // loaded as UTF-8 HTML with a null base URL.
		 mWebView.loadDataWithBaseURL(null, "<style>*{font-size:12px;margin:0px}</style>"+map.get("Fexplain"), "text/html","utf-8", null);	 
		 // Each call installs a new client whose only job is to reveal the web view when loading
		 // ends.
		 mWebView.setWebViewClient(new WebViewClient() {
			 @Override
			public void onPageFinished(WebView view, String url) {
			 super.onPageFinished(view, url);
			 mWebView.setVisibility(View.VISIBLE);
		 }
		 });
	 }
	 
	
		/**
		 * Posts the user id from LocalUserData to the invite endpoint. On status 1 with an object
		 * under data, it rebuilds map, stores data in preferences and refreshes the views. Any
		 * other status, a data value that is not an object, a missing field or bad JSON gives the
		 * error toast, and the views and the stored JSON stay as they were.
		 */
		private void requestInvite() {
			// Skipped while isdownload is set, which includes the time a share request or its
			// image download is under way.
			if (!isdownload) {
				isdownload = true;
				OkHttpUtils
						.post()
						.url(encode.encode(XunUrl.appInviteCode))
						.addHeader("Accept-Encoding", "utf-8")
						.addParams(
								"userId",
								LocalUserData
										.get(MyApp.getInstance().getSQLHelper())
										.getUser().getId()).build()
						.execute(new StringCallback() {
							@Override
							public void onError(Call call, Exception e, int id) {
								isdownload = false;
								Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
							}
	
							@Override
							public void onResponse(String response, int id) {
								// Cleared before parsing, so every outcome of this response frees
								// the guard.
								isdownload = false;
								
								try {
									JSONObject jsonObject = new JSONObject(response);
									int ret = jsonObject.getInt("status");
									if (ret == 1) {
										// data must be a JSON object; a string or an array under
										// data counts as an error.
										if (JSONObject.class.isInstance(jsonObject.get("data"))) {
											JSONObject data = jsonObject.getJSONObject("data");
											// Starting from a fresh map drops any key that is not
											// among the twelve read below.
											map = new HashMap<String, String>();
											
											map.put("Ftype", data.getString("Ftype"));
											map.put("Ftitle", data.getString("Ftitle"));
											map.put("Fdesc",data.getString("Fdesc"));
											map.put("Fimage", data.getString("Fimage"));
											map.put("Freg", data.getString("Freg"));
											map.put("Fwidth",data.getString("Fwidth"));
											map.put("Fheight", data.getString("Fheight"));
											map.put("Ftop", data.getString("Ftop"));
											map.put("Fleft", data.getString("Fleft"));
											map.put("FinviteCode",data.getString("FinviteCode"));
											map.put("FshortUrl", data.getString("FshortUrl"));
											map.put("Fexplain", data.getString("Fexplain"));
											
											// The object is stored only after all twelve getString
											// calls have succeeded.
											PreferenceUtils.setPrefString(context,"yaoqing_json",data.toString());// 提交本地化
											loadui();	
										}
										else {
											Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
										}
									}
									else {
										Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
									}
									
								} catch (JSONException e) {
									Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
						});
			}
		}

		
		/**
		 * Same request as requestInvite(), then builds and shares the poster for type. isdownload is
		 * not cleared on success here; request_bgimg or sharePoster clears it.
		 */
		private void requestInviteAndShare(final int type) {
			if (!isdownload) {
				isdownload = true;
				OkHttpUtils
						.post()
						.url(encode.encode(XunUrl.appInviteCode))
						.addHeader("Accept-Encoding", "utf-8")
						.addParams(
								"userId",
								LocalUserData
										.get(MyApp.getInstance().getSQLHelper())
										.getUser().getId()).build()
						.execute(new StringCallback() {
							@Override
							public void onError(Call call, Exception e, int id) {
								isdownload = false;
								Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
							}
	
							@Override
							public void onResponse(String response, int id) {
								
								try {
									JSONObject jsonObject = new JSONObject(response);
									int ret = jsonObject.getInt("status");
									if (ret == 1) {
										if (JSONObject.class.isInstance(jsonObject.get("data"))) {
											JSONObject data = jsonObject.getJSONObject("data");
											map = new HashMap<String, String>();
											map.put("Ftype", data.getString("Ftype"));
											map.put("Ftitle", data.getString("Ftitle"));
											map.put("Fdesc",data.getString("Fdesc"));
											map.put("Fimage", data.getString("Fimage"));
											map.put("Freg", data.getString("Freg"));
											map.put("Fwidth",data.getString("Fwidth"));
											map.put("Fheight", data.getString("Fheight"));
											map.put("Ftop", data.getString("Ftop"));
											map.put("Fleft", data.getString("Fleft"));
											map.put("FinviteCode",data.getString("FinviteCode"));
											map.put("FshortUrl", data.getString("FshortUrl"));
											map.put("Fexplain", data.getString("Fexplain"));
											
											PreferenceUtils.setPrefString(context,"yaoqing_json",data.toString());// 提交本地化
											// The views refresh before the poster is built, so the
											// screen shows the new data even if the image step
											// fails.
											loadui();	
											// Must follow the map refill, because request_bgimg
											// and sharePoster read Fimage, Freg and the size and
											// position fields from it.
											request_bgimg(type);
	
										}
										else {
											isdownload = false;
											Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
										}
									}
									else {
										isdownload = false;
										Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
									}
									
								} catch (JSONException e) {
									isdownload = false;
									Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
						});
			}
		}

		

		/**
		 * Gets the poster background for the Fimage in map, from mCache when it is there and
		 * otherwise by a GET download. On success sharePoster receives the bitmap; a download
		 * error or a null bitmap only clears isdownload, with no toast.
		 */
		private void request_bgimg(final int type) {
			// The Fimage URL itself is the cache key, so a new URL from the server means a fresh
			// download.
			Bitmap originalBitmap = mCache.getAsBitmap(map.get("Fimage"));
			if (originalBitmap == null) {
				OkHttpUtils
				.get()
						.url(map.get("Fimage"))
						.addHeader("Accept-Encoding", "utf-8")
						.build()
						.execute(new BitmapCallback() {
							@Override
							public void onError(Call call, Exception e, int id) {
								isdownload = false;
							}
							@Override
							public void onResponse(Bitmap originalBitmap, int id) {
								if (originalBitmap != null) {
									sharePoster(type,originalBitmap);
									// Cached after sharePoster has run, so later shares of the same
									// image skip the download.
									mCache.put(map.get("Fimage"), originalBitmap);
								}
								else {
									isdownload = false;
								}
							}
						});
			}
			else {
				// On a cache hit the poster is built at once, with no network wait.
				sharePoster(type,originalBitmap);
			}
		}
		
		
		
		
		/**
		 * Draws the QR code for Freg onto a copy of the background and sends the poster to the
		 * channel chosen by type. Fwidth, Fheight, Fleft and Ftop must be integer strings, because
		 * Integer.parseInt throws NumberFormatException otherwise. For example, Fwidth 200,
		 * Fheight 200, Fleft 50 and Ftop 600 give a 200 by 200 code whose top-left corner sits 50
		 * px from the left and 600 px from the top.
		 */
		private void sharePoster(final int type, Bitmap originalBitmap) {
			String content = map.get("Freg");
			// A mutable RGB_565 copy, so the bitmap passed in, possibly the cached one, is not
			// drawn on. RGB_565 keeps no alpha.
			Bitmap background = originalBitmap.copy(Bitmap.Config.RGB_565, true);
			Bitmap qrCode = QrcodeUtils.createQRImage(content,Integer.parseInt(map.get("Fwidth")),Integer.parseInt(map.get("Fheight")));
			Bitmap poster = Bitmap.createBitmap(background);
			Canvas canvas = new Canvas(poster);
			Paint paint = new Paint();
			// 在 0，0坐标开始画入bg
		    canvas.drawBitmap(background, 0, 0, paint);
		    // 在 Fleft、Ftop 位置画入二维码
		    Paint paintBitmap = new Paint();
		    canvas.drawBitmap(qrCode,Integer.parseInt(map.get("Fleft")),Integer.parseInt(map.get("Ftop")), paintBitmap);
		    
		    canvas.save();
		    canvas.restore();
		    // Cleared before the hand-off, so from here on shareflag alone holds the share lock.
		    isdownload = false;	
		    
			// Only 0, 1 and 2 dispatch; any other type builds the poster and shares nothing.
			if (type ==0) {
				WXSession(poster);
			}
		    else if (type ==1) {
		    	WXTimeline(poster);
			}
			else if (type ==2) {
				shareqq(poster);
			}
		}
	
		
		/**
		 * Shares with channel number 1, the same value shareflag uses. When Ftype is "2" it sends
		 * the poster image. Otherwise it passes Ftitle, Fdesc, an empty string and Freg to the SDK
		 * helper.
		 */
		private void WXTimeline(final Bitmap bitmap) {
			shareflag = 1;
			// Ftype must be present in map. The value "2" picks the image share and any other
			// value the text share, even though the poster was built either way.
			if (map.get("Ftype").equals("2")) {
				ShareUtils.shareWXIMG(getActivity(), 1,bitmap);
			}
			else {
				ShareUtils.throughSdkShareWX(context, getActivity(), map.get("Ftitle"), map.get("Fdesc"), "", map.get("Freg"), 1, new GetResultListener() {  //分享微信
					@Override
					public void onSuccess(Object result) {
					}
					@Override
					public void onError() {
						// Only an error reopens sharing; after a success shareflag stays set until
						// onResumeLazy.
						shareflag = -1;
					}
				});
			}
		}
		/**
		 * Works the same way as WXTimeline, but with channel number 0 and shareflag 0.
		 */
		private void WXSession(final Bitmap bitmap) {
			shareflag = 0;
			if (map.get("Ftype").equals("2")) {
				ShareUtils.shareWXIMG(getActivity(), 0,bitmap);
			}
			else {
				ShareUtils.throughSdkShareWX(context, getActivity(), map.get("Ftitle"), map.get("Fdesc"), "", map.get("Freg"), 0, new GetResultListener() {  //分享微信
					@Override
					public void onSuccess(Object result) {
					}
					@Override
					public void onError() {
						shareflag = -1;
					}
				});
			}
		}
	
		
		/**
		 * With Ftype "2" the poster goes through ShareQQImage; otherwise an intent sends Ftitle, a
		 * newline and Freg as text. There is no callback here, so shareflag 2 is cleared only by
		 * onResumeLazy.
		 */
		private void shareqq(final Bitmap bitmap) {
			shareflag = 2;
			if (map.get("Ftype").equals("2")) {
				ShareUtils.ShareQQImage(getActivity(), bitmap);
			}
			else {
				ShareUtils.throughIntentShareQQDesc(getActivity(), map.get("Ftitle")+"\n"+map.get("Freg"));
			}
		}
}
