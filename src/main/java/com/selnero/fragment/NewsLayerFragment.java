/*
 * Shows one channel's feed of items fetched by HTTP POST, and picks one of three request and
 * display paths by comparing the channel id with menu ids kept in preferences: the xiaoshipinid
 * channel fills a grid, while the shipinid channel and every other channel fill a list, each with
 * its own adapter. A first load, a pull-down refresh and a pull-up load-more each parse the JSON
 * reply into string maps and add them to one shared list. They also move two cursors: maxid, the
 * largest FaddTime seen, and page, the FaddTime to page on from. Each callback then switches the
 * empty-state view, binds a new adapter when the list was empty before the request or notifies the
 * existing one, and records item ids or times through ArticleManage. For the two video channels a
 * broadcast receiver merges updated fields into matching items, and item taps open detail
 * activities behind a guard that onResumeLazy clears.
 */
package com.selnero.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selnero.adapter.MyListViewAdapter;
import com.selnero.adapter.Xun_shipinAdapter;
import com.selnero.adapter.Xun_xiaoshipinAdapter;
import com.selnero.application.MyApp;
import com.selnero.bean.ArticleManage;
import com.selnero.jdtt.R;
import com.selnero.jdtt.Xun_shipinview2Activity;
import com.selnero.jdtt.Xun_shipinviewActivity;
import com.selnero.jdtt.Xun_webviewActivity;
import com.selnero.tools.encode;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.XunUrl;
import com.shizhefei.fragment.LazyFragment;
import com.quataro.base.widget.xrefreshview.XRefreshView2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LazyFragment runs view building in onCreateViewLazy and teardown in onDestroyViewLazy. The
 * fields below are shared by the request callbacks, the click handlers and the broadcast receiver,
 * so every reply path changes the same list and cursors. The fragment also registers itself as the
 * ListView's scroll listener, but both scroll callbacks at the end are empty.
 */
public class NewsLayerFragment extends LazyFragment implements AbsListView.OnScrollListener {
    private int position;
    /**
     * Read from preferences in onCreateViewLazy and empty by default. When it is non-empty, the
     * general channels call XunUrl.getListTwo instead of getList. On a device whose model name
     * contains "oppo", a non-empty value also stops getContent from switching on the pull-refresh
     * and pull-load controls.
     */
    private String verify = "";
    /**
     * Holds -1 until onCreateViewLazy loads it. A stored 12.0, for example, ends up as 12 and then
     * matches a channel id of "12".
     */
    private int shipinid = -1;
    private int gaoxiaoid = -1;
    private int xiaoshipinid = -1;
    /**
     * Channel id, sent as form[cateId]. The value "0" has two roles: as a placeholder it tells
     * onCreateViewLazy to read the "id" argument, and as a real channel id it is the only one for
     * which the general branch sends stored ids from ArticleManage as form[ids].
     */
    private String id = "0";
    /**
     * Host activity, captured in onCreateViewLazy. The adapters cast it to Activity, and the
     * toasts, preference reads and broadcasts all go through it.
     */
    private Context context;
    private ListView mylistview;
    private GridView mygridview;
    /**
     * nopage takes the place of mylistview when list is empty; nopage2 takes the place of
     * mygridview.
     */
    private LinearLayout nopage;
    private LinearLayout nopage2;
    private LinearLayout more;
    /**
     * Bound in initView to R.id.shuaxin2 for the grid channel and to R.id.shuaxin otherwise. Every
     * request callback stops either its refresh or its load-more animation.
     */
    private XRefreshView2 xRefreshView;
    /**
     * frame_waiting is the overlay that startWaiting shows and stopWaiting hides; img_loading is
     * the image inside it that spins.
     */
    private View frame_waiting;
    private ImageView img_loading;
    /**
     * Built on the first startWaiting call and reused by every later call.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Only the adapter that matches this fragment's channel is ever created; the other two stay
     * null. Each one is constructed with list, and later additions reach the screen through
     * notifyDataSetChanged or notifyDataSetInvalidated.
     */
    private MyListViewAdapter adapter;
    private Xun_shipinAdapter shipinAdapter;
    private Xun_xiaoshipinAdapter xiaoshipinAdapter;
    /**
     * page is sent as form[id] for the first request (0) and for load-more. Descending responses
     * overwrite it with the last (oldest) item's FaddTime; an ascending pull-down leaves it.
     */
    private int page = 0;
    /**
     * Largest FaddTime seen in any reply that updates the cursors, and sent as form[id] by
     * myDownRefresh. While it is still 0, a pull-down asks for desc order, the same as a first
     * load.
     */
    private int maxid = 0;
    /**
     * Written by myDownRefresh and read by its callbacks. desc appends each parsed item; asc
     * inserts each one at the front.
     */
    private String sort = "desc";
    /**
     * Backing data for whichever adapter is bound: one map of string fields per item, in display
     * order. Nothing in this class clears it, so every reply only adds to it or, through the
     * receiver, updates entries in place.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<>();
    /**
     * Size of list before the current request. A value of zero tells the callback that no adapter
     * is bound yet, so the callback creates one; afterwards the field is set to the new size.
     * Example: 0 before a first load that returns 20 items creates the adapter and leaves 20 here.
     */
    private int listlength = 0;
    /**
     * Starts true, so myUpRefresh does nothing until a callback of the first load clears it.
     * myUpRefresh sets it again for the length of its own request.
     */
    private boolean isLoading = true;
    /**
     * Mirrors the animation listener, so startWaiting does not restart a spin that is already
     * running.
     */
    private boolean isRotating = false;
    /**
     * Tap guard. The first item tap sets it, so a second quick tap cannot start another activity.
     * onResumeLazy clears it, and so do the tap handlers when a tap leads nowhere.
     */
    private boolean isLocation = false;

    public String getPId() {
        return id;
    }

    /**
     * A value other than "0" set before the view is built wins over the "id" argument, because
     * onCreateViewLazy reads the argument only while id is still "0".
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

    /**
     * Runs on each lazy resume, including the return from a detail activity, so item taps work
     * again.
     */
    @Override
    protected void onResumeLazy() {
        isLocation = false;
    }

