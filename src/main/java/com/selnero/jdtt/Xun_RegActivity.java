/*
 * A registration screen that takes a mobile number, a password and an SMS code, asks the server to
 * send that code, and posts the registration. A failure counter kept in preferences under
 * "errorid" drives the flow. Each registration response without status 1 adds one to it. Once it
 * reaches 3, the image code row is shown and an image code is fetched using a random id stored in
 * preferences under "rand". That id and the typed image code go with the registration only while
 * the counter is at 3 or more. A successful registration saves the returned Fid with the number,
 * resets the counter and opens the tab main screen.
 */
package com.selnero.jdtt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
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

public class Xun_RegActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout back,ok,reg,resetimcode,printyzm;
	private Context context;
	private EditText username,yzm,password,imgyzm;
	private Button find;
	/**
	 * Stops repeated taps on the agreement link from starting more than one screen; onResume
	 * clears it again.
	 */
	private boolean isLocation = false;
	private ImageView yzmimg;
	/**
	 * Built once in onCreate from device identifiers and sent as form[uuid] with every
	 * registration request.
	 */
	private String uniqueId;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the agreement link after returning from the screen it opened.
		isLocation = false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xun_reg);
		MyApp.getInstance().addActivity(this);
		context = this;
		
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		ok = findViewById(R.id.submitok);
		ok.setOnClickListener(this);
		resetimcode = findViewById(R.id.resetimcode);
		resetimcode.setOnClickListener(this);
		
		reg = findViewById(R.id.reg);
		reg.setOnClickListener(this);
		
		username = findViewById(R.id.username);
		yzm = findViewById(R.id.yzm);
		password = findViewById(R.id.password);
		find = findViewById(R.id.find);
		find.setOnClickListener(this);
		
		//获取UUID
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
    	// Each identifier is prefixed with an empty string, so a null result becomes the text
    	// "null" instead of failing when hashCode is called below.
    	String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = ""+Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        // The high 64 bits are the ANDROID_ID hash, sign-extended. The low 64 bits hold the device
        // id hash shifted into the upper 32 and the SIM serial hash in the lower 32. The mask
        // 0xffffffffL stops sign extension: a serial hash of -1 adds 0x00000000ffffffff rather
        // than all ones, which would wipe out the device id half.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32)	| (tmSerial.hashCode() & 0xffffffffL)); uniqueId = deviceUuid.toString();
		initView();
	}
	
	private void initView(){
		// The counter is stored as a float and truncated here. A fresh install reads 0, so the
		// image code row stays hidden until three failures.
		int errorid = (int) PreferenceUtils.getPrefFloat(context, "errorid", 0);
		if(errorid>=3){ showinputyzm(); }
	}
	@Override
	public void onClick(View v) {
		// All three fields are read and trimmed on every click, even for buttons that do not use
		// them.
		String name = username.getText().toString().trim();
		String pass = password.getText().toString().trim();
		String yan = yzm.getText().toString().trim();
		
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.find:
			// The number is checked before the fast-click guard, so an empty or invalid number
			// always shows its message, even on rapid taps.
			if (Tool.isEmpty(name)){	Toast.makeText(context, "\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show(); return; }
			if(!Tool.isMobile(name)){	Toast.makeText(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7", Toast.LENGTH_LONG).show(); return;	}
			if (FastClickUtil.isFastClick())	return;
			registerCost(name);
			break;
		case R.id.reg:
			if(!isLocation){
				isLocation = true;
				Intent reg = new Intent(context, Xun_yhxyActivity.class);
				startActivity(reg);
			}
			break;
		case R.id.resetimcode:
			if (FastClickUtil.isFastClick())	return;
			requestimgcode();
			break;
		case R.id.submitok:
			// Checks run in a fixed order (number, password, SMS code), and only the first failing
			// one is reported.
			if (!Tool.isMobile(name)) {	Toast.makeText(context, "\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show(); return; }
			if (Tool.isEmpty(pass)) {	Toast.makeText(context, "\u8bf7\u8f93\u5165\u5bc6\u7801", Toast.LENGTH_SHORT).show(); return;	}
			if (Tool.isEmpty(yan)) {	Toast.makeText(context, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801", Toast.LENGTH_SHORT).show(); return; }
			
			int errorid = (int) PreferenceUtils.getPrefFloat(context, "errorid", 0);
			// The image code is required only once the stored counter reaches 3, the same
			// threshold registerRequest uses to decide whether to send it.
			if(errorid>=3){
				imgyzm = findViewById(R.id.imgyzm);
				String imgcode = imgyzm.getText().toString().trim();
				if (Tool.isEmpty(imgcode)) { Toast.makeText(context, "\u8bf7\u8f93\u5165\u56fe\u5f62\u9a8c\u8bc1\u7801", Toast.LENGTH_SHORT).show(); return; }
			}
			
			if (FastClickUtil.isFastClick()) return;
			registerRequest(name,pass,yan);
			break;

		default:
			break;
		}
		
		
	}

	// Requests the SMS verification code and starts the resend countdown
	private void registerCost(String name) {
		// The endpoint constant is passed through encode.encode before use, as with every request
		// on this screen.
		String url = encode.encode(XunUrl.getMessageCode);
		
		OkHttpUtils
	    .post()
	    .url(url)
	    .addHeader("Accept-Encoding", "utf-8")
	    .addParams("form[type]", "1")
	    .addParams("form[mobile]", name)
	    .build()
	    .execute(new StringCallback() {
	        @Override
	        public void onError(Call call, Exception e, int id) {
	        	Toast.makeText(Xun_RegActivity.this, "\u6570\u636e\u5f02\u5e38", Toast.LENGTH_SHORT).show();
	        }
	        @Override
	        public void onResponse(String response, int id) {
	        	JSONObject jsonObject;
	    		try {
	    			jsonObject = new JSONObject(response);
	    			int status = jsonObject.getInt("status");
	    			// Only status 1 starts the countdown on the find button, running 120000 ms
	    			// with 1000 ms ticks; any other status shows the server's msg.
	    			if (status == 1) {
	    				new TimeCountUtil(Xun_RegActivity.this, 120000, 1000, find).start();
	    			} else {
	    				String msg = jsonObject.getString("msg");
	    				Toast.makeText(Xun_RegActivity.this, msg, Toast.LENGTH_SHORT).show();
	    			}
	    		} catch (JSONException e) {
	    			Toast.makeText(Xun_RegActivity.this, "\u6570\u636e\u5f02\u5e38", Toast.LENGTH_SHORT).show();
	    		}
	        }
	    });		
	}
	
	// Submits the registration; the image code is only sent after three failed attempts
	private void registerRequest(final String name, String password,final String yan) {
		ProgressUtils.showProgressDialog(this, "\u6ce8\u518c\u4e2d...");
		String rand = "";String imgcode = "";
		int errorid = (int) PreferenceUtils.getPrefFloat(context, "errorid", 0);
		// rand is created on first use and persisted, so the id sent with the image code request
		// and the one sent here stay the same across calls.
		rand = PreferenceUtils.getPrefString(context, "rand", "");
		if(rand.equals("")){
			rand = UUID.randomUUID().toString();
			PreferenceUtils.setPrefString(context, "rand", rand);
		}
		// Below three failures, both rand and imgcode are sent as empty strings, so the server
		// receives no image code pair.
		if(errorid<3){
			rand = "";
			imgcode = "";
		}else{
			imgyzm = findViewById(R.id.imgyzm);
			imgcode = imgyzm.getText().toString().trim();
		}
		
		String url = encode.encode(XunUrl.addNewUser);
		OkHttpUtils
	    .post()
	    .url(url)
	    .addHeader("Accept-Encoding", "utf-8")
	    .addParams("form[account]", name)
	    .addParams("form[password]", password)
	    .addParams("form[messageCode]", yan)
	    .addParams("form[randid]", rand)
	    .addParams("form[imgcode]", imgcode)
	    .addParams("form[uuid]", uniqueId)
	    .build()
	    .execute(new StringCallback() {
	        @Override
	        public void onError(Call call, Exception e, int id) {
	        	ProgressUtils.cancelProgressDialog();
	        	Toast.makeText(Xun_RegActivity.this, "\u6570\u636e\u5f02\u5e38", Toast.LENGTH_SHORT).show();
	        }
	        @Override
	        public void onResponse(String response, int id) {
	        	// The dialog is closed first, so it disappears on every response path, including
	        	// parse failures.
	        	ProgressUtils.cancelProgressDialog();
	        	JSONObject objectstr;
	    		try {
	    			objectstr = new JSONObject(response);
	    			int status = objectstr.getInt("status");
	    			if(status == 1){
	    				// Success also needs data to be a JSON object; status 1 with any other
	    				// data type does nothing further.
	    				if(JSONObject.class.isInstance(objectstr.get("data"))){
	    					String fid = objectstr.getJSONObject("data").getString("Fid");
							LocalUserData.get(MyApp.getInstance().getSQLHelper()).saveUser(fid, name);
	    					
	    					PreferenceUtils.setPrefFloat(context, "errorid", 0);
	    					Toast.makeText(Xun_RegActivity.this, "\u6ce8\u518c\u6210\u529f", Toast.LENGTH_SHORT).show();
	    					gotohome();
	    				}
	    			}else{
	    				// Each non-success adds one to the stored counter. For example, going from
	    				// 2 to 3 shows the image code row right away and makes the next submit
	    				// require and send the code.
	    				int errorid = (int) PreferenceUtils.getPrefFloat(context, "errorid", 0);
	    				errorid++;
	    				PreferenceUtils.setPrefFloat(context, "errorid", errorid);
	    				
						String msg = objectstr.getString("msg");
						Toast.makeText(Xun_RegActivity.this, msg, Toast.LENGTH_SHORT).show();
						if(errorid>=3){ showinputyzm(); }
	    			}
	    		} catch (JSONException e) {
	    			Toast.makeText(Xun_RegActivity.this, "\u6570\u636e\u5f02\u5e38", Toast.LENGTH_SHORT).show();
	    		}
	        }
	    });
	
	}
	
	/**
	 * The counter is reset again here. Finishing after starting the tab main screen keeps back
	 * navigation from returning to registration.
	 */
	private void gotohome(){
		PreferenceUtils.setPrefFloat(context, "errorid", 0);
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(this, TabMainActivity.class));
		startActivity(intent);
		finish();
	}
	
	// Shows the image code input and loads a fresh image code
	private void showinputyzm() {
		// The row is only made visible and is never hidden again on this screen; each call also
		// fetches a new image.
		printyzm = findViewById(R.id.printyzm);
		printyzm.setVisibility(View.VISIBLE);
		
		requestimgcode();
	}

	private void requestimgcode() {
		// Uses the same persisted rand as registerRequest, so the server can match the typed image
		// code to this image.
		String rand = PreferenceUtils.getPrefString(context, "rand", "");
		if(rand.equals("")){
			rand = UUID.randomUUID().toString();
			PreferenceUtils.setPrefString(context, "rand", rand);
		}
		
		String url = encode.encode(XunUrl.getCode);
		OkHttpUtils
	    .post()
	    .url(url)
	    .addHeader("Accept-Encoding", "utf-8")
	    .addParams("form[codename]", "register")
	    .addParams("form[randid]", rand)
	    .build()
	    .execute(new BitmapCallback() {
	        @Override
	        public void onError(Call call, Exception e, int id) {
	        	Toast.makeText(Xun_RegActivity.this, "\u56fe\u5f62\u9a8c\u8bc1\u7801\u83b7\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show();
	        }
	        @Override
	        public void onResponse(Bitmap response, int id) {
	        	// A null bitmap is ignored, so the previous image stays on screen.
	        	if(response != null){
	        		yzmimg = findViewById(R.id.yzmimg);
	        		yzmimg.setImageBitmap(response);
	        	}
	        }
	    });
	}
	
}
