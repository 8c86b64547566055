/*
 * Hosts the app's home screen: a non-swipeable three-page pager shown behind four custom bottom
 * tab buttons, where the first two buttons share page 0 and switch it between two modes through
 * the "isBg" preference. Taps, app-wide broadcasts and onResume all move the selection the same
 * way: set the pager page and lastid, grey every tab with updatetabbar, then highlight the chosen
 * one. onCreate also checks the network, schedules an update prompt, sets up push, and builds a
 * device UUID used for the user-profile request. Several fire-and-forget POST requests sync the
 * avatar, share logs and profile article ids into preferences or local tables.
 */
package com.selnero.jdtt;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selnero.application.MyApp;
import com.selnero.bean.ArticleManage;
import com.selnero.bean.KeywordManage;
import com.selnero.bean.LocalUserData;
import com.selnero.dialog.UpDateDialog;
import com.selnero.fragment.FirstLayerFragment;
import com.selnero.fragment.Xun_shoutuFragment;
import com.selnero.fragment.Xun_usercenterFragment;
import com.selnero.push.jpush.LocalBroadcastManager;
import com.selnero.service.UpdateService;
import com.selnero.tools.encode;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.Tool;
import com.selnero.utils.XunUrl;
import com.selnero.view.CircleImageView;
import com.selnero.view.IconView;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是首页tab底部容器，每个底部tab底下都是一个Fragment
 */
public class TabMainActivity extends AppCompatActivity {
	private static final String TAG = "TabMainActivity";
	private SViewPager viewPager;
	private FixedIndicatorView indicator;
	private IndicatorViewPager indicatorViewPager;
	/**
	 * Verification code read from preferences in onCreate; when non-empty, the first tab is
	 * labelled "首页" instead of "资讯", both in the adapter and again in onResume.
	 */
	private String verify = "";
	private Context context;
	private boolean networkAvailable;
	private int version;
	private String downloadUrl;
	private int isupdate;
	/**
	 * Set the first time the update dialog is shown, so it appears at most once for each activity
	 * instance, even when newVerCode runs again from an "updateapp" broadcast.
	 */
	private boolean isupdatewindow=false;
	private Toolbar toolbar;
	private int shareflag=-1;
	private LinearLayout searchbar;
	/**
	 * Original llbar height, captured the first time tabshipin runs and kept afterwards, so the
	 * 1.2x enlargement is always applied to the original value and never compounds.
	 */
	private int height;
	private IconView imgxingqu;
	private LinearLayout llbar;
	/**
	 * Mode of page 0, mirrored into the "isBg" preference that tabshipin reads: 0 selects tab 1
	 * (normal mode), 1 selects tab 2 (enlarged bar, search hidden).
	 */
	private float isBg=0;
	private CircleImageView head;

	private DrawerLayout drawer;

	//底部四个tab按钮
	private LinearLayout tabbar1,tabbar2,tabbar3,tabbar4;
	private IconView tabimg1,tabimg2,tabimg3,tabimg4;
	private TextView tabtext1,tabtext2,tabtext3,tabtext4;

	/**
	 * 推送用
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private MessageReceiver mMessageReceiver;
	private Handler handler1;
	/**
	 * Stays null when READ_PHONE_STATE is not granted, because onCreate returns before computing
	 * it.
	 */
	private String uniqueId;
	private int mProceess=-1;
	private int id=0;//指定跳转到哪个底部菜单；默认为0
	/**
	 * Selected bottom button, 0 to 3, for tabbar1 to tabbar4; click handlers compare against it so
	 * that tapping the current tab does nothing.
	 */
	private int lastid=0;//上次底部菜单
	private ScrollIndicatorView scrollindicatorview;

