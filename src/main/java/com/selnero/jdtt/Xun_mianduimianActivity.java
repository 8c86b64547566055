/*
 * Builds and shares an invitation poster for the current user. okhttp posts the user id and fills
 * the map field from the reply. request_bgimg gets the background image named by "Fimage", from
 * ACache or from the network, and showQrcode draws a QR code of "Freg" on it at the position and
 * size the reply gives. The finished poster is shown in xun_qrcode and kept in mBitmap. Tapping
 * the poster offers to save it as a JPEG under DCIM/Camera. The share button opens a popup whose
 * WeChat and QQ options send mBitmap through ShareUtils; shareflag blocks a second share until
 * onResume clears it.
 */
package com.selnero.jdtt;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.tools.QrcodeUtils;
import com.selnero.tools.encode;
import com.selnero.utils.ACache;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.ShareUtils;
import com.selnero.utils.XunUrl;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Xun_mianduimianActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    private Context context;
    /**
     * Filled in okhttp's callback with the twelve fields of the invite reply as text.
     * request_bgimg and showQrcode read it, and Fwidth, Fheight, Fleft and Ftop must parse as
     * integers.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private ImageView xun_qrcode;
    private Dialog dialog;
    private ACache mCache;
    /**
     * Holds the finished poster. It stays null until showQrcode runs, and until then the share
     * options do nothing.
     */
    private Bitmap mBitmap = null;

    // 分享标记 -1 未分享 0 微信好友 1 微信朋友圈 2 QQ
    private int shareflag = -1;


    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the user comes back from the sharing app. For example, choosing the timeline
        // sets the flag to 1, and on return it goes back to -1 so another share can start.
        if (shareflag != -1) {
            shareflag = -1;
        }
    }

    private LinearLayout share;
    private LayoutInflater layoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.xun_mianduimian);

        context = this;

        back = findViewById(R.id.back);
        back.setOnClickListener(this);


        share = findViewById(R.id.share);
        share.setOnClickListener(this);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        xun_qrcode = findViewById(R.id.xun_qrcode);
        xun_qrcode.setOnClickListener(this);

        mCache = ACache.get(context);
        requestAllPower();
        initView();
    }

    public void requestAllPower() {
        // Checks read access, asks the system about a rationale for write access, and requests
        // both permissions with request code 1. No request is made when a rationale is advised.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }

    }


    private void initView() {

        okhttp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 返回
                finish();
                break;

            case R.id.share:
                showPopupWindow(share);
                break;

            case R.id.xun_qrcode:
                createBuilder();
                break;
        }
    }

    private void createBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // showQrcode sets the image with setImageBitmap, which is what makes the drawable
                // a BitmapDrawable for the cast below.
                if (xun_qrcode.getDrawable() != null) {
                    if (((BitmapDrawable) xun_qrcode.getDrawable()).getBitmap() != null) {
                        saveCroppedImage(((BitmapDrawable) xun_qrcode.getDrawable()).getBitmap());
                    }
                }
            }
        });
        builder.show();
    }

    private void saveCroppedImage(Bitmap croppedImage) {
        // mkdir creates only the last folder, so the public DCIM directory must already exist.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera");
        if (!file.exists()) {
            file.mkdir();
        }
        Date _date = new Date();
        // The name carries a timestamp down to the second, so two saves within the same second
        // write to the same file.
        String _format = new SimpleDateFormat("yyyyMMddHHmmss").format(_date);
        String date_img_name = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera/IMG" + _format + ".jpg";
        Log.e("TAG", "saveCroppedImage: ---" + date_img_name);
        file = new File(date_img_name);
        try {
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            // Writes JPEG at quality 50 out of 100.
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
            fOut.flush();
            fOut.close();
            // The success toast comes only after the stream is closed. An IOException is just
            // logged, with no message to the user.
            Toast.makeText(context, "图片保存成功，分享给好友赚取奖励！", Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void okhttp() {
        // Every failure branch below closes this dialog. On success, showQrcode closes it at the
        // end.
        dialog = ProgressUtils.createLoadingDialog(context, "加载中...");

        OkHttpUtils.post().url(encode.encode(XunUrl.appInviteCode))
                .addHeader("Accept-Encoding", "utf-8")
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ProgressUtils.closeDialog(dialog);
                        Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String s, int id) {

                        System.out.println("s:" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int status = jsonObject.getInt("status");
                            // The reply must have status 1 and an object under "data"; any other
                            // shape gets the same "data error" toast.
                            if (status == 1) {
                                if (JSONObject.class.isInstance(jsonObject.get("data"))) {
                                    JSONObject dataobject = jsonObject.getJSONObject("data");
                                    map = new HashMap<String, String>();
                                    // getString throws when any of these keys is missing, and the
                                    // catch at the end handles it like any other bad reply.
                                    map.put("Ftype", dataobject.getString("Ftype"));
                                    map.put("Ftitle", dataobject.getString("Ftitle"));
                                    map.put("Fdesc", dataobject.getString("Fdesc"));
                                    map.put("Fimage", dataobject.getString("Fimage"));
                                    map.put("Freg", dataobject.getString("Freg"));
                                    map.put("Fwidth", dataobject.getString("Fwidth"));
                                    map.put("Fheight", dataobject.getString("Fheight"));
                                    map.put("Ftop", dataobject.getString("Ftop"));
                                    map.put("Fleft", dataobject.getString("Fleft"));
                                    map.put("FinviteCode", dataobject.getString("FinviteCode"));
                                    map.put("FshortUrl", dataobject.getString("FshortUrl"));
                                    map.put("Fexplain", dataobject.getString("Fexplain"));

                                    // Keeps the raw invite data in preferences under
                                    // "yaoqing_json".
                                    PreferenceUtils.setPrefString(Xun_mianduimianActivity.this.context, "yaoqing_json", dataobject.toString());
                                    request_bgimg();
                                } else {
                                    ProgressUtils.closeDialog(dialog);
                                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ProgressUtils.closeDialog(dialog);
                                Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            ProgressUtils.closeDialog(dialog);
                            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });

    }


    private void request_bgimg() {
        // The Fimage URL is both the download address and the ACache key, so one image is fetched
        // once and then read from the cache.
        final String finalImg = map.get("Fimage");
        Bitmap bgimg = mCache.getAsBitmap(finalImg);
        if (bgimg == null) {
            OkHttpUtils.get().url(finalImg)
                    .addHeader("Accept-Encoding", "utf-8")
                    .build()
                    .execute(new BitmapCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ProgressUtils.closeDialog(dialog);
                            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Bitmap bitmap, int id) {
                            if (bitmap != null) {
                                showQrcode(bitmap);
                                // Cached only after the poster is drawn, so a failed download
                                // leaves nothing in the cache.
                                mCache.put(finalImg, bitmap);
                            } else {
                                ProgressUtils.closeDialog(dialog);
                                Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        } else {
            showQrcode(bgimg);
        }
    }

    private void showQrcode(Bitmap bgimg) {
        String Freg = map.get("Freg");

        // A mutable RGB_565 copy of the background image, so the canvas below can draw on the
        // bitmap made from it.
        Bitmap src = bgimg.copy(Bitmap.Config.RGB_565, true);
        // The QR code encodes Freg at Fwidth by Fheight pixels. Both must be decimal integer text
        // for Integer.parseInt.
        Bitmap qrcode = QrcodeUtils.createQRImage(Freg, Integer.parseInt(map.get("Fwidth")), Integer.parseInt(map.get("Fheight")));


        Bitmap icon = Bitmap.createBitmap(src);
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint();
        int sw = src.getWidth();
        int sh = src.getHeight();
        int hl = qrcode.getWidth();
        int hh = qrcode.getHeight();
        canvas.drawBitmap(src, 0, 0, paint);

        paint = new Paint();
        // Fleft and Ftop give the QR code's top-left corner in background pixels. For example,
        // "120" and "800" place it at x=120, y=800.
        canvas.drawBitmap(qrcode, Integer.parseInt(map.get("Fleft")), Integer.parseInt(map.get("Ftop")), paint);
        canvas.save();
        canvas.restore();
        xun_qrcode.setImageBitmap(icon);
        // Setting this is what lets the share options in the popup start working.
        mBitmap = icon;

        ProgressUtils.closeDialog(dialog);
    }


    private PopupWindow popWindow;
    private LinearLayout popWXSceneTimeline, popWXSceneSession, popqq;
    private RelativeLayout select_home;
    private TextView cancel;

    /**
     * Called only once, when the popup is first built, to wire its buttons. Each button dismisses
     * the popup; the share buttons also share, but only when no share is pending and a poster
     * exists.
     */
    public void initPop(View view) {

        select_home = view
                .findViewById(R.id.select_home);
        // A tap on the popup's backdrop closes it without sharing.
        select_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        // 取消
        cancel = view
                .findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        //朋友圈
        popWXSceneTimeline = view
                .findViewById(R.id.popWXSceneTimeline);
        popWXSceneTimeline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // Shares nothing while another share is pending (shareflag other than -1) or
                // before the poster is drawn.
                if (shareflag == -1 && mBitmap != null)
                    WXTimeline();
            }
        });
        //微信好友
        popWXSceneSession = view
                .findViewById(R.id.popWXSceneSession);
        popWXSceneSession.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                if (shareflag == -1 && mBitmap != null)
                    WXSession();
            }
        });
        //QQ
        popqq = view
                .findViewById(R.id.popqq);
        popqq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                if (shareflag == -1 && mBitmap != null)
                    shareqq();
            }
        });

    }

    /**
     * 显示popupWindow
     */
    private void showPopupWindow(View view) {
        // 一个自定义的布局，作为显示的内容
        if (popWindow == null) {
            // The popup is built once and reused, so initPop does not add listeners again on later
            // opens.
            View contentView = layoutInflater.inflate(
                    R.layout.xun_pop_share, null);

            popWindow = new PopupWindow(contentView,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);

            initPop(contentView);
        }

        popWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popWindow.setFocusable(true);// 取得焦点
        // 注意 要是点击外部空白处弹框消息 那么必须给弹框设置一个背景色 不然是不起作用的
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Shows the popup centred in the window of the view passed in.
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    private void WXTimeline() {
        shareflag = 1;
        // Passes 1, matching the flag value for the WeChat timeline.
        ShareUtils.shareWXIMG(this, 1, mBitmap);

    }

    private void WXSession() {
        shareflag = 0;
        // Passes 0, matching the flag value for a WeChat friend.
        ShareUtils.shareWXIMG(this, 0, mBitmap);
    }

    private void shareqq() {
        shareflag = 2;
        // Sets flag 2 and sends the poster to QQ.
        ShareUtils.ShareQQImage(this, mBitmap);
    }


}
