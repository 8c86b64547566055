/*
 * Drives a ViewPager of short-video pages by reusing a pool of ten inflated item layouts: pageview
 * holds one view per feed item whose tag carries that item's data map, and position % 10 picks the
 * pooled layout in showview that displays it. addViewmode adds items at either end and fills the
 * pool on first use, instantiateItem copies an item's tag onto its pooled layout, and setdata
 * binds that layout's widgets, clicks and touch gestures from the map. notifyDataSetChanged and
 * getItemPosition work as a pair to make the pager rebuild its pages after data changes. Share and
 * comment popups, comment posting, count refreshes and image caching run through OkHttpUtils
 * callbacks. Those callbacks share the adapter's fields, so the widget fields hold whichever view
 * was bound or opened last.
 */
package com.selnero.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.interfaces.GetResultListener;
import com.selnero.jdtt.R;
import com.selnero.jdtt.Xun_shipinview2Activity;
import com.selnero.tools.encode;
import com.selnero.utils.ACache;
import com.selnero.utils.Dp;
import com.selnero.utils.FastClickUtil;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ShareUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.FullScreenVideoView;
import com.selnero.view.IconView;
import com.selnero.view.LoveLayout;
import com.quataro.base.widget.xrefreshview.XRefreshViewPop;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class Xun_MyPagerAdapter extends PagerAdapter {
	/**
	 * Owning screen; supplies device size, dialogs, fullscreen toggles and like and info updates
	 * used throughout.
	 */
	private Xun_shipinview2Activity activity;
	/**
	 * One entry per feed item; only its tag (a HashMap of item fields) is used, and its size is
	 * the page count.
	 */
	public ArrayList<View> pageview;
	/**
	 * Pool of ten reusable item layouts, empty until the first addViewmode call; position 13 is
	 * shown by showview.get(3).
	 */
	public ArrayList<View> showview;

	private LayoutInflater layoutInflater;

	// 移除已经销毁的页面视图
	public void setPageview(ArrayList<View> pv) {
		// Walks the old list before replacing it, so each old position is detached from the pager
		// holding its pooled layout; pooled layouts with no parent are skipped inside destroyItem.
		for (int i = 0; i < pageview.size(); i++) {
			int poi = i % 10;
			ViewGroup v = (ViewGroup) showview.get(poi).getParent();
			destroyItem(v, i, null);
		}
		// Resetting mChildCount stops getItemPosition from reporting stale pages as removed until
		// the next notifyDataSetChanged.
		this.pageview = pv;
		mChildCount = 0;
		System.gc();
	}

	/**
	 * Any position past the last item returns null, which callers such as destroyItem treat as
	 * nothing to remove.
	 */
	public View getView(int position) {
		if (position > pageview.size() - 1) {
			return null;
		} else {
			// Several positions share one pooled layout (3, 13, 23 all map to slot 3), so the view
			// returned belongs to whichever of them was bound last.
			return showview.get(position % 10);
		}
	}

	@Override
	public int getCount() {
		return pageview.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the pooled layout itself as the page key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		System.out.println("移除的position：" + position);
		if (container == null) {
			return;
		}
		View faview = getView(position);
		if (faview == null) {
			return;
		}

		// A tag is present only once instantiateItem or setdata has given the layout an item's
		// data, and only then is the video checked.
		if (faview.getTag() != null) {
			FullScreenVideoView video = faview.findViewById(R.id.video);
			// 当前正在播放
			if (video.isPlaying()) {
				video.stopPlayback();
			}
		}
		container.removeView(getView(position));
	}

	/**
	 * Clears every child from whatever parent currently holds the pooled layout, then removes the
	 * given page object from the container.
	 */
	public void destroyItemvoid(ViewGroup container, int position, Object object) {
		int poi = position % 10;

		ViewGroup v = (ViewGroup) showview.get(poi).getParent();
		if (v != null) {
			v.removeAllViews();
		}
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		System.out.println("添加ID：" + position);
		// Remembers the last position the pager asked for.
		addid = position;

		View curview = showview.get(position % 10);
		// Copies the item's data onto the shared layout so later code (setdata, updateData,
		// destroyItem) reads this item's fields from it.
		curview.setTag(pageview.get(position).getTag());
		ViewGroup view = (ViewGroup) curview.getParent();
		// A layout that already has a parent is still attached for another position in the same
		// slot, so it is not added again; any video in it is stopped, along with the first video
		// found under the container.
		if (view != null) {
			FullScreenVideoView video = curview.findViewById(R.id.video);
			// 当前正在播放
			if (video.isPlaying()) {
				video.stopPlayback();
			}

			if (curview != container) {
				view = (ViewGroup) container.getParent();
				if (view != null) {
					FullScreenVideoView video2 = container.findViewById(R.id.video);
					// 当前正在播放
					if (video2.isPlaying()) {
						video2.stopPlayback();
					}
				}
			}
		} else {
			((ViewPager) container).addView(curview);
		}
		// The caller receives the same object that getView(position) would return for this slot.
		return curview;
	}

	/**
	 * Only bitmap-backed drawables are handled; the bitmap is recycled before the image is
	 * cleared, and the view must not draw that bitmap again afterwards.
	 */
	public void cleanImageView(ImageView imageView) {

		Drawable drawable = imageView.getDrawable();
		if (!(drawable instanceof BitmapDrawable))
			return;
		BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
		Bitmap bitmap = bitmapDrawable.getBitmap();
		bitmap.recycle();
		imageView.setImageDrawable(null);
		System.out.println("我回收了图片");
	}

	/**
	 * The view pool stays empty here and is filled by the first addViewmode call, so items must be
	 * added through it before the pager asks for pages.
	 */
	public Xun_MyPagerAdapter(Xun_shipinview2Activity activity, ArrayList<View> list) {
		this.activity = activity;
		pageview = list;
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		showview = new ArrayList<View>();

		// Reads the stored login JSON to pick the name sent with comments: the nick when present,
		// otherwise a label built from Fid. An empty preference or malformed JSON leaves userName
		// as the empty string, because field initializers run before this body.
		String jsons = PreferenceUtils.getPrefString(activity, "head_json", "");// 登录信息
		if (!jsons.equals("")) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsons);
				if (obj.getString("Fnick").equals("null") || obj.getString("Fnick").equals("")) {
					userName = "用户ID：" + obj.getString("Fid");
				} else {
					userName = obj.getString("Fnick");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<View> getShowview() {
		return showview;
	}

	public ArrayList<View> getPageview() {
		return pageview;
	}

	/**
	 * Refreshes the comment and praise counts on the pooled layout from its tag map, for callers
	 * that have already updated that map.
	 */
	public void updateData(int position) {
		View curview = showview.get(position % 10);
		HashMap<String, String> map = (HashMap<String, String>) curview.getTag();
		TextView commentNum = curview.findViewById(R.id.commentNum);
		commentNum.setText(map.get("FcommentNum"));
		TextView bottom_dianzanNum = curview.findViewById(R.id.bottom_dianzanNum);
		bottom_dianzanNum.setText(map.get("FpraiseNum"));
	}

	private String CommentId = "";// 最后的评论ID
	private int page = 1;
	private int mChildCount = 0;

	/**
	 * Registers a feed item: the pool is inflated once, the item's data is copied into a fresh map
	 * tagged on itemView, and its video redirect lookup starts in the background.
	 */
	public void addViewmode(View itemView, HashMap<String, String> data, String position) {
		if (showview.size() == 0) {
			// Ten layouts, matching the % 10 used everywhere to map positions to pool slots.
			int maxnum = 10;
			for (int i = 0; i < maxnum; i++) {
				View view = layoutInflater.inflate(R.layout.xun_shipinview2item, null);
				showview.add(view);
			}
		}

		// Copying keeps later writes to the tag (duration, FvedioUrl2) out of the caller's map.
		HashMap<String, String> map = new HashMap<>();
		Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			map.put(entry.getKey(), entry.getValue());
		}
		map.put("duration", "0");
		itemView.setTag(map);
		setvideourl(itemView);

		// "left" prepends and shifts every existing position up by one (old position 3 becomes 4
		// and moves to slot 4); "right" appends; any other value tags the view but adds no page.
		if (position.equals("left")) {
			pageview.add(0, itemView);
			leftposition = 0;
		} else if (position.equals("right")) {
			pageview.add(itemView);
		}
	}

	private int addid = 0;
	private ArrayList<HashMap<String, String>> list = new ArrayList<>();

	/**
	 * Records the current page count so getItemPosition can report that many pages as changed
	 * during the rebuild that follows.
	 */
	@Override
	public void notifyDataSetChanged() {
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {

		if (mChildCount > 0) {
			mChildCount--;
			return POSITION_NONE;
		}

		return super.getItemPosition(object);
	}

	/**
	 * Binds one pooled item layout from its tag map: texts, sizes, click handlers for back,
	 * comments, share, the comment bar and likes, and the tap gesture on the video. Call it after
	 * the tag has been set, since every handler closes over this map's Fid.
	 */
	public void setdata(final View v) {

		// 页面的TAG中保存了该条目的数据
		final HashMap<String, String> map = (HashMap<String, String>) v.getTag();

		final String Fid = map.get("Fid");

		LinearLayout back = v.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});

		// title and come are adapter fields, so they are overwritten on every bind and point at
		// the last bound layout.
		title = v.findViewById(R.id.title);
		title.setText(map.get("Ftitle"));

		come = v.findViewById(R.id.come);
		// The literal string "null" from the feed is replaced with a fixed source label.
		if (map.get("Fcome").equals("null")) {
			come.setText("鸡冻头条");
		} else {
			come.setText(map.get("Fcome"));
		}

		TextView commentNum = v.findViewById(R.id.commentNum);
		commentNum.setText(map.get("FcommentNum"));
		commentNum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// ispop is set while either popup is open and cleared on dismiss, so repeated taps
				// cannot stack popups.
				if (!ispop) {
					showCommentPopup(view, Fid);
				}
			}
		});

		commentImg = v.findViewById(R.id.commentImg);
		commentImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ispop) {
					showCommentPopup(view, Fid);
				}
			}
		});

		ImageView bigimg = v.findViewById(R.id.bigimg);
		ViewGroup.MarginLayoutParams bigimgParam = (MarginLayoutParams) bigimg.getLayoutParams();
		// Stretches the cover image to the full device height before the image is loaded into it.
		bigimgParam.height = activity.getDevheight();
		bigimg.setLayoutParams(bigimgParam);

		bigimg.setVisibility(View.VISIBLE);

		// Fills the cover from the cache or the network; see setloadimg.
		setloadimg(map.get("Fimage"), R.id.bigimg, v);

		LinearLayout share = v.findViewById(R.id.share);
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ispop) {
					showPopupWindow(view, Fid);
				}
			}
		});

		layout_input = v.findViewById(R.id.layout_input);
		layout_input.setVisibility(View.VISIBLE);
		// Opens the comment bar: leaves fullscreen, swaps layout1 for write_pinglun and focuses
		// input2. The keyboard call is delayed 100 ms so focus is in place first, and
		// toggleSoftInput toggles, so a keyboard already showing would close.
		layout_input.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				activity.setnofullscreen();
				layout1 = v.findViewById(R.id.layout1);
				layout1.setVisibility(View.GONE);
				write_pinglun = v.findViewById(R.id.write_pinglun);
				write_pinglun.setVisibility(View.VISIBLE);
				EditText input2 = v.findViewById(R.id.input2);
				input2.setFocusable(true);
				input2.setFocusableInTouchMode(true);
				input2.requestFocus();
				input2.requestFocusFromTouch();

				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						showInputMethod();
					}
				}, 100);
			}
		});

		face_Content = v.findViewById(R.id.face_Content);
		ViewGroup.MarginLayoutParams face_ContentParam = (MarginLayoutParams) face_Content.getLayoutParams();
		// Places the face panel 200 dp above the bottom of the screen, using the screen density
		// for the conversion.
		face_ContentParam.topMargin = activity.getDevheight()
				- Dp.dip2px(200.0f, activity.getResources().getDisplayMetrics().density);
		face_Content.setLayoutParams(face_ContentParam);


		come = v.findViewById(R.id.come);
		ViewGroup.MarginLayoutParams comeParam = (MarginLayoutParams) come.getLayoutParams();
		// Width is the screen width less 22 dp of padding; the title below uses 24 dp.
		comeParam.width = activity.getDevwidth()
				- Dp.dip2px(22, activity.getResources().getDisplayMetrics().density);
		come.setLayoutParams(comeParam);

		title = v.findViewById(R.id.title);
		ViewGroup.MarginLayoutParams titleParam = (MarginLayoutParams) title.getLayoutParams();
		titleParam.width = activity.getDevwidth()
				- Dp.dip2px(24, activity.getResources().getDisplayMetrics().density);
		title.setLayoutParams(titleParam);

		write_pinglun = v.findViewById(R.id.write_pinglun);
		// The comment bar starts hidden on every bind, because pooled layouts may still carry an
		// open bar from an earlier item.
		write_pinglun.setVisibility(View.GONE);
		write_pinglun.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// Same opening sequence as layout_input, but it clears the fullscreen flags on the
				// window directly instead of calling activity.setnofullscreen.
				WindowManager.LayoutParams param = activity.getWindow().getAttributes();
				param.flags = param.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN); // 取消全屏设置
				activity.getWindow().setAttributes(param);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

				LinearLayout layout1 = v.findViewById(R.id.layout1);
				layout1.setVisibility(View.GONE);
				write_pinglun = v.findViewById(R.id.write_pinglun);
				write_pinglun.setVisibility(View.VISIBLE);
				EditText input2 = v.findViewById(R.id.input2);
				input2.setFocusable(true);
				input2.setFocusableInTouchMode(true);
				input2.requestFocus();
				input2.requestFocusFromTouch();

				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						showInputMethod();
					}
				}, 100);
			}
		});

		click_blank = v.findViewById(R.id.click_blank);
		// Tapping the blank area always returns to fullscreen, and closes the comment bar and
		// keyboard only when the bar is showing.
		click_blank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				write_pinglun = v.findViewById(R.id.write_pinglun);
				activity.setfullscreen();
				if (write_pinglun.getVisibility() == View.VISIBLE) {
					input2 = v.findViewById(R.id.input2);
					input2.clearFocus();
					HideKeyboard(input2);
					write_pinglun.setVisibility(View.GONE);
					layout1 = v.findViewById(R.id.layout1);
					layout1.setVisibility(View.VISIBLE);
				}
			}
		});

		EditText input = v.findViewById(R.id.input); // 底部评论
		// Bottom comment field: tapping it opens the full comment bar with the same steps as the
		// write_pinglun handler.
		input.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				WindowManager.LayoutParams param = activity.getWindow().getAttributes();
				param.flags = param.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN); // 取消全屏设置
				activity.getWindow().setAttributes(param);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

				LinearLayout layout1 = v.findViewById(R.id.layout1);
				layout1.setVisibility(View.GONE);
				write_pinglun = v.findViewById(R.id.write_pinglun);
				write_pinglun.setVisibility(View.VISIBLE);
				EditText input2 = v.findViewById(R.id.input2);
				input2.setFocusable(true);
				input2.setFocusableInTouchMode(true);
				input2.requestFocus();
				input2.requestFocusFromTouch();

				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						showInputMethod();
					}
				}, 100);
			}
		});
		Button send = v.findViewById(R.id.send);
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// FastClickUtil drops rapid repeat taps so one comment is not posted twice; type 0
				// makes sendComment read input2.
				if (FastClickUtil.isFastClick()) {
					return;
				}
				sendComment(Fid, v, 0);
			}
		});
		videoplay = v.findViewById(R.id.videoplay);
		// Play icon starts hidden; onSingleClick shows it while paused, and getisplay reads it
		// back.
		videoplay.setVisibility(View.GONE);
		ViewGroup.MarginLayoutParams videoplayParams = (MarginLayoutParams) videoplay.getLayoutParams();
		// Centres the 80-pixel icon vertically with integer division: a 1920-pixel screen gives
		// (1920 - 80) / 2 = 920.
		videoplayParams.topMargin = (activity.getDevheight() - 80) / 2;
		videoplay.setLayoutParams(videoplayParams);

		playlayout = v.findViewById(R.id.playlayout);
		ViewGroup.MarginLayoutParams playparams = (MarginLayoutParams) playlayout.getLayoutParams();
		playparams.height = activity.getDevheight();
		playlayout.setLayoutParams(playparams);

		// 设置播放加载
		final FullScreenVideoView video = v.findViewById(R.id.video);
		ViewGroup.MarginLayoutParams videoparams = (MarginLayoutParams) video.getLayoutParams();
		videoparams.height = activity.getDevheight();
		video.setLayoutParams(videoparams);

		video.setBackgroundResource(R.mipmap.xun_touming1);

		// The layout may be reused from another item, so leftover playback is stopped before
		// binding.
		if (video.isPlaying()) {
			video.stopPlayback();
		}

		// 双击点赞，单击暂停/播放
		FrameLayout home = v.findViewById(R.id.home);
		// Double tap adds floating hearts and sends a like for this Fid; single tap toggles pause
		// and resume and shows or hides the play icon to match.
		OnDoubleClickListener videodouble = new OnDoubleClickListener(new OnDoubleClickListener.DoubleClickCallback() {
			@Override
			public void onDoubleClick() {
				LoveLayout ll_love = v.findViewById(R.id.ll_love);
				ll_love.addLoveViews();
				activity.addzan(Fid);
			}

			@Override
			public void onSingleClick() {
				if (video.isPlaying()) {
					video.pause();
					videoplay = v.findViewById(R.id.videoplay);
					if (videoplay != null) {
						videoplay.setVisibility(View.VISIBLE);
					}
				} else {
					video.start();
					videoplay = v.findViewById(R.id.videoplay);
					if (videoplay != null) {
						videoplay.setVisibility(View.GONE);
					}
				}
			}
		});
		// The listener returns true for every event, so the home frame consumes all touches
		// itself.
		home.setOnTouchListener(videodouble);

		bottom_dianzan = v.findViewById(R.id.bottom_dianzan);
		bottom_dianzan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				LoveLayout ll_love = v.findViewById(R.id.ll_love);
				ll_love.addLoveViews();
				activity.addzan(Fid);
			}
		});

		bottom_dianzanNum = v.findViewById(R.id.bottom_dianzanNum);
		// The count is set only for a real value; otherwise the TextView keeps whatever text it
		// already had.
		if (map.get("FpraiseNum") != null && !map.get("FpraiseNum").equals("") && !map.get("FpraiseNum").equals("null")) {
			bottom_dianzanNum.setText(map.get("FpraiseNum"));
		}

		bottom_dianzanNum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				LoveLayout ll_love = v.findViewById(R.id.ll_love);
				ll_love.addLoveViews();
				activity.addzan(Fid);
			}
		});

	}

	/**
	 * Holds the most recent prefetch runnable from downloadimg.
	 */
	private Runnable downFimg;

	/**
	 * On a background thread, requests an https video URL without following redirects and stores
	 * any Location header as FvedioUrl2 in the view's tag map. URLs not starting with https only
	 * get a connection object that the finally block closes. Failures are printed and leave the
	 * map unchanged.
	 */
	private void setvideourl(final View v) {
		final HashMap<String, String> map = (HashMap<String, String>) v.getTag();
		final String videoUrl = map.get("FvedioUrl");

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(videoUrl).openConnection();
					// One-second connect and read timeouts keep the lookup short.
					conn.setConnectTimeout(1000);
					conn.setReadTimeout(1000);
					if (videoUrl.startsWith("https")) {
						HttpsURLConnection httpsconn = (HttpsURLConnection) conn;
						SSLSocketFactory factory = trustAllHosts(httpsconn);
						httpsconn.getHostnameVerifier();
						httpsconn.setConnectTimeout(1000);
						httpsconn.setReadTimeout(1000);
						httpsconn.setSSLSocketFactory(factory);
						httpsconn.setRequestMethod("GET");
						// Redirects are not followed, so the target stays readable in the Location
						// header instead of being fetched.
						httpsconn.setInstanceFollowRedirects(false);
						httpsconn.addRequestProperty("Accept-Charset", "UTF-8;");
						httpsconn.addRequestProperty("User-Agent",
								"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
						httpsconn.connect();

						String location = httpsconn.getHeaderField("Location");
						if (location != null) {
							System.out.println("HTTPS_FvedioUrl跳转后:" + location);
							map.put("FvedioUrl2", location);
							v.setTag(map);
						}
						httpsconn.disconnect();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}

	/**
	 * Trust manager whose checks return without throwing and which lists no accepted issuers.
	 */
	private static final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
		public java.security.cert.X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		@Override
		public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		}

	} };

	/**
	 * Installs a TLS socket factory built from trustAllCerts on the connection and returns the
	 * factory that was set before; if setup throws, the error is printed and the earlier factory
	 * is still returned.
	 */
	private static SSLSocketFactory trustAllHosts(HttpsURLConnection httpsConn) {
		SSLSocketFactory oldFactory = httpsConn.getSSLSocketFactory();
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
			httpsConn.setSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oldFactory;
	}

	// 提交评论
	private void sendComment(final String Fid, final View v, final int type) {
		//判断是否登陆
		if (LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId().equals("0")){
			Toast.makeText(activity.getApplicationContext(), "您还未登录，不能发布评论",
					Toast.LENGTH_SHORT).show();
			return;
		}

		String content = "";
		if (type == 0) {
			input2 = v.findViewById(R.id.input2);
			content = input2.getText().toString().trim();
		} else if (type == 1) {
			popinput = v.findViewById(R.id.popinput);
			content = popinput.getText().toString().trim();
		}
		if (content.equals("")) {
			Toast.makeText(activity.getApplicationContext(), "评论内容不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Trimmed length must be 4 to 200: "abc" is rejected as too short, 200 characters pass and
		// 201 are rejected with the count shown.
		if (content.length() < 4) {
			Toast.makeText(activity.getApplicationContext(), "评论内容字数过少",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (content.length() > 200) {
			Toast.makeText(activity.getApplicationContext(), "评论内容不能超过200个字，当前"
					+ content.length() + "个字", Toast.LENGTH_SHORT).show();
			return;
		}

		// The progress dialog is closed in each error branch and in each status 1 branch handled
		// below.
		activity.opendialog("正在提交评论...");
		OkHttpUtils.post().url(encode.encode(XunUrl.Commentadd))
				.addHeader("Accept-Encoding", "utf-8")
				.addParams("form[newsId]", Fid).addParams("form[content]", content)
				.addParams("userName", userName)
				.addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper())
						.getUser().getId())
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Toast.makeText(activity.getApplicationContext(), "数据异常",
						Toast.LENGTH_SHORT).show();
				activity.closedialog();
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject obj = new JSONObject(response);
					int status = obj.getInt("status");
					// 0 and -1 carry a server message that is shown as is.
					if (status == 0 || status == -1) {
						Toast.makeText(activity.getApplicationContext(),
								obj.getString("msg"), Toast.LENGTH_SHORT).show();
						activity.closedialog();
					} else if (status == 1) {
						if (type == 0) {
							if (v != null) {
								// Inline post: the count refresh gets no popup view, so it only
								// updates the activity and broadcast, then the bar closes back to
								// layout1.
								CommentNum(Fid,null);
								input2.clearFocus();
								input2.setText("");
								write_pinglun = v
										.findViewById(R.id.write_pinglun);
								write_pinglun.setVisibility(View.GONE);
								LinearLayout layout1 = v
										.findViewById(R.id.layout1);
								layout1.setVisibility(View.VISIBLE);
								Toast.makeText(activity.getApplicationContext(),
										obj.getString("msg"), Toast.LENGTH_SHORT)
										.show();
								activity.closedialog();
							}
						} else if (type == 1) {
							if (v != null) {
								popinput.clearFocus();
								popinput.setText("");
								activity.closedialog();
								CommentNum(Fid,v);
								// Popup post: clearing CommentId makes CommentgetList reload from
								// page 1 so the new comment appears.
								CommentId = "";
								CommentgetList(Fid);
							}
						}
					}
				} catch (JSONException e) {
					Toast.makeText(activity.getApplicationContext(), "数据异常",
							Toast.LENGTH_SHORT).show();
					activity.closedialog();
				}
			}
		});

	}

	/**
	 * Toggles rather than shows the soft keyboard, so the delayed calls above depend on it being
	 * hidden when they run.
	 */
	private void showInputMethod() {
		InputMethodManager inputManager = (InputMethodManager) this.activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 弹出软键盘（view 需要先获取焦点）
	 */
	public static void showInputMethod(Context context, View view) {
		// 打开软键盘
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides only when the input method reports itself active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * True while the share or comment popup is open; each popup's dismiss listener sets it back to
	 * false.
	 */
	private boolean ispop = false;
	/**
	 * Name sent with each comment, set in the constructor from the stored login JSON.
	 */
	private String userName = "";

	// 初始化
	public void initPop(View view, final String fid) {

		select_home = view.findViewById(R.id.select_home);
		select_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

		cancel = view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

		popWXSceneTimeline = view.findViewById(R.id.popWXSceneTimeline);
		popWXSceneTimeline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();

				// A share starts only when shareflag is -1, i.e. no share is marked in progress.
				if (shareflag == -1) {
					requestsharelink("2", fid);
				}
			}
		});

		popWXSceneSession = view.findViewById(R.id.popWXSceneSession);
		popWXSceneSession.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();

				if (shareflag == -1) {
					requestsharelink("1", fid);
				}
			}
		});

		popqq = view.findViewById(R.id.popqq);
		popqq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();

				if (shareflag == -1) {
					requestsharelink("3", fid);
				}
			}
		});
	}

	private PopupWindow popWindow;
	private LinearLayout popWXSceneTimeline, popWXSceneSession, popqq;
	private TextView cancel;
	private RelativeLayout select_home;
	/**
	 * Set by WXSession, WXTimeline and shareqq; back to -1 only on a WeChat error callback or
	 * through setShareflag, so after a QQ share it stays 2 until the caller resets it.
	 */
	private int shareflag = -1;// 分享状态(-1=未在分享中;0=微信好友;1=朋友圈;2=QQ)
	private int thisposition = 0;// 当前item
	/**
	 * Reset to 0 whenever an item is prepended.
	 */
	private int leftposition = 0;
	private int rightposition = 0;

	public int getThisposition() {
		return thisposition;
	}

	public void setThisposition(int thisposition) {
		this.thisposition = thisposition;
	}

	public int getLeftposition() {
		return leftposition;
	}

	public void setLeftposition(int leftposition) {
		this.leftposition = leftposition;
	}

	public int getRightposition() {
		return rightposition;
	}

	public void setRightposition(int rightposition) {
		this.rightposition = rightposition;
	}

	public int getShareflag() {
		return shareflag;
	}

	public void setShareflag(int shareflag) {
		this.shareflag = shareflag;
	}

	// 分享弹出框
	private void showPopupWindow(View view, String fid) {
		// 标记弹出框以开启
		ispop = true;
		// 一个自定义的布局，作为显示的内容
		View popupView = layoutInflater.inflate(R.layout.xun_pop_share, null);
		// Full-screen and focusable, so the popup takes input away from the pager while open.
		popWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		initPop(popupView, fid);
		// 设置弹出、退出动画
		popWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// 设置获取焦点
		popWindow.setFocusable(true);
		// 点击弹出框外取消
		popWindow.setOutsideTouchable(true);
		// 触摸其余地方取消
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// 软件盘模式
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		// 绑定取消事件
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ispop = false;
			}
		});
	}

	private PopupWindow commentPopWindow;
	private LinearLayout popnull, cha, popclickinput;
	private IconView popsend;
	private EditText popinput;
	private ListView listview;
	private XRefreshViewPop xRefreshView;
	private Xun_xiaoshipinpopAdapter adapter;
	private LinearLayout nopage;
	private RelativeLayout select_home2;

	// 初始化
	public void initCommentPop(final View view, final String fid) {

		select_home2 = view.findViewById(R.id.select_home2);
		select_home2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commentPopWindow.dismiss();
			}
		});

		popnull = view.findViewById(R.id.popnull);
		// An empty handler makes the panel consume its own taps, so they do nothing.
		popnull.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		ViewGroup.MarginLayoutParams paramspopnull = (MarginLayoutParams) popnull.getLayoutParams();
		// Pushes the panel to the bottom by using screen height less the panel's layout height as
		// top margin; 1920 - 1200 gives 720. This needs a fixed pixel height, since match_parent
		// or wrap_content values are negative.
		int popnullheight = activity.getDevheight() - paramspopnull.height;
		paramspopnull.setMargins(paramspopnull.leftMargin, popnullheight, paramspopnull.rightMargin,
				paramspopnull.bottomMargin);
		popnull.setLayoutParams(paramspopnull);

		cha = view.findViewById(R.id.cha);
		cha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commentPopWindow.dismiss();
			}
		});

		popclickinput = view.findViewById(R.id.popclickinput);
		popclickinput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popinput = view.findViewById(R.id.popinput);
				// Focus is set before the delayed keyboard toggle so the keyboard attaches to
				// popinput.
				popinput.setFocusable(true);
				popinput.setFocusableInTouchMode(true);
				popinput.requestFocus();

				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						showInputMethod();
					}
				}, 100);
			}
		});

		popinput = view.findViewById(R.id.popinput);
		popsend = view.findViewById(R.id.popsend);
		popsend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastClickUtil.isFastClick()) {
					return;
				}
				// type 1 makes sendComment read popinput inside this popup view and refresh this
				// popup afterwards.
				sendComment(fid, view, 1);
			}
		});

		xRefreshView = view.findViewById(R.id.refresh);

		// 设置是否可以上拉加载
		xRefreshView.setPullLoadEnable(false);
		// 设置是否可以下拉刷新
		xRefreshView.setPullRefreshEnable(false);
		// 关闭自动刷新
		xRefreshView.setAutoRefresh(false);
		// 关闭自动加载更多
		xRefreshView.setAutoLoadMore(false);

		xRefreshView.setXRefreshViewListener(new XRefreshViewPop.SimpleXRefreshListener() {

			@Override
			public void onLoadMore(boolean isSilence) {
				// Called with CommentId already set, so it fetches the next page instead of
				// restarting.
				CommentgetList(fid);
			}

			@Override
			public void onRefresh(boolean isPullDown) {
			}
		});

		listview = view.findViewById(R.id.mylistview);
		// A new adapter is created per popup, but it is built on the same list field, which the
		// first-page response clears.
		adapter = new Xun_xiaoshipinpopAdapter(activity, list);
		listview.setAdapter(adapter);

		nopage = view.findViewById(R.id.nopage);

		CommentNum(fid,view);
		// Empty CommentId marks the next fetch as a first-page load.
		CommentId = "";
		CommentgetList(fid);
	}

	/**
	 * Loads one page of comments for news item id; an empty CommentId means first page (page reset
	 * to 1, list cleared), otherwise it continues after the last loaded comment.
	 */
	private void CommentgetList(final String id) {
		if (CommentId.equals("")) {
			page = 1;
			activity.opendialog("正在加载数据...");
		}

		OkHttpUtils.post().url(encode.encode(XunUrl.CommentgetList))
				.addHeader("Accept-Encoding", "utf-8")
				.addParams("form[newsId]", id).addParams("form[id]", CommentId)
				.addParams("form[page]", String.valueOf(page)).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						if (CommentId.equals("")) {
							activity.closedialog();
						} else {
							xRefreshView.stopLoadMore();
						}
						Toast.makeText(activity.getApplicationContext(), "数据异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int id) {
						// First-page responses replace the list; later pages only stop the
						// load-more spinner and append.
						if (CommentId.equals("")) {
							activity.closedialog();
							xRefreshView.setPullLoadEnable(false);
							// 清空数组
							list.clear();
							adapter.clearlist();
						} else {
							// 停止刷新
							xRefreshView.stopLoadMore();
						}
						try {
							JSONObject obj = new JSONObject(response);
							// When data is not an array, nothing is appended and the empty-page
							// view is not changed.
							if (JSONArray.class.isInstance(obj.get("data"))) {
								JSONArray arr = obj.getJSONArray("data");
								for (int i = 0; i < arr.length(); i++) {
									HashMap<String, String> itemList = new HashMap<String, String>();
									itemList.put("Fid", arr.getJSONObject(i)
											.getString("Fid"));
									itemList.put("FnewsId", arr.getJSONObject(i)
											.getString("FnewsId"));
									itemList.put("FuserId", arr.getJSONObject(i)
											.getString("FuserId"));
									itemList.put("FuserName", arr
											.getJSONObject(i).getString("FuserName"));
									itemList.put("FaddTime", arr.getJSONObject(i)
											.getString("FaddTime"));
									itemList.put("Fcontent", arr.getJSONObject(i)
											.getString("Fcontent"));
									itemList.put("Fpraise", arr.getJSONObject(i)
											.getString("Fpraise"));
									itemList.put("Favatar", arr.getJSONObject(i)
											.getString("Favatar"));
									list.add(itemList);
									adapter.addlist();

									// CommentId ends as the Fid of the last row whose Fid is
									// neither empty nor "null", and is sent as form[id] on the
									// next page request.
									String item_id = itemList.get("Fid");
									if (item_id.equals("") || item_id.equals("null")) {
									} else {
										CommentId = itemList.get("Fid");
									}
								}

								// Still empty after the loop means the first page returned no
								// usable rows, so the empty-page view replaces the list.
								if (CommentId.equals("")) {
									adapter.notifyDataSetInvalidated();
									nopage.setVisibility(View.VISIBLE);
									listview.setVisibility(View.GONE);
									xRefreshView.setPullLoadEnable(false);
								} else {
									nopage.setVisibility(View.GONE);
									listview.setVisibility(View.VISIBLE);

									// Only a full page of ten allows more: ten rows move page from
									// 1 to 2 and enable load-more; three rows disable it. A later
									// page with no rows keeps the list and disables load-more.
									if (arr.length() == 10) {
										System.out.println("允许加载更多");
										xRefreshView.setPullLoadEnable(true);
										page++;
									} else {
										xRefreshView.setPullLoadEnable(false);
									}

									// 通知adapter有新的数据插入了，更新界面
									adapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							Toast.makeText(activity.getApplicationContext(), "数据异常",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	// 评论统计
	private void CommentNum(final String fid,final View popView) {
		OkHttpUtils.post().url(encode.encode(XunUrl.getInfo))
				.addHeader("Accept-Encoding", "utf-8")
				.addParams("form[id]", fid)
				.addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser()
						.getId()).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject obj = new JSONObject(response);
							int status = obj.getInt("status");
							if (status == 0) {
							} else if (status == 1 && JSONObject.class.isInstance(obj.get(("data")))) {
								JSONObject data = obj.getJSONObject("data");
								String commentNum = data.getString("FcommentNum");
								if (popView!=null){
									TextView popCommentNum = popView.findViewById(R.id.popCommentNum);
									popCommentNum.setText(commentNum+"条评论");
								}

								HashMap<String, String> itemlist = new HashMap<String,String>();
								itemlist.put("Fid", data.getString("Fid"));
								itemlist.put("FcommentNum", data.getString("FcommentNum"));
								// Builds the JSON from a map so the activity and broadcast
								// receivers get the same two fields.
								JSONObject object = new JSONObject(itemlist);
								activity.updateAllinfo(object.toString());
								Intent intent= new Intent("refresh_xiaoshipin");
								intent.putExtra("json", object.toString());
								activity.getApplicationContext().sendBroadcast(intent);
							}
						} catch (JSONException e) {
						}
					}
				});
	}

	/**
	 * Opens the comment popup; initCommentPop runs before showAtLocation, so its requests are
	 * already under way when the window appears.
	 */
	private void showCommentPopup(View view, String fid) {
		// 标记弹出框以开启
		ispop = true;
		// 一个自定义的布局，作为显示的内容
		View popupView = layoutInflater.inflate(R.layout.xun_pop_xiaoshipin, null);
		commentPopWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		initCommentPop(popupView, fid);
		// 设置弹出、退出动画
		commentPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// 设置获取焦点
		commentPopWindow.setFocusable(true);
		// 点击弹出框外取消
		commentPopWindow.setOutsideTouchable(true);
		// 设置是否能触摸外部(设置这个参数为false后，外面将不能获得焦点)
		commentPopWindow.setTouchable(true);
		// 触摸其余地方取消
		commentPopWindow.setBackgroundDrawable(new BitmapDrawable());
		// 软件盘模式
		commentPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		commentPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		// 绑定取消事件
		commentPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ispop = false;
			}
		});
	}

	/**
	 * Fetches the item's share data, keeps it in the global_ fields, then dispatches by target
	 * code: "1" WeChat session, "2" WeChat timeline, "3" QQ. The fields are set before dispatch
	 * because the share methods read them.
	 */
	private void requestsharelink(final String where, String fid) {
		OkHttpUtils.post().url(encode.encode(XunUrl.appGetInfo))
				.addHeader("Accept-Encoding", "utf-8")
				.addParams("form[id]", fid)
				.addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser()
						.getId()).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Toast.makeText(activity.getApplicationContext(), "数据异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject obj = new JSONObject(response);
							int status = obj.getInt("status");
							if (status == 0) {
								Toast.makeText(activity.getApplicationContext(), "数据异常",
										Toast.LENGTH_SHORT).show();
							} else if (status == 1
									&& JSONObject.class.isInstance(obj.get(("data")))) {
								JSONObject data = obj.getJSONObject("data");
								global_Ftitle = data.getString("Ftitle");
								global_Fdescribe = data.getString("Fdescribe");
								// The literal "null" description falls back to the title, so
								// shares always have text.
								if (global_Fdescribe.equals("null")) {
									global_Fdescribe = global_Ftitle;
								}
								global_Fimage = data.getString("Fimage");
								global_FjumpUrl = data.getString("FjumpUrl");

								if (where.equals("1")) {
									WXSession();
								} else if (where.equals("2")) {
									WXTimeline();
								} else if (where.equals("3")) {
									shareqq();
								}
							}
						} catch (JSONException e) {
							Toast.makeText(activity.getApplicationContext(), "数据异常",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Last fetched share data, read by the three share methods below.
	 */
	private String global_Ftitle = "";
	private String global_Fdescribe = "";
	private String global_Fimage = "";
	private String global_FjumpUrl = "";

	// WXTimeline
	private void WXTimeline() {
		// Marks the share as in progress; only the error callback frees it again, since success
		// leaves the flag set.
		shareflag = 1;
		ShareUtils.throughSdkShareWX(activity.getApplicationContext(),activity, global_Ftitle,
				global_Fdescribe, global_Fimage, global_FjumpUrl, 1,
				new GetResultListener() {
					@Override
					public void onSuccess(Object entity) {
					}

					@Override
					public void onError() {
						shareflag = -1;
					}
				});
	}

	// WXSession
	private void WXSession() {
		shareflag = 0;
		ShareUtils.throughSdkShareWX(activity.getApplicationContext(),activity, global_Ftitle,
				global_Fdescribe, global_Fimage, global_FjumpUrl, 0,
				new GetResultListener() {
					@Override
					public void onSuccess(Object entity) {
					}

					@Override
					public void onError() {
						shareflag = -1;
					}
				});
	}

	// QQ
	private void shareqq() {
		// The flag is set here with no callback, so only setShareflag can clear it after a QQ
		// share.
		shareflag = 2;
		ShareUtils.throughIntentShareQQDesc(activity,
				global_Ftitle + "\n" + global_FjumpUrl);
	}

	/**
	 * Tells single from double taps using only ACTION_DOWN events: a tap reports single after 500
	 * ms unless another tap comes first. Once a double tap fires, the count is not reset, so later
	 * taps within 666 ms of the previous one each count as another double tap.
	 */
	public static class OnDoubleClickListener implements View.OnTouchListener {
		private final String TAG = this.getClass().getSimpleName();

		/** 双击事件的回调接口 */
		public interface DoubleClickCallback {
			/** 双击触发 */
			void onDoubleClick();

			void onSingleClick();
		}

		/** 点击的次数 */
		private int count = 0;
		/** 第一次点击的时间 */
		private long firClick = 0;
		/** 第二次点击的时间 */
		private long secClick = 0;
		/** 回调接口 */
		private DoubleClickCallback mCallback;
		/** 双击之间的间隔时间 */
		private final int interval = 500;
		/** 第三次点击的间隔时间 */
		private final int interval2 = 666;

		public OnDoubleClickListener(DoubleClickCallback callback) {
			this.mCallback = callback;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (MotionEvent.ACTION_DOWN == event.getAction()) {
				count++;
				// First tap: the delayed check fires onSingleClick only if no second tap has
				// raised count by then, and resets the state.
				if (1 == count) {
					firClick = System.currentTimeMillis();
					v.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (1 == count) {
								mCallback.onSingleClick();
								count = 0;
								firClick = 0;
							}
						}
					}, interval);
				} else if (2 == count) {
					secClick = System.currentTimeMillis();
					// Taps at 0 and 300 ms give a double tap at 300; count stays 2, so the pending
					// single check does nothing.
					if (secClick - firClick < interval) {
						//这里判断两次点击的间隔，如果小于双击间隔且回调接口不为空，则触发双击回调
						if (null != mCallback) {
							mCallback.onDoubleClick();
						}
						firClick = System.currentTimeMillis();
					} else {
						// A slow second tap is treated as a new first tap, but no new single-tap
						// check is posted for it.
						firClick = secClick;
						count = 1;
					}
					secClick = 0;
				} else if (2 < count) {
					secClick = System.currentTimeMillis();
					// Follow-up taps compare against the last double tap: a tap 400 ms after it is
					// another double, while one 1300 ms after it restarts as a first tap with its
					// own 500 ms single check.
					if (secClick - firClick < interval2) {
						if (null != mCallback) {
							mCallback.onDoubleClick();
						}
						firClick = System.currentTimeMillis();
					} else {
						count = 1;
						firClick = System.currentTimeMillis();
						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (1 == count) {
									mCallback.onSingleClick();
									count = 0;
									firClick = 0;
								}
							}
						}, interval);
					}
				}
			}
			// Consuming every event keeps other listeners on the touched view from firing.
			return true;
		}
	}

	/**
	 * True while the play icon for that slot is hidden, i.e. not paused by a single tap.
	 */
	public boolean getisplay(int i) {
		videoplay = showview.get(i % 10).findViewById(R.id.videoplay);
		if (videoplay.getVisibility() == View.VISIBLE) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True while the bottom bar layout1 is visible, meaning the comment bar is closed.
	 */
	public boolean getisfullscreen(int i) {
		LinearLayout layout1 = showview.get(i % 10).findViewById(R.id.layout1);
		if (layout1.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Widget fields shared by all pages; setdata and the click handlers reassign them, so they
	 * refer to the last layout that touched them.
	 */
	private LinearLayout playlayout;
	private IconView videoplay;
	private LinearLayout click_blank;
	private LinearLayout layout_input;
	private EditText input2;
	private LinearLayout write_pinglun;
	private LinearLayout layout1;
	private LinearLayout face_Content;
	private TextView come;
	private TextView title;
	private TextView bottom_dianzanNum;
	private IconView commentImg;
	private IconView bottom_dianzan;

	/**
	 * Shows an image from the ACache bitmap cache, or downloads it, shows it and caches it. The
	 * one-element array lets the callback store the found view. Download errors leave the image
	 * unchanged.
	 */
	private void setloadimg(final String url, final int findid,final View view) {
		final ImageView[] v = new ImageView[1];
		Bitmap bitmap = ACache.get(this.activity).getAsBitmap(url);

		if(bitmap == null){
			OkHttpUtils.get().url(url).addHeader("Accept-Encoding", "utf-8").build()
					.execute(new BitmapCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
						}

						@Override
						public void onResponse(Bitmap response, int id) {
							if (response != null) {
								// The view is looked up again when the response arrives, inside
								// whatever layout was passed in at call time.
								v[0] = view.findViewById(findid);
								v[0].setImageBitmap(response);
								ACache.get(activity).put(url, response);
							}
						}
					});
		}else {
			ImageView imageView = view.findViewById(findid);
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Prefetches an image into the cache without showing it; a cached URL returns at once.
	 */
	public void downloadimg(final String url) {

		Bitmap bitmap = ACache.get(this.activity).getAsBitmap(url);
		if(bitmap == null){
			downFimg = new Runnable() {
				@Override
				public void run() {
					OkHttpUtils.get().url(url).addHeader("Accept-Encoding", "utf-8")
							.build().execute(new BitmapCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
						}

						@Override
						public void onResponse(Bitmap response, int id) {
							if (response != null) {
								ACache.get(activity).put(url, response);
							}
						}
					});
				}
			};
			// The runnable runs on the calling thread and only starts the request; the bitmap is
			// stored when the callback arrives.
			downFimg.run();

		}
	}

}
