/*
 * Lazily built user-center tab that shows the signed-in user's profile and earnings and opens
 * other screens from its rows. Profile data is cached as JSON under the "head_json" preference:
 * loadHead renders that cache, and getHead fetches fresh data, saves it there, then calls loadHead
 * again. The isLocation flag is set when a tap starts another screen, so further taps are ignored
 * until onResumeLazy reloads the profile and clears it. Each time the tab becomes visible,
 * getHongBao asks the server whether to show the red-packet row.
 */
package com.selnero.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.jdtt.R;
import com.selnero.jdtt.Xun_GaojiaActivity;
import com.selnero.jdtt.Xun_PaihangbangActivity;
import com.selnero.jdtt.Xun_SetActivity;
import com.selnero.jdtt.Xun_TixianActivity;
import com.selnero.jdtt.Xun_TudiActivity;
import com.selnero.jdtt.Xun_UsereditActivity;
import com.selnero.jdtt.Xun_YejiActivity;
import com.selnero.jdtt.Xun_contactActivity;
import com.selnero.jdtt.Xun_hongbaoActivity;
import com.selnero.jdtt.Xun_jchdActivity;
import com.selnero.jdtt.Xun_nodifyActivity;
import com.selnero.jdtt.Xun_talkActivity;
import com.selnero.jdtt.Xun_zmzqActivity;
import com.selnero.tools.encode;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.CircleImageView;
import com.selnero.view.IconView;
import com.shizhefei.fragment.LazyFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Xun_usercenterFragment extends LazyFragment implements View.OnClickListener {
	public static final String INTENT_INT_INDEX = "intent_int_index";
	public static final String INTENT_STRING_TABNAME = "intent_String_tabname";
	private Context context;
	private IndicatorViewPager indicatorViewPager;
	private LinearLayout paihangbang, tixian, tudi, yeji, zmzq, hongbao, jrsy, jchd, zmw, talk, contact, wyst,editwx,gaojia;
	private IconView set, xun_nodify;
	private CircleImageView touxiang;
	private TextView forname, tjm, value3, value5, value10;
	private String head_json;
	/**
	 * True while a screen opened from this tab is in front; it both blocks repeat taps in onClick
	 * and tells onResumeLazy to refresh on return.
	 */
	private boolean isLocation = false;;
	
	@Override
	protected void onResumeLazy() {
		// Refreshes only when coming back from a screen this tab opened; the flag is cleared
		// whatever happens, so later resumes skip the reload.
		if (isLocation) {
			setloadimg(PreferenceUtils.getPrefString(context, "Favatar", ""), R.id.touxiang);
			head_json = PreferenceUtils.getPrefString(context, "head_json", "");
			// Both branches call getHead; the cached profile is drawn first, when there is one, so
			// values show before the network reply arrives.
			if (!head_json.equals("")) {
				loadHead();
				getHead();
			} else {
				getHead();
			}
		}
		isLocation = false;
	}

	@Override
	@SuppressLint("WrongViewCast")
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.xun_fragment_usercenter);
		context = getActivity();
		paihangbang = (LinearLayout) findViewById(R.id.paihangbang);
		paihangbang.setOnClickListener(this);
		tixian = (LinearLayout) findViewById(R.id.tixian);
		tixian.setOnClickListener(this);
		tudi = (LinearLayout) findViewById(R.id.tudi);
		tudi.setOnClickListener(this);
		set = (IconView) findViewById(R.id.xun_set);
		set.setOnClickListener(this);
		yeji = (LinearLayout) findViewById(R.id.yeji);
		yeji.setOnClickListener(this);
		zmzq = (LinearLayout) findViewById(R.id.zmzq);
		zmzq.setOnClickListener(this);
		hongbao = (LinearLayout) findViewById(R.id.hongbao);
		hongbao.setOnClickListener(this);
		jrsy = (LinearLayout) findViewById(R.id.jrsy);
		jrsy.setOnClickListener(this);
		jchd = (LinearLayout) findViewById(R.id.jchd);
		jchd.setOnClickListener(this);
		xun_nodify = (IconView) findViewById(R.id.xun_nodify);
		xun_nodify.setOnClickListener(this);
		zmw = (LinearLayout) findViewById(R.id.zmw);
		zmw.setOnClickListener(this);
		talk = (LinearLayout) findViewById(R.id.talk);
		talk.setOnClickListener(this);
		contact = (LinearLayout) findViewById(R.id.contact);
		contact.setOnClickListener(this);
		wyst = (LinearLayout) findViewById(R.id.wyst);
		wyst.setOnClickListener(this);
		editwx = (LinearLayout) findViewById(R.id.editwx);
		editwx.setOnClickListener(this);
		touxiang = (CircleImageView) findViewById(R.id.touxiang);
		touxiang.setOnClickListener(this);
		forname = (TextView) findViewById(R.id.forname);
		forname.setOnClickListener(this);
		gaojia = (LinearLayout) findViewById(R.id.gaojia);
		gaojia.setOnClickListener(this);
		value3 = (TextView) findViewById(R.id.value3);
		value5 = (TextView) findViewById(R.id.value5);
		value10 = (TextView) findViewById(R.id.value10);
		// For the "oppo" channel with a non-empty "verify" preference, the withdrawal row, four cc
		// views and the zmw row are hidden.
		if (PreferenceUtils.getPrefString(context, "channel", "").equals("oppo")&&!PreferenceUtils.getPrefString(context, "verify", "").equals("")) {
			tixian.setVisibility(View.GONE);
			findViewById(R.id.cc1).setVisibility(View.GONE);
			findViewById(R.id.cc2).setVisibility(View.GONE);
			findViewById(R.id.cc3).setVisibility(View.GONE);
			findViewById(R.id.cc4).setVisibility(View.GONE);
			zmw.setVisibility(View.GONE);
		}
		initView();
	}

	/**
	 * Draws the cached avatar URL, then the cached profile, then starts a network refresh that
	 * redraws both if it succeeds.
	 */
	private void initView() {
		tjm = (TextView) findViewById(R.id.tjm);
		setloadimg(PreferenceUtils.getPrefString(context, "Favatar", ""), R.id.touxiang);
		head_json = PreferenceUtils.getPrefString(context, "head_json", "");
		if (!head_json.equals("")) {
			loadHead();
			getHead();
		} else {
			getHead();
		}
	}

	/**
	 * Re-reads the preference instead of trusting the field, so it shows whatever getHead has just
	 * saved. getString throws when a key is missing, which skips every later step: without
	 * "Fprofit", for example, value3, value5 and the avatar keep their old contents.
	 */
	private void loadHead() {
		head_json = PreferenceUtils.getPrefString(context, "head_json", "");
		if (head_json.equals("")) {
			return;
		}
		try {
			JSONObject json = new JSONObject(head_json);
			tjm.setText("推荐码：" + json.getString("FinviteCode"));
			if (json.getString("Fsex").equals("2")) {
				touxiang.setImageDrawable(getResources().getDrawable(R.mipmap.xun_girl));
			} else {
				touxiang.setImageDrawable(getResources().getDrawable(R.mipmap.xun_boy));
			}
			// getString turns a JSON null into the text "null", so that text is treated like an
			// empty nickname and the old one is kept.
			if (!json.getString("Fnick").equals("null") && !json.getString("Fnick").equals("")) {
				forname.setText(json.getString("Fnick"));
			}
			value3.setText(json.getString("Fprofit"));
			value5.setText(json.getString("FtotalProfit"));
			
			// The label changes only for "1"; any other value leaves value10 as it was.
			if (!json.getString("FisReceivePacket").equals("null") && !json.getString("FisReceivePacket").equals("")) {
				if (json.getString("FisReceivePacket").equals("1")) {
					value10.setText("我的红包");
				}
			}
			// The avatar URL is loaded last, so it replaces the sex-based default drawable once
			// Picasso finishes.
			setloadimg(json.getString("Favatar"), R.id.touxiang);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch except wyst checks and sets isLocation before acting, so a double tap
		// starts only one screen. jrsy opens the same screen as yeji, and zmw the same screen as
		// zmzq.
		switch (v.getId()) {
		case R.id.paihangbang:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_PaihangbangActivity.class));
			}
			break;
		case R.id.tixian:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_TixianActivity.class));
			}
			break;
		case R.id.tudi:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_TudiActivity.class));
			}
			break;
		case R.id.xun_set:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_SetActivity.class));
			}
			break;
		case R.id.yeji:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_YejiActivity.class));
			}
			break;
		case R.id.zmzq:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_zmzqActivity.class));
			}
			break;
		case R.id.hongbao:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_hongbaoActivity.class));
			}
			break;
		case R.id.jrsy:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_YejiActivity.class));
			}
			break;
		case R.id.jchd:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_jchdActivity.class));
			}
			break;
		case R.id.xun_nodify:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_nodifyActivity.class));
			}
			break;
		case R.id.zmw:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_zmzqActivity.class));
			}
			break;
		case R.id.talk:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_talkActivity.class));
			}
			break;
		case R.id.contact:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_contactActivity.class));
			}
			break;
		// Sends a "shoutu" broadcast with key "yes" and leaves isLocation alone, since no screen
		// is started here.
		case R.id.wyst:
			Intent intent = new Intent("shoutu");
			intent.putExtra("key", "yes");
			context.sendBroadcast(intent);
			break;
		// Clears isLocation itself because no screen of its own is started, so the next resume
		// does not reload. A stored non-empty "FweixinId" blocks rebinding with a toast;
		// unparsable cached JSON falls through to wxLogin.
		case R.id.editwx:
			if (!isLocation) {
				isLocation = true;
				head_json = PreferenceUtils.getPrefString(context, "head_json", "");
				if (!head_json.equals("")) {
					try {
						JSONObject json = new JSONObject(head_json);
						if (!json.getString("FweixinId").equals("null") && !json.getString("FweixinId").equals("")) {

							Toast.makeText(context, "您已绑定微信，暂不支持解绑！", Toast.LENGTH_SHORT).show();
							isLocation = false;
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				wxLogin();
				isLocation = false;
			}
			break;
		case R.id.touxiang:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_UsereditActivity.class));
			}
			break;
		case R.id.forname:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_UsereditActivity.class));
			}
			break;
		case R.id.gaojia:
			if (!isLocation) {
				isLocation = true;
				startActivity(new Intent(context, Xun_GaojiaActivity.class));
			}
			break;
		}
	}
	
	
	/**
	 * Called by the pager as the tab gains or loses focus; each time it becomes visible the
	 * red-packet status is fetched again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e("PermissionHelper", "setUserVisibleHint: "+isVisibleToUser );
		if (isVisibleToUser) {
			//调用红包接口
			getHongBao();
		}
	}
	
	
	
	/**
	 * Skipped for user id "0". A reply without "status" counts as 0, which hides the row; network
	 * errors leave the row unchanged.
	 */
	private void getHongBao(){
		if (!LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId().equals("0")) {
			OkHttpUtils.post().url(encode.encode(XunUrl.isHongbao))
					.addHeader("Accept-Encoding", "utf-8")
			.addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
			.build().execute(new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						Log.e("PermissionHelper", "onResponse: "+response);
					try {

						JSONObject json = new JSONObject(response);
						int status=json.optInt("status",0);
						//如果返回的status==2就显示红包布局，
						setHongbaoVisibity(status);


					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					}

					@Override
					public void onError(Call call, Exception e, int id) {

					}
				});
		}
	}
	
	
	
	/**
	 * Only status 2 shows the red-packet row; every other value, including 0 from a missing field,
	 * hides it.
	 */
	private void setHongbaoVisibity(int status){
		if (status==2) {
			hongbao.setVisibility(View.VISIBLE);
		}else{
			hongbao.setVisibility(View.GONE);

		}
	}

	/**
	 * Skipped for user id "0". Only a reply with status 1 and an object under "data" is used: its
	 * avatar and the whole object are saved as preferences, then loadHead redraws from them.
	 * Failures and other replies change nothing.
	 */
	private void getHead() {
		if (!LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId().equals("0")) {
			OkHttpUtils.post().url(encode.encode(XunUrl.getUserInfo))
			.addHeader("Accept-Encoding", "utf-8")
			.addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
			.build().execute(new StringCallback() {

				@Override
				public void onResponse(String response, int id) {
					System.out.println("取得头像："+response);
					try {
						JSONObject json = new JSONObject(response);
						if (json.getInt("status") == 1) {
							if (JSONObject.class.isInstance(json.get("data"))){
								JSONObject data = json.getJSONObject("data");
								PreferenceUtils.setPrefString(context, "Favatar", data.getString("Favatar"));
								PreferenceUtils.setPrefString(context, "head_json", data.toString());
								loadHead();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onError(Call call, Exception e, int id) {
					
				}
			});
		}
	}

	/**
	 * Skips both an empty URL and the literal text "null"; a failed load falls back to the xun_boy
	 * image.
	 */
	private void setloadimg(String url, int viewId) {
		if (!url.equals("")) {
			if (!url.equals("null")) {
				ImageView img = (ImageView) findViewById(viewId);
				Picasso.with(context).load(url).placeholder(R.mipmap.xun_boy).error(R.mipmap.xun_boy).into(img);
			}
		}
	}
	
	
	/**
	 * Returns early, clearing isLocation, when WeChat is not installed. Otherwise it sends an
	 * authorization request with scope "snsapi_userinfo" and a fixed state string through the
	 * app-wide API object.
	 */
	private void wxLogin() {
		if(!MyApp.mWxApi.isWXAppInstalled()){
			isLocation = false;
			return;
		}
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "diandi_wx_login";
		MyApp.mWxApi.sendReq(req);
		isLocation = false;
	}
}
