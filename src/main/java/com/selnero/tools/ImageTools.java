/*
 * Loads an image in two passes, first reading only its size, then decoding at a power-of-two
 * scale, and writes bitmaps out as PNG files.
 */
package com.selnero.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件的读取（按尺寸缩小）和保存
 */
public class ImageTools {

	/**
	 * 读取图片，宽高缩到不大于w、h附近（按2的幂采样）；失败返回null
	 */
	public static Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
		// no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// For a 4000x3000 file with w 1000 and h 800: sample 1 passes (2000, 1500), sample 2 fails
		// (750 < 800), so the decode is 2000x1500.
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 以PNG保存图片，目录不存在时先创建
	 */
	public static void savePhotoToSDCard(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so Android ignores the quality value 100.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
