/*
 * Shows the current user's records (money, status and pay-status fields) in a pull-to-refresh
 * list, paging by row id through one POST endpoint. onCreate sends the first request with id 0.
 * Its reply fills the shared list, records the highest Fid in maxid and the last row's Fid in
 * page, and enables pulling. A pull-down then requests rows relative to maxid, and a pull-up
 * requests a desc page relative to page; both add to the same list the adapter shows. The
 * isLoading flag keeps both pull handlers idle until the first request has answered.
 */
package com.selnero.jdtt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selnero.adapter.Xun_tixianlogAdapter;
import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.tools.encode;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
import com.quataro.base.widget.xrefreshview.XRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Xun_tixianlogActivity extends BaseActivity implements View.OnClickListener {

    private ListView mylistview;
    private Context context;
    private LinearLayout back;
    private Dialog dialog;
    private XRefreshView xRefreshView;
    /**
     * This is the Fid of the oldest row loaded, sent as form[id] with sort desc to fetch the next
     * older page. It starts at 0 for the first request.
     */
    private int page = 0;
    /**
     * Largest Fid seen in replies from the first load and from pull-downs; pull-up replies do not
     * raise it. Pull-down sends it as form[id], and while it is still 0 the pull-down falls back
     * to a desc request.
     */
    private int maxid = 0;
    /**
     * Sort sent by the latest pull-down. Its reply reads it again to choose between appending rows
     * (desc) and inserting them at the top (asc).
     */
    private String sort = "desc";
    private Xun_tixianlogAdapter adapter;
    /**
     * Single backing list shared by every adapter this screen creates. Replies change it in place,
     * so a new adapter or a notify call is what makes the changes visible.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<>();
    /**
     * Empty-state view, shown instead of the list whenever list is empty after a reply.
     */
    private LinearLayout nopage;
    /**
     * Starts true, so pull callbacks are ignored until the first getContent reply or error clears
     * it. Nothing sets it back to true afterwards, so later pulls are not held back while another
     * request is running.
     */
    private boolean isLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xun_tixianlog);
        MyApp.getInstance().addActivity(Xun_tixianlogActivity.this);
        context = Xun_tixianlogActivity.this;
        nopage = findViewById(R.id.nopage);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        mylistview = findViewById(R.id.mylistview);
        xRefreshView =findViewById(R.id.shuaxin);
        // Pulling stays disabled until getContent's callback enables it, so no refresh can start
        // before the first page arrives.
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setPullRefreshEnable(false);
        xRefreshView.setAutoRefresh(false);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        xRefreshView.setTopdp(dm.heightPixels);

        // Pull-down maps to myDownRefresh and pull-up to myUpRefresh; both return without sending
        // a request while isLoading is true.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
            @Override
            public void onRefresh(boolean isPullDown){
                myDownRefresh();
            }
            @Override
            public void onLoadMore(boolean isSilence){
                myUpRefresh();
            }
        });
        // page is still 0 here, so the first request sends form[id]=0 with desc sort.
        getContent(page);
        // Runs before the reply arrives, so the list has an adapter while waiting; the reply then
        // replaces that adapter.
        initView();
    }

    /**
     * Fetches one desc page for the given id and shows a loading dialog until the reply comes. It
     * then rebuilds the adapter over the whole list. Rows are appended, so a second call adds to
     * earlier rows rather than replacing them.
     */
    private void getContent(int page_id){
        dialog = ProgressUtils.createLoadingDialog(context,"加载中...");
        OkHttpUtils
                .post()//
                .url(encode.encode(XunUrl.tixianlog))//
                .addHeader("Accept-Encoding", "utf-8")//
                .addParams("form[sort]","desc")
                .addParams("form[id]", String.valueOf(page_id))
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Pulling is enabled on failure too, and isLoading is cleared, so the user
                        // can retry by pulling.
                        xRefreshView.setPullLoadEnable(true);
                        xRefreshView.setPullRefreshEnable(true);
                        xRefreshView.setAutoLoadMore(true);
                        isLoading = false;
                        ProgressUtils.closeDialog(dialog);
                        Toast.makeText(context,"数据异常",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        xRefreshView.setPullLoadEnable(true);
                        xRefreshView.setPullRefreshEnable(true);
                        xRefreshView.setAutoLoadMore(true);
                        // 得到对象
                        try {
                            JSONObject box = new JSONObject(response);
                            // Rows are read only when data is a JSON array. Any other value leaves
                            // the list unchanged, and the empty-state check below decides what to
                            // show.
                            if(JSONArray.class.isInstance(box.get("data"))) {
                                JSONArray jsonArray = box.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> map = new HashMap<>();
                                    // Each field is copied as a string. A row missing any of these
                                    // keys throws JSONException, and rows parsed earlier in this
                                    // loop stay in list.
                                    map.put("Fid",jsonArray.getJSONObject(i).getString("Fid"));
                                    map.put("FuserId", jsonArray.getJSONObject(i).getString("FuserId"));
                                    map.put("FuserName", jsonArray.getJSONObject(i).getString("FuserName"));
                                    map.put("Fmoney", jsonArray.getJSONObject(i).getString("Fmoney"));
                                    map.put("Fstatus", jsonArray.getJSONObject(i).getString("Fstatus"));
                                    map.put("FaddTime", jsonArray.getJSONObject(i).getString("FaddTime"));
                                    map.put("FpayStatus", jsonArray.getJSONObject(i).getString("FpayStatus"));
                                    map.put("FstausName", jsonArray.getJSONObject(i).getString("FstausName"));
                                    map.put("FpayStatusName", jsonArray.getJSONObject(i).getString("FpayStatusName"));
                                    // Example: rows with Fid 30, 29, 28 leave maxid at 30 and page
                                    // at 28, because page takes each row's Fid in turn and so ends
                                    // on the last row.
                                    if (jsonArray.getJSONObject(i).getInt("Fid") > maxid) {
                                        maxid = jsonArray.getJSONObject(i).getInt("Fid");
                                    }
                                    page = jsonArray.getJSONObject(i).getInt("Fid");

                                    list.add(map);
                                }
                            }
                        } catch (JSONException e) {
                            // Execution continues past this catch, so the visibility switch and
                            // the adapter setup below still run with whatever rows were added.
                            isLoading = false;
                            ProgressUtils.closeDialog(dialog);
                            e.printStackTrace();
                        }
                        if(list.size() == 0){
                            nopage.setVisibility(View.VISIBLE);
                            mylistview.setVisibility(View.GONE);
                        }else {
                            nopage.setVisibility(View.GONE);
                            mylistview.setVisibility(View.VISIBLE);
                        }
                        // A new adapter over the same list replaces the placeholder set by
                        // initView.
                        adapter = new Xun_tixianlogAdapter(Xun_tixianlogActivity.this,list);
                        mylistview.setAdapter(adapter);
                        isLoading = false;
                        ProgressUtils.closeDialog(dialog);
                    }
                });
    }

    /**
     * Pull-down handler. It asks for rows relative to maxid with sort asc, or with desc when maxid
     * is still 0 because nothing has loaded. The chosen sort is kept in the field and decides, in
     * the reply, whether rows are prepended or appended.
     */
    private void myDownRefresh(){
        if(!isLoading){
            sort = "asc";
            // With maxid 0, the request becomes desc from id 0, the same request the first load
            // sends.
            if(maxid==0){
                sort = "desc";
            }
            OkHttpUtils
                    .post()//
                    .url(encode.encode(XunUrl.tixianlog))//
                    .addHeader("Accept-Encoding", "utf-8")//
                    .addParams("form[sort]",sort)
                    .addParams("form[id]", String.valueOf(maxid))
                    .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                    .build()//
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Only the refresh indicator is stopped; list and maxid keep their
                            // values.
                            xRefreshView.stopRefresh();
                            Toast.makeText(context,"数据异常",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // 得到对象
                            try {
                                JSONObject box = new JSONObject(response);
                                if(JSONArray.class.isInstance(box.get("data"))) {
                                    JSONArray jsonArray = box.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("Fid",jsonArray.getJSONObject(i).getString("Fid"));
                                        map.put("FuserId", jsonArray.getJSONObject(i).getString("FuserId"));
                                        map.put("FuserName", jsonArray.getJSONObject(i).getString("FuserName"));
                                        map.put("Fmoney", jsonArray.getJSONObject(i).getString("Fmoney"));
                                        map.put("Fstatus", jsonArray.getJSONObject(i).getString("Fstatus"));
                                        map.put("FaddTime", jsonArray.getJSONObject(i).getString("FaddTime"));
                                        map.put("FpayStatus", jsonArray.getJSONObject(i).getString("FpayStatus"));
                                        map.put("FstausName", jsonArray.getJSONObject(i).getString("FstausName"));
                                        map.put("FpayStatusName", jsonArray.getJSONObject(i).getString("FpayStatusName"));
                                        // Raising maxid here makes the next pull-down start from
                                        // the highest Fid received.
                                        if (jsonArray.getJSONObject(i).getInt("Fid") > maxid) {
                                            maxid = jsonArray.getJSONObject(i).getInt("Fid");
                                        }
                                        // desc rows go to the end and move page forward, as in the
                                        // first load. asc rows are each inserted at index 0, so
                                        // rows arriving as Fid 31 then 32 end up ordered 32, 31
                                        // above the older rows.
                                        if(sort.equals("desc")){
                                            page = jsonArray.getJSONObject(i).getInt("Fid");
                                            list.add(map);
                                        }else{
                                            list.add(0,map);
                                        }

                                    }
                                }

                            } catch (JSONException e) {
                                // Rows added before the failure stay in list, and the code after
                                // the catch still runs.
                                xRefreshView.stopRefresh();
                                e.printStackTrace();
                            }
                            xRefreshView.stopRefresh();
                            if(list.size() == 0){
                                nopage.setVisibility(View.VISIBLE);
                                mylistview.setVisibility(View.GONE);
                            }else {
                                nopage.setVisibility(View.GONE);
                                mylistview.setVisibility(View.VISIBLE);
                            }
                            // desc rebuilds the adapter as getContent does. asc keeps the adapter
                            // already set by initView or getContent and only notifies it.
                            if(sort.equals("desc")) {
                                adapter = new Xun_tixianlogAdapter(Xun_tixianlogActivity.this,list);
                                mylistview.setAdapter(adapter);
                            }else{
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }
    /**
     * Pull-up handler. It requests desc rows with form[id]=page, appends every returned row and
     * moves page to the last row's Fid, so the next pull continues from there. maxid is left
     * unchanged.
     */
    private void myUpRefresh(){
        if(!isLoading) {
            OkHttpUtils
                    .post()//
                    .url(encode.encode(XunUrl.tixianlog))//
                    .addHeader("Accept-Encoding", "utf-8")//
                    .addParams("form[sort]", "desc")
                    .addParams("form[id]", String.valueOf(page))
                    .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                    .build()//
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // page keeps its value, so the next pull-up repeats the same request.
                            xRefreshView.stopLoadMore();
                            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The load-more indicator is stopped 500 ms after the reply through a
                            // Handler posted from this callback, whether or not parsing below
                            // succeeds.
                            Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    //结束上拉加载
                                    xRefreshView.stopLoadMore();
                                }
                            };
                            handler.postDelayed(runnable, 500L);//0.5秒后结束加载
                            // 得到对象
                            try {
                                JSONObject box = new JSONObject(response);
                                // A reply whose data is not an array adds nothing and leaves page
                                // as it was.
                                if (JSONArray.class.isInstance(box.get("data"))) {
                                    JSONArray jsonArray = box.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("Fid", jsonArray.getJSONObject(i).getString("Fid"));
                                        map.put("FuserId", jsonArray.getJSONObject(i).getString("FuserId"));
                                        map.put("FuserName", jsonArray.getJSONObject(i).getString("FuserName"));
                                        map.put("Fmoney", jsonArray.getJSONObject(i).getString("Fmoney"));
                                        map.put("Fstatus", jsonArray.getJSONObject(i).getString("Fstatus"));
                                        map.put("FaddTime", jsonArray.getJSONObject(i).getString("FaddTime"));
                                        map.put("FpayStatus", jsonArray.getJSONObject(i).getString("FpayStatus"));
                                        map.put("FstausName", jsonArray.getJSONObject(i).getString("FstausName"));
                                        map.put("FpayStatusName", jsonArray.getJSONObject(i).getString("FpayStatusName"));
                                        page = jsonArray.getJSONObject(i).getInt("Fid");
                                        list.add(map);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (list.size() == 0) {
                                nopage.setVisibility(View.VISIBLE);
                                mylistview.setVisibility(View.GONE);
                            } else {
                                nopage.setVisibility(View.GONE);
                                mylistview.setVisibility(View.VISIBLE);
                            }
                            // The adapter already wraps list, so a notify call is enough to show
                            // the appended rows.
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the back button is wired to this listener; it closes the screen.
        if (i == R.id.back) {
            finish();

        }
    }

    /**
     * Attaches an adapter over the still-empty list; getContent's reply later swaps in a new
     * adapter over the same list.
     */
    private void initView() {
        adapter = new Xun_tixianlogAdapter(Xun_tixianlogActivity.this, list);
        mylistview.setAdapter(adapter);
    }

}
