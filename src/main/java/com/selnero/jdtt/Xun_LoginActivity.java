/*
 * Handles sign-in. Account and password are posted with a UUID derived from the device, and on
 * success the returned user id is stored locally and the screen closes. A failure count kept in
 * preferences under "errorid" goes up on each status 0 reply. Once it reaches 3, the image-code
 * block is shown and an image is fetched. After that, each login must also send the typed code and
 * the "rand" id used to fetch that image. The WeChat button only sends an authorization request
 * from here.
 */
package com.selnero.jdtt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.tools.encode;
import com.selnero.utils.FastClickUtil;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.Tool;
import com.selnero.utils.XunUrl;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.UUID;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Xun_LoginActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	private LinearLayout reg;
	private LinearLayout login;
	private Context context;
	/**
	 * Device-derived id built once in onCreate and sent with every login as form[uuid].
	 */
	private String uniqueId;
	private Button find_password;
	private EditText username;
	private EditText password;
	private EditText yzm;
	private ImageView yzmimg;
	private LinearLayout resetimcode;

	private LinearLayout printyzm;
	/**
	 * Guard so rapid taps on register or forgot-password start only one screen; onResume clears it
	 * so the links work again after coming back.
	 */
	private boolean isLocation = false;
	private ImageView weixin;

	@Override
	protected void onResume() {
		super.onResume();
		isLocation = false;
		MobclickAgent.onPageStart("登录页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录页");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xun_login);
		MyApp.getInstance().addActivity(this);
		context = this;
		back = this.findViewById(R.id.back);
		back.setOnClickListener(this);

		reg = this.findViewById(R.id.reg);
		reg.setOnClickListener(this);

		login = this.findViewById(R.id.login);
		login.setOnClickListener(this);

		resetimcode=this.findViewById(R.id.resetimcode);
		resetimcode.setOnClickListener(this);

		weixin = findViewById(R.id.weixin);
		weixin.setOnClickListener(this);

		find_password=this.findViewById(R.id.find_password);
		find_password.setOnClickListener(this);

		username=this.findViewById(R.id.username);
		password=this.findViewById(R.id.password);

		// Prefixing "" turns a null id into the text "null", so the hashCode calls below never get
		// a null.
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = "" + tm.getDeviceId();
		String tmSerial = "" + tm.getSimSerialNumber();
		String androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Android ID hash fills the high 64 bits; device hash goes into the upper 32 of the low
		// half and the SIM serial hash into the lower 32. The 0xffffffffL mask stops a negative
		// serial hash, for example -1, from sign-extending to all ones and overwriting the device
		// hash bits.
		UUID deviceUuid = new UUID(androidId.hashCode(),((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		uniqueId=deviceUuid.toString();
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
		initView();
	}

	private void initView() {
		// Counter is stored as a float and truncated here; a count of 3 or more left from an
		// earlier session shows the image-code block as soon as the screen opens.
		int errorid=(int)PreferenceUtils.getPrefFloat(context, "errorid", 0l);
		if(errorid>=3){
			showinputyzm();
		}

	}

	public void wxLogin(){
		// When the app is not installed the message only goes to standard output, so the user sees
		// no feedback.
		if (MyApp.mWxApi.isWXAppInstalled()) {

			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "diandi_wx_login";
			MyApp.mWxApi.sendReq(req);

		} else {
			System.out.println("您还未安装微信客户端");
			return;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				this.finish();
				break;
			case R.id.find_password:
				if (!isLocation) {
					isLocation = true;
					Intent intent = new Intent(context, Xun_ForgetActivity.class);
					startActivity(intent);
				}

				break;
			case R.id.reg:
				if (!isLocation) {
					isLocation = true;
					Intent intent = new Intent(context, Xun_RegActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.weixin:
				wxLogin();
				break;
			case R.id.login:
				String un=username.getText().toString().trim();
				String pw=password.getText().toString().trim();

				if(Tool.isEmpty(un)){
					Toast.makeText(context, "请输入用户名", Toast.LENGTH_SHORT).show();
					return;
				}
				if(Tool.isEmpty(pw)){
					Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// Read again at click time because failed responses during this screen can raise
				// the count after onCreate.
				int errorids=(int)PreferenceUtils.getPrefFloat(context, "errorid", 0l);

				if(errorids>=3){
					yzm=this.findViewById(R.id.yzm);
					String im=yzm.getText().toString().trim();
					if(Tool.isEmpty(im)){
						Toast.makeText(context, "请输入图形验证码", Toast.LENGTH_SHORT).show();
						return;
					}

				}
				// The fast-click check comes after validation, so the empty-field toasts always
				// appear and only the network call is throttled.
				if (FastClickUtil.isFastClick())return;
				loginRequest(un,pw);
				break;
			case R.id.resetimcode:
				if (FastClickUtil.isFastClick())return;
				requestimgcode();
				break;
		}
	}

	private void loginRequest(String un, String pw) {
		ProgressUtils.showProgressDialog(this, "登录中...");
		// "rand" is created and saved even below the threshold, but then both randid and the code
		// are sent as empty strings; at 3 or more, the same rand that fetched the image is sent.
		int errorids=(int)PreferenceUtils.getPrefFloat(context, "errorid", 0l);
		String randid=PreferenceUtils.getPrefString(context, "rand", "");
		if(randid.equals("")){
			randid=UUID.randomUUID().toString();
			PreferenceUtils.setPrefString(context, "rand", randid);
		}
		String yz="";
		if(errorids>=3){
			yzm=this.findViewById(R.id.yzm);
			yz=yzm.getText().toString().trim();
		}else{
			randid="";
			yz="";
		}
		Log.e("--------", "loginRequest: "+"rand:"+randid+"imgcode:"+yz+"uniqueId:"+uniqueId );
		OkHttpUtils.post()
				.url(encode.encode(XunUrl.checkLogin))
				.addHeader("Accept-Encoding","utf-8")
				.addParams("form[account]",un)
				.addParams("form[password]",pw)
				.addParams("form[randid]",randid)
				.addParams("form[imgcode]",yz)
				.addParams("form[uuid]",uniqueId)
				.build()
				.execute(new StringCallback()
				{
					@Override
					public void onError(Call call, Exception e, int id)
					{
						ProgressUtils.cancelProgressDialog();
						Toast.makeText(Xun_LoginActivity.this, "数据异常", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onResponse(String response, int id)
					{
						ProgressUtils.cancelProgressDialog();
						try {
							JSONObject jo=new JSONObject(response);
							int status=jo.getInt("status");
							// Example: count 2 plus this failure gives 3, which is saved, and the
							// image-code block is shown with a fresh image.
							if(status==0){
								int errorid=(int)PreferenceUtils.getPrefFloat(context, "errorid", 0l);
								errorid=errorid+1;
								PreferenceUtils.setPrefFloat(context, "errorid",errorid);
								Toast.makeText(Xun_LoginActivity.this,jo.getString("msg"), Toast.LENGTH_SHORT).show();
								if(errorid>=3){
									showinputyzm();
								}
								return;
							}

							if(status==1){
								// Only a JSON object in "data" counts as success; any other status
								// or data shape leaves the screen open with no message.
								if(JSONObject.class.isInstance(jo.get("data"))){
									//登录成功 存用户
									MobclickAgent.onProfileSignIn("example_id");
									JSONObject data=jo.getJSONObject("data");

									String userId=data.getString("Fid");

									String loginTime=System.currentTimeMillis()+"";

									//获取数据库操作对象
									LocalUserData localData = LocalUserData.get(MyApp.getInstance().getSQLHelper());
									//保存用户
									localData.saveUser(userId,loginTime);
									// org.json returns the text "null" for a JSON null, so a
									// missing avatar is not saved over the stored one.
									if(!data.getString("Favatar").equals("null")){
										String img=data.getString("Favatar");
										PreferenceUtils.setPrefString(context, "Favatar",img);
									}
									// Reset so the next login skips the image code.
									PreferenceUtils.setPrefFloat(context, "errorid",0l);
									Toast.makeText(Xun_LoginActivity.this,"登录成功", Toast.LENGTH_SHORT).show();
									finish();
								}
							}
						} catch (JSONException e) {
							// Also reached when "status" or the user fields are missing from the
							// reply.
							Toast.makeText(Xun_LoginActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
							System.out.println(e);
						}
					}
				});

	}

	private void showinputyzm(){
		// Reveals the image-code block, then fetches the first image.
		printyzm=this.findViewById(R.id.printyzm);
		printyzm.setVisibility(View.VISIBLE);
		requestimgcode();
	}
	private void requestimgcode() {
		// Shares the "rand" preference with loginRequest so the image and the later login carry
		// the same id; a tap on resetimcode refreshes only the image.
		String randid=PreferenceUtils.getPrefString(context, "rand", "");
		if(randid.equals("")){
			randid=UUID.randomUUID().toString();
			PreferenceUtils.setPrefString(context, "rand", randid);
		}

		OkHttpUtils.post()
				.url(encode.encode(XunUrl.getCode))
				.addHeader("Accept-Encoding","utf-8")
				.addParams("form[codename]","login")
				.addParams("form[randid]",randid)
				.build()
				.execute(new BitmapCallback()
				{
					@Override
					public void onError(Call call, Exception e, int id)
					{
						Toast.makeText(Xun_LoginActivity.this, "图形验证码获取失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(Bitmap bitmap, int id)
					{
						System.out.println(bitmap);
						// A null bitmap keeps whatever image was shown before.
						if(bitmap!=null){
							yzmimg=Xun_LoginActivity.this.findViewById(R.id.yzmimg);
							yzmimg.setImageBitmap(bitmap);
						}
					}
				});

	}
}
