/*
 * Runs a tabbed news screen. It builds a tab list from the locally stored user channels and feeds
 * it to a scrolling tab indicator and a view pager, where each page is a NewsLayerFragment keyed
 * by channel id. It can also fetch a channel map from the server; when that map differs from the
 * tabs, it replaces the stored channels and sets the "typeupdate" flag, and a later "refresh"
 * broadcast rebuilds the tabs from storage. A popup grid lets the user jump to a tab, and a
 * red-packet icon is shown or hidden from cached or freshly fetched user info.
 */
package com.selnero.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnero.adapter.Xun_AllItemAdapter;
import com.selnero.application.MyApp;
import com.selnero.bean.ChannelItem;
import com.selnero.bean.ChannelManage;
import com.selnero.bean.LocalUserData;
import com.selnero.jdtt.R;
import com.selnero.jdtt.Xun_hongbaoActivity;
import com.selnero.jdtt.Xun_searchActivity;
import com.selnero.receiver.NetBroadcastReceiver;
import com.selnero.tools.encode;
import com.selnero.utils.ACache;
import com.selnero.utils.DisplayUtil;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.Tool;
import com.selnero.utils.XunUrl;
import com.selnero.view.IconView;
import com.selnero.view.MyGridView;
import com.shizhefei.fragment.LazyFragment;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.utils.ColorGradient;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the interest icon, search bar and red-packet icon,
 * and it registers itself in NetBroadcastReceiver.mListeners to get network-change callbacks.
 */
