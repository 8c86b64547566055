/*
 * Hosts ExpressiveManagerFragment in flContainer, adding it synchronously only on first creation.
 * After recreation the fragment manager restores the existing fragment, and the field then stays
 * null.
 */
package com.selnero.expressive;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selnero.jdtt.R;

//我的提现 -> 提现内容
public class ExpressiveManagerActivity extends AppCompatActivity {

    private ExpressiveManagerFragment expressiveManagerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer,
                    expressiveManagerFragment = new ExpressiveManagerFragment())
                    .commitNowAllowingStateLoss();
        }
    }

}
