/*
 * Shows a dialog of year, month and day NumberPicker wheels, set up from a Builder that the dialog
 * keeps and reads again later. The constructor sets the years from 1900 to the maximum year and
 * puts the wheels at the builder's start date. It then calls limit, which runs again whenever the
 * year or month wheel turns, so the month and day ranges fit the shown year and month. OK and
 * cancel both dismiss the dialog first, then tell the listener, if any.
 */
package com.quataro.base.widget.looperpicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.quataro.base.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A dialog of year, month and day wheels that returns the chosen date, no later than the maximum
 * the builder sets.
 */
public class DatePickerDialog extends Dialog {
    /**
     * Earliest year the year wheel offers.
     */
    private static final int MIN_YEAR = 1900;
    private final Builder mParams;
    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;

    private DatePickerDialog(Context context, final Builder params) {
        super(context);
        this.mParams = params;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_datepicker);
        mYear = findViewById(R.id.datepicker_year);
        mMonth = findViewById(R.id.datepicker_month);
        mDay = findViewById(R.id.datepicker_day);
        mYear.setMinValue(MIN_YEAR);
        mYear.setMaxValue(params.maxYear);
        mMonth.setMinValue(1);
        mMonth.setMaxValue(12);
        mDay.setMinValue(1);
        // The day wheel starts wide at 31 so that the start day can be set; limit then narrows it
        // to the real month length.
        mDay.setMaxValue(31);
        // The builder keeps year, month and day one less than shown, so each gets 1 added. The
        // default year, the current year less one, shows the current year, and month 0 with day 0
        // shows 1 January.
        mYear.setValue(params.selectYear + 1);
        mMonth.setValue(params.selectMonth + 1);
        mDay.setValue(params.selectDay + 1);
        // Runs after the values are set, so a start day of 31 in a 30-day month moves back to 30.
        limit();
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                limit();
            }
        };
        mYear.setOnValueChangedListener(onChange);
        // The day wheel has no listener, because its value never changes the other wheels' ranges.
        mMonth.setOnValueChangedListener(onChange);
        findViewById(R.id.datepicker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (params.listener != null) params.listener.onCancel();
            }
        });
        findViewById(R.id.datepicker_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (params.listener != null)
                    params.listener.onDateSelected(new int[]{mYear.getValue(), mMonth.getValue(), mDay.getValue()});
            }
        });
    }

    /**
     * Keeps the months and days to those of the chosen month and year, and to no later than the
     * maximum date. A wheel's value past its new end moves back to the end.
     */
    private void limit() {
        boolean lastYear = mYear.getValue() == mParams.maxYear;
        // The month is read only after this cap, so the day count uses the month as clamped.
        mMonth.setMaxValue(lastYear ? mParams.maxMonth : 12);
        // GregorianCalendar counts months from 0, hence the minus one; February gives 28 or 29
        // depending on the year.
        int days = new GregorianCalendar(mYear.getValue(), mMonth.getValue() - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        // Only the maximum month of the maximum year caps the day: with maxMonth 6 and maxDay 15,
        // June of that year offers days 1 to 15 instead of 30.
        mDay.setMaxValue(lastYear && mMonth.getValue() == mParams.maxMonth ? Math.min(days, mParams.maxDay) : days);
    }

    public interface OnDateSelectedListener {
        /**
         * dates: year, month (1-12), day (1-31).
         */
        void onDateSelected(int[] dates);

        void onCancel();
    }

    public static class Builder {
        private final Context context;
        private OnDateSelectedListener listener;
        /**
         * Stored one less than shown, like the month and day.
         */
        private int selectYear = DateUtil.getYear() - 1;
        private int selectMonth = 0;
        private int selectDay = 0;
        /**
         * With these defaults, any date up to the end of the current year can be picked.
         */
        private int maxYear = DateUtil.getYear();
        private int maxMonth = 12;
        private int maxDay = 31;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The year shown first, less one, as the months and days are counted from 0.
         */
        public Builder setSelectYear(int year) {
            this.selectYear = year;
            return this;
        }

        /**
         * The month shown first, counted from 0.
         */
        public Builder setSelectMonth(int month) {
            this.selectMonth = month;
            return this;
        }

        /**
         * The day shown first, counted from 0.
         */
        public Builder setSelectDay(int day) {
            this.selectDay = day;
            return this;
        }

        public Builder setMaxYear(int year) {
            this.maxYear = year;
            return this;
        }

        public Builder setMaxMonth(int month) {
            this.maxMonth = month;
            return this;
        }

        public Builder setMaxDay(int day) {
            this.maxDay = day;
            return this;
        }

        public DatePickerDialog create() {
            return new DatePickerDialog(context, this);
        }
    }
}
