/*
 * Lets a user reset a password by phone number. The find button checks the number and asks the
 * server for a message code; submit then posts the number, new password and code to the
 * forget-password endpoint. A failure count kept in preferences under "errorid" rises with each
 * rejected submit. From 3 on, a row with an image code is shown, its image is fetched, and submit
 * also requires that code; the image fetch and the submit send the same stored "rand" id. On
 * success the returned Fid is saved as the local user, the count is reset and the main tab screen
 * opens.
 */
package com.selnero.jdtt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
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
import com.selnero.view.TimeCountUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.UUID;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Xun_ForgetActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	/**
	 * Set only when READ_PHONE_STATE is granted; it stays null otherwise.
	 */
	private String uniqueId;

	private EditText username;
	private EditText yzm;
	/**
	 * Looked up lazily, only once the stored failure count is 3 or more.
	 */
	private EditText imgyzm;
	private EditText password;
	private Button find;

	private LinearLayout back;
	private LinearLayout ok;
	private LinearLayout resetimcode;
	/**
	 * Looked up in showinputyzm, which also makes it visible.
	 */
	private LinearLayout printyzm;
	private ImageView yzmimg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xun_forget);
		MyApp.getInstance().addActivity(this);
		this.context = this;

		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		ok = findViewById(R.id.submitok);
		ok.setOnClickListener(this);
		resetimcode = findViewById(R.id.resetimcode);
		resetimcode.setOnClickListener(this);

		username = findViewById(R.id.username);
		yzm = findViewById(R.id.yzm);
		password = findViewById(R.id.password);
		find = findViewById(R.id.find);
		find.setOnClickListener(this);

		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Without READ_PHONE_STATE the method returns here, so uniqueId stays null and initView is
		// not called.
		if (ActivityCompat.checkSelfPermission(this,
				android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

			return;
		}
		String tmDevice;// 设备唯一码
		String tmSerial;
		String androidId;

		// Concatenating with "" turns a null result into the text "null", so the hashCode calls
		// below always have a string to work on.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
				getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// The high 64 bits come from the Android ID hash. The low 64 bits hold the device hash in
		// their upper half and the serial hash in their lower half. The mask stops a negative
		// serial hash from sign-extending over the device bits: a hash of -1 becomes
		// 0x00000000FFFFFFFF instead of all ones.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		uniqueId = deviceUuid.toString();

		initView();
	}

	private void initView() {
		// The counter is stored as a float and truncated to int; a missing key reads as 0.
		int errorid = (int) PreferenceUtils.getPrefFloat(context, "errorid",
				0);
		if (errorid >= 3) {
			showinputyzm();
		}
	}
	
	@Override
	public void onClick(View v) {
		// All three fields are read on every click, including back.
		String str_username = username.getText().toString().trim();
		String str_password = password.getText().toString().trim();
		String str_yzm = yzm.getText().toString().trim();

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.find:
			if (Tool.isEmpty(str_username)) {
				Toast.makeText(context, "请输入正确手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Tool.isMobile(str_username)) {
				Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_LONG).show();
				return;
			}
			// The fast-click check comes after validation, so bad input still shows its toast;
			// when a fast click is reported, no request is sent.
			if (FastClickUtil.isFastClick()) {
				return;
			}
			registerCost(str_username);
			break;
		case R.id.resetimcode:
			if (FastClickUtil.isFastClick()) {
				return;
			}
			requestimgcode();
			break;
		case R.id.submitok:
			if (!Tool.isMobile(str_username)) {
				Toast.makeText(context, "请输入正确手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (Tool.isEmpty(str_password)) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (Tool.isEmpty(str_yzm)) {
				Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Read again at click time, because a failed response may have raised it since
			// onCreate.
			int errorid = (int) PreferenceUtils.getPrefFloat(context, "errorid",
					0);
			if (errorid >= 3) {
				imgyzm = findViewById(R.id.imgyzm);
				String str_imgyzm = imgyzm.getText().toString().trim();
				if (Tool.isEmpty(str_imgyzm)) {
					Toast.makeText(context, "请输入图形验证码", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			if (FastClickUtil.isFastClick()) {
				return;
			}
			registerRequest(str_username, str_password, str_yzm);
			break;
		default:
			break;
		}
	}

	/**
	 * Requests a message code of type "2" for the number. On status 1, TimeCountUtil is built with
	 * 120000, 1000 and the find button and started. Other statuses show the server's msg, while a
	 * network error or unparsable JSON shows a generic toast.
	 */
	private void registerCost(String str_username) {
		OkHttpUtils
				.post()
				.url(encode.encode(XunUrl.getMessageCode))
				.addHeader("Accept-Encoding", "utf-8")
				.addParams("form[type]", "2")
				.addParams("form[mobile]", str_username)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Toast.makeText(Xun_ForgetActivity.this, "数据异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject jobj = new JSONObject(response);
							int obj_status = jobj.getInt("status");
							if (obj_status == 1) {
								TimeCountUtil timeCountUtil = new TimeCountUtil(
										Xun_ForgetActivity.this, 120000, 1000,
										find);
								timeCountUtil.start();// 开始计时
							} else {
								Toast.makeText(Xun_ForgetActivity.this, jobj.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(Xun_ForgetActivity.this, "数据异常",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void registerRequest(String str_username, String str_password,
			String str_yzm) {
		// Both callbacks cancel this dialog before doing anything else.
		ProgressUtils.showProgressDialog(this, "请稍候...");

		int errorid = (int) PreferenceUtils.getPrefFloat(context, "errorid",
				0);

		// A random UUID is created and stored on first use, so this request and requestimgcode
		// send the same value.
		String randid = PreferenceUtils.getPrefString(context, "rand", "");
		if (randid.equals("")) {
			randid = UUID.randomUUID().toString();
			PreferenceUtils.setPrefString(context, "rand", randid);
		}

		String str_imgyzm = "";
		// Below 3 failures, randid and imgcode are both sent as empty strings; the stored id is
		// kept for later image requests.
		if (errorid < 3) {
			randid = "";
		} else {
			imgyzm = findViewById(R.id.imgyzm);
			str_imgyzm = imgyzm.getText().toString().trim();
		}
		OkHttpUtils
				.post()
				.url(encode.encode(XunUrl.forgetPassword))
				.addHeader("Accept-Encoding", "utf-8")
				.addParams("form[account]", str_username)
				.addParams("form[password]", str_password)
				.addParams("form[messageCode]", str_yzm)
				.addParams("form[randid]", randid)
				.addParams("form[imgcode]", str_imgyzm)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						ProgressUtils.cancelProgressDialog();
						Toast.makeText(Xun_ForgetActivity.this, "数据异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int id) {
						ProgressUtils.cancelProgressDialog();
						try {
							JSONObject jobj = new JSONObject(response);
							int obj_status = jobj.getInt("status");
							String obj_msg = jobj.getString("msg");
							if (obj_status == 1) {
								// Status 1 without an object in data does nothing beyond closing
								// the dialog.
								if (JSONObject.class.isInstance(jobj.get("data"))) {
									String str_fid = jobj.getJSONObject("data")
											.getString("Fid");
									// Login time is in whole seconds; for example 1700000000123 ms
									// becomes "1700000000".
									String loginTime = String
											.valueOf(System
													.currentTimeMillis() / 1000);
									LocalUserData

											.get(MyApp.getInstance()

													.getSQLHelper())
											.saveUser(str_fid, loginTime);
									PreferenceUtils.setPrefFloat(context,
											"errorid", 0);
									Toast.makeText(Xun_ForgetActivity.this, obj_msg,
											Toast.LENGTH_SHORT).show();
									gotohome();
								}
							} else {
								// Any status other than 1 counts as a failure. For example, a
								// stored 2 becomes 3, which shows the image-code row and fetches a
								// new image.
								int errorid = (int) PreferenceUtils
										.getPrefFloat(context, "errorid", 0) + 1;
								PreferenceUtils.setPrefFloat(context,
										"errorid", errorid);
								Toast.makeText(Xun_ForgetActivity.this, jobj.getString("msg"),
										Toast.LENGTH_SHORT).show();
								if (errorid >= 3) {
									showinputyzm();
								}
							}
						} catch (JSONException e) {
							Toast.makeText(Xun_ForgetActivity.this, "数据异常",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Clears the counter, starts TabMainActivity and finishes this screen, so pressing back does
	 * not return here.
	 */
	private void gotohome() {
		PreferenceUtils.setPrefFloat(context, "errorid", 0);
		Intent i = new Intent();
		i.setComponent(new ComponentName(Xun_ForgetActivity.this,
				TabMainActivity.class));
		startActivity(i);
		finish();
	}

	/**
	 * Called from initView and after a failure that brings the count to 3 or more; each call also
	 * fetches a fresh image.
	 */
	private void showinputyzm() {
		printyzm = findViewById(R.id.printyzm);
		printyzm.setVisibility(View.VISIBLE);
		requestimgcode();
	}

	/**
	 * Uses the same "rand" id handling as registerRequest and posts it with codename "register". A
	 * non-null bitmap is shown in yzmimg; an error shows a toast.
	 */
	private void requestimgcode() {
		String randid = PreferenceUtils.getPrefString(context, "rand", "");
		if (randid.equals("")) {
			randid = UUID.randomUUID().toString();
			PreferenceUtils.setPrefString(context, "rand", randid);
		}
		
		OkHttpUtils
				.post()
				.url(encode.encode(XunUrl.getCode))
				.addHeader("Accept-Encoding", "utf-8")
				.addParams("form[codename]", "register")
				.addParams("form[randid]", randid)
				.build()
				.execute(new BitmapCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						Toast.makeText(Xun_ForgetActivity.this, "图形验证码获取失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(Bitmap bitmap, int id) {
						if (bitmap != null) {
							yzmimg = findViewById(R.id.yzmimg);
							yzmimg.setImageBitmap(bitmap);
						}
					}
				});
	}
}