	// 关闭侧滑菜单
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			drawer.closeDrawer(GravityCompat.START);
		}
	};

	// 底部广播监听
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getAction() is compared with equals, so an intent without an action would throw
			// here; the filter registered in registerBoradcastReceiver admits only the four named
			// actions.
			String message = intent.getAction();
			// "tab" reapplies whichever first-page mode is currently stored in the "isBg"
			// preference.
			if(message.equals("tab")){
				tabshipin();

			}else if(message.equals("shoutu")){
				// Same steps as the tabbar3 click handler: pager page 1 is the third bottom
				// button.
				if(lastid !=2) {
					viewPager.setCurrentItem(1);
					lastid=2;
					updatetabbar();
					tabimg3.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));
					tabtext3.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));

				}
			}
			else if(message.equals("updateapp"))
			{
				System.out.println("我收到广播了，开始更新");
				// Rereads the stored version preferences, so a newer version saved elsewhere can
				// trigger the delayed prompt without restarting the activity.
				newVerCode();
			}
			else if (message.equals("user_huaxiang"))
			{
				System.out.println("开始取得用户画像");
				user_huaxing();
			}
		}
	};

	/**
	 * Reads the platform's internal Window styleable array by reflection and calls the hidden
	 * ActivityInfo.isTranslucentOrFloating on this activity's styled attributes; any reflection
	 * failure is printed and reported as false.
	 */
	private boolean isTranslucentOrFloating() {
		boolean isTranslucentOrFloating = false;
		try {
			int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
					.getField("Window")
					.get(null);
			final TypedArray ta = obtainStyledAttributes(styleableRes);
			Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
			m.setAccessible(true);
			isTranslucentOrFloating = (boolean) m.invoke(null, ta);
			m.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isTranslucentOrFloating;
	}

	/**
	 * Overwrites the private mActivityInfo.screenOrientation with SCREEN_ORIENTATION_UNSPECIFIED
	 * through reflection; returns false when the field cannot be reached.
	 */
	private boolean fixOrientation() {
		try {
			Field field = Activity.class.getDeclaredField("mActivityInfo");
			field.setAccessible(true);
			ActivityInfo o = (ActivityInfo) field.get(this);
			o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			field.setAccessible(false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("首页");
		MobclickAgent.onResume(this);

		// verify is only read in onCreate, so this re-applies the same label on every resume.
		if(!verify.equals(""))
		{
			tabtext1.setText("首页");
		}

		// Share results are handed over as a float preference: 0, 1 and 2 are logged as share
		// types "1", "2" and "3"; any other non -1 value is cleared without a log.
		shareflag=(int)PreferenceUtils.getPrefFloat(context, "shareflag", -1);
		//先判断，如果-1就不执行
		if(shareflag!=-1)
		{
			if(shareflag==0)
			{
				sendsharelog("1");
			}
			else if(shareflag==1)
			{
				sendsharelog("2");
			}
			else if(shareflag==2)
			{
				sendsharelog("3");
			}

			// Resetting to -1 in memory and in preferences ensures each share is logged once, even
			// across repeated resumes.
			shareflag=-1;
			PreferenceUtils.setPrefFloat(context, "shareflag", shareflag);
		}

		// Re-checks login for the "my" tab, since the user may have logged out while away; an id
		// of "0" is treated as logged out, as in the tabbar4 handler.
		if(lastid==3) {
			LocalUserData localdata = LocalUserData.get(MyApp.getInstance().getSQLHelper());

			// When logged out, this opens the login screen and falls back to the first tab: isBg
			// is forced to 0, so the following tabshipin call ends on page 0 with lastid 0,
			// overriding the page and lastid set just above.
			if (localdata.getUser().getId().equals("0")) {
				startActivity(new Intent(context, Xun_LoginActivity.class));
				viewPager.setCurrentItem(1);
				lastid=1;
				isBg= 0;
				updatetabbar();
				PreferenceUtils.setPrefFloat(context, "isBg", isBg);
				tabshipin();
				tabimg1.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));
				tabtext1.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));


			} else {

				viewPager.setCurrentItem(2);
				lastid=3;
				updatetabbar();
				tabimg4.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));
				tabtext4.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));


			}
		}
	}

	/**
	 * 统计SDK
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页");
		MobclickAgent.onPause(this);
	}

	/**
	 * 注销onCreate注册的两个广播接收（两者同时注册）
	 */
	@Override
	protected void onDestroy() {
		// Both receivers are registered only after the READ_PHONE_STATE check in onCreate, so a
		// null mMessageReceiver means neither was registered and both unregister calls are
		// skipped.
		if (mMessageReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
			context.unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 开头是适配安卓8.0的补丁
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applies only on exactly API 26 and only for translucent or floating windows, and runs
		// before super.onCreate.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
			fixOrientation();
		}

		// requestWindowFeature must run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabmain_all);
		MyApp.getInstance().addActivity(this);

		context=this;
		// Must be read before the adapter is built below, because the MyAdapter constructor picks
		// tab names from verify.
		verify = PreferenceUtils.getPrefString(context, "verify", "");

		//保持屏幕常亮
		Window _window = getWindow();
		WindowManager.LayoutParams params = _window.getAttributes();
		// Plain assignment replaces every existing window flag with just FLAG_KEEP_SCREEN_ON.
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.alpha = 1.0f;
		_window.setAttributes(params);
		
		/**
		 * 统计
		 */
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
		// Each launch starts in normal first-page mode, whatever mode was stored before.
		PreferenceUtils.setPrefFloat(context, "isBg", 0);//启动时，默认为0
		
		//取得id
		id=getIntent().getIntExtra("id", 0);

		// Only shows a dialog when offline; startup continues either way.
		JudgeNetwork();

		newVerCode();
		handler1 = new Handler();
		
		initView();


		viewPager = findViewById(R.id.tabmain_viewPager);
		indicator = findViewById(R.id.tabmain_indicator);
		
		//设置引导标题的颜色变化  
	    indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(getResources().getColor(R.color.jidong_title_black), Color.GRAY));
	    
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// Swiping is disabled, so pages change only through the bottom tab handlers and
		// broadcasts.
		viewPager.setCanScroll(false);

		// A limit of 4 exceeds the three pages, so every fragment stays alive once created.
		viewPager.setOffscreenPageLimit(4);//预加载页面
		// The intent "id" extra (default 0) picks the starting page, but the highlight below is
		// always on tab 1 and lastid stays 0.
		viewPager.setCurrentItem(id);

		//开始设置底部tab
		tabbar1=findViewById(R.id.tabbar1);
		tabbar2=findViewById(R.id.tabbar2);
		tabbar3=findViewById(R.id.tabbar3);
		tabbar4=findViewById(R.id.tabbar4);

		tabimg1=findViewById(R.id.tabimg1);
		tabimg2=findViewById(R.id.tabimg2);
		tabimg3=findViewById(R.id.tabimg3);
		tabimg4=findViewById(R.id.tabimg4);

		tabtext1=findViewById(R.id.tabtext1);
		tabtext2=findViewById(R.id.tabtext2);
		tabtext3=findViewById(R.id.tabtext3);
		tabtext4=findViewById(R.id.tabtext4);

		// updatetabbar needs all eight tab views, so it must run after the findViewById calls
		// above.
		updatetabbar();
		tabimg1.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));
		tabtext1.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));

		// Tabs 1 and 2 both show page 0; they only store the mode in "isBg" and let tabshipin
		// apply it.
		tabbar1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lastid != 0) {
					isBg= 0;
					PreferenceUtils.setPrefFloat(context, "isBg", isBg);
					tabshipin();
				}
			}
		});

		tabbar2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lastid != 1) {
					isBg= 1;
					PreferenceUtils.setPrefFloat(context, "isBg", isBg);
					tabshipin();
				}
			}
		});

		// Tab 3 maps to pager page 1.
		tabbar3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(lastid !=2) {
					viewPager.setCurrentItem(1);
					lastid=2;
					updatetabbar();
					tabimg3.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));
					tabtext3.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));
				}
			}
		});

		// Tab 4 maps to pager page 2 and requires login; when logged out it only opens the login
		// screen, and lastid is left unchanged.
		tabbar4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(lastid !=3) {
					LocalUserData localdata = LocalUserData.get(MyApp.getInstance().getSQLHelper());
					if (localdata.getUser().getId().equals("0")) {
						startActivity(new Intent(context, Xun_LoginActivity.class));

					} else {
						viewPager.setCurrentItem(2);
						lastid=3;
						updatetabbar();
						tabimg4.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));
						tabtext4.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));

					}
				}
			}
		});
		// shareflag still holds its initial -1 here, so this clears any share flag left from an
		// earlier run before the first onResume reads it.
		PreferenceUtils.setPrefFloat(context, "shareflag", shareflag);
		
		TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		// Without the phone-state permission onCreate stops here, so uniqueId, push registration,
		// the avatar request and the broadcast receiver are all skipped.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
        // The "" + prefix turns a null result into the string "null", so hashCode below never hits
        // null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);

        // Most significant bits hold the Android ID hash; least significant bits pack the device
        // id hash in the upper 32 and the SIM serial hash in the lower 32. Masking with
        // 0xffffffffL matters: a serial hash of -1 contributes 0x00000000ffffffff rather than
        // sign-extending to all ones and wiping the device id bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        uniqueId = deviceUuid.toString();
		registerMessageReceiver();
		getHead();
		registerBoradcastReceiver();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// viewPager and indicator are looked up again right after this call in onCreate; drawer is
		// only used by the runnable field.
		viewPager = findViewById(R.id.tabmain_viewPager);
		indicator = findViewById(R.id.tabmain_indicator);
		drawer = findViewById(R.id.drawer_layout);
	}
	/**
	 * Resets all four icons and labels to grey (0x999999); every caller then highlights one tab
	 * with orange (0xffb41f).
	 */
	private void updatetabbar() {

		tabimg1.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		tabimg2.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		tabimg3.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		tabimg4.setTextColor(Color.rgb(0x99, 0x99, 0x99));

		tabtext1.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		tabtext2.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		tabtext3.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		tabtext4.setTextColor(Color.rgb(0x99, 0x99, 0x99));

	}

	/**
	 * 判断网络
	 */
	private void JudgeNetwork() {
		// Stores the result in networkAvailable and shows a dialog when offline.
		networkAvailable = Tool.isNetworkAvailable(this);
		if(!networkAvailable)
		{
			Tool.getDialog(this).show();
		}
	}
	/**
	 * 程序版本号与本地最新版本号对比
	 */
	private void newVerCode(){//判断是否需要更新版本
		// Version and update flag are stored as floats and truncated to int here; missing values
		// default to 0, which never triggers the prompt.
		version = (int) PreferenceUtils.getPrefFloat(this, "version", 0);
		
		downloadUrl = PreferenceUtils.getPrefString(this, "url", "");

		isupdate=(int)PreferenceUtils.getPrefFloat(this, "isupdate", 0);
		//需要做判断，是否需要更新
		int localversion=0;
		try{
			// A failed package lookup leaves localversion 0, and the localversion > 0 test below
			// then suppresses the prompt.
			localversion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}catch (Exception e)
		{

		}

		if(version>localversion && localversion>0){
			 new Thread(new Runnable() {

				@Override
				public void run() {
					// The prompt appears 10 seconds later on a background thread, so it never
					// blocks startup.
					SystemClock.sleep(10000);
					TabMainActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The activity may have closed during the delay; showing a dialog on a
							// finished activity is avoided by this check.
							if (!isFinishing() && !isDestroyed())
								showUpdateDialog();
						}
					});
				}
				
			}).start();
		}
	}
	
	/**
	 * 更新版本对话框
	 */
	private void showUpdateDialog() {

		if(!isupdatewindow) {
			isupdatewindow=true;
			final UpDateDialog dateDialog = new UpDateDialog(this);
			dateDialog.setOnNoDialogClick(new UpDateDialog.OnNoDialogClick() {
				@Override
				public void onNoClick() {
					dateDialog.dismiss();
				}
			});
			dateDialog.setOnOkDialogClick(new UpDateDialog.OnOkDialogClick() {
				@Override
				public void onOkClick() {
					// Whether isupdate is 0 or not, OK starts the download when external storage
					// is mounted and otherwise shows a toast; the dialog is dismissed in every
					// case.
					if (isupdate == 0)
					{
						//启动后台服务下载
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							downFile(downloadUrl);
						} else
							Toast.makeText(TabMainActivity.this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();

					} else
					{
						//启动后台服务下载
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							downFile(downloadUrl);
						} else
							Toast.makeText(TabMainActivity.this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();

					}
					dateDialog.dismiss();
				}
			});
			dateDialog.show();
		}
	}
	
	/**
	 * 后台下载更新apk
	 */
	void downFile(final String url) {
		 
        // The download is handed to UpdateService by explicit intent, with the URL in the "apkUrl"
        // extra.
        Intent updateIntent = new Intent(this, UpdateService.class);

        updateIntent.putExtra("apkUrl", url);

        updateIntent.setAction("android.intent.action.appkuaixun_update");
        startService(updateIntent);

 
    }
	
	/**
	 * 安装应用
	 */
	void down() {
		// Posts to handler1, which is created in onCreate, so this must not be called before
		// onCreate.
		handler1.post(new Runnable() {
		@Override
		public void run() {
		update();
		}
		});
	}
	
	
	void update() {
		// Opens the package installer on kuaixun.apk in the root of external storage.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		//设置intent的数据类型是应用程序application
		
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/","kuaixun.apk")),
				"application/vnd.android.package-archive");
		this.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A first Back press records the time; a second within 2000 ms closes the app's
			// activities through MyApp and kills the process.
			if((System.currentTimeMillis()-exitTime) > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}else {
				MyApp.getInstance().exit();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Last Back press time in milliseconds; 0 makes the very first press always show the toast.
	 */
	private long exitTime = 0;
	
	/**
	 * Supplies the three pager pages; their count comes from tabNames, so the fourth bottom button
	 * has no page of its own.
	 */
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
		
		
		private String[] tabNames;
		
		
		
		private int[] tabIcons;
		private LayoutInflater inflater;
		
		/**
		 * 默认首页底部菜单，第一个是“资讯”；
		 * 有验证码时第一个变成“首页”
		 * @param fm
		 */
		public MyAdapter(FragmentManager fm) {
			super(fm);
			// Tab names, icons and fragment positions line up by index; tabIcons is never read in
			// this class.
			tabNames = new String[]{"资讯","收徒","我的"};
			tabIcons = new int[]{R.drawable.maintab_1_selector,R.drawable.maintab_3_selector,
					R.drawable.maintab_4_selector};
			inflater = LayoutInflater.from(getApplicationContext());

			/**
			 * 检测验证码
			 * 如果验证码为空，保持原样；如果有验证码，底部tab变成“首页”
			 */
			if(!verify.equals(""))
			{
				// A non-empty verification code only renames the first tab; the fragments stay the
				// same.
				tabNames = new String[]{"首页","收徒","我的"};
			}
			
		}

		@Override
		public int getCount() {
			return tabNames.length;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// Reuses the recycled tab view when there is one; the cast below requires the root of
			// tab_main to be a TextView.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tab_main, container, false);
			}
			TextView textView = (TextView) convertView;
            textView.setText(tabNames[position]); 
			return textView;
		} 

		@Override
		public Fragment getFragmentForPage(int position) {
			
			// Only page 0 receives arguments: its tab name and index are passed to
			// FirstLayerFragment in a Bundle.
			if (position == 0) {
				FirstLayerFragment firstLayerFragment = new FirstLayerFragment();
				Bundle bundle = new Bundle();
				bundle.putString("intent_String_tabname", tabNames[position]);
				bundle.putInt("intent_int_index", position);
				firstLayerFragment.setArguments(bundle);
				return firstLayerFragment;
			}  
			else if(position == 1)//收徒
			{
				return new Xun_shoutuFragment();
			}
			else
			{
				return new Xun_usercenterFragment();
			}
		} 

	}
	
	/**
	 * A page-change listener with an empty body; it is not attached to the indicator in this
	 * class.
	 */
	@SuppressWarnings("unused")  
	private class onIndicatorPageChangeListener implements IndicatorViewPager.OnIndicatorPageChangeListener  
	{

		@Override
		public void onIndicatorPageChange(int preItem, int currentItem) {
		}

	} 
	
	/**
	 * A transition listener with an empty body; the indicator uses an OnTransitionTextListener
	 * instead.
	 */
	@SuppressWarnings("unused")  
	private class indicatorOnTransitionListener implements Indicator.OnTransitionListener
	{

		@Override
		public void onTransition(View view, int position, float positionOffset) {
			
			
		}

		
	}
	//////////////推送
	private void getHead()
	{
		// Only requests the profile when logged in, meaning a user id other than "0".
		if(!LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId().equals("0"))
		{
			String furl = "";//用户信息url
			furl = XunUrl.getUserInfo;
			furl = encode.encode(furl);

			OkHttpUtils
					.post()
					.url(furl)
					.addHeader("Accept-Encoding", "utf-8")
					.addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {

						}

						@Override
						public void onResponse(String response, int id) {

							try {

								JSONObject json_data = new JSONObject(response);
								// Only status 1 with a JSON object under "data" is processed;
								// other replies, network errors and parse errors are ignored.
								int status=json_data.getInt("status");

								if(status==1) {
									if (JSONObject.class.isInstance(json_data.get("data"))) {
										JSONObject data = json_data.getJSONObject("data");
										PreferenceUtils.setPrefString(context,"Favatar",data.getString("Favatar"));

										PreferenceUtils.setPrefString(context,"head_json",data.toString());

										//判断是否需要发送红包广播
										String fisReceivePacket = data.getString("FisReceivePacket");
										//值为"null"、空或1时不发送
										if(!fisReceivePacket.equals("null") && !fisReceivePacket.equals("") && !fisReceivePacket.equals("1")){
											// With org.json a JSON null reads back as "null", so a
											// null, empty or "1" FisReceivePacket sends nothing;
											// any other value broadcasts "newhongbao".
											Intent intent = new Intent("newhongbao");
											intent.putExtra("key", "发送广播，我需要红包");
											context.sendBroadcast(intent);
										}
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 用户画像，根据用户选取的关键词取得文章id并保存到本地
	 */
	private void user_huaxing()
	{
		// An empty stored keyword skips the request entirely.
		final String keyword = KeywordManage.get(MyApp.getInstance().getSQLHelper()).getKeyword();
		if(keyword.equals(""))
			return;

		String furl = "";//用户画像url
		furl = XunUrl.userPaint;
		// The "user_huaxiang" broadcast that calls this is only received after onCreate has set
		// uniqueId, so uniqueId is never null here.
		furl = encode.encode(furl);
		//提交关键词和uuid
		OkHttpUtils
				.post()
				.url(furl)
				.addHeader("Accept-Encoding", "utf-8")
				.addParams("form[kword]", keyword)
				.addParams("form[uuid]", uniqueId)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {

					}

					@Override
					public void onResponse(String response, int id) {
						// The raw reply is printed to standard output before parsing.
						System.out.println(response);
						try {

							JSONObject json_data = new JSONObject(response);
							int status=json_data.getInt("status");

							if(status==1) {
								// Ids are joined with commas in array order, e.g. [12, 34] becomes
								// "12,34"; an empty array leaves the string empty and nothing is
								// saved.
								if (JSONArray.class.isInstance(json_data.get("data"))) {
									String idsid="";
									JSONArray data = json_data.getJSONArray("data");

									for(int i=0;i<data.length();i++)
									{
										if(!idsid.equals(""))
											idsid+=",";
										idsid+=data.get(i).toString();
									}
									if(!idsid.equals(""))
										ArticleManage.get(MyApp.getInstance().getSQLHelper()).save(idsid);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 广播监听注册,可以多加几个，只要action不一样就行
	 */
	public void registerBoradcastReceiver() {
		// 注册广播
		IntentFilter filter = new IntentFilter();
		// These four actions match the branches in mBroadcastReceiver; an action added here needs
		// a matching branch there.
		filter.addAction("tab");
		filter.addAction("shoutu");
		filter.addAction("updateapp");
		filter.addAction("user_huaxiang");


		// Registered on the activity context and unregistered in onDestroy.
		context.registerReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * Applies the page-0 mode stored in the "isBg" preference, not the isBg field; both tab 1 and
	 * tab 2 lead here.
	 */
	public void tabshipin()
	{
		//根据isBg切换第一、第二个底部菜单
		if(PreferenceUtils.getPrefFloat(context, "isBg", 0)==1)
		{
			// Mode 1: tab 2 highlighted, the interest icon and search bar hidden, and llbar grown
			// to 1.2x its original height, e.g. 50 px becomes 60 px.
			viewPager.setCurrentItem(0);
			lastid=1;
			updatetabbar();
			tabimg2.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));
			tabtext2.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));
			imgxingqu= findViewById(R.id.xingqu);
			imgxingqu.setVisibility(View.GONE);


			//调整llbar高度
			llbar= findViewById(R.id.llbar);
			ViewGroup.LayoutParams lp = llbar.getLayoutParams();
			// The height is captured once from the current layout params; later calls reuse it.
			if(height==0)
			{
				height=lp.height;
			}

			lp.height=(int)(height*1.2);
			llbar.setLayoutParams(lp);

			// The stored "shipinid" (default 1) is broadcast as "refresh2" so listeners can switch
			// to it.
			int shipinId = (int) PreferenceUtils.getPrefFloat(context, "shipinid", 1);

			searchbar=findViewById(R.id.mmmmmm);
			searchbar.setVisibility(View.GONE);


			Intent intent = new Intent("refresh2");//实例化意图对象,这里的参数是一个标识
			intent.putExtra("key", String.valueOf(shipinId));//要传递的数据
			context.sendBroadcast(intent);  //发送广播
		}
		else
		{
			// Mode 0: tab 1 highlighted, the icon and search bar shown again, and llbar restored
			// to its original height.
			viewPager.setCurrentItem(0);
			lastid=0;
			updatetabbar();
			tabimg1.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));
			tabtext1.setTextColor(Color.rgb(0xff, 0xb4, 0x1f));
			imgxingqu= findViewById(R.id.xingqu);
			imgxingqu.setVisibility(View.VISIBLE);

			//恢复llbar高度
			llbar= findViewById(R.id.llbar);
			ViewGroup.LayoutParams lp = llbar.getLayoutParams();
			if(height==0)
			{
				height=lp.height;
			}

			lp.height=height;
			llbar.setLayoutParams(lp);


			searchbar=findViewById(R.id.mmmmmm);
			searchbar.setVisibility(View.VISIBLE);


			int shipinId = (int) PreferenceUtils.getPrefFloat(context, "shipinid", 1);

			scrollindicatorview = findViewById(R.id.fragment_tabmain_indicator);
			// When the inner indicator still sits on the "shipinid" position, it is moved to 0 and
			// a "refresh2" with "0" is broadcast; otherwise the inner page is left as is.
			if(scrollindicatorview.getCurrentItem()==shipinId) {
				scrollindicatorview.setCurrentItem(0);

				Intent intent = new Intent("refresh2");//实例化意图对象,这里的参数是一个标识
				intent.putExtra("key", String.valueOf(0));//要传递的数据
				context.sendBroadcast(intent);  //发送广播
			}
		}
	}
	
	/*注册极光推送的消息接收*/
	public void registerMessageReceiver() {
		 
		 // Registered through the project's LocalBroadcastManager and unregistered in onDestroy.
		 mMessageReceiver = new MessageReceiver();
	 
		 IntentFilter filter = new IntentFilter();
		 
		 //设置接收优先级
		 filter.setPriority(1000);
	 
		 filter.addAction(MESSAGE_RECEIVED_ACTION);
	 
		 // Registration comes before JPush setup, so the receiver is in place once push is
		 // initialised.
		 LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);  
		 
		//接通JPUSH服务
		JPushInterface.init(getApplicationContext());


		// Push stays enabled unless the "push" preference is exactly "false"; it is re-applied on
		// every onCreate.
		if(PreferenceUtils.getPrefString(context,"push","").equals("false"))
			JPushInterface.stopPush(getApplicationContext());
		else
			JPushInterface.resumePush(getApplicationContext());

	}
	 
	/**
	 * Receives MESSAGE_RECEIVED_ACTION but does nothing with it.
	 */
	public class MessageReceiver extends BroadcastReceiver {
	 
		  @Override
		  public void onReceive(Context context, Intent intent) {
		  }
	 
	}


	//发送分享日志
	private void sendsharelog(String sharetype) {

		//发送分享服务器数据
		String url= XunUrl.addShareLog;

		// The encoded address is sent with the source article id from the "newsid" preference
		// (default "0"), the share channel, zeros for the reading metrics, and the user id; the
		// reply and any error are ignored.
		url= encode.encode(url);

		//发送各种ID
		OkHttpUtils
				.post()
				.url(url)
				.addHeader("Accept-Encoding", "utf-8")
				.addParams("form[fromid]", PreferenceUtils.getPrefString(context,"newsid","0"))//来源文章id
				.addParams("form[type]", "1")
				.addParams("form[where]", sharetype)//分享渠道
				.addParams("form[readTime]", "0")//阅读时长
				.addParams("form[readHeight]", "0")//滚动高度
				.addParams("form[height]", "0")//文章高度
				.addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())//用户id
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {

					}

					@Override
					public void onResponse(String response, int id) {

					}
				});

	}

	/**
	 * Has no body and is not called in this class.
	 */
	private void push() {
	}

}
