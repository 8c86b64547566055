package com.selnero.expressive;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Tells the user that the account was unbound; the list reloads when the user goes back to it.
 */
public class UnbindResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExpressiveManagerFragment.isNeedGet = true;
        TextView result = new TextView(this);
        result.setGravity(Gravity.CENTER);
        result.setText("解除绑定成功");
        setContentView(result);
    }
}
