/*
 * Shows one article in two stacked WebViews inside a scroll view: the article page on top, and the
 * comment page below with a JavaScript bridge named "ajax". The intent extra "data" drives
 * everything: FnewsUrl, FcommentUrl and Fid pick the pages and the id used for comments,
 * favourites and shares, while ispush and FchineseWord change startup and shutdown. Through the
 * bridge the comment page can make HTTP GET and POST calls via OkHttpUtils, open another article,
 * update the comment badge and open links. Sharing runs in a fixed order: a tap calls
 * requestsharelink, the reply fills the global_F* fields and sets shareflag before the share
 * starts, and onResume posts a share log and resets shareflag to -1. Posting a comment validates
 * the text, submits it, then refetches the comments with loadcomment mode 1.
 */
package com.selnero.jdtt;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.ArticleManage;
import com.selnero.bean.FavItem;
import com.selnero.bean.FavManage;
import com.selnero.bean.KeywordManage;
import com.selnero.bean.LocalUserData;
import com.selnero.interfaces.GetResultListener;
import com.selnero.tools.encode;
import com.selnero.utils.ACache;
import com.selnero.utils.FastClickUtil;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.ShareUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.IconView;
import com.selnero.view.ScrollBottomScrollView;
import com.selnero.view.ScrollWebview;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SetJavaScriptEnabled covers the comment WebView setup in onCreate; HandlerLeak covers the
 * anonymous Handlers created for keyboard and retry delays.
 */
@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
public class Xun_webviewActivity extends BaseActivity implements View.OnClickListener {

    // Holds both WebViews; its getDataY and getFullY values are sampled on touch and sent with the
    // share log.
    private ScrollBottomScrollView scrollview;

    private LinearLayout back, WXSceneTimeline, WXSceneSession, qq, popshare, popWXSceneTimeline, popWXSceneSession, popqq,layout_input;
    private TextView input,cancel;
    private IconView shoucang, share;

    // mWebView shows the article; mWebView2 shows the comments and is the only one with JavaScript
    // and the bridge.
    private ScrollWebview mWebView, mWebView2;

    private Context context;

    // Stays "" unless the intent map has "ispush"; onDestroy reopens the main tab screen only when
    // it equals "true".
    private String ispush = "";
    // Replaced in onCreate by the intent extra before any read.
    HashMap<String, String> datamap = new HashMap<String, String>();

    // Set when the instance is constructed; sendsharelog subtracts it from the current time.
    // Example: built at 10,000 ms and the share log sent at 70,000 ms gives readTime "60000".
    private long inittime = System.currentTimeMillis();
    // Both stay 0 if the user never touches the scroll view before sharing.
    private int DataY = 0;
    private int FullY = 0;

    private LayoutInflater layoutInflater;
    private ProgressDialog pdDialog = null;

    private Uri localUri1 = null;

    // -1 means idle, and share taps are only acted on while it is -1. WXSession sets 0, WXTimeline
    // 1 and shareqq 2; onResume maps these to log codes "1", "2" and "3".
    private int shareflag = -1;

    // Taken from the map key "Fid"; used as the comment newsId, favourite key, share info id and
    // share log fromid.
    private String news_id;
    // Cache results keyed by the page URLs; null when nothing is cached, which loadcomment treats
    // as "must download".
    private String FnewsUrldata = "";
    private String FcommentUrldata = "";
    // Filled by requestsharelink from the server reply and read by the three share methods.
    private String global_Ftitle = "";
    private String global_Fdescribe = "";
    private String global_Fimage = "";
    private String global_FjumpUrl = "";

    private ACache mCache;

    private RelativeLayout select_home;

    // True while the comment input panel is open; back and the blank area close the panel instead
    // of leaving.
    private boolean iswritecomment = false;

    private RelativeLayout pinlun;

    private LinearLayout ll_pinglun, write_pinglun, click_blank;
    private EditText input2;
    private Button send;

