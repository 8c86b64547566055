/*
 * Lets the user bind or change the phone number on their account, using a code sent by text
 * message. On create, the stored profile JSON decides whether a number is already bound, which
 * also sets whether a password is needed. The find button checks the number and asks the server
 * for a code. The submit button checks the number, the code and, when needed, the password, then
 * posts the binding. On success a full-screen popup appears, and its button leads to the main tab
 * screen.
 */
package com.selnero.jdtt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//修改手机号
public class Xun_ChangeTelActivity extends BaseActivity implements View.OnClickListener {


	private LinearLayout back;
	private Context context;

	private EditText username; // 手机号
	private EditText yzm; // 验证码
	private EditText password; // 密码
	private LinearLayout printyzm; // 无效
	private Button find; // 获取验证码
	private LinearLayout resetimcode; // 无效
	private LinearLayout ok;
	private TextView content_tel;
	private LinearLayout layout_password;

	private EditText imgyzm; // 无效
	private LayoutInflater layoutInflater;
	private PopupWindow popWindow;
	private RelativeLayout select_home;
	/**
	 * True only when the stored profile has no bound number; submit then requires the password
	 * field and sends it, otherwise it sends an empty password.
	 */
	private boolean ispassword = false;
	private String head_json;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xun_changetel);
		MyApp.getInstance().addActivity(this);
		context = this;
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		username = findViewById(R.id.username);
		yzm = findViewById(R.id.yzm);
		password = findViewById(R.id.password);
		find = findViewById(R.id.find);
		find.setOnClickListener(this);
		layoutInflater = (LayoutInflater) getSystemService(context.LAYOUT_INFLATER_SERVICE);
		content_tel = findViewById(R.id.content_tel);
		layout_password = findViewById(R.id.layout_password);
		ok = findViewById(R.id.submitok);
		ok.setOnClickListener(this);
		initView();
	}

	private void initView() {
		// head_json is the profile string kept in preferences; when it is absent the method
		// returns at once, leaving the label untouched and ispassword false.
		head_json = PreferenceUtils.getPrefString(context, "head_json", "");
		if (head_json.equals("")) {
			return;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(head_json);
			// An account counts as unbound when Faccount is empty or holds the literal text
			// "null"; a missing key throws, which the catch swallows, keeping the defaults.
			if (jsonObject.getString("Faccount").equals("null") || jsonObject.getString("Faccount").equals("")) {
				content_tel.setText("您未绑定手机号");
				layout_password.setVisibility(View.VISIBLE);
				ispassword = true;
			} else {
				content_tel.setText("当前手机号：" + jsonObject.getString("Faccount"));
				layout_password.setVisibility(View.GONE);
				ispassword = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// All three fields are read on every click, even back, so each branch below works from
		// trimmed text.
		String tel = username.getText().toString().trim();
		String yzmcode = yzm.getText().toString().trim();
		String pwd = password.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.find: // 获取验证码
			// An empty number and a malformed one show the same message; only a number that passes
			// Tool.isMobile goes on to the request.
			if (Tool.isEmpty(tel)) {
				Toast.makeText(context, "请输入正确手机号", Toast.LENGTH_SHORT).show();
			} else {
				if (!Tool.isMobile(tel)) {
					Toast.makeText(Xun_ChangeTelActivity.this, "请输入正确手机号", Toast.LENGTH_LONG).show();
				} else {
					// A click that FastClickUtil reports as too quick is dropped before any
					// request is sent, so rapid taps do not send several code requests.
					if (FastClickUtil.isFastClick()) {
						return;
					}
					registerCost(tel);
				}
			}

			break;
		case R.id.submitok:
			// Checks run in a fixed order (number format, then code, then password only when
			// ispassword), and the first failure shows its message and stops.
			if (!Tool.isMobile(tel)) {
				Toast.makeText(context, "请输入正确手机号", Toast.LENGTH_SHORT).show();
			} else {
				if (Tool.isEmpty(yzmcode)) {
					Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else {
					if (ispassword) {
						if (Tool.isEmpty(pwd)) {
							Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
						} else {
							if (FastClickUtil.isFastClick()) {
								return;
							}
							registerRequest(tel, yzmcode, pwd);
						}
					} else {
						// A bound account sends an empty password field, discarding anything typed
						// into the hidden password box.
						pwd = "";
						if (FastClickUtil.isFastClick()) {
							return;
						}
						registerRequest(tel, yzmcode, pwd);
					}
				}
			}
			break;
		}
	}

	private void registerCost(final String tel) {

		// Posts the number with form[type] set to "3" and the userId read from the local user
		// store; the request is asynchronous, so the click returns at once.
		OkHttpUtils//
				.post()//
				.url(encode.encode(XunUrl.getMessageCode))// getMessageCode
				.addHeader("Accept-Encoding", "utf-8")//
				.addParams("form[type]", "3")//
				.addParams("form[mobile]", tel)//
				.addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())//
				.build()//
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Toast.makeText(Xun_ChangeTelActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Status 1 hands the find button to a TimeCountUtil built with 120000
							// and 1000 and starts it; any other status shows the server's msg
							// text.
							if (jsonObject.getInt("status") == 1) {
								TimeCountUtil time = new TimeCountUtil(Xun_ChangeTelActivity.this, 120000, 1000, find);
								time.start();
							} else {
								Toast.makeText(Xun_ChangeTelActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(Xun_ChangeTelActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/****
	 * 绑定手机号请求服务器
	 * 
	 * @param tel
	 * @param yzmcode
	 * @param pwd
	 *            未绑定手机号时需要的密码，否则为空
	 */
	private void registerRequest(String tel, String yzmcode, String pwd) {
		// The progress dialog opens before the request, and both callbacks cancel it before
		// anything else, so it closes on network error, success and unparsable replies alike.
		ProgressUtils.showProgressDialog(Xun_ChangeTelActivity.this, "绑定中...");
		OkHttpUtils//
				.post()//
				.url(encode.encode(XunUrl.bindMobile))//
				.addHeader("Accept-Encoding", "utf-8")//
				.addParams("form[account]", tel)//
				.addParams("form[messageCode]", yzmcode)//
				.addParams("form[password]", pwd)//
				.addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())//
				.build()//
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						ProgressUtils.cancelProgressDialog();
						Toast.makeText(Xun_ChangeTelActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int id) {
						ProgressUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getInt("status") == 1) {
								// The success popup is anchored to the submit button and offers
								// the only way onward, through gotohome.
								showPopupWindow(ok);
							} else {
								Toast.makeText(Xun_ChangeTelActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(Xun_ChangeTelActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void gotohome() {
		Intent i = new Intent();
		// Starts the main tab screen explicitly and finishes this one, so pressing back there does
		// not return to the binding form.
		i.setComponent(new ComponentName(context, TabMainActivity.class));
		startActivity(i);
		finish();
	}

	public void initPop(View layout) {
		// Runs only when the popup is first built, so the listener is attached once to the reused
		// view.
		select_home = layout.findViewById(R.id.select_home);
		select_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				gotohome();
			}
		});
	}

	private void showPopupWindow(View parent) {
		// The popup is inflated and created on the first successful binding and reused afterwards;
		// the settings below are reapplied on every show.
		if (null == popWindow) {
			View view = layoutInflater.inflate(R.layout.xun_pop_tixian_bindok, null);
			popWindow = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, true);
			initPop(view);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_Dialog);// 动画效果
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// An empty BitmapDrawable gives the popup a background, which older platform versions need
		// before outside touches will dismiss it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());// 不可缺少
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
