/*
 * Shows one video item: it plays the video in a CustomVideoView with its own seek bar and
 * full-screen mode, and shows the item's comment page in a WebView inside a scroll view, with
 * commenting, favorites and sharing. onCreate reads the item map from the intent and calls
 * downloadvideoimg, which always goes on to loadpage. From there requestvideourl runs if the map
 * has no video URL, then loadcomment and loadwebview. The first loadwebview resolves a redirect
 * through requestnewvideourl, which calls loadvideo and starts a one-second ticker on handler. The
 * ticker, the seek bar, the click overlay and onConfigurationChanged share the flags isplay,
 * ismove, ishengpin, isbar and daojishi to keep playback, progress and bar visibility in step.
 * Pages in the WebView call back through this activity, registered as "ajax", and isend, set in
 * onDestroy, stops the ticker and every retry loop.
 */
package com.selnero.jdtt;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.selnero.view.CustomVideoView;
import com.selnero.view.IconView;
import com.selnero.view.ScrollBottomScrollView;
import com.selnero.view.ScrollWebview;
import com.quataro.base.widget.xrefreshview.utils.Dp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled","HandlerLeak"})
public class Xun_shipinviewActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private LinearLayout back;
    private LinearLayout layoutplay;
    private TextView title;
    private TextView fenlei;
    private TextView bofang;
    private ScrollWebview mWebView2;
    CustomVideoView videoView;
    private LinearLayout ll_pinglun;
    private ScrollBottomScrollView scrollview;
    private RelativeLayout main;
    private TextView commentNum;
    private IconView full_screen;
    private ImageView bigimg;
    private LinearLayout bar;
    private LinearLayout click;
    private IconView play;
    private SeekBar seekBar;
    private TextView time1;
    private TextView time2;
    private LinearLayout click_blank;
    private EditText input2;
    private Button send;
    private RelativeLayout pinlun;
    private IconView shoucang;
    private IconView share;
    private int errornum = 0; // 获取不到视频时长的次数
    // Keyed by news_id, with the count stored as a decimal string. Each screen adds at most one
    // success, because the ticker guards it with isbigimg. onDestroy uploads this map together
    // with error_map.
    private HashMap<String, String> play_map = new HashMap<String, String>();//播放细节，播放成功
    private HashMap<String, String> error_map = new HashMap<String, String>();//播放细节，播放失败
    private String ispush = ""; //是否是通过推送消息跳转过来的
    private String videourl = null; //视频地址
    private LayoutInflater layoutInflater;
    private LinearLayout WXSceneTimeline;
    private LinearLayout WXSceneSession;
    private LinearLayout qq;
    // Set when the activity object is built. sendsharelog subtracts it from the current time, so
    // readTime is the number of milliseconds since this screen was created, for example 42000
    // after 42 seconds.
    private long inittime = System.currentTimeMillis();
    private int DataY = 0; //webview 滚动高度
    private int FullY = 0; //Webview 全文高度
    // Besides -1 for no pending share, WXSession sets 0, WXTimeline 1 and shareqq 2. onResume
    // turns these into the log codes "1", "2" and "3".
    private int shareflag = -1; //统计是分享到哪里去了
    private String news_id;
    private ACache mCache;
    // Null means no cached copy exists. The body is never rendered, because the WebView loads the
    // comment URL itself, so this field only marks whether the page was fetched within the cache
    // period.
    private String FcommentUrldata = ""; //评论区文字
    private String global_Ftitle = ""; //分享用的数据
    private String global_Fdescribe = "";
    private String global_Fimage = "";
    private String global_FjumpUrl = "";
    private HashMap<String, String> datamap = new HashMap<String, String>();
    private int currentPosition = 0; //暂停时的播放位置
    private int shichang = 0; //视频总时长
    private boolean isstart = false; //是否开始播放
    private boolean isend = false; //是否杀死了activity
    private boolean ismove = false; //是否正在拖动进度条
    private boolean isplay = false; //是否正在播放
    private boolean isbigimg = false; //大图消失
    private boolean ishengpin = false; //是否是全屏
    private boolean isbar = false; //bar是否出现
    // The ticker decrements this once per tick, about once a second, so a value of 5 hides the
    // full-screen bar about five seconds later.
    private int daojishi = 0;   //隐藏底bar的倒计时
    // Stays null until loadvideo creates it. loadwebview uses the null check to tell the first
    // page load, which must start the video, from a later comment refresh, which must not.
    private Handler handler;
    private Runnable updatesb;
    private boolean iswritecomment = false;
    private boolean isfav = false;
    private PopupWindow popWindow;
    private String userName = "";
    private RelativeLayout select_home;
    private TextView cancel;
    private LinearLayout popWXSceneTimeline;
    private LinearLayout popWXSceneSession;
    private LinearLayout popqq;
    // The WebView's top offset inside the scroll content, recorded when comments are refetched
    // with mode 1. A failed post from the page scrolls back to it.
    private int webtop = 0;
    private LinearLayout layout_input;
    private LinearLayout write_pinglun;
    private Dialog dialog;
    private TextView input;
    private LinearLayout click_blank2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xun_shipinview);
        context = this;
        MyApp.getInstance().addActivity(this);
        layoutplay = findViewById(R.id.layoutplay);
        mWebView2 = findViewById(R.id.webview2);
        // JavaScript is enabled so the comment page can call get, post, id, commentNum and
        // location on this activity under the name "ajax".
        mWebView2.getSettings().setJavaScriptEnabled(true);
        mWebView2.addJavascriptInterface(this,"ajax");

        scrollview = findViewById(R.id.scrollview);
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch takes a snapshot of the scroll position and the full content height,
                // and sendsharelog later reports them as readHeight and height. Returning false
                // lets the scroll view still handle the touch itself.
                DataY = scrollview.getDataY();
                FullY = scrollview.getFullY();
                return false;
            }
        });
        main = findViewById(R.id.main);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        commentNum = findViewById(R.id.commentNum);
        title = findViewById(R.id.title);
        fenlei = findViewById(R.id.fenlei);
        bofang = findViewById(R.id.bofang);
        videoView = findViewById(R.id.videoView);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                System.out.println("播放不了视频");
                // Failures are counted per item as a decimal string: an absent entry becomes "1",
                // "1" becomes "2", and so on. onDestroy uploads this map as the "no" part.
                if (error_map.get(news_id) == null) {
                    error_map.put(news_id, "1");
                } else {
                    int error = Integer.parseInt(error_map.get(news_id)) + 1;
                    error_map.put(news_id, String.valueOf(error));
                }
                // Returning false leaves the VideoView's own error handling in place instead of
                // consuming the error here.
                return false;
            }


        });
        full_screen = findViewById(R.id.full_screen);
        full_screen.setOnClickListener(this);
        bigimg = findViewById(R.id.bigimg);
        ll_pinglun = findViewById(R.id.ll_pinglun);
        bar = findViewById(R.id.bar);
        click = findViewById(R.id.click);
        play = findViewById(R.id.play);
        seekBar = findViewById(R.id.timeline);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clearing ismove lets the ticker move the thumb again. If isplay is still true,
                // playback resumes through the seek-complete listener that loadvideo sets.
                ismove = false;
                // In full screen, both the start and the end of a drag keep the bar visible and
                // restart its five-tick countdown.
                if (ishengpin) {
                    isbar = true;
                    daojishi = 5;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // ismove is raised before pausing, so the ticker stops overwriting the thumb and
                // onSeekComplete does not restart playback in the middle of a drag.
                ismove = true;
                videoView.pause();
                if (ishengpin) {
                    isbar = true;
                    daojishi = 5;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags seek. setProgress calls from the ticker and from onCompletion arrive
                // while ismove is false and are skipped. Progress is in milliseconds because the
                // ticker sets the max from getDuration, so progress 65000 shows 0:01:05.
                if (ismove) {
                    time1.setText(getTimeBySeconds(progress / 1000));
                    System.out.println("定位的位置：" + progress);
                    videoView.seekTo(progress);
                }
            }
        });
        time1 = findViewById(R.id.time1);
        time2 = findViewById(R.id.time2);
        WXSceneTimeline = findViewById(R.id.WXSceneTimeline);
        WXSceneTimeline.setOnClickListener(this);
        WXSceneSession = findViewById(R.id.WXSceneSession);
        WXSceneSession.setOnClickListener(this);
        qq = findViewById(R.id.qq);
        qq.setOnClickListener(this);
        layout_input = findViewById(R.id.layout_input);
        layout_input.setOnClickListener(this);
        input = findViewById(R.id.input);
        input.setOnClickListener(this);
        write_pinglun = findViewById(R.id.write_pinglun);
        click_blank = findViewById(R.id.click_blank);
        click_blank.setOnClickListener(this);
        click_blank2 = findViewById(R.id.click_blank2);
        click_blank2.setOnClickListener(this);
        input2 = findViewById(R.id.input2);
        send = findViewById(R.id.send);
        send.setOnClickListener(this);
        pinlun = findViewById(R.id.pinlun);
        pinlun.setOnClickListener(this);
        shoucang = findViewById(R.id.shoucang);
        shoucang.setOnClickListener(this);
        share = findViewById(R.id.share);
        share.setOnClickListener(this);


        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The intent must carry a HashMap under "data". Every later step reads item fields from
        // it, such as Fid, FvedioUrl, FcommentUrl, Fimage and Ftitle.
        datamap = (HashMap<String, String>) getIntent().getSerializableExtra("data");
        if (datamap.get("ispush") != null) {
            ispush = datamap.get("ispush");
        }
        //统计进来的关键词
        if (datamap.get("FchineseWord") != null) {
            // The keyword is stored first; the "user_huaxiang" broadcast follows only when
            // ArticleManage's isArticle check returns true.
            KeywordManage.get(MyApp.getInstance().getSQLHelper()).saveKeyword(datamap.get("FchineseWord"));
            if (ArticleManage.get(MyApp.getInstance().getSQLHelper()).isArticle()) {
                Intent intent = new Intent("user_huaxiang");
                intent.putExtra("key", "发送广播，我需要用户画像");
                context.sendBroadcast(intent);
            }
        }

        mCache = ACache.get(context);
        news_id = datamap.get("Fid");
        videourl = datamap.get("FvedioUrl");
        // The comment page cached by an earlier loadcomment is looked up with the comment URL as
        // key. A result within its 600 s lifetime lets loadpage skip the fetch.
        FcommentUrldata = mCache.getAsString(datamap.get("FcommentUrl"));
        // Every path of downloadvideoimg ends in loadpage, whether the cover comes from the cache,
        // from the network or the request fails. Loading therefore continues even without a cover.
        downloadvideoimg();
        // A stored favorite for this id opens the screen in the saved state, which Fav later
        // toggles from.
        if (FavManage.get(MyApp.getInstance().getSQLHelper()).getFav(news_id).size() > 0) {
            isfav = true;
            shoucang.setText(getResources().getText(R.string.xun_shoucang2));
            shoucang.setTextColor(getResources().getColor(R.color.jidong_yellow));
        }
        //软键盘弹出时调整布局，默认隐藏软键盘
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Without a stored profile the method returns here. Everything else has already started,
        // so only userName is skipped, and sendComment then sends it empty.
        String headjson = PreferenceUtils.getPrefString(context,"head_json","");
        if (headjson.equals("")) {
            return;
        }
        try {
            JSONObject data_json = new JSONObject(headjson);
            // A nick that is empty or the literal string "null" falls back to a label built from
            // the profile's Fid.
            if ("null".equals(data_json.optString("Fnick")) ||
                    "".equals(data_json.optString("Fnick"))) {
                userName = "用户ID：" + data_json.optString("Fid");
            } else {
                userName = data_json.optString("Fnick");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取视频封面图
    private void downloadvideoimg() {
        final ACache mCache = ACache.get(context);
        // The cover URL itself is the cache key for both the read here and the put after a
        // download.
        Bitmap bitmap = mCache.getAsBitmap(datamap.get("Fimage"));
        if (bitmap == null) {
            OkHttpUtils.get().url(datamap.get("Fimage")).build().execute(new BitmapCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    loadpage();
                }

                @Override
                public void onResponse(Bitmap bitmap, int i) {
                    // A null bitmap leaves no cover set, but loadpage still runs so the item
                    // loads.
                    if (bitmap != null) {
                        // The cover is shown in two places: as the video view's background, which
                        // the ticker clears once the duration is known, and in bigimg, which the
                        // ticker hides once the playback position passes zero.
                        videoView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        bigimg.setImageBitmap(bitmap);
                        mCache.put(datamap.get("Fimage"),bitmap);
                    }
                    loadpage();
                }
            });
        } else {
            videoView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            bigimg.setImageBitmap(bitmap);
            loadpage();
        }
    }

    //加载首页
    private void loadpage() {
        // A map without a video URL means the item must be fetched first. requestvideourl fills in
        // the labels and videourl itself and then calls loadcomment with mode 0, so the else
        // branch is not needed on that path.
        if (videourl == null) {
            dialog = ProgressUtils.createLoadingDialog(context, "加载中...");
            requestvideourl(datamap.get("FcommentUrl"));
        } else {
            title.setText(datamap.get("Ftitle"));
            // Fcome may be absent or the literal string "null". Both cases show the default source
            // label.
            if (datamap.get("Fcome") == null) {
                fenlei.setText("鸡冻头条");
            } else if (datamap.get("Fcome").equals("null")) {
                fenlei.setText("鸡冻头条");
            } else {
                fenlei.setText(datamap.get("Fcome"));
            }
            bofang.setText("播放：" + datamap.get("FviewTimes") + "次");
            // No cached comment page forces a fetch with mode 0 behind a loading dialog. A cached
            // page goes straight to the WebView through loadcommentwebview.
            if (FcommentUrldata == null) {
                dialog = ProgressUtils.createLoadingDialog(context, "加载中...");
                loadcomment(datamap.get("FcommentUrl"),0);
            } else {
                loadcommentwebview();
            }
        }
    }

    // Resolves one redirect hop of videourl on a background thread. Redirects are not followed
    // automatically; the Location header, if there is one, replaces videourl. A Location that
    // itself redirects is handed to the player unchanged.
    private void requestnewvideourl() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                URL url = null;
                HttpURLConnection conn = null;
                try {
                    url = new URL(videourl);
                    conn = (HttpURLConnection)url.openConnection();
                    // The https and plain branches send the same GET. The cast to
                    // HttpsURLConnection is made only for https URLs.
                    if (videourl.startsWith("https")) {
                        HttpsURLConnection conns = (HttpsURLConnection)conn;
                        //设置请求方式，默认是GET
                        conns.setRequestMethod("GET");
                        //设置此 HttpURLConnection 实例是否应该自动执行 HTTP 重定向，默认为true
                        conns.setInstanceFollowRedirects(false);
                        //设置消息头
                        conns.addRequestProperty("Accept-Charset", "UTF-8;");
                        conns.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
                        conns.connect();
                        String location = conns.getHeaderField("Location");
                        // A response without a Location header, such as a plain 200, keeps the
                        // original URL.
                        if (location != null) {
                            videourl = location;
                        }
                        conns.disconnect();
                    } else {
                        //设置获取数据的方式，默认是GET
                        conn.setRequestMethod("GET");
                        conn.setInstanceFollowRedirects(false);
                        //设置消息头
                        conn.addRequestProperty("Accept-Charset", "UTF-8;");
                        conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
                        //连接
                        conn.connect();
                        String location = conn.getHeaderField("Location");
                        if (location != null) {
                            videourl = location;
                        }
                        //断开连接
                        conn.disconnect();
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // loadvideo is posted from finally, so playback is still tried on the UI
                    // thread when the URL was malformed or the connection failed. In those cases
                    // videourl is unchanged.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadvideo();
                        }
                    });
                }

            }
        }).start();
    }

    @SuppressLint("JavascriptInterface")
    private void loadwebview() {
        // The WebView loads the comment URL directly; the body that loadcomment fetched is not
        // passed in.
        mWebView2.loadUrl(datamap.get("FcommentUrl"));
        // This client replaces any client set earlier, including the one from loadcommentwebview.
        // It is therefore the one that closes the dialog and does the delayed scroll.
        mWebView2.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes whichever loading dialog was last stored in dialog, from loadpage,
                // PopComment or sendComment.
                ProgressUtils.closeDialog(dialog);
                mWebView2.setVisibility(View.VISIBLE);
                // After 1.5 s, items whose map has an "iscomment" key are scrolled so that the
                // comment WebView sits at the top of the scroll view.
                scrollview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (datamap.get("iscomment") != null) {
                            scrollview.scrollTo(0,mWebView2.getTop());
                        }
                    }
                },1500);

            }
        });
        // handler is assigned only inside loadvideo, and this chain reaches loadvideo through
        // requestnewvideourl.
        if (handler == null) requestnewvideourl(); // once: a comment refresh leaves the video as it is
    }

    // Starts playback of videourl and wires the play button, the end-of-video handling, seek
    // completion and the tap overlay. It then runs the one-second ticker that drives progress, the
    // cover, play counting and the full-screen bar.
    private void loadvideo() {
        Log.e("走了", "loadvideo: ---------------------------" );
        Uri uri = Uri.parse(videourl);
        videoView.setVideoURI(uri);
        videoView.start();
        // isplay is set to true right away, before the player is prepared, so the first tap on
        // play or on the overlay pauses.
        play.setText(getResources().getText(R.string.xun_video_pause));
        isplay = true;
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing shows layoutplay over the video and playing hides it. The portrait
                // branch of the click overlay below mirrors this exactly.
                if (isplay) {
                    videoView.pause();
                    play.setText(getResources().getText(R.string.xun_video_play));
                    layoutplay.setVisibility(View.VISIBLE);
                    isplay = false;
                } else {
                    videoView.start();
                    play.setText(getResources().getText(R.string.xun_video_pause));
                    layoutplay.setVisibility(View.GONE);
                    isplay = true;
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end, the thumb is pinned to the duration and the elapsed label copies the
                // total, so both read, for example, 0:03:20. isplay becomes false, so the next tap
                // calls start again.
                play.setText(getResources().getText(R.string.xun_video_play));
                seekBar.setProgress(videoView.getDuration());
                time1.setText(time2.getText());
                isplay = false;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // After any seek, whether from a drag or from onResume, playback restarts only if
                // it was playing and no drag is in progress. This is how video resumes after the
                // seek bar is released.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        if (isplay && !ismove) {
                            videoView.start();
                        }
                    }
                });
            }
        });
        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In full screen a tap never pauses; it only brings back the hidden back button
                // and bar for five ticks. In portrait a tap toggles play and pause, like the play
                // button.
                if (ishengpin) {
                    if (!isbar) {
                        back.setVisibility(View.VISIBLE);
                        bar.setVisibility(View.VISIBLE);
                        daojishi = 5;
                        isbar = true;
                    }
                } else {
                    if (isplay) {
                        videoView.pause();
                        play.setText(getResources().getText(R.string.xun_video_play));
                        layoutplay.setVisibility(View.VISIBLE);
                        isplay = false;
                    } else {
                        videoView.start();
                        play.setText(getResources().getText(R.string.xun_video_pause));
                        layoutplay.setVisibility(View.GONE);
                        isplay = true;
                    }
                }
            }
        });
        seekBar.setEnabled(true);
        seekBar.setProgress(0);
        seekBar.setVisibility(View.VISIBLE);
        time1.setVisibility(View.VISIBLE);
        time2.setVisibility(View.VISIBLE);
        // Assigning handler here is what makes later loadwebview calls skip requestnewvideourl.
        handler = new Handler();
        updatesb = new Runnable() {
            @Override
            public void run() {
                // The duration is polled on each tick until it is known. shichang is in seconds,
                // while the seek bar's max stays in milliseconds so that getCurrentPosition can be
                // used as progress directly. For example, getDuration 200500 gives shichang 200
                // and time2 0:03:20.
                if (!isstart) {
                    System.out.println("设置了总进度：" + videoView.getDuration());
                    shichang = videoView.getDuration() / 1000;
                    if (shichang > 0) {
                        seekBar.setMax(videoView.getDuration());
                        time2.setText(getTimeBySeconds(shichang));
                        isstart = true;
                        // The cover background stays for another 500 ms after the duration is
                        // found and is then removed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoView.setBackground(null);
                            }
                        },500);
                    } else if (shichang == -1) {
                        // errornum counts the ticks where shichang is -1. On every third such tick
                        // (3, 6, 9 and so on) playback is paused and started again.
                        errornum++;
                        if (errornum % 3 == 0) {
                            videoView.pause();
                            videoView.start();
                        }
                    }
                }
                // The first tick with a position above zero hides the cover image and counts one
                // successful play for this item. isbigimg keeps this to once per screen.
                if (!isbigimg) {
                    if (videoView.getCurrentPosition() > 0) {
                        bigimg.setVisibility(View.GONE);
                        isbigimg = true;
                        if (play_map.get(news_id) == null) {
                            play_map.put(news_id,"1");
                        } else {
                            int ok = Integer.parseInt(play_map.get(news_id)) + 1;
                            play_map.put(news_id,String.valueOf(ok));
                        }

                    }
                }
                // Progress is written only while playing and not dragging. This way a drag, or the
                // pause made by onPause, is not overwritten.
                if (!ismove) {
                    if (isplay) {
                        System.out.println("获取当前进度：" + videoView.getCurrentPosition() + "   总进度：" + videoView.getDuration());
                        time1.setText(getTimeBySeconds(videoView.getCurrentPosition() / 1000));
                        seekBar.setProgress(videoView.getCurrentPosition());
                    }
                }
                // In full screen the visible bar counts down by one per tick, so starting from 5
                // it hides on the fifth tick. In portrait, isbar is false and the bar stays
                // visible.
                if (ishengpin && isbar) {
                    daojishi--;
                    if (daojishi <= 0) {
                        daojishi = 0;
                        isbar = false;
                        back.setVisibility(View.GONE);
                        bar.setVisibility(View.GONE);
                    }

                }
                // Once onDestroy sets isend, the runnable stops posting itself; until then it
                // re-posts every 1000 ms.
                if (!isend) {
                    handler.postDelayed(updatesb, 1000);
                }
            }

        };
        // The first tick runs at once, on the calling thread; later ticks come from handler.
        updatesb.run();
    }

    // Fetches the item's details by id when the intent carried no video URL. Status 1 with an
    // object in data fills in videourl and the labels, then continues to loadcomment with mode 0.
    // Status 0, a data value that is not an object, unparsable JSON and network errors all show a
    // toast and retry after 5 s while isend is false.
    private void requestvideourl(final String FcommentUrl) {
        OkHttpUtils.post().url(encode.encode(XunUrl.getInfo)).addHeader("Accept-Encoding", "utf-8")
                .addParams("form[id]", news_id)
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.getInt("status");
                            if (status == 0) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isend) requestvideourl(FcommentUrl);
                                    }
                                },5000);
                                Toast.makeText(Xun_shipinviewActivity.this,"数据异常",Toast.LENGTH_SHORT).show();
                            } else if (status == 1) {
                                // data may hold something other than an object, such as an array
                                // or a string; only an object is read.
                                if (JSONObject.class.isInstance(json.get("data"))) {
                                    JSONObject jsonObject = json.getJSONObject("data");
                                    videourl = jsonObject.getString("FvedioUrl");
                                    title.setText(jsonObject.getString("Ftitle"));
                                    // getString throws when FvedioUrl, Ftitle, Fcome or FviewTimes
                                    // is missing. That case lands in the catch below and its 5 s
                                    // retry.
                                    if (jsonObject.getString("Fcome").equals("null")) {
                                        fenlei.setText("鸡冻头条");
                                    } else {
                                        fenlei.setText(jsonObject.getString("Fcome"));
                                    }
                                    bofang.setText("播放：" + jsonObject.getString("FviewTimes") + "次");
                                    loadcomment(FcommentUrl,0);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isend) requestvideourl(FcommentUrl);
                                        }
                                    },5000);
                                    Toast.makeText(Xun_shipinviewActivity.this,"数据异常",Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (JSONException e) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isend) requestvideourl(FcommentUrl);
                                }
                            },5000);
                            Toast.makeText(Xun_shipinviewActivity.this,"数据异常",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isend) requestvideourl(FcommentUrl);
                            }
                        },5000);
                        Toast.makeText(Xun_shipinviewActivity.this,"数据异常",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // Loads the comment page, then calls loadwebview, which loads the same URL again and installs
    // its own client in place of this one. The dialog closing and the delayed scroll therefore
    // come from loadwebview's client.
    @SuppressLint("JavascriptInterface")
    private void loadcommentwebview() {
        mWebView2.loadUrl(datamap.get("FcommentUrl"));
        mWebView2.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressUtils.closeDialog(dialog);
            }
        });
        loadwebview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ismove is raised so the ticker stops moving the seek bar and onSeekComplete does not
        // restart playback while the screen is in the background. The position is saved for
        // onResume.
        ismove = true;
        videoView.pause();
        currentPosition = videoView.getCurrentPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ismove = false;
        // The video seeks back to the saved position, which is 0 on the first resume. Once
        // loadvideo has set the seek-complete listener, that seek restarts playback if isplay is
        // still true.
        videoView.seekTo(currentPosition);
        // Returning from a share screen logs that share once. shareflag 0, 1 and 2 become the
        // codes "1", "2" and "3", the same codes passed to requestsharelink. The flag is then
        // cleared so new shares are accepted.
        if (shareflag != -1) {
            if (shareflag == 0) {
                sendsharelog("1");
            } else if (shareflag == 1) {
                sendsharelog("2");
            } else if (shareflag == 2) {
                sendsharelog("3");
            }
            shareflag = -1;
        }
    }

    @Override
    public void onClick(View v) {
        // params is used only by the two blank-area cases, which restore the window flags that
        // PopInput cleared.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        switch (v.getId()) {
            case R.id.back:
                // In full screen, back returns to portrait instead of closing. The layout for each
                // orientation is applied in onConfigurationChanged.
                if (ishengpin) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    finish();
                }
                break;
            case R.id.full_screen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.send:
                // Rapid repeated taps on send and on favorite are dropped by FastClickUtil.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                sendComment();
                break;
            case R.id.layout_input:
                PopInput();
                break;
            case R.id.input:
                PopInput();
                break;
            case R.id.pinlun:
                PopComment();
                break;
            case R.id.qq:
                // Share taps are ignored while an earlier share is still waiting for onResume to
                // log it. The popup entries in initPop use the same check.
                if (shareflag == -1) {
                    requestsharelink("3");
                }
                break;
            case R.id.WXSceneTimeline:
                if (shareflag == -1) {
                    requestsharelink("2");
                }
                break;
            case R.id.WXSceneSession:
                if (shareflag == -1) {
                    requestsharelink("1");
                }
                break;
            case R.id.shoucang:
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                Fav();
                break;
            case R.id.share:
                showPopupWindow(share);
                break;
            // Tapping either blank area closes the comment editor. It restores the full-screen
            // flags that PopInput cleared, hides the keyboard and swaps the editor back for the
            // comment bar.
            case R.id.click_blank:
                iswritecomment = false;
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                this.getWindow().setAttributes(params);
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                input2.clearFocus();
                HideKeyboard(input2);
                write_pinglun.setVisibility(View.GONE);
                ll_pinglun.setVisibility(View.VISIBLE);
                click_blank2.setVisibility(View.GONE);
                break;
            case R.id.click_blank2:
                iswritecomment = false;
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                this.getWindow().setAttributes(params);
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                input2.clearFocus();
                HideKeyboard(input2);
                write_pinglun.setVisibility(View.GONE);
                ll_pinglun.setVisibility(View.VISIBLE);
                click_blank2.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //横竖屏切换时调整布局
        super.onConfigurationChanged(newConfig);
        // In portrait the video goes back to screen width and 222 dp high, with the comments and
        // scroll view shown. In landscape the video fills the screen and everything else is
        // hidden. ishengpin records which of the two is current for the ticker, taps and back
        // handling.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            scrollview.setVisibility(View.VISIBLE);
            ll_pinglun.setVisibility(View.VISIBLE);
            full_screen.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            ViewGroup.MarginLayoutParams margin_video = (ViewGroup.MarginLayoutParams)videoView.getLayoutParams();
            margin_video.width = dm.widthPixels;
            margin_video.height = Dp.dip2px(222,getResources().getDisplayMetrics().density);
            // leftMargin is set to 300 px here, and the runnable posted 50 ms later sets it back
            // to 0.
            margin_video.leftMargin = 300;
            videoView.setLayoutParams(margin_video);
            videoView.refreshDrawableState();

            bar.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams margin_bar = (ViewGroup.MarginLayoutParams)bar.getLayoutParams();
            // The bar is placed 188 dp down, over the lower part of the 222 dp video. The tap
            // overlay gets the same height as the video.
            margin_bar.topMargin = Dp.dip2px(188,getResources().getDisplayMetrics().density);
            bar.setLayoutParams(margin_bar);

            ViewGroup.MarginLayoutParams margin_click = (ViewGroup.MarginLayoutParams)click.getLayoutParams();
            margin_click.height = Dp.dip2px(222,getResources().getDisplayMetrics().density);
            click.setLayoutParams(margin_click);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams margin_video = (ViewGroup.MarginLayoutParams)videoView.getLayoutParams();
                    margin_video.leftMargin = 0;
                    videoView.setLayoutParams(margin_video);
                    back.setVisibility(View.VISIBLE);
                    bar.setVisibility(View.VISIBLE);
                    // Setting daojishi to 0 and isbar to false keeps the ticker's countdown off,
                    // so in portrait the bar stays visible.
                    daojishi = 0;
                    isbar = false;
                }
            },50);

            ishengpin = false;
        } else {
            ll_pinglun.setVisibility(View.GONE);
            full_screen.setVisibility(View.GONE);
            scrollview.setVisibility(View.GONE);
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            ViewGroup.MarginLayoutParams margin_video = (ViewGroup.MarginLayoutParams)videoView.getLayoutParams();
            margin_video.width = dm.widthPixels;
            margin_video.height = dm.heightPixels;
            margin_video.leftMargin = 300;
            videoView.setLayoutParams(margin_video);
            videoView.refreshDrawableState();

            bar.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams margin_bar = (ViewGroup.MarginLayoutParams)bar.getLayoutParams();
            // In landscape the bar sits 80 dp above the bottom of the screen, and the tap overlay
            // covers the full height.
            margin_bar.topMargin = dm.heightPixels - Dp.dip2px(80,getResources().getDisplayMetrics().density);
            bar.setLayoutParams(margin_bar);

            ViewGroup.MarginLayoutParams margin_click = (ViewGroup.MarginLayoutParams)click.getLayoutParams();
            margin_click.height = dm.heightPixels;
            click.setLayoutParams(margin_click);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams margin_video = (ViewGroup.MarginLayoutParams)videoView.getLayoutParams();
                    margin_video.leftMargin = 0;
                    videoView.setLayoutParams(margin_video);
                    back.setVisibility(View.VISIBLE);
                    bar.setVisibility(View.VISIBLE);
                    // Starting the countdown at 5 shows the back button and the bar for about five
                    // ticks after entering full screen; after that a tap on the overlay brings
                    // them back.
                    daojishi = 5;
                    isbar = true;
                }
            },50);

            ishengpin = true;
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: full screen first, then an open comment editor, and
        // only then the screen itself.
        if (ishengpin) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (iswritecomment) {
            iswritecomment = false;
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(params);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            input2.clearFocus();
            HideKeyboard(input2);
            write_pinglun.setVisibility(View.GONE);
            ll_pinglun.setVisibility(View.VISIBLE);
            click_blank2.setVisibility(View.GONE);
        } else {
            videoView.setBackgroundColor(Color.parseColor("#000000"));
            finish();
            super.onBackPressed();
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onDestroy() {
        // Setting isend stops the ticker and every retry loop that checks it before re-requesting.
        isend = true;
        // When the screen was opened from a push and TabMainActivity is not the base activity of
        // any of the first ten running tasks, TabMainActivity is started.
        if (ispush.equals("true")) {
            if (isExsitMianActivity(TabMainActivity.class) == false) {
                Intent it = new Intent();
                ComponentName cn = new ComponentName(this, TabMainActivity.class);
                it.setComponent(cn);
                startActivity(it);
            }
        }
        //上传播放情况
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject ok = new JSONObject(play_map);
                JSONObject no = new JSONObject(error_map);
                OkHttpUtils.post().url(encode.encode(XunUrl.videoPlaySet)).addHeader("Accept-Encoding", "utf-8")
                        .addParams("form[ids]", "{\"ok\":" + ok.toString() + ",\"no\":" + no.toString() + "}")
                        .build().execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
            }
        },10000);
        super.onDestroy();
    }

    // Opens the comment editor. The full-screen window flags are cleared while it is open, input2
    // gets focus and the blank area appears for dismissal. iswritecomment makes onBackPressed
    // close the editor before anything else.
    private void PopInput() {
        iswritecomment = true;
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        this.getWindow().setAttributes(params);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        write_pinglun.setVisibility(View.VISIBLE);
        ll_pinglun.setVisibility(View.GONE);
        input2.setFocusable(true);
        input2.setFocusableInTouchMode(true);
        input2.requestFocus();
        input2.requestFocusFromTouch();
        click_blank2.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // showInputMethod toggles the keyboard, so it appears only if it is hidden when
                // this delayed call runs.
                showInputMethod();
            }
        },100);
    }

    private void sendComment() {
        // A user id of "0" is refused before any check of the text.
        if (LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId().equals("0")) {
            Toast.makeText(Xun_shipinviewActivity.this,"您还未登录，不能发布评论",Toast.LENGTH_SHORT).show();
            return;
        }
        // Length is checked on the trimmed text, and 4 to 200 characters pass. For example, "abc"
        // is too short, and 201 characters are refused with the current count in the toast.
        String comment = input2.getText().toString().trim();
        if (comment.equals("")) {
            Toast.makeText(Xun_shipinviewActivity.this,"评论内容不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        if (comment.length() < 4) {
            Toast.makeText(Xun_shipinviewActivity.this,"评论内容字数过少",Toast.LENGTH_SHORT).show();
            return;
        }
        if (comment.length() > 200) {
            Toast.makeText(Xun_shipinviewActivity.this,"评论内容不能超过200个字，当前" +
                    comment.length() + "个字",Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog field is reused. On success this dialog is closed and replaced by a loading
        // dialog, which loadwebview's client closes after the refreshed page finishes.
        dialog = ProgressUtils.createLoadingDialog(context, "正在提交评论...");
        OkHttpUtils.post().url(encode.encode(XunUrl.Commentadd)).addHeader("Accept-Encoding", "utf-8")
                .addParams("form[newsId]", news_id)
                .addParams("form[content]", comment)
                .addParams("userName", userName)
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.getInt("status");
                            if (status == 1) {
                                WindowManager.LayoutParams params = getWindow().getAttributes();
                                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                getWindow().setAttributes(params);
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                                input2.clearFocus();
                                input2.setText("");
                                write_pinglun.setVisibility(View.GONE);
                                ll_pinglun.setVisibility(View.VISIBLE);
                                click_blank2.setVisibility(View.GONE);
                                iswritecomment = false;
                                Toast.makeText(Xun_shipinviewActivity.this,json.getString("msg"),Toast.LENGTH_SHORT).show();
                                //重新加载评论区
                                ProgressUtils.closeDialog(dialog);
                                dialog = ProgressUtils.createLoadingDialog(context,"加载中...");
                                // mode 1 bypasses the cached copy so the new comment is fetched,
                                // and then scrolls the comment WebView to the top.
                                loadcomment(datamap.get("FcommentUrl"),1);
                            } else if (status == 0 || status == -1) {
                                Toast.makeText(Xun_shipinviewActivity.this,json.getString("msg"),Toast.LENGTH_SHORT).show();
                                ProgressUtils.closeDialog(dialog);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(Xun_shipinviewActivity.this,"数据异常",Toast.LENGTH_SHORT).show();
                            ProgressUtils.closeDialog(dialog);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(Xun_shipinviewActivity.this,"数据异常",Toast.LENGTH_SHORT).show();
                        ProgressUtils.closeDialog(dialog);
                    }
                });
    }

    // Forces a fresh fetch of the comment page with mode 1, which also scrolls it to the top of
    // the scroll view.
    private void PopComment() {
        dialog = ProgressUtils.createLoadingDialog(context, "加载中...");
        loadcomment(datamap.get("FcommentUrl"),1);
    }

    // Toggles the favorite for news_id in FavManage and keeps isfav in step. Saving stores the
    // whole intent map as a JSON string next to the id, for example {"Fid":"17","Ftitle":"..."}.
    private void Fav() {
        if (isfav) {
            FavManage.get(MyApp.getInstance().getSQLHelper()).delFav(news_id);
            shoucang.setText(getResources().getText(R.string.xun_shoucang1));
            shoucang.setTextColor(Color.BLACK);
            isfav = false;
            Toast.makeText(context,"已取消收藏",Toast.LENGTH_SHORT).show();
        } else {
            FavItem favItem = new FavItem();
            favItem.setId(news_id);
            JSONObject jsonObject = new JSONObject(datamap);
            String json = jsonObject.toString();
            favItem.setJson(json);
            FavManage.get(MyApp.getInstance().getSQLHelper()).saveFav(favItem);
            shoucang.setText(getResources().getText(R.string.xun_shoucang2));
            shoucang.setTextColor(0xFFFF5722);
            isfav = true;
            Toast.makeText(context,"收藏成功",Toast.LENGTH_SHORT).show();
        }
    }

    // 显示软键输入法
    private void showInputMethod() {
        // toggleSoftInput hides the keyboard if it is already showing. Its only caller is
        // PopInput, right after input2 takes focus.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    // 显示软键输入法
     public static void showInputMethod(Context context, View view) {
        // Asks the input method to show the keyboard for the given view.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    // 隐藏软键盘
    public static void HideKeyboard(View v) {
        // Uses the view's own context and window token, so any attached view works. Nothing is
        // done when the input method manager reports it is not active.
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }
    // Resolves cls to a component and checks whether it is the base activity of any of the first
    // ten running tasks. Returns false if cls does not resolve or no task matches.
    private boolean isExsitMianActivity(Class<?> cls) {
        boolean isExsit = false;
        Intent intent = new Intent(this, cls);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am
                    .getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    isExsit = true;
                    break;
                }
            }
        }
        return isExsit;
    }

    /**
     * popupwindow初始化
     *
     * @param view
     */
    public void initPop(View view) {
        // Called once, on the popup's first use, from showPopupWindow. The backdrop and cancel
        // only dismiss. Each share entry dismisses and then requests the share link with the same
        // where code as the matching on-screen button: "2", "1" and "3".
        select_home = view.findViewById(R.id.select_home);
        select_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        popWXSceneTimeline = view.findViewById(R.id.popWXSceneTimeline);
        popWXSceneTimeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                if (shareflag == -1) {
                    requestsharelink("2");
                }
            }
        });
        popWXSceneSession = view.findViewById(R.id.popWXSceneSession);
        popWXSceneSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                if (shareflag == -1) {
                    requestsharelink("1");
                }
            }
        });
        popqq = view.findViewById(R.id.popqq);
        popqq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                if (shareflag == -1) {
                    requestsharelink("3");
                }
            }
        });
    }

    private void showPopupWindow(View parent) {
        // The popup is inflated and wired only once and then reused. Later calls only reapply its
        // settings and show it centered over parent.
        if (popWindow == null) {
            View view = layoutInflater.inflate(R.layout.xun_pop_share, null);
            // 创建一个PopupWindow
            // 参数1：contentView 指定PopupWindow的内容
            // 参数2：width 指定PopupWindow的width
            // 参数3：height 指定PopupWindow的height
            popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            // 获取引用
            initPop(view);
        }
        // 设置PopupWindow进入和退出动画
        popWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // 获取焦点
        popWindow.setFocusable(true);
        // 设置允许在外点击消失
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置pop弹出后不会挡住EditText
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 显示PopupWindow
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    //加载评论区
    private void loadcomment(final String url, final int mode) {
        // mode 0 uses the cached copy if there is one and otherwise fetches, then calls
        // loadwebview. mode 1 always fetches, then calls loadcommentwebview and scrolls the
        // comment WebView to the top.
        System.out.println(url);
        //评论区已缓存且不要求刷新时，直接加载
        if (FcommentUrldata != null && mode != 1) {
            loadwebview();
        } else {
            OkHttpUtils.get().url(url).addHeader("Accept-Encoding", "utf-8").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed fetch retries the same url and mode every 5 s with a toast each
                    // time, as long as the screen is alive.
                    if (!isend) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadcomment(url,mode);
                            }
                        },5000);
                        Toast.makeText(Xun_shipinviewActivity.this,"数据异常，正在重试",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    // The body is cached for 600 s under its url. A reopen within that time finds
                    // it in onCreate and goes straight to loadcommentwebview.
                    FcommentUrldata = response;
                    mCache.put(url,FcommentUrldata, 600); //缓存十分钟
                    if (mode == 0) {
                        loadwebview();
                    } else if (mode == 1) {
                        loadcommentwebview();
                        // getTop is the WebView's offset inside the scroll content. Keeping it in
                        // webtop lets ajaxposthttp scroll back after a failed post.
                        webtop = mWebView2.getTop();
                        scrollview.scrollTo(0,mWebView2.getTop());
                    }
                }
            });
        }
    }

    //调用分享接口，获取分享需要的数据
    private void requestsharelink(final String where) {
        // Fetches the share title, description, image and link for this item, then opens the
        // target named by where: "1" calls WXSession, "2" WXTimeline and "3" shareqq. Only status
        // 1 with an object in data shares anything. Status 0, bad JSON and network errors show a
        // toast.
        OkHttpUtils.post().url(encode.encode(XunUrl.appGetInfo)).addHeader("Accept-Encoding", "utf-8")
                .addParams("form[id]", news_id)
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.getInt("status");
                            if (status == 0) {
                                Toast.makeText(Xun_shipinviewActivity.this,"数据异常",Toast.LENGTH_SHORT).show();
                            } else if (status == 1) {
                                if (JSONObject.class.isInstance(json.get("data"))) {
                                    JSONObject data_json = json.getJSONObject("data");
                                    global_Ftitle = data_json.getString("Ftitle");
                                    global_Fdescribe = data_json.getString("Fdescribe");
                                    // A description that is the literal string "null" falls back
                                    // to the title.
                                    if (global_Fdescribe.equals("null")) {
                                        global_Fdescribe = global_Ftitle;
                                    }
                                    global_Fimage = data_json.getString("Fimage");
                                    global_FjumpUrl = data_json.getString("FjumpUrl");
                                    if (where.equals("1")) {
                                        WXSession();
                                    } else if (where.equals("2")) {
                                        WXTimeline();
                                    } else if (where.equals("3")) {
                                        shareqq();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Toast.makeText(Xun_shipinviewActivity.this,"数据异常",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(Xun_shipinviewActivity.this,"数据异常",Toast.LENGTH_SHORT).show();
                    }
                });
    }


    // Reports a finished share. where is the code from onResume and type is fixed at "1". readTime
    // is the milliseconds since inittime, and readHeight and height are the last scroll snapshot
    // taken by the touch listener. The server's reply is ignored.
    private void sendsharelog(String where) {
        //统计数据
        OkHttpUtils.post().url(encode.encode(XunUrl.addShareLog)).addHeader("Accept-Encoding", "utf-8")
                .addParams("form[fromid]", news_id)
                .addParams("form[type]", "1")
                .addParams("form[where]", where)
                .addParams("form[readTime]", String.valueOf(System.currentTimeMillis() - inittime))
                .addParams("form[readHeight]", String.valueOf(DataY))
                .addParams("form[height]",String.valueOf(FullY))
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
    }

    private void WXTimeline() {
        // shareflag is set before launching, so onResume logs the share on return. An error from
        // ShareUtils clears the flag, which skips the log and allows another attempt.
        shareflag = 1;
        ShareUtils.throughSdkShareWX(context, this, global_Ftitle, global_Fdescribe, global_Fimage,
                global_FjumpUrl, 1, new GetResultListener() {
                    @Override
                    public void onSuccess(Object ob) {

                    }

                    @Override
                    public void onError() {
                        shareflag = -1;
                    }
                });
    }

    private void WXSession() {
        // Same as WXTimeline with flag 0 and scene 0. The flag is logged as "1" by onResume.
        shareflag = 0;
        ShareUtils.throughSdkShareWX(context, this, global_Ftitle, global_Fdescribe, global_Fimage,
                global_FjumpUrl, 0, new GetResultListener() {
                    @Override
                    public void onSuccess(Object ob) {

                    }

                    @Override
                    public void onError() {
                        shareflag = -1;
                    }
                });
    }

    private void shareqq() {
        // There is no error callback on this path, so the flag stays at 2 until onResume logs it
        // as "3".
        shareflag = 2;
        ShareUtils.throughIntentShareQQDesc(this, global_Ftitle + "\n" + global_FjumpUrl);
    }

    /**
     * 09:26:33
     * 计算总时长，秒
     * @param start
     * @param end
     * @return
     */
    private int totalSeconds(String start, String end) {
        // Returns the difference between two "hh:mm:ss" strings in seconds, computed per field so
        // that negative field differences cancel. For example, "09:26:33" to "10:00:00" gives 3600
        // - 1560 - 33 = 2007. Each string must have at least three numeric parts.
        String pstart[] = start.split(":");
        String pend[] = end.split(":");
        int hour_s = Integer.valueOf(pstart[0]);
        int minute_s = Integer.valueOf(pstart[1]);
        int second_s = Integer.valueOf(pstart[2]);
        int hour_e = Integer.valueOf(pend[0]);
        int minute_e = Integer.valueOf(pend[1]);
        int second_e = Integer.valueOf(pend[2]);
        int total = (hour_e - hour_s) * 3600 + (minute_e - minute_s) * 60 + (second_e - second_s);
        return total;
    }

    /**
     * 秒转成时分秒
     * @param second
     * @return
     */
    private String getTimeBySeconds(int second) {
        // Formats whole seconds as h:mm:ss with an unpadded hour. For example, 3725 gives 1:02:05
        // and 125 gives 0:02:05. Below 3600, second / 60 is already the minute field, so both
        // branches agree.
        int s = second % 60;
        int h = second / 3600;
        int m = 0;
        if (second >= 3600) {
            m = second % 3600 / 60;
        } else {
            m = second / 60;
        }
        String hour = "";
        String minute = "";
        String seconds = "";
        hour = h + "";
        if (m >= 10) {
            minute = m + "";
        } else {
            minute = "0" + m;
        }
        if (s >= 10) {
            seconds = s + "";
        } else {
            seconds = "0" + s;
        }
        return hour + ":" + minute + ":" + seconds;
    }

    /**
     * 判断时分秒
     * @param second 累加秒
     * @param before 累加前的时分秒
     * @return
     */
    private String getCheckTimeBySeconds(int second,String before) {
        // Adds second to an "hh:mm:ss" time and carries seconds into minutes and minutes into
        // hours. For example, 75 added to "00:59:50" gives s 65, written 05 with a carry, then
        // minutes 61, written 01 with a carry, so the result is "01:01:05". With every field of
        // before below 60, one carry per field is enough. Hours do not wrap, so one second after
        // "23:59:59" is "24:00:00".
        String ptime[] = before.split(":");
        int hour_p = Integer.valueOf(ptime[0]);
        int minute_p = Integer.valueOf(ptime[1]);
        int second_p = Integer.valueOf(ptime[2]);
        int h = second / 3600;
        int m = 0;
        if (second >= 3600) {
            m = second % 3600 / 60;
        } else {
            m = second / 60;
        }
        int s = second % 60 + second_p;
        String hour = "";
        String minute = "";
        String seconds = "";
        if (s >= 60) {
            s = s % 60;
            seconds = s >= 10 ? s + "" : "0" + s;
            m = m + 1;
        } else {
            seconds = s >= 10 ? s + "" : "0" + s;
        }
        m = m + minute_p;
        if (m >= 60) {
            m = m % 60;
            h = h + 1;
            minute = m >= 10 ? m + "" : "0" + m;
        } else {
            minute = m >= 10 ? m + "" : "0" + m;
        }
        h = h + hour_p;
        hour = h >= 10 ? h + "" : "0" + h;
        return hour + ":" + minute + ":" + seconds;
    }

    // GETs url and answers the page by loading a javascript: URL. callback or callbackerror is
    // used as the function name, and the escaped body or exception text is its single argument in
    // single quotes. For example, callback "done" with body ok gives javascript:done('ok');.
    private void ajaxokhttp(String url, final String callback, final String callbackerror) {
        OkHttpUtils.get().url(url).addHeader("Accept-Encoding", "utf-8").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mWebView2.loadUrl("javascript:" + callbackerror + "('" + encode.escape(e.toString()) + "');");
            }

            @Override
            public void onResponse(String response, int id) {
                mWebView2.loadUrl("javascript:" + callback + "('" + encode.escape(response) + "');");
            }
        });
    }

    //加载绑定本地方法
    @JavascriptInterface
    public void get(final String url,final String callback,final String callbackerror) {
        // Returns without a request unless XunUrl.isOwn accepts the url and both callback names.
        // JavaScript bridge methods run off the UI thread, so the request and its later loadUrl
        // calls are started through runOnUiThread.
        if (!XunUrl.isOwn(url, callback, callbackerror)) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ajaxokhttp(url, callback, callbackerror);
            }
        });
    }

    // Turns the top-level keys of json into form fields, with values taken as strings, so
    // {"a":"1","b":2} posts a=1 and b=2. Invalid JSON is reported through callbackerror, and the
    // scroll view returns to webtop.
    private void ajaxposthttp(String url, String json, final String callback, final String callbackerror) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            PostFormBuilder okhttppostbuilder = OkHttpUtils.post().url(url).addHeader("Accept-Encoding", "utf-8");
            Iterator<String> iterators = jsonObject.keys();
            while(iterators.hasNext()){
                String key = iterators.next();
                String value = jsonObject.getString(key);
                okhttppostbuilder.addParams(key,value);
            }
            okhttppostbuilder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    mWebView2.loadUrl("javascript:" + callbackerror + "('" + encode.escape(e.toString()) + "');");
                }

                @Override
                public void onResponse(String response, int id) {
                    mWebView2.loadUrl("javascript:" + callback + "('" + encode.escape(response) + "');");
                }
            });
        } catch (JSONException e) {
            mWebView2.loadUrl("javascript:" + callbackerror + "('" + encode.escape(e.toString()) + "');");
            scrollview.scrollTo(0,webtop);
        }

    }

    //加载绑定本地方法
    /**
     *
     * @param url
     * @param postdata
     * @param callback
     * @param callbackerror
     */
    @JavascriptInterface
    public void post(final String url,final String postdata,final String callback,final String callbackerror) {
        // Same gate as get: nothing is posted unless XunUrl.isOwn accepts the url and both
        // callback names.
        if (!XunUrl.isOwn(url, callback, callbackerror)) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ajaxposthttp(url, postdata, callback, callbackerror);
            }
        });
    }

    //加载绑定本地方法
    @JavascriptInterface
    public void id(final String json) {
        // Opens another item from a JSON object sent by the page, with every key becoming a string
        // entry of the new data map. A missing Ftype or Ftype "3" opens this activity again; any
        // other Ftype opens Xun_webviewActivity. The current screen finishes in every case,
        // including when the JSON cannot be parsed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json_object = new JSONObject(json);
                    Iterator<String> iterator = json_object.keys();
                    HashMap<String, String> map = new HashMap<String, String>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = json_object.getString(key);
                        map.put(key,value);
                    }
                    if (map.get("Ftype") == null) {
                        Intent detail = new Intent(context, Xun_shipinviewActivity.class);
                        detail.putExtra("data", map);
                        startActivity(detail);
                    } else if (map.get("Ftype").equals("3")) {
                        Intent detail = new Intent(context, Xun_shipinviewActivity.class);
                        detail.putExtra("data", map);
                        startActivity(detail);
                    } else {
                        Intent detail = new Intent(context, Xun_webviewActivity.class);
                        detail.putExtra("data", map);
                        startActivity(detail);
                    }
                    finish();
                } catch (JSONException e) {
                    finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void commentNum(final String num) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the count sent by the page, capped at "999+" above 999 and hidden at 0 or
                // below. It then broadcasts "refresh_shipin" with {"Fid":...,"FcommentNum":...},
                // carrying the raw string the page sent.
                int number = Integer.parseInt(num);
                if (number > 0) {
                    if (number > 999) {
                        commentNum.setText("999+");
                    } else {
                        commentNum.setText(String.valueOf(number));
                    }
                    commentNum.setVisibility(View.VISIBLE);
                } else {
                    commentNum.setVisibility(View.GONE);
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Fid", news_id);
                map.put("FcommentNum", num);
                JSONObject jsonObject = new JSONObject(map);
                String json = jsonObject.toString();
                Intent intent = new Intent("refresh_shipin");
                intent.putExtra("json", json);
                context.sendBroadcast(intent);
            }
        });
    }

    @JavascriptInterface
    public void location(final String url) {
        // Opens url with ACTION_VIEW only when XunUrl.isOwn accepts it. Unlike the other bridge
        // methods, it starts the activity directly from the calling thread, without runOnUiThread.
        if (!XunUrl.isOwn(url)) return;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
}
