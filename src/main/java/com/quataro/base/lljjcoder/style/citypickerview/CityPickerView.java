/*
 * Loads provinces and their cities from a JSON asset and shows them as two linked NumberPicker
 * wheels in a popup at the bottom of the activity window. init must run before showCityPicker,
 * because the popup needs the context and the parsed list. setConfig only matters if it is called
 * before the popup is shown. Turning the province wheel refills the city wheel, and the OK button
 * reports the province and city at the wheels' current positions.
 */
package com.quataro.base.lljjcoder.style.citypickerview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quataro.base.R;
import com.quataro.base.lljjcoder.Constant;
import com.quataro.base.lljjcoder.Interface.OnCityItemClickListener;
import com.quataro.base.lljjcoder.bean.CityBean;
import com.quataro.base.lljjcoder.bean.ProvinceBean;
import com.quataro.base.lljjcoder.citywheel.CityConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A bottom popup with a province wheel and a city wheel, read from the asset Constant.CITY_DATA:
 * [{"name": province, "city": [city, ...]}, ...].
 */
public class CityPickerView {
    public PopupWindow popwindow;
    private Context mContext;
    /**
     * Starts as a title-only config whose default names are empty, so without setConfig the wheels
     * open on the first province and city.
     */
    private CityConfig mConfig = new CityConfig.Builder().build();
    private OnCityItemClickListener mListener;
    private final List<ProvinceBean> mProvinces = new ArrayList<>();

    public void init(Context context) {
        this.mContext = context;
        // Clearing first lets init run again without the provinces doubling.
        mProvinces.clear();
        try (InputStream in = context.getAssets().open(Constant.CITY_DATA)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the copy; the whole asset is
            // held in memory before parsing.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            JSONArray provinces = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject item = provinces.getJSONObject(i);
                ProvinceBean province = new ProvinceBean(item.getString("name"));
                JSONArray cities = item.getJSONArray("city");
                for (int j = 0; j < cities.length(); j++) province.getCityList().add(new CityBean(cities.getString(j)));
                mProvinces.add(province);
            }
        } catch (IOException | JSONException e) {
            // On a read or parse failure, the list keeps the provinces added before the error,
            // possibly none.
            e.printStackTrace();
        }
    }

    public void setConfig(CityConfig config) {
        this.mConfig = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.mListener = listener;
    }

    public void showCityPicker() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_citypicker, null);
        ((TextView) view.findViewById(R.id.citypicker_title)).setText(mConfig.getTitle());
        final NumberPicker provincePicker = view.findViewById(R.id.citypicker_province);
        final NumberPicker cityPicker = view.findViewById(R.id.citypicker_city);
        // indexOf returns -1 when the name is missing, and that clamps to 0: an empty default name
        // opens on the first province.
        int province = Math.max(0, indexOf(mProvinces, mConfig.getDefaultProvinceName()));
        fill(provincePicker, mProvinces, province);
        List<CityBean> cities = mProvinces.get(province).getCityList();
        fill(cityPicker, cities, Math.max(0, indexOf(cities, mConfig.getDefaultCityName())));
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new province always starts at its first city, whatever city was shown before.
                fill(cityPicker, mProvinces.get(newVal).getCityList(), 0);
            }
        });
        // The last argument makes the popup focusable, so it takes input while shown.
        popwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.citypicker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popwindow.dismiss();
                if (mListener != null) mListener.onCancel();
            }
        });
        view.findViewById(R.id.citypicker_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popwindow.dismiss();
                // The wheel values are list indexes, since fill numbers them from 0.
                ProvinceBean chosen = mProvinces.get(provincePicker.getValue());
                if (mListener != null) mListener.onSelected(chosen, chosen.getCityList().get(cityPicker.getValue()), null);
            }
        });
        // The context must be an Activity, because its window's decor view anchors the popup.
        popwindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Compares by toString, which for the beans is the name; the match is exact and
     * case-sensitive, and the first match wins.
     */
    private static int indexOf(List<?> items, String name) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).toString().equals(name)) return i;
        }
        return -1;
    }

    /**
     * Makes the wheel show the items' names with values 0 to size-1, and selects the given index.
     */
    private static void fill(NumberPicker picker, List<?> items, int selected) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) names[i] = items.get(i).toString();
        // The old names go first, so a shorter list doesn't outrun them.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(selected);
    }
}
