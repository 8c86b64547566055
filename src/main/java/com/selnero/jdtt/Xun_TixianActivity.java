/*
 * Withdrawal screen: it shows the user's balance, lets them pick a fixed amount and a bound Alipay
 * or WeChat payout method, and posts the request to the server. onCreate shows the balance cached
 * in preferences, then getPayMode fetches which methods exist and are bound; that sets the ids and
 * flags the click handler reads. sendpost submits the withdrawal; an error message sends the user
 * to one of four lazily built popups (phone binding, real name, name saved, WeChat auth). The
 * isLocation flag keeps a second tap from opening another screen until onResume clears it.
 */
package com.selnero.jdtt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.expressive.ExpressiveManagerActivity;
import com.selnero.tools.encode;
import com.selnero.utils.FastClickUtil;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
import com.selnero.view.IconView;
import com.quataro.base.widget.xrefreshview.utils.Dp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现中心
 */
public class Xun_TixianActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Each popup is built on first use by its showPopupWindowN method and reused after that, so
     * its initPopN listeners are attached only once.
     */
    private PopupWindow popWindow;
    private PopupWindow popWindow2;
    private PopupWindow popWindow3;
    private PopupWindow popWindow4;
    private LinearLayout linebg;
    private LinearLayout back;
    private LinearLayout stu;
    private LinearLayout stu2;
    private EditText truename;
    private LinearLayout tixianlog;
    private LinearLayout zhifubaoPay;
    private LinearLayout weixinPay;
    private IconView weixinIcon;
    private IconView zhifubaoIcon;
    private TextView ok;
    private RelativeLayout select_home;
    private TextView weixinBanding;
    private TextView aliBanding;
    private TextView bindok;
    /**
     * aliPayId and weixinId are the "id" values from getPayMode's response; isChoice and isBinding
     * compare them with 1 (Alipay) and 2 (WeChat). aliBindingId and weixinBindingId hold each
     * method's "status", where 1 means bound; they stay 0 until the response arrives, so taps
     * before then open the binding page.
     */
    private int aliPayId;
    private int weixinId;
    private int weixinBindingId;
    private int aliBindingId;
    /**
     * Sent as form[type] by sendpost; it is set only in isChoice, which is also the only place ok
     * gets its click listener, so a submit always carries a chosen id.
     */
    private int payId;
    /**
     * Raw getPayMode response body, kept so jumpBinding can pass it on; it is null if the user
     * taps a payout row before the request returns.
     */
    private String data;

    /**
     * The six amount buttons in order 10, 20, 30, 50, 100, 200, filled in initView; index i here
     * matches the money value set in onClick.
     */
    private TextView[] textview = new TextView[6];
    private TextView profit;
    /**
     * Cached JSON from preferences under "head_json"; only its "Fprofit" field is read, to show a
     * balance before any request finishes.
     */
    private String head_json;
    /**
     * Re-entry guard for actions that open another screen or start WeChat auth: it is set before
     * acting and cleared in onResume, so rapid double taps launch only once.
     */
    private boolean isLocation = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen re-enables navigation that was blocked while another activity
        // was on top.
        isLocation = false;
    }

    /**
     * The activity is registered with MyApp, which lets the application track it. The ok button
     * stays without a click handler until getPayMode or a row tap picks a bound method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xun_tixian);
        MyApp.getInstance().addActivity(this);
        context = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;//获取屏幕尺寸和dpi
        int screenHeight = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        // On screens narrower than 500 physical pixels, stu gets a 5dp top margin and stu2 gets
        // 5dp top and 12dp side margins; the dp values are turned into pixels with the current
        // density.
        linebg = findViewById(R.id.linebg);
        stu = findViewById(R.id.stu);
        stu2 = findViewById(R.id.stu2);
        /**
         * 小屏幕下动态设置边距
         */

        if (screenWidth < 500) {
            ((ViewGroup.MarginLayoutParams) stu.getLayoutParams()).setMargins(0, Dp.dip2px(5, getResources().getDisplayMetrics().density), 0, 0);
            ((ViewGroup.MarginLayoutParams) stu2.getLayoutParams()).setMargins(Dp.dip2px(12, getResources().getDisplayMetrics().density),
                    Dp.dip2px(5, getResources().getDisplayMetrics().density), Dp.dip2px(12, getResources().getDisplayMetrics().density), 0);
        }
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        tixianlog = findViewById(R.id.tixianlog);
        tixianlog.setOnClickListener(this);
        ok = findViewById(R.id.ok);
        profit = findViewById(R.id.profit);
        weixinPay = findViewById(R.id.weixinpay);
        weixinIcon = findViewById(R.id.select);
        zhifubaoPay = findViewById(R.id.zhifubaopay);
        zhifubaoIcon = findViewById(R.id.select_zhifubao);
        aliBanding = findViewById(R.id.ali_banding);
        weixinBanding = findViewById(R.id.weixin_banding);
        weixinPay.setOnClickListener(this);
        zhifubaoPay.setOnClickListener(this);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        head_json = PreferenceUtils.getPrefString(context, "head_json", "");
        // An empty string, the default for a missing preference, skips the cached balance;
        // malformed JSON or a missing Fprofit key is only logged, and the layout's text stays.
        if (!head_json.equals("")) {
            JSONObject headobj = null;
            try {
                headobj = new JSONObject(head_json);
                profit.setText(headobj.getString("Fprofit"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // getPayMode runs asynchronously, so initView still fills the textview array before any
        // response callback can touch the UI.
        getPayMode();
        initView();
    }

    /**
     * Binds the six amount buttons to the shared onClick; nothing is highlighted here, while money
     * starts at "10".
     */
    private void initView() {
        textview[0] = findViewById(R.id.money10);
        textview[1] = findViewById(R.id.money20);
        textview[2] = findViewById(R.id.money30);
        textview[3] = findViewById(R.id.money50);
        textview[4] = findViewById(R.id.money100);
        textview[5] = findViewById(R.id.money200);
        for (int i = 0; i < 6; i++) {
            textview[i].setOnClickListener(this);
        }
    }

    /**
     * Resets every amount button to the unselected border and grey text, so the caller can then
     * highlight exactly one.
     */
    private void isdisplay() {
        for (int i = 0; i < 6; i++) {
            textview[i].setBackgroundResource(R.drawable.border11);
            textview[i].setTextColor(Color.rgb(153, 153, 153));
        }
    }

    //判断微信支付宝哪个选中
    private void isChoice(int provider) {
        // The argument is a method id: 1 highlights Alipay and 2 WeChat, and either one enables ok
        // and copies the matching id into payId. Any other value changes nothing, so ok stays
        // inert if the server ids are not 1 or 2.
        if (provider == 1) {
            zhifubaoIcon.setTextColor(Color.rgb(31, 161, 255));
            weixinIcon.setTextColor(Color.rgb(51, 51, 51));
            ok.setBackground(context.getResources().getDrawable(R.drawable.xun_tixian_button));
            ok.setOnClickListener(this);
            payId = aliPayId;
        } else if (provider == 2) {
            weixinIcon.setTextColor(Color.rgb(31, 161, 255));
            zhifubaoIcon.setTextColor(Color.rgb(51, 51, 51));
            ok.setBackground(context.getResources().getDrawable(R.drawable.xun_tixian_button));
            ok.setOnClickListener(this);
            payId = weixinId;
        }
    }

    //前往绑定页面
    private void jumpBinding() {
        // Opens the payout management screen, passing the raw getPayMode response as the "data"
        // extra.
        Intent intent = new Intent(this, ExpressiveManagerActivity.class);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    /**
     * All buttons of the main layout are handled here; popup buttons have their own listeners in
     * the initPop methods.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ok:
                // FastClickUtil drops a tap that follows the previous one too closely, so one
                // press does not send two withdrawal requests.
                if (FastClickUtil.isFastClick()){
                    return;
                }
                sendpost();
                break;
            case R.id.tixianlog:
                // Same isLocation guard as elsewhere: after the first tap, the log screen cannot
                // be opened again until this activity resumes.
                if (!isLocation) {
                    isLocation = true;
                    startActivity(new Intent(context, Xun_tixianlogActivity.class));
                }
                break;
            // Each amount case clears all buttons, highlights the tapped one in orange with white
            // text and stores its amount as a string, e.g. tapping money50 sets money to "50",
            // which the next sendpost sends as form[money].
            case R.id.money10:
                isdisplay();
                textview[0].setBackgroundColor(Color.rgb(255, 180, 31));
                textview[0].setTextColor(Color.rgb(255, 255, 255));
                money = "10";
                break;
            case R.id.money20:
                isdisplay();
                textview[1].setBackgroundColor(Color.rgb(255, 180, 31));
                textview[1].setTextColor(Color.rgb(255, 255, 255));
                money = "20";
                break;
            case R.id.money30:
                isdisplay();
                textview[2].setBackgroundColor(Color.rgb(255, 180, 31));
                textview[2].setTextColor(Color.rgb(255, 255, 255));
                money = "30";
                break;
            case R.id.money50:
                isdisplay();
                textview[3].setBackgroundColor(Color.rgb(255, 180, 31));
                textview[3].setTextColor(Color.rgb(255, 255, 255));
                money = "50";
                break;
            case R.id.money100:
                isdisplay();
                textview[4].setBackgroundColor(Color.rgb(255, 180, 31));
                textview[4].setTextColor(Color.rgb(255, 255, 255));
                money = "100";
                break;
            case R.id.money200:
                isdisplay();
                textview[5].setBackgroundColor(Color.rgb(255, 180, 31));
                textview[5].setTextColor(Color.rgb(255, 255, 255));
                money = "200";
                break;
            case R.id.weixinpay:
                // A bound method is selected in place; an unbound one, or any tap before
                // getPayMode has answered, opens the binding screen instead.
                if (weixinBindingId == 1) {
                    isChoice(weixinId);
                } else {
                    jumpBinding();
                }
                break;
            case R.id.zhifubaopay:
                if (aliBindingId == 1) {
                    isChoice(aliPayId);
                } else {
                    jumpBinding();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Default amount, sent both by getPayMode and by sendpost if the user never taps an amount
     * button.
     */
    private String money="10";

    /**
     * POSTs the current amount and user id to the encoded payMode URL. On status 1 with an object
     * under "data", the "alipay" and "weixin" fields are each JSON text describing one method. A
     * missing key or malformed text throws JSONException and shows the generic error toast.
     */
    private void getPayMode() {
        Log.e("---", "sendpost: " + LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId());
        OkHttpUtils
                .post()
                .url(encode.encode(XunUrl.payMode))
                .addHeader("Accept-Encoding", "utf-8")
                .addParams("form[money]", money)
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ProgressUtils.cancelProgressDialog();
                        Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ProgressUtils.cancelProgressDialog();
                        // Stored before parsing so jumpBinding still has the body even if parsing
                        // below fails.
                        data = response;
                        try {
                            JSONObject obj = new JSONObject(response);
                            int status = obj.getInt("status");
                            if (status == 1) {
                                if (JSONObject.class.isInstance(obj.get("data"))) {
                                    JSONObject data = obj.getJSONObject("data");
                                    String alipay = data.getString("alipay");
                                    String weixin = data.getString("weixin");
                                    // An empty string means that method is not offered, so its row
                                    // keeps its layout visibility and its ids keep their previous
                                    // values.
                                    if (alipay != null && !alipay.isEmpty()) {
                                        JSONObject aliPayObject = new JSONObject(alipay);
                                        aliPayId = aliPayObject.getInt("id");
                                        aliBindingId = aliPayObject.getInt("status");
                                        Log.e("getPayMode", "onResponse: " + aliPayId);
                                        zhifubaoPay.setVisibility(View.VISIBLE);
                                        isBinding(aliBindingId, aliPayId);
                                    }
                                    if (weixin != null && !weixin.isEmpty()) {
                                        JSONObject weixinObject = new JSONObject(weixin);
                                        weixinId = weixinObject.getInt("id");
                                        weixinBindingId = weixinObject.getInt("status");
                                        Log.e("getPayMode", "onResponse: " + weixinId);
                                        weixinPay.setVisibility(View.VISIBLE);
                                        isBinding(weixinBindingId, weixinId);
                                    }
                                    // Alipay wins when both are bound; when neither is, nothing is
                                    // preselected and ok stays inert.
                                    if (aliBindingId == 1) {
                                        isChoice(aliPayId);
                                    } else if (weixinBindingId == 1) {
                                        isChoice(weixinId);
                                    }
                                    Log.e("getPayMode", "onResponse: " + alipay + "---" + weixin);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //是否绑定并显示图标
    private void isBinding(int Fstatus, int Fprovider) {
        // Fprovider 1 is the Alipay row and 2 the WeChat row: status 1 shows the row's icon and
        // hides its "bind" label, any other status does the reverse. Other provider values change
        // nothing.
        if (Fprovider == 1) {
            if (Fstatus == 1) {
                zhifubaoIcon.setVisibility(View.VISIBLE);
                aliBanding.setVisibility(View.GONE);
            } else {
                zhifubaoIcon.setVisibility(View.GONE);
                aliBanding.setVisibility(View.VISIBLE);
            }
        } else if (Fprovider == 2) {
            if (Fstatus == 1) {
                weixinBanding.setVisibility(View.GONE);
                weixinIcon.setVisibility(View.VISIBLE);
            } else {
                weixinBanding.setVisibility(View.VISIBLE);
                weixinIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * POSTs amount, chosen method id and user id to the encoded addDraw URL behind a progress
     * dialog. On status 1 with a data object the balance label is replaced by the returned
     * Fprofit; on status 0 the server message picks the next step.
     */
    private void sendpost() {
        ProgressUtils.showProgressDialog(context, "提交中，请稍候...");
        Log.e("---", "sendpost: " + LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId());
        OkHttpUtils
                .post()
                .url(encode.encode(XunUrl.addDraw))
                .addHeader("Accept-Encoding", "utf-8")
                .addParams("form[money]", money)
                .addParams("form[type]", String.valueOf(payId))
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ProgressUtils.cancelProgressDialog();
                        Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ProgressUtils.cancelProgressDialog();
                        try {
                            JSONObject obj = new JSONObject(response);
                            int status = obj.getInt("status");
                            if (status == 1) {
                                if (JSONObject.class.isInstance(obj.get("data"))) {
                                    JSONObject data = obj.getJSONObject("data");
                                    String Fprofit = data.getString("Fprofit");
                                    profit.setText(Fprofit);
                                    Toast.makeText(context, "提现提交成功，请等待审核！", Toast.LENGTH_SHORT).show();
                                }
                            } else if (status == 0) {
                                String msg = obj.getString("msg");
                                // The checks run in order and the first match wins: a message
                                // mentioning a phone opens the phone popup, then a name opens the
                                // real-name popup, then WeChat opens the WeChat popup; any other
                                // message is shown as a toast. A message containing both the phone
                                // and WeChat words therefore gets only the phone popup.
                                if (msg.contains("手机")) {
                                    showPopupWindow(ok);
                                } else if (msg.contains("姓名")) {
                                    showPopupWindow2(ok);
                                } else if (msg.contains("微信")) {
                                    showPopupWindow4(ok);
                                } else {
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Saves the real name typed in the name popup through the modifyMyInfo endpoint; on status 1
     * it shows the confirmation popup, and the user has to tap ok again to retry the withdrawal.
     */
    private void sendpostname(String names) {
        ProgressUtils.showProgressDialog(context, "提交中，请稍候...");
        OkHttpUtils
                .post()
                .url(encode.encode(XunUrl.modifyMyInfo))
                .addHeader("Accept-Encoding", "utf-8")
                .addParams("form[realName]", names)
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ProgressUtils.cancelProgressDialog();
                        Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ProgressUtils.cancelProgressDialog();
                        try {
                            JSONObject obj = new JSONObject(response);
                            int status = obj.getInt("status");
                            if (status == 1) {
                                showPopupWindow3(ok);
                            } else if (status == 0) {
                                Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Wires the phone popup: the background area closes it, and the confirm button opens the
     * phone-change screen and finishes this activity. select_home and bindok are shared fields, so
     * after several popups are built they point at the last one's views; each listener closes its
     * own popup by field.
     */
    public void initPop(View parent) {
        select_home = parent.findViewById(R.id.select_home);
        select_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        bindok = parent.findViewById(R.id.bindok);
        bindok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because finish follows, isLocation is never cleared here; the guard only stops a
                // double tap from starting the phone screen twice.
                if (!isLocation) {
                    isLocation = true;
                    startActivity(new Intent(context, Xun_ChangeTelActivity.class));
                    popWindow.dismiss();
                    finish();
                }
            }
        });
    }

    private void showPopupWindow(View parent) {
        // The layout is inflated and the listeners are attached only on first show; later calls
        // only reapply the window settings and show it again.
        if (popWindow == null) {
            // 加载布局
            View layout = layoutInflater.inflate(R.layout.xun_pop_tixian_tigs, null);
            // 创建popwindow
            popWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            initPop(layout);
        }
        popWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // 设置可以获取焦点
        popWindow.setFocusable(true);
        // 设置可接触
        popWindow.setOutsideTouchable(true);
        // 设置背景
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup fills the screen, is focusable and centred on ok; the empty BitmapDrawable
        // background is the usual way to make PopupWindow respond to outside touches and the back
        // key.
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 显示PopupWindow
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);                 //显示的位置
    }

    /**
     * Wires the real-name popup: confirm trims the input, and if it is empty shows a hint and
     * keeps the popup open, otherwise it sends the name and closes the popup without waiting for
     * the reply.
     */
    public void initPop2(View parent) {
        select_home = parent.findViewById(R.id.select_home);
        select_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow2.dismiss();
            }
        });
        truename = parent.findViewById(R.id.truename);
        bindok = parent.findViewById(R.id.bindok);
        bindok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String names = truename.getText().toString().trim();
                if (names.equals("")) {
                    Toast.makeText(context, "请填写真实姓名", Toast.LENGTH_SHORT).show();
                } else {
                    sendpostname(names);
                    popWindow2.dismiss();
                }
            }
        });
    }

    /**
     * Same lazy build and display as showPopupWindow, using the real-name layout.
     */
    private void showPopupWindow2(View parent) {
        if (popWindow2 == null) {
            // 加载布局
            View layout = layoutInflater.inflate(R.layout.xun_pop_tixian_name, null);
            // 创建popwindow

            popWindow2 = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            initPop2(layout);
        }
        popWindow2.setAnimationStyle(android.R.style.Animation_Dialog);
        // 设置可以获取焦点
        popWindow2.setFocusable(true);
        // 设置可接触
        popWindow2.setOutsideTouchable(true);
        // 设置背景
        popWindow2.setBackgroundDrawable(new BitmapDrawable());
        popWindow2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 显示PopupWindow
        popWindow2.showAtLocation(parent, Gravity.CENTER, 0, 0);                 //显示的位置
    }

    /**
     * The confirmation popup shown after a name is saved only needs a way to close it.
     */
    public void initPop3(View parent) {
        select_home = parent.findViewById(R.id.select_home);
        select_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow3.dismiss();
            }
        });

    }

    /**
     * Same lazy build and display as showPopupWindow, using the confirmation layout.
     */
    private void showPopupWindow3(View parent) {
        if (popWindow3 == null) {
            // 加载布局
            View layout = layoutInflater.inflate(R.layout.xun_pop_tixian_bindok, null);
            // 创建popwindow
            popWindow3 = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            initPop3(layout);
        }
        popWindow3.setAnimationStyle(android.R.style.Animation_Dialog);
        // 设置可以获取焦点
        popWindow3.setFocusable(true);
        // 设置可接触
        popWindow3.setOutsideTouchable(true);
        // 设置背景
        popWindow3.setBackgroundDrawable(new BitmapDrawable());
        popWindow3.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 显示PopupWindow
        popWindow3.showAtLocation(parent, Gravity.CENTER, 0, 0);                 //显示的位置
    }

    /**
     * Wires the WeChat popup: confirm starts WeChat authorisation under the isLocation guard and
     * then closes the popup.
     */
    public void initPop4(View parent) {
        select_home = parent.findViewById(R.id.select_home);
        select_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow4.dismiss();
            }
        });
        bindok = parent.findViewById(R.id.bindok);
        bindok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLocation) {
                    isLocation = true;
                    wxLogin();
                    popWindow4.dismiss();
                }
            }
        });
    }
    /**
     * Same lazy build and display as showPopupWindow, using the WeChat layout.
     */
    private void showPopupWindow4(View parent) {
        if (popWindow4 == null) {
            // 加载布局
            View layout = layoutInflater.inflate(R.layout.xun_pop_tixian_weixin, null);
            // 创建popwindow
            popWindow4 = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            initPop4(layout);
        }
        popWindow4.setAnimationStyle(android.R.style.Animation_Dialog);
        // 设置可以获取焦点
        popWindow4.setFocusable(true);
        // 设置可接触
        popWindow4.setOutsideTouchable(true);
        // 设置背景
        popWindow4.setBackgroundDrawable(new BitmapDrawable());
        popWindow4.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 显示PopupWindow
        popWindow4.showAtLocation(parent, Gravity.CENTER, 0, 0);                 //显示的位置
    }


    /**
     * Dialog button handler: only the positive button starts WeChat authorisation, under the same
     * isLocation guard as the popup.
     */
    DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (!isLocation) {
                    isLocation = true; //微信登录
                    wxLogin();
                }
            }
        }
    };

    /**
     * Requests WeChat authorisation through the app-wide MyApp.mWxApi with the snsapi_userinfo
     * scope. The reply goes to whatever handles WeChat SDK responses, not to this activity. Both
     * branches clear isLocation, so the caller's guard lasts only for this call.
     */
    private void wxLogin() {
        // Without the WeChat client installed no request is sent; a toast explains why.
        if (!MyApp.mWxApi.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            isLocation = false;
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            MyApp.mWxApi.sendReq(req);
            isLocation = false;
        }
    }
}
