/*
 * A settings screen offering cache clearing, a push switch, logout, an update check and links to
 * other screens. The push switch writes "push" as "true" or "false" to preferences and resumes or
 * stops JPush. ispush reads the value back from initView and onResume so the switch follows the
 * stored choice. The update check fetches version info, stores it in preferences and compares the
 * server version with the installed versionCode. When the server version is newer, a dialog's
 * confirm button starts UpdateService with the downloadUrl saved from that response. Umeng page
 * tracking starts in onResume and ends in onPause.
 */
package com.selnero.jdtt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.service.UpdateService;
import com.selnero.tools.encode;
import com.selnero.utils.ACache;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
import com.selnero.utils.Xun_ClearCacheUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Xun_SetActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout back;
	private LinearLayout clearcache;
	private LinearLayout edit_user,xun_yhxy,xun_qqsm,xun_update,xun_version;
	private RelativeLayout quitlogin;
	private Context context;
	private TextView cachenum;
	private ACache mCache;
	/**
	 * Stops repeated taps from starting more than one screen; onResume clears it again.
	 */
	private boolean isLocation = false;
	private Switch push;
	private Dialog dialog;
	/**
	 * Set by the latest update response and read by the dialog listener. It is cleared at the
	 * start of each response, so a failed check leaves it empty.
	 */
	private String downloadUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xun_set);
		MyApp.getInstance().addActivity(this);
		context = this;

		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		clearcache = findViewById(R.id.clearcache);
		clearcache.setOnClickListener(this);
		quitlogin = findViewById(R.id.quitlogin);
		quitlogin.setOnClickListener(this);
		edit_user = findViewById(R.id.edit_user);
		edit_user.setOnClickListener(this);
		xun_yhxy = findViewById(R.id.xun_yhxy);
		xun_yhxy.setOnClickListener(this);
		xun_qqsm = findViewById(R.id.xun_qqsm);
		xun_qqsm.setOnClickListener(this);
		xun_update = findViewById(R.id.xun_update);
		xun_update.setOnClickListener(this);
		xun_version = findViewById(R.id.xun_version);
		xun_version.setOnClickListener(this);
		push = findViewById(R.id.push);
		// The listener is attached before initView, so the setChecked calls in ispush also fire it
		// whenever they change the switch state, saving the same value again and repeating the
		// JPush call.
		push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					PreferenceUtils.setPrefString(context, "push", "true");
					JPushInterface.resumePush(getApplicationContext());
				}else{
					PreferenceUtils.setPrefString(context, "push", "false");
					JPushInterface.stopPush(getApplicationContext());
				}
			}
		});
		
		cachenum = findViewById(R.id.cachenum);
		// Automatic activity tracking is turned off; this screen reports itself by name in
		// onResume and onPause instead.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
		initView();
	}
	
	private void initView(){
		ispush();
		try {
			// If the size lookup throws, the label keeps its layout text.
			String total = Xun_ClearCacheUtil.getTotalCacheSize(context);
			cachenum.setText(total);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Push is on unless it was explicitly switched off
	private void ispush(){
		String puship = PreferenceUtils.getPrefString(context, "push", "");
		// An empty value or anything other than "false" counts as on, so a fresh install shows
		// push enabled.
		if(puship.equals("false")){ push.setChecked(false); }else{ push.setChecked(true); }
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.clearcache:
			// ACache is cleared first. The total is read before clearAllCache, so the message
			// reports what was removed, and read again afterwards to show what is left.
			mCache = ACache.get(context);
			mCache.clear();
			try {
				String total = Xun_ClearCacheUtil.getTotalCacheSize(context);
				Xun_ClearCacheUtil.clearAllCache(context);
				Toast.makeText(context, "\u5df2\u4e3a\u60a8\u6e05\u9664\u4e86 "+total+" \u7f13\u5b58", Toast.LENGTH_SHORT).show();
				try {
					String tot = Xun_ClearCacheUtil.getTotalCacheSize(context);
					cachenum.setText(tot);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.edit_user:
			// This screen is finished after starting the editor, so back does not return here.
			if(!isLocation){
				isLocation = true;
				Intent user = new Intent(context, Xun_UsereditActivity.class);
				startActivity(user);
				finish();
			}
			break;
		case R.id.quitlogin:
			if(!isLocation){
				isLocation = true;
				MobclickAgent.onProfileSignOff();
				// Logout saves user id "0" with an empty name and blanks the stored avatar and
				// head_json values before opening the tab main screen.
				LocalUserData.get(MyApp.getInstance().getSQLHelper()).saveUser("0", "");
				PreferenceUtils.setPrefString(context, "Favatar", "");
				PreferenceUtils.setPrefString(context, "head_json", "");
				
				Intent user = new Intent();
				user.setComponent(new ComponentName(this, TabMainActivity.class));
				startActivity(user);
				finish();
			}
			break;
		case R.id.xun_yhxy:
			if(!isLocation){
				isLocation = true;
				startActivity(new Intent(context, Xun_yhxyActivity.class));
			}
			break;
		case R.id.xun_qqsm:
			if(!isLocation){
				isLocation = true;
				startActivity(new Intent(context, Xun_qqsmActivity.class));
			}
			break;
		case R.id.xun_update:
			update();
			break;
		case R.id.xun_version:
			if(!isLocation){
				isLocation = true;
				startActivity(new Intent(context, Xun_versionActivity.class));
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the guarded links and reloads the push switch each time the screen returns.
		isLocation = false;
		
		MobclickAgent.onPageStart("\u8bbe\u7f6e\u9875");
		MobclickAgent.onResume(this);
		
		ispush();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("\u8bbe\u7f6e\u9875");
		MobclickAgent.onPause(this);
	}

	
	private void update(){
		// The loading dialog is closed on both the error and the response path.
		dialog = ProgressUtils.createLoadingDialog(context, "\u6b63\u5728\u83b7\u53d6\u6700\u65b0\u7248\u672c\u4fe1\u606f...");
		String url = encode.encode(XunUrl.upgrade);
		OkHttpUtils.get()
		.url(url)
		.build()
        .execute(new StringCallback() {
			@Override
	        public void onError(Call call, Exception e, int id) {
				ProgressUtils.closeDialog(dialog);
				Toast.makeText(context, "\u83b7\u53d6\u6700\u65b0\u7248\u672c\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
			}
			@Override
	        public void onResponse(String response, int id) {
				ProgressUtils.closeDialog(dialog);
				downloadUrl = "";
				try {
					JSONObject objectstr = new JSONObject(response);
					int status = objectstr.getInt("status");
					// Comparing the text of status with "1" is the same as checking status == 1.
					if("1".equals(String.valueOf(status))){
						if(JSONObject.class.isInstance(objectstr.get("data"))){
							JSONObject data = objectstr.getJSONObject("data");
							int version = data.getInt("version");
    						downloadUrl = data.getString("downurl");
    						int upgrade = data.getInt("upgrade");
    						
    						// The version and upgrade flag are stored as floats, whether or not a
    						// newer version is found.
    						PreferenceUtils.setPrefFloat(context, "version", version);
    						PreferenceUtils.setPrefString(context, "url", downloadUrl);
    						PreferenceUtils.setPrefFloat(context, "isupdate", upgrade);
    						
    						int mversionCode = 0;
	        				// If the installed versionCode lookup fails, it stays 0, and the
	        				// mversionCode>0 test then never prompts. For example, server 12 with
	        				// installed 11 shows the dialog, while installed 12 shows the
	        				// up-to-date message.
	        				try{ mversionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode; } catch(Exception e1){ }
	        				
	        				if (version>mversionCode && mversionCode>0)
	        				{
	            				// The dialog is posted through runOnUiThread from a new thread, so
	            				// showMyDialog runs on the main thread.
	            				new Thread(new Runnable() {
	            					@Override
	            					public void run() {
	            						runOnUiThread(new Runnable() {
	            							@Override
	            							public void run() {
	            								showMyDialog();
	            							}
	            						});
	            					}
	            				}).start();
	        				}else { Toast.makeText(context, "\u5f53\u524d\u7248\u672c\u662f\u6700\u65b0\u7248\u672c\uff01", Toast.LENGTH_SHORT).show(); }
    						
						}else{ Toast.makeText(context, "\u83b7\u53d6\u6700\u65b0\u7248\u672c\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show(); }
					}else{ Toast.makeText(context, "\u83b7\u53d6\u6700\u65b0\u7248\u672c\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show(); }
					
				} catch (JSONException e) { Toast.makeText(context, "\u83b7\u53d6\u6700\u65b0\u7248\u672c\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show(); 
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Only the positive button acts; the negative and neutral buttons just close the dialog.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	        switch(which){
	            case AlertDialog.BUTTON_POSITIVE:
	            	Intent intent = new Intent(Xun_SetActivity.this, UpdateService.class);
		  			intent.putExtra("apkUrl", downloadUrl);
		  			// UpdateService receives the URL as the "apkUrl" extra with this custom
		  			// action.
		  			intent.setAction("android.intent.action.appkuaixun_update");
		  			startService(intent);
	                break;
	            case AlertDialog.BUTTON_NEGATIVE:
	                break;
	            case AlertDialog.BUTTON_NEUTRAL:
	                break;
	        }
	    }
	};
	
	private void showMyDialog() {
	    AlertDialog dialog = new AlertDialog.Builder(Xun_SetActivity.this).create();
	    dialog.setTitle("\u63d0\u793a");
	    dialog.setMessage("\u53d1\u73b0\u5230\u65b0\u7248\u672c\uff0c\u662f\u5426\u73b0\u5728\u5c31\u5347\u7ea7\uff1f");
	    // setButton maps to BUTTON_POSITIVE and setButton2 to BUTTON_NEGATIVE, matching the cases
	    // in the shared listener.
	    dialog.setButton("\u786e\u5b9a", listener);
	    dialog.setButton2("\u53d6\u6d88", listener);
	    dialog.show();
	}
	
}
