/*
 * Opens a web page named by the cached user profile and lets that page make HTTP GET and POST
 * calls through the app under the JavaScript name "ajax". onCreate calls initView. If the
 * "head_json" preference is empty, getHead fetches the profile, stores it and then calls loadHead;
 * otherwise loadHead runs at once. loadHead takes the page address from the profile's "FgoodAct"
 * field, downloadpage shows a loading dialog, and loadwebview loads the page with a "ucoo" cookie
 * holding the user id. The page then calls get or post, which move to the UI thread, send the
 * request with the same cookie, and answer by running a named JavaScript function with the escaped
 * response or error text.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.tools.encode;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.ScrollBottomScrollView;
import com.selnero.view.ScrollWebview;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Xun_jchdActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    private Context context;
    private String head_json;
    /**
     * Created in downloadpage and closed in onPageFinished, so it stays on screen until the page
     * reports it has finished.
     */
    private Dialog dialog;
    private ScrollWebview mWebView;
    private String html;
    private ScrollBottomScrollView scrollview;
    /**
     * Stays empty until loadHead copies a usable "FgoodAct" value into it; loadwebview is only
     * reached after that.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.xun_jchd);

        context = this;

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        mWebView = findViewById(R.id.webview);
        scrollview = findViewById(R.id.scrollview);

        initView();
    }

    private void initView() {
        // The empty-string default means no profile has been cached yet, which sends the first
        // visit down the network path.
        head_json = PreferenceUtils.getPrefString(context, "head_json", "");
        if (head_json.equals("")) {
            getHead();
        } else {
            loadHead();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 返回
                finish();
                break;
        }
    }

    private void loadHead() {
        // Reads the preference again rather than trusting the field, because getHead's callback
        // writes the preference and then calls this method.
        head_json = PreferenceUtils.getPrefString(context, "head_json", "");
        if (head_json.equals("")) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(head_json);
            // getString throws JSONException when the key is absent; the catch below then leaves
            // the page unloaded.
            String FgoodAct = jsonObject.getString("FgoodAct");
            // A JSON null comes back from getString as the text "null", so it is skipped the same
            // way as an empty value.
            if (!FgoodAct.equals("null") && !FgoodAct.equals("")) {
                url = FgoodAct;
                downloadpage();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void downloadpage() {
        dialog = ProgressUtils.createLoadingDialog(context, "加载中...");

        loadwebview();

    }

    @SuppressLint("JavascriptInterface")
    private void loadwebview() {
        HashMap<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Accept-Encoding", "utf-8");
        // The cookie is "ucoo=" followed by the local user id. Passed as extra headers, it goes
        // with this first page request.
        extraHeaders.put("Cookie", "ucoo=" + LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId());
        mWebView.loadUrl(url, extraHeaders);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressUtils.closeDialog(dialog);
                mWebView.setVisibility(View.VISIBLE);
                scrollview.setVisibility(View.VISIBLE);
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page can call the methods of this activity marked @JavascriptInterface, which are
        // get and post, as ajax.get and ajax.post.
        mWebView.addJavascriptInterface(this, "ajax");
    }

    private void getHead() {
        String userId = LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId();
        // A user id of "0" stops the profile request. No profile gets cached and the page is never
        // loaded.
        if (userId.equals("0")) {
            return;
        }

        OkHttpUtils.post().url(encode.encode(XunUrl.getUserInfo))
                .addHeader("Accept-Encoding", "utf-8")
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only shows a toast; it is not retried, so the page
                        // stays unloaded.
                        Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int status = jsonObject.getInt("status");
                            // Only status 1 with an object under "data" is cached. Any other reply
                            // is dropped without a message.
                            if (status == 1) {
                                if (JSONObject.class.isInstance(jsonObject.get("data"))) {
                                    JSONObject dataobject = jsonObject.getJSONObject("data");
                                    PreferenceUtils.setPrefString(Xun_jchdActivity.this.context, "Favatar", dataobject.getString("Favatar"));
                                    // The whole data object is stored as head_json before loadHead
                                    // runs, because loadHead reads it back from preferences.
                                    PreferenceUtils.setPrefString(Xun_jchdActivity.this.context, "head_json", dataobject.toString());
                                    loadHead();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Sends a GET with the user cookie. The reply body, or the exception text on failure, goes
     * through encode.escape and is placed in single quotes in a javascript: URL. For example, with
     * successFn "onOk" and an escaped body X, the WebView runs "onOk('X');".
     */
    private void ajaxokhttp(final String targetUrl, final String successFn, final String errorFn) {
        OkHttpUtils.get().url(targetUrl)
                .addHeader("Accept-Encoding", "utf-8")
                .addHeader("Cookie", "ucoo=" + LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String escapestr = encode.escape(e.toString());
                        mWebView.loadUrl("javascript:" + errorFn + "('" + escapestr + "');");
                    }

                    @Override
                    public void onResponse(String s, int id) {

                        String escapestr = encode.escape(s);
                        mWebView.loadUrl("javascript:" + successFn + "('" + escapestr + "');");

                    }
                });
    }

    @JavascriptInterface
    public void get(final String targetUrl, final String successFn, final String errorFn) {
        // If XunUrl.isOwn rejects the URL or callback names, the call returns with neither
        // callback run. JavaScript bridge calls arrive off the UI thread, so the request is posted
        // to it.
        if (!XunUrl.isOwn(targetUrl, successFn, errorFn)) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ajaxokhttp(targetUrl, successFn, errorFn);
            }
        });
    }

    private void ajaxposthttp(final String targetUrl, final String data, final String successFn, final String errorFn) {
        try {
            // data must be JSON object text. If parsing fails, the catch below reports the parse
            // error through errorFn straight away.
            JSONObject jsonobj = new JSONObject(data);

            PostFormBuilder postFormBuilder = OkHttpUtils.post().url(targetUrl).addHeader("Accept-Encoding", "utf-8");
            postFormBuilder.addHeader("Cookie", "ucoo=" + LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId());
            // Each top-level key becomes one form field, with getString turning the value into
            // text. For example, {"id":5,"n":"a"} posts id=5 and n=a.
            for (Iterator<String> iterator = jsonobj.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                String value = jsonobj.getString(key);
                postFormBuilder.addParams(key, value);
            }
            postFormBuilder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    String escapestr = encode.escape(e.toString());
                    mWebView.loadUrl("javascript:" + errorFn + "('" + escapestr + "');");
                }

                @Override
                public void onResponse(String s, int id) {

                    String escapestr = encode.escape(s);
                    mWebView.loadUrl("javascript:" + successFn + "('" + escapestr + "');");

                }
            });
        } catch (JSONException e) {
            String escapestr = encode.escape(e.toString());
            mWebView.loadUrl("javascript:" + errorFn + "('" + escapestr + "');");
        }


    }

    @JavascriptInterface
    public void post(final String targetUrl, final String data, final String successFn, final String errorFn) {
        // Goes through the same isOwn check and UI-thread handoff as get before posting.
        if (!XunUrl.isOwn(targetUrl, successFn, errorFn)) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ajaxposthttp(targetUrl, data, successFn, errorFn);
            }
        });
    }

}
