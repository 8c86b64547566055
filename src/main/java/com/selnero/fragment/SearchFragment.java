/*
 * Shows search results for one keyword and one type id in a list, loading them from the searchList
 * endpoint and opening a tapped entry in a video or web activity. The host must set the type id
 * and keyword through the setters before the view is created, because onCreateViewLazy sends the
 * first request with them at once. getContent does the first load behind a loading dialog and
 * builds the adapter. Pull-up on the refresh view calls myUpRefresh, which appends more entries to
 * the same list and notifies the adapter. Both paths share the list, the page cursor and the
 * isLoading flag, so at most one request from either path is in flight.
 */
package com.selnero.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selnero.adapter.Xun_searchAdapter;
import com.selnero.jdtt.R;
import com.selnero.jdtt.Xun_shipinviewActivity;
import com.selnero.jdtt.Xun_webviewActivity;
import com.selnero.tools.encode;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
import com.shizhefei.fragment.LazyFragment;
import com.quataro.base.widget.xrefreshview.XRefreshView2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the list's scroll listener, but both scroll handlers are empty, so paging is
 * driven only by the refresh view's load-more callback.
 */
public class SearchFragment extends LazyFragment implements AbsListView.OnScrollListener {
    /**
     * verify is read from preferences when the view is created; when it is non-empty, getContent
     * sends no request and shows the empty-page view. id is sent as form[type] and keyword as
     * form[kword].
     */
    private String verify = "", id, keyword;
    private Xun_searchAdapter adapter;
    private ListView mylistview;
    private XRefreshView2 xRefreshView;
    private LinearLayout nopage;
    private Context context;
    private Dialog dialog;
    /**
     * page is the cursor sent as form[id]. It starts at 0 and, after each parsed response, holds
     * the Fid of the last entry read. maxid is raised only by getContent's parser, and position is
     * only stored and returned by its accessors.
     */
    private int page = 0, maxid = 0, position;
    private String sort = "desc";
    /**
     * The one list behind every adapter built here. Each map holds the server's string fields
     * under their own key names, plus img1 to img3 when the entry has images.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<>();
    /**
     * isLoading blocks overlapping requests from getContent and myUpRefresh. isLocation blocks a
     * second item tap until onResumeLazy clears it.
     */
    private boolean isLoading = false, isLocation = false;

    public String getPId() {
        return id;
    }

