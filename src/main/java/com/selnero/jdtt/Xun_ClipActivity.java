/*
 * Crops a picture chosen elsewhere and makes it the user's avatar. The image path arrives as the
 * "path" intent extra and is loaded into a ClipImageLayout. The clip button cuts the crop, scales
 * it to 150 by 150, saves it to external storage and uploads it as Base64. A successful upload
 * yields an imgPath, which edithead then registers as the avatar. On success the activity returns
 * RESULT_OK with both the local file path and the server's avatar value. One loading dialog field
 * is shared across this chain and closed at each of its endpoints.
 */
package com.selnero.jdtt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.tools.ImageTools;
import com.selnero.tools.encode;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.ClipImageLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;

import org.json.JSONObject;

public class Xun_ClipActivity extends BaseActivity2
{

	private TextView back;
	private Context context;
	private TextView id_action_back;

	private ClipImageLayout mClipImageLayout;
	/**
	 * path is the source image from the intent; path2 is where the scaled crop is saved and is the
	 * "path" value handed back to the caller.
	 */
	private String path;
	private String path2;
	/**
	 * Holds whichever loading dialog is current; the click handler, headupload and the callbacks
	 * of both requests each overwrite or close it.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xun_activity_clipimage);
		context = this;
		MyApp.getInstance().addActivity(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		back = this.findViewById(R.id.back2);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		id_action_back = findViewById(R.id.id_action_back);
		id_action_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		path = this.getIntent().getStringExtra("path");
		// A missing or nonexistent file, or a failed decode, shows a toast and returns before the
		// clip button gets its listener, leaving only the two back controls working.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// ImageTools.convertToBitmap is passed 600 and 600 as its size arguments; a null result is
		// handled just below.
		Bitmap bitmap = ImageTools.convertToBitmap(path, 600, 600);
		if (bitmap == null) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		mClipImageLayout = findViewById(R.id.id_clipImageLayout);
		mClipImageLayout.setBitmap(bitmap);
		Button mBtnOk = findViewById(R.id.id_action_clip);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This first dialog covers only cutting and saving and is closed before the
				// upload, which opens its own.
				dialog = ProgressUtils.createLoadingDialog(context, "请稍候...");
				Bitmap bitmap = mClipImageLayout.clip();
				// The crop is forced to exactly 150 by 150 before it is both saved locally and
				// uploaded.
				bitmap = zoomImage(bitmap, 150, 150);
				// path2 is one fixed file under the external storage root, so each clip overwrites
				// the previous one.
				path2 = Environment.getExternalStorageDirectory() + "/ClipHeadPhoto/cache/headcache.png";
				ImageTools.savePhotoToSDCard(bitmap, path2);
				ProgressUtils.closeDialog(dialog);
				try {
					headupload(bitmap);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void headupload(final Bitmap bitmap) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		dialog = ProgressUtils.createLoadingDialog(context, "请稍候...");
		// The same userId feeds both the uploaded file name and the userId parameter.
		String userId = LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId();
		String headbase64 = bitmapToBase64(bitmap);

		// The Base64 text is sent as a data URI, with the JPEG type prefix put in front.
		headbase64 = "data:image/jpeg;base64," + headbase64;
		if (headbase64 != null) {
			OkHttpUtils//
					.post()//
					.url(encode.encode(XunUrl.upFile))//
					.addHeader("Accept-Encoding", "utf-8")//
					.addParams("category", "user")//
					.addParams("folder", "avatar")//
					.addParams("base64", headbase64)//
					.addParams("file_name", EncoderByMd5(userId + "_appkuaixun") + ".png")//
					.addParams("userId", userId)//
					.build()//
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							ProgressUtils.closeDialog(dialog);
							Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(String response, int id) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								int status = jsonObject.getInt("status");
								// On status 1 the dialog stays open, and edithead closes it when
								// the second request finishes; every other outcome closes it here.
								if (status == 1) {
									String imgPath = jsonObject.getString("imgPath");

									edithead(imgPath);
								} else {
									ProgressUtils.closeDialog(dialog);
									Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
								}
							} catch (org.json.JSONException e) {
								ProgressUtils.closeDialog(dialog);
								Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			ProgressUtils.closeDialog(dialog);
			Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The second step of the upload: it records the uploaded imgPath as the user's avatar and
	 * closes the shared dialog first in both callbacks.
	 */
	private void edithead(String imgPath) {
		OkHttpUtils//
				.post()//
				.url(encode.encode(XunUrl.modifyAvatar))//
				.addHeader("Accept-Encoding", "utf-8")//
				.addParams("form[avatar]", imgPath)//
				.addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())//
				.build()//
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						ProgressUtils.closeDialog(dialog);
						Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int id) {
						ProgressUtils.closeDialog(dialog);
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getInt("status") == 1) {
								JSONObject data;
								String Favatar = "";
								// data may arrive as something other than an object, in which case
								// Favatar stays empty and is still returned.
								if (JSONObject.class.isInstance(jsonObject.get("data"))) {
									data = jsonObject.getJSONObject("data");
									Favatar = data.getString("Favatar");
								}
								// The result carries the local saved file as "path" and the
								// server's avatar value as "pathall"; finishing returns both to
								// the caller.
								Intent mIntent = new Intent();
								mIntent.putExtra("path", path2);
								mIntent.putExtra("pathall", Favatar);
								setResult(RESULT_OK, mIntent);
								finish();
							} else {
								Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (org.json.JSONException e) {
							Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 and then as Base64 with Base64.DEFAULT flags,
	 * which wrap lines; it returns null for a null bitmap or an IOException.
	 */
	private String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				// toByteArray still works after close because closing a ByteArrayOutputStream has
				// no effect on its buffer.
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private String EncoderByMd5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// 确定计算方法
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// 摘要数组的十六进制文本（32位小写）
		return String.format("%032x", new BigInteger(1, md5.digest(str.getBytes("utf-8"))));
	}

	/**
	 * Scales each axis on its own, so aspect ratio is not kept; for a 300 by 200 input and a 150
	 * by 150 target, the scales are 0.5 and 0.75, and the output is 150 by 150.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
		return bitmap;
	}

	/**
	 * Returning false means touches that reach the activity itself are never consumed here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
