/*
 * Shows the launch screen after recording two custom stat events, registering the activity with
 * the application and setting the cloud SDK's global context. A first install goes straight to
 * GuideActivity and is marked installed. Later launches show the splash layout and open
 * HomeActivity with a fade after three seconds.
 */
package com.calravo.abuse.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.calravo.abuse.R;
import com.calravo.abuse.util.ActivityUtil;
import com.tencent.cloudsdk.tsocket.GlobalContext;
import com.tencent.stat.StatService;

/**
 * Description: 启动画面
 */
public class SplashActivity extends BaseActivity {
    private Intent intent;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set full screen
        ActivityUtil.setFullScreen(this);

        StatService.trackCustomEvent(this, "onCreate", "");
        StatService.trackCustomEvent(this, "onLaunch", "");
        mApplication.addActivity(this);
        GlobalContext.setContext(this);
        startApp();
    }

    /**
     * 启动程序
     */
    private void startApp() {
        intent = new Intent();
        // On a first install the splash layout is never set, and the guide starts immediately.
        boolean isFirstStart = sp.isFirstInstall(this);
        if (isFirstStart) {
            intent.setClass(this, GuideActivity.class);
            startActivity(intent);
            // The install is marked only after the guide is started, so every later launch takes
            // the delayed branch.
            sp.setInstalled(context);
            ActivityUtil.runActivityAnim(this, false);
            finish();
        } else {
            setContentView(R.layout.activity_splash);
            // The same intent object is reused and pointed at HomeActivity after a 3000 ms delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent.setClass(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
    
                }
            }, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending runnable, so a splash closed during the delay does not go on to open
        // HomeActivity.
        handler.removeCallbacksAndMessages(null);
    }
}
