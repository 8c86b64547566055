/*
 * Round trip through QrcodeUtils.createQRImage: a URL with a query and non-ASCII text is drawn at
 * 300 by 320 and decoded with ZXing's QRCodeReader, and the decoded text must equal the input. The
 * NATIVE graphics mode gives the bitmap real pixels to read back.
 */
package com.selnero.tools;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodeUtilsTest {

	@Test
	public void codeDecodesBackToItsText() throws Exception {
		String url = "http://127.0.0.1/reg.html?code=AB12&name=邀请";
		Bitmap bitmap = QrcodeUtils.createQRImage(url, 300, 320);
		assertEquals(300, bitmap.getWidth());
		assertEquals(320, bitmap.getHeight());
		// The array holds 300 × 320 = 96000 ARGB pixels, with a row stride equal to the 300 px
		// width.
		int[] pixels = new int[300 * 320];
		bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 320);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 320, pixels)));
		assertEquals(url, new QRCodeReader().decode(image).getText());
	}
}