    // The current loading dialog. Each createLoadingDialog call overwrites it, and the
    // page-finished callbacks close whichever dialog it holds at that moment.
    private Dialog dialog;
    private TextView commentNum;

    // Mirrors whether FavManage holds an entry for news_id; Fav flips it together with the button.
    private boolean isfav = false;

    // Sent with each comment; stays "" when no "head_json" preference exists or it fails to parse.
    private String userName="";

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xun_webview);
        context = this;
        // Registers this activity in the application's activity list.
        MyApp.getInstance().addActivity(this);
        // article content
        mWebView = findViewById(R.id.webview);
        // comments
        mWebView2 = findViewById(R.id.webview2);
        // Only the comment view gets JavaScript and the bridge; the article view keeps the WebView
        // defaults.
        mWebView2.getSettings().setJavaScriptEnabled(true);
        // expose the "ajax" bridge to the comment page
        mWebView2.addJavascriptInterface(this,"ajax");

        // remember read position for the share log
        scrollview = findViewById(R.id.scrollview);
        // Returning false lets the touch go on to scroll normally. The values are sampled at each
        // touch, so they reflect the position at the last touch, not after a fling settles.
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DataY = scrollview.getDataY();
                FullY = scrollview.getFullY();
                return false;
            }
        });
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        commentNum = findViewById(R.id.commentNum);

        // share targets
        WXSceneTimeline = findViewById(R.id.WXSceneTimeline);
        WXSceneTimeline.setOnClickListener(this);
        WXSceneSession = findViewById(R.id.WXSceneSession);
        WXSceneSession.setOnClickListener(this);
        qq = findViewById(R.id.qq);
        qq.setOnClickListener(this);

        popshare = findViewById(R.id.popshare);
        popshare.setOnClickListener(this);

        // comment input
        layout_input=findViewById(R.id.layout_input);
        layout_input.setOnClickListener(this);
        input=findViewById(R.id.input);
        input.setOnClickListener(this);

        ll_pinglun=findViewById(R.id.ll_pinglun);
        write_pinglun=findViewById(R.id.write_pinglun);

        click_blank=findViewById(R.id.click_blank);
        click_blank.setOnClickListener(this);

        input2=findViewById(R.id.input2);
        send=findViewById(R.id.send);
        send.setOnClickListener(this);

        pinlun=findViewById(R.id.pinlun);
        pinlun.setOnClickListener(this);


        // favourite, share
        shoucang = findViewById(R.id.shoucang);
        shoucang.setOnClickListener(this);
        share = findViewById(R.id.share);
        share.setOnClickListener(this);

        layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The intent must carry a HashMap extra "data"; the get calls below run on it with no null
        // check.
        datamap = (HashMap<String, String>) getIntent().getSerializableExtra("data");
        if (datamap.get("ispush") != null) {
            ispush = datamap.get("ispush");
        }

        // The keyword is stored first; the broadcast with action "user_huaxiang" goes out only
        // when ArticleManage.isArticle() returns true.
        if(datamap.get("FchineseWord")!=null){
            // store the keyword for the user profile
            KeywordManage.get(MyApp.getInstance().getSQLHelper()).saveKeyword(datamap.get("FchineseWord"));
            if(ArticleManage.get(MyApp.getInstance().getSQLHelper()).isArticle()){
                Intent user_huaxiang=new Intent("user_huaxiang");
                user_huaxiang.putExtra("key","\u53d1\u9001\u5e7f\u64ad\uff0c\u6211\u9700\u8981\u7528\u6237\u753b\u50cf");
                context.sendBroadcast(user_huaxiang);
            }
        }


        // The lookups use the raw URLs as keys, the same keys loadnews and loadcomment use when
        // storing downloads.
        mCache = ACache.get(context);
        news_id = datamap.get("Fid");
        // read cached pages
        FnewsUrldata = mCache.getAsString(datamap.get("FnewsUrl"));
        FcommentUrldata = mCache.getAsString(datamap.get("FcommentUrl"));
        // loadwebview loads both URLs directly whether or not the cache lookups above found
        // anything.
        loadwebview();

        // A non-empty list for this id means it is already a favourite, so the button starts in
        // its second text and yellow.
        if(FavManage.get(MyApp.getInstance().getSQLHelper()).getFav(news_id).size()>0){
            isfav=true;
            shoucang.setText(getResources().getText(R.string.xun_shoucang2));
            shoucang.setTextColor(getResources().getColor(R.color.jidong_yellow));
        }

        // With no saved profile JSON the method returns here. All view setup is already done, so
        // only userName is left at "".
        String head_json=PreferenceUtils.getPrefString(context,"head_json","");
        if(head_json.equals("")){
            return;
        }
        try {
            JSONObject json=new JSONObject(head_json);
            String Fnick =json.optString("Fnick","");
            // fall back to the user id when there is no nickname
            if(Fnick!=null&&!Fnick.isEmpty()) {
                userName = Fnick;
            }else{
                userName = "\u7528\u6237ID\uff1a"+json.optString("Fid","0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the article and comment pages.
     */
    @SuppressLint("JavascriptInterface")
    private void loadwebview() {
        // The client is attached on the same UI pass as loadUrl, so the finish callback still
        // arrives. It closes the current loading dialog and makes the article and scroll view
        // visible.
        mWebView.loadUrl(datamap.get("FnewsUrl"));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressUtils.closeDialog(dialog);
                mWebView.setVisibility(View.VISIBLE);
                scrollview.setVisibility(View.VISIBLE);
            }
        });


        // The comment page's first client only reveals the view; loadcommentwebview later swaps in
        // a client that also closes the dialog.
        mWebView2.loadUrl(datamap.get("FcommentUrl"));
        mWebView2.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebView2.setVisibility(View.VISIBLE);
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    private void loadcommentwebview() {
        // Renders the downloaded comment HTML string rather than loading the URL. The replaced
        // client closes the dialog opened by PopComment or by a successful sendComment once the
        // page finishes.
        mWebView2.loadDataWithBaseURL(null, FcommentUrldata, "text/html", "utf-8", null);
        mWebView2.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressUtils.closeDialog(dialog);
                mWebView2.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Share codes are "1" for WXSession, "2" for WXTimeline and "3" for shareqq, matching the
        // popup buttons in initPop.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.WXSceneSession:
                // shareflag only becomes non -1 after the share info reply arrives, so this guard
                // blocks new shares while one is in progress and until onResume or the share's
                // onError resets it.
                if (shareflag == -1) {
                    requestsharelink("1");
                }
                break;
            case R.id.WXSceneTimeline:
                if (shareflag == -1) {
                    requestsharelink("2");
                }
                break;
            case R.id.qq:
                if (shareflag == -1) {
                    requestsharelink("3");
                }
                break;
            // Both the inline button and the toolbar icon open the same lazily built popup,
            // centred over the tapped view's window.
            case R.id.popshare:
                showPopupWindow(popshare);
                break;
            case R.id.shoucang:
                // ignore repeated taps
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                Fav();
                break;
            case R.id.share:
                showPopupWindow(share);
                break;
            case R.id.layout_input:
                PopInput();
                break;
            case R.id.input:
                PopInput();
                break;
            // Same closing steps as onBackPressed: drop focus, hide the keyboard, swap the input
            // panel back for the comment bar.
            case R.id.click_blank:
                iswritecomment = false;
                input2.clearFocus();
                HideKeyboard(input2);
                write_pinglun.setVisibility(View.GONE);
                ll_pinglun.setVisibility(View.VISIBLE);
                break;
            case R.id.send:
                // ignore repeated taps
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                sendComment();
                break;
            case R.id.pinlun:
                PopComment();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // returning from a share: log it once
        if(shareflag != -1){
            if(shareflag==0){
                sendsharelog("1");
            }else if(shareflag==1){
                sendsharelog("2");
            } else if(shareflag==2){
            sendsharelog("3");
            }
            shareflag =-1;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back closes an open comment panel; only a back with no panel open leaves the
        // article.
        if(iswritecomment){
            iswritecomment=false;
            input2.clearFocus();
            HideKeyboard(input2);
            write_pinglun.setVisibility(View.GONE);
            ll_pinglun.setVisibility(View.VISIBLE);
        }else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops loadnews and loadcomment from scheduling further retries. A retry already posted
        // still runs once, but its failure is not rescheduled.
        isend = true;
        // Push-opened articles start TabMainActivity when no running task has it as its base, so
        // leaving does not end on an empty task.
        if (ispush.equals("true")) {
            if (!isExsitMianActivity(TabMainActivity.class)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this, TabMainActivity.class));
                startActivity(intent);
            }
        }
        super.onDestroy();
    }
    /**
     * Shows the comment input box.
     */
    private void PopInput() {
        // The panel is shown and focused first; the keyboard toggle is posted 100 ms later, after
        // the newly visible input has had a layout pass.
        iswritecomment = true;
        write_pinglun.setVisibility(View.VISIBLE);
        ll_pinglun.setVisibility(View.GONE);
        input2.setFocusable(true);
        input2.setFocusableInTouchMode(true);
        input2.requestFocus();
        input2.requestFocusFromTouch();
        // open the keyboard after a short delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showInputMethod();
            }
        }, 100);
    }

    private void sendComment() {
        // A user id of "0" is treated as not logged in, and nothing is sent.
        if (LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId().equals("0")){
            Toast.makeText(this,"\u60a8\u8fd8\u672a\u767b\u5f55\uff0c\u4e0d\u80fd\u53d1\u5e03\u8bc4\u8bba", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checks run on the trimmed text in this order: empty, under 4, over 200. Example: "  hi
        // " trims to "hi", length 2, giving the too-short toast. Exactly 200 characters passes;
        // 201 shows the limit with the count.
        String content= input2.getText().toString().trim();
        if (content.equals("")){
            Toast.makeText(this,"\u8bc4\u8bba\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length()<4){
            Toast.makeText(this,"\u8bc4\u8bba\u5185\u5bb9\u5b57\u6570\u8fc7\u5c11", Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length()>200){
            Toast.makeText(this, "\u8bc4\u8bba\u5185\u5bb9\u4e0d\u80fd\u8d85\u8fc7200\u4e2a\u5b57\uff0c\u5f53\u524d"+content.length()+"\u4e2a\u5b57",Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is closed on network error, parse failure and status 0 or -1. On status 1 it
        // is swapped for a reload dialog.
        dialog = ProgressUtils.createLoadingDialog(context, "\u6b63\u5728\u63d0\u4ea4\u8bc4\u8bba...");

        // The endpoint comes from encode.encode(XunUrl.Commentadd); the fields carry the article
        // id, text, display name and user id.
        OkHttpUtils.post().url(encode.encode(XunUrl.Commentadd)).addHeader("Accept-Encoding", "utf-8")
                .addParams("form[newsId]", news_id)
                .addParams("form[content]",content)
                .addParams("userName",userName)
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(Xun_webviewActivity.this, "\u6570\u636e\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                ProgressUtils.closeDialog(dialog);
            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    // On success the input is cleared and closed, and the server's msg is shown.
                    // Comments are then refetched in mode 1, which scrolls to them and closes the
                    // new dialog when the page finishes.
                    if (status==1){
                        input2.clearFocus();
                        input2.setText("");
                        write_pinglun.setVisibility(View.GONE);
                        ll_pinglun.setVisibility(View.VISIBLE);
                        iswritecomment=false;
                        Toast.makeText(Xun_webviewActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        // reload the comments
                        ProgressUtils.closeDialog(dialog);
                        dialog = ProgressUtils.createLoadingDialog(context, "\u52a0\u8f7d\u4e2d...");
                        loadcomment(datamap.get("FcommentUrl"), 1);
                    }else if (status==-1 || status==0){
                        Toast.makeText(Xun_webviewActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        ProgressUtils.closeDialog(dialog);
                    }
                } catch (JSONException e) {
                    Toast.makeText(Xun_webviewActivity.this, "\u6570\u636e\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                    ProgressUtils.closeDialog(dialog);
                }
            }
        });


    }

    /**
     * Shows the comments.
     */
    private void PopComment() {
        // Mode 1 always downloads afresh, even when cached comment HTML exists, then scrolls to
        // the comments.
        dialog = ProgressUtils.createLoadingDialog(context, "\u52a0\u8f7d\u4e2d...");
        loadcomment(datamap.get("FcommentUrl"), 1);
    }

    /**
     * Toggles the favourite state.
     */
    private void Fav(){
        // Removing deletes by article id; adding stores the whole intent map serialised as JSON
        // under that id. Both branches update the button and isfav together.
        if(isfav){
            FavManage.get(MyApp.getInstance().getSQLHelper()).delFav(news_id);
            shoucang.setText(getResources().getText(R.string.xun_shoucang1));
            shoucang.setTextColor(Color.BLACK);
            isfav=false;
            Toast.makeText(context,"\u5df2\u53d6\u6d88\u6536\u85cf", Toast.LENGTH_SHORT).show();
        }else{
            FavItem favItem = new FavItem();
            favItem.setId(news_id);
            favItem.setJson(new JSONObject(datamap).toString());
            FavManage.get(MyApp.getInstance().getSQLHelper()).saveFav(favItem);
            shoucang.setText(getResources().getText(R.string.xun_shoucang2));
            shoucang.setTextColor(getResources().getColor(R.color.jidong_yellow));
            isfav=true;
            Toast.makeText(context,"\u6536\u85cf\u6210\u529f", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles the soft keyboard.
     */
    private void showInputMethod() {
        // toggleSoftInput shows the keyboard when hidden and hides it when shown; HIDE_NOT_ALWAYS
        // is passed as the hide flag.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shows the soft keyboard for the given view.
     */
    public static void showInputMethod(Context context, View view) {
        // Asks the input method to show the keyboard for the given view, with flags 0.
        InputMethodManager mInputMethodManager = (InputMethodManager)context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Hides the soft keyboard.
     */
    public static void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the view's application window token; when the input method manager is not
        // active, nothing is done.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

        }
    }

    /**
     * Checks whether the given activity is the base of a running task.
     */
    private boolean isExsitMianActivity(Class<?> cls) {
        // If the class does not resolve to a component, the result is false without querying
        // tasks.
        Intent intent = new Intent(this, cls);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Up to 10 running tasks are checked, and a match needs the class to be a task's base
            // activity, not merely present in it.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public void initPop(View layout) {
        // Both the backdrop and the cancel button only dismiss the popup.
        select_home = layout.findViewById(R.id.select_home);
        select_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });
        cancel=layout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        // Each share button dismisses first, then requests share info with the same codes as
        // onClick: timeline "2", session "1", the third target "3".
        popWXSceneTimeline = layout.findViewById(R.id.popWXSceneTimeline);
        popWXSceneTimeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
                if (shareflag == -1) {
                    requestsharelink("2");
                }
            }
        });
        popWXSceneSession = layout.findViewById(R.id.popWXSceneSession);
        popWXSceneSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
                if (shareflag == -1) {
                    requestsharelink("1");
                }
            }
        });
        popqq = layout.findViewById(R.id.popqq);
        popqq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
                if (shareflag == -1) {
                    requestsharelink("3");
                }
            }
        });

    }

    /**
     * Share popup.
     */
    private PopupWindow popWindow;

    // The popup and its listeners are built once on first use; display settings are reapplied on
    // every show.
    private void showPopupWindow(View v) {
        if (popWindow == null) {
            View popView = layoutInflater.inflate(R.layout.xun_pop_share, null);
            popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            initPop(popView);
        }
        popWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popWindow.setFocusable(true);
        // Outside-touchable together with a background drawable lets taps outside the content
        // dismiss the popup.
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    // Set in onDestroy; the retry handlers check it before rescheduling.
    private boolean isend = false;

    /**
     * Downloads the article, retrying every 5 seconds until the activity ends.
     */
    private void loadnews(final String url, final String commentUrl) {
        // On failure it retries with the same arguments every 5,000 ms until isend is set, showing
        // a toast on each failure.
        OkHttpUtils.get().url(url).addHeader("Accept-Encoding", "utf-8").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (!isend) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadnews(url, commentUrl);
                        }
                    }, 1000 * 5);
                    Toast.makeText(Xun_webviewActivity.this, "\u6570\u636e\u5f02\u5e38\uff0c\u6b63\u5728\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String response, int id) {

                FnewsUrldata = response;
                // The page is cached under its URL with a lifetime argument of 604,800
                // (60*60*24*7), the key onCreate reads.
                mCache.put(url, FnewsUrldata, 60 * 60 * 24 * 7);
                // With no comment HTML yet, comments are fetched in mode 0, whose success calls
                // loadwebview; otherwise the views load at once.
                if (FcommentUrldata == null) {
                    loadcomment(commentUrl, 0);
                } else {
                    loadwebview();
                }
            }
        });
    }

    /**
     * Downloads the comments; mode 1 always reloads and scrolls to them.
     */
    private void loadcomment(final String commentUrl, final int loadtimes) {
        // Downloads when nothing is cached or mode is 1. In mode 0 with cached HTML it skips the
        // network and just loads the views.
        if (FcommentUrldata == null || loadtimes == 1) {
            OkHttpUtils.get().url(commentUrl).addHeader("Accept-Encoding", "utf-8").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (isend) return;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // A retry keeps the original mode, so a failed mode 1 reload still
                            // scrolls to the comments when it finally succeeds.
                            loadcomment(commentUrl, loadtimes);
                        }
                    }, 1000 * 5);
                    Toast.makeText(Xun_webviewActivity.this, "\u6570\u636e\u5f02\u5e38\uff0c\u6b63\u5728\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    FcommentUrldata = response;
                    // Comment HTML is cached with a lifetime argument of 600 (60*10), much shorter
                    // than the article's.
                    mCache.put(commentUrl, FcommentUrldata, 60 * 10);
                    if (loadtimes == 0) {
                        loadwebview();
                    } else if (loadtimes == 1) {
                        // Scrolls to the comment view's top offset within its parent before
                        // rendering the fresh HTML.
                        scrollview.scrollTo(0, mWebView2.getTop());
                        loadcommentwebview();
                    }
                }
            });
        } else {
            loadwebview();
        }
    }

    /**
     * Fetches the share data, then shares to the chosen target.
     * @param where 1 WeChat session, 2 WeChat timeline, 3 QQ
     */
    private void requestsharelink(String where) {
        // Posts the article id and user id, and the share starts only from the reply. A reply
        // whose data is not a JSON object does nothing.
        OkHttpUtils.post().url(encode.encode(XunUrl.appGetInfo)).addHeader("Accept-Encoding", "utf-8")
                .addParams("form[id]",news_id)
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(Xun_webviewActivity.this, "\u6570\u636e\u5f02\u5e38", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 0){
                        Toast.makeText(Xun_webviewActivity.this, "\u6570\u636e\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                    }else if (status == 1){
                        if (JSONObject.class.isInstance(json.get("data"))) {
                            JSONObject data = json.getJSONObject("data");
                            global_Ftitle = data.getString("Ftitle");
                            global_Fdescribe = data.getString("Fdescribe");
                            // getString returns the text "null" for a JSON null, so a missing
                            // description falls back to the title. Example: Ftitle "A", Fdescribe
                            // null gives "A" for both.
                            if (global_Fdescribe.equals("null")){
                                global_Fdescribe=global_Ftitle;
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
                    }
                }catch (JSONException e){
                    Toast.makeText(Xun_webviewActivity.this, "\u6570\u636e\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the share log.
     */
    private void sendsharelog(String where) {

        // Logs the share with type fixed at "1", the target code, time since the activity was
        // built, and the last sampled scroll position and content height.
        OkHttpUtils.post().url(encode.encode(XunUrl.addShareLog)).addHeader("Accept-Encoding", "utf-8")
                .addParams("form[fromid]",news_id)
                .addParams("form[type]","1")
                .addParams("form[where]",where)
                .addParams("form[readTime]",String.valueOf(System.currentTimeMillis()-inittime))
                .addParams("form[readHeight]",String.valueOf(DataY))
                .addParams("form[height]",String.valueOf(FullY))
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId()).build().execute(new StringCallback() {
            // Both callbacks are empty, so a failed log is dropped silently.
            @Override
            public void onError(Call call, Exception e, int id) {
            }
            @Override
            public void onResponse(String response, int id) {
            }
        });
    }

    /**
     * Shares to the WeChat timeline.
     */
    private void WXTimeline() {
        // The flag is set before the share starts so onResume logs it. onError resets it, so a
        // failed share is never logged.
        shareflag = 1;
        // Scene argument 1 is passed here; WXSession passes 0 with the same content fields.
        ShareUtils.throughSdkShareWX(context, this, global_Ftitle, global_Fdescribe, global_Fimage, global_FjumpUrl, 1, new GetResultListener() {
            @Override
            public void onSuccess(Object data) {

            }
            @Override
            public void onError() {
                shareflag = -1;
            }
        });
    }

    private void WXSession() {
        shareflag = 0;
        ShareUtils.throughSdkShareWX(context, this, global_Ftitle, global_Fdescribe, global_Fimage, global_FjumpUrl, 0, new GetResultListener() {
            @Override
            public void onSuccess(Object data) {

            }
            @Override
            public void onError() {
                shareflag = -1;
            }
        });
    }

    private void shareqq(){
        // This path has no failure callback, so the flag stays 2 and onResume logs "3" on return.
        shareflag=2;
        // Shares plain text: the title, a newline, then the jump link.
        ShareUtils.throughIntentShareQQDesc(this,global_Ftitle+"\n"+global_FjumpUrl);
    }

    /**
     * GET request for the comment page; the result is passed to the named JS callback.
     */
    private void ajaxokhttp(String url, final String successFn, final String errorFn) {
        // The reply or the exception text is passed through encode.escape and placed inside single
        // quotes as the sole argument of the page-named JavaScript function.
        OkHttpUtils.get().url(url).addHeader("Accept-Encoding", "utf-8").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            	String error = e.toString();
            	mWebView2.loadUrl("javascript:" + errorFn + "('"+encode.escape(error)+"');");
            }

            @Override
            public void onResponse(String response, int id) {
            	mWebView2.loadUrl("javascript:" + successFn + "('"+encode.escape(response)+"');");
            }
        });
    }


    @JavascriptInterface
    public void get(final String url, final String success, final String error){
        // Calls are dropped silently unless XunUrl.isOwn accepts the URL and both callback names.
        // Bridge methods run off the UI thread, so the request is posted to it.
        if (!XunUrl.isOwn(url, success, error)) return;
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ajaxokhttp(url,success,error);
			}
		});

    }

    /**
     * POST request for the comment page; the form fields come as a JSON object.
     */
    private void ajaxposthttp(String url,String postData, final String successFn, final String errorFn) {

		// postData must be a JSON object; each key becomes a form field with its value as a
		// string. Example: {"a":"1","b":2} sends a=1 and b=2.
		try {
			JSONObject json = new JSONObject(postData);

			PostFormBuilder builder = OkHttpUtils.post().url(url).addHeader("Accept-Encoding", "utf-8");

			Iterator<String> it = json.keys();
			while (it.hasNext()) {
                String key = it.next();
				builder.addParams(key, json.getString(key));
			}

			builder.build().execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e, int id) {
					String error = e.toString();
					mWebView2.loadUrl("javascript:" + errorFn + "('"+encode.escape(error)+"');");
				}

				@Override
				public void onResponse(String response, int id) {
				   System.out.println("post:" + response);
				   mWebView2.loadUrl("javascript:" + successFn + "('"+encode.escape(response)+"');");
				}
			});

		} catch (JSONException e) {
            String error = e.toString();
			mWebView2.loadUrl("javascript:" + errorFn + "('"+encode.escape(error)+"');");
		}

	}

    // Same gate and UI-thread hop as get, for form POSTs.
    @JavascriptInterface
    public void post(final String url,final String postData,final String success, final String error){
        if (!XunUrl.isOwn(url, success, error)) return;
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ajaxposthttp(url,postData,success,error);
			}
		});

    }

    /**
     * Opens the article described by the JSON and closes this one.
     */
    @JavascriptInterface
    public void id(final String json){
        // Every JSON value is stored as a string in a new map that shadows the field of the same
        // name.
        runOnUiThread(new Runnable() {
		
		  @Override
		  public void run() {
            try {
                System.out.println(json);

                JSONObject jsonObject = new JSONObject(json);

                Iterator<String> it = jsonObject.keys();
                HashMap<String, String> datamap = new HashMap<String, String>();
                while (it.hasNext()) {
                    String key = it.next();
                    datamap.put(key, jsonObject.getString(key));
                }

                Intent intent = null;

                // No Ftype or Ftype "3" opens Xun_shipinviewActivity; any other value opens a new
                // instance of this activity with the map.
                if (datamap.get("Ftype") == null) {
                    intent = new Intent(context, Xun_shipinviewActivity.class);
                    intent.putExtra("data", datamap);
                    startActivity(intent);
                } else if (datamap.get("Ftype").equals("3")) {
                    intent = new Intent(context, Xun_shipinviewActivity.class);
                    intent.putExtra("data", datamap);
                    startActivity(intent);
                } else {
                    intent = new Intent(context, Xun_webviewActivity.class);
                    intent.putExtra("data", datamap);
                    startActivity(intent);
                }

                // The current article always closes, on success and on a parse error alike, so
                // onDestroy runs its ispush check.
                finish();
            } catch (JSONException e) {
                finish();
            }
        }
		});
    }

    /**
     * Updates the comment count badge.
     */
    @JavascriptInterface
    public void commentNum(final String commentsum) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // commentsum must be a decimal integer string. Examples: "0" hides the badge, "57"
                // shows 57, "1200" shows "999+".
                int commentnum=Integer.parseInt(commentsum);

                if(commentnum>0){
                    if(commentnum>999){
                        commentNum.setText("999+");
                    }else{
                        commentNum.setText(String.valueOf(commentnum));
                    }
                    commentNum.setVisibility(View.VISIBLE);
                }else{
                    commentNum.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Opens the given URL of this backend with an external app.
     */
    @JavascriptInterface
    public void location(final String weburl){
        // Only URLs accepted by XunUrl.isOwn are opened; ACTION_VIEW lets the system choose the
        // app that handles the URI.
        if (!XunUrl.isOwn(weburl)) return;
    	Uri uri = Uri.parse(weburl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
}
