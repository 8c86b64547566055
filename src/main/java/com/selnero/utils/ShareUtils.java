package com.selnero.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.interfaces.GetResultListener;
import com.selnero.tools.ImageTools;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.Call;

/**
 * 分享：微信好友/朋友圈通过微信SDK（scene 0好友，1朋友圈），QQ通过系统分享Intent
 */
public class ShareUtils {

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	/**
	 * 分享网页到微信；imageUrl非空时先下载作缩略图。未安装微信或发送失败时回调onError
	 */
	public static void throughSdkShareWX(Context context, final Activity activity, String title, String description,
			String imageUrl, String webpageUrl, final int scene, final GetResultListener listener) {
		if (!isWXInstalled(activity)) {
			listener.onError();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (imageUrl == null || imageUrl.length() == 0) {
			sendWX(msg, scene, listener);
			return;
		}
		OkHttpUtils.get().url(imageUrl).build().execute(new BitmapCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				sendWX(msg, scene, listener);
			}

			@Override
			public void onResponse(Bitmap bitmap, int id) {
				if (bitmap != null) {
					msg.thumbData = thumb(bitmap);
				}
				sendWX(msg, scene, listener);
			}
		});
	}

	/**
	 * 分享图片到微信
	 */
	public static void shareWXIMG(Activity activity, int scene, Bitmap bitmap) {
		if (!isWXInstalled(activity)) {
			return;
		}
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
		msg.thumbData = thumb(bitmap);
		sendWX(msg, scene, null);
	}

	/**
	 * 分享文字到QQ
	 */
	public static void throughIntentShareQQDesc(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startQQ(activity, intent);
	}

	/**
	 * 分享图片到QQ：先存到缓存目录，再以FileProvider地址交给QQ
	 */
	public static void ShareQQImage(Activity activity, Bitmap bitmap) {
		File file = new File(activity.getCacheDir(), "share/qq_share.png");
		ImageTools.savePhotoToSDCard(bitmap, file.getAbsolutePath());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM,
				FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startQQ(activity, intent);
	}

	private static void startQQ(Activity activity, Intent intent) {
		intent.setPackage(QQ_PACKAGE);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
		}
	}

	private static boolean isWXInstalled(Activity activity) {
		if (MyApp.mWxApi.isWXAppInstalled()) {
			return true;
		}
		Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		return false;
	}

	private static void sendWX(WXMediaMessage msg, int scene, GetResultListener listener) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		boolean sent = MyApp.mWxApi.sendReq(req);
		if (listener == null) {
			return;
		}
		if (sent) {
			listener.onSuccess(req);
		} else {
			listener.onError();
		}
	}

	/**
	 * 微信缩略图：缩到150x150的PNG数据
	 */
	private static byte[] thumb(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createScaledBitmap(bitmap, 150, 150, true).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