public class FirstLayerFragment  extends LazyFragment implements NetBroadcastReceiver.netEventHandler, View.OnClickListener {
    public static final String INTENT_INT_INDEX = "intent_int_index";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabname";
    private LinearLayout xun_close,nullbg;
    private MyGridView mygridview;
    private PopupWindow popWindow;
    private IconView xingqu;
    private TextView item_ok,keyword;//关键词
    private Context context;
    private ACache mCache;
    private LayoutInflater layoutInflater;
    Resources res;
    private IndicatorViewPager indicatorViewPager;
    private ViewPager viewPager;
    /**
     * Read from preferences each time the view is created. Empty means all stored channels become
     * tabs and the server channel fetch runs; any other value keeps only the 推荐 and 视频 tabs.
     */
    private String verify="";
    private ScrollIndicatorView indicator;
    private LayoutInflater inflate;
    private MyAdapter adapter;
    private Xun_AllItemAdapter allItemAdapter;
    private LinearLayout activity_main_input;
    /**
     * Mirrors the "isBg" preference float: 1 while the 视频 tab is current, which turns on the tab
     * background painting in onTransition.
     */
    private float isBg=0;
    /**
     * The tab model, one map per tab with "id" and "name" strings. MyAdapter and
     * Xun_AllItemAdapter are handed this same instance, so it is cleared and refilled in place,
     * and notifyDataSetChanged must follow.
     */
    ArrayList<HashMap<String, String>> list  = new ArrayList<HashMap<String, String>>();
    /**
     * Index of the page highlighted in the popup grid. It is taken from the pager before each
     * showing and changed by grid taps.
     */
    private int global_select=0;
    private String zakerisweb, zakername,zakerisweburl;
    public MyAdapter getAdapter() {
        return adapter;
    }

    ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
    private ImageView newhongbao;//红包标识
    /**
     * Blocks a second activity launch from repeated taps; onResumeLazy clears it once the fragment
     * is in front again.
     */
    private boolean isLocation=false;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_tabmain);
        res = getResources();
       context=getActivity();
        verify = PreferenceUtils.getPrefString(context, "verify", "");
        // Receiver and network listener are taken here and released in onDestroyViewLazy.
        registerBoradcastReceiver();
        NetBroadcastReceiver.mListeners.add(this);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        zakername = PreferenceUtils.getPrefString(context, "zakername", "");
        zakerisweb = PreferenceUtils.getPrefString(context, "zakerisweb", "");
        zakerisweburl = PreferenceUtils.getPrefString(context, "zakerisweburl", "");

        xingqu=(IconView)findViewById(R.id.xingqu);
        xingqu.setOnClickListener(this);
        keyword=(TextView)findViewById(R.id.edittext);
        keyword.setText("请输入关键字");
        activity_main_input=(LinearLayout)findViewById(R.id.activity_main_input);
        activity_main_input.setOnClickListener(this);
        viewPager =(ViewPager) findViewById(R.id.fragment_tabmain_viewPager);
        indicator=(ScrollIndicatorView)findViewById(R.id.fragment_tabmain_indicator);
        // list must be filled before the offscreen limit and the adapter are set, so the limit
        // equals the tab count and the adapter starts with every tab.
        getCategory();
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        inflate = LayoutInflater.from(getApplicationContext());
        loadCategory();
        // The limit keeps that many pages alive on each side of the current one, so all tab pages
        // stay in memory.
        viewPager.setOffscreenPageLimit(list.size());
        adapter = new MyAdapter(getChildFragmentManager(), list);
        indicatorViewPager.setAdapter(adapter);
        newhongbao=(ImageView)findViewById(R.id.newhongbao);
        newhongbao.setOnClickListener(this);
        // The server result does not reach the tabs here; it only rewrites stored channels, and
        // the tabs change on the next "refresh" broadcast.
        if(verify.equals("")){
            getCategory("ok");
        }
        mCache = ACache.get(context);
        mCache.getAsString("maxid");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.xingqu:showPopupWindow(xingqu);break;
            case R.id.activity_main_input:if(isLocation==false){isLocation=true;startActivity(new Intent(context, Xun_searchActivity.class));}break;
            case R.id.newhongbao:if(isLocation==false){isLocation=true;startActivity(new Intent(context, Xun_hongbaoActivity.class));}break;
        }
    }
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        isLocation=false;
        // A visible icon triggers a fresh user-info fetch, so a changed receive status can hide
        // it; a hidden icon is only rechecked against the cached head_json.
        if(newhongbao.getVisibility()==View.VISIBLE){
            getHead();
        } else {
            checkhb();
        }
    }
    /**
     * 根据缓存的用户信息显示红包标识
     */
    private String head_json="";
    /**
     * Shows the icon when FisReceivePacket is any value but "1" and hides it on "1". Visibility is
     * left as is when the field is missing, "null" or empty, because optString gives "" for a
     * missing key. Example: {"FisReceivePacket":"0"} shows it, {} changes nothing. Malformed JSON
     * is logged and ignored.
     */
    private void checkhb() {
        head_json = PreferenceUtils.getPrefString(context, "head_json", "");
        if (head_json.equals("")) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(head_json);
            if (!"null".equals(jsonObject.optString("FisReceivePacket")) && !"".equals(jsonObject.optString("FisReceivePacket"))) {
                if (!("1".equals(jsonObject.optString("FisReceivePacket")))) {
                    newhongbao.setVisibility(View.VISIBLE);
                } else {
                    newhongbao.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * A stored user id of "0" skips the request. Only status 1 with an object in "data" updates
     * the cache. A missing Favatar throws JSONException before anything is stored. Errors and
     * other statuses leave the cache and the icon as they were.
     */
    private void getHead() {
        if(LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId().equals("0")){
        } else {
            OkHttpUtils
                    .post()
                    .url(encode.encode(XunUrl.getUserInfo))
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
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("status");
                                // "data" may hold a non-object value; only an object is cached.
                                if(code == 1 && JSONObject.class.isInstance(jsonObject.get("data"))){
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    PreferenceUtils.setPrefString(context, "Favatar", data.getString("Favatar"));//当前用户头像
                                    PreferenceUtils.setPrefString(context, "head_json", data.toString());//当前用户信息
                                    // Runs after head_json is written, so the icon is judged from
                                    // the new user info.
                                    checkhb();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }
    // 初始化弹出窗口
    public void initPop(View v) {
        nullbg= v.findViewById(R.id.nullbg);
        nullbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        xun_close=v.findViewById(R.id.xun_close);
        xun_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        mygridview = v.findViewById(R.id.mygridview);
        mygridview.setSelector(R.drawable.list_gird_click2);
        mygridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A grid tap moves the pager to the tapped tab and closes the popup; the stored
                // index is what the next showing starts from, until the pager position overwrites
                // it.
                global_select=position;
                viewPager.setCurrentItem(global_select);
                popWindow.dismiss();
            }
        });
         // Gets the shared tab list and the current index; later showings only push a new index
         // through setGlobal_select.
         allItemAdapter = new Xun_AllItemAdapter(getActivity(), list, global_select);
        mygridview.setAdapter(allItemAdapter);
    }
    private void showPopupWindow(View view) {
        global_select = viewPager.getCurrentItem();
        // The popup and its views are built once. Later opens only pass the current page index to
        // allItemAdapter, which initPop creates.
        if (popWindow == null) {
            View v = layoutInflater.inflate(R.layout.xun_pop_allitem, null);
            popWindow = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            initPop(v);
        }
        allItemAdapter.setGlobal_select(global_select);
        // These settings are applied again on each showing. A background drawable together with
        // outside touch lets taps outside the popup dismiss it.
        popWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
    /**
     * Appends to list without clearing it, so every caller clears list first. Channel ids for 视频,
     * 搞笑 and 小视频 are saved as preference floats. Example: stored channels [推荐, 视频, 科技] with a
     * non-empty verify give tabs [推荐, 视频]; an empty verify gives all three. Either way shipinid is
     * 1.
     */
    private void getCategory() {
        userChannelList = (ArrayList<ChannelItem>) ChannelManage.getManage(MyApp.getInstance().getSQLHelper()).getUserChannel();
        for (int i = 0; i < userChannelList.size(); i++) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", String.valueOf(userChannelList.get(i).getId()));
            hashMap.put("name", userChannelList.get(i).getName());
            if(userChannelList.get(i).getName().equals("视频")){
                // The tab position it gets just below: 视频 is a tab whether verify is empty or not.
                PreferenceUtils.setPrefFloat(context, "shipinid", list.size());//视频位置id
                PreferenceUtils.setPrefFloat(context, "shipinmenuid", userChannelList.get(i).getId());//视频频道id
            } else if(userChannelList.get(i).getName().equals("搞笑")){
                PreferenceUtils.setPrefFloat(context, "gaoxiaomenuid", userChannelList.get(i).getId());//搞笑频道id
            } else if(userChannelList.get(i).getName().equals("小视频")){
                PreferenceUtils.setPrefFloat(context, "xiaoshipinmenuid", userChannelList.get(i).getId());//小视频频道id
            }
            // The filter decides which channels become tabs; the preference writes above run for
            // every channel, filtered or not.
            if(verify.equals("")){
                list.add(hashMap);
            }else {
                if (userChannelList.get(i).getName().equals("推荐")||userChannelList.get(i).getName().equals("视频")) {
                        list.add(hashMap);
                }
            }
        }
    }
    /**
     * Expects a flat JSON object that maps channel ids to names. A response with a non-null
     * "status" key is ignored. The candidate list always starts with 推荐 at id 0, followed by the
     * keys in iterator order. Example: {"5":"科技","7":"体育"} gives three entries with ids 0, 5 and
     * 7. Network errors are dropped silently.
     */
    private void getCategory(final String str) {
        OkHttpUtils
                .get()
                .url(encode.encode(XunUrl.getKeyValue))
                .addHeader("Accept-Encoding", "utf-8")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.isNull("status")){
                                ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
                                Iterator<String> sIterator = jsonObject.keys();
                                // Counts entries, so after the loop it equals arrayList.size().
                                // The first channel gets order id 1 and every later channel gets
                                // that final count; for the example above, 1, 3 and 3.
                                int orderId = 1;
                                HashMap<String,String> hashMap=null;
                                hashMap = new HashMap<>();
                                hashMap.put("id", "0");
                                hashMap.put("name", "推荐");
                                arrayList.add(hashMap);
                                while (sIterator.hasNext())
                                {
                                    orderId++;
                                    String key = sIterator.next();
                                    String values = jsonObject.getString(key);
                                    hashMap = new HashMap<>();
                                    hashMap.put("id", key);
                                    hashMap.put("name", values);
                                    arrayList.add(hashMap);
                                }
                                // The two lists are compared by their string forms; when they
                                // match, storage is left untouched.
                                if(!list.toString().equals(arrayList.toString())) {
                                    final ArrayList<ChannelItem> channelList = new ArrayList<ChannelItem>();
                                    for (int i = 0; i < arrayList.size(); i++) {
                                        ChannelItem channel = new ChannelItem();
                                        // Each key must be a decimal integer string for parseInt
                                        // to accept it.
                                        channel.setId(Integer.parseInt(arrayList.get(i).get("id")));
                                        channel.setName(arrayList.get(i).get("name"));
                                        if(i==0){
                                            channel.setOrderId(1);
                                        }else {
                                            channel.setOrderId(orderId);
                                        }

                                        channel.setSelected(1);
                                        channelList.add(channel);
                                    }
                                    // Stored channels are replaced wholesale. The tabs stay as
                                    // they are; typeupdate = 1 tells the "refresh" receiver to
                                    // rebuild them.
                                    ChannelManage.getManage(MyApp.getInstance().getSQLHelper()).deleteAllChannel();
                                    ChannelManage.getManage(MyApp.getInstance().getSQLHelper()).saveUserChannel(channelList);
                                    PreferenceUtils.setPrefFloat(context, "typeupdate", 1);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    private void loadCategory() {
        res.getColor(R.color.tab_top_text_2);
        res.getColor(R.color.tab_top_text_1);
        // Selected tabs are 0xffffb41f at 19.2 and unselected ones 0xff272727 at 16. setSize
        // clears isPxSize, so both sizes are scaled sp values.
        indicator.setOnTransitionListener(new OnTransitionTextListener2().setColor(	0xffffb41f, 0xff272727).setSize(19.2f, 16));
    }
    /**
     * 频道管理需要重新加载频道
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 2 reloads the tabs from storage into the same list;
        // any other result is ignored.
        if (requestCode == 1 && resultCode == 2) {
            list.clear();
            getCategory();
            adapter.notifyDataSetChanged();
        }
    }
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Rebuilds only while typeupdate is 1. The flag is reset first, so repeated "refresh"
            // broadcasts cause one rebuild per server change. The rebuild makes a new
            // IndicatorViewPager and adapter instead of only notifying the old one.
            if(action.equals("refresh")){
                double type = PreferenceUtils.getPrefFloat(context, "typeupdate", 0);
                if (type ==1) {
                    PreferenceUtils.setPrefFloat(context, "typeupdate", 0);
                    list.clear();
                    getCategory();
                    indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
                    inflate = LayoutInflater.from(getApplicationContext());
                    adapter = new MyAdapter(getChildFragmentManager(), list);
                    indicatorViewPager.setAdapter(adapter);
                    viewPager.setOffscreenPageLimit(list.size());
                    loadCategory();
                    adapter.notifyDataSetChanged();
                    System.out.println("已加载新的资讯类别");
                }
            } else if(action.equals("refresh2")){
                // The "key" extra must be a decimal page index such as "2"; parseInt throws on
                // anything else.
                int currentNum=Integer.parseInt(intent.getStringExtra("key"));
                viewPager.setCurrentItem(currentNum);
            }else if (action.equals("newhongbao")) {
                // Rechecks only the cached head_json; no request is sent.
                checkhb();
            }
        }
    };
    /**
     * 实例化广播
     **/
    public void registerBoradcastReceiver() {
        // Listens for three actions: tab rebuild, page jump and red-packet recheck.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh");
        intentFilter.addAction("refresh2");
        intentFilter.addAction("newhongbao");//红包
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }
    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Both were taken in onCreateViewLazy; a view built again takes them again.
        context.unregisterReceiver(mBroadcastReceiver);
        NetBroadcastReceiver.mListeners.remove(this);
    }
    private boolean networkAvailable;
    @Override
    public void onNetChange() {
        if (Tool.isNetworkAvailable(context) == false) {
            list.clear();
            getCategory();
            adapter.notifyDataSetChanged();
        } else {
            networkAvailable = Tool.isNetworkAvailable(context);
            getCategory("ok");
        }
    }
        /**
         * For each tab view, it blends color and text size by positionOffset (0 unselected, 1
         * selected), then syncs the 视频 background state through the "isBg" preference and a "tab"
         * broadcast.
         */
        private class OnTransitionTextListener2 implements Indicator.OnTransitionListener {

        /**
         * -1 means unset; size blending is skipped until both sizes are positive.
         */
        private float selectSize = -1;
        private float unSelectSize = -1;

        private ColorGradient gradient;

        /**
         * Selected minus unselected size. With 19.2 and 16 it is 3.2, so an offset of 0.5 gives 16
         * + 1.6 = 17.6.
         */
        private float dFontFize = -1;
        private boolean isPxSize = false;

        public OnTransitionTextListener2() {
        }

		public OnTransitionTextListener2(float selectSize, float unSelectSize, int selectColor, int unSelectColor) {
            setColor(selectColor, unSelectColor);
            setSize(selectSize, unSelectSize);
        }

        public OnTransitionTextListener2 setSize(float selectSize, float unSelectSize) {
            isPxSize = false;
            this.selectSize = selectSize;
            this.unSelectSize = unSelectSize;
            dFontFize = selectSize - unSelectSize;
            return this;
        }

        /**
         * Takes resource ids: colors are resolved to ARGB values and sizes to whole pixels.
         */
        public final OnTransitionTextListener2 setValueFromRes(Context context, int selectColor, int unSelectColor, int selectSize, int unSelectSize) {
            setColorId(context, selectColor, unSelectColor);
            setSizeId(context, selectSize, unSelectSize);
            return this;
        }

        public final OnTransitionTextListener2 setColorId(Context context, int selectColor, int unSelectColor) {
            Resources resources = context.getResources();
            setColor(resources.getColor(selectColor), resources.getColor(unSelectColor));
            return this;
        }

        public final OnTransitionTextListener2 setSizeId(Context context, int selectSize, int unSelectSize) {
            Resources resources = context.getResources();
            setSize(resources.getDimensionPixelSize(selectSize), resources.getDimensionPixelSize(unSelectSize));
            // Must follow setSize, which resets isPxSize to false.
            isPxSize = true;
            return this;
        }

        public final OnTransitionTextListener2 setColor(int selectColor, int unSelectColor) {
            // Runs from unselected to selected in 100 steps. onTransition maps an offset of 0.25
            // to step 25.
            gradient = new ColorGradient(unSelectColor, selectColor, 100);
            return this;
        }

        public TextView getTextView(View tabItemView, int position) {
            // Works because getViewForTab returns the inflated tab_top view itself as a TextView.
            return (TextView) tabItemView;
        }

        @Override
        public void onTransition(View view, int position, float positionOffset) {
            TextView textView = getTextView(view, position);
            if (gradient != null) {
                // The cast truncates, so an offset just under 1 gives step 99, and step 100 needs
                // an offset of exactly 1.
                textView.setTextColor(gradient.getColor((int) (positionOffset * 100)));
            }
            if (unSelectSize > 0 && selectSize > 0) {
                if (isPxSize) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unSelectSize + dFontFize * positionOffset);
                } else {
                    textView.setTextSize(unSelectSize + dFontFize * positionOffset);
                }
            }
            // Reads the preference and looks up the indicator again on every transition call.
            isBg=PreferenceUtils.getPrefFloat(context, "isBg", 0);//是否设置背景
            indicator=(ScrollIndicatorView)findViewById(R.id.fragment_tabmain_indicator);
            int currentItem = indicator.getCurrentItem();
            // Returns while the indicator has built fewer tab views than list has entries, for
            // example during a rebuild.
            if(indicator.getChildCount()<list.size()){
                return;
            }
            TextView item = (TextView) indicator.getItemView(currentItem);
            if(item==null){
                return;
            }
            // Only the call for the current tab's own view writes isBg and sends the "tab"
            // broadcast. It is sent on every such call, not only when the value changes.
            if (currentItem==position) {
                if(String.valueOf(item.getText()).equals("视频")){//选中了视频频道吧
                    PreferenceUtils.setPrefFloat(context, "isBg", 1);//是否设置背景
                    Intent intent = new Intent("tab");
                    intent.putExtra("tabtype", "切换了频道");
                    context.sendBroadcast(intent);
                }else {
                    PreferenceUtils.setPrefFloat(context, "isBg", 0);//是否设置背景
                    Intent intent = new Intent("tab");
                    intent.putExtra("tabtype", "切换了频道");
                    context.sendBroadcast(intent);
                }
            }
            // With isBg at 1, this tab's text gets a red background and the current tab gets
            // border7; otherwise only this tab's background is cleared.
            if(PreferenceUtils.getPrefFloat(context, "isBg", 0)==1){
                textView.setBackgroundColor(0xffe63420);//文字选中框背景颜色
                item.setBackground(getResources().getDrawable(R.drawable.border7));//tab背景
            }else {
                textView.setBackground(null);
            }
        }
    }
    /**
     * Holds the fragment's list by reference, so in-place changes show after notifyDataSetChanged.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private FragmentManager fm;
        private ArrayList<HashMap<String,String>> list;
        public FragmentManager getFm() {
            return fm;
        }
        public MyAdapter(FragmentManager fragmentManager, ArrayList<HashMap<String,String>> list) {
            super(fragmentManager);
            this.fm = fragmentManager;
            this.list=list;
        }
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            int paddingWidth= DisplayUtil.dipToPix(getApplicationContext(), 10);
            textView.setPadding(paddingWidth, 0, paddingWidth, 0);
            textView.setText(list.get(position).get("name"));
            textView.setTextColor(res.getColor(R.color.tab_top_text_1));
            return convertView;
        }
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Fragment getFragmentForPage(int position) {
            // A new page is built per call. The channel id goes both into the arguments under "id"
            // and through setPId, along with the tab position.
            NewsLayerFragment fragment = new NewsLayerFragment();
            Bundle bundle=new Bundle();
            bundle.putString("id", list.get(position).get("id"));
            fragment.setPId(list.get(position).get("id"));
            fragment.setPosition(position);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
