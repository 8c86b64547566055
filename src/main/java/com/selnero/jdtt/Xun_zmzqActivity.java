/*
 * Shows a page whose address comes from the FsoftHelp field of the user-info JSON stored in
 * preferences under head_json. The downloaded HTML is kept in an ACache keyed by that address. If
 * head_json is empty, getHead fetches and stores user info and then calls loadHead; otherwise
 * loadHead runs at once. loadHead renders cached HTML directly, or downloads it, caches it for a
 * week and then renders it. The web view and its scroll container become visible when the page
 * finishes.
 */
package com.selnero.jdtt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.tools.encode;
import com.selnero.utils.ACache;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.ScrollBottomScrollView;
import com.selnero.view.ScrollWebview;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Xun_zmzqActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private LinearLayout back;
    /**
     * Page cache from ACache.get. The page address is the key and the raw HTML is the value.
     */
    private ACache mCache;
    private ScrollWebview mWebView;
    private ScrollBottomScrollView scrollview;
    private String head_json;//头部节点
    private String html;
    /**
     * Address from FsoftHelp, used both as the download target and as the cache key.
     */
    private String url = "";
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xun_zmzq);

        context = this;
        // 自定义标题栏
        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        mWebView = findViewById(R.id.webview);
        scrollview = findViewById(R.id.scrollview);
        mCache = ACache.get(context);
        initView();
    }

    private void initView() {
        head_json = PreferenceUtils.getPrefString(context,"head_json","");
        // An empty preference means no user info has been stored yet; getHead's reply also ends in
        // loadHead.
        if(head_json.equals("")){
            getHead();
        }else{
            loadHead();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            finish();

        }
    }

    private void loadHead(){
        // Reads the preference again, so this works both from initView and right after getHead has
        // written it.
        head_json = PreferenceUtils.getPrefString(context,"head_json","");
        if(head_json.equals("")) {
            return;
        }
        try {
            JSONObject headobj = new JSONObject(head_json);
            String service = headobj.getString("FsoftHelp");
            // getString returns the text "null" for a JSON null. That and an empty string both
            // mean no page, so nothing is loaded.
            if(!(service.equals("null")||service.equals(""))){
                url = service;
                html = mCache.getAsString(url);
                // A null from the cache means there is no usable copy, so the page is downloaded.
                // Otherwise the cached copy is rendered with no network request and no loading
                // dialog opened on this path.
                if (html == null) {
                    downloadpage();
                }else{
                    loadwebview();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void downloadpage(){
        // The dialog opened here closes on error or in onPageFinished, not when the response
        // arrives.
        dialog = ProgressUtils.createLoadingDialog(context,"加载中...");
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("Accept-Encoding", "utf-8")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ProgressUtils.closeDialog(dialog);
                        Toast.makeText(context,"数据异常",Toast.LENGTH_SHORT).show();}

                    // Stores the response under url for 60*60*24*7 = 604,800 seconds (one week)
                    // before rendering it. onError caches nothing, so the next visit tries the
                    // download again.
                    @Override
                    public void onResponse(String response, int id) {
                        // 得到对象
                        html = response;
                        // 缓存页面一周
                        mCache.put(url,response,60* 60 * 24 * 7);

                        loadwebview();
                    }
                });
    }

    @SuppressLint("JavascriptInterface")
    private void loadwebview(){

        // The HTML text is rendered from memory with a null base URL instead of navigating to url.
        mWebView.loadDataWithBaseURL(null, html, "text/html","utf-8", null);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //加载完成
                ProgressUtils.closeDialog(dialog);
                // Both views become visible only here, so the content stays hidden until rendering
                // finishes.
                mWebView.setVisibility(View.VISIBLE);
                scrollview.setVisibility(View.VISIBLE);
            }
        });
    }
    private void getHead(){
        // A user id of "0" sends no request, so head_json stays empty and no page appears.
        if(!LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId().equals("0")) {
            OkHttpUtils
                    .post()//
                    .url(encode.encode(XunUrl.getUserInfo))//
                    .addHeader("Accept-Encoding", "utf-8")//
                    .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                    .build()//
                    .execute(new StringCallback() {
                        // Failures are ignored: no message is shown and the page stays hidden.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // 得到对象
                            try {
                                JSONObject json_box = new JSONObject(response);
                                // Only status 1 with an object in data is stored; any other reply
                                // leaves the preference empty and shows nothing.
                                if (json_box.getInt("status")==1){
                                    if(JSONObject.class.isInstance(json_box.get("data"))) {
                                        JSONObject jsonObject = json_box.getJSONObject("data");
                                        PreferenceUtils.setPrefString(context,"Favatar",jsonObject.getString("Favatar"));
                                        PreferenceUtils.setPrefString(context,"head_json",jsonObject.toString());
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

}