    /**
     * Builds the view, starts the first load and wires item taps. The order matters: the menu ids
     * must be read before the receiver check and before initView, because both compare id against
     * them. initView must also run before getContent, because the callbacks use xRefreshView and
     * the views it looks up.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The argument supplies the id only when setPId has not already replaced the "0"
        // placeholder.
        if (id.equals("0")) id = getArguments().getString("id");
        setContentView(R.layout.fragment_tabmain_item);

        context = getActivity();
        // Must be read before getContent, whose branch choice and URL depend on it.
        verify = PreferenceUtils.getPrefString(context, "verify", "");
        nopage = (LinearLayout) findViewById(R.id.nopage);
        nopage2 = (LinearLayout) findViewById(R.id.nopage2);
        // The menu ids are stored as doubles and truncated to int here. Tab matching compares
        // their decimal strings with id; until the channels are stored, -1 matches no channel.
        shipinid = (int) PreferenceUtils.getPrefFloat(context, "shipinmenuid", -1);
        gaoxiaoid = (int) PreferenceUtils.getPrefFloat(context, "gaoxiaomenuid", -1);
        xiaoshipinid = (int) PreferenceUtils.getPrefFloat(context, "xiaoshipinmenuid", -1);
        // Only the two video channels take item updates by broadcast, so only they register a
        // receiver. onDestroyViewLazy tests the same condition before unregistering.
        if (id.equals(String.valueOf(xiaoshipinid)) || id.equals(String.valueOf(shipinid))) {
            registerBoradcastReceiver();
        }
        initView();
        // The overlay stays visible until a callback of the first request calls stopWaiting.
        frame_waiting.setVisibility(View.VISIBLE);
        startWaiting();
        getContent(id, page);

        mygridview.setSelector(R.drawable.list_gird_click);
        // In the grid, only cells tagged by Xun_xiaoshipinAdapter open the player. Any other tag,
        // or none, clears the guard again at once.
        mygridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isLocation) return;
                isLocation = true;
                Object objectTag = view.getTag();
                if (objectTag != null) {
                    if (Xun_xiaoshipinAdapter.ItemViewTag.class.isInstance(view.getTag())) {
                        Xun_xiaoshipinAdapter.ItemViewTag btag = (Xun_xiaoshipinAdapter.ItemViewTag) view.getTag();
                        Intent intent = new Intent(context, Xun_shipinview2Activity.class);
                        // The tag's getid() value is used as the index into list for the tapped
                        // item, and the whole map goes out as "data".
                        intent.putExtra("data", (Serializable) list.get(btag.getid()));
                        // Lists shorter than 20 items are sent whole, together with the tapped
                        // index unchanged.
                        if (list.size() < 20) {
                            intent.putExtra("list", list);
                            intent.putExtra("position", btag.getid());
                        } else {
                            ArrayList<HashMap<String, String>> mlist = new ArrayList<HashMap<String, String>>();
                            // Longer lists are cut to a window of up to ten items that starts five
                            // before the tapped one and is clamped at both ends; the position sent
                            // is relative to that window. Example with 30 items: tap 12 gives
                            // items 7 to 16 and position 5, tap 2 gives items 0 to 9 and position
                            // 2, tap 28 gives items 23 to 29 and position 5.
                            int mposition_start = btag.getid() - 5;
                            mposition_start = (mposition_start >= 0) ? mposition_start : 0;
                            int mposition_end = mposition_start + 9;
                            mposition_end = (mposition_end > list.size() - 1) ? list.size() - 1 : mposition_end;
                            for (int i = mposition_start; i <= mposition_end; i++) {
                                mlist.add(list.get(i));
                            }
                            intent.putExtra("list", mlist);
                            intent.putExtra("position", btag.getid() - mposition_start);
                        }
                        startActivity(intent);
                    } else {
                        isLocation = false;
                    }
                } else {
                    isLocation = false;
                }
            }
        });

        mylistview.setSelector(R.drawable.list_gird_click);
        // Rows from MyListViewAdapter open a detail screen chosen by the item's Ftype. Ftype "3"
        // opens Xun_shipinviewActivity; any other value opens Xun_webviewActivity. Both receive
        // the whole item map as "data".
        mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isLocation) return;
                isLocation = true;
                Object objectTag = view.getTag();
                if (objectTag != null) {
                    if (MyListViewAdapter.ItemViewTag.class.isInstance(view.getTag())) {
                        MyListViewAdapter.ItemViewTag btag = (MyListViewAdapter.ItemViewTag) view.getTag();
                        String type = list.get(btag.getid()).get("Ftype");
                        if (type.equals("3")) {
                            Intent intent = new Intent(context, Xun_shipinviewActivity.class);
                            intent.putExtra("data", (Serializable) list.get(btag.getid()));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, Xun_webviewActivity.class);
                            intent.putExtra("data", (Serializable) list.get(btag.getid()));
                            startActivity(intent);
                        }
                    } else if (Xun_shipinAdapter.ItemViewTag.class.isInstance(view.getTag())) {
                        isLocation = false;
                    }
                }
            }
        });
    }

    /**
     * Looks up the views and wires the refresh container. Both pull directions start switched off;
     * the first load's callback turns pull-to-refresh on, and pull-load on once list has items, so
     * neither gesture can start while the first request is still open.
     */
    private void initView() {
        mylistview = (ListView) findViewById(R.id.mylistview);
        mygridview = (GridView) findViewById(R.id.mygridview);
        // The grid channel uses its own refresh container, shuaxin2; every other channel uses
        // shuaxin.
        if (id.equals(String.valueOf(xiaoshipinid))) {
            xRefreshView = (XRefreshView2) findViewById(R.id.shuaxin2);
            xRefreshView.setVisibility(View.VISIBLE);
        } else {
            xRefreshView = (XRefreshView2) findViewById(R.id.shuaxin);
            xRefreshView.setVisibility(View.VISIBLE);
        }
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setPullRefreshEnable(false);
        // With auto refresh off, the container does not start a refresh on its own; the first load
        // is started explicitly by getContent instead.
        xRefreshView.setAutoRefresh(false);
        // A pull-down calls myDownRefresh and a load-more calls myUpRefresh; the isPullDown and
        // isSilence flags are ignored.
        xRefreshView.setXRefreshViewListener(new XRefreshView2.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                myDownRefresh();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                myUpRefresh();
            }
        });

        // Looked up after the refresh container, but before onCreateViewLazy makes the overlay
        // visible and starts the spinner.
        frame_waiting = findViewById(R.id.frame_waiting);
        img_loading = (ImageView) findViewById(R.id.img_loading);

        // Makes this fragment the list's scroll listener; both scroll callbacks do nothing.
        mylistview.setOnScrollListener(this);
    }

    /**
     * The cursor is sent as form[id], a FaddTime. The first call passes page, which is still 0.
     */
    private void getContent(final String idstr, int cursor) {
        // Snapshot taken before the request. The callback compares it with 0 to choose between
        // creating the adapter and notifying it.
        listlength = list.size();

        // The xiaoshipinid and shipinid channels are tested first; every other id falls through to
        // the general request.
        if (idstr.equals(String.valueOf(xiaoshipinid))) {
            // This channel's request carries only sort and cursor, with no form[cateId].
            OkHttpUtils.post().url(encode.encode(XunUrl.appSmallVideo))
                    .addHeader("Accept-Encoding", "utf-8")
                    .addParams("form[sort]", "desc")
                    .addParams("form[id]", String.valueOf(cursor))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Pull-to-refresh is switched on even after a failure, so the user can
                            // retry by pulling down. isLoading is cleared too, but pull-load stays
                            // off until a reply brings items.
                            xRefreshView.setPullRefreshEnable(true);
                            xRefreshView.setAutoLoadMore(false);
                            isLoading = false;
                            stopWaiting();
                            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("PermissionHelper", "onResponse: fragment 第一次获取" + response);
                            // Every reply, parseable or not, switches pull-to-refresh on and
                            // clears isLoading before parsing starts.
                            xRefreshView.setPullRefreshEnable(true);
                            xRefreshView.setAutoLoadMore(false);
                            isLoading = false;
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A data value that is not an array adds nothing, and with an
                                // empty list the code below then shows nopage2. A missing data key
                                // or malformed JSON ends in the catch, and the code after the
                                // catch still runs.
                                if (JSONArray.class.isInstance(jsonObject.get("data"))) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("FaddTime", jsonArray.getJSONObject(i).getString("FaddTime"));
                                        map.put("Fid", jsonArray.getJSONObject(i).getString("Fid"));
                                        map.put("Ftitle", jsonArray.getJSONObject(i).getString("Ftitle"));
                                        map.put("Fimage", jsonArray.getJSONObject(i).getString("Fimage"));
                                        map.put("FcommentNum", jsonArray.getJSONObject(i).getString("FcommentNum"));
                                        map.put("FvedioUrl", jsonArray.getJSONObject(i).getString("FvedioUrl"));
                                        map.put("FviewTimes", jsonArray.getJSONObject(i).getString("FviewTimes"));
                                        map.put("Fcome", jsonArray.getJSONObject(i).getString("Fcome"));
                                        map.put("FpraiseNum", jsonArray.getJSONObject(i).getString("FpraiseNum"));
                                        map.put("FchineseWord", jsonArray.getJSONObject(i).getString("FchineseWord"));
                                        // Cursor update for each item: maxid keeps the largest
                                        // FaddTime and page keeps the last one. Example: FaddTime
                                        // values 900, 850 and 800, in that order, leave maxid at
                                        // 900 and page at 800, so the next load-more sends
                                        // form[id]=800.
                                        if (jsonArray.getJSONObject(i).getInt("FaddTime") > maxid) {
                                            maxid = jsonArray.getJSONObject(i).getInt("FaddTime");
                                        }
                                        page = jsonArray.getJSONObject(i).getInt("FaddTime");
                                        list.add(map);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                stopWaiting();
                            }

                            // Hides the spinner after every reply, parsed or not; stopWaiting may
                            // also send the category broadcast.
                            stopWaiting();

                            // If list is still empty after parsing, nopage2 takes the place of the
                            // grid. Pull-load is switched on only once list holds something.
                            if (list.size() == 0) {
                                nopage2.setVisibility(View.VISIBLE);
                                mygridview.setVisibility(View.GONE);
                            } else {
                                nopage2.setVisibility(View.GONE);
                                mygridview.setVisibility(View.VISIBLE);
                                xRefreshView.setPullLoadEnable(true);
                            }

                            // The first fill binds a new adapter built with list; later replies
                            // only notify it.
                            if (listlength == 0) {
                                xiaoshipinAdapter = new Xun_xiaoshipinAdapter((Activity) context, list);
                                mygridview.setAdapter(xiaoshipinAdapter);
                            } else {
                                xiaoshipinAdapter.notifyDataSetChanged();
                            }
                            // Snapshot kept for the next request.
                            listlength = list.size();
                        }
                    });

        } else if (idstr.equals(String.valueOf(shipinid))) {
            // Same flow as the grid branch, but against XunUrl.getVideoList, with the channel id
            // sent as form[cateId] and results shown in the list view.
            OkHttpUtils.post().url(encode.encode(XunUrl.getVideoList))
                    .addHeader("Accept-Encoding", "utf-8")
                    .addParams("form[cateId]", idstr)
                    .addParams("form[sort]", "desc")
                    .addParams("form[id]", String.valueOf(cursor))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The refresh controls stay off only when both conditions hold: the
                            // model name contains "oppo" and verify is non-empty. A model
                            // containing "oppo" with an empty verify still gets them, and so does
                            // any other model with verify set.
                            if (!Build.MODEL.toLowerCase().contains("oppo") || verify.equals("")) {
                                xRefreshView.setPullRefreshEnable(true);
                                xRefreshView.setAutoLoadMore(false);
                            }
                            isLoading = false;
                            stopWaiting();
                            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (!Build.MODEL.toLowerCase().contains("oppo") || verify.equals("")) {
                                xRefreshView.setPullRefreshEnable(true);
                                xRefreshView.setAutoLoadMore(false);
                            }
                            isLoading = false;
                            // Comma-joined Fid values from this reply, such as "11,12,13". The
                            // join adds a comma only before the second and later items, and the
                            // result goes to ArticleManage.saveArticle even when it is empty.
                            String ids = "";
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // As in the grid branch, data must be a JSON array before anything
                                // is added.
                                if (JSONArray.class.isInstance(jsonObject.get("data"))) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("FaddTime", jsonArray.getJSONObject(i).getString("FaddTime"));
                                        map.put("Fid", jsonArray.getJSONObject(i).getString("Fid"));
                                        map.put("Ftitle", jsonArray.getJSONObject(i).getString("Ftitle"));
                                        map.put("Fcome", jsonArray.getJSONObject(i).getString("Fcome"));
                                        map.put("Fimage", jsonArray.getJSONObject(i).getString("Fimage"));
                                        map.put("FcommentNum", jsonArray.getJSONObject(i).getString("FcommentNum"));
                                        map.put("FvedioUrl", jsonArray.getJSONObject(i).getString("FvedioUrl"));
                                        map.put("FcommentUrl", jsonArray.getJSONObject(i).getString("FcommentUrl"));
                                        map.put("FviewTimes", jsonArray.getJSONObject(i).getString("FviewTimes"));
                                        map.put("FvideoTime", jsonArray.getJSONObject(i).getString("FvideoTime"));
                                        map.put("FchineseWord", jsonArray.getJSONObject(i).getString("FchineseWord"));
                                        if (jsonArray.getJSONObject(i).getInt("FaddTime") > maxid) {
                                            maxid = jsonArray.getJSONObject(i).getInt("FaddTime");
                                        }
                                        // Same cursor rule as above: page ends on the last item's
                                        // FaddTime, and maxid keeps the largest.
                                        page = jsonArray.getJSONObject(i).getInt("FaddTime");
                                        list.add(map);
                                        if (!ids.equals("")) ids += ",";
                                        ids += jsonArray.getJSONObject(i).getString("Fid");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                stopWaiting();
                            }

                            stopWaiting();

                            // Runs after stopWaiting and before the views are updated, whether or
                            // not parsing succeeded.
                            ArticleManage.get(MyApp.getInstance().getSQLHelper()).saveArticle(ids);

                            if (list.size() == 0) {
                                nopage.setVisibility(View.VISIBLE);
                                mylistview.setVisibility(View.GONE);
                            } else {
                                nopage.setVisibility(View.GONE);
                                mylistview.setVisibility(View.VISIBLE);
                                // Pull-load follows the same model and verify condition as the
                                // refresh controls.
                                if (!Build.MODEL.toLowerCase().contains("oppo") || verify.equals("")) {
                                    xRefreshView.setPullLoadEnable(true);
                                }
                            }

                            if (listlength == 0) {
                                shipinAdapter = new Xun_shipinAdapter((Activity) context, list);
                                mylistview.setAdapter(shipinAdapter);
                            } else {
                                shipinAdapter.notifyDataSetChanged();
                            }
                            listlength = list.size();
                        }
                    });

        } else {
            // General channels: a non-empty verify selects XunUrl.getListTwo over getList.
            String urlstr = XunUrl.getList;
            if (!verify.equals("")) urlstr = XunUrl.getListTwo;
            String ids = "";
            // Stored ids are read only for channel "0", and only when list already had items
            // before this request; otherwise form[ids] goes out as an empty string.
            if (idstr.equals("0") && listlength > 0)
                ids = ArticleManage.get(MyApp.getInstance().getSQLHelper()).getArticle();
            // Captured for the callback, which treats an empty value as meaning that no stored ids
            // were sent.
            final String finalIds = ids;
            OkHttpUtils.post().url(encode.encode(urlstr))
                    .addHeader("Accept-Encoding", "utf-8")
                    .addParams("form[cateId]", idstr)
                    .addParams("form[sort]", "desc")
                    .addParams("form[id]", String.valueOf(cursor))
                    .addParams("form[ids]", ids)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (!Build.MODEL.toLowerCase().contains("oppo") || verify.equals("")) {
                                xRefreshView.setPullRefreshEnable(true);
                                xRefreshView.setAutoLoadMore(false);
                            }
                            isLoading = false;
                            stopWaiting();
                            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (!Build.MODEL.toLowerCase().contains("oppo") || verify.equals("")) {
                                xRefreshView.setPullRefreshEnable(true);
                                xRefreshView.setAutoLoadMore(false);
                            }
                            // When stored ids were sent, the same string is written back through
                            // saveArticle before the reply is parsed.
                            if (!finalIds.equals(""))
                                ArticleManage.get(MyApp.getInstance().getSQLHelper()).saveArticle(finalIds);
                            isLoading = false;
                            String ids = "";
                            // Counts every parsed item. A positive count goes to
                            // xRefreshView.addtop after the adapter update.
                            int top = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // In the general reply, data is an object whose values are the
                                // items, walked in the order JSONObject.keys() returns. The video
                                // branches use an array instead.
                                if (JSONObject.class.isInstance(jsonObject.get("data"))) {
                                    JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                                    Iterator it = jsonObjectdata.keys();
                                    while (it.hasNext()) {
                                        top++;
                                        String idname = (String) it.next();
                                        JSONObject jsonObject2 = jsonObjectdata.getJSONObject(idname);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        String type = jsonObject2.getString("Ftype");
                                        map.put("FaddTime", jsonObject2.getString("FaddTime"));
                                        map.put("Fid", jsonObject2.getString("Fid"));
                                        map.put("Ftitle", jsonObject2.getString("Ftitle"));
                                        map.put("Fimage", jsonObject2.getString("Fimage"));
                                        map.put("FtimeFormat", jsonObject2.getString("FtimeFormat"));
                                        map.put("FnewsUrl", jsonObject2.getString("FnewsUrl"));
                                        map.put("FcommentUrl", jsonObject2.getString("FcommentUrl"));
                                        map.put("FchineseWord", jsonObject2.getString("FchineseWord"));
                                        // Each Fimages entry has an "image" field, and the random
                                        // picks fill img1, img2 and img3.
                                        JSONArray jsonArray = jsonObject2.getJSONArray("Fimages");
                                        if (jsonArray.length() > 0) {
                                            // pick up to three random images
                                            for (int jz = 1; jz <= 3; jz++) {
                                                int r = (int) (Math.random() * jsonArray.length());
                                                map.put("img" + jz, jsonArray.getJSONObject(r).getString("image"));
                                                // Removing each pick keeps one image from filling
                                                // two slots, and the break ends the loop once the
                                                // array runs out. Example: two images fill img1 and
                                                // img2 and leave img3 unset, while five images fill
                                                // all three slots.
                                                jsonArray.remove(r);
                                                if (jsonArray.length() == 0) break;
                                            }
                                        }
                                        map.put("Freward", jsonObject2.getString("Freward"));
                                        map.put("Ftype", type);
                                        // The cursors move only when no stored ids were sent;
                                        // otherwise maxid and page keep their earlier values.
                                        if (finalIds.equals("")) {
                                            if (jsonObject2.getInt("FaddTime") > maxid)
                                                maxid = jsonObject2.getInt("FaddTime");
                                            page = jsonObject2.getInt("FaddTime");
                                        }
                                        list.add(map);
                                        if (!ids.equals("")) ids += ",";
                                        // This branch joins FaddTime values, such as "900,850",
                                        // and saves them below only when no stored ids were sent.
                                        ids += jsonObject2.getString("FaddTime");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                stopWaiting();
                            }

                            stopWaiting();

                            if (finalIds.equals("")) ArticleManage.get(MyApp.getInstance().getSQLHelper()).saveArticle(ids);

                            if (list.size() == 0) {
                                nopage.setVisibility(View.VISIBLE);
                                mylistview.setVisibility(View.GONE);
                            } else {
                                nopage.setVisibility(View.GONE);
                                mylistview.setVisibility(View.VISIBLE);
                                if (!Build.MODEL.toLowerCase().contains("oppo") || verify.equals("")) {
                                    xRefreshView.setPullLoadEnable(true);
                                }
                            }

                            if (listlength == 0) {
                                adapter = new MyListViewAdapter((Activity) context, list);
                                mylistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            listlength = list.size();
                            // addtop receives the number of items in this reply, such as 10 for a
                            // data object with ten keys.
                            if (top > 0) xRefreshView.addtop(top);
                        }
                    });
        }

        // Runs as soon as the request is queued, before its callback, so it sees ArticleManage's
        // state before this reply is saved. When isArticle() is true it broadcasts the
        // "user_huaxiang" action with a "key" extra; myDownRefresh and myUpRefresh end with the
        // same step.
        if (ArticleManage.get(MyApp.getInstance().getSQLHelper()).isArticle()) {
            Intent mIntent = new Intent("user_huaxiang");
            mIntent.putExtra("key", "发送广播，我需要用户画像");
            context.sendBroadcast(mIntent);
        }
    }

    /**
     * Pull-down handler. It asks for items relative to maxid rather than page. It does not check
     * isLoading before sending, though its callbacks clear that flag.
     */
    private void myDownRefresh() {
        listlength = list.size();
        // asc asks for items relative to maxid and inserts them at the front. With nothing loaded
        // yet (maxid 0), it falls back to desc and behaves like a first page: items are appended
        // and page moves.
        sort = "asc";
        if (maxid == 0) sort = "desc";

        if (id.equals(String.valueOf(xiaoshipinid))) {
            // Here form[id] is maxid, not page.
            OkHttpUtils.post().url(encode.encode(XunUrl.appSmallVideo))
                    .addHeader("Accept-Encoding", "utf-8")
                    .addParams("form[sort]", sort)
                    .addParams("form[id]", String.valueOf(maxid))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            isLoading = false;
                            // Passing 0 ends the refresh animation with no items counted.
                            xRefreshView.stopRefresh(0);
                            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("PermissionHelper", "onResponse: fragment 下来刷新" + response);
                            // Cleared before parsing, as in the first load.
                            isLoading = false;
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (JSONArray.class.isInstance(jsonObject.get("data"))) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("Fid", jsonArray.getJSONObject(i).getString("Fid"));
                                        map.put("FaddTime", jsonArray.getJSONObject(i).getString("FaddTime"));
                                        map.put("Ftitle", jsonArray.getJSONObject(i).getString("Ftitle"));
                                        map.put("Fimage", jsonArray.getJSONObject(i).getString("Fimage"));
                                        map.put("FcommentNum", jsonArray.getJSONObject(i).getString("FcommentNum"));
                                        map.put("FvedioUrl", jsonArray.getJSONObject(i).getString("FvedioUrl"));
                                        map.put("FviewTimes", jsonArray.getJSONObject(i).getString("FviewTimes"));
                                        map.put("Fcome", jsonArray.getJSONObject(i).getString("Fcome"));
                                        map.put("FpraiseNum", jsonArray.getJSONObject(i).getString("FpraiseNum"));
                                        map.put("FchineseWord", jsonArray.getJSONObject(i).getString("FchineseWord"));
                                        if (jsonArray.getJSONObject(i).getInt("FaddTime") > maxid) {
                                            maxid = jsonArray.getJSONObject(i).getInt("FaddTime");
                                        }
                                        if (sort.equals("desc")) page = jsonArray.getJSONObject(i).getInt("FaddTime");
                                        // In asc mode each item is inserted at index 0, so the
                                        // reply's order is reversed at the top of the list.
                                        // Example: a reply a, b, c gives c, b, a, followed by the
                                        // items that were already there.
                                        if (sort.equals("desc")) list.add(map);
                                        else list.add(0, map);
                                    }
                                    // The refresh view is told how many items arrived. Parse
                                    // failures and a data that is no array report 0.
                                    xRefreshView.stopRefresh(jsonArray.length());
                                } else {
                                    xRefreshView.stopRefresh(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                xRefreshView.stopRefresh(0);
                            }

                            // On this path an empty list also switches pull-load off; getContent
                            // never does that.
                            if (list.size() == 0) {
                                nopage2.setVisibility(View.VISIBLE);
                                mygridview.setVisibility(View.GONE);
                                xRefreshView.setPullLoadEnable(false);
                            } else {
                                nopage2.setVisibility(View.GONE);
                                mygridview.setVisibility(View.VISIBLE);
                                xRefreshView.setPullLoadEnable(true);
                            }

                            if (listlength == 0) {
                                xiaoshipinAdapter = new Xun_xiaoshipinAdapter((Activity) context, list);
                                mygridview.setAdapter(xiaoshipinAdapter);
                            } else {
                                // On this path an existing adapter gets notifyDataSetInvalidated
                                // instead of notifyDataSetChanged.
                                xiaoshipinAdapter.notifyDataSetInvalidated();
                            }
                            listlength = list.size();
                        }
                    });

        } else if (id.equals(String.valueOf(shipinid))) {
            // Same as the grid refresh, plus form[cateId] and the list view. ids collects FaddTime
            // values here and is saved even when empty.
            OkHttpUtils.post().url(encode.encode(XunUrl.getVideoList))
                    .addHeader("Accept-Encoding", "utf-8")
                    .addParams("form[cateId]", id)
                    .addParams("form[sort]", sort)
                    .addParams("form[id]", String.valueOf(maxid))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            isLoading = false;
                            xRefreshView.stopRefresh(0);
                            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            isLoading = false;
                            String ids = "";
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (JSONArray.class.isInstance(jsonObject.get("data"))) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("Fid", jsonArray.getJSONObject(i).getString("Fid"));
                                        map.put("FaddTime", jsonArray.getJSONObject(i).getString("FaddTime"));
                                        map.put("Ftitle", jsonArray.getJSONObject(i).getString("Ftitle"));
                                        map.put("Fcome", jsonArray.getJSONObject(i).getString("Fcome"));
                                        map.put("Fimage", jsonArray.getJSONObject(i).getString("Fimage"));
                                        map.put("FcommentNum", jsonArray.getJSONObject(i).getString("FcommentNum"));
                                        map.put("FvedioUrl", jsonArray.getJSONObject(i).getString("FvedioUrl"));
                                        map.put("FcommentUrl", jsonArray.getJSONObject(i).getString("FcommentUrl"));
                                        map.put("FviewTimes", jsonArray.getJSONObject(i).getString("FviewTimes"));
                                        map.put("FvideoTime", jsonArray.getJSONObject(i).getString("FvideoTime"));
                                        map.put("FchineseWord", jsonArray.getJSONObject(i).getString("FchineseWord"));
                                        if (jsonArray.getJSONObject(i).getInt("FaddTime") > maxid) {
                                            maxid = jsonArray.getJSONObject(i).getInt("FaddTime");
                                        }
                                        if (sort.equals("desc")) page = jsonArray.getJSONObject(i).getInt("FaddTime");
                                        if (sort.equals("desc")) list.add(map);
                                        else list.add(0, map);

                                        if (!ids.equals("")) ids += ",";
                                        ids += jsonArray.getJSONObject(i).getString("FaddTime");
                                    }
                                    // No filter applies in this branch, so the count passed to
                                    // stopRefresh equals the number of items added.
                                    xRefreshView.stopRefresh(jsonArray.length());
                                } else {
                                    xRefreshView.stopRefresh(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                xRefreshView.stopRefresh(0);
                            }

                            ArticleManage.get(MyApp.getInstance().getSQLHelper()).saveArticle(ids);

                            if (list.size() == 0) {
                                nopage.setVisibility(View.VISIBLE);
                                mylistview.setVisibility(View.GONE);
                                xRefreshView.setPullLoadEnable(false);
                            } else {
                                nopage.setVisibility(View.GONE);
                                mylistview.setVisibility(View.VISIBLE);
                                xRefreshView.setPullLoadEnable(true);
                            }

                            if (listlength == 0) {
                                shipinAdapter = new Xun_shipinAdapter((Activity) context, list);
                                mylistview.setAdapter(shipinAdapter);
                            } else {
                                shipinAdapter.notifyDataSetInvalidated();
                            }
                            listlength = list.size();
                        }
                    });

        } else {
            String urlstr = XunUrl.getList;
            if (!verify.equals("")) urlstr = XunUrl.getListTwo;
            String ids = "";
            // For channel "0", stored ids are always sent on pull-down, whatever the size of list.
            if (id.equals("0"))
                ids = ArticleManage.get(MyApp.getInstance().getSQLHelper()).getArticle();
            System.out.println("ids:" + ids);
            System.out.println("maxid:" + String.valueOf(maxid));
            final String finalIds = ids;
            Log.e("PermissionHelper", "myDownRefresh: url" + encode.encode(urlstr));
            Log.e("PermissionHelper", "myDownRefresh: id" + id);
            OkHttpUtils.post().url(encode.encode(urlstr))
                    .addHeader("Accept-Encoding", "utf-8")
                    .addParams("form[cateId]", id)
                    .addParams("form[sort]", sort)
                    .addParams("form[id]", String.valueOf(maxid))
                    .addParams("form[ids]", ids)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            isLoading = false;
                            xRefreshView.stopRefresh(0);
                            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            isLoading = false;
                            // Writes the sent ids back before parsing, as getContent does.
                            if (!finalIds.equals(""))
                                ArticleManage.get(MyApp.getInstance().getSQLHelper()).saveArticle(finalIds);
                            int top = 0;
                            String ids = "";
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (JSONObject.class.isInstance(jsonObject.get("data"))) {
                                    JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                                    Iterator it = jsonObjectdata.keys();
                                    while (it.hasNext()) {
                                        String idname = (String) it.next();
                                        JSONObject jsonObject2 = jsonObjectdata.getJSONObject(idname);
                                        // top counts only the items that are actually added, so
                                        // stopRefresh reports new items. Example: 10 keys, of
                                        // which isId already knows 3, give top 7 and seven
                                        // insertions.
                                        if (finalIds.equals("")) {
                                            // skip articles that are already stored
                                            if (!ArticleManage.get(MyApp.getInstance().getSQLHelper()).isId(jsonObject2.getString("Fid"))) {
                                                top++;
                                                HashMap<String, String> map = new HashMap<String, String>();
                                                String type = jsonObject2.getString("Ftype");
                                                map.put("Fid", jsonObject2.getString("Fid"));
                                                map.put("FaddTime", jsonObject2.getString("FaddTime"));
                                                map.put("Ftitle", jsonObject2.getString("Ftitle"));
                                                map.put("Fimage", jsonObject2.getString("Fimage"));
                                                map.put("FtimeFormat", jsonObject2.getString("FtimeFormat"));
                                                map.put("FnewsUrl", jsonObject2.getString("FnewsUrl"));
                                                map.put("FcommentUrl", jsonObject2.getString("FcommentUrl"));
                                                map.put("FchineseWord", jsonObject2.getString("FchineseWord"));
                                                JSONArray jsonArray = jsonObject2.getJSONArray("Fimages");
                                                if (jsonArray.length() > 0) {
                                                    for (int jz = 1; jz <= 3; jz++) {
                                                        int r = (int) (Math.random() * jsonArray.length());
                                                        map.put("img" + jz, jsonArray.getJSONObject(r).getString("image"));
                                                        jsonArray.remove(r);
                                                        if (jsonArray.length() == 0) break;
                                                    }
                                                }
                                                map.put("Freward", jsonObject2.getString("Freward"));
                                                map.put("Ftype", type);
                                                if (sort.equals("desc")) list.add(map);
                                                else list.add(0, map);

                                                if (!ids.equals("")) ids += ",";
                                                ids += jsonObject2.getString("FaddTime");
                                            }
                                        } else {
                                            // When stored ids were sent, no isId filter applies
                                            // and every item is added.
                                            top++;
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            String type = jsonObject2.getString("Ftype");
                                            map.put("Fid", jsonObject2.getString("Fid"));
                                            map.put("FaddTime", jsonObject2.getString("FaddTime"));
                                            map.put("Ftitle", jsonObject2.getString("Ftitle"));
                                            map.put("Fimage", jsonObject2.getString("Fimage"));
                                            map.put("FtimeFormat", jsonObject2.getString("FtimeFormat"));
                                            map.put("FnewsUrl", jsonObject2.getString("FnewsUrl"));
                                            map.put("FcommentUrl", jsonObject2.getString("FcommentUrl"));
                                            map.put("FchineseWord", jsonObject2.getString("FchineseWord"));
                                            JSONArray jsonArray = jsonObject2.getJSONArray("Fimages");
                                            if (jsonArray.length() > 0) {
                                                for (int jz = 1; jz <= 3; jz++) {
                                                    int r = (int) (Math.random() * jsonArray.length());
                                                    map.put("img" + jz, jsonArray.getJSONObject(r).getString("image"));
                                                    jsonArray.remove(r);
                                                    if (jsonArray.length() == 0) break;
                                                }
                                            }
                                            map.put("Freward", jsonObject2.getString("Freward"));
                                            map.put("Ftype", type);
                                            if (sort.equals("desc")) list.add(map);
                                            else list.add(0, map);

                                            if (!ids.equals("")) ids += ",";
                                            ids += jsonObject2.getString("FaddTime");
                                        }
                                        // This sits outside the isId check, so with no stored ids,
                                        // maxid also takes the FaddTime of skipped items; page
                                        // moves only in desc mode.
                                        if (finalIds.equals("")) {
                                            if (jsonObject2.getInt("FaddTime") > maxid)
                                                maxid = jsonObject2.getInt("FaddTime");
                                            if (sort.equals("desc")) page = jsonObject2.getInt("FaddTime");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                xRefreshView.stopRefresh(0);
                            }
                            // Reports the number of items added from this reply.
                            xRefreshView.stopRefresh(top);
                            // Saves only the FaddTime values of newly added items, and only when
                            // no stored ids were sent.
                            if (finalIds.equals("")) ArticleManage.get(MyApp.getInstance().getSQLHelper()).saveArticle(ids);

                            if (list.size() == 0) {
                                nopage.setVisibility(View.VISIBLE);
                                mylistview.setVisibility(View.GONE);
                                xRefreshView.setPullLoadEnable(false);
                            } else {
                                nopage.setVisibility(View.GONE);
                                mylistview.setVisibility(View.VISIBLE);
                                xRefreshView.setPullLoadEnable(true);
                            }

                            if (listlength == 0) {
                                adapter = new MyListViewAdapter((Activity) context, list);
                                mylistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetInvalidated();
                            }
                            listlength = list.size();
                        }
                    });
        }

        if (ArticleManage.get(MyApp.getInstance().getSQLHelper()).isArticle()) {
            Intent mIntent = new Intent("user_huaxiang");
            mIntent.putExtra("key", "发送广播，我需要用户画像");
            context.sendBroadcast(mIntent);
        }
    }

    /**
     * Load-more handler. It always asks for desc order from page, the FaddTime of the last item
     * appended. isLoading drops repeat triggers while a request is open, and stays true until the
     * first load answers.
     */
    private void myUpRefresh() {
        Log.e("PermissionHelper", "myUpRefresh: -----------" + page);
        if (!isLoading) {
            isLoading = true;

            if (id.equals(String.valueOf(xiaoshipinid))) {
                // As in the first load, this channel sends no form[cateId].
                OkHttpUtils.post().url(encode.encode(XunUrl.appSmallVideo))
                        .addHeader("Accept-Encoding", "utf-8")
                        .addParams("form[sort]", "desc")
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
                                Log.e("PermissionHelper", "onResponse: fragment 上拉加载" + response);
                                // The load-more animation is stopped two seconds after the reply
                                // arrives, through a Handler posted from this callback; parsing
                                // and the adapter update run at once.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        xRefreshView.stopLoadMore();
                                    }
                                }, 2000);

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (JSONArray.class.isInstance(jsonObject.get("data"))) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("FaddTime", jsonArray.getJSONObject(i).getString("FaddTime"));
                                            map.put("Fid", jsonArray.getJSONObject(i).getString("Fid"));
                                            map.put("Ftitle", jsonArray.getJSONObject(i).getString("Ftitle"));
                                            map.put("Fimage", jsonArray.getJSONObject(i).getString("Fimage"));
                                            map.put("FcommentNum", jsonArray.getJSONObject(i).getString("FcommentNum"));
                                            map.put("FvedioUrl", jsonArray.getJSONObject(i).getString("FvedioUrl"));
                                            map.put("FviewTimes", jsonArray.getJSONObject(i).getString("FviewTimes"));
                                            map.put("Fcome", jsonArray.getJSONObject(i).getString("Fcome"));
                                            map.put("FpraiseNum", jsonArray.getJSONObject(i).getString("FpraiseNum"));
                                            map.put("FchineseWord", jsonArray.getJSONObject(i).getString("FchineseWord"));
                                            // page moves to each item's FaddTime in turn and ends
                                            // on the last one; load-more leaves maxid alone.
                                            page = jsonArray.getJSONObject(i).getInt("FaddTime");
                                            list.add(map);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    isLoading = false;
                                }

                                // Cleared whether or not parsing succeeded, so the next load-more
                                // can run.
                                isLoading = false;

                                // The empty view can show here only if list was still empty.
                                // Pull-load is not switched on or off on this path.
                                if (list.size() == 0) {
                                    nopage2.setVisibility(View.VISIBLE);
                                    mygridview.setVisibility(View.GONE);
                                } else {
                                    nopage2.setVisibility(View.GONE);
                                    mygridview.setVisibility(View.VISIBLE);
                                }

                                // xiaoshipinAdapter exists here because pull-load is enabled only
                                // after a non-empty first response has bound it.
                                xiaoshipinAdapter.notifyDataSetChanged();
                            }
                        });

            } else if (id.equals(String.valueOf(shipinid))) {
                OkHttpUtils.post().url(encode.encode(XunUrl.getVideoList))
                        .addHeader("Accept-Encoding", "utf-8")
                        .addParams("form[cateId]", id)
                        .addParams("form[sort]", "desc")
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
                                // Same two-second delay before the load-more animation stops.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        xRefreshView.stopLoadMore();
                                    }
                                }, 2000);
                                String ids = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (JSONArray.class.isInstance(jsonObject.get("data"))) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("Fid", jsonArray.getJSONObject(i).getString("Fid"));
                                            map.put("FaddTime", jsonArray.getJSONObject(i).getString("FaddTime"));
                                            map.put("Ftitle", jsonArray.getJSONObject(i).getString("Ftitle"));
                                            map.put("Fcome", jsonArray.getJSONObject(i).getString("Fcome"));
                                            map.put("Fimage", jsonArray.getJSONObject(i).getString("Fimage"));
                                            map.put("FcommentNum", jsonArray.getJSONObject(i).getString("FcommentNum"));
                                            map.put("FvedioUrl", jsonArray.getJSONObject(i).getString("FvedioUrl"));
                                            map.put("FcommentUrl", jsonArray.getJSONObject(i).getString("FcommentUrl"));
                                            map.put("FviewTimes", jsonArray.getJSONObject(i).getString("FviewTimes"));
                                            map.put("FvideoTime", jsonArray.getJSONObject(i).getString("FvideoTime"));
                                            map.put("FchineseWord", jsonArray.getJSONObject(i).getString("FchineseWord"));
                                            // As in the grid branch, page ends on the last item's
                                            // FaddTime.
                                            page = jsonArray.getJSONObject(i).getInt("FaddTime");
                                            list.add(map);

                                            if (!ids.equals("")) ids += ",";
                                            ids += jsonArray.getJSONObject(i).getString("FaddTime");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    isLoading = false;
                                }
                                isLoading = false;

                                // Saves this reply's FaddTime values, which may be an empty
                                // string.
                                ArticleManage.get(MyApp.getInstance().getSQLHelper()).saveArticle(ids);

                                if (list.size() == 0) {
                                    nopage.setVisibility(View.VISIBLE);
                                    mylistview.setVisibility(View.GONE);
                                } else {
                                    nopage.setVisibility(View.GONE);
                                    mylistview.setVisibility(View.VISIBLE);
                                }
                                // Pull-load for this channel is switched on only in callbacks that
                                // also bind shipinAdapter, so it is set by the time this runs.
                                shipinAdapter.notifyDataSetChanged();
                            }
                        });

            } else {
                String urlstr = XunUrl.getList;
                if (!verify.equals("")) urlstr = XunUrl.getListTwo;
                String ids = "";
                // As on pull-down, channel "0" always sends its stored ids here.
                if (id.equals("0"))
                    ids = ArticleManage.get(MyApp.getInstance().getSQLHelper()).getArticle();
                final String finalIds = ids;
                OkHttpUtils.post().url(encode.encode(urlstr))
                        .addHeader("Accept-Encoding", "utf-8")
                        .addParams("form[cateId]", id)
                        .addParams("form[sort]", "desc")
                        .addParams("form[id]", String.valueOf(page))
                        .addParams("form[ids]", ids)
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
                                // The general channels stop the load-more animation after 500 ms
                                // instead of 2000.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        xRefreshView.stopLoadMore();
                                    }
                                }, 500);
                                String ids = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (JSONObject.class.isInstance(jsonObject.get("data"))) {
                                        JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                                        Iterator it = jsonObjectdata.keys();
                                        while (it.hasNext()) {
                                            String idname = (String) it.next();
                                            JSONObject jsonObject2 = jsonObjectdata.getJSONObject(idname);
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            String type = jsonObject2.getString("Ftype");
                                            map.put("Fid", jsonObject2.getString("Fid"));
                                            map.put("FaddTime", jsonObject2.getString("FaddTime"));
                                            map.put("Ftitle", jsonObject2.getString("Ftitle"));
                                            map.put("Fimage", jsonObject2.getString("Fimage"));
                                            map.put("FtimeFormat", jsonObject2.getString("FtimeFormat"));
                                            map.put("FnewsUrl", jsonObject2.getString("FnewsUrl"));
                                            map.put("FcommentUrl", jsonObject2.getString("FcommentUrl"));
                                            map.put("FchineseWord", jsonObject2.getString("FchineseWord"));
                                            JSONArray jsonArray = jsonObject2.getJSONArray("Fimages");
                                            if (jsonArray.length() > 0) {
                                                for (int jz = 1; jz <= 3; jz++) {
                                                    int r = (int) (Math.random() * jsonArray.length());
                                                    map.put("img" + jz, jsonArray.getJSONObject(r).getString("image"));
                                                    jsonArray.remove(r);
                                                    if (jsonArray.length() == 0) break;
                                                }
                                            }
                                            map.put("Freward", jsonObject2.getString("Freward"));
                                            map.put("Ftype", type);
                                            // page moves only when no stored ids were sent, so
                                            // channel "0" with stored ids keeps sending the same
                                            // form[id] on each load-more.
                                            if (finalIds.equals(""))
                                                page = jsonObject2.getInt("FaddTime");
                                            list.add(map);

                                            if (!ids.equals("")) ids += ",";
                                            ids += jsonObject2.getString("FaddTime");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    isLoading = false;
                                }
                                isLoading = false;

                                // This path saves the reply's FaddTime list even when stored ids
                                // were sent; the other general paths save it only when they were
                                // not.
                                ArticleManage.get(MyApp.getInstance().getSQLHelper()).saveArticle(ids);

                                if (list.size() == 0) {
                                    nopage.setVisibility(View.VISIBLE);
                                    mylistview.setVisibility(View.GONE);
                                } else {
                                    nopage.setVisibility(View.GONE);
                                    mylistview.setVisibility(View.VISIBLE);
                                }
                                // adapter is bound by the time pull-load is switched on, as in the
                                // branches above.
                                adapter.notifyDataSetChanged();
                            }
                        });
            }
        }
        // This check runs even when isLoading made the call skip its request.
        if (ArticleManage.get(MyApp.getInstance().getSQLHelper()).isArticle()) {
            Intent mIntent = new Intent("user_huaxiang");
            mIntent.putExtra("key", "发送广播，我需要用户画像");
            context.sendBroadcast(mIntent);
        }
    }

    /**
     * Shows the overlay and spins img_loading, building the animation on first use. isRotating,
     * kept by the listener, stops a second call from restarting a spin that is still running.
     */
    public void startWaiting() {
        if (rotateAnimation == null) {
            // One full turn per second around the image centre, repeated indefinitely.
            rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Together with the linear interpolator and the infinite repeat count, this gives an
            // even spin that lasts until cancel is called.
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isRotating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isRotating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        frame_waiting.setVisibility(View.VISIBLE);
        if (!isRotating) {
            img_loading.startAnimation(rotateAnimation);
        }
    }

    /**
     * Cancels the spin, hides the overlay, and then sends a "refresh" broadcast with a "newtype"
     * extra whenever the "typeupdate" preference equals 1. Every first-load callback calls this
     * method and the flag is not reset here, so each fragment that finishes a first load while the
     * flag is 1 sends the broadcast again.
     */
    public void stopWaiting() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }

        frame_waiting.setVisibility(View.GONE);

        // The float preference is compared exactly with 1; the default of 0 sends nothing.
        if (PreferenceUtils.getPrefFloat(context, "typeupdate", 0) == 1) {
            Intent mIntent = new Intent("refresh");
            mIntent.putExtra("newtype", "发送广播，新的资讯类别已下载");
            context.sendBroadcast(mIntent);
        }
    }

    /**
     * Merges an updated item into list. The intent's "json" extra must hold a JSON object with
     * Fid. Every key of that object is copied as a string onto each item whose Fid matches,
     * overwriting existing fields and adding new ones. Example: {"Fid":"42","FpraiseNum":"8"} sets
     * FpraiseNum to "8" on the item with Fid 42.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked together with the channel, so each fragment handles only the
            // updates for its own channel.
            if (action.equals("refresh_xiaoshipin") && id.equals(String.valueOf(xiaoshipinid))) {
                String json = intent.getStringExtra("json");
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // If Fid is missing, getString throws before the loop and the catch leaves
                    // list unchanged.
                    String fid = jsonObject.getString("Fid");
                    for (int i = 0; i < list.size(); i++) {
                        if (fid.equals(list.get(i).get("Fid"))) {
                            Iterator it = jsonObject.keys();
                            while (it.hasNext()) {
                                String idname = (String) it.next();
                                list.get(i).put(idname, jsonObject.getString(idname));
                            }
                        }
                    }
                    // The adapter is notified even when no item matched.
                    xiaoshipinAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (action.equals("refresh_shipin") && id.equals(String.valueOf(shipinid))) {
                String json = intent.getStringExtra("json");
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String fid = jsonObject.getString("Fid");
                    for (int i = 0; i < list.size(); i++) {
                        if (fid.equals(list.get(i).get("Fid"))) {
                            Iterator it = jsonObject.keys();
                            while (it.hasNext()) {
                                String idname = (String) it.next();
                                list.get(i).put(idname, jsonObject.getString(idname));
                            }
                        }
                    }
                    shipinAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Listens for one action, chosen by the channel. On Tiramisu and later the receiver is
     * registered with RECEIVER_NOT_EXPORTED, so other apps' broadcasts do not reach it; older
     * versions use the two-argument form.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        if (id.equals(String.valueOf(xiaoshipinid))) {
            myIntentFilter.addAction("refresh_xiaoshipin");
        } else if (id.equals(String.valueOf(shipinid))) {
            myIntentFilter.addAction("refresh_shipin");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    /**
     * Each view creation on a video channel registers the receiver once, and each view destruction
     * here removes it, which keeps the calls paired when the view is rebuilt.
     */
    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // The same test as in onCreateViewLazy, so only a receiver that was registered is dropped.
        if (id.equals(String.valueOf(xiaoshipinid)) || id.equals(String.valueOf(shipinid))) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * mylistview delivers scroll events here, but nothing is done with them; load-more comes from
     * the refresh view's listener instead.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    /**
     * Also empty; scroll state changes have no effect on loading.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }
}
