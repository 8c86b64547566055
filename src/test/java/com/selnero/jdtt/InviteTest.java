/*
 * Robolectric tests of the invite features run against the stub server. Each test logs a user in
 * and reads that user's invite data straight from the server with call(). It then drives either
 * the face-to-face screen or the invite tab of TabMainActivity and compares the QR poster, the
 * saved file, the clipboard and the outgoing share requests with that data. The list from weChat()
 * is taken before the screen opens, and the tests read the share requests from it. Native graphics
 * mode gives bitmaps real pixels, so decode() can read the poster's QR code with ZXing.
 */
package com.selnero.jdtt;

import static com.selnero.jdtt.EarnEnv.call;
import static com.selnero.jdtt.EarnEnv.login;
import static com.selnero.jdtt.EarnEnv.weChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnero.application.MyApp;
import com.selnero.testutil.TestEnv;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** Invitations: the invite tab and the face-to-face poster. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteTest {
	@Before
	public void setUp() {
		TestEnv.resetManagers();
		TestEnv.server();
	}

	/**
	 * The text of the one upright QR code on a plain poster. Read as a pure barcode: the reader's
	 * finder-pattern search misses some valid codes (about one URL in thirty, by the server's port).
	 */
	static String decode(Bitmap b) throws Exception {
		// getPixels fills the array row by row with a stride of the bitmap width.
		// RGBLuminanceSource needs exactly width times height ints.
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// If no code is found, decode throws, and the test fails there instead of comparing a
		// wrong text.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	private static void tap(int id) {
		// Expects a popup to be showing; the clicked view is looked up in the content of the most
		// recently shown popup window.
		PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(id).performClick();
	}

	@Test
	public void faceToFacePosterDecodesToTheInviteUrlAndIsSavedAndShared() throws Exception {
		String id = login();
		// The Freg field of the server's invite data is the URL the poster's QR code must carry.
		String url = call("UserApp/appInviteCode", "userId", id).getJSONObject("data").getString("Freg");
		List<BaseReq> sent = weChat();
		Xun_mianduimianActivity a = Robolectric.setupActivity(Xun_mianduimianActivity.class);
		ImageView qr = a.findViewById(R.id.xun_qrcode);
		TestEnv.await(() -> qr.getDrawable() != null);
		Bitmap poster = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		// The poster is expected to be 480 pixels wide; its text is then checked by decoding, not
		// by comparing pixels.
		assertEquals(480, poster.getWidth());
		assertEquals(url, decode(poster));

		qr.performClick();
		// Item 0 of the long-press dialog saves the image into DCIM/Camera; the directory must
		// then hold exactly one non-empty file, followed by the success toast.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
		assertEquals("图片保存成功，分享给好友赚取奖励！", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.share).performClick();
		// The share button opens a popup, and its session target sends the first request that
		// weChat() recorded; it must carry the same bitmap shown on screen.
		tap(R.id.popWXSceneSession);
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(poster, ((WXImageObject) req.message.mediaObject).bitmap);
	}

	@Test
	public void inviteTabShowsTheCodeCopiesTheLinkAndSharesThePoster() throws Exception {
		String id = login();
		JSONObject invite = call("UserApp/appInviteCode", "userId", id).getJSONObject("data");
		ActivityController<TabMainActivity> host = Robolectric.buildActivity(TabMainActivity.class).setup();
		TabMainActivity a = host.get();
		a.findViewById(R.id.tabbar3).performClick();
		// The invite page is built after the tab is clicked, so the code view may not exist yet;
		// the wait covers both its creation and its text arriving.
		TestEnv.await(() -> a.findViewById(R.id.yqmid) != null);
		TextView code = a.findViewById(R.id.yqmid);
		TestEnv.await(() -> code.getText().length() > 0);
		assertEquals(invite.getString("FinviteCode"), code.getText().toString());
		// The page's explanatory text from Fexplain is expected at the end of the HTML handed to
		// the WebView.
		assertTrue(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.endsWith(invite.getString("Fexplain")));
		a.findViewById(R.id.copytext).performClick();
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(invite.getString("FshortUrl"), clip.getPrimaryClip().getItemAt(0).getText().toString());

		// Keeps the API object from before weChat() is called. Putting it back later makes the app
		// report that no WeChat client is installed.
		IWXAPI none = MyApp.mWxApi;
		List<BaseReq> sent = weChat();
		a.findViewById(R.id.weixinhaoyou).performClick();
		TestEnv.await(() -> !sent.isEmpty());
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(invite.getString("Freg"), decode(((WXImageObject) req.message.mediaObject).bitmap));

		// Resumes the activity, as after returning from a share, before the next share button is
		// tapped.
		host.pause().resume();
		MyApp.mWxApi = none;
		a.findViewById(R.id.pengyouquan).performClick();
		TestEnv.await(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
		host.pause().resume();
		a.findViewById(R.id.qqyaoqing).performClick();
		TestEnv.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent qq = shadowOf(a).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", qq.getPackage());
		// The share to the package checked above must attach the poster as a stream extra.
		assertTrue(qq.hasExtra(Intent.EXTRA_STREAM));
	}
}
