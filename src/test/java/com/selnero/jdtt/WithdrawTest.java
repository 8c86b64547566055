package com.selnero.jdtt;

import static com.selnero.jdtt.EarnEnv.call;
import static com.selnero.jdtt.EarnEnv.fundedUser;
import static com.selnero.jdtt.EarnEnv.pull;
import static com.selnero.jdtt.EarnEnv.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.selnero.testutil.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Withdrawals: the withdraw centre and the log of withdrawals. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
	@Before
	public void setUp() {
		TestEnv.resetManagers();
		TestEnv.server();
	}

	private static List<String> amounts(int from, int to) {
		List<String> out = new ArrayList<String>();
		for (int i = from; i >= to; i--) out.add(String.format("0.%02d元", i));
		return out;
	}

	@Test
	public void logShowsRowsAndPullsNewerAndOlderWithoutRepeats() throws Exception {
		String id = fundedUser();
		for (int i = 1; i <= 12; i++)
			call("Withdraw/addDraw", "userId", id, "form[money]", String.format("0.%02d", i), "form[type]", "1");
		Xun_tixianlogActivity log = Robolectric.setupActivity(Xun_tixianlogActivity.class);
		final ListView list = (ListView) log.findViewById(R.id.mylistview);
		TestEnv.await(() -> list.getAdapter() != null);
		assertEquals(amounts(12, 3), rows(list, R.id.price));
		assertEquals("支付宝待打款", rows(list, R.id.title).get(0));

		call("Withdraw/addDraw", "userId", id, "form[money]", "0.13", "form[type]", "1");
		pull(log.findViewById(R.id.shuaxin), 800);
		TestEnv.await(() -> list.getAdapter().getCount() == 11);
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		pull(log.findViewById(R.id.shuaxin), -400);
		TestEnv.await(() -> list.getAdapter().getCount() >= 13);
		assertEquals(amounts(13, 1), rows(list, R.id.price));
	}
}
