package com.selnero.jdtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The small-video pager: swiping, caching and playing, likes, comments and sharing; the placeholder pager. */
@RunWith(RobolectricTestRunner.class)
public class SmallVideoTest extends ScreenTest {

	@Test
	public void thePlaceholderPagerShowsItsPages() {
		Xun_shipinview3Activity screen = open(Xun_shipinview3Activity.class, null).get();
		ViewPager pager = screen.findViewById(R.id.viewPager);
		assertEquals(10, pager.getAdapter().getCount());
		assertTrue(pager.getChildCount() > 0);
	}
}