    /**
     * Must be set before onCreateViewLazy runs, since the first request reads this field
     * immediately.
     */
    public void setPId(String id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected void onResumeLazy() {
        // Re-arms the item click guard when the fragment resumes, for example after returning from
        // an activity opened by a tap.
        isLocation = false;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_search_item);
        context = getActivity();
        verify = PreferenceUtils.getPrefString(context, "verify", "");
        nopage = (LinearLayout) findViewById(R.id.nopage);
        mylistview = (ListView) findViewById(R.id.mylistview);
        mylistview.setSelector(R.drawable.list_gird_click2);
        mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Callback method to be invoked when an item in this AdapterView has
             * been clicked.
             * <p>
             * Implementers can call getItemAtPosition(position) if they need to
             * access the data associated with the selected item.
             *
             * @param parent   The AdapterView where the click happened.
             * @param view     The view within the AdapterView that was clicked (this
             *                 will be a view provided by the adapter)
             * @param position The position of the view in the adapter.
             * @param id       The row id of the item that was clicked.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first tap sets the guard, so repeated taps cannot start several activities
                // before the fragment resumes.
                if (!isLocation) {
                    isLocation = true;
                    Intent intent;
                    if (view.getTag() != null && Xun_searchAdapter.ItemViewTag.class.isInstance(view.getTag())) {
                        Xun_searchAdapter.ItemViewTag tag = (Xun_searchAdapter.ItemViewTag) view.getTag();
                        // The row's tag, not the click position, supplies the index into list. An
                        // Ftype of "3" opens the video activity and any other value opens the web
                        // activity. Either way the entry's whole map is passed as the "data"
                        // extra.
                        if (list.get(tag.getid()).get("Ftype").equals("3")) {
                            intent = new Intent(context, Xun_shipinviewActivity.class);
                            intent.putExtra("data", list.get(tag.getid()));
                            startActivity(intent);
                        } else {
                            intent = new Intent(context, Xun_webviewActivity.class);
                            intent.putExtra("data", list.get(tag.getid()));
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // Runs before initView sets xRefreshView. That order works because xRefreshView is used
        // only inside the request callbacks, never on getContent's synchronous paths.
        getContent(id, page);
        initView();
    }

    private void initView() {
        mylistview = (ListView) findViewById(R.id.mylistview);
        xRefreshView = (XRefreshView2) findViewById(R.id.shuaxin);
        // Pull-load starts disabled so load-more cannot run before the first load. getContent's
        // callbacks enable it after an error, or when the list ends up non-empty.
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setPullRefreshEnable(false);
        xRefreshView.setAutoRefresh(false);
        xRefreshView.setXRefreshViewListener(new XRefreshView2.SimpleXRefreshListener() {
            @Override
            public void onLoadMore(boolean isSilence) {
                myUpRefresh();//上拉刷新
            }
        });
        mylistview.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * The id and page parameters shadow the fields of the same names, and the initial call passes
     * the fields' current values.
     */
    private void getContent(String id, int page) {
        if (!isLoading) {
            isLoading = true;
            dialog = ProgressUtils.createLoadingDialog(context, "加载中...");
            // With a stored verify value, the request is skipped. The flag and dialog are released
            // at once, the empty-page view is shown, and an adapter is still set on the list.
            if (!verify.equals("")) {
                isLoading = false;
                ProgressUtils.closeDialog(dialog);
                nopage.setVisibility(View.VISIBLE);
                mylistview.setVisibility(View.GONE);
                adapter = new Xun_searchAdapter(getActivity(), list);
                mylistview.setAdapter(adapter);
            } else {
                // form[id] carries the cursor. It is 0 on the first call, so the server's first
                // batch is requested.
                OkHttpUtils
                        .post()
                        .url(encode.encode(XunUrl.searchList))
                        .addHeader("Accept-Encoding", "utf-8")
                        .addParams("form[kword]", keyword)
                        .addParams("form[type]", id)
                        .addParams("form[id]", String.valueOf(page))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Sets an adapter over whatever the list holds and enables
                                // pull-load, so the user can retry by pulling up even though
                                // nothing loaded.
                                isLoading = false;
                                adapter = new Xun_searchAdapter(getActivity(), list);
                                mylistview.setAdapter(adapter);
                                xRefreshView.setPullLoadEnable(true);
                                ProgressUtils.closeDialog(dialog);
                                Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                isLoading = false;
                                ProgressUtils.closeDialog(dialog);
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // Entries are read only when "data" is a JSON object. Any
                                    // other type adds nothing, and a missing "data" key throws
                                    // JSONException, which is caught below.
                                    if (JSONObject.class.isInstance(json.get("data"))) {
                                        JSONObject data = json.getJSONObject("data");
                                        Iterator<String> iterator = data.keys();
                                        JSONObject info;
                                        // Each value in the "data" object is one entry. A missing
                                        // field throws and ends the loop, but maps already added
                                        // stay in the list.
                                        while (iterator.hasNext()) {
                                            info = data.getJSONObject(iterator.next());
                                            HashMap<String, String> map = new HashMap<>();
                                            String type = info.getString("Ftype");
                                            map.put("Fid", info.getString("Fid"));
                                            map.put("Ftitle", info.getString("Ftitle"));
                                            map.put("Fimage", info.getString("Fimage"));
                                            map.put("FtimeFormat", info.getString("FtimeFormat"));
                                            map.put("FnewsUrl", info.getString("FnewsUrl"));
                                            map.put("FcommentUrl", info.getString("FcommentUrl"));
                                            JSONArray images = info.getJSONArray("Fimages");
                                            int randomp = 0;
                                            // Picks up to three distinct images at random. Each
                                            // chosen element is removed so it cannot be picked
                                            // again. With 2 images only img1 and img2 are set
                                            // before the array empties. With 5 images, img1 to
                                            // img3 are filled and 2 stay unused.
                                            if (images.length() > 0) {
                                                for (int j = 1; j <= 3; j++) {
                                                    randomp = (int) (Math.random() * images.length());
                                                    map.put("img" + j, images.getJSONObject(randomp).getString("image"));
                                                    images.remove(randomp);
                                                    if (images.length() == 0) {
                                                        break;
                                                    }
                                                }
                                            }
                                            map.put("Freward", info.getString("Freward"));
                                            map.put("Ftype", type);
                                            map.put("Fcome", info.getString("Fcome"));
                                            map.put("FcommentNum", info.getString("FcommentNum"));
                                            // Keeps the largest Fid seen across all first-load
                                            // responses, independent of the parsing order.
                                            if (info.getInt("Fid") > maxid) {
                                                maxid = info.getInt("Fid");
                                            }
                                            // The qualified name is needed because the method
                                            // parameter page shadows the field. Assigning the
                                            // field makes the last parsed entry's Fid the cursor
                                            // for the next myUpRefresh call.
                                            SearchFragment.this.page = info.getInt("Fid");
                                            list.add(map);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Pull-load is enabled only when there is something to show. An
                                // empty first result leaves load-more off.
                                if (list.size() == 0) {
                                    nopage.setVisibility(View.VISIBLE);
                                    mylistview.setVisibility(View.GONE);
                                } else {
                                    nopage.setVisibility(View.GONE);
                                    mylistview.setVisibility(View.VISIBLE);
                                    xRefreshView.setPullLoadEnable(true);
                                }
                                // A fresh adapter is set on each first load, so the list is
                                // redrawn from the top.
                                adapter = new Xun_searchAdapter(getActivity(), list);
                                mylistview.setAdapter(adapter);
                            }
                        });
            }
        }
    }

    /**
     * Sends the same request as getContent using the current cursor, but without a loading dialog.
     * Results are appended to the existing list rather than replacing it.
     */
    private void myUpRefresh() {
        if (!isLoading) {
            isLoading = true;
            OkHttpUtils.post()
                    .url(encode.encode(XunUrl.searchList))
                    .addHeader("Accept-Encoding", "utf-8")
                    .addParams("form[kword]", keyword)
                    .addParams("form[type]", id)
                    .addParams("form[id]", String.valueOf(page))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            isLoading = false;
                            xRefreshView.stopLoadMore();
                            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            isLoading = false;
                            // Holds the load-more footer visible for 500 ms. The Handler is bound
                            // to the looper of the thread running this callback.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    xRefreshView.stopLoadMore();
                                }
                            }, 500);
                            try {
                                JSONObject json = new JSONObject(response);
                                if (JSONObject.class.isInstance(json.get("data"))) {
                                    JSONObject data = json.getJSONObject("data");
                                    Iterator<String> iterator = data.keys();
                                    JSONObject info;
                                    while (iterator.hasNext()) {
                                        info = data.getJSONObject(iterator.next());
                                        HashMap<String, String> map = new HashMap<>();
                                        String type = info.getString("Ftype");
                                        map.put("Fid", info.getString("Fid"));
                                        map.put("Ftitle", info.getString("Ftitle"));
                                        map.put("Fimage", info.getString("Fimage"));
                                        map.put("FtimeFormat", info.getString("FtimeFormat"));
                                        map.put("FnewsUrl", info.getString("FnewsUrl"));
                                        map.put("FcommentUrl", info.getString("FcommentUrl"));
                                        JSONArray images = info.getJSONArray("Fimages");
                                        int randomp = 0;
                                        if (images.length() > 0) {
                                            for (int j = 1; j <= 3; j++) {
                                                randomp = (int) (Math.random() * images.length());
                                                map.put("img" + j, images.getJSONObject(randomp).getString("image"));
                                                images.remove(randomp);
                                                if (images.length() == 0) {
                                                    break;
                                                }
                                            }
                                        }
                                        map.put("Freward", info.getString("Freward"));
                                        map.put("Ftype", type);
                                        map.put("Fcome", info.getString("Fcome"));
                                        map.put("FcommentNum", info.getString("FcommentNum"));
                                        // No shadowing here, so this updates the field directly.
                                        // maxid is not updated on this path.
                                        page = info.getInt("Fid");
                                        list.add(map);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // When a response adds nothing, page keeps its old value, so the next
                            // pull-up sends the same cursor again.
                            if (list.size() == 0) {
                                nopage.setVisibility(View.VISIBLE);
                                mylistview.setVisibility(View.GONE);
                            } else {
                                nopage.setVisibility(View.GONE);
                                mylistview.setVisibility(View.VISIBLE);
                            }
                            // adapter is non-null here because pull-load is only enabled after
                            // one of getContent's callbacks has set it.
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

}
