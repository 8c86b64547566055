/*
 * Profile editing screen: it shows the user's profile, lets the user change each field, and saves
 * each change to the server. It fills its labels from a profile JSON cached in preferences under
 * "head_json", then calls getHead, which fetches the server copy, rewrites that cache and runs
 * loadHead again. Each editable row opens one of four popups, a date dialog or the city wheel. The
 * shared ispop flag is set when one opens and cleared by its dismiss listener, so only one picker
 * shows at a time. Each accepted edit updates its label and posts that one field to the
 * modifyMyInfo URL; sex, nickname and avatar are also merged into the cached JSON. A new avatar
 * comes from the camera or the gallery, passes through Xun_ClipActivity, and returns here under
 * the IMAGE_COMPLETE request code.
 */
package com.selnero.jdtt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.expressive.ExpressiveManagerActivity;
import com.selnero.tools.encode;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.CircleImageView;
import com.squareup.picasso.Picasso;
import com.quataro.base.lljjcoder.Interface.OnCityItemClickListener;
import com.quataro.base.lljjcoder.bean.CityBean;
import com.quataro.base.lljjcoder.bean.DistrictBean;
import com.quataro.base.lljjcoder.bean.ProvinceBean;
import com.quataro.base.lljjcoder.citywheel.CityConfig;
import com.quataro.base.lljjcoder.style.citylist.Toast.ToastUtils;
import com.quataro.base.lljjcoder.style.citypickerview.CityPickerView;
import com.quataro.base.widget.looperpicker.DatePickerDialog;
import com.quataro.base.widget.looperpicker.DateUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that every row registered in initListener is routed to the
 * single onClick switch by view id.
 */
