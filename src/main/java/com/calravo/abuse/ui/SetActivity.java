/*
 * Renders the settings screen and handles its actions: linking and unlinking QQ and Sina Weibo
 * accounts, toggling the stored audio mode, clearing the cache, checking for updates, opening
 * feedback and logging out. A QQ link goes through BaseUiListener and a profile request whose
 * result comes back to handle() as QQ_LOGIN; a Weibo link goes through onComplete(). Both paths
 * store the profile in sp and, when no server session exists yet, post LOGIN to the handler so
 * that login() sends it to the server. handle(LOGIN) then records the session or wipes every
 * account. All state lives in sp keys, so updateQQ() and updateWeibo() must run after each change
 * to rebuild the rows from those keys.
 */
package com.calravo.abuse.ui;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONObject;
import com.calravo.abuse.R;
import com.calravo.abuse.net.BetterNetWorkTask;
import com.calravo.abuse.net.NetRequest;
import com.calravo.abuse.util.ActivityUtil;
import com.calravo.abuse.util.LogUtil;
import com.calravo.abuse.vo.LoginInfo;
import com.calravo.abuse.vo.MyRequest;
import com.calravo.abuse.vo.QQInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SetActivity extends BasePageActivity implements PlatformActionListener,View.OnClickListener{
	
	private Platform weibo;
	protected int loginType;
	/**
	 * The Handler is bound to the looper of the thread that creates the activity. Login results
	 * are funnelled through it before any server login or row refresh runs.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// For LOGIN, arg1 carries the platform (QQ_LOGIN or WEIBO_LOGIN) that login() passes
			// on. A bare WEIBO_LOGIN only redraws the Weibo row.
			switch (msg.what) {
			case LOGIN:
				login(msg.arg1);
				break;
			case WEIBO_LOGIN:
				updateWeibo();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Tencent's callback for the QQ authorization started in onClick().
	 */
	class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(org.json.JSONObject response) {
			// Acts only when no openid is stored yet, so a repeated callback for an already linked
			// account leaves the stored token alone.
			if (sp.getValue("openid", null) == null){
				sp.setValue("token", tencent.getAccessToken());
				sp.setValue("openid", tencent.getOpenId());
				// The parameters are built from the token and openid written just above, so these
				// two writes must come first.
				MyRequest req = new MyRequest("https://graph.qq.com/user/", "get_simple_userinfo", generateQQParams());
				new BetterNetWorkTask(context).execute(SetActivity.this, QQ_LOGIN, req);
			}
		}

		@Override
		public void onError(UiError e) {
			LogUtil.i("QQ","onError----code:"+e.errorCode+", msg:"+e.errorMessage+", detail:"+ e.errorDetail);
		}

		@Override
		public void onCancel() {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		// Both rows are drawn from the stored keys before the user can interact with them.
		hide(finder.find(R.id.iv_set));
		updateQQ();
		updateWeibo();
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_set;
	}

	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void process() {
		finder.setText(R.id.tv_machine_title, "设置");
		String versionName = ActivityUtil.getVersionName(context);
		finder.setText(R.id.tv_version,getResources().getString(R.string.app_name)+"V"+versionName);
		
		// The logout link appears only while a server session flag is stored.
		if (sp.getValue("Logined", false)) {
			show(finder.find(R.id.tv_set_logout));
		}else{
			hide(finder.find(R.id.tv_set_logout));
		}
		// When nothing has been stored yet, the mode defaults to MODE_IN_COMMUNICATION and shows
		// close_audio. Any stored value other than the two known modes leaves the icon as it is.
		int audio_mode = sp.getValue("audio_mode", AudioManager.MODE_IN_COMMUNICATION);
		if (audio_mode == AudioManager.MODE_IN_COMMUNICATION){
			finder.setDrawable(R.id.iv_set_audio_mode, R.drawable.close_audio);
		}else if (audio_mode == AudioManager.MODE_NORMAL){
			finder.setDrawable(R.id.iv_set_audio_mode, R.drawable.open_audio);
		}
	}

	@Override
	protected void setListener() {
		finder.find(R.id.iv_back).setOnClickListener(this);
		finder.find(R.id.rl_set_qq).setOnClickListener(this);
		finder.find(R.id.rl_set_sina).setOnClickListener(this);
		finder.find(R.id.rl_set_audio).setOnClickListener(this);
		finder.find(R.id.rl_set_suggestion).setOnClickListener(this);
		finder.find(R.id.rl_set_check).setOnClickListener(this);
		finder.find(R.id.rl_set_clear).setOnClickListener(this);
		finder.find(R.id.tv_set_logout).setOnClickListener(this);
	}

	@Override
	protected void getData() {
		
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.rl_set_qq:
			LogUtil.i("BasePageActivity", "qq_login....");
			// Login starts only when both token and openid are absent. If either one is stored,
			// the tap offers to unlink instead.
			if ( (sp.getValue("token", null) == null) && (sp.getValue("openid", null) == null)){
				MobclickAgent.onEvent(context, "set_login_qq");
				tencent.login(SetActivity.this, "get_simple_userinfo", new BaseUiListener());
	    	}else{
	    		showRemoveBandDialog(QQ_LOGIN);
	    	}
			break;
		case R.id.rl_set_sina:
			// The platform is fetched into the field on every tap, and showRemoveBandDialog()
			// later calls removeAccount() on this same instance.
			weibo = ShareSDK.getPlatform(context, "SinaWeibo");
			weibo.setPlatformActionListener(this);
			if (weibo.isValid()){
				showRemoveBandDialog(WEIBO_LOGIN);
			}else{
				MobclickAgent.onEvent(context, "set_login_sina");
				// Requests the current user's profile, which arrives in onComplete(Platform, ...).
				weibo.showUser(null);
			}
			break;
		case R.id.rl_set_audio:
        	// The stored mode and its icon are switched together, so that process() draws the same
        	// state the next time the screen opens.
        	int audio_mode = sp.getValue("audio_mode", AudioManager.MODE_IN_COMMUNICATION);
        	if (audio_mode == AudioManager.MODE_IN_COMMUNICATION){
        		MobclickAgent.onEvent(context, "set_handset_open");
        		sp.setValue("audio_mode", AudioManager.MODE_NORMAL);
				finder.setDrawable(R.id.iv_set_audio_mode, R.drawable.open_audio);
				
			}else if(audio_mode == AudioManager.MODE_NORMAL){
				MobclickAgent.onEvent(context, "set_handset_off");
				sp.setValue("audio_mode", AudioManager.MODE_IN_COMMUNICATION);
				finder.setDrawable(R.id.iv_set_audio_mode, R.drawable.close_audio);
			}
			break;
		case R.id.rl_set_clear:
			MobclickAgent.onEvent(context, "set_wipecache");
			// The task reports back through handle() with tag CLEAR.
			new BetterNetWorkTask(context).execute(this, CLEAR);
			break;
		case R.id.rl_set_check:
			MobclickAgent.onEvent(context, "set_upload");
			UmengUpdateAgent.update(this);
			// Auto popup is turned off so that the listener below chooses what to show for each
			// status code.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					// Status 0 opens the update dialog, and statuses 1 to 3 show a toast. Any
					// other status shows nothing.
					switch (updateStatus) {
		            case 0: // has update
		                UmengUpdateAgent.showUpdateDialog(context, updateInfo);
		                break;
		            case 1: // has no update
		            	ActivityUtil.show(SetActivity.this, "当前是最新版本");
		                break;
		            case 2: // none wifi
		            	ActivityUtil.show(SetActivity.this, "没有wifi连接， 只在wifi下更新");
		                break;
		            case 3: // time out
		            	ActivityUtil.show(SetActivity.this, "链接超时,请检查网络");
		                break;
		             }
				}
			});
			break;
		case R.id.rl_set_suggestion:
			MobclickAgent.onEvent(context, "set_feetback");
	    	FeedbackAgent agent = new FeedbackAgent(context);
	    	agent.startFeedbackActivity();
			break;
		case R.id.tv_set_logout:
			// A positive answer unlinks both platforms and ends the server session. A negative
			// answer changes nothing.
			newYesNoDialog(R.string.toast_bang_exit_title, R.string.toast_bang_exit, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						RemoveAllLoginInfo();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					default:
						break;
					}
				}
			}).show();
			break;
		case R.id.iv_back:
			finish(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the QQ keys only if an openid is stored, and the Weibo keys only if the platform
	 * still holds a valid account. It then resets the session to Logined false, logintype -1 and
	 * uid null.
	 */
	private void RemoveAllLoginInfo(){
		if (sp.getValue("openid", null) != null){
			sp.remove("token");
			sp.remove("openid");
			sp.remove("qq_name");
			sp.remove("qq_profile");
			tencent.logout(getApplicationContext());
		}
		// This local variable shadows the weibo field, so the field is not changed here.
		Platform weibo = ShareSDK.getPlatform(context, "SinaWeibo");
		weibo.setPlatformActionListener(this);
        if(weibo.isValid()){
        	sp.remove("weibo_id");
        	sp.remove("weibo_name");
        	sp.remove("weibo_profile");
			weibo.removeAccount();
        }
        sp.setValue("Logined", false);
        sp.setValue("logintype", -1);
        sp.setValue("uid", null);
        updateQQ();
        updateWeibo();
        hide(finder.find(R.id.tv_set_logout));
        // Both rows are re-enabled explicitly. With no ids stored, updateQQ() and updateWeibo()
        // never touch clickability, so a row disabled while it was the login account would
        // otherwise stay disabled.
        finder.find(R.id.rl_set_sina).setClickable(true);
        finder.find(R.id.rl_set_qq).setClickable(true);
	}
	
	/**
	 * Unlinks one platform only and leaves Logined, logintype and uid untouched. Any remove_pos
	 * other than QQ_LOGIN or WEIBO_LOGIN does nothing.
	 */
	private void showRemoveBandDialog(int remove_pos){
		newYesNoDialog(R.string.toast_bang_exit_title, R.string.toast_bang_exit, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					if (remove_pos == QQ_LOGIN){
						sp.remove("token");
						sp.remove("openid");
						sp.remove("qq_name");
						sp.remove("qq_profile");
						tencent.logout(getApplicationContext());
						updateQQ();
					}else if (remove_pos == WEIBO_LOGIN){
						sp.remove("weibo_id");
						sp.remove("weibo_name");
						sp.remove("weibo_profile");
						// The field was set in the rl_set_sina branch of onClick(), which is the
						// only caller that passes WEIBO_LOGIN.
						weibo.removeAccount();
						updateWeibo();
					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				default:
					break;
				}
			}
		}).show();
	}
	@Override
	public void onCancel(Platform arg0, int arg1) {
		
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> arg) {
		LogUtil.i("BasePageActivity", "share---onComplete");
		// Only Sina Weibo results are handled. The profile map is read through fastjson for the
		// keys profile_image_url, id and name.
		if ("SinaWeibo".equals(plat.getName())){
			JSONObject json_str = new JSONObject(arg);
        	LogUtil.i("BasePageActivity", "userInfo--"+json_str.toString());
        	String profile_image_url = json_str.getString("profile_image_url");
        	String id = json_str.getString("id");
        	String name = json_str.getString("name");
        	sp.setValue("weibo_profile", profile_image_url);
        	sp.setValue("weibo_id", id);
        	sp.setValue("weibo_name", name);
        	
        	// With no server session yet, this link becomes the login, posted as LOGIN with arg1
        	// WEIBO_LOGIN. Otherwise it is only a binding, and the row is refreshed.
        	boolean logined = sp.getValue("Logined", false);
    		if(!logined){
    			Message msg = new Message();
    			msg.arg1 = WEIBO_LOGIN;
    			msg.what = LOGIN;
    			handler.sendMessage(msg);
    		}else{
    			handler.sendEmptyMessage(WEIBO_LOGIN);
    		}
		}
		
	}
	/**
	 * 登陆服务器
	 * @param login_id
	 */
	private void login(int login_id){
		// The progress dialog is closed in handle(), which dismisses it first for every tag.
		showMyDialog(R.string.login);
		// generateParamsForLogin() also records loginType, which handle(LOGIN) later saves as the
		// logintype.
		MyRequest req = new MyRequest("http://api.example", "/login.php", generateParamsForLogin(login_id));
		new BetterNetWorkTask(context).execute(SetActivity.this, LOGIN, new NetRequest(req, false, LoginInfo.class));
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		
	}
	
	public Map<String, String> generateQQParams() {
		// TreeMap keeps the query parameters ordered by key name.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("access_token", sp.getValue("token", null));
		params.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
		params.put("openid", sp.getValue("openid", null));
		params.put("format", "json");
		return params;
    }

	@Override
	public void handle(int tag, Object object) {
		// Runs for every tag, including the QQ profile and CLEAR results.
		dismissMyDialog();
		switch (tag) {
		case QQ_LOGIN:
			LogUtil.i("BasePageActivity", "QQ_LOGIN");
			// A null profile result changes nothing, so the token and openid written in
			// BaseUiListener stay stored.
			if (object!=null){
				LogUtil.i("BasePageActivity", "qq_login_success");
				QQInfo qqInfo = (QQInfo)object;
				LogUtil.i("BasePageActivity", "qqlogin----"+qqInfo.getFigureurl_2());
				LogUtil.i("BasePageActivity", "qqlogin---"+qqInfo.getNickname());
				sp.setValue("qq_profile",qqInfo.getFigureurl_2());
				sp.setValue("qq_name", qqInfo.getNickname());
				
				// This follows the same rule as the Weibo path: the first account linked with no
				// session triggers the server login.
				boolean logined = sp.getValue("Logined", false);
				if(!logined){
					Message msg = new Message();
					msg.arg1 = QQ_LOGIN;
					msg.what = LOGIN;
					handler.sendMessage(msg);
				}else{
				   updateQQ();
				}
			}
			break;
		case LOGIN:
			if (object != null){
				LoginInfo info = (LoginInfo)object;
				// Status 0 is success. Any other status wipes both platforms through
				// RemoveAllLoginInfo(), not just the one that tried to log in.
				if (info.getStatus() == 0){
					LogUtil.i("BasePageActivity", "login_success");
					sp.setValue("Logined", true);
					sp.setValue("logintype", loginType);
					sp.setValue("uid", info.getUid());
					show(finder.find(R.id.tv_set_logout));
				}else{
					RemoveAllLoginInfo();
					ActivityUtil.show(this, "登录失败,请稍后重试");
				}
			}
			// Both rows are redrawn even when the result is null.
			updateQQ();
			updateWeibo();
			break;
		case CLEAR:
			if (object != null) {
				ActivityUtil.show(this, "缓存清除成功");
			}
		default:
			break;
		}
	}
	/**
	 * 更新qqUI界面
	 */
	protected void updateQQ(){
		// There are three states. With no openid, the row shows "绑定" if a session exists (another
		// account logged in) or "未登录" if not, in red. With an openid and logintype QQ_LOGIN, the
		// row is the session account, so its text is blanked and it stops responding to taps. With
		// an openid and any other logintype, the row shows "取消绑定" and stays tappable.
		if(sp.getValue("openid", null) == null){
			if (sp.getValue("Logined", false)){
				finder.setText(R.id.tv_set_qq, "绑定");
			}else{
				finder.setText(R.id.tv_set_qq, "未登录");
			}
			TextView tv_set_qq = finder.find(R.id.tv_set_qq);
			tv_set_qq.setTextColor(getResources().getColor(R.color.list_red));
			finder.setText(R.id.tv_set_login_qq, "QQ账号");
		}else{
			// If logintype was never stored, the default 0 is compared here.
			if (sp.getValue("logintype", 0) == QQ_LOGIN) {
				finder.setText(R.id.tv_set_qq, "");
				finder.find(R.id.rl_set_qq).setClickable(false);
			}else{
				finder.setText(R.id.tv_set_qq, "取消绑定");
				TextView tv_set_qq = finder.find(R.id.tv_set_qq);
				tv_set_qq.setTextColor(getResources().getColor(R.color.cancel_bang));
				finder.find(R.id.rl_set_qq).setClickable(true);
			}
			finder.setText(R.id.tv_set_login_qq, "QQ账号(" + sp.getValue("qq_name", null) + ")");
		}
	}
	/**
	 * 更新sina UI界面
	 */
	private void updateWeibo(){
		// This mirrors updateQQ(), keyed on weibo_id, with WEIBO_LOGIN as the logintype that locks
		// the row.
		if (sp.getValue("weibo_id", null) == null){
			if (sp.getValue("Logined", false)){
				finder.setText(R.id.tv_set_sina, "绑定");
			}else{
				finder.setText(R.id.tv_set_sina, "未登录");
			}
			TextView tv_set_sina = finder.find(R.id.tv_set_sina);
			tv_set_sina.setTextColor(getResources().getColor(R.color.list_red));
			finder.setText(R.id.tv_set_login_sina, "新浪微博");
		}else{
			if (sp.getValue("logintype", 0) == WEIBO_LOGIN) {
				finder.setText(R.id.tv_set_sina, "");
				finder.find(R.id.rl_set_sina).setClickable(false);
			}else{
				finder.setText(R.id.tv_set_sina, "取消绑定");
				TextView tv_set_sina = finder.find(R.id.tv_set_sina);
				tv_set_sina.setTextColor(getResources().getColor(R.color.cancel_bang));
				finder.find(R.id.rl_set_sina).setClickable(true);
			}
			finder.setText(R.id.tv_set_login_sina, "新浪微博(" + sp.getValue("weibo_name", null) + ")");
		}
	}
	/**
	 * 生产登陆所需参数
	 */
	public String generateParamsForLogin(int type) {
		String openid = null, faceurl = null, nickname = null;
		// This is a side effect: handle(LOGIN) saves loginType as the logintype when the server
		// accepts.
		loginType = type;
		// For any type other than QQ_LOGIN or WEIBO_LOGIN, openid, faceurl and nickname all go out
		// as null.
		if (type == QQ_LOGIN){
			openid = sp.getValue("openid", null);
			LogUtil.i("BasePageActivity", "openid---"+openid);
			// The stored id is namespaced by platform, so an openid of 12345 is sent as "qq.12345"
			// and a Weibo id of 12345 as "sina.12345".
			openid = "qq."+openid;
			faceurl = sp.getValue("qq_profile", null);
			nickname = sp.getValue("qq_name", null);
		}else if(type == WEIBO_LOGIN){
			openid = sp.getValue("weibo_id",null);
			openid = "sina."+openid;
			faceurl = sp.getValue("weibo_profile", null);
			nickname = sp.getValue("weibo_name", null);
		}
		JSONObject json = new JSONObject();  
		json.put("app_key", "android");
		json.put("openid", openid);
		json.put("faceurl", faceurl);
		json.put("nickname", nickname);
		json.put("gender", "1");
		return json.toString();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the update listener, which holds this activity, so that it is no longer called
		// after the activity is destroyed.
		UmengUpdateAgent.setUpdateListener(null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key takes the same finish(true) path as the back icon.
		if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK ){
			finish(true);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
