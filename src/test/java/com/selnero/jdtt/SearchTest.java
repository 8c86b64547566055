package com.selnero.jdtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selnero.fragment.Xun_testFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The search jobs, through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void testFragmentShowsItsPageWhenCreated() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Xun_testFragment fragment = new Xun_testFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		assertTrue(fragment.getView().isShown());
		ArrayList<View> found = new ArrayList<View>();
		fragment.getView().findViewsWithText(found, "测试页", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}
}
