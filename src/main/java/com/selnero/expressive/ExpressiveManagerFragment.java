/*
 * Lists the Alipay and WeChat withdrawal accounts and drives binding and unbinding through
 * ExpressiveManagerPresenter. Both cards first show as unbound, then the presenter's fetch
 * replaces them through onDataSuccess. Tapping an unbound card starts Alipay auth, through the
 * presenter and AlipayController, or sends a WeChat login request. Tapping a card's unbind link
 * sends its tag to the presenter. The static isNeedGet flag, set when an authorization starts or
 * returns, makes onResume refetch once.
 */
package com.selnero.expressive;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.selnero.alipay.AlipayAuthCallback;
import com.selnero.alipay.AlipayController;
import com.selnero.application.MyApp;
import com.selnero.jdtt.R;
import com.shizhefei.fragment.BaseFragment;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class ExpressiveManagerFragment extends BaseFragment implements View.OnClickListener, AlipayAuthCallback {

    private ExpressiveItemView eivFirst;
    private ExpressiveItemView eivSecond;
    private View.OnClickListener unbindListener;
    private AlipayController mPayController;
    private ExpressiveManagerPresenter mPresenter;
    /**
     * Static, so the flag is shared across instances and outlives this fragment; onResume clears
     * it before refetching so the reload happens once.
     */
    public static boolean isNeedGet;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_expressive);
        eivFirst = (ExpressiveItemView) findViewById(R.id.eiv_first);
        eivSecond = (ExpressiveItemView) findViewById(R.id.eiv_second);
        eivFirst.setOnClickListener(this);
        eivSecond.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(view -> getActivity().finish());
        mPresenter = new ExpressiveManagerPresenter(this);
        mPayController = new AlipayController(getActivity());
        mPayController.setCallback(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        eivFirst.setData(new ExpressiveItemBean(1, 0, "支付宝", "", ""));
        eivSecond.setData(new ExpressiveItemBean(2, 0, "微信", "", ""));
        // The tag is the type string set by ExpressiveItemView.setData; a null tag means no bean
        // was bound, so nothing is sent.
        unbindListener = v -> {
            Object tag = v.getTag();
            if (tag != null) {
                mPresenter.unbindPayType(tag.toString());
            }
        };
        eivFirst.setOnUnbindClickListener(unbindListener);
        eivSecond.setOnUnbindClickListener(unbindListener);
        mPresenter.getExpressiveInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNeedGet){
            isNeedGet = false;
            mPresenter.getExpressiveInfo();
        }
    }

    public void onDataSuccess(ExpressiveItemBean alipay, ExpressiveItemBean weixin) {
        eivFirst.setData(alipay);
        eivSecond.setData(weixin);
    }

    public void startAlipayAuth(String authParams) {
        mPayController.authLogin(authParams);
    }

    @Override
    public void onClick(View v) {
        ExpressiveItemView eivView = (ExpressiveItemView) v;
        // Bound cards (status 1) ignore taps; unbinding goes only through the unbind link.
        if (eivView.getData().getStatus() == 1) {
            return;
        }
        if (eivView.getData().getType() == 1) {
            mPresenter.getAlipayAuthParams();
        } else if (eivView.getData().getType() == 2) {
            wxLogin();
        }
    }

    private void wxLogin() {
        if (!MyApp.mWxApi.isWXAppInstalled()) {
            Toast.makeText(getActivity(), "微信未安装", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before leaving for WeChat so onResume reloads the account list when the user
        // returns.
        isNeedGet = true;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        MyApp.mWxApi.sendReq(req);
    }

    @Override
    public void onGetAuthParams(String userId, String authCode) {
        // The presenter posts the code; the flag makes the next onResume refetch to show the new
        // binding.
        isNeedGet = true;
        mPresenter.sendAuthInfo(userId, authCode);
    }

    public void gotoSuccessPage() {
        startActivity(new Intent(getContext(), UnbindResultActivity.class));
    }
}
