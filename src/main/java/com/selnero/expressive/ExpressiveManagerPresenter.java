/*
 * Makes the network calls for the withdrawal-account screen with OkHttpUtils and reports results
 * to the fragment or as toasts. getExpressiveInfo posts the local user id and turns the response
 * into two beans. getAlipayAuthParams builds an auth query string from the server response, which
 * the fragment hands to the Alipay controller. sendAuthInfo posts the resulting auth code, and
 * unbindPayType posts a type and opens the success page on status 1. All four URLs pass through
 * encode.encode, and the user id comes from LocalUserData.
 */
package com.selnero.expressive;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.tools.encode;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashSet;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressiveManagerPresenter {

    private ExpressiveManagerFragment view;

    public ExpressiveManagerPresenter(ExpressiveManagerFragment view) {
        this.view = view;
    }

    /**
     * 开始绑定支付宝
     */
    public void getAlipayAuthParams() {
        OkHttpUtils.get().url(encode.encode(XunUrl.getAlipayAuth))
                .addHeader("Accept-Encoding", "utf-8").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures are only logged here; the user sees no toast.
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("测试---->", response);
                        String params = transformParams(response);
                        Log.e("测试---->", params);
                        // transformParams returns an empty string on a parse error, a non-1
                        // status, missing data or a missing sign, so this one check covers all of
                        // them.
                        if (TextUtils.isEmpty(params)) {
                            Toast.makeText(MyApp.getInstance(), "数据异常", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (view != null) {
                            view.startAlipayAuth(params);
                        }
                    }
                });
    }

    /**
     * Joins the fixed keys as key=value& pairs and then appends sign, for example params
     * {app_id:A, pid:P} with sign S gives app_id=A&pid=P&...&sign=S. A key absent from params
     * yields an empty value, because optString returns "". Values are joined as given, without URL
     * encoding. The return in finally also swallows a parse failure, and since nothing is appended
     * before parsing succeeds, the result is then empty.
     */
    private String transformParams(String response) {
        StringBuffer paramsBuffer = new StringBuffer();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.optInt("status", 0);
            if (status == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) return paramsBuffer.toString();
                JSONObject params = data.optJSONObject("params");
                String sign = data.optString("sign", "");
                if (params != null && !TextUtils.isEmpty(sign)) {
                    HashSet<String> paramsKey = getParamsKey();
                    for (String key : paramsKey) {
                        paramsBuffer.append(key + "=" + params.optString(key) + "&");
                    }
                    paramsBuffer.append("sign=" + sign);
                }
            }
        } catch (JSONException e) {
        }finally {
            return paramsBuffer.toString();
        }
    }

    /**
     * 获取key值
     * @return
     */
    private HashSet<String> getParamsKey() {
        // HashSet does not keep insertion order, so the pairs in the query string follow hash
        // order rather than this listing.
        HashSet<String> paramsKey = new HashSet<>();
        paramsKey.add("app_id");
        paramsKey.add("pid");
        paramsKey.add("apiname");
        paramsKey.add("app_name");
        paramsKey.add("biz_type");
        paramsKey.add("product_id");
        paramsKey.add("scope");
        paramsKey.add("target_id");
        paramsKey.add("auth_type");
        paramsKey.add("sign_type");
        return paramsKey;
    }

    /**
     * 发送支付宝授权数据至服务器
     */
    public void sendAuthInfo(String userId, String authCode) {
        // Sends the Alipay user id and auth code from the Alipay callback, together with the local
        // user id.
        OkHttpUtils.post().url(encode.encode(XunUrl.sendAlipayAuth))
                .addHeader("Accept-Encoding", "utf-8")
                .addParams("form[auth_code]", authCode)
                .addParams("form[user_id]", userId)
                .addParams("userId", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("测试---->", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.optString("msg");
                    int status = jsonObject.optInt("status", 0);
                    // Only status 1 counts as success; any other status shows the server msg, or
                    // 数据异常 when msg is empty.
                    if (status == 1){
                        Toast.makeText(MyApp.getInstance(), "授权成功", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(MyApp.getInstance(), TextUtils.isEmpty(msg)?"数据异常":msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(MyApp.getInstance(), "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取提现方式
     */
    public void getExpressiveInfo() {
        OkHttpUtils.post().url(encode.encode(XunUrl.payMode))
                .addHeader("Accept-Encoding", "utf-8")
                .addParams("userId",
                        LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The progress dialog is cancelled on both the error and the response path.
                ProgressUtils.cancelProgressDialog();
                Toast.makeText(MyApp.getInstance(), "数据异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                ProgressUtils.cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Status 1 with no data object leaves the cards unchanged and shows no
                        // toast.
                        if (data == null) return;
                        JSONObject alipay = data.optJSONObject("alipay");
                        JSONObject weixin = data.optJSONObject("weixin");
                        // These defaults mean a missing alipay or weixin object shows that account
                        // as unbound with an empty name.
                        ExpressiveItemBean aliPayBean = new ExpressiveItemBean(1, 0, "支付宝", "", "");
                        ExpressiveItemBean weixinBean = new ExpressiveItemBean(2, 0, "微信", "", "");
                        if (alipay != null) {
                            aliPayBean.setStatus(alipay.optInt("status", 0));
                            aliPayBean.setName(alipay.optString("nick", ""));
                        }
                        if (weixin != null) {
                            // Unlike the Alipay branch, getInt throws when status is missing or
                            // not a number, so the catch shows the error toast and the cards are
                            // not updated.
                            weixinBean.setStatus(weixin.getInt("status"));
                            weixinBean.setName(weixin.optString("nick", ""));
                        }
                        view.onDataSuccess(aliPayBean, weixinBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MyApp.getInstance(), "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * type is the card's tag string, which is the bean type, so 1 or 2 for the beans this screen
     * builds.
     */
    public void unbindPayType(String type) {
        OkHttpUtils.post().url(encode.encode(XunUrl.unbindPay))
                .addHeader("Accept-Encoding", "utf-8")
                .addParams("userId",
                        LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .addParams("form[type]", type)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("status", 0);
                    String msg = jsonObject.optString("msg");
                    // A non-empty msg is shown whatever the status; only status 1 opens
                    // UnbindResultActivity.
                    if (!TextUtils.isEmpty(msg)){
                        Toast.makeText(MyApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
                    }
                    if (status == 1){
                        if (view != null){
                            view.gotoSuccessPage();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(MyApp.getInstance(), "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
