/*
 * Main article list. process switches contents to a synchronized list and starts the reminder: it
 * binds MyService, listens for "com.calravo.abuse.remind" broadcasts, and a timer hourly sends the
 * newest item's showtime to the service. getData posts JSON params to targetUrl plus "/index.php".
 * The params carry a showtime/nid cursor, a pull-down flag and either the stored uid or the IMEI.
 * handle receives the HOME_LIST result, prepending items for a pull-down and appending them
 * otherwise. The pull listeners set the cursor from the first or the last item. A detail screen's
 * result updates an item's count.
 */
package com.calravo.abuse.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONObject;
import com.calravo.abuse.R;
import com.calravo.abuse.adapter.HomeAdapter;
import com.calravo.abuse.net.BetterNetWorkTask;
import com.calravo.abuse.net.NetRequest;
import com.calravo.abuse.service.MyService;
import com.calravo.abuse.util.ActivityUtil;
import com.calravo.abuse.util.DeviceUtil;
import com.calravo.abuse.util.LogUtil;
import com.calravo.abuse.util.NetworkUtil;
import com.calravo.abuse.vo.Content;
import com.calravo.abuse.vo.ListContent;
import com.calravo.abuse.vo.MyRequest;
import com.calravo.abuse.widget.crouton.Crouton;
import com.calravo.pulltorefresh.library.PullToRefreshBase;
import com.calravo.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BasePageActivity{
	/**
	 * Empty and immutable until process replaces it, which happens before the first getData.
	 */
	private List<Content> contents=Collections.emptyList();
    private HomeAdapter adapter;
    /**
     * Cursor sent with each request, from the newest item on a pull-down and the oldest on a
     * pull-up. It is 0 on the first load.
     */
    private long showtime = 0;
    /**
     * Set by the pull listeners, and cleared in handle or in the offline branch of getData.
     */
    private boolean pullUpToRefresh,pullDownToRefresh;
    /**
     * Item id sent with showtime as part of the same cursor.
     */
    private int nid = 0;

    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;

    private ListContent listContent;
    /**
     * Null until the bound service connects.
     */
    private MyService myService;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            myService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyService.LocalBinder mybinder = (MyService.LocalBinder) service;
            myService = mybinder.getService();
        }
    };

    /**
     * Time the last new-article notice was shown, used to throttle notices. It is distinct from
     * the lowercase showtime cursor.
     */
    private long showTime;

    private class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Notices are at least ten seconds apart. With broadcasts at 0 s, 5 s and 12 s, the
            // one at 5 s is dropped. A count of "0" shows nothing.
            if (System.currentTimeMillis() - showTime > 1000 * 10){
                showTime = System.currentTimeMillis();
                if (intent != null){
                    String count = intent.getStringExtra("count");
                    if(!"0".equals(count.trim())){
                        showCustomViewCrouton(count + "篇新文章驾到，刷新获取吧");
                    }
                }
            }

        }
    }

    private MyBroadcastReceiver myBroadcastReceiver;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Called once from process. onDestroy undoes each of the three steps.
     */
    private void startRemind() {

        /**
         * 向activity和service绑定并发送数据
         * */
        Intent service = new Intent(this,MyService.class);
        bindService(service, mConnection, Context.BIND_AUTO_CREATE);
        /**
         * 注册广播
         * */
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calravo.abuse.remind");
        this.registerReceiver(myBroadcastReceiver, filter);

        /**
         * 发送数据
         * */
        timer = new Timer(true);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The list is read on the timer's thread, which is why process makes it
                // synchronized.
                if (contents != null && contents.size() != 0){
                    long showtime = contents.get(0).getShowtime();
                    Intent intent = new Intent();
                    intent.putExtra("showtime",showtime);
                    myService.onTransact(intent);
                }

            }
        };
        // First run after 60,000 ms, then every 3,600,000 ms (one hour), on a daemon timer thread.
        timer.schedule(timerTask, 1000 * 60, 1000 * 60 * 60);


    }

    private void stopRemind(){
        if(timer != null){
            // Cancelling also stops the scheduled task.
            timer.cancel();
            timer = null;
        }
    }



	/**
	 * setContentView,必须实现
	 */
	@Override
	protected int setContentView() {
		return R.layout.activity_main;
	}

	/**
	 * 查找View,必须实现
	 **/
	@Override
	protected void findViewById() {
        mPullRefreshListView = finder.find(R.id.pull_refresh_list);
        mListView = mPullRefreshListView.getRefreshableView();
	}

	/**
	 * 编写自己的逻辑,必须实现
	 */
	@Override
	protected void process() {
        // The home screen has no back button.
        hide(finder.find(R.id.iv_back));

        // The timer thread reads this list while the UI thread changes it.
        contents = Collections.synchronizedList(new ArrayList<Content>());

        startRemind();

	}

	/**
	 * 发起First请求刷新数据,必须实现
	 **/
	@Override
	protected void getData() {
        if (NetworkUtil.isAvailable(context)) {
            hide(finder.find(R.id.home_net_error));
            show(finder.find(R.id.pull_refresh_list));
            // The waiting dialog shows only for the first load. Pull refreshes use the list's own
            // indicator.
            if (contents.size() == 0){
                showMyDialog(R.string.waiting);
            }
            String params = "";
            // An empty stored uid counts as logged out (userstatus 0), and the IMEI is sent as the
            // uid instead.
            String userId = sp.getValue("uid","");
            if(!"".equals(userId)){
                // Only pullDownToRefresh changes the params, setting isnew to 1. For example, a
                // logged-in pull-down calls generateParams(showtime, 1, 1, uid, nid).
                if(pullDownToRefresh){
                    LogUtil.i(TAG,"getData--登录--下拉");
                    params = generateParams(showtime, 1, 1, userId,nid);
                }else{
                    LogUtil.i(TAG,"getData--登录--");
                    params = generateParams(showtime, 0, 1, userId,nid);
                }

            }else{
                userId = DeviceUtil.getImei(context);
                if(pullDownToRefresh){
                    LogUtil.i(TAG,"getData--未登录--下拉");
                    params = generateParams(showtime, 1, 0, userId,nid);
                }else{
                    LogUtil.i(TAG,"getData--未登录--");
                    params = generateParams(showtime, 0, 0, userId,nid);
                }
            }
            MyRequest request = new MyRequest(targetUrl, "/index.php",params);

            BetterNetWorkTask task = new BetterNetWorkTask(context);
            task.execute(this, HOME_LIST, new NetRequest(request, false,
                    ListContent.class));
        }else{
            // When offline during a pull, the refresh indicator is closed, the flags are cleared
            // and a notice is shown after a one-second delay.
            if(pullUpToRefresh || pullDownToRefresh){
                LogUtil.i(TAG,"getdate---pullUpToRefresh_--error");
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullRefreshListView.onRefreshComplete();
                        pullUpToRefresh = false;
                        pullDownToRefresh = false;
                        showCustomViewCrouton("网络有点不给力哟，不如检查一下");
                    }
                },1000);
            }else{
                // When offline on a plain load, the error view replaces the list. Tapping it calls
                // getData again through onClick.
                show(finder.find(R.id.home_net_error));
                hide(finder.find(R.id.pull_refresh_list));
            }

        }

	}

    /**
     * Serializes the request fields to a JSON string. app_key is always "android" and gender is
     * always 1. For example, (0, 0, 0, imei, 0) yields fields uid=imei, isnew=0, userstatus=0,
     * showtime=0 and nid=0.
     */
    private String generateParams(long showtime, int isnew,int userstatus,String uid,int nid) {
        JSONObject params = new JSONObject();
        params.put("app_key","android");
        params.put("uid", uid);
        params.put("isnew",isnew);
        params.put("userstatus",userstatus);
        params.put("showtime", showtime);
        params.put("gender",1);
        params.put("nid",nid);
        return params.toJSONString();
    }

	/**
	 * 处理请求回调，必须实现
	 **/
	@Override
	public void handle(int tag, Object object) {
        // Dismisses the dialog for any result. The call to super lets CHECK_URL results switch
        // hosts.
        dismissMyDialog();
        super.handle(tag, object);
		switch (tag) {
		case HOME_LIST:
			if (object != null) {
				listContent = (ListContent) (object);
				int status = listContent.getStatus();
                // A non-zero status shows the server's message if there is one and leaves the list
                // untouched.
                if (status != 0){
                    if(listContent.getMsg() != null){
                        ActivityUtil.show(this,listContent.getMsg());
                    }
                }else{
                    List<Content> lists = listContent.getList();
                    if (pullDownToRefresh){
                        pullDownToRefresh = false;
                        // Newer items go in at index 0, so the first item becomes the cursor for
                        // the next pull-down.
                        contents.addAll(0,lists);
                        LogUtil.i(TAG,"show----" + contents.get(0).getShowtime());
                    }else{
                        contents.addAll(lists);
                    }
                    // The adapter is created on the first successful load and shares the same
                    // contents list, so notifyDataSetChanged sees later additions.
                    if (adapter == null){
                        adapter = new HomeAdapter(contents);
                        mListView.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }
			} else {
				// A null result triggers the base host check.
				handleResponseErrorCode();
			}
            // For every HOME_LIST result, success or failure, the pull flags are reset and the
            // refresh indicator is closed.
            pullUpToRefresh = false;
            pullDownToRefresh = false;
            mPullRefreshListView.onRefreshComplete();
			break;

		default:
			break;
		}
	}
    /*返回键弹出退出确认*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only through the confirm
        // dialog. Confirming cancels notices, stops sharing and calls mApplication.exit().
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Crouton.cancelAllCroutons();
                            ShareSDK.stopSDK(context);
                            mApplication.exit();
                            break;
                        default:
                            break;
                    }
                }
            };
            newYesNoDialog(R.string.toast_exit_title, R.string.toast_exit, listener).show();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * The notice is shown inside R.id.alternate_view_group rather than over the whole window.
     */
    private void showCustomViewCrouton(String mess) {
        View inflate = View.inflate(context, R.layout.custom_toast_view, null);
        TextView tv_toast = ((TextView) inflate.findViewById(R.id.tv_tip));
        tv_toast.setText(mess);
        Crouton.make(this, inflate, R.id.alternate_view_group).show();
    }

	/**
	 * 控件的点击监听,都放在这里
	 **/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_set:
            Intent intent = new Intent(context,SetActivity.class);
            startActivity(intent);
            ActivityUtil.runActivityAnim(this, false);
			break;
        case R.id.home_net_error:
            getData();
            break;
		default:
			break;
		}
	}

	/**
	 * 控件的监听,都放在这里
	 **/
	@Override
	protected void setListener() {
		finder.find(R.id.iv_set).setOnClickListener(this);
        finder.find(R.id.home_net_error).setOnClickListener(this);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                MobclickAgent.onEvent(context,"list_pull_refresh");

                // With an empty list, getData runs with both pull flags false.
                if(contents == null || contents.size() == 0){
                    getData();
                }else{
                    pullDownToRefresh = true;
                    LogUtil.i(TAG,"onPullDownToRefresh");
                    // The newest item gives the cursor for fetching newer articles.
                    showtime = contents.get(0).getShowtime();
                    nid = contents.get(0).getNid();
                    LogUtil.i(TAG,"showtime--" + showtime);
                    getData();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                MobclickAgent.onEvent(context,"list_more");

                if(contents == null || contents.size() == 0){
                    getData();
                }else{
                    LogUtil.i(TAG,"onPullUpToRefresh");
                    pullUpToRefresh = true;
                    // The oldest item gives the cursor. pullUpToRefresh affects only the offline
                    // branch of getData, not the params.
                    showtime = contents.get(contents.size() - 1).getShowtime();
                    nid = contents.get(contents.size() - 1).getNid();
                    LogUtil.i(TAG,"showtime--" + showtime);
                    getData();
                }

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(NetworkUtil.isAvailable(context)){
                    MobclickAgent.onEvent(context,"list_click");

                    // 列表带下拉刷新头部，位置需减一
                    Content content = contents.get(i-1);
                    Intent intent = new Intent(context,DetailActivity.class);
                    // The position is sent so that onActivityResult can find the same item again.
                    intent.putExtra("position",i-1);
                    intent.putExtra("content",content);
                    startActivityForResult(intent, JUMP_DETAIL);
                    ActivityUtil.runActivityAnim(HomeActivity.this,false);
                }else{
                    showCustomViewCrouton("网络有点不给力哟，不如检查一下");
                }

            }
        });
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what startRemind set up.
        if (myBroadcastReceiver != null){
            unregisterReceiver(myBroadcastReceiver);
        }
        if (mConnection != null){
            unbindService(mConnection);
        }
        stopRemind();
    }
    @Override
    public void onNetworkUnavailable() {
        super.onNetworkUnavailable();
        // Besides the base handling, a network-unavailable notice is shown as a crouton.
        showCustomViewCrouton(getResources().getString(R.string.net_not_work));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG,"onActivityResult---");
        // The detail screen returns "tucaonum" and the item position, and position falls back to 0
        // when missing. Only a changed count rebuilds the adapter over the same list.
        if(requestCode == JUMP_DETAIL && data != null){
            LogUtil.i(TAG,"onActivityResult---11");
            int count = data.getIntExtra("tucaonum", 0);
            int position = data.getIntExtra("position",0);
            if (contents.get(position).getCountnum() != count){
                LogUtil.i(TAG,"onActivityResult---22");
                contents.get(position).setCountnum(count);
                adapter = new HomeAdapter(contents);
                mListView.setAdapter(adapter);
            }
        }
    }

}
