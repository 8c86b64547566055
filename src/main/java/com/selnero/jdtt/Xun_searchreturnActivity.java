/*
 * Shows search results for a keyword under two tabs: it fills the search box from the "keyword"
 * extra and builds one SearchFragment per entry in list. Each fragment gets its tab id, its
 * position and the trimmed box text at the time it is created. A new search from the keyboard
 * saves the keyword to history, then starts a fresh copy of this activity with it and finishes the
 * current one. While the tab strip scrolls, OnTransitionTextListener blends each tab's text colour
 * and size between the selected and unselected styles, and it gives the current tab a border
 * background. initView must fill list before the adapter is set, because the adapter counts and
 * labels pages from it.
 */
package com.selnero.jdtt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.HistoryItem;
import com.selnero.bean.HistoryManage;
import com.selnero.fragment.SearchFragment;
import com.selnero.utils.DisplayUtil;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.utils.ColorGradient;

import java.util.ArrayList;
import java.util.HashMap;

public class Xun_searchreturnActivity extends BaseActivity2 implements View.OnClickListener {
    private ImageView clearkey;
    private EditText input;
    private TextView back;
    private Context context;
    /**
     * Keeps the search action from running twice: it is set before intentkey runs and reset only
     * when the keyword is empty. A valid search finishes the activity, so the flag is never
     * cleared afterwards.
     */
    private boolean isLocation = false;
    private ViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;
    private ScrollIndicatorView indicator;
    private MyAdapter adapter;
    private LayoutInflater inflate;
    Resources res;
    /**
     * Each row holds an "id" key and a "name" key, and the row order is the tab order. initView
     * fills it once, and the adapter reads it for the page count, the tab labels and the fragment
     * ids.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xun_searchreturn);
        res = getResources();
        context = this;
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        clearkey = findViewById(R.id.clearkey);
        clearkey.setOnClickListener(this);
        input = findViewById(R.id.input);
        // Every time the field gains focus, the window is told to keep the soft keyboard shown.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView search_input, int actionId, KeyEvent event) {
                // Only the IME search action is consumed (it returns true, even when isLocation
                // suppresses a repeat). Any other action returns false, so the default editor
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!isLocation) {
                        isLocation = true;
                        intentkey(input.getText().toString().trim());
                    }

                    return true;
                }
                return false;
            }
        });
        // The keyword must be in the box before initView, because getFragmentForPage reads the
        // search text from input rather than from the intent.
        String keyword = getIntent().getStringExtra("keyword");
        input.setText(keyword);
        initView();
    }

    private void initView() {
        //region初始化分类样式
        HashMap<String, String> map0 = new HashMap<String, String>();
        map0.put("id", "0");
        map0.put("name", "推荐");
        list.add(map0);
        HashMap<String, String> map1 = new HashMap<String, String>();
        map1.put("id", "3");
        map1.put("name", "视频");
        list.add(map1);

        viewPager = findViewById(R.id.search_tabmain_viewPager);
        indicator = findViewById(R.id.search_tabmain_indicator);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        inflate = LayoutInflater.from(getApplicationContext());
        // The limit equals the tab count (2), so the pager keeps every page alive. Each fragment
        // is therefore built with the keyword present at start-up and is not rebuilt on swipes.
        viewPager.setOffscreenPageLimit(list.size());

        adapter = new MyAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(adapter);
        // The selected tab is 0xFF333333 at 19.2 and an unselected tab is 0xFF999999 at 16.
        // setSize leaves isPxSize false, so these sizes go through the default setTextSize units.
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(0xFF333333, 0xFF999999).setSize(19.2f, 16f));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.clearkey:
                // Clearing the box does not reload anything; the pages keep the results for the
                // keyword they were created with.
                input.setText("");
                break;
        }
    }

    /**
     * An empty keyword only re-arms isLocation and shows a toast. Otherwise a history item is
     * saved with the time in whole seconds (12345678 ms becomes 12345), and the screen is
     * relaunched.
     */
    private void intentkey(String keyword) {
        if (keyword.equals("")) {
            isLocation = false;
            Toast.makeText(context, "关键字不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            HistoryItem item = new HistoryItem();
            item.setTitle(keyword.trim());
            item.setAddtime(System.currentTimeMillis() / 1000);
            HistoryManage.get(MyApp.getInstance().getSQLHelper()).saveHistory(item);
            // A new instance with the new keyword replaces this one, and finish keeps the old
            // results off the back stack.
            Intent intent = new Intent(context, Xun_searchreturnActivity.class);
            intent.putExtra("keyword", keyword);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Reads the activity's list, input, inflate and res fields directly, so it is only valid once
     * onCreate has set them.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private LayoutInflater inflater;

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // A layout is inflated only when no recycled view is passed in. The tab_top root
                // must be a TextView, because the next line casts it.
                convertView = inflate.inflate(R.layout.tab_top,
                        container, false);
            }
            TextView textView = (TextView) convertView;
            // Converts 10 dp of horizontal padding to pixels for the current screen density.
            int padding = DisplayUtil.dipToPix(getApplicationContext(), 10);
            textView.setPadding(padding, 0, padding, 0);
            textView.setText(list.get(position).get("name"));
            // This is the starting colour only; during scrolling onTransition overwrites it
            // through the gradient.
            textView.setTextColor(res.getColor(R.color.tab_top_text_1));
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each call builds a new fragment. The page id comes from the row's "id", so position
            // 1 gets "3".
            SearchFragment home = new SearchFragment();
            home.setPId(list.get(position).get("id"));
            home.setPosition(position);
            home.setKeyword(input.getText().toString().trim());
            return home;
        }
    }

