/*
 * Tests XRefreshView2 wrapped around a three-row ListView, using synthetic drags on Robolectric's
 * paused main looper. Each test checks which listener calls a gesture triggers, and uses
 * list.getTop() to see how far a header or footer pushes the list and whether it returns to 0
 * after a stop.
 */
package com.quataro.base.widget.xrefreshview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quataro.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Runs under a plain Application, so the test needs no app-specific startup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XRefreshView2Test {
    private XRefreshView2 view;
    private ListView list;
    private final StringBuilder heard = new StringBuilder();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new XRefreshView2(activity);
        list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        view.addView(list);
        view.setXRefreshViewListener(new XRefreshView2.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                heard.append("refresh ");
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                heard.append(isSilence ? "auto " : "more ");
            }
        });
        // Attaching the view to the activity gets it laid out; the idle call then runs the queued
        // layout.
        activity.setContentView(view);
        idle();
    }

    /**
     * Runs every task already posted to the paused main looper.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A gesture of one DOWN, ten evenly spaced MOVEs and an UP. For example, drag(50, 450) moves
     * 40 px per step, and idling after each step lets posted work run the way it would between
     * real frames.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
            idle();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, toY, 0));
        idle();
    }

    @Test
    public void pullDownPastTheHeaderRefreshesAndStopRestores() {
        // A 30 px pull refreshes nothing and leaves the list at the top.
        drag(50, 80);
        assertEquals("a short pull springs back", "", heard.toString());
        assertEquals(0, list.getTop());

        // With setTopdp(100), a drag starting at y 300 is refused, while one starting at y 50
        // still refreshes below.
        view.setTopdp(100);
        drag(300, 700);
        assertEquals("a pull starting below the top zone doesn't refresh", "", heard.toString());

        drag(50, 450);
        assertEquals("refresh ", heard.toString());
        // While refreshing, the header keeps the list pushed down.
        int headerHeight = list.getTop();
        assertEquals(true, headerHeight > 0);
        drag(50, 450);
        assertEquals("no second refresh while one runs", "refresh ", heard.toString());

        // stopRefresh(3) puts the count into the tip text. The list moves back only after two
        // seconds of looper time.
        view.stopRefresh(3);
        idle();
        TextView tips = view.findViewById(R.id.xun_refresh_tips);
        assertEquals("又为您更新了3条信息", tips.getText().toString());
        assertEquals(true, list.getTop() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, list.getTop());

        view.setPullRefreshEnable(false);
        drag(50, 450);
        assertEquals("refresh ", heard.toString());
    }

    @Test
    public void pullUpAtTheBottomLoadsMoreAndStopRestores() {
        // Dragging upward asks for more only once setPullLoadEnable(true) has been called.
        drag(600, 200);
        assertEquals("loading stays off until enabled", "", heard.toString());

        view.setPullLoadEnable(true);
        drag(600, 200);
        assertEquals("more ", heard.toString());
        assertEquals(true, list.getTop() < 0);
        view.stopLoadMore();
        idle();
        assertEquals(0, list.getTop());

        // With auto loading on, even a 10 px upward drag calls onLoadMore(true), which shows up as
        // "auto".
        view.setAutoLoadMore(true);
        drag(600, 590);
        assertEquals("more auto ", heard.toString());
    }
}