public class Xun_UsereditActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout editsex,editgraph,editNick;
    private CircleImageView face;
    /**
     * Labels showing the current profile values; loadHead, the popups and the pickers write to
     * them, and their text is what gets posted to the server.
     */
    private TextView birthday, citytext, Fnick, xun_sex, Signature, Fmobile;
    private Context context;
    /**
     * The photo and sex popups are built once and reused; the signature and nickname popups are
     * rebuilt on every show so their edit boxes start from the current label text.
     */
    private PopupWindow popWindow;
    private PopupWindow popWindow2;
    private PopupWindow popWindow3;
    private PopupWindow popWindow4;
    /**
     * Each initPop method reassigns this field to the backdrop view of its own popup; listeners
     * already attached keep the view they were bound to.
     */
    private RelativeLayout selectimg_home;
    /**
     * Path of the most recently chosen or captured image, handed to Xun_ClipActivity under the
     * extra "path".
     */
    private String path;
    /**
     * Ends with "/" so that photoSavePath + photoSaveName forms the full file path without another
     * separator.
     */
    private String photoSavePath;//保存路径
    private String photoSaveName;//图片名
    /**
     * Request codes for startActivityForResult; their distinct values let onActivityResult tell
     * the gallery, camera and crop results apart.
     */
    public static final int IMAGE_COMPLETE = 2;//结果
    public static final int PHOTOTAKE = 1;//拍照
    public static final int PHOTOZOOM = 0; // 相册
    private TextView photograph, albums, cancel, boy, girl, setSignature, ok, setNick;
    private LayoutInflater layoutInflater;
    /**
     * Cached profile JSON read from preferences; an empty string means nothing is cached yet.
     */
    private String head_json;
    private Dialog dateDialog;
    /**
     * True while a popup, the date dialog or the city wheel is open; onClick ignores the editing
     * rows until a dismiss listener sets it back to false.
     */
    private boolean ispop = false;
    /**
     * Blocks a second tap on the phone row from starting a second activity; onResume clears it, so
     * the row works again after returning to this screen.
     */
    private boolean isLocation = false;

    /**
     * Must be initialised with init(this) in initListener before wheel() shows it.
     */
    CityPickerView mCityPickerView = new CityPickerView();

    public boolean isIspop() {
        return ispop;
    }

    public void setIspop(boolean ispop) {
        this.ispop = ispop;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the phone row each time the screen comes back into view, including after
        // returning from the phone screen that the row opened.
        isLocation = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xun_edituser);
        MyApp.getInstance().addActivity(this);
        // Stored before initView runs, because loadHead, getHead and setloadimg read preferences
        // and start requests through this context.
        context = this;
        //声明
        editsex=findViewById(R.id.editsex);
        editgraph=findViewById(R.id.editgraph);
        editNick=findViewById(R.id.editNick);
        face=findViewById(R.id.face);
        birthday=findViewById(R.id.birthday);
        citytext=findViewById(R.id.citytext);
        Fnick=findViewById(R.id.Fnick);
        xun_sex=findViewById(R.id.xun_sex);
        Signature=findViewById(R.id.Signature);
        Fmobile=findViewById(R.id.Fmobile);
        // initView runs before initListener: it loads cached data and starts the server refresh,
        // while initListener only wires up taps and the city picker.
        initView();
        initListener();
    }

    /**
     * 添加监听
     */
    private void initListener() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.editface).setOnClickListener(this);
        findViewById(R.id.editbirthday).setOnClickListener(this);
        findViewById(R.id.edittel).setOnClickListener(this);
        findViewById(R.id.editcity).setOnClickListener(this);
        findViewById(R.id.editControl).setOnClickListener(this);
        editsex.setOnClickListener(this);
        editsex.setOnClickListener(this);
        editNick.setOnClickListener(this);
        editgraph.setOnClickListener(this);
        // Prepares the city picker with this activity so that wheel() can later configure and show
        // it.
        mCityPickerView.init(this);
    }

    /**
     * 初始化
     */
    private void initView() {

        // Kept for the showPopupWindow methods, which inflate their popup layouts with it.
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // 存放照片的文件夹
        File savedir = new File(Environment.getExternalStorageDirectory(), "ClipHeadPhoto/cache");
        // Creates the camera output folder, together with any missing parent folders, so the
        // capture target file can be written.
        if (!savedir.exists()) {
            savedir.mkdirs();
        }
        // Must name the same folder as savedir, because onActivityResult joins this path with
        // photoSaveName to find the captured photo.
        photoSavePath = Environment.getExternalStorageDirectory() + "/ClipHeadPhoto/cache/";
        photoSaveName = System.currentTimeMillis() + ".png";

        // Shows the cached profile at once; getHead then replaces it with the server copy when the
        // request succeeds.
        loadHead();
        getHead();
    }

    private void loadHead() {

        // With no cached JSON nothing is filled and the labels keep their layout defaults.
        head_json = PreferenceUtils.getPrefString(context, "head_json", "");
        if (!head_json.equals("")) {
            try {
                JSONObject head = new JSONObject(head_json);
                // The server can send the literal text "null" as well as an empty string, so both
                // are treated as unset. getString throws when a key is missing, which skips all
                // the fields after it through the catch below.
                if (!head.getString("Fnick").equals("null") && !head.getString("Fnick").equals("")) {
                    Fnick.setText(head.getString("Fnick"));
                }
                // Fsex "1" shows the boy image and label and "2" the girl ones; any other value
                // leaves the label and image unchanged.
                if (head.getString("Fsex").equals("1")) {
                    face.setImageDrawable(getResources().getDrawable(R.mipmap.xun_boy));
                    xun_sex.setText("男");
                    xun_sex.setTextColor(0xFF555555);
                } else if (head.getString("Fsex").equals("2")) {
                    face.setImageDrawable(getResources().getDrawable(R.mipmap.xun_girl));
                    xun_sex.setText("女");
                    xun_sex.setTextColor(0xFF555555);
                }
                // Runs after the sex branch so that a real avatar URL replaces the default image
                // set just above.
                setloadimg(head.getString("Favatar"), R.id.face);
                if (!head.getString("Fbirthday").equals("null") && !head.getString("Fbirthday").equals("")) {
                    birthday.setText(head.getString("Fbirthday"));
                    birthday.setTextColor(0xFF555555);
                }
                if (!head.getString("FcityArea").equals("null") && !head.getString("FcityArea").equals("")) {
                    citytext.setText(head.getString("FcityArea"));
                    citytext.setTextColor(0xFF555555);
                }
                if (!head.getString("Fsignature").equals("null") && !head.getString("Fsignature").equals("")) {
                    Signature.setText(head.getString("Fsignature"));
                    Signature.setTextColor(0xFF555555);
                }
                // 设置是否已经绑定了手机号
                if (!head.getString("Faccount").equals("null") && !head.getString("Faccount").equals("")) {
                    Fmobile.setText("已绑定");
                    Fmobile.setTextColor(0xFF339966);
                    ismobile = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Set once a real avatar is shown, whether from a URL or a cropped file; while it is true,
     * choosing a sex no longer swaps the face image or the cached Fsex.
     */
    private boolean isface = false;
    private boolean ismobile = false;
    /**
     * Skips empty and "null" URLs. Otherwise Picasso loads the image asynchronously and shows the
     * boy image both while loading and on failure, and isface is set as soon as the request
     * starts, whatever its outcome.
     */
    private void setloadimg(String url, int id) {
        if (!url.equals("") && !url.equals("null")) {
            ImageView img = findViewById(id);
            Picasso.with(context).load(url).placeholder(R.mipmap.xun_boy).error(R.mipmap.xun_boy).into(img);
            isface = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Every editing row except the expression manager and the phone row checks ispop first, so
        // taps made while a picker is open are ignored.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.editface: // 头像
                if (!ispop) showPopupWindow(face);
                break;
            case R.id.editsex: // 修改性别
                if (!ispop) showPopupWindow2(editsex);
                break;
            case R.id.editNick: // 修改别名
                if (!ispop) showPopupWindow4(editNick);
                break;
            case R.id.editgraph: // 修改个性签名
                if (!ispop) showPopupWindow3(editgraph);
                break;
            case R.id.editbirthday: // 修改生日
                if (!ispop) {
                    // An unset birthday opens the picker at 2000-01-01; otherwise the label's
                    // "yyyy-MM-dd" text is parsed into the list whose first three items
                    // showDateDialog reads.
                    String birthday_txt = birthday.getText().toString().trim();
                    if (birthday_txt.equals("未设置")) birthday_txt = "2000-01-01";
                    showDateDialog(DateUtil.getDateForString(birthday_txt));
                }
                break;
            case R.id.editcity: // 我所在的城市
                if (!ispop) wheel();
                break;
            case R.id.editControl: // 表情管理
                // Opens the expression manager without the ispop guard, because no picker on this
                // screen is involved.
                Intent it = new Intent(Xun_UsereditActivity.this, ExpressiveManagerActivity.class);
                startActivity(it);
                break;
            case R.id.edittel: // 修改手机
                // isLocation stays true until onResume, so rapid repeated taps start only one
                // phone screen.
                if (!isLocation) {
                    isLocation = true;
                    if (ismobile) {
                        Intent mobile = new Intent(context, Xun_EdittelActivity.class);
                        startActivity(mobile);
                    } else {
                        Intent mobile = new Intent(context, Xun_ChangeTelActivity.class);
                        startActivity(mobile);
                    }
                }
                break;
        }
    }

    /**
     * Wires the photo popup: the backdrop and cancel only dismiss it, while camera and gallery
     * each dismiss it and start an activity for a result.
     */
    public void initPop(View view) {
        selectimg_home = view.findViewById(R.id.selectimg_home);
        photograph = view.findViewById(R.id.photograph);
        albums = view.findViewById(R.id.albums);
        cancel = view.findViewById(R.id.cancel);
        //点击事件关闭
        selectimg_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing fires the dismiss listener set in showPopupWindow, which clears
                // ispop.
                popWindow.dismiss();
            }
        });
        // 拍照按钮
        photograph.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow.dismiss();
                // A fresh millisecond-based name for each capture keeps photos from overwriting
                // one another; onActivityResult later reads this same field to find the file.
                photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";
                File file = new File(photoSavePath, photoSaveName);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(Xun_UsereditActivity.this.getApplicationContext(), "com.selnero.jdtt.fileprovider", file);
                } else {
                    uri = Uri.parse("file://" + file.getAbsolutePath());
                }
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the photo straight into this URI, so the PHOTOTAKE result
                // rebuilds the path from the fields rather than reading the returned intent.
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intentFromCapture, PHOTOTAKE);
            }
        });
        // 相册按钮
        albums.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow.dismiss();
                // Picks from the external images collection; the returned content URI is resolved
                // to a file path in onActivityResult.
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentFromGallery, PHOTOZOOM);
            }
        });
        // 取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
    }

    /**
     * Wires the sex popup; both choices update the label, possibly the face image and cache, and
     * then post the value.
     */
    public void initPop2(View view) {
        selectimg_home = view.findViewById(R.id.selectimg_home);
        boy = view.findViewById(R.id.boy);
        girl = view.findViewById(R.id.girl);
        cancel = view.findViewById(R.id.cancel);
        //点击事件关闭
        selectimg_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow2.dismiss();
            }
        });
        // 取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow2.dismiss();
            }
        });
        // 选择男生
        boy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow2.dismiss();
                xun_sex = findViewById(R.id.xun_sex);
                xun_sex.setText("男");
                xun_sex.setTextColor(0xFF555555);
                // Without a real avatar, the default image follows the chosen sex and the cached
                // Fsex is updated so loadHead shows the same image later; with an avatar, only the
                // label and the server value change.
                if (!isface) {
                    face.setImageDrawable(getResources().getDrawable(R.mipmap.xun_boy));
                    String head_json = PreferenceUtils.getPrefString(context, "head_json", "");
                    if (!head_json.equals("")) {
                        try {
                            JSONObject rjson = new JSONObject(head_json);
                            // Copies every cached key into a string map, overrides one key and
                            // reserialises it. getString turns every value into text, so
                            // {"Fsex":1,"Fnick":"a"} becomes {"Fsex":"1","Fnick":"a"} before Fsex
                            // is replaced.
                            HashMap<String, String> hashMap = new HashMap<>();
                            Iterator<String> keys = rjson.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String val = rjson.getString(key);
                                hashMap.put(key, val);
                            }
                            hashMap.put("Fsex", "1");
                            String data = new JSONObject(hashMap).toString();
                            PreferenceUtils.setPrefString(context, "head_json", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Posted whether or not the cached JSON was updated above.
                saveSex("1");
            }
        });

        // 选择女生
        girl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow2.dismiss();
                xun_sex = findViewById(R.id.xun_sex);
                xun_sex.setText("女");
                xun_sex.setTextColor(0xFF555555);
                if (!isface) {
                    face.setImageDrawable(getResources().getDrawable(R.mipmap.xun_girl));
                    String head_json = PreferenceUtils.getPrefString(context, "head_json", "");
                    if (!head_json.equals("")) {
                        try {
                            JSONObject rjson = new JSONObject(head_json);
                            HashMap<String, String> hashMap = new HashMap<>();
                            Iterator<String> keys = rjson.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String val = rjson.getString(key);
                                hashMap.put(key, val);
                            }
                            hashMap.put("Fsex", "2");
                            String data = new JSONObject(hashMap).toString();
                            PreferenceUtils.setPrefString(context, "head_json", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                saveSex("2");
            }
        });
    }

    /**
     * Wires the signature popup; its backdrop uses the select_home id, not the selectimg_home id
     * of the photo and sex popups.
     */
    public void initPop3(View view) {
        selectimg_home = view.findViewById(R.id.select_home);
        setSignature = view.findViewById(R.id.setSignature);
        // Prefills the edit box with whatever the label currently shows.
        String txt = Signature.getText().toString().trim();
        setSignature.setText(txt);
        setSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box becomes focusable only when tapped, so the keyboard appears on demand
                // and not as soon as the popup opens.
                setSignature.setFocusable(true);
                setSignature.setFocusableInTouchMode(true);
                setSignature.requestFocus();
            }
        });
        ok = view.findViewById(R.id.ok);
        cancel = view.findViewById(R.id.cancel);
        //点击事件关闭
        selectimg_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Focus is cleared and the keyboard hidden before dismissing, so the keyboard does
                // not stay open over the activity.
                setSignature.clearFocus();
                HideKeyboard(setSignature);
                popWindow3.dismiss();
            }
        });
        // 取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setSignature.clearFocus();
                HideKeyboard(setSignature);
                popWindow3.dismiss();
            }
        });
        // 确认按钮
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The trimmed text goes to the label and is posted; unlike the nickname, the
                // signature is not written into the cached head_json.
                String signature = setSignature.getText().toString().trim();
                Signature.setText(signature);
                saveSignature(Signature.getText().toString().trim());
                setSignature.clearFocus();
                HideKeyboard(setSignature);
                popWindow3.dismiss();
            }
        });
    }

    /**
     * 设置别名
     *
     * @param view
     */
    public void initPop4(View view) {
        selectimg_home = view.findViewById(R.id.select_home);
        setNick = view.findViewById(R.id.setNick);
        String txt = Fnick.getText().toString().trim();
        setNick.setText(txt);
        setNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNick.setFocusable(true);
                setNick.setFocusableInTouchMode(true);
                setNick.requestFocus();
            }
        });
        ok = view.findViewById(R.id.ok);
        cancel = view.findViewById(R.id.cancel);
        //点击事件关闭
        selectimg_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setNick.clearFocus();
                HideKeyboard(setNick);
                popWindow4.dismiss();
            }
        });
        // 取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setNick.clearFocus();
                HideKeyboard(setNick);
                popWindow4.dismiss();
            }
        });
        // 确认按钮
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The label and the server are updated first; the cache is rewritten below only
                // when some JSON is already cached.
                String nick = setNick.getText().toString().trim();
                Fnick.setText(nick);
                saveNick(Fnick.getText().toString().trim());
                setNick.clearFocus();
                HideKeyboard(setNick);
                popWindow4.dismiss();
                // 重新设置别名
                String head_json = PreferenceUtils.getPrefString(context, "head_json", "");
                if (!head_json.equals("")) {
                    try {
                        JSONObject rjson = new JSONObject(head_json);
                        HashMap<String, String> hashMap = new HashMap<>();
                        Iterator<String> keys = rjson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String val = rjson.getString(key);
                            hashMap.put(key, val);
                        }
                        // Overrides only Fnick; the other cached keys are copied as strings, as in
                        // the sex handlers.
                        hashMap.put("Fnick", nick);
                        String data = new JSONObject(hashMap).toString();
                        PreferenceUtils.setPrefString(context, "head_json", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //触发输入法
    private void showInputMethod(){
        // toggleSoftInput flips the keyboard's visibility; HIDE_NOT_ALWAYS lets it hide only if it
        // was not forced open.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    //弹出输入法
    public static void showInputMethod(Context mContext, View view) {
        // Asks the input method to show the keyboard for the given view, with no flags.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }
    //关闭输入法
    public static void HideKeyboard(View v) {

        // Uses the view's own context, so any attached view works; hiding needs that view's window
        // token, and is skipped when the input method is not active.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Sets ispop before showing. The popup is inflated and bound once, then reused, so its
     * listeners are attached only on the first call.
     */
    private void showPopupWindow(View view) {

        ispop = true;
        if (popWindow == null) {
            View popUpView = layoutInflater.inflate(R.layout.xun_select_photo, null); // 引入弹窗布局
            // A full-screen focusable popup: its backdrop covers the screen, so taps outside the
            // card land on selectimg_home and dismiss it.
            popWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    true);
            initPop(popUpView);
        }

        popWindow.setAnimationStyle(android.R.style.Animation_Dialog);  //动画样式
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // Setting a background drawable lets outside taps and the back key dismiss the popup on
        // older platform versions.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        // Replaces the dismiss listener on each show; it is the only place ispop is cleared for
        // this popup.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ispop = false;
            }
        });
    }

    /**
     * Same flow as showPopupWindow, using the sex layout and initPop2 bound once.
     */
    private void showPopupWindow2(View view) {
        ispop = true;
        if (popWindow2 == null) {
            View popUpView2 = layoutInflater.inflate(R.layout.xun_select_sex, null); // 引入弹窗布局
            popWindow2 = new PopupWindow(popUpView2, ViewGroup.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    true);
            initPop2(popUpView2);
        }

        popWindow2.setAnimationStyle(android.R.style.Animation_Dialog);  //动画样式
        popWindow2.setFocusable(true);
        popWindow2.setOutsideTouchable(true);
        popWindow2.setBackgroundDrawable(new BitmapDrawable());
        popWindow2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow2.showAtLocation(view, Gravity.CENTER, 0, 0);

        popWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ispop = false;
            }
        });
    }

    private void showPopupWindow3(View view) {
        ispop = true;
        // Inflated anew on every show, so initPop3 refills the box from the current signature
        // label and rebinds its listeners.
        View popUpView3 = layoutInflater.inflate(R.layout.xun_pop_setsignature, null); // 引入弹窗布局
        popWindow3 = new PopupWindow(popUpView3, ViewGroup.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                true);
        initPop3(popUpView3);

        popWindow3.setAnimationStyle(android.R.style.Animation_Dialog);  //动画样式
        popWindow3.setFocusable(true);
        popWindow3.setOutsideTouchable(true);
        popWindow3.setBackgroundDrawable(new BitmapDrawable());
        popWindow3.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow3.showAtLocation(view, Gravity.CENTER, 0, 0);

        popWindow3.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ispop = false;
            }
        });
    }

    /**
     * 设置别名
     *
     * @param view
     */
    private void showPopupWindow4(View view) {
        ispop = true;
        // Rebuilt on every show, so the nickname box always starts from the current Fnick label.
        View popUpView4 = layoutInflater.inflate(R.layout.xun_pop_setnick, null); // 引入弹窗布局
        popWindow4 = new PopupWindow(popUpView4, ViewGroup.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                true);
        initPop4(popUpView4);

        popWindow4.setAnimationStyle(android.R.style.Animation_Dialog);  //动画样式
        popWindow4.setFocusable(true);
        popWindow4.setOutsideTouchable(true);
        popWindow4.setBackgroundDrawable(new BitmapDrawable());
        popWindow4.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow4.showAtLocation(view, Gravity.CENTER, 0, 0);

        popWindow4.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ispop = false;
            }
        });
    }

    /**
     * 获取返回的信息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results from the camera, gallery or crop screen are dropped; ispop
        // was already cleared when the popup closed.
        if (resultCode != RESULT_OK)  //此处的 RESULT_OK 是系统自定义得一个常量
        {
            return;
        }
        switch (requestCode) {
            case PHOTOZOOM: // 相册
                if (data == null) {
                    return;
                }
                // Resolves the picked content URI to a file path through the DATA column of its
                // first row.
                Cursor cursor = managedQuery(data.getData(), new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
                // Both image sources end at Xun_ClipActivity, whose result comes back under
                // IMAGE_COMPLETE.
                Intent intent2 = new Intent(context, Xun_ClipActivity.class);
                intent2.putExtra("path", path);
                startActivityForResult(intent2, IMAGE_COMPLETE);
                break;
            case PHOTOTAKE: // 拍照时
                // Rebuilds the path given to the camera, which is valid because photoSaveName does
                // not change between capture and result.
                path = photoSavePath + photoSaveName;
                Uri.fromFile(new File(path));
                Intent intent1 = new Intent(context, Xun_ClipActivity.class);
                intent1.putExtra("path", path);
                startActivityForResult(intent1, IMAGE_COMPLETE);
                break;
            case IMAGE_COMPLETE:
                // The crop screen returns "path", a local file decoded for display here, and
                // "pathall", which is stored as Favatar in the cached JSON.
                final String path = data.getStringExtra("path");
                final String path2 = data.getStringExtra("pathall");
                try {
                    Bitmap bm = getLoacalBitmap(path);
                    face.setImageBitmap(bm);
                    // Marks a real avatar as present, so later sex choices keep this picture.
                    isface = true;
                    String head_json = PreferenceUtils.getPrefString(context, "head_json", "");
                    if (!head_json.equals("")) {
                        try {
                            JSONObject rjson = new JSONObject(head_json);
                            HashMap<String, String> hashMap = new HashMap<>();
                            Iterator<String> keys = rjson.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String val = rjson.getString(key);
                                hashMap.put(key, val);
                            }
                            hashMap.put("Favatar", path2);

                            String data2 = new JSONObject(hashMap).toString();
                            PreferenceUtils.setPrefString(context, "head_json", data2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Forwarded after handling, including for request codes this switch does not match.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 加载本地图片
     *
     * @param url
     * @return
     */
    public static Bitmap getLoacalBitmap(String url) throws IOException {
        // Opens the file, decodes it and closes the stream. A missing file returns null; other I/O
        // errors reach the caller through the throws clause. decodeStream itself returns null for
        // data that is not an image.
        try {
            FileInputStream fis = new FileInputStream(url);
            Bitmap bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
            fis.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 时间选择
     *
     * @param selectedDate
     */
    private void showDateDialog(List<Integer> selectedDate) {
        // Sets ispop before the dialog opens; the dismiss listener attached after show clears it
        // whether a date was picked or not.
        ispop = true;
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                // Zero-pads month and day but not the year, so {1995, 3, 7} becomes "1995-03-07"
                // and {2001, 12, 25} becomes "2001-12-25"; this is the format the birthday row
                // parses next time.
                birthday.setText(date[0] + "-" + (date[1] > 9 ? date[1] : ("0" + date[1])) + "-" + (date[2] > 9 ? date[2] : ("0" + date[2])));
                birthday.setTextColor(0xFF555555);
                saveBirthday(birthday.getText().toString().trim());
            }

            @Override
            public void onCancel() {
            }
        })
                .setSelectYear(selectedDate.get(0) - 1)
                .setSelectMonth(selectedDate.get(1) - 1)
                .setSelectDay(selectedDate.get(2) - 1);
        // Caps the picker at the current year, with month and day caps taken from items 1 and 2 of
        // today's parsed date.
        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        dateDialog = builder.create();
        dateDialog.show();

        dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ispop = false;

            }
        });
    }


    /**
     * 三级联动
     */
    private void wheel() {
        ispop = true;
        String city_txt = citytext.getText().toString();
        // An unset city opens the wheel at "北京市-北京市". Splitting on "-" gives the province at index
        // 0 and the city at index 1; text without "-" sets only the province default.
        if (city_txt.equals("未设置")) city_txt = "北京市-北京市";
        String[] arr_city = city_txt.split("-");
        String fcounty = "";
        String fcity = "";
        if (arr_city.length > 0) {
            fcounty = arr_city[0];
        }
        if (arr_city.length > 1) {
            fcity = arr_city[1];
        }
        CityConfig cityConfig = new CityConfig.Builder().title("选择城市").build();
        // Defaults are set only for non-empty parts, so the picker keeps its own start position
        // for a missing part.
        if (fcounty.length() > 0) cityConfig.setDefaultProvinceName(fcounty);
        if (fcity.length() > 0) cityConfig.setDefaultCityName(fcity);
        mCityPickerView.setConfig(cityConfig);

        //监听选择点击事件及返回结果
        mCityPickerView.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {

                // Writes "province-city" from the beans' string forms, which is the format this
                // method splits next time; the district is ignored.
                citytext.setText(province + "-" + city);
                citytext.setTextColor(0xFF555555);
                saveCity(citytext.getText().toString().trim());
            }

            @Override
            public void onCancel() {
                // Canceling only shows a toast; the label and the server value stay as they were.
                ToastUtils.showLongToast(Xun_UsereditActivity.this, "已取消");
            }
        });

        //显示
        mCityPickerView.showCityPicker();
        // The dismiss listener is attached to the picker's popwindow after showing it, and it
        // clears ispop however the wheel closes.
        mCityPickerView.popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ispop = false;
            }
        });
    }

    /**
     * 个人信息
     */
    private void getHead() {
        // When the stored user id is "0" no request is made, and only the cached profile is shown.
        if (!LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId().equals("0")) {
            // The progress dialog is canceled in both callbacks, so it closes on success and on
            // error.
            ProgressUtils.showProgressDialog(this, "加载中...");
            OkHttpUtils.post()
                    .url(encode.encode(XunUrl.getUserInfo))
                    .addHeader("Accept-Encoding", "utf-8")
                    .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ProgressUtils.cancelProgressDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            ProgressUtils.cancelProgressDialog();
                            try {
                                JSONObject json = new JSONObject(response);
                                // The cache is replaced only when status is 1 and data is a JSON
                                // object. Favatar is also stored under its own preference key, and
                                // loadHead then repaints the labels from the new cache.
                                if (json.getInt("status") == 1) {
                                    if (JSONObject.class.isInstance(json.get("data"))) {
                                        JSONObject data = json.getJSONObject("data");
                                        PreferenceUtils.setPrefString(context, "Favatar", data.getString("Favatar"));
                                        PreferenceUtils.setPrefString(context, "head_json", data.toString());

                                        loadHead();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 设置别名
     *
     * @param nick
     */
    private void saveNick(String nick) {
        // Posts only the nickname field with the user id; the screen is updated before this call
        // and neither callback changes it.
        OkHttpUtils.post()
                .url(encode.encode(XunUrl.modifyMyInfo))
                .addHeader("Accept-Encoding", "utf-8")
                .addParams("form[nick]", nick)
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }

    /**
     * 设置性别
     *
     * @param sex
     */
    private void saveSex(String sex) {
        // Posts the sex as "1" or "2", matching the Fsex values loadHead reads; the response is
        // not read.
        OkHttpUtils.post()
                .url(encode.encode(XunUrl.modifyMyInfo))
                .addHeader("Accept-Encoding", "utf-8")
                .addParams("form[sex]", sex)
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }

    /**
     * 保存生日
     *
     * @param birthday
     */
    private void saveBirthday(String birthday) {
        // Posts the birthday in the "yyyy-MM-dd" text built by showDateDialog; neither callback
        // acts.
        OkHttpUtils.post()
                .url(encode.encode(XunUrl.modifyMyInfo))
                .addHeader("Accept-Encoding", "utf-8")
                .addParams("form[birthday]", birthday)
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }

    /**
     * 保存城市
     *
     * @param city
     */
    private void saveCity(String city) {
        // Posts the "province-city" text built in wheel(); the response is only printed.
        OkHttpUtils.post()
                .url(encode.encode(XunUrl.modifyMyInfo))
                .addHeader("Accept-Encoding", "utf-8")
                .addParams("form[city]", city)
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println(response);
                    }
                });
    }

    /**
     * 保存个人签名
     *
     * @param signature
     */
    private void saveSignature(String signature) {
        // Posts the trimmed signature; the response is only printed and the cached head_json is
        // left unchanged.
        OkHttpUtils.post()
                .url(encode.encode(XunUrl.modifyMyInfo))
                .addHeader("Accept-Encoding", "utf-8")
                .addParams("form[signature]", signature)
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println(response);
                    }
                });
    }

    /**
     * 微信登录
     */
    private void wxLogin() {
        // When the app reported by mWxApi is not installed, isLocation is cleared and nothing is
        // sent.
        if (!MyApp.mWxApi.isWXAppInstalled()) {
            isLocation = false;
            return;
        }
        // Sends the authorisation request with the user-info scope and a fixed state string, then
        // clears isLocation immediately without waiting for a reply.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo"; //应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
        req.state = "diandi_wx_login"; //用于保持请求和回调的状态，授权请求或原样带回
        MyApp.mWxApi.sendReq(req);
        isLocation = false;
    }
}