    private class OnTransitionTextListener implements
            Indicator.OnTransitionListener {

        /**
         * A value of -1 means unset, and onTransition changes sizes only when both sizes are
         * positive. dFontFize is the growth from unselected to selected, for example 19.2 - 16 =
         * 3.2.
         */
        private float selectSize = -1, unSelectSize = -1, dFontFize = -1;
        /**
         * setSize resets this to false. setSizeId sets it to true only after calling setSize,
         * because resource dimensions are already in pixels; reversing that order would lose the
         * flag.
         */
        private boolean isPxSize = false;

        public OnTransitionTextListener() {

        }

        public OnTransitionTextListener(float size1, float size2, int color1, int color2) {
            setColor(color1, color2);
            setSize(size1, size2);
        }

        public OnTransitionTextListener setSize(float size1, float size2) {
            isPxSize = false;
            selectSize = size1;
            unSelectSize = size2;
            dFontFize = size1 - size2;
            return this;
        }

        public final OnTransitionTextListener setValueFromRes(Context context, int selectColorId, int unSelectColorId, int selectSizeId, int unSelectSizeId) {
            setColorId(context, selectColorId, unSelectColorId);
            setSizeId(context, selectSizeId, unSelectSizeId);
            return this;
        }

        public final OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
            Resources res = context.getResources();
            this.setColor(res.getColor(selectColorId), res.getColor(unSelectColorId));
            return this;
        }

        public final OnTransitionTextListener setSizeId(Context context, int selectSizeId, int unSelectSizeId) {
            Resources res = context.getResources();
            setSize(res.getDimensionPixelSize(selectSizeId), res.getDimensionPixelSize(unSelectSizeId));
            isPxSize = true;
            return this;
        }

        private ColorGradient gradient;

        public final OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
            // The gradient runs from the unselected colour at index 0 to the selected colour at
            // index 100, matching the 100 * positionOffset lookup in onTransition.
            gradient = new ColorGradient(unSelectColor, selectColor, 100);
            return this;
        }

        public TextView getTextView(View tabItemView, int position) {
            return (TextView) tabItemView;
        }

        /**
         * positionOffset runs from 0 (unselected) to 1 (selected). At 0.5, for example, the colour
         * index is 50 and the size is 16 + 3.2 * 0.5 = 17.6.
         */
        public void onTransition(View view, int position, float positionOffset) {

            TextView textView = getTextView(view, position);
            // 滚动的时候，去掉背景
            textView.setBackground(null);
            if (gradient != null)
                textView.setTextColor(gradient.getColor((int) (100 * positionOffset)));
            if (unSelectSize > 0 && selectSize > 0)
                if (isPxSize)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            unSelectSize + dFontFize * positionOffset);
                else
                    textView.setTextSize(unSelectSize + dFontFize * positionOffset);
            // 获取当前的view
            indicator = findViewById(R.id.search_tabmain_indicator);
            // After styling the moving tab, the border19 background is put back on whichever tab
            // the indicator reports as current, so the selected tab keeps its border.
            int CURRENT_INDEX = indicator.getCurrentItem();
            if (indicator == null) {
                return;
            }
            textView = (TextView) indicator.getItemView(CURRENT_INDEX);
            if (textView == null) {
                return;
            }
            textView.setBackground(getResources().getDrawable(R.drawable.border19));
        }
    }
}
