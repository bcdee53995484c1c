/*
 * Shows TestFragment over a transparent full-content FrameLayout and consumes the back key, so the
 * verification pages cannot be closed with back.
 */
package com.gu.verify;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class VerifyWebActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout view = new FrameLayout(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        setContentView(view);
        // The fragment is added only on first creation; after recreation the FragmentManager
        // restores the existing fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            TestFragment fragment = new TestFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){//点击Back键
            return true;// 返回true则屏蔽back键，否则不屏蔽back键
        }
        return super.onKeyDown(keyCode, event);
    }
}
