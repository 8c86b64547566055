/*
 * A chat screen that loads an HTML page into a WebView and lets the page's script make HTTP calls
 * through the app. On first run, getHead fetches the user's info and caches it as "head_json";
 * loadHead then reads the Ftalk URL from that cache. downloadpage fetches the page with a
 * ucoo/uimg cookie, and loadwebview renders it with JavaScript on and this activity exposed as
 * "ajax". The page calls get, post and down on that object, and results return by running the
 * named JavaScript callbacks. The send button passes the typed text to the page's sendTalk
 * function.
 */
package com.selnero.jdtt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.tools.encode;
import com.selnero.utils.ACache;
import com.selnero.utils.FastClickUtil;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.ScrollBottomScrollView;
import com.selnero.view.ScrollWebview;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
public class Xun_talkActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    private TextView send;
    private EditText input;
    private ScrollWebview mWebView;
    private ScrollBottomScrollView scrollview;
    private Context context;
    // Holds the Ftalk page address and stays empty until loadHead finds a usable value.
    private String url = "";
    private ACache mCache;
    // Holds the cached JSON of the user info "data" object, stored under the preference key
    // "head_json".
    private String head_json;
    private String html;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xun_talk);
        context = this;
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        mWebView = findViewById(R.id.webview);
        scrollview = findViewById(R.id.scrollview);
        mCache = ACache.get(context);
        input = findViewById(R.id.input);
        send = findViewById(R.id.send);
        send.setOnClickListener(this);
        initView();
    }

    private void initView() {
        head_json = PreferenceUtils.getPrefString(context,
                "head_json", "");
        // An empty cache means a network fetch. getHead calls loadHead itself on success, so the
        // page loads along both branches.
        if (head_json.equals("")) {
            getHead();
        } else {
            loadHead();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.send:
                // A rapid repeat tap returns early, so the text stays in the box and nothing is
                // sent.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                String intext = input.getText().toString().trim();
                // Whitespace-only input sends nothing and leaves the box as it is.
                if (intext.equals("")) {
                    break;
                } else {
                    // quote the text as a JS string literal so quotes in the message can't break the script
                    mWebView.loadUrl("javascript:sendTalk(" + JSONObject.quote(intext) + ");");
                    input.setText("");
                }
                break;
        }
    }

    // Rereads the preference instead of the field, because getHead stores a fresh value and then
    // calls this method. A missing Ftalk key throws and is only logged. A value of "null" (what
    // getString yields for a JSON null) or an empty value stops here without loading a page.
    private void loadHead() {
        head_json = PreferenceUtils.getPrefString(context,
                "head_json", "");
        if (head_json.equals("")) {
            return;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(head_json);
                String Ftalk = jsonObj.getString("Ftalk");
                if (!Ftalk.equals("null") && !Ftalk.equals("")) {
                    url = Ftalk;
                    downloadpage();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Created in downloadpage; it is closed on a download error or when the rendered page
    // finishes.
    private Dialog dialog;

    private void downloadpage() {
        dialog = ProgressUtils.createLoadingDialog(context, "加载中...");
        final LocalUserData local = LocalUserData.get(MyApp.getInstance()
                .getSQLHelper());
        // The cookie carries the local user id as ucoo and the cached Favatar preference (or an
        // empty string) as uimg. ajaxokhttp and ajaxposthttp send the same cookie.
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("Accept-Encoding", "utf-8")
                .addHeader(
                        "Cookie",
                        "ucoo=" + local.getUser().getId()
                                + "; uimg="
                                + PreferenceUtils.getPrefString(context,
                                "Favatar", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ProgressUtils.closeDialog(dialog);
                        Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The loading dialog stays open after the download; it closes only when
                        // the WebView reports that the page has finished.
                        html = response;
                        loadwebview();
                    }
                });
    }

    @SuppressLint("JavascriptInterface")
    private void loadwebview() {
        // With a null base URL, the downloaded HTML is rendered directly from the string.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressUtils.closeDialog(dialog);
                mWebView.setVisibility(View.VISIBLE);
                scrollview.setVisibility(View.VISIBLE);
            }
        });
        // JavaScript must be on for the page to call the "ajax" object. Only methods marked
        // @JavascriptInterface (down, get, post) are reachable from script.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(this, "ajax");
    }

    private void getHead() {
        final LocalUserData local = LocalUserData.get(MyApp.getInstance()
                .getSQLHelper());
        // A user id of "0" makes no request, so no head data is cached and no chat page loads.
        if (!local.getUser().getId().equals("0")) {
            OkHttpUtils.post().url(encode.encode(XunUrl.getUserInfo)).addHeader("Accept-Encoding", "utf-8").addParams("userId", local.getUser().getId()).build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.getInt("status");
                        if (status == 1) {
                            // The data field must be a JSON object; any other type stores nothing
                            // and does not load the page.
                            if (JSONObject.class.isInstance(json.get("data"))) {
                                JSONObject data = json.getJSONObject("data");
                                PreferenceUtils.setPrefString(context,
                                        "Favatar", data.getString("Favatar"));
                                // Caching the whole data object lets later launches skip getHead
                                // and go straight to loadHead.
                                PreferenceUtils.setPrefString(context,
                                        "head_json", data.toString());
                                loadHead();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void down() {
        // Interface methods are called off the UI thread, so the scroll is posted back to the UI
        // thread.
        Xun_talkActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    // The response text, escaped, is passed as a single-quoted argument to the page function named
    // by successCallback. An error's toString goes the same way to errorCallback.
    private void ajaxokhttp(String url, final String successCallback, final String errorCallback) {
        final LocalUserData local = LocalUserData.get(MyApp.getInstance()
                .getSQLHelper());
        OkHttpUtils.get().url(url).addHeader("Accept-Encoding", "utf-8").addHeader("Cookie", "ucoo=" + local.getUser().getId() + "; uimg=" + PreferenceUtils.getPrefString(context, "Favatar", "")).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                String error = e.toString();
                mWebView.loadUrl("javascript:" + errorCallback + "('" + encode.escape(error) + "');");
            }

            @Override
            public void onResponse(String response, int id) {
                mWebView.loadUrl("javascript:" + successCallback + "('" + encode.escape(response) + "');");
            }
        });
    }

    @JavascriptInterface
    public void get(final String url, final String successCallback, final String errorCallback) {
        // The request goes ahead only when XunUrl.isOwn accepts the URL and callback names;
        // otherwise it returns silently and neither callback is called.
        if (!XunUrl.isOwn(url, successCallback, errorCallback)) return;
        Xun_talkActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                ajaxokhttp(url, successCallback, errorCallback);
            }
        });

    }

    // data must be a JSON object string. Each key becomes a form parameter holding its value as a
    // string, so {"a":1,"b":"x"} posts a=1 and b=x.
    private void ajaxposthttp(String url, String data, final String successCallback, final String errorCallback) {
        final LocalUserData local = LocalUserData.get(MyApp.getInstance().getSQLHelper());
        try {
            JSONObject jsonObj = new JSONObject(data);
            PostFormBuilder postbuild = OkHttpUtils.post().url(url).addHeader("Accept-Encoding", "utf-8");
            postbuild.addHeader("Cookie", "ucoo=" + local.getUser().getId() + "; uimg=" + PreferenceUtils.getPrefString(context, "Favatar", ""));
            Iterator<String> parms = jsonObj.keys();
            while (parms.hasNext()) {
                String key = parms.next();
                String value = jsonObj.getString(key);
                postbuild.addParams(key, value);
            }
            postbuild.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    String error = e.toString();
                    mWebView.loadUrl("javascript:" + errorCallback + "('" + encode.escape(error) + "');");
                }

                @Override
                public void onResponse(String response, int id) {
                    mWebView.loadUrl("javascript:"
                            + successCallback + "('"
                            + encode.escape(response) + "');");
                }
            });
        } catch (JSONException e) {
            // A data string that does not parse is reported to errorCallback at once, and no
            // request is sent.
            String error = e.toString();
            mWebView.loadUrl("javascript:" + errorCallback + "('" + encode.escape(error) + "');");
        }
    }

    @JavascriptInterface
    public void post(final String url, final String data, final String successCallback, final String errorCallback) {
        // Applies the same isOwn gate as get before it posts the request on the UI thread.
        if (!XunUrl.isOwn(url, successCallback, errorCallback)) return;
        Xun_talkActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                ajaxposthttp(url, data, successCallback, errorCallback);
            }
        });
    }
}
