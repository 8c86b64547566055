package com.selnero.jdtt;

import static com.selnero.jdtt.Steps.click;
import static com.selnero.jdtt.Steps.loggedIn;
import static com.selnero.jdtt.Steps.popup;
import static com.selnero.jdtt.Steps.pref;
import static com.selnero.jdtt.Steps.quiet;
import static com.selnero.jdtt.Steps.server;
import static com.selnero.jdtt.Steps.text;
import static com.selnero.jdtt.Steps.toast;
import static com.selnero.jdtt.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.NumberPicker;

import com.selnero.testutil.TestEnv;
import com.selnero.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Editing the profile and changing the avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		Steps.setUp();
	}

	@After
	public void tearDown() throws Exception {
		// FileProvider keeps the roots of this test's storage in a static cache that outlives it
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// The cache field is not public, so access checks are lifted before it is read; the null
		// receiver works because the field is static.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@Test
	public void profileEditsShowAfterAReload() throws Exception {
		loggedIn();
		// The screen is built fresh in each test, and quiet() is called after each burst of work
		// before anything is read back.
		Xun_UsereditActivity edit = Robolectric.setupActivity(Xun_UsereditActivity.class);
		quiet();
		click(edit, R.id.editNick);
		// The nickname and signature popups each take their own text field and are confirmed with
		// their R.id.ok button; popup() returns whichever popup was opened last.
		type(popup(), R.id.setNick, "小明");
		popup().findViewById(R.id.ok).performClick();
		click(edit, R.id.editgraph);
		type(popup(), R.id.setSignature, "天天向上");
		popup().findViewById(R.id.ok).performClick();
		click(edit, R.id.editsex);
		popup().findViewById(R.id.girl).performClick();

		click(edit, R.id.editbirthday);
		// The birthday picker is a Dialog rather than a popup, so it is fetched as the latest
		// dialog.
		Dialog date = ShadowDialog.getLatestDialog();
		((NumberPicker) date.findViewById(R.id.datepicker_year)).setValue(1995);
		((NumberPicker) date.findViewById(R.id.datepicker_month)).setValue(6);
		// Only year and month are set and the day picker is left alone, so the expected text below
		// is 1995-06-01 with a day of 01.
		date.findViewById(R.id.datepicker_sure).performClick();

		click(edit, R.id.editcity);
		NumberPicker province = popup().findViewById(R.id.citypicker_province);
		// The province is found by its displayed name, so the test does not depend on where it
		// sits in the list.
		int guangdong = Arrays.asList(province.getDisplayedValues()).indexOf("广东省");
		province.setValue(guangdong);
		// NumberPicker.setValue does not notify its listener. The listener is fired by hand so the
		// city picker is refilled with this province's cities before 深圳市 is looked up in it.
		shadowOf(province).getOnValueChangeListener().onValueChange(province, 0, guangdong);
		NumberPicker city = popup().findViewById(R.id.citypicker_city);
		city.setValue(Arrays.asList(city.getDisplayedValues()).indexOf("深圳市"));
		popup().findViewById(R.id.citypicker_sure).performClick();
		quiet();

		// With head_json emptied, the reopened screen cannot show the stored copy, so the values
		// checked below come from what it loads again.
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "head_json", "");
		View again = Robolectric.setupActivity(Xun_UsereditActivity.class).getWindow().getDecorView();
		quiet();
		assertEquals("小明", text(again, R.id.Fnick));
		assertEquals("天天向上", text(again, R.id.Signature));
		assertEquals("女", text(again, R.id.xun_sex));
		assertEquals("1995-06-01", text(again, R.id.birthday));
		assertEquals("广东省-深圳市", text(again, R.id.citytext));
	}

	@Test
	public void aTakenPictureIsClippedUploadedAndShown() throws Exception {
		loggedIn();
		Xun_UsereditActivity edit = Robolectric.setupActivity(Xun_UsereditActivity.class);
		quiet();
		click(edit, R.id.editface);
		popup().findViewById(R.id.photograph).performClick();
		IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result carries no data, so the screen has to go on with the file path it
		// chose itself; it then asks for the clip screen.
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult clip = shadowOf(edit).getNextStartedActivityForResult();
		// The clip request names in its path extra the file to clip. The test writes a 300×200 red
		// PNG there, as a camera would.
		String photo = clip.intent.getStringExtra("path");
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(new File(photo))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		Xun_ClipActivity clipper = Robolectric.buildActivity(Xun_ClipActivity.class, clip.intent).setup().visible().get();
		click(clipper, R.id.id_action_clip);
		// Clipping finishes the screen asynchronously, so the test waits for isFinishing() before
		// it reads the result.
		TestEnv.await(clipper::isFinishing);
		Intent result = shadowOf(clipper).getResultIntent();
		assertTrue(new File(result.getStringExtra("path")).exists());
		// Handing the clip result back makes the edit screen upload the picture. The pathall extra
		// must then be an address under the server's files/upload/, and it must match Favatar in
		// head_json.
		shadowOf(edit).receiveResult(clip.intent, Activity.RESULT_OK, result);
		String avatar = result.getStringExtra("pathall");
		assertTrue(avatar, avatar.startsWith(server.base() + "files/upload/"));
		assertEquals(avatar, new JSONObject(pref("head_json")).getString("Favatar"));

		// head_json is cleared again, so the Favatar preference checked after the reload is
		// written by the reopened screen.
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "head_json", "");
		Robolectric.setupActivity(Xun_UsereditActivity.class);
		quiet();
		assertEquals(avatar, pref("Favatar"));
	}

	@Test
	public void aMissingPictureIsNotClipped() {
		// /none.png does not exist, so loading it fails.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Xun_ClipActivity.class).putExtra("path", "/none.png");
		Xun_ClipActivity clipper = Robolectric.buildActivity(Xun_ClipActivity.class, intent).setup().get();
		assertEquals("图片加载失败", toast());
		click(clipper, R.id.id_action_clip);
		// Clipping without a picture opens no dialog; back still finishes the screen.
		assertEquals(null, ShadowDialog.getLatestDialog());
		click(clipper, R.id.back2);
		assertTrue(clipper.isFinishing());
	}
}
