/*
 * Robolectric tests for the city picker popup and the date picker dialog. They drive each picker's
 * NumberPickers as a user would, then press its confirm or cancel button and check what the
 * listener received.
 */
package com.quataro.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import com.quataro.base.lljjcoder.Interface.OnCityItemClickListener;
import com.quataro.base.lljjcoder.bean.CityBean;
import com.quataro.base.lljjcoder.bean.DistrictBean;
import com.quataro.base.lljjcoder.bean.ProvinceBean;
import com.quataro.base.lljjcoder.citywheel.CityConfig;
import com.quataro.base.lljjcoder.style.citypickerview.CityPickerView;
import com.quataro.base.widget.looperpicker.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * heard collects every listener call in order, so one string checks the whole sequence.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder heard = new StringBuilder();

    /**
     * NumberPicker.setValue doesn't notify the listener, so the helper takes the listener from the
     * Robolectric shadow and calls it with the old and new values, as a user's scroll would.
     */
    private static void turn(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void cityPickerOpensOnTheGivenCityAndReturnsTheChosenOne() {
        CityPickerView picker = new CityPickerView();
        picker.init(activity);
        CityConfig config = new CityConfig.Builder().title("选择城市").build();
        config.setDefaultProvinceName("浙江省");
        config.setDefaultCityName("宁波市");
        picker.setConfig(config);
        picker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // The expected strings show the beans print as their names.
                heard.append(province + "-" + city);
            }

            @Override
            public void onCancel() {
                heard.append("cancel");
            }
        });
        picker.showCityPicker();
        // Read only after showCityPicker, because the popup's content is reached through
        // picker.popwindow.
        View view = picker.popwindow.getContentView();
        NumberPicker provinces = view.findViewById(R.id.citypicker_province);
        NumberPicker cities = view.findViewById(R.id.citypicker_city);
        assertEquals(34, provinces.getDisplayedValues().length);
        // Confirming without turning anything returns the default province and city set on the
        // config.
        view.findViewById(R.id.citypicker_sure).performClick();
        assertEquals("浙江省-宁波市", heard.toString());

        // Another province brings its own cities.
        picker.showCityPicker();
        // Looked up again after the second show, so the test works on the content the popup now
        // holds.
        view = picker.popwindow.getContentView();
        provinces = view.findViewById(R.id.citypicker_province);
        cities = view.findViewById(R.id.citypicker_city);
        // Going through turn fires the province listener, which gives the city wheel 广东省's cities.
        turn(provinces, java.util.Arrays.asList(provinces.getDisplayedValues()).indexOf("广东省"));
        // Set directly, without the listener; the assertion below expects position 2 to be 深圳市.
        cities.setValue(2);
        view.findViewById(R.id.citypicker_sure).performClick();
        // heard is never cleared, so each assertion expects everything appended so far.
        assertEquals("浙江省-宁波市广东省-深圳市", heard.toString());

        picker.showCityPicker();
        // Cancel both hides the popup and calls onCancel.
        picker.popwindow.getContentView().findViewById(R.id.citypicker_cancel).performClick();
        assertEquals(false, picker.popwindow.isShowing());
        assertEquals("浙江省-宁波市广东省-深圳市cancel", heard.toString());
    }

    @Test
    public void datePickerReturnsTheChosenDateNoLaterThanTheMaximum() {
        // A one-slot array, because the anonymous listener can only capture effectively final
        // locals.
        final int[][] chosen = new int[1][];
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(activity);
        // Each setSelect value is one below the date the confirm returns: 2000-1, 2-1 and 29-1
        // come back as 2000, 2, 29.
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] dates) {
                chosen[0] = dates;
            }

            @Override
            public void onCancel() {
            }
        }).setSelectYear(2000 - 1).setSelectMonth(2 - 1).setSelectDay(29 - 1);
        // The latest date the dialog allows is 15 June 2024.
        builder.setMaxYear(2024);
        builder.setMaxMonth(6);
        builder.setMaxDay(15);
        DatePickerDialog dialog = builder.create();
        dialog.show();
        NumberPicker year = dialog.findViewById(R.id.datepicker_year);
        NumberPicker month = dialog.findViewById(R.id.datepicker_month);
        NumberPicker day = dialog.findViewById(R.id.datepicker_day);
        dialog.findViewById(R.id.datepicker_sure).performClick();
        assertArrayEquals(new int[]{2000, 2, 29}, chosen[0]);

        // 2001 has no 29 February, and 2024 ends at 15 June.
        turn(year, 2001);
        // 29 is clamped to 28 when the year changes to 2001.
        assertEquals(28, day.getValue());
        turn(month, 12);
        // After 31 December is chosen, moving to 2024 clamps both the month and the day to the
        // maximum.
        day.setValue(31);
        turn(year, 2024);
        dialog.findViewById(R.id.datepicker_sure).performClick();
        assertArrayEquals(new int[]{2024, 6, 15}, chosen[0]);
    }
}
