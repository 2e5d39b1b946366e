/*
 * Base screen for the content pages. onCreate locks portrait, hides the title bar, inflates the
 * layout id that the subclass returns from setContentView(), and sets up the QQ client, sharing,
 * the update check, feedback sync and push tagged with the version name. It then takes targetUrl
 * from preferences or a default and calls init, which runs findViewById, process, setListener and
 * getData in that order. Network results come back through handle. A CHECK_URL result started by
 * checkUrl can replace the stored hosts and call getData again, so subclasses must pass their
 * results to super.handle.
 */
package com.calravo.abuse.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.calravo.abuse.MyApplication;
import com.calravo.abuse.R;
import com.calravo.abuse.callback.DataCallback;
import com.calravo.abuse.net.BetterNetWorkTask;
import com.calravo.abuse.net.NetRequest;
import com.calravo.abuse.util.ActivityUtil;
import com.calravo.abuse.util.LogUtil;
import com.calravo.abuse.util.MyConstant;
import com.calravo.abuse.vo.ChangeHost;
import com.calravo.abuse.vo.MyRequest;
import com.igexin.sdk.aidl.Tag;
import com.igexin.slavesdk.MessageManager;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

/*****************************************
 * 这个类封装了每个Activity的一些实现,如果项目中Activity比较多的话,可以先封装这样一个基类出来<br>
 * 如果项目比较小,也可以不要这个类,每个Activity都单独去实现接口
 ******************************************/

public abstract class BasePageActivity extends BaseActivity implements
        DataCallback, View.OnClickListener, MyConstant {
	protected static final String TAG = "BasePageActivity";

	/**
	 * The waiting dialog currently shown. showMyDialog creates it and dismissMyDialog sets it back
	 * to null.
	 */
	protected Dialog dialog;
	protected Tencent tencent;
    private ChangeHost change_host;
    /**
     * Base host for the subclasses' requests. It is read from the "target_url" preference in
     * onCreate and replaced in handle when the host check returns a new target.
     */
    protected String targetUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityUtil.setScreenVertical(this);
		ActivityUtil.hideTitleBar(this);
        setContentView(setContentView());

        // Results for this client arrive through onActivityResult, which forwards them to it.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

		mApplication.addActivity(this);

        // 分享SDK初始化
        ShareSDK.initSDK(this);
		/**
		 * umeng提供的自动更新
		 **/
        UmengUpdateAgent.update(this);

		FeedbackAgent agent = new FeedbackAgent(context);
		agent.sync();

        MessageManager.getInstance().initialize(this.getApplicationContext());

        // 以版本号作为推送标签
        Tag tag=new Tag();
        String version = ActivityUtil.getVersionName(context);
        tag.setName(version);
        Tag[] tags = new Tag[1];
        tags[0] = tag;
        MessageManager.getInstance().setTag(this.getApplicationContext(), tags);

        // With no stored "target_url" the built-in default host is used, so a fresh install always
        // has a base host.
        if(sp.getValue("target_url", null) != null){
            targetUrl = sp.getValue("target_url",null);
        }else{
            targetUrl = "http://content.example";
        }

        // Runs last, after targetUrl is set, so the subclass's first getData already sees the
        // chosen host.
        init();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        tencent.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Views are found before process and setListener use them, and getData comes last so the first
     * request starts once the screen is wired.
     */
    private void init(){
        findViewById();

        process();

        setListener();

        getData();
    }

	abstract protected int setContentView();

	abstract protected void findViewById();

	abstract protected void process();

	/*
	 * 刷新数据的方法,都放在这里
	 */
	abstract protected void getData();

	/*
	 * 控件的监听,都放在这里
	 */
	abstract protected void setListener();


	@Override
	public void onClick(View view) {
		/*
		 * 控件的点击监听,都放在这里
		 */
	}

	/**
	 * Builds a new dialog only when none exists or the old one is hidden, so repeated calls while
	 * it shows add no second dialog. The argument is a string resource id.
	 */
	protected void showMyDialog(int text) {
		if (dialog == null || !dialog.isShowing()) {
			View contentView = LayoutInflater.from(context).inflate(R.layout.waiting, null);
			TextView waiting_text = (TextView) contentView.findViewById(R.id.waiting_text);
			waiting_text.setText(text);
			dialog = newCustomDialog(R.style.waiting, contentView, false);
			dialog.show();
		}
	}

	/**
	 * Clearing the reference lets the next showMyDialog build a fresh dialog. A call when nothing
	 * is shown does nothing.
	 */
	protected void dismissMyDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void handle(int tag, Object object) {
        switch (tag) {
            case CHECK_URL:

                                  // A null result means the host check failed, and the user is
                                  // told the server is under maintenance.
                                  if(object != null){
                                      change_host = (ChangeHost) object;
                                      // An empty source leaves the stored "source_url" as it was.
                                      if(!"".equals(change_host.getSource())){
                                          sp.setValue("source_url",change_host.getSource());
                                      }

                                      // Acts only when the target is non-empty and differs from
                                      // the current one. If the server returns the same host, no
                                      // new fetch starts.
                                      if (!"".equals(change_host.getTarget()) && !targetUrl.equals(change_host.getTarget())){

                                          targetUrl = change_host.getTarget();
                                          LogUtil.i(TAG,"CHECK_URL----targetUrl" +targetUrl);
                                          // With usedefault 1 the new target is saved for later
                                          // launches. Otherwise the saved one is cleared, so the
                                          // next launch falls back to the default while this
                                          // session keeps the new host.
                                          if(change_host.getUsedefault() == 1){
                                              LogUtil.i(TAG, "CHECK_URL----getUsedefault---1");
                                              sp.setValue("target_url",change_host.getTarget());
                                          }else{
                                              LogUtil.i(TAG, "CHECK_URL----getUsedefault---0");
                                              sp.setValue("target_url",null);
                                          }
                                          // Reissues the subclass's request against the new host.
                                          getData();
                                      }

                                  }else{
                                      ActivityUtil.show(this,"服务器正在维修，请稍后再来");
                                  }
                break;
            default:
                break;
        }

	}

	/* 请求MyApplication中统计code值的状态,处理统一一些错误提示 */
	protected void handleResponseErrorCode() {
        // Starts a host check so that a failed request can switch hosts through handle.
        checkUrl();
        int code = MyApplication.getInstance().getResponseErrorCode();
        switch (code) {
            default:
                break;
        }
	}


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Uses the stored "source_url" if one exists, else the default config address. The parsed
     * ChangeHost comes back to handle under CHECK_URL.
     */
    protected void checkUrl(){
        LogUtil.i(TAG,"checkUrl---");
        String source_url;
        if(sp.getValue("source_url",null) == null){
            source_url = "https://config.example/android/hosts.html";
        }else{
            source_url = sp.getValue("source_url",null);
        }
        MyRequest request = new MyRequest(source_url, "", "");
        BetterNetWorkTask task = new BetterNetWorkTask(context);
        task.execute(this, CHECK_URL, new NetRequest(request, true, ChangeHost.class));
    }

}
